/*
 * Shows the two-factor setup screen as the root of a navigation graph, with portrait locked on
 * phones and the stored theme applied. A static flag, set in onCreate and cleared in onDestroy,
 * lets other code ask through the companion whether the screen is up. The companion also hands
 * every caller the same static state holder.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public final class RequireTwoFactorAuthActivity extends TransparentStatusBarActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so it belongs to the process rather than to one instance; it is read through
     * Companion.isActivityShowing.
     */
    private static boolean isShowing;
    public static final TwoFactorAuthStateHolder sharedHolder = new TwoFactorAuthStateHolder();

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final TwoFactorAuthStateHolder getHolderInstance() {
            return RequireTwoFactorAuthActivity.sharedHolder;
        }

        public final boolean isActivityShowing() {
            return RequireTwoFactorAuthActivity.isShowing;
        }
    }

    private final void lockPortraitOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves up within the navigation graph instead of using the default activity back
        // handling.
        NavController controller = Navigation.findNavController(this, R.id.main_content);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(controller, "findNavController(this, R.id.main_content)");
        controller.navigateUp();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        lockPortraitOnPhones();
        // Orientation and theme are both set before super.onCreate, so views inflated afterwards
        // use the chosen theme.
        ThemeUtils.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(bundle);
        setContentView(R.layout.activity_require_two_factor_auth);
        NavController controller = Navigation.findNavController(this, R.id.main_content);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(controller, "findNavController(this, R.id.main_content)");
        controller.getGraph().setStartDestination(R.id.configure_two_factor_auth);
        controller.navigate(R.id.configure_two_factor_auth);
        isShowing = true;
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }
}
