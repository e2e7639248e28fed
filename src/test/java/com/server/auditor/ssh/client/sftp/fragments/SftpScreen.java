package com.server.auditor.ssh.client.sftp.fragments;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the main window's SFTP screen: open it, pick what a pane shows, read and select its rows. */
public final class SftpScreen {
    public static final int LOCAL = 0;
    public static final int HOSTS = 1;
    public static final int BUCKETS = 2;

    private static int requestCode;

    private SftpScreen() {
    }

    /** The drawer's SFTP item; returns the screen's two panes. */
    public static SftpFileSystemFragment[] open(SshNavigationDrawerActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView items = main.findViewById(R.id.nav_view);
        items.getMenu().performIdentifierAction(R.id.sftp_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        SftpFragment sftp = (SftpFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return new SftpFileSystemFragment[]{
                (SftpFileSystemFragment) sftp.getChildFragmentManager().findFragmentById(R.id.first_sftp_pane),
                (SftpFileSystemFragment) sftp.getChildFragmentManager().findFragmentById(R.id.second_sftp_pane)};
    }

    /** The two panes of the SFTP shown in the activity (the terminal side panel's pages too). */
    public static SftpFileSystemFragment[] shownPanes(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        SftpFragment sftp = find(activity.getSupportFragmentManager().getFragments());
        return new SftpFileSystemFragment[]{sftp.firstFragment, sftp.secondFragment};
    }

    private static SftpFragment find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            SftpFragment found = fragment instanceof SftpFragment && fragment.isVisible() ? (SftpFragment) fragment
                    : find(fragment.getChildFragmentManager().getFragments());
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the pane's host picker and opens it on this page; the test then taps a choice on it. */
    public static SftpHostPickerActivity openPicker(Activity main, SftpFileSystemFragment pane, int page) {
        pane.requireView().findViewById(R.id.host_picker_root).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        requestCode = asked.requestCode;
        SftpHostPickerActivity picker = Robolectric.buildActivity(SftpHostPickerActivity.class, asked.intent).setup().get();
        TabLayout tabs = picker.findViewById(R.id.tabLayout);
        tabs.getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The picker closed on the user's choice: Android hands its answer to the pane that asked. */
    public static void returnChoice(Activity main, SftpHostPickerActivity picker) throws InterruptedException {
        waitFor("the picker to close", picker::isFinishing);
        ShadowActivity shadowPicker = shadowOf(picker);
        shadowOf(main).callOnActivityResult(requestCode, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row that shows this text in the given list. */
    public static void tapRow(View list, String text) {
        row(list, text).performClick();
    }

    /** Whether a row (or text) of this list shows the text, once the main looper has run. */
    public static boolean shows(View list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(list, text) != null;
    }

    /** The names the pane lists. */
    public static List<String> names(SftpFileSystemFragment pane) {
        RecyclerView list = pane.requireView().findViewById(R.id.sftp_recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return names;
    }

    /** The texts the pane's row of this name shows (MainWindowHost.texts). */
    public static String rowTexts(SftpFileSystemFragment pane, String name) {
        RecyclerView list = pane.requireView().findViewById(R.id.sftp_recyclerView);
        return MainWindowHost.texts(list.getChildAt(names(pane).indexOf(name)));
    }

    /** Waits until the pane lists this name. */
    public static void waitForName(SftpFileSystemFragment pane, String name) throws InterruptedException {
        waitFor(name + " in the pane", () -> names(pane).contains(name));
    }

    /** Long-presses the first file and taps the others, then taps the selection bar's action. */
    public static void select(SshNavigationDrawerActivity main, SftpFileSystemFragment pane, int action, String... files) {
        View list = pane.requireView().findViewById(R.id.sftp_recyclerView);
        row(list, files[0]).performLongClick();
        for (int i = 1; i < files.length; i++) {
            tapRow(list, files[i]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the first file and taps the others; returns the selection bar's menu (with the items of its overflow). */
    public static Menu selection(Activity activity, SftpFileSystemFragment pane, String... files) {
        View list = pane.requireView().findViewById(R.id.sftp_recyclerView);
        row(list, files[0]).performLongClick();
        for (int i = 1; i < files.length; i++) {
            tapRow(list, files[i]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return selectionMenu(activity.getWindow().getDecorView()).getMenu();
    }

    /** The item of the main window's menu (its toolbar's) tapped, when the menu shows it. */
    public static void tapMenuItem(SshNavigationDrawerActivity main, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        tapItem(((Toolbar) main.findViewById(R.id.toolbar)).getMenu(), itemId);
    }

    /** The menu's item tapped, when the menu shows it. */
    public static void tapItem(Menu menu, int itemId) {
        if (menu.findItem(itemId) == null || !menu.findItem(itemId).isVisible()) {
            throw new AssertionError("the menu does not offer the item " + itemId);
        }
        menu.performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActionMenuView selectionMenu(View view) {
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) {
            return (ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = selectionMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View row(View list, String text) {
        View found = find(list, text);
        if (found == null) {
            throw new AssertionError("no row shows " + text);
        }
        return found;
    }

    // the clickable row (a direct child of the list) holding a text view with this text
    private static View find(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) return clickable(list.getChildAt(i));
            }
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // the part of the row that takes the tap: the whole row or, where it has one, its clickable layout
    private static View clickable(View row) {
        View clickable = row.findViewById(R.id.clickable_layout);
        return clickable != null && clickable.hasOnClickListeners() ? clickable : row;
    }
}
