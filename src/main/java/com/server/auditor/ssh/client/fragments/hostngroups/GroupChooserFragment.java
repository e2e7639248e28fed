/*
 * Lets the user browse the group tree and pick a target group, reporting the choice to an
 * OnGroupSelectedListener. newInstance stores its options in the argument Bundle under the Extra
 * keys, and the getters read them back, falling back to null or false when a key is absent.
 * onCreateView copies the starting parent id into parentGroupId. Tapping a group row opens that
 * group, and the add menu action reports the group held in parentGroupId, or null for root. When
 * the caller flagged shared hosts and the target is root or not shared, a confirmation dialog
 * comes between the action and the report.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Group chooser fragment.
 * <p/>
 *
 * @see #newInstance(Long, Long, boolean, boolean)  to initialize
 */
public class GroupChooserFragment extends HostGroupsBaseFragment {

    /**
     * The containsKey check keeps an absent key apart from a stored 0, since getLong returns 0 for
     * both.
     */
    public Long getParentGroupId() {
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(Extra.PARENT_GROUP_ID)) {
                return args.getLong(Extra.PARENT_GROUP_ID);
            }
        }
        return null;
    }

    @Override
    public int getMenuResId() {
        return R.menu.groups_manager_menu;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.groups_manager_menu, menu);
    }

    /** The chooser offers no new items: the floating menu stays hidden. */
    @Override
    protected void setupFloatingMenu() {
        if (getFabMenu() != null) {
            getFabMenu().hideMenuButton(false);
        }
    }

    private boolean hasSharedHosts() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(Extra.CURRENT_HAS_SHARED_HOSTS, false);
    }

    public interface OnGroupSelectedListener {

        /**
         * Notifies about user's action.
         * <p/>
         *
         * @param group        nullable group model (user chose root folder)
         */
        void onGroupSelected(GroupDBModel group);

    }

    /**
     * Reports the group held in parentGroupId, and reports null or 0 as null, meaning the root
     * folder. Does nothing when no listener has been set.
     */
    private void dispatchSelection() {
        if (listener != null) {
            if (parentGroupId != null && parentGroupId != 0) {
                listener.onGroupSelected(groupDb.getItemByLocalId(parentGroupId));
            } else {
                listener.onGroupSelected(null);
            }
        }
    }

    /**
     * Only the Continue button reports the choice; both buttons close the dialog afterwards.
     */
    private void onDialogButton(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dispatchSelection();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Returns true when it showed the dialog; the report is then left to the dialog's Continue
     * button.
     */
    private boolean showSharedGroupWarning() {
        GroupDBModel parentGroup = null;
        if (parentGroupId != null) {
            parentGroup = groupDb.getItemByLocalId(parentGroupId);
        }

        // Example: with shared hosts flagged and parentGroupId null, there is no parent group, so
        // the warning appears. Moving the same hosts into a shared group skips it.
        if (hasSharedHosts() && (parentGroup == null || !parentGroup.isShared())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialogFactory alertFactory = new AlertDialogFactory(builder);
            final DialogInterface.OnClickListener onClickListener = (dialog, which) -> onDialogButton(dialog, which);
            alertFactory.unshareHostPrompt().
                    setPositiveButton(R.string.continue_title, onClickListener).
                    setNegativeButton(R.string.cancel, onClickListener).
                    create().
                    show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // Without the warning the choice is reported at once; with it, onDialogButton reports
            // it later.
            if (!showSharedGroupWarning()) {
                dispatchSelection();
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return super.getContentLayoutId();
    }

    @Override
    public int getTitleResId() {
        return R.string.select_group;
    }

    @Override
    public Long getCurrentGroupId() {
        final Bundle args = getArguments();
        if (args != null && args.containsKey(Extra.CURRENT_GROUP_ID)) {
            return args.getLong(Extra.CURRENT_GROUP_ID);
        }
        return null;
    }

    private OnGroupSelectedListener listener;

    public boolean isSharedHidden() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(Extra.CURRENT_HIDE_SHARED)) {
            return args.getBoolean(Extra.CURRENT_HIDE_SHARED);
        }
        return false;
    }

    @Override
    protected List<GroupDBModel> filterGroups(List<GroupDBModel> groups, Long parentIdLocal) {
        // Applies the base filter first. It then drops shared groups when hiding is on, and drops
        // the group whose id equals the current group id. Example: if the base filter keeps groups
        // 3, 5 and shared 7, with current id 5 and hiding on, only 3 remains.
        boolean isSharedHidden = isSharedHidden();
        List<GroupDBModel> groupsNew = new ArrayList<>();

        Iterator<GroupDBModel> iter = super.filterGroups(groups, parentIdLocal).iterator();

        while (iter.hasNext()) {
            GroupDBModel model = iter.next();
            boolean checkHidden = isSharedHidden && model.isShared();
            // getCurrentGroupId rereads the Bundle on every pass and returns the same value each
            // time.
            boolean checkIfParent = getCurrentGroupId() != null && getCurrentGroupId().equals(model.getIdInDatabase());

            if (!checkHidden && !checkIfParent) {
                groupsNew.add(model);
            }
        }

        return groupsNew;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Read after the base view is built; dispatchSelection and showSharedGroupWarning both
        // depend on this value.
        parentGroupId = getParentGroupId();
        return view;
    }

    @Override
    protected void onDataChanged() {
    }

    @Override
    public boolean onItemTouch(int position, Point touchPoint, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    @Override
    protected boolean isGroupSelectable() {
        return true;
    }

    @Override
    protected List<Host> getHosts() {
        // Returns a fresh empty list, so this chooser offers no hosts.
        return new ArrayList<>();
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        // Only group rows react; rows of any other type are ignored.
        final ListItem itemContainer = items.get(position);
        if (itemContainer.getType() == MessageCatalog.Companion.getGroupViewType()) {
            openGroup((((GroupItem) itemContainer).getGroup()).getIdInDatabase());
        }

    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    /**
     * Creates new instance of the group selector.
     *
     * @param currentGroupId      group that is left out of the list, if specified
     * @param startingFromGroupId parent of the group items first loaded
     * @param hideShared          hide shared groups
     * @param hasHostSharedHosts  whether a warning is shown before choosing a non-shared group;
     *                            the result goes to {@link OnGroupSelectedListener} set through
     *                            {@link #setOnGroupSelectedListener(OnGroupSelectedListener)}
     * @return fragment object
     */
    public static GroupChooserFragment newInstance(@Nullable Long currentGroupId, @Nullable Long startingFromGroupId,
                                                   boolean hideShared, boolean hasHostSharedHosts) {
        // createArguments stores the starting parent id and the hide flag. The current group id
        // and the shared-hosts flag are then added to the same Bundle.
        GroupChooserFragment fragment = createArguments(startingFromGroupId, hideShared);
        Bundle args = fragment.getArguments();
        if (args != null) {
            if (currentGroupId != null) {
                args.putLong(Extra.CURRENT_GROUP_ID, currentGroupId);
            }
            args.putBoolean(Extra.CURRENT_HAS_SHARED_HOSTS, hasHostSharedHosts);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private static GroupChooserFragment createArguments(@Nullable Long startingFromGroupId,
                                                        boolean hideShared) {
        final Bundle args = new Bundle();
        if (startingFromGroupId != null) {
            args.putLong(Extra.PARENT_GROUP_ID, startingFromGroupId);
        }

        args.putBoolean(Extra.CURRENT_HIDE_SHARED, hideShared);
        final GroupChooserFragment fragment = new GroupChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Argument keys written by newInstance and createArguments and read by the getters; both sides
     * must use the same constant.
     */
    private interface Extra {
        String CURRENT_HAS_SHARED_HOSTS = "current_has_shared_hosts";
        String PARENT_GROUP_ID = "parent_group_id";
        String CURRENT_GROUP_ID = "current_group_id";
        String CURRENT_HIDE_SHARED = "current_hide_shared";
    }

}
