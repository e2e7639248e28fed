package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: the profile screen (UserProfileActivity) shows the signed-in account's plan, as the account's
 * profile gave it (the screen shows no e-mail: only the change-username dialog and the account page
 * link use it).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signIn("Premium");
        // The account's profile (its plan), as the main window loads it.
        ServiceLocator.getInstance().getSyncServiceHelper().getUserProfile();
        SignedInAccount.runStartedService();
    }

    @Test
    public void theProfileShowsTheAccountsPlan() {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup().get();
        TextView plan = profile.findViewById(R.id.premium_title);
        SignedInAccount.idleMainLooperUntil(() -> plan.getText().length() > 0);
        assertEquals(profile.getString(R.string.premium_subscription_section_title), plan.getText().toString());
    }
}
