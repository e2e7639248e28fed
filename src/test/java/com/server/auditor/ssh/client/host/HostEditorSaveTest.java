package com.server.auditor.ssh.client.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.shown;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.type;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.group.CreateGroupFragment;
import com.server.auditor.ssh.client.identity.SelectIdentityFragment;
import com.server.auditor.ssh.client.identity.SelectKeyFragment;
import com.server.auditor.ssh.client.local.CreateLocalFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The host and group editors save through the app's own fragments, sync helpers and adapters. */
@RunWith(RobolectricTestRunner.class)
public class HostEditorSaveTest {

    private static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Runs the main looper until the background save has written its rows (or 5 s passed). */
    private static List<HostDBModel> waitForHosts(int count) throws InterruptedException {
        List<HostDBModel> hosts = new ArrayList<>();
        for (int i = 0; i < 100 && hosts.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            hosts = ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted();
            Thread.sleep(50);
        }
        return hosts;
    }

    @Test
    public void newHostEditorSavesTheHostIntoTheGroupItWasOpenedFor() throws InterruptedException {
        long groupId = ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));

        NewHostFragment fragment = NewHostFragment.newInstanceForGroup(groupId);
        show(fragment);
        ((EditText) fragment.requireView().findViewById(R.id.host_edit_text)).setText("10.0.0.5");
        ((EditText) fragment.requireView().findViewById(R.id.host_alias_edit_text)).setText("web");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        List<HostDBModel> hosts = waitForHosts(1);
        assertEquals(1, hosts.size());
        HostDBModel saved = hosts.get(0);
        assertEquals("10.0.0.5", saved.getAddress());
        assertEquals("web", saved.getTitle());
        assertEquals(Long.valueOf(groupId), saved.getGroupId());
        assertNotNull("the SSH settings are stored with the host", saved.getSshConfigId());
    }

    @Test
    public void groupEditorRefusesASecondGroupOfTheSameNameInTheSameParent() throws InterruptedException {
        ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));

        CreateGroupFragment fragment = CreateGroupFragment.newInstance(null);
        show(fragment);
        ((EditText) fragment.requireView().findViewById(R.id.title_edit_text)).setText("Production");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<GroupDBModel> groups = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted();
        assertEquals(1, groups.size());
    }

    /** Taps a button of the new host editor's SSH identity editor, then the picker's row of this title. */
    private static void pick(SshNavigationDrawerActivity main, int buttonId, Class<?> picker, String title) {
        View sshIdentity = shown(main).requireView().findViewById(R.id.ssh_identity_editor_layout);
        assertTrue(sshIdentity.findViewById(buttonId).isShown());
        sshIdentity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isInstance(shown(main)));
        HostGroupsBaseFragmentTest.row(shown(main).requireView().findViewById(R.id.recycler_view), title)
                .findViewById(R.id.clickable_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof NewHostFragment);
    }

    private static Identity savedIdentity(HostDBModel host) {
        return ServiceLocator.getInstance().getHostsRepository().getHost(host.getIdInDatabase())
                .getSshProperties().getIdentity();
    }

    @Test
    public void hostEditorGivesOneHostAKeyAndAnotherASavedIdentity() throws InterruptedException {
        long keyId = ServiceLocator.getInstance().getSshKeyDb()
                .add(new SshKeyDBModel("laptop", null, "PRIVATE", "ssh-ed25519 AAAA"));
        long identityId = ServiceLocator.getInstance().getIdentityDb()
                .add(new IdentityDBModel("deploy", "s3cret", "Deploy", keyId, true));
        SshNavigationDrawerActivity main = MainWindowHost.open();

        // a user name and a key of the keychain (the key row; the Telnet section has none)
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        assertFalse(shown(main).requireView().findViewById(R.id.telnet_identity_editor_layout)
                .findViewById(R.id.key_layout).getVisibility() == View.VISIBLE);
        type(main, R.id.host_edit_text, "10.0.0.7");
        type(main, R.id.ssh_username_edit_text, "root");
        pick(main, R.id.attach_key_button, SelectKeyFragment.class, "laptop");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "10.0.0.7");
        Identity first = savedIdentity(waitForHosts(1).get(0));
        assertEquals("root", first.getUsername());
        assertEquals(keyId, first.getSshKey().getIdInDatabase());

        // a saved identity of the keychain (the identity row)
        MainWindowHost.tapFloatingMenuButton(main, "New host");
        type(main, R.id.host_edit_text, "10.0.0.8");
        pick(main, R.id.attach_identity_button, SelectIdentityFragment.class, "Deploy");
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "10.0.0.8");
        Identity second = savedIdentity(waitForHosts(2).get(1));
        assertEquals(identityId, second.getId());
        assertEquals("deploy", second.getUsername());
        assertEquals(keyId, second.getSshKey().getIdInDatabase());
    }

    @Test
    public void newLocalTerminalFromTheFloatingMenuIsSavedUnderTheDefaultLabelWhenTheLabelIsEmpty() throws InterruptedException {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.tapFloatingMenuButton(main, "New local terminal");

        // a custom shell whose path is emptied again is refused: the editor stays
        type(main, R.id.path_local_edit_text, "/bin/bash");
        type(main, R.id.path_local_edit_text, "");
        shadowOf(main).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof CreateLocalFragment);

        type(main, R.id.path_local_edit_text, "/bin/bash");
        String label = main.getString(R.string.local_alias_hint);
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, label);
        HostDBModel saved = waitForHosts(1).get(0);
        assertEquals(label, saved.getTitle());
        assertEquals("/bin/bash", ServiceLocator.getInstance().getHostsRepository().getHost(saved.getIdInDatabase())
                .getLocalProperties().getLocalPath());
    }
}
