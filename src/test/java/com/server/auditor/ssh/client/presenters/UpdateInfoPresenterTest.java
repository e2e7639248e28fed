package com.server.auditor.ssh.client.presenters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.UpdateInfoActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the server answers that this version of the app is too old ("minimal version", 490),
 * the main window's sync opens the update screen (UpdateInfoActivity with UpdateInfoPresenter), whose
 * logout button leads to the logout; the app's own version (the manifest's) is not too old for a server
 * that asks for just that one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateInfoPresenterTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        account.signIn("Premium");
        ServiceLocator.resetInstance();
    }

    @Test
    public void anOutdatedAppIsSentToTheUpdateScreen() {
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));
        Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(app, SshNavigationDrawerActivity.class)).setup();
        account.server.setMinimalAppVersion("5.4.2");
        syncAsTheMainWindowDoes();
        assertNull(nextStarted(UpdateInfoActivity.class));

        account.server.setMinimalAppVersion("5.5.0");
        syncAsTheMainWindowDoes();
        Intent update = nextStarted(UpdateInfoActivity.class);
        assertNotNull(update);

        UpdateInfoActivity screen = Robolectric.buildActivity(UpdateInfoActivity.class, update).setup().get();
        screen.findViewById(R.id.update_info_logout_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(UnsyncedLogoutActivity.class));
    }

    private void syncAsTheMainWindowDoes() {
        ServiceLocator.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        SignedInAccount.runStartedSyncs();
    }

    // The next activity of the class the app started (others, such as the PIN lock, are passed over).
    private Intent nextStarted(Class<?> activity) {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(activity.getName())) {
                return started;
            }
        }
        return null;
    }
}
