package com.server.auditor.ssh.client.fragments.hostngroups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.deeplink.HostConnectionInfo;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.group.CreateGroupFragment;
import com.server.auditor.ssh.client.history.ActionModeHolder;
import com.server.auditor.ssh.client.host.NewHostFragment;
import com.server.auditor.ssh.client.identity.BaseSelectFragment;
import com.server.auditor.ssh.client.local.CreateLocalFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.holder.ItemBase;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts screen: the groups and hosts of the open group ({@link #parentGroupId}, the root when
 * null). The pickers (hosts, groups, snippet and port knocking targets) extend it and change its
 * hooks: which groups and hosts are listed ({@link #filterGroups(List, Long)}, {@link #getHosts()}),
 * what a click or a long click does, the title and the menu.
 */
public class HostGroupsBaseFragment extends BaseFragment implements ActionMode.Callback, TitleProvider,
        HostGroupItemCallback {

    /** What the list is opened for: the hosts screen itself or a picker of another screen. */
    public enum HostPickerType {
        Hosts,
        SFTP,
        PortForwarding,
        PortKnocking
    }

    protected final List<ListItem> items = new ArrayList<>();

    protected GroupDBAdapter groupDb;
    protected HostsDBAdapter hostsDb;

    /** The open group; null for the root. */
    protected Long parentGroupId;

    protected HostPickerType pickerType = HostPickerType.Hosts;

    protected RecyclerView recyclerView;
    protected HostGroupsAdapter adapter;
    protected MultiSwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    /** The path of the open group above the list. */
    private GroupPathView pathView;

    /** The selection mode (the action mode started by a long click or by a picker's click). */
    protected ActionModeHolder actionModeHelper = new ActionModeHolder();
    /** Lays the list out as a grid whose columns fit the screen's width. */
    protected GridColumnAdjuster layoutManagerHolder = new GridColumnAdjuster();
    /** The search item of {@link #getMenuResId()}'s menu, when it has one. */
    protected MenuItem searchItem;

    private HostGroupActions groupCallbacks;
    private HostGroupsCallbacks hostGroupsCallbacks;
    /** A connection opened from a link, waiting for the screen to show (a new host form opens for it). */
    private HostConnectionInfo connectionInfo;
    /** The last move to a group, done again once the sharing screen moved the chain hosts along. */
    private Runnable pendingMove;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupDb = new GroupDBAdapter(requireContext().getContentResolver());
        hostsDb = new HostsDBAdapter(requireContext().getContentResolver());
        setHasOptionsMenu(getMenuResId() != 0);
    }

    /** The menu of the screen's toolbar; 0 for none. */
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getMenuResId() != 0) {
            inflater.inflate(getMenuResId(), menu);
            searchItem = menu.findItem(R.id.search);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        ViewGroup contentFrame = rootView.findViewById(R.id.content_frame);
        inflater.inflate(getContentLayoutId(), contentFrame);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HostGroupsAdapter();
        recyclerView.setAdapter(adapter);
        layoutManagerHolder.attach(requireActivity(), recyclerView);
        emptyView = rootView.findViewById(R.id.empty_view_container);
        pathView = new GroupPathView(requireActivity(), rootView.findViewById(R.id.gird_path_layout_parent), v -> {
            long groupId = ((ItemBase) v.getTag()).itemId;
            showGroup(groupId == -1 ? null : groupId);
        }, null);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.setup(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshUi();
            swipeRefreshLayout.setRefreshing(false);
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFloatingMenu();
        refreshUi();
        openPendingConnection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 778 && resultCode == Activity.RESULT_OK && pendingMove != null) {
            pendingMove.run();
        }
    }

    @Override
    public void onPause() {
        if (getFabMenu() != null) {
            getFabMenu().hideMenuButton(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        layoutManagerHolder.detach();
        super.onDestroyView();
    }

    /** The floating action menu of the main window, null when the window has none. */
    protected FloatingActionMenu getFabMenu() {
        return getActivity() == null ? null : getActivity().findViewById(R.id.floating_action_menu);
    }

    /**
     * Puts the hosts screen's buttons into the main window's floating menu: a new host, group or
     * local terminal in the open group (the pickers hide the menu again when they list).
     */
    protected void setupFloatingMenu() {
        FloatingActionMenu floatingMenu = getFabMenu();
        if (floatingMenu == null) {
            return;
        }
        floatingMenu.removeAllMenuButtons();
        BaseSelectFragment.addFabOption(floatingMenu, R.layout.hosts_new_host_menu_button,
                () -> openEditor(NewHostFragment.newInstanceForGroup(parentGroupId)));
        BaseSelectFragment.addFabOption(floatingMenu, R.layout.hosts_new_group_menu_button,
                () -> openEditor(CreateGroupFragment.newInstance(parentGroupId)));
        BaseSelectFragment.addFabOption(floatingMenu, R.layout.hosts_new_local_menu_button,
                () -> openEditor(CreateLocalFragment.newInstanceForGroup(parentGroupId)));
        floatingMenu.showMenuButton(false);
        FloatingActionButton newItemButton = requireActivity().findViewById(R.id.floating_action_button);
        if (newItemButton != null) {
            newItemButton.hide(false);
        }
    }

    /** Opens an editor (or a chooser) in place of the list; back returns to the list. */
    private void openEditor(Fragment fragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /** Lets the main window open the picked hosts. */
    public void setHostGroupsCallbacks(HostGroupsCallbacks hostGroupsCallbacks) {
        this.hostGroupsCallbacks = hostGroupsCallbacks;
    }

    /** A connection opened from a link: the new host form opens for it as soon as the screen shows. */
    public void setConnectionInfo(HostConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
        if (isResumed()) {
            openPendingConnection();
        }
    }

    private void openPendingConnection() {
        if (connectionInfo == null) {
            return;
        }
        NewHostFragment fragment = NewHostFragment.newInstanceWithConnection(connectionInfo);
        connectionInfo = null;
        openEditor(fragment);
    }

    /** Forgets a recent connection listed on the screen and lists the rest again. */
    protected void clearRecentOrShowPrompt(long connectionId) {
        new LastConnectionDBAdapter(requireContext().getContentResolver()).removeItemByLocalId(connectionId);
        refreshUi();
    }

    /** Reads the open group's groups and hosts again and shows them. */
    public void refreshUi() {
        if (adapter == null) {
            return;
        }
        items.clear();
        pathView.setCurrentGroup(parentGroupId);
        // in the order the hosts screen and its widget share (hosts_sort_type, by name by default)
        List<GroupDBModel> groups = filterGroups(groupDb.getItemListWhichNotDeleted(), parentGroupId);
        HostsSortDefaults.sortGroups(groups);
        for (GroupDBModel group : groups) {
            items.add(new GroupItem(group));
        }
        List<Host> hosts = getHosts();
        HostsSortDefaults.sortHosts(hosts);
        for (Host host : hosts) {
            items.add(new HostListItem(host));
        }
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        onDataChanged();
    }

    /** The groups whose parent is the given group (the root ones when it is null). */
    protected List<GroupDBModel> filterGroups(List<GroupDBModel> groups, Long parentIdLocal) {
        List<GroupDBModel> result = new ArrayList<>();
        for (GroupDBModel group : groups) {
            Long parentId = group.getParentGroupId();
            if (parentIdLocal == null ? parentId == null : parentIdLocal.equals(parentId)) {
                result.add(group);
            }
        }
        return result;
    }

    /** The hosts of the open group. */
    protected List<Host> getHosts() {
        List<Host> result = new ArrayList<>();
        for (Host host : hostsDb.getItemsForBaseAdapter()) {
            GroupDBModel group = host.getGroup();
            Long groupId = group == null ? null : group.getIdInDatabase();
            if (parentGroupId == null ? groupId == null : parentGroupId.equals(groupId)) {
                result.add(host);
            }
        }
        return result;
    }

    /** Called after the list is read again: shows the empty view when nothing is listed. */
    protected void onDataChanged() {
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    protected int getContentLayoutId() {
        return R.layout.host_groups_recycler_fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts;
    }

    /** The group whose items are listed; null for the root. */
    public Long getCurrentGroupId() {
        return parentGroupId;
    }

    /** Opens the given group (null: the root). */
    public void openGroup(Long groupId) {
        parentGroupId = groupId;
        refreshUi();
    }

    /**
     * Back pressed: an open group goes up to its parent and keeps the screen.
     *
     * @return whether the screen may close
     */
    public boolean isBackAllowed() {
        return pathView == null || pathView.navigateUp();
    }

    /** Opens the group (null: the root) through the main window's group listener when it has one. */
    private void showGroup(Long groupId) {
        if (hostGroupsCallbacks != null) {
            hostGroupsCallbacks.groupListener.onGroupSelected(groupId);
        } else {
            openGroup(groupId);
        }
    }

    public void setPickerType(HostPickerType pickerType) {
        this.pickerType = pickerType;
    }

    public HostPickerType getPickerType() {
        return pickerType;
    }

    /** Whether a long click selects a group as well as a host (when the main window handles the groups). */
    protected boolean isGroupSelectable() {
        return groupCallbacks != null;
    }

    /** Whether a long click selects items at all. */
    protected boolean isSelectionEnabled() {
        return true;
    }

    /** Whether several items may be selected at once. */
    protected boolean allowsMultiSelect() {
        return true;
    }

    /** Whether selecting an item unselects the one selected before. */
    protected boolean isSingleSelection() {
        return !allowsMultiSelect();
    }

    /** Whether the selection mode's menu offers to select all hosts. */
    protected boolean allowSelectAll() {
        return true;
    }

    /**
     * A click: in the selection mode (or on a host of a picker's multi-select list) the item is
     * selected; else a host goes to the main window's callbacks and a group opens.
     */
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        ListItem item = items.get(position);
        if (actionModeHelper.isActive() || adapter.isMultiSelectMode() && item instanceof HostListItem) {
            toggleSelection(position, checkedChangeListener);
            return;
        }
        if (item instanceof HostListItem) {
            if (hostGroupsCallbacks != null) {
                Host host = ((HostListItem) item).getHost();
                hostGroupsCallbacks.onHostSelected(host.getId(), host);
            }
        } else if (item.getType() == MessageCatalog.Companion.getGroupViewType()) {
            showGroup(((GroupItem) item).getGroup().getIdInDatabase());
        }
    }

    /** Lets the main window handle the groups (open, delete). */
    public void setGroupCallbacks(HostGroupActions groupCallbacks) {
        this.groupCallbacks = groupCallbacks;
    }

    /** A long click selects the item and starts the selection mode. */
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        ListItem item = items.get(position);
        if (!isSelectionEnabled()
                || item.getType() == MessageCatalog.Companion.getGroupViewType() && !isGroupSelectable()) {
            return false;
        }
        toggleSelection(position, checkedChangeListener);
        return true;
    }

    /** A touch at the given point (drag and drop); none here. */
    public boolean onItemTouch(int position, Point touchPoint, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    /** Called after the user selected or unselected an item, with the selected positions. */
    protected void onSelectionChanged(List<Integer> selectedPositions) {
    }

    private void toggleSelection(int position, CheckedChangeListener checkedChangeListener) {
        if (isSingleSelection() && !adapter.isSelected(position)) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        adapter.toggleSelection(position);
        checkedChangeListener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
        onSelectionChanged(adapter.getSelectedPositions());
        actionModeHelper.updateForSelection((AppCompatActivity) requireActivity(), this, adapter.getSelectedCount());
    }

    /** The selection mode's menu: the host actions when the main window takes them, else none. */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean created = actionModeHelper.onActionModeCreated(mode, menu,
                hostGroupsCallbacks != null ? R.menu.hosts_contextual_menu : 0);
        if (allowSelectAll()) {
            menu.add(Menu.NONE, R.id.select_all, Menu.NONE, "Select all");
        }
        return created;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getString(R.string.d_selected, adapter.getSelectedCount()));
        if (menu.findItem(R.id.delete) != null) {
            List<Host> hosts = getSelectedHosts();
            boolean onlyHosts = hosts.size() == adapter.getSelectedCount();
            menu.findItem(R.id.duplicate).setVisible(onlyHosts && hosts.size() == 1);
            menu.findItem(R.id.move_to).setVisible(onlyHosts);
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.edit).setVisible(adapter.getSelectedCount() == 1);
            GroupMenuController menuController = new GroupMenuController(AppSettings.getInstance(),
                    AppSettings.getInstance().getPreferences());
            for (Host host : hosts) {
                menuController.prepareHostMenu(host, menu);
            }
            for (GroupDBModel group : getSelectedGroups()) {
                if (!menuController.canManageGroup(group)) {
                    menu.findItem(R.id.delete).setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Host> hosts = getSelectedHosts();
        if (item.getItemId() == R.id.delete) {
            List<Long> hostIds = new ArrayList<>();
            for (Host host : hosts) {
                hostIds.add(host.getId());
            }
            hostGroupsCallbacks.deleteHosts(hostIds);
            List<GroupDBModel> groups = getSelectedGroups();
            if (!groups.isEmpty()) {
                boolean hasShared = false;
                for (GroupDBModel group : groups) {
                    hasShared |= group.isShared();
                }
                groupCallbacks.deleteGroups(groups, parentGroupId, hasShared);
            }
            mode.finish();
            refreshUi();
            return true;
        } else if (item.getItemId() == R.id.duplicate) {
            mode.finish();
            hostGroupsCallbacks.duplicateHost(hosts.get(0));
            return true;
        } else if (item.getItemId() == R.id.edit) {
            List<GroupDBModel> groups = getSelectedGroups();
            mode.finish();
            if (groups.isEmpty()) {
                hostGroupsCallbacks.connectionListener.onEditConnection(hosts.get(0));
            } else {
                groupCallbacks.onGroupSelected(groups.get(0));
            }
            return true;
        } else if (item.getItemId() == R.id.move_to) {
            mode.finish();
            openGroupChooser(hosts);
            return true;
        } else if (item.getItemId() != R.id.select_all) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HostListItem && !adapter.isSelected(i)) {
                adapter.toggleSelection(i);
            }
        }
        adapter.notifyDataSetChanged();
        onSelectionChanged(adapter.getSelectedPositions());
        mode.invalidate();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        disableActionMode();
    }

    private List<Host> getSelectedHosts() {
        List<Host> hosts = new ArrayList<>();
        for (int position : adapter.getSelectedPositions()) {
            if (items.get(position) instanceof HostListItem) {
                hosts.add(((HostListItem) items.get(position)).getHost());
            }
        }
        return hosts;
    }

    private List<GroupDBModel> getSelectedGroups() {
        List<GroupDBModel> groups = new ArrayList<>();
        for (int position : adapter.getSelectedPositions()) {
            if (items.get(position) instanceof GroupItem) {
                groups.add(((GroupItem) items.get(position)).getGroup());
            }
        }
        return groups;
    }

    /** Lets the user choose the group the hosts move to (shared hosts leaving a shared group are warned about). */
    private void openGroupChooser(List<Host> hosts) {
        Long[] hostIds = new Long[hosts.size()];
        boolean hasSharedHosts = false;
        for (int i = 0; i < hosts.size(); i++) {
            hostIds[i] = hosts.get(i).getId();
            hasSharedHosts |= hosts.get(i).isShared();
        }
        GroupChooserFragment chooser = GroupChooserFragment.newInstance(null, parentGroupId, false, hasSharedHosts);
        chooser.setOnGroupSelectedListener(group -> {
            getParentFragmentManager().popBackStack();
            pendingMove = () -> hostGroupsCallbacks.moveHostsToGroup(this, hostIds, group, this::refreshUi);
            pendingMove.run();
        });
        openEditor(chooser);
    }

    /** The selection mode ended: the selection is cleared. */
    public void disableActionMode() {
        actionModeHelper.onActionModeDestroyed();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        onSelectionCleared();
    }

    /** Called after the selection was cleared when the selection mode ended. */
    public void onSelectionCleared() {
    }

    /** The groups and hosts of {@link #items}, one row each; host rows as {@link HostListAdapter} shows them. */
    protected class HostGroupsAdapter extends HostListAdapter {

        /** A picker's list: a click on a host selects it instead of opening it. */
        private boolean multiSelectMode;

        HostGroupsAdapter() {
            super(items, HostGroupsBaseFragment.this);
        }

        public boolean isMultiSelectMode() {
            return multiSelectMode;
        }

        public void setMultiSelectMode(boolean multiSelectMode) {
            this.multiSelectMode = multiSelectMode;
        }

        @Override
        public void onBindViewHolder(@NonNull HostViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ListItem item = items.get(position);
            if (item instanceof GroupItem) {
                TextView header = holder.itemView.findViewById(R.id.header_text);
                TextView footer = holder.itemView.findViewById(R.id.footer_text);
                ImageView image = holder.itemView.findViewById(R.id.imageView);
                GroupDBModel group = ((GroupItem) item).getGroup();
                header.setText(group.getTitle());
                int count = hostsDb.getItemsCountWhichNotDeleted(group.getIdInDatabase());
                footer.setText(getResources().getQuantityString(R.plurals.number_of_hosts_in_group, count, count));
                image.setImageDrawable(null);
            }
        }
    }
}
