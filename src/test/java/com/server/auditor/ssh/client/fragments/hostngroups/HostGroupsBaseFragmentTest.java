/*
 * Drives the hosts screen under Robolectric, either inside the main window opened by
 * MainWindowHost or as a bare HostGroupsBaseFragment added to a plain activity. Hosts and groups
 * come either from the floating menu's editors or straight from the database adapters through the
 * application's ContentResolver. The list is read back by laying out its RecyclerView and
 * collecting each row's header_text. The public helpers build on one another: saveAndWaitForRow
 * saves an editor and waits for the title to be listed, row finds a listed title's view, and
 * selectAndTap long-presses that row and runs an item of the selection mode's menu. The tests
 * check sort order, opening groups and going back up, the selection actions, and that the
 * home-screen widget lists hosts in the same order.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import android.content.ContentResolver;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.group.EditGroupFragment;
import com.server.auditor.ssh.client.host.DuplicateHostFragment;
import com.server.auditor.ssh.client.host.NewHostFragment;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.screenwidget.SaListRemoteViewsService;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostGroupsBaseFragmentTest {

    /**
     * The application's resolver, shared by saveHost and the tests that write rows before any
     * screen opens, so the screen finds them when it first loads.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Adds an SSH config with port 22 first, because the host row refers to its id; returns the
     * new host's row id. A null groupId leaves the host at the top level, as the last test shows
     * with "web" listed beside the group.
     */
    private long saveHost(String title, Long groupId) {
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(22);
        long sshConfigId = new SshConfigDBAdapter(resolver).add(sshConfig);
        // The address is the title plus ".example", so "web" is stored with the address
        // "web.example".
        return new HostsDBAdapter(resolver).add(new HostDBModel(title, "Ubuntu", title + ".example", sshConfigId,
                null, null, groupId, null, "2026-12-10 10:00:00"));
    }

    /** The titles of the rows that the list shows, after laying it out. */
    public static List<String> shownTitles(RecyclerView recyclerView) {
        // A fixed exact size of 480 by 800 pixels makes the RecyclerView measure and lay out its
        // rows without a real window; the children read below are the rows laid out in that area.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        // Children are read in their layout order, so the titles come out top to bottom as shown;
        // every row is expected to have a header_text view.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            titles.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return titles;
    }

    /** The row of the list that shows this title. */
    public static View row(RecyclerView recyclerView, String title) {
        // The index of the title among the collected titles is also its child index, because
        // shownTitles reads the children in order after a fresh layout.
        int index = shownTitles(recyclerView).indexOf(title);
        // Fails with the title in the message instead of going on with index -1.
        assertTrue(title + " is listed", index >= 0);
        return recyclerView.getChildAt(index);
    }

    /** Saves the editor shown in the main window and waits until the hosts screen lists the title. */
    public static RecyclerView saveAndWaitForRow(SshNavigationDrawerActivity main, String title) throws InterruptedException {
        // Taps the save item of the activity's options menu through Robolectric's shadow.
        shadowOf(main).clickMenuItem(R.id.save);
        // Saving ends on other threads, so this polls until both the hosts screen is the shown
        // fragment again and its laid-out rows include the title.
        waitFor(title + " on the hosts screen", () -> shown(main) instanceof HostGroupsBaseFragment
                && shownTitles(shown(main).requireView().findViewById(R.id.recycler_view)).contains(title));
        // The list is looked up again after the wait, since the shown fragment may be a different
        // instance from the one before saving.
        return shown(main).requireView().findViewById(R.id.recycler_view);
    }

    /** Starts the selection mode on the host's row (a long press) and taps an item of the mode's menu. */
    public static void selectAndTap(SshNavigationDrawerActivity main, String title, int menuItemId) {
        // A long press on the row starts the selection mode with that item selected.
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        row(list, title).performLongClick();
        // The mode is taken from the fragment's actionModeHelper, so it must be the hosts screen
        // that is shown.
        ActionMode mode = ((HostGroupsBaseFragment) shown(main)).actionModeHelper.getActionMode();
        // Asserting visibility first makes a hidden action fail the test instead of being run
        // through performIdentifierAction anyway.
        assertTrue(mode.getMenu().findItem(menuItemId).isVisible());
        mode.getMenu().performIdentifierAction(menuItemId, 0);
        // Runs the work the action posted on the main looper, such as opening the next screen,
        // before the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Fixes the screen at 360 by 640 dp with xxhdpi density for this test.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void hostsAndAGroupAddedWithTheFloatingMenuAreDuplicatedMovedAndDeletedInTheSelectionMode() throws Exception {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        // The hosts screen starts from its empty state, with no hosts or groups yet.
        MainWindowHost.onScreen(shown(main).requireView().findViewById(R.id.empty_view_container));

        // a host without an address is not saved: the editor stays
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        type(main, R.id.host_alias_edit_text, "web");
        // Saving with only an alias, after idling the looper, leaves NewHostFragment shown,
        // meaning the save was refused.
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NewHostFragment);
        // The same editor, now with an address, saves.
        type(main, R.id.host_edit_text, "10.0.0.5");
        saveAndWaitForRow(main, "web");

        MainWindowHost.tapFloatingMenuButton(main, "New host");
        type(main, R.id.host_edit_text, "10.0.0.6");
        type(main, R.id.host_alias_edit_text, "db");
        saveAndWaitForRow(main, "db");

        MainWindowHost.tapFloatingMenuButton(main, "New group");
        type(main, R.id.title_edit_text, "Production");
        RecyclerView list = saveAndWaitForRow(main, "Production");
        // Three rows: the hosts "web" and "db" and the group "Production".
        assertEquals(3, shownTitles(list).size());

        // duplicate: the copy's editor opens with the host's address
        selectAndTap(main, "web", R.id.duplicate);
        assertTrue(shown(main) instanceof DuplicateHostFragment);
        assertEquals("10.0.0.5", ((EditText) shown(main).requireView().findViewById(R.id.host_edit_text)).getText().toString());
        type(main, R.id.host_alias_edit_text, "web copy");
        saveAndWaitForRow(main, "web copy");

        // move to group: the chooser opens the group and Done moves the host into it
        selectAndTap(main, "db", R.id.move_to);
        // Move to opens GroupChooserFragment; tapping the "Production" row opens that group inside
        // the chooser, and the add menu item confirms the move.
        assertTrue(shown(main) instanceof GroupChooserFragment);
        row(shown(main).requireView().findViewById(R.id.recycler_view), "Production").performClick();
        shadowOf(main).clickMenuItem(R.id.add);
        // Only one group exists in this test, so the first non-deleted group is "Production".
        long groupId = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().get(0).getIdInDatabase();
        // The move is checked in the database: the group holds exactly one non-deleted host, "db".
        waitFor("the host in the group", () -> hostsDb().getItemsCountWhichNotDeleted(groupId) == 1);
        // the chooser closes on the hosts screen, which lists the host no more
        waitFor("the hosts screen without the moved host", () -> !(shown(main) instanceof GroupChooserFragment)
                && shown(main) instanceof HostGroupsBaseFragment
                && shownTitles(shown(main).requireView().findViewById(R.id.recycler_view))
                .equals(List.of("Production", "web", "web copy")));

        // After the delete, "web" leaves the list, while "db" stays in the database though it is
        // inside the group.
        selectAndTap(main, "web", R.id.delete);
        waitFor("the list without the deleted host", () -> !shownTitles(shown(main).requireView()
                .findViewById(R.id.recycler_view)).contains("web"));
        List<String> left = new ArrayList<>();
        for (HostDBModel host : hostsDb().getItemListWhichNotDeleted()) {
            left.add(host.getTitle());
        }
        // "db" and "web copy" are what is left, in the order the adapter returns them.
        assertEquals(List.of("db", "web copy"), left);
    }

    /**
     * Runs with Robolectric's default device configuration, without the qualifiers of the first
     * test.
     */
    @Test
    public void aTappedGroupOpensUnderItsPathTakesANewHostAndBackGoesUpWhileTheSelectionModeEditsAGroup() throws Exception {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        for (String title : List.of("Production", "Staging")) {
            MainWindowHost.tapFloatingMenuButton(main, "New group");
            type(main, R.id.title_edit_text, title);
            saveAndWaitForRow(main, title);
        }

        // the tapped group opens under its path, and the floating menu's new host is saved into it
        row(shown(main).requireView().findViewById(R.id.recycler_view), "Production").performClick();
        // With "Production" opened, the path bar shows the top level, the separator and the
        // group's name.
        assertEquals("All hosts|\u276F|Production|", MainWindowHost.texts(shown(main).requireView()
                .findViewById(R.id.gird_path_layout_parent)));
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        type(main, R.id.host_edit_text, "10.0.0.5");
        type(main, R.id.host_alias_edit_text, "web");
        // The host saved from inside the open group goes into it, so the list shows only "web".
        assertEquals(List.of("web"), shownTitles(saveAndWaitForRow(main, "web")));

        // back goes up to the top level, where no path shows
        main.onBackPressed();
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        assertEquals(List.of("Production", "Staging"), shownTitles(list));
        assertEquals("", MainWindowHost.texts(shown(main).requireView().findViewById(R.id.gird_path_layout_parent)));

        // Edit is offered for one selected item only; on a group it opens the group's editor
        row(list, "Production").performLongClick();
        row(list, "Staging").performClick();
        ActionMode mode = ((HostGroupsBaseFragment) shown(main)).actionModeHelper.getActionMode();
        assertFalse(mode.getMenu().findItem(R.id.edit).isVisible());
        // Tapping "Production" again deselects it, leaving "Staging" alone, so Edit shows and
        // opens that group's editor with "Staging" as its title.
        row(list, "Production").performClick();
        assertTrue(mode.getMenu().findItem(R.id.edit).isVisible());
        mode.getMenu().performIdentifierAction(R.id.edit, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof EditGroupFragment);
        assertEquals("Staging", ((EditText) shown(main).requireView().findViewById(R.id.title_edit_text)).getText().toString());
    }

    /**
     * Uses the default configuration; all rows are written before the main window opens.
     */
    @Test
    public void theHostsScreenListsGroupsAndHostsByNameInTheWidgetsOrder() {
        for (String title : List.of("zeta web", "Alpha db", "mid cache")) {
            saveHost(title, null);
        }
        new GroupDBAdapter(resolver).add(new GroupDBModel("Staging"));
        new GroupDBAdapter(resolver).add(new GroupDBModel("production"));
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // by name whatever the case, groups first
        List<String> hosts = List.of("Alpha db", "mid cache", "zeta web");
        List<String> shown = shownTitles(shown(main).requireView().findViewById(R.id.recycler_view));
        // Groups come before hosts, and both are ordered by name regardless of case: "production"
        // before "Staging", "Alpha db" before "mid cache" before "zeta web".
        assertEquals(List.of("production", "Staging"), shown.subList(0, 2));
        assertEquals(hosts, shown.subList(2, shown.size()));

        // the widget lists the hosts in the same order
        Context app = RuntimeEnvironment.getApplication();
        // The widget flag is turned on before the factory loads its data.
        AppSettings.getInstance().getPreferences().edit().putBoolean("is_widget_enabled", true).apply();
        // setupService creates the service, whose factory is then taken for a widget intent;
        // onCreate and onDataSetChanged must run before getCount and getViewAt return the hosts.
        RemoteViewsService.RemoteViewsFactory widget = Robolectric.setupService(SaListRemoteViewsService.class)
                .onGetViewFactory(new Intent(app, SaListRemoteViewsService.class));
        widget.onCreate();
        widget.onDataSetChanged();
        List<String> inWidget = new ArrayList<>();
        for (int i = 0; i < widget.getCount(); i++) {
            // Each RemoteViews is inflated into a FrameLayout parent so its header_text can be
            // read.
            inWidget.add(((TextView) widget.getViewAt(i).apply(app, new FrameLayout(app))
                    .findViewById(R.id.header_text)).getText().toString());
        }
        assertEquals(hosts, inWidget);
    }

    /**
     * The hosts adapter from ServiceLocator's singleton, used to read what the screens saved.
     */
    private static HostsDBAdapter hostsDb() {
        return ServiceLocator.getInstance().getHostsDb();
    }

    /**
     * Runs the fragment on its own in a plain AppCompatActivity, without the main window.
     */
    @Test
    public void hostsScreenListsTheOpenGroupsGroupsAndHostsAndBackGoesUpToTheRoot() {
        long groupId = new GroupDBAdapter(resolver).add(new GroupDBModel("Production"));
        saveHost("web", null);
        saveHost("db", groupId);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HostGroupsBaseFragment fragment = new HostGroupsBaseFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recycler_view);

        List<String> root = shownTitles(recyclerView);
        assertEquals(List.of("Production", "web"), root);
        // The group comes first, and its footer counts the one host inside it, "db".
        assertEquals("1 host", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.footer_text)).getText().toString());

        // A click on the group opens it; back goes up to the root and keeps the screen
        recyclerView.getChildAt(0).performClick();
        assertEquals(List.of("db"), shownTitles(recyclerView));
        // Inside a group, isBackAllowed returns false and takes the list back to the top level; at
        // the top level it returns true, so the screen itself can be left.
        assertFalse(fragment.isBackAllowed());
        assertEquals(List.of("Production", "web"), shownTitles(recyclerView));
        assertTrue(fragment.isBackAllowed());
    }
}
