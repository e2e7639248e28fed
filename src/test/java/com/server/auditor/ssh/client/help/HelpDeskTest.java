package com.server.auditor.ssh.client.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Help: from the main window's help, the feature request opens the board (signed out without a token,
 * signed in with the account's token), the licences open in the window, and the bug report is an e-mail with the device's
 * and the account's info (its address may be copied when no e-mail app is there).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void featureRequestLicencesAndBugReport() throws Exception {
        // signed out, the feature request opens the board without a token
        assertEquals("https://portal.productboard.com/termius", featureRequestPage(MainWindowHost.open()));
        SignedInAccount.runStartedServices();

        account.signInWithKeysAndSync("Premium", null);
        SshNavigationDrawerActivity main = MainWindowHost.open();
        String page = featureRequestPage(main);
        assertTrue(page, page.matches("https://portal\\.productboard\\.com/termius\\?token=[\\w-]+\\.[\\w-]+\\.[\\w-]+"));

        Fragment help = openHelp(main);
        help.requireView().findViewById(R.id.open_source_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof LicensesFragment);

        help = openHelp(main);
        help.requireView().findViewById(R.id.bug_report_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:support@localhost", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Email: " + SignedInAccount.USERNAME));

        // No e-mail app: the address is offered to copy.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        help.requireView().findViewById(R.id.bug_report_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@localhost", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // The help's feature request tapped: the page the board's web view loads.
    private static String featureRequestPage(SshNavigationDrawerActivity main) {
        openHelp(main).requireView().findViewById(R.id.feature_request_title).performClick();
        assertTrue(SignedInAccount.idleMainLooperUntil(() ->
                shown(main) instanceof ProductBoardWebViewFragment && shown(main).isResumed()));
        return shadowOf((WebView) shown(main).requireView().findViewById(R.id.product_board_web_view)).getLastLoadedUrl();
    }

    private static Fragment openHelp(SshNavigationDrawerActivity main) {
        Fragment help = MainWindowHost.pickInDrawer(main, drawer -> ((NavigationView) drawer.findViewById(R.id.nav_view_bottom))
                .getMenu().performIdentifierAction(R.id.feedback_nav_item, 0));
        assertTrue(String.valueOf(help), help instanceof FeedbackFragment);
        shadowOf(Looper.getMainLooper()).idle();
        return help;
    }

    private static Fragment shown(SshNavigationDrawerActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
