/*
 * Checks GroupMenuController.canManageGroup and the sharing flags in AppSettings against values
 * stored in preferences and in secure storage. signIn puts two entries into secure storage.
 * syncStoredTeam writes the team values that sync leaves in preferences: a user type string, a
 * has-team flag, an owner flag and an edit-shared-entities flag. The tests combine these: personal
 * groups can always be changed, a signed-in owner may change a top-level shared group, a member
 * with edit rights only a nested one, and under the expired owner plan neither.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who may change a shared group: only what sync stored about the account's team decides. */
@RunWith(RobolectricTestRunner.class)
public class GroupMenuControllerTest {

    /**
     * The tests change stored values after the controller is built and expect it to see them, so a
     * single instance serves each test.
     */
    private final AppSettings settings = AppSettings.getInstance();
    private final GroupMenuController controller =
            new GroupMenuController(settings, settings.getInsensitiveKeyValueRepository());

    /**
     * A null parent puts the group at the top level; any parent id makes it nested.
     */
    private static GroupDBModel sharedGroup(Long parentGroupId) {
        GroupDBModel group = new GroupDBModel("team servers");
        group.setParentGroupId(parentGroupId);
        group.setShared(true);
        return group;
    }

    private void signIn() {
        // Writes the two entries under the names given here, with an email address and an
        // email:token value as UTF-8 bytes.
        settings.getSecureStorage().putBytes("6170695F757365726E616D65", "a@example.com".getBytes(StandardCharsets.UTF_8));
        settings.getSecureStorage().putBytes("6170695F617574686F72697A6174696F6E",
                "a@example.com:token".getBytes(StandardCharsets.UTF_8));
    }

    private void syncStoredTeam(String userType, boolean owner, boolean editSharedEntities) {
        // commit writes all four team values in one synchronous edit.
        settings.getPreferences().edit()
                .putString("key_account_user_type", userType)
                .putBoolean("key_account_has_team", true)
                .putBoolean("key_is_team_owner", owner)
                .putBoolean("has_edit_shared_entities_permission", editSharedEntities)
                .commit();
    }

    @Test
    public void withoutATeamStoredBySyncOnlyPersonalGroupsCanBeChanged() {
        assertTrue(controller.canManageGroup(new GroupDBModel("personal")));
        assertFalse(controller.canManageGroup(sharedGroup(null)));

        // The stored team does not count for a signed-out user, whom sharing is offered (the team trial makes the account).
        syncStoredTeam("Team owner", true, true);
        assertFalse(controller.canManageGroup(sharedGroup(null)));
        assertTrue(settings.isSharingAvailable());
    }

    @Test
    public void theTeamOwnerChangesSharedGroupsAMemberWithEditRightsOnlyNestedOnes() {
        signIn();
        syncStoredTeam("Team owner", true, false);
        // An owner without edit rights can still change a top-level shared group, so being the
        // owner is enough.
        assertTrue(controller.canManageGroup(sharedGroup(null)));
        assertFalse(settings.isSharingBlocked());

        syncStoredTeam("Team member", false, true);
        // A member with edit rights is refused at the top level but allowed once the group has a
        // parent, here the id 7.
        assertFalse(controller.canManageGroup(sharedGroup(null)));
        assertTrue(controller.canManageGroup(sharedGroup(7L)));

        syncStoredTeam("Team member", false, false);
        // Without edit rights a member is refused even for the nested group.
        assertFalse(controller.canManageGroup(sharedGroup(7L)));
    }

    @Test
    public void anExpiredTeamPlanBlocksSharingAndChangesToSharedGroups() {
        signIn();
        // The owner type with "expired" keeps the same owner and edit flags, yet the test expects
        // sharing to be blocked and both kinds of shared group to be refused.
        syncStoredTeam("Team owner expired", true, true);
        assertTrue(settings.isSharingBlocked());
        assertFalse(settings.isSharingAvailable());
        assertFalse(controller.canManageGroup(sharedGroup(null)));
        assertFalse(controller.canManageGroup(sharedGroup(7L)));
    }
}
