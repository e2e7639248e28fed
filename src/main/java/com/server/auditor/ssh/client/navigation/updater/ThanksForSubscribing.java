/*
 * A portrait screen shown after a subscription. Its button handler sends a logged-in user to the
 * user profile and anyone else to the registration flow of LoginActivity, then closes this screen.
 * On creation it loads its layout and stores false under the IS_TRIAL_PROMO_SHOWED preference.
 */
package com.server.auditor.ssh.client.navigation.updater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

public class ThanksForSubscribing extends TransparentStatusBarActivity {

    private void setPortraitIfPhone() {
        // Phones are locked to portrait, while tablets keep whatever orientation they were given.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void launch(final Context context) {
        Intent subscriptionContinueIntent = new Intent(context, ThanksForSubscribing.class);
        // CLEAR_TOP reuses an instance already in the task and drops the activities above it,
        // rather than stacking a second copy.
        subscriptionContinueIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(subscriptionContinueIntent);
    }

    @Override
    protected int getOrientation() {
        // The base result is discarded, so the orientation is always portrait, even on tablets.
        super.getOrientation();
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Takes a View so that it can be bound as a click handler; the view is not used.
     */
    public void finishAction(View view) {
        if (AppSettings.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // This action asks LoginActivity to open its registration path rather than plain
            // login.
            intent.setAction("sa_action_registration");
            startActivity(intent);
        }
        // Finishing here takes this screen off the back stack whichever branch ran.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation request is made before the base onCreate runs.
        setPortraitIfPhone();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.thanks_for_subscribing_layout);
        // apply() writes the flag asynchronously, so a read of it straight after may still see the
        // old value.
        AppSettings.getInstance().getPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", false).apply();
    }
}
