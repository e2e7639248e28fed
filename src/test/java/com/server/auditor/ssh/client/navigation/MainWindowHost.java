package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.valmenex.termius.libtermius.wrappers.ConnectionSteps;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Opens the main window for a test as Android would: with the app's session storage service bound (Robolectric runs none by itself). */
public final class MainWindowHost {

    private MainWindowHost() {
    }

    public static SshNavigationDrawerActivity open() {
        return start().get();
    }

    public static ActivityController<SshNavigationDrawerActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
    }

    /** The main window opened with the intent the app sends it (a launcher shortcut's, a widget's...). */
    public static ActivityController<SshNavigationDrawerActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));
        ActivityController<SshNavigationDrawerActivity> main =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** An intent sent to the running main window as Android hands it on: paused, onNewIntent, resumed. */
    public static void send(ActivityController<SshNavigationDrawerActivity> window, Intent intent) {
        window.pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen, opened with the drawer's settings item. */
    public static FingerprintHelper openSettings(SshNavigationDrawerActivity main) {
        Fragment shown = openSection(main, R.id.settings_nav_item);
        return (FingerprintHelper) shown.getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The value picked in a list setting's dialog. */
    public static void choose(ListPreference preference, String value) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = preference.findIndexOfValue(value);
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the drawer, picks there what the action clicks, and closes the drawer (the end of its
     * closing slide, when the main window shows the screen picked); returns the screen shown.
     */
    public static Fragment pickInDrawer(SshNavigationDrawerActivity main, Consumer<View> pick) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        pick.accept(drawer);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The notifications list, opened by the bell of the drawer's header, tapped on the screen; its rows laid out once they are there. */
    public static RecyclerView openNotifications(SshNavigationDrawerActivity main, int rows) {
        Fragment shown = pickInDrawer(main, drawer -> tapOnScreen(shownBell(drawer)));
        RecyclerView list = shown.requireView().findViewById(R.id.notifications_list);
        SignedInAccount.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View shownBell(View view) {
        if (view.getId() == R.id.notification_bell && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View bell = shownBell(((ViewGroup) view).getChildAt(i));
            if (bell != null) {
                return bell;
            }
        }
        return null;
    }

    /** Taps the button of the main window's floating menu (shown, as the screen set it up) that has this label. */
    public static void tapFloatingMenuButton(SshNavigationDrawerActivity main, String label) {
        FloatingActionMenu menu = main.findViewById(R.id.floating_action_menu);
        if (menu.isMenuButtonHidden()) {
            throw new AssertionError("the floating menu is hidden");
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no floating menu button " + label);
    }

    /** The drawer's item tapped (of its top or bottom list), and the drawer closed; returns the screen shown. */
    public static Fragment openSection(SshNavigationDrawerActivity main, int itemId) {
        NavigationView top = main.findViewById(R.id.nav_view);
        NavigationView items = top.getMenu().findItem(itemId) != null ? top : main.findViewById(R.id.nav_view_bottom);
        return pickInDrawer(main, drawer -> items.getMenu().performIdentifierAction(itemId, 0));
    }

    /** The profile, opened from the account's header in the drawer. */
    public static Activity openProfile(SshNavigationDrawerActivity main) {
        pickInDrawer(main, drawer -> ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(1).performClick());
        return Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The expired screen opened on an expiry (as the profile opens it), with the account fetching screen it starts
     * first run to its end (the account still expired) and its result handed back, as Android hands it.
     */
    public static TermiusTrialExpiredActivity openExpiredScreen(Intent started) {
        TermiusTrialExpiredActivity expired = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fetching = shadowOf(expired).getNextStartedActivityForResult().intent;
        FetchingAccountActivity screen = Robolectric.buildActivity(FetchingAccountActivity.class, fetching).setup().get();
        SignedInAccount.runStartedSyncs();
        assertTrue(SignedInAccount.idleMainLooperUntil(screen::isFinishing));
        shadowOf(expired).receiveResult(fetching, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return expired;
    }

    /** The screen the main window shows. */
    public static Fragment shown(SshNavigationDrawerActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types into a field of the screen the main window shows. */
    public static void type(SshNavigationDrawerActivity main, int fieldId, String text) {
        ((EditText) shown(main).requireView().findViewById(fieldId)).setText(text);
    }

    /** Types into a field of the screen the main window shows, once the field is on the screen (onScreen). */
    public static void typeOnScreen(SshNavigationDrawerActivity main, int fieldId, String text) {
        onScreen((EditText) shown(main).requireView().findViewById(fieldId)).setText(text);
    }

    /** Taps the item of the list that shows the text, once the list shows it (laid out as on a screen). */
    public static void tap(RecyclerView list, String text) throws InterruptedException {
        AtomicReference<View> shown = new AtomicReference<>();
        ConnectionSteps.waitFor("an item showing " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    shown.set(list.getChildAt(i));
                }
            }
            return shown.get() != null;
        });
        // the item's row, or the part of it that takes the touch
        View item = shown.get();
        (item.hasOnClickListeners() ? item : item.findViewById(R.id.clickable_layout)).performClick();
        // the screen's next frames: what the tap opens is laid out and shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The view as a user finds it in its laid-out window, scrolled to as a user scrolls: shown, with a width and a
     * height, inside the window, not under another view (a touch at its middle reaches it, when it takes touches), and
     * showing a label (a text's hint too) or an icon (a field: a hint). Returns it.
     */
    public static <T extends View> T onScreen(T view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String where = view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight()
                + " in a window of " + window.getWidth() + "x" + window.getHeight();
        assertTrue(where, view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        View top = topAt(window, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, view.isClickable());
        for (View inside = top; inside != view; inside = (View) inside.getParent()) {
            assertTrue(where + " is under " + top, !view.isClickable() && inside.getParent() instanceof View);
        }
        if (view instanceof EditText) {
            assertFalse(where + " has no hint", TextUtils.isEmpty(((EditText) view).getHint()));
        } else {
            assertTrue(where + " shows no label or icon", !texts(view).replace("|", "").trim().isEmpty() || hasIcon(view)
                    || view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getHint()));
        }
        return view;
    }

    /** A tap on the view, once it is on the screen (onScreen). */
    public static void tapOnScreen(View view) {
        onScreen(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's touch at the middle of the view, handed down its window to what takes it there (as a user touches a part that shows no label of its own). */
    public static void touchOnScreen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the last drawn view under the point of the window (of those that take touches, as a touch is handed on)
    private static View topAt(View view, int x, int y, boolean touchable) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth()
                || y >= at[1] + view.getHeight()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = topAt(((ViewGroup) view).getChildAt(i), x, y, touchable);
            if (child != null) {
                return child;
            }
        }
        return !touchable || view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean hasIcon(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null || view instanceof CompoundButton
                || view instanceof ProgressBar || view instanceof ProgressWheel) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE && hasIcon(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return view instanceof TextView && Arrays.stream(((TextView) view).getCompoundDrawables()).anyMatch(Objects::nonNull);
    }

    /** The texts a view shows, its children's in order, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
