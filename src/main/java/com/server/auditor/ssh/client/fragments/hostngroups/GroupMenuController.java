/*
 * Shows or hides share, unshare, delete, move and duplicate items in group and host context menus,
 * based on account permissions read from AppSettings and one stored promo flag. prepareGroupMenu
 * works out every permission flag once, then runs the share step and after it the delete step.
 * Each step only changes the items its matching branch names, so any other item keeps whatever
 * visibility the menu already had. canManageGroup applies a similar permission check for callers,
 * without touching a menu.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.view.Menu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

public final class GroupMenuController {
    /**
     * Source of the permission and plan checks used by every decision here.
     */
    private final AppSettings termiusStorage;
    /**
     * Holds the team-promo flag read in prepareGroupMenu.
     */
    private final AppSharedPreferences keyValueRepository;

    public GroupMenuController(AppSettings termiusStorage,
                               AppSharedPreferences insensitiveKeyValueRepository) {

        this.termiusStorage = termiusStorage;
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    /**
     * Acts only on shared groups where the user lacks full shared-group rights. A top-level group
     * loses both delete and unshare. A nested group loses delete unless aboutToShareOwnGroup
     * holds.
     */
    private void updateDeleteVisibility(Menu menu,
                                        boolean groupIsNotNested,
                                        boolean isPart,
                                        boolean aboutToShareOwnGroup,
                                        boolean isShared) {

        if (isShared && !isPart) {
            if (groupIsNotNested) {
                menu.findItem(R.id.delete).setVisible(false);
                menu.findItem(R.id.unshare_group).setVisible(false);

            } else {
                if (!aboutToShareOwnGroup) {
                    menu.findItem(R.id.delete).setVisible(false);
                }
            }
        }
    }

    private void updateShareVisibility(Menu menu,
                                       boolean groupIsNotNested,
                                       boolean isShareable,
                                       boolean showTeamPromo) {

        // Share is shown for a top-level group when sharing is available and the promo flag is
        // set, or otherwise when sharing is not blocked. Neither branch ever hides it.
        if (groupIsNotNested && isShareable && showTeamPromo) {
            menu.findItem(R.id.share_group).setVisible(true);

        } else {
            if (groupIsNotNested && !AppSettings.getInstance().isSharingBlocked()) {
                menu.findItem(R.id.share_group).setVisible(true);
            }
        }
    }

    private void updateShareMenuItems(Menu menu,
                                      boolean groupIsNotNested,
                                      boolean isShareable,
                                      boolean aboutToShareTeamGroup,
                                      boolean aboutToShareMemberGroup,
                                      boolean aboutToShareOwnGroup,
                                      boolean isShared,
                                      boolean showTeamPromo) {

        // For a top-level group with full team rights, share and unshare act as a toggle. For
        // example, isShared true hides share and shows unshare.
        if (groupIsNotNested && aboutToShareTeamGroup) {
            menu.findItem(R.id.share_group).setVisible(!isShared);
            menu.findItem(R.id.unshare_group).setVisible(isShared);

        } else {
            // When the member or own-group flag holds, both items are hidden, whether or not the
            // group is nested.
            if (aboutToShareMemberGroup || aboutToShareOwnGroup) {
                menu.findItem(R.id.share_group).setVisible(false);
                menu.findItem(R.id.unshare_group).setVisible(false);

            } else {
                updateShareVisibility(menu, groupIsNotNested, isShareable, showTeamPromo);
            }
        }
    }

    /**
     * Unshared groups are always manageable. Shared ones need full shared-group rights, or
     * nested-group rights plus a parent id. For example, a shared group with only nested rights
     * and a null parent returns false.
     */
    public boolean canManageGroup(GroupDBModel group) {
        if (!group.isShared()) {
            return true;
        }

        if (termiusStorage.canManageSharedGroups()) {
            return true;
        }

        return termiusStorage.canManageNestedSharedGroups() && group.getParentGroupId() != null;
    }

    public void prepareGroupMenu(GroupDBModel group,
                                 Menu menu) {

        // A null parent id marks a top-level group, and most share rules apply only to those.
        boolean groupIsNotNested = group.getParentGroupId() == null;
        boolean isShareable = termiusStorage.isSharingAvailable();
        boolean isPart = termiusStorage.canManageSharedGroups();
        // All three flags require sharing to be available, an active team plan and sharing not
        // blocked. The own-group and member flags differ on nested-group rights, so at most one of
        // them is true.
        boolean aboutToShareTeamGroup = isShareable &&
                termiusStorage.isTeamPlanActive() && isPart && !termiusStorage.isSharingBlocked();
        boolean aboutToShareOwnGroup = isShareable &&
                termiusStorage.isTeamPlanActive() && termiusStorage.canManageNestedSharedGroups()
                && !termiusStorage.isSharingBlocked();
        boolean aboutToShareMemberGroup = isShareable &&
                termiusStorage.isTeamPlanActive() && !termiusStorage.canManageNestedSharedGroups() &&
                !termiusStorage.isSharingBlocked() && termiusStorage.isTeamMember();
        boolean isShared = group.isShared();
        // Defaults to false when the key is absent.
        boolean showTeamPromo = keyValueRepository.getBoolean("authorized_feature_show_create_team_promo", false);

        // Share
        updateShareMenuItems(
                menu, groupIsNotNested, isShareable, aboutToShareTeamGroup,
                aboutToShareMemberGroup, aboutToShareOwnGroup, isShared, showTeamPromo);

        // Delete
        updateDeleteVisibility(menu, groupIsNotNested, isPart, aboutToShareOwnGroup, isShared);
    }

    public void prepareHostMenu(Host host,
                                Menu menu) {

        // Shared hosts without edit rights lose move, delete and duplicate, and every other host
        // leaves the menu unchanged.
        if (host.isShared() && !termiusStorage.canEditSharedHosts()) {
            menu.findItem(R.id.move_to).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.duplicate).setVisible(false);
        }
    }
}
