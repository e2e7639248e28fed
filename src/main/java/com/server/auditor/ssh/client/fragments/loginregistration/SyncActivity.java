/*
 * Shows a sync switch screen. When the user turns sync on, it opens LoginActivity for trial
 * registration, and it closes itself when that flow returns result code 3. The switch state comes
 * from the AppSettings sync flag and is refreshed in both onCreate and onResume, so coming back
 * from the login flow shows the current setting. While sync is off, checking the switch, directly
 * or by tapping the bottom layout, posts openTrialRegistration to run 250 ms later. The launched
 * activity's result arrives in handleActivityResult through the launcher registered at
 * construction.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SyncActivity extends TransparentStatusBarActivity {

    public static final Companion Companion = new Companion(null);
    private ActivityResultLauncher<Intent> launcher;

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so the
     * launcher is created here and kept for openTrialRegistration.
     */
    public SyncActivity() {
        final SyncActivity activity = this;
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> { handleActivityResult(activity, result); });
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {\n        when (it.resultCode) {\n            LoginRegistrationViewModel.REQUEST_CODE_LOGIN,\n            RegistrationFragment.TRIAL_REGISTRATION_REQUEST ->\n                if (it.resultCode == LoginRegistrationViewModel.RESULT_LOGINED\n                    || it.resultCode == LoginRegistrationViewModel.RESULT_TRIAL_LOGINED\n                ) {\n                    finish()\n                }\n        }\n    }");
        this.launcher = launcher;
    }

    private static final void handleActivityResult(SyncActivity this$0, ActivityResult result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Result codes 3 and 4 reach the inner test, and of those only 3 satisfies it. The
        // activity therefore finishes for result code 3 and stays open for every other code.
        switch (result.getResultCode()) {
            case 3:
            case 4:
                if (result.getResultCode() == 1
                    || result.getResultCode() == 3) {
                    this$0.finish();
                }

                break;
        }
    }

    private final void openTrialRegistration() {
        // The launcher is used rather than startActivity, so LoginActivity's result comes back to
        // handleActivityResult.
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        intent.setAction("sa_action_registration_for_trial");
        intent.putExtra("future_type", 117);
        this.launcher.launch(intent);
    }

    private final void updateSyncSwitch() {
        // When sync is already on, the switch is forced checked and made unclickable, and the
        // bottom layout loses its click listener, so no tap there starts registration.
        if (AppSettings.getInstance().isSyncEnabled()) {
            ((Switch) this.findViewById(ViewIds.switch_sync)).setChecked(true);
            ((Switch) this.findViewById(ViewIds.switch_sync)).setClickable(false);
            ((ConstraintLayout) this.findViewById(ViewIds.bottom_layout)).setOnClickListener(null);
        } else {
            ((Switch) this.findViewById(ViewIds.switch_sync)).setChecked(false);
            ((Switch) this.findViewById(ViewIds.switch_sync)).setClickable(true);
            // When sync is off, the switch is reset to unchecked and made clickable before the
            // listeners are bound. The listener ignores the unchecked state, so this reset during
            // onResume opens nothing.
            final SyncActivity activity = this;
            ((Switch) this.findViewById(ViewIds.switch_sync)).setOnCheckedChangeListener((compoundButton, flag) -> { onSyncSwitchChanged(activity, compoundButton, flag); });
            ((ConstraintLayout) this.findViewById(ViewIds.bottom_layout)).setOnClickListener((view) -> { onBottomLayoutClick(activity, view); });
        }
    }

    private static final void onSyncSwitchChanged(SyncActivity this$0, CompoundButton compoundButton, boolean flag) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(compoundButton, "compoundButton");
        // Only a change to checked starts registration; unchecking does nothing.
        if (flag) {
            // The call is posted on the switch's handler and runs 250 ms later, not inside the
            // change callback.
            compoundButton.getHandler().postDelayed(() -> { openTrialAfterDelay(this$0); }, 250L);
        }
    }

    private static final void openTrialAfterDelay(SyncActivity this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.openTrialRegistration();
    }

    /**
     * Toggles the switch instead of opening registration directly, so a tap on the row goes
     * through the same listener and delay as a tap on the switch.
     */
    private static final void onBottomLayoutClick(SyncActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((Switch) this$0.findViewById(ViewIds.switch_sync)).setChecked(!((Switch) this$0.findViewById(ViewIds.switch_sync)).isChecked());
    }

    @Override
    protected int getStatusBarMode() {
        // The superclass value is read but ignored; this screen always reports mode 1.
        super.getStatusBarMode();
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sync);
        // The layout must already be set here, because updateSyncSwitch looks up its views by id.
        this.updateSyncSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads AppSettings on every resume, so the switch reflects a sync flag changed while
        // another screen was in front.
        this.updateSyncSwitch();
    }

    /**
     * Holds no members; the public constructor taking a DefaultConstructorMarker just delegates to
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
