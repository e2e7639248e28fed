package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory;
import com.server.auditor.ssh.client.app.interactor.StaleItemsInteractor;
import com.server.auditor.ssh.client.app.repo.NewCryptoCodeTimerRepo;
import com.server.auditor.ssh.client.app.repo.PasswordApiRepository;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginScreenTest;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import stubs.auth.AuthGrpcStandIn;

/**
 * The migration to the new encryption: its in-app message's button (a message without one shows none) opens
 * its screen on the password prompt, and back leaves it; a wrong
 * password is refused, the right one moves the account to SRP sign-in (its legacy security token, then the
 * verifier), syncs the vault again and checks the setup, which ends on its success mark; the account is then on the
 * new encryption, the move is offered no more, and its hosts still read, on a second device signed in by SRP too;
 * the router gives a main view made anew the screen shown last; the forgot-password code counts the
 * wrong entries down before it reports the code as invalid, and tells an expired code from a failed check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewCryptoFlowTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void theMigrationMessagesButtonOpensItOnThePasswordPromptAndBackLeavesIt() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        account.server.addInAppMessage(SignedInAccount.TOKEN, "New hosts view", "Hosts are grouped by tag.", "");
        account.server.addInAppMessage(SignedInAccount.TOKEN, "New encryption", "Move your vault to it.",
                "termius-message://migrate-to-new-crypto", "Enable");
        SshNavigationDrawerActivity main = MainWindowHost.open();

        RecyclerView list = MainWindowHost.openNotifications(main, 2);
        View plain = list.findViewHolderForAdapterPosition(0).itemView;
        View migration = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, plain.findViewById(R.id.enable_new_crypto_button).getVisibility());
        TextView button = migration.findViewById(R.id.enable_new_crypto_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Enable", button.getText().toString());
        button.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCryptoActivity.class.getName(), opened.getComponent().getClassName());
        NewCryptoActivity activity = Robolectric.buildActivity(NewCryptoActivity.class, opened).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.new_crypto_container);
        assertTrue(shown instanceof NewCryptoEnterPasswordFragment);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneMovesTheVaultWhichTheCheckThenCompletes() throws Exception {
        // an account on the old encryption, on this device alone, its key set under its password "password"
        account.signIn("Premium");
        account.generateKeys();
        account.server.setSrp(SignedInAccount.TOKEN, "user-1",
                Base64.encodeToString("sixteen byte srp".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), null);
        account.server.setPassword(SignedInAccount.TOKEN, "password");
        long webId = ServiceLocator.getInstance().getHostsDb().add(new HostDBModel("web", "Ubuntu", "web.example", null, null,
                null, null, null, "2026-12-10 10:00:00"));
        ServiceLocator.getInstance().getHostsDb().add(new HostDBModel("db", "Ubuntu", "db.example", null, null,
                null, null, null, "2026-12-10 10:00:00"));
        account.syncProfileAndVault();
        account.server.addInAppMessage(SignedInAccount.TOKEN, "New encryption", "Move your vault to it.",
                "termius-message://migrate-to-new-crypto", "Enable");
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openNotifications(main, 1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.enable_new_crypto_button).performClick();
        NewCryptoActivity activity = Robolectric.buildActivity(NewCryptoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        TextView error = activity.findViewById(R.id.error_text);
        continueWith(activity, "wrong horse");
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.new_crypto_migration_invalid_password), error.getText().toString());

        // the move, its final sync, then the check of the setup (the syncs it starts run as Android would run them):
        // no device left behind, so it ends on the success mark and the screen closes by itself
        continueWith(activity, "password");
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> {
            SignedInAccount.runStartedSyncs();
            View success = activity.findViewById(R.id.success_image);
            return success != null && success.getVisibility() == View.VISIBLE;
        }));
        MainWindowHost.onScreen(activity.findViewById(R.id.success_image));
        assertNotNull(account.server.srpSaltAndVerifier(SignedInAccount.TOKEN)[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());

        // the next sync finds the account on the new encryption: the message offers the move no more
        account.syncProfileAndVault();
        assertTrue(AppSettings.getInstance().isNewCryptoEnabled());
        // a knock sequence saved now goes up as v5 content
        ServiceLocator.getInstance().getPortKnockingDb().add(new PortKnockingDBModel("open ssh", "7000, 9000", webId));
        account.syncProfileAndVault();
        MainWindowHost.openNotifications(MainWindowHost.open(), 1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.enable_new_crypto_button).performClick();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(NewCryptoActivity.class.getName(), next.getComponent().getClassName());
        }
        assertEquals(List.of("db.example", "web.example"), hostAddresses());

        // a second device signs in by SRP with the password, and reads the hosts
        AuthGrpcStandIn signIn = new AuthGrpcStandIn(account.server);
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, signIn.start("127.0.0.1:0"));
        signIn.trustItsCertificate();
        try {
            SessionCleaner.logout(RuntimeEnvironment.getApplication());
            assertEquals(List.of(), hostAddresses());
            LoginActivity login = LoginScreenTest.openLoginScreen();
            LoginScreenTest.submit(login, "password");
            assertTrue(SignedInAccount.idleMainLooperUntil(login::isFinishing));
            SignedInAccount.runStartedSyncs();
            assertEquals(List.of("db.example", "web.example"), hostAddresses());
            // the knock sequence keeps the v5 content it came in, which its next sync sends on
            assertTrue(ServiceLocator.getInstance().getPortKnockingDb().getItemListWhichNotDeleted().get(0)
                    .getContent().contains("7000, 9000"));
        } finally {
            signIn.stop();
            System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
        }
    }

    private static List<String> hostAddresses() {
        return ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted().stream()
                .map(HostDBModel::getAddress).sorted().collect(Collectors.toList());
    }

    private static void continueWith(NewCryptoActivity activity, String password) {
        MainWindowHost.onScreen((TextView) activity.findViewById(R.id.enter_password_field)).setText(password);
        MainWindowHost.tapOnScreen(activity.findViewById(R.id.continue_button));
    }

    @Test
    public void routerRestoresTheLastScreenButNotAfterExit() {
        NewCryptoRouter router = new NewCryptoRouter();
        RecordingMainView view = new RecordingMainView();
        assertFalse(router.restoreState(view));

        router.navigateTo(view, NewCryptoNavigation.CheckingSetup);
        router.navigateTo(view, NewCryptoNavigation.Back);
        view.shown.clear();
        assertTrue(router.restoreState(view));
        assertEquals("CheckingSetup/true", view.shown.get(0));

        router.exit(view);
        assertTrue(view.closed);
        assertFalse(router.restoreState(view));
    }

    @Test
    public void wrongCodesCountDownThenTheCodeIsInvalid() throws Exception {
        List<String> events = new ArrayList<>();
        StaleItemsInteractor interactor = new StaleItemsInteractor(new RecordingCodeCallback(events),
                new PasswordApiRepository(new SyncRestInterfaceFactory(() -> null), Dispatchers.getUnconfined(), new Gson()),
                new NewCryptoCodeTimerRepo(Dispatchers.getUnconfined()));

        for (int result : new int[]{0, 0, 0, 1, -1}) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> interactor.onCodeVerificationResult(result, continuation));
        }
        assertEquals(List.of("attempts 2", "attempts 1", "invalid", "expired", "retry"), events);
    }

    private static final class RecordingMainView implements NewCryptoPresenter.MainView {
        final List<String> shown = new ArrayList<>();
        boolean closed;

        @Override public void showScreen(NewCryptoNavigation screen, boolean replace) { shown.add(screen + "/" + replace); }
        @Override public void openSettings() { }
        @Override public void refreshScreen() { }
        @Override public void closeScreen() { closed = true; }
    }

    private static final class RecordingCodeCallback implements StaleItemsInteractor.Callback {
        private final List<String> events;

        RecordingCodeCallback(List<String> events) { this.events = events; }

        @Override public void onPasswordSaved() { events.add("sent"); }
        @Override public void showSendError(String message) { events.add("send error"); }
        @Override public void onNetworkError() { events.add("network"); }
        @Override public void onAttemptsRemaining(int attempts) { events.add("attempts " + attempts); }
        @Override public void onCodeError() { events.add("invalid"); }
        @Override public void showCodeExpiredError() { events.add("expired"); }
        @Override public void onRetry() { events.add("retry"); }
        @Override public void onProgressChanged(int progress) { }
        @Override public void onProgressFinished() { }
    }
}
