/*
 * Drives the team-required two-factor set-up under Robolectric. openSetUp builds a server whose
 * team requires two-factor and runs the main window's sync, then builds the activity from the
 * intent that sync started. Each test walks the steps by tapping views and reads the current step
 * through shown and shownOrNull, which idle the main looper and search the navigation host's
 * primary child fragment. All server state sits in the SignedInAccount rule, which every test and
 * openSetUp configure.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The two-factor set-up a team requires of its members: a member's main window's sync is refused with 487, which opens
 * RequireTwoFactorAuthActivity; its steps (configure, install the authenticator, the password, the phone,
 * the code) turn two-factor authentication on at the server; a wrong password and a wrong code are refused. A member on
 * the new crypto gives the password that its sign-in (SRP) checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RequireTwoFactorAuthActivityTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void theMainWindowsSyncOpensTheSetUpWhichTurnsTwoFactorOn() throws Exception {
        account.signIn("Team member");
        // This is the password the set-up's password step must match, so the "wrong secret"
        // entered first is refused.
        account.server.setPassword(SignedInAccount.TOKEN, "team secret");
        ActivityController<RequireTwoFactorAuthActivity> controller = openSetUp();
        RequireTwoFactorAuthActivity setUp = controller.get();

        // each step's back button, on the screen, goes back a step
        MainWindowHost.tapOnScreen(shown(setUp, R.id.configure_button));
        // backTo taps back and then waits until the configure button shows again, which proves the
        // step moved back.
        backTo(setUp, R.id.configure_button);
        MainWindowHost.tapOnScreen(shown(setUp, R.id.configure_button));
        MainWindowHost.tapOnScreen(shown(setUp, R.id.approve_button));
        backTo(setUp, R.id.approve_button);
        MainWindowHost.tapOnScreen(shown(setUp, R.id.approve_button));

        ((TextView) shown(setUp, R.id.enter_password_field)).setText("wrong secret");
        shown(setUp, R.id.confirm_button).performClick();
        TextInputLayout passwordLayout = (TextInputLayout) shown(setUp, R.id.enter_password_layout);
        // The refusal arrives asynchronously, so the looper is idled until the layout shows an
        // error instead of checking once.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> passwordLayout.getError() != null));
        ((TextView) shown(setUp, R.id.enter_password_field)).setText("team secret");
        shown(setUp, R.id.confirm_button).performClick();

        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownOrNull(setUp, R.id.edit_text_phone) != null));
        assertEquals(setUp.getString(R.string.two_factor_hint_phone),
                ((TextInputLayout) shown(setUp, R.id.phone_number_input_layout)).getHint().toString());
        // Going back from the phone step lands on the password step, so the password must be
        // confirmed again before the phone field returns.
        backTo(setUp, R.id.enter_password_field);
        ((TextView) shown(setUp, R.id.enter_password_field)).setText("team secret");
        shown(setUp, R.id.confirm_button).performClick();
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownOrNull(setUp, R.id.edit_text_phone) != null));
        ((TextView) shown(setUp, R.id.edit_text_phone)).setText("+15550100");
        shown(setUp, R.id.confirm_button).performClick();

        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownOrNull(setUp, R.id.edit_text_authy_token) != null));
        // The test treats "0000000" as a wrong code: it expects an error on the code layout and
        // the activity still open.
        MainWindowHost.onScreen((TextView) shown(setUp, R.id.edit_text_authy_token)).setText("0000000");
        MainWindowHost.tapOnScreen(shown(setUp, R.id.confirm_button));
        TextInputLayout codeLayout = (TextInputLayout) shown(setUp, R.id.token_input_layout);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> codeLayout.getError() != null));
        assertFalse(setUp.isFinishing());

        // The fake server's one-time code for the token is the accepted one, so this confirm
        // completes the set-up.
        MainWindowHost.onScreen((TextView) shown(setUp, R.id.edit_text_authy_token)).setText(account.server.oneTimeCode(SignedInAccount.TOKEN));
        MainWindowHost.tapOnScreen(shown(setUp, R.id.confirm_button));
        // Finishing alone proves little, so the server's two-factor flag and the local setting are
        // both checked.
        assertTrue(SignedInAccount.idleMainLooperUntil(setUp::isFinishing));
        assertTrue(account.server.hasTwoFactor(SignedInAccount.TOKEN));
        assertTrue(AppSettings.getInstance().isTwoFactorEnabled());
        // Tearing the controller down ends the activity's lifecycle before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aMemberOnTheNewCryptoGivesThePasswordOfItsSignIn() throws Exception {
        account.signIn("Team member");
        account.startSignIn("team secret");
        ActivityController<RequireTwoFactorAuthActivity> controller = openSetUp();
        RequireTwoFactorAuthActivity setUp = controller.get();
        // The schema toggle is written after the activity is built and before the password is
        // confirmed, so that confirm runs with "v5" in the preferences.
        AppSettings.getInstance().getAppPreferences().edit().putString("feature_toggle_encryption_schema", "v5").apply();
        MainWindowHost.tapOnScreen(shown(setUp, R.id.configure_button));
        MainWindowHost.tapOnScreen(shown(setUp, R.id.approve_button));
        ((TextView) shown(setUp, R.id.enter_password_field)).setText("team secret");
        shown(setUp, R.id.confirm_button).performClick();
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownOrNull(setUp, R.id.edit_text_phone) != null));
        controller.pause().stop().destroy();
    }

    /** A member of a team that requires two-factor authentication: the main window's sync opens the set-up. */
    private ActivityController<RequireTwoFactorAuthActivity> openSetUp() {
        // The owner's team gets the test account as a member and is then made to require
        // two-factor, so the member's sync is refused.
        account.server.addAccount("owner@example.com", "token-owner");
        account.server.setTeam("token-owner", "Ops");
        account.server.addTeamMember("token-owner", SignedInAccount.TOKEN);
        account.server.requireTwoFactorByTeam("token-owner");
        account.generateKeys();
        // The locator is reset before the main window opens, so the sync helper fetched two lines
        // below comes from the fresh instance.
        ServiceLocator.resetInstance();
        MainWindowHost.open();
        ServiceLocator.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        SignedInAccount.runStartedSyncs();

        Intent setUpIntent = null;
        // Drains every started activity; the last one naming RequireTwoFactorAuthActivity is kept
        // and others are skipped, and if none matches the assertNotNull fails.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (RequireTwoFactorAuthActivity.class.getName().equals(started.getComponent().getClassName())) {
                setUpIntent = started;
            }
        }
        assertNotNull(setUpIntent);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(RequireTwoFactorAuthActivity.class, setUpIntent).setup();
    }

    /** The back button of the step shown, tapped on the screen: the step before it shows its view. */
    private static void backTo(RequireTwoFactorAuthActivity setUp, int id) {
        MainWindowHost.tapOnScreen(shown(setUp, R.id.back_button));
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownOrNull(setUp, id) != null));
    }

    /** The view of the step the set-up shows now. */
    private static View shown(RequireTwoFactorAuthActivity setUp, int id) {
        View view = shownOrNull(setUp, id);
        assertNotNull(view);
        return view;
    }

    private static View shownOrNull(RequireTwoFactorAuthActivity setUp, int id) {
        // Idling first lets pending fragment transactions commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = setUp.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The current step is the primary navigation fragment of the host's child manager; while
        // none is attached or its view is gone, null is returned so the polling helpers keep
        // waiting.
        Fragment step = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return step == null || step.getView() == null ? null : step.getView().findViewById(id);
    }
}
