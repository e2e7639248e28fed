package com.server.auditor.ssh.client.navigation;

import static com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest.row;
import static com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest.saveAndWaitForRow;
import static com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest.selectAndTap;
import static com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest.shownTitles;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.group.EditGroupFragment;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/**
 * Groups shared with the team from the hosts screen, as a team's owner does it (signed in with its keys,
 * the team's key made at sign-in): a top-level group ticked shared in its editor is shared, and the hosts that
 * chains of its hosts go through are moved in on GroupSharingActivity first; a host moved into a shared group
 * brings the host its chain goes through, moved on the same screen. The sync sends them all, chains included,
 * and a second device reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSharingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signInWithKeysAndSync("Team", "Ops");
    }

    @Test
    public void aGroupTickedSharedInItsEditorIsSharedWithTheHostsItsChainsGoThrough() throws Exception {
        long production = ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Production"));
        long databases = ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Databases"));
        ServiceLocator.getInstance().getGroupApi().postItem(new GroupDBModel("Replicas", databases, null, null));
        long jump2 = host("jump2", null, null);
        long pg = host("pg", databases, jump2);
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // a nested group shares with its parent: its editor offers no sharing
        row(list(main), "Databases").performClick();
        CheckBox nested = edit(main, "Replicas");
        assertFalse(nested.isShown());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Production holds no chained host: ticked and saved, it is shared
        tick(edit(main, "Production"));
        saveAndWaitForRow(main, "Production");
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> group(production).isShared()));

        // Databases' pg goes through jump2, outside it: the sharing screen moves jump2 in first
        tick(edit(main, "Databases"));
        shadowOf(main).clickMenuItem(R.id.save);
        GroupSharingActivity sharing = sharingScreen(main);
        assertEquals("Move chain hosts into Databases|", texts(sharing.findViewById(R.id.title_text)));
        assertEquals("jump2|", listed(sharing.findViewById(R.id.hosts_list_view)));
        moveAndShare(main, sharing);
        // then the group is saved, shared, and the editor closes
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shown(main) instanceof HostGroupsBaseFragment));
        assertTrue(group(databases).isShared());
        assertEquals(databases, (long) ServiceLocator.getInstance().getHostsDb().getItemByLocalId(jump2).getGroupId());
        assertTrue(ServiceLocator.getInstance().getHostsDb().getItemByLocalId(jump2).isShared());
        assertTrue(ServiceLocator.getInstance().getHostsDb().getItemByLocalId(pg).isShared());
    }

    @Test
    public void aHostMovedIntoASharedGroupBringsItsChainHostAndTheSyncSendsThemToASecondDevice() throws Exception {
        long production = sharedGroup("Production");
        long databases = sharedGroup("Databases");
        long bastion = host("bastion", null, null);
        long jump2 = host("jump2", null, null);
        // the jump hosts were synced before web and pg were chained through them: the main window's sync sends those
        account.syncProfileAndVault();
        long web = host("web", null, bastion);
        long pg = host("pg", null, jump2);
        SshNavigationDrawerActivity main = MainWindowHost.open();
        SignedInAccount.runStartedSyncs();

        // Move to group, Production, Done: the sharing screen names web and bastion; Cancel, then back, moves nothing
        GroupSharingActivity sharing = moveTo(main, "web", "Production");
        assertEquals("Move chain hosts into Production|", texts(sharing.findViewById(R.id.title_text)));
        assertEquals("web|", listed(sharing.findViewById(R.id.group_list_view)));
        assertEquals("bastion|", listed(sharing.findViewById(R.id.hosts_list_view)));
        sharing.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sharing.onBackPressed();
        shadowOf(main).receiveResult(sharing.getIntent(), shadowOf(sharing).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Databases", "Production", "bastion", "jump2", "pg", "web"), shownTitles(list(main)));

        // "Move and share": web moves with bastion, pg with jump2, and the list shows them there
        moveAndShare(main, moveTo(main, "web", "Production"));
        moveAndShare(main, moveTo(main, "pg", "Databases"));
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownTitles(list(main)).size() == 2));
        assertEquals("2 hosts|", texts(row(list(main), "Production").findViewById(R.id.footer_text)));
        for (long[] moved : new long[][]{{web, production}, {bastion, production}, {pg, databases}, {jump2, databases}}) {
            HostDBModel host = ServiceLocator.getInstance().getHostsDb().getItemByLocalId(moved[0]);
            assertEquals(moved[1], (long) host.getGroupId());
            assertTrue(host.isShared());
        }

        // the syncs send them, chains included; a second device signed in afterwards reads both groups with their
        // hosts, and the chains through bastion and jump2
        assertFalse(SignedInAccount.runStartedServices().isEmpty());
        SessionCleaner.logout(app);
        ApiKeyStorage.INSTANCE.writeApiKey(AppSettings.getInstance().getSecureStorage(), account.apiKey);
        account.generateKeys();
        account.syncProfileAndVault();
        SshNavigationDrawerActivity second = MainWindowHost.open();
        row(list(second), "Databases").performClick();
        assertEquals(List.of("jump2", "pg"), shownTitles(list(second)));
        second.onBackPressed();
        row(list(second), "Production").performClick();
        assertEquals(List.of("bastion", "web"), shownTitles(list(second)));
        for (HostDBModel host : ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted()) {
            ChainingHost chain = ServiceLocator.getInstance().getChainHostsDb().getChainHostAppModelByConfigId(host.getSshConfigId());
            assertEquals(host.getTitle(), Map.of("web", "bastion", "pg", "jump2").get(host.getTitle()), chain == null ? null : chain.getHeader());
        }
    }

    @Test
    public void aNewTopLevelHostTickedSharedIsSharedAndOneMovedOutOfTheSharedGroupOrSavedAgainIsUnsharedOnContinue() throws Exception {
        sharedGroup("Production");
        account.syncProfileAndVault();
        SshNavigationDrawerActivity main = MainWindowHost.open();
        for (String title : List.of("web", "db")) {
            MainWindowHost.tapFloatingMenuButton(main, "New host");
            MainWindowHost.typeOnScreen(main, R.id.host_alias_edit_text, title);
            MainWindowHost.typeOnScreen(main, R.id.host_edit_text, title + ".example");
            if (title.equals("web")) {
                MainWindowHost.tapOnScreen(shown(main).requireView().findViewById(R.id.editor_shared_check_box));
            }
            saveAndWaitForRow(main, title);
        }
        // a host saved into the shared group follows the group
        row(list(main), "Production").performClick();
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        MainWindowHost.typeOnScreen(main, R.id.host_edit_text, "cache.example");
        saveAndWaitForRow(main, "cache.example");

        SignedInAccount.runStartedServices();
        assertEquals(3, account.server.itemCount(SignedInAccount.TOKEN, "host_set"));
        assertEquals(2, account.server.sharedItemCount(SignedInAccount.TOKEN, "host_set"));
        for (HostDBModel host : ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted()) {
            assertEquals(host.getTitle(), !"db".equals(host.getTitle()), host.isShared());
        }

        // moved out of the shared group to the top level (the chooser's path), cache is unshared once the prompt is continued
        // (the sync's refresh shows the top level again)
        row(list(main), "Production").performClick();
        selectAndTap(main, "cache.example", R.id.move_to);
        View allHosts = shown(main).requireView().findViewById(R.id.gird_path_layout_parent).findViewById(R.id.header_text);
        assertEquals("All hosts|", texts(allHosts));
        MainWindowHost.tapOnScreen((View) allHosts.getParent());
        shadowOf(main).clickMenuItem(R.id.add);
        answerUnsharePrompt(DialogInterface.BUTTON_POSITIVE);
        List<String> topLevel = List.of("Production", "cache.example", "db", "web");
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shownTitles(list(main)).equals(topLevel)));
        // web saved again in its editor: Cancel keeps it shared, Continue unshares it
        selectAndTap(main, "web", R.id.edit);
        shadowOf(main).clickMenuItem(R.id.save);
        answerUnsharePrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted().stream()
                .filter(host -> "web".equals(host.getTitle())).allMatch(HostDBModel::isShared));
        shadowOf(main).clickMenuItem(R.id.save);
        answerUnsharePrompt(DialogInterface.BUTTON_POSITIVE);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shown(main) instanceof HostGroupsBaseFragment
                && shownTitles(list(main)).equals(topLevel)));

        SignedInAccount.runStartedServices();
        assertEquals(3, account.server.itemCount(SignedInAccount.TOKEN, "host_set"));
        assertEquals(0, account.server.sharedItemCount(SignedInAccount.TOKEN, "host_set"));
        for (HostDBModel host : ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted()) {
            assertFalse(host.getTitle(), host.isShared());
        }
    }

    /** The "no longer shared with your team" prompt that shows, answered with the button given. */
    private static void answerUnsharePrompt(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("The host is no longer shared with your team.", String.valueOf(shadowOf(prompt).getMessage()));
        MainWindowHost.tapOnScreen(prompt.getButton(button));
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> !prompt.isShowing()));
    }

    /** A group shared at the top level, as the team's vault holds it. */
    private static long sharedGroup(String title) {
        GroupDBModel group = new GroupDBModel(title);
        group.setShared(true);
        return ServiceLocator.getInstance().getGroupApi().postItem(group);
    }

    /** A host with its SSH settings, in the group given, its chain going through the host given. */
    private static long host(String title, Long groupId, Long through) {
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(22);
        long sshConfigId = ServiceLocator.getInstance().getSshConfigApi().postItem(sshConfig);
        if (through != null) {
            ServiceLocator.getInstance().getChainHostApi().postItem(new ChainHostsDBModel(sshConfigId, through + " "));
        }
        return ServiceLocator.getInstance().getHostsApi().postItem(new HostDBModel(title, "Ubuntu", title + ".example",
                sshConfigId, null, null, groupId, null, "2026-12-10 10:00:00"));
    }

    private static GroupDBModel group(long id) {
        return ServiceLocator.getInstance().getGroupDb().getItemByLocalId(id);
    }

    private static RecyclerView list(SshNavigationDrawerActivity main) {
        return shown(main).requireView().findViewById(R.id.recycler_view);
    }

    /** The selection mode's Edit on the group's row; returns the editor's shared box. */
    private static CheckBox edit(SshNavigationDrawerActivity main, String title) {
        selectAndTap(main, title, R.id.edit);
        assertTrue(shown(main) instanceof EditGroupFragment);
        return shown(main).requireView().findViewById(R.id.editor_shared_check_box);
    }

    private static void tick(CheckBox box) {
        assertTrue(box.isShown() && box.isEnabled());
        box.performClick();
    }

    /** The host's Move to group, the group tapped in the chooser, Done: the sharing screen that opens. */
    private static GroupSharingActivity moveTo(SshNavigationDrawerActivity main, String host, String group) {
        selectAndTap(main, host, R.id.move_to);
        row(shown(main).requireView().findViewById(R.id.recycler_view), group).performClick();
        shadowOf(main).clickMenuItem(R.id.add);
        return sharingScreen(main);
    }

    /** The sharing screen the main window started, once it shows its hosts. */
    private static GroupSharingActivity sharingScreen(SshNavigationDrawerActivity main) {
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        GroupSharingActivity sharing = Robolectric.buildActivity(GroupSharingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sharing;
    }

    /** "Move and share", and its result handed back to the main window. */
    private static void moveAndShare(SshNavigationDrawerActivity main, GroupSharingActivity sharing) {
        sharing.findViewById(R.id.move_and_share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sharing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sharing).getResultCode());
        shadowOf(main).receiveResult(sharing.getIntent(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a list's rows, laid out as on a screen. */
    private static String listed(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list);
    }
}
