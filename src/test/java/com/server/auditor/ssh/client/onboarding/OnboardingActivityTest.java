package com.server.auditor.ssh.client.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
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
 * The feature onboarding (here the sync's, as its settings open it): signed out it offers an account; a Free account
 * gets the store's plans, and a plan tapped while the store holds its purchase already offers to restore it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OnboardingActivityTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void signedOutItOffersAnAccountAndAPlanBoughtAlreadyIsToBeRestored() throws Exception {
        OnboardingActivity.featureType = 105;
        OnboardingActivity signedOut = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        MainWindowHost.tapOnScreen(signedOut.findViewById(R.id.create_account_button));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        PlayBillingHost.install().ownPurchase(RuntimeEnvironment.getApplication().getPackageName(), "annual_v5_99.00",
                "bought-elsewhere", System.currentTimeMillis());
        account.signInWithKeysAndSync("Free", null);
        OnboardingActivity free = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        TextView yearly = free.findViewById(R.id.yearly_subscription_button);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> yearly.getText().toString().contains("$99.00")));
        MainWindowHost.onScreen(free.findViewById(R.id.monthly_subscription_button));
        assertEquals(View.GONE, free.findViewById(R.id.restore_subscription_button).getVisibility());

        MainWindowHost.tapOnScreen(yearly);
        // the snackbar that tells of the purchase goes, then the restore button is reached
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainWindowHost.tapOnScreen(free.findViewById(R.id.restore_subscription_button));
    }
}
