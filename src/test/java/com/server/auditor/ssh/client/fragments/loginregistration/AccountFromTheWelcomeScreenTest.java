package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.texts;

import android.content.ContentResolver;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.api.LocalSyncServer;
import stubs.auth.AuthGrpcStandIn;

/**
 * An account from the welcome screen: "Get started" registers a new e-mail on the REST stand-in (an empty one is
 * refused on the form; a taken one is refused, and the app turns to its sign-in form), whose legacy sign-in then signs it in,
 * and later, signed out, "Log in" as well (it has not moved to SRP sign-in); and an account signed in on two devices, each
 * through the welcome screen's "Log in" (the gRPC stand-in): the second keeps the account's personal key set, so
 * it reads the vault the first synced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountFromTheWelcomeScreenTest {

    private static final String EMAIL = "two-devices@example.com";
    private static final String API_KEY = "api-key-of-user-9";
    private static final byte[] SRP_SALT = "sixteen byte srp".getBytes(StandardCharsets.UTF_8);

    private static AuthGrpcStandIn signIn;
    private static LocalSyncServer api;

    @BeforeClass
    public static void startServices() throws Exception {
        api = new LocalSyncServer();
        api.start();
        api.addAccount(EMAIL, API_KEY);
        api.setPlanType(API_KEY, "Premium");
        signIn = new AuthGrpcStandIn(api);
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, signIn.start("127.0.0.1:0"));
        signIn.trustItsCertificate();
        SrpClientSession registration = new SrpClientSession();
        assertTrue(registration.configure("user-9", CharBytesConverter.toBytes(
                CharBytesConverter.toHexChars(CharBytesConverter.toBytes("correct horse".toCharArray()))), SRP_SALT));
        api.setSrp(API_KEY, "user-9", java.util.Base64.getEncoder().encodeToString(SRP_SALT), registration.generateVerifier());
        registration.dispose();
    }

    @AfterClass
    public static void stopServices() throws Exception {
        signIn.stop();
        api.stop();
        System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
    }

    @Test
    public void getStartedRegistersANewEmailAndRefusesATakenOne() {
        // no e-mail: the server's error shows on the form, which stays, and nobody is signed in
        LoginActivity blank = getStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), "");
        MaterialEditText field = blank.findViewById(ViewIds.editTextLogin);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> field.getError() != null));
        assertEquals("This field may not be blank.", field.getError().toString());
        assertTrue(blank.getSupportFragmentManager().findFragmentById(R.id.login_screen_root) instanceof RegistrationFragment);
        assertFalse(AppSettings.getInstance().isLoggedIn());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginActivity signUp = getStarted(welcome, "new@example.com");
        SignedInAccount.idleMainLooperUntil(() -> signUp.getSupportFragmentManager().findFragmentById(R.id.login_screen_root) instanceof LuckyLoginFragment);
        signUp.findViewById(ViewIds.login_button).performClick();
        SignedInAccount.idleMainLooperUntil(signUp::isFinishing);
        shadowOf(welcome).receiveResult(signUp.getIntent(), shadowOf(signUp).getResultCode(), null);
        assertTrue(welcome.isFinishing());
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertEquals("new@example.com", ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage()).getUsername());
        // the new account's trial has its 14 days: the drawer's header counts them
        SignedInAccount.runStartedServices();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        StringBuilder header = new StringBuilder();
        MainWindowHost.pickInDrawer(main, drawer -> header.append(MainWindowHost.texts(drawer.findViewById(R.id.trial_header_subtitle))));
        assertTrue(header.toString(), List.of(main.getString(R.string.header_premium_subtitle_long_trial, 13) + "|",
                main.getString(R.string.header_premium_subtitle_long_trial, 14) + "|").contains(header.toString()));

        // signed out, "Log in" signs the new account in (it has not moved to SRP: the legacy route); a wrong password is refused
        SessionCleaner.logout(RuntimeEnvironment.getApplication());
        logIn("new@example.com", "a wrong password");
        assertFalse(AppSettings.getInstance().isLoggedIn());
        logIn("new@example.com", "a long new password");
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertEquals("new@example.com", ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage()).getUsername());

        // a taken e-mail: the server says so, and the app turns to its sign-in form with the e-mail filled in
        LoginActivity taken = getStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), EMAIL);
        SignedInAccount.idleMainLooperUntil(() -> taken.getSupportFragmentManager().findFragmentById(R.id.login_screen_root) instanceof LoginFragment);
        assertEquals(EMAIL, ((TextView) taken.findViewById(ViewIds.editTextLogin)).getText().toString());
    }

    /** "Get started" on the welcome screen, then the e-mail and a password on the sign-up form it opens. */
    private static LoginActivity getStarted(WelcomeActivity welcome, String email) {
        welcome.findViewById(R.id.create_account_button).performClick();
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        enter(signUp, email, "a long new password");
        return signUp;
    }

    @Test
    public void aSecondDeviceSignedInReadsTheVaultOfTheFirst() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        HostsDBAdapter hosts = new HostsDBAdapter(resolver);
        logIn(EMAIL, "wrong horse");
        assertFalse(AppSettings.getInstance().isLoggedIn());
        logIn(EMAIL, "correct horse");
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(2222);
        long groupId = new GroupDBAdapter(resolver).add(new GroupDBModel("Production"));
        long hostId = hosts.add(new HostDBModel("web", "Ubuntu", "web.example", new SshConfigDBAdapter(resolver).add(sshConfig),
                null, null, groupId, null, "2026-12-10 10:00:00"));
        new IdentityDBAdapter(resolver).add(new IdentityDBModel("deploy", "secret", "Deploy user", true));
        new SshKeyDBAdapter(resolver).add(new SshKeyDBModel("laptop", null, "PRIVATE", "PUBLIC"));
        new SnippetDBAdapter(resolver).add(new SnippetDBModel("uptime", "uptime"));
        new PFRulesDBAdapter(resolver).add(new RuleDBModel(hostId, "Local Rule", "127.0.0.1", 8080, "127.0.0.1", 80, "web port"));
        new PortKnockingDBAdapter(resolver).add(new PortKnockingDBModel("open ssh", "7000, 8000", hostId));
        new SyncServiceHelper(RuntimeEnvironment.getApplication()).startProfileAndBulkSync();
        SignedInAccount.runStartedSyncs();

        // the second device: the app with nothing of the first (what a sign-out leaves), signed in the same way
        SessionCleaner.logout(RuntimeEnvironment.getApplication());
        assertTrue(hosts.getItemListWhichNotDeleted().isEmpty());
        logIn(EMAIL, "correct horse");
        SignedInAccount.runStartedSyncs();
        // its main window shows them: the group with the host inside, the identity and the key, the snippet
        SshNavigationDrawerActivity main = MainWindowHost.open();
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        MainWindowHost.tap(list, "Production");
        assertTrue(texts(list), texts(list).contains("web|"));
        MainWindowHost.openSection(main, R.id.keychains_nav_item);
        String keychain = texts(shown(main).requireView().findViewById(R.id.recycler_view));
        assertTrue(keychain, keychain.contains("Deploy user|") && keychain.contains("laptop|"));
        MainWindowHost.openSection(main, R.id.snippets_nav_item);
        MainWindowHost.tap(shown(main).requireView().findViewById(R.id.recycler_view), "uptime");
        assertEquals("web port", new PFRulesDBAdapter(resolver).getItemListWhichNotDeleted().get(0).getLabel());
        assertEquals("7000, 8000", new PortKnockingDBAdapter(resolver).getItemListWhichNotDeleted().get(0).getExpression());
    }

    /** The welcome screen's "Log in", the e-mail and the password; waits for the sign-in's answer. */
    private static void logIn(String emailAddress, String password) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.login_button).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialEditText email = login.findViewById(ViewIds.editTextLogin);
        enter(login, emailAddress, password);
        SignedInAccount.idleMainLooperUntil(() -> email.getError() != null || login.isFinishing());
    }

    private static void enter(LoginActivity activity, String email, String password) {
        MainWindowHost.onScreen((TextView) activity.findViewById(ViewIds.editTextLogin)).setText(email);
        MainWindowHost.onScreen((TextView) activity.findViewById(ViewIds.editTextPassword)).setText(password);
        MainWindowHost.tapOnScreen(activity.findViewById(ViewIds.login_button));
    }
}
