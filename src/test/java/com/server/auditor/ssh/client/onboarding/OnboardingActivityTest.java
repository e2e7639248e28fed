package com.server.auditor.ssh.client.onboarding;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.subscription.PlayBillingHost;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The feature onboarding, as the settings' Autocomplete opens it for an account without the plan: signed out it offers
 * an account; a Free account gets the store's plans, and a plan tapped while the store holds its purchase already
 * offers to restore it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OnboardingActivityTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void signedOutItOffersAnAccountAndAPlanBoughtAlreadyIsToBeRestored() throws Exception {
        OnboardingActivity signedOut = openFromSettings();
        MainWindowHost.tapOnScreen(signedOut.findViewById(R.id.create_account_button));
        startedActivity(RuntimeEnvironment.getApplication(), LoginActivity.class);

        PlayBillingHost.install().ownPurchase(RuntimeEnvironment.getApplication().getPackageName(), "annual_v5_99.00",
                "bought-elsewhere", System.currentTimeMillis());
        SignedInAccount.runStartedServices();
        account.signInWithKeysAndSync("Free", null);
        OnboardingActivity free = openFromSettings();
        TextView yearly = free.findViewById(R.id.yearly_subscription_button);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> yearly.getText().toString().contains("$99.00")));
        MainWindowHost.onScreen(free.findViewById(R.id.monthly_subscription_button));
        assertEquals(View.GONE, free.findViewById(R.id.restore_subscription_button).getVisibility());

        MainWindowHost.tapOnScreen(yearly);
        // the snackbar that tells of the purchase goes, then the restore button is reached
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainWindowHost.tapOnScreen(free.findViewById(R.id.restore_subscription_button));
    }

    /** The main window's settings, its Autocomplete tapped: the onboarding the app starts. */
    private static OnboardingActivity openFromSettings() throws InterruptedException {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSettings(main).findPreference(main.getString(R.string.settings_key_enable_ac_for_new_connection)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(OnboardingActivity.class,
                startedActivity(RuntimeEnvironment.getApplication(), OnboardingActivity.class)).setup().get();
    }
}
