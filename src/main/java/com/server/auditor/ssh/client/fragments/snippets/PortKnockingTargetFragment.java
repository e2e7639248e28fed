/*
 * Host list with multi-selection, built on HostGroupsBaseFragment, that chooses the hosts a
 * port-knocking item runs on; local connections are left out. On the first resume it preselects
 * the host whose address matches the item's stored host and starts action mode. Selection changes
 * keep action mode alive. Its start and dismissal are forwarded to the SnippetActionModeListener,
 * and its prepare step relabels the run button with the selection count. Running collects the
 * selected host ids and replaces the screen with PortKnockingRunFragment. setActionListener,
 * setRunButton and setPortKnockingItem must all be called before the fragment is used.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.MessageCatalog;
import com.server.auditor.ssh.client.fragments.hostngroups.RecentConnectionListItem;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortKnockingTargetFragment extends HostGroupsBaseFragment {

    private SnippetActionModeListener actionListener;
    private Button runButton;
    private boolean autoRunChecked = false;
    private PortKnockingItem portKnockingItem;


    public void setActionListener(SnippetActionModeListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        this.runButton.setOnClickListener(this::onRunClicked);
    }

    public void setPortKnockingItem(PortKnockingItem portKnockingItem) {
        this.portKnockingItem = portKnockingItem;
    }

    private void onRunClicked(View view) {
        // Positions are read before clearSelection finishes action mode. Each position is treated
        // as a HostListItem, and entries without a host are skipped.
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        clearSelection();
        List<Long> hostIds = new ArrayList<>();
        for (Integer position : selectedPositions) {
            Host host = ((HostListItem) items.get(position)).getHost();
            if (host != null) {
                hostIds.add(host.getId());
            }
        }
        // If no host ids were collected, nothing happens beyond ending the selection.
        if (hostIds.size() > 0) {
            PortKnockingRunFragment runFragment = PortKnockingRunFragment.newInstance(hostIds, portKnockingItem);
            // The top back-stack entry is popped first, so the run screen takes its place instead
            // of stacking on top of it.
            requireActivity().getSupportFragmentManager().popBackStack();
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, runFragment).addToBackStack(null).commit();
        }
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }


    private void selectMatchingHost() {
        // Matching is done by address string, not by id. The stored host id is looked up in the
        // hosts database and its address compared with each listed host. Only the first match is
        // selected, so with two hosts sharing an address the earlier one in the list wins.
        if (portKnockingItem.getHostId() != null) {
            HostDBModel dbModel = ServiceLocator.getInstance().getHostsDb().getItemByLocalId(portKnockingItem.getHostId());
            BaseConnection connection = null;
            if (dbModel != null) {
                connection = new Host(dbModel.getAddress());
            }
            if (connection != null) {
                for (int i = 0; i < items.size(); i++) {
                    ListItem listItem = items.get(i);
                    if (listItem.getType() == MessageCatalog.Companion.getHostViewType()) {
                        HostListItem hostListItem = (HostListItem) listItem;
                        Host host = hostListItem.getHost();
                        if (host.getHost().equals(connection.getHost())) {
                            adapter.toggleSelection(i);
                            break;
                        }
                    }
                }
                // Action mode is started only when it is not already active and exactly one item
                // ended up selected.
                if (actionModeHelper.isActive() || adapter.getSelectedCount() != 1) {
                    return;
                }
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
                // The scroll has to wait until the layout manager exists, so it is deferred to
                // this callback.
                layoutManagerHolder.setCallback(this::onManagerReady);
            }
        }
    }

    private void onManagerReady(GridLayoutManager managerReady) {
        scrollToFirstSelected();
    }

    private void scrollToFirstSelected() {
        LinearLayoutManager layoutManager = layoutManagerHolder.getLayoutManager();
        if (adapter.getSelectedCount() > 0) {
            layoutManager.scrollToPosition(adapter.getSelectedPositions().get(0));
        }
        // The callback is cleared so the scroll happens only once.
        layoutManagerHolder.setCallback(null);
    }

    /**
     * Assumes action mode is already active. Removing the last selection finishes action mode, and
     * any other change invalidates it so onPrepareActionMode refreshes the title and the run
     * button.
     */
    private void toggleItemSelection(int position, CheckedChangeListener containerTransformationCallBack) {
        adapter.toggleSelection(position);
        containerTransformationCallBack.onResult(adapter.isSelected(position),
                adapter.getAnimationDuration());

        if (adapter.getSelectedCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    @Override
    public void disableActionMode() {
        super.disableActionMode();
        if (getFabMenu() != null) {
            getFabMenu().hideMenuButton(false);
        }
    }


    @Override
    public void onItemClick(int position, CheckedChangeListener containerTransformationCallBack) {
        ListItem listItem = items.get(position);
        // Outside selection mode, a tap on a recent connection goes to clearRecentOrShowPrompt
        // with its database id. Inside selection mode it only toggles the item.
        if (listItem.getType() == MessageCatalog.Companion.getRecentConnectionViewType()) {
            if (!actionModeHelper.isActive()) {
                clearRecentOrShowPrompt(((RecentConnectionListItem) listItem).getConnection().getIdInDatabase());
            } else {
                toggleItemSelection(position, containerTransformationCallBack);
            }
        } else {
            // Any other item starts action mode first if needed, so toggleItemSelection always
            // finds an active mode.
            if (!actionModeHelper.isActive()) {
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
            }
            toggleItemSelection(position, containerTransformationCallBack);
        }
    }

    public void clearSelection() {
        actionModeHelper.finishActionMode();
    }

    @Override
    protected List<Host> getHosts() {
        List<Host> filteredHosts = super.getHosts();
        // Works in place on the list returned by the base class and drops every local-type
        // connection from the targets.
        Iterator<Host> iterator = filteredHosts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType().equals(ConnectionType.local)) {
                iterator.remove();
            }
        }
        return filteredHosts;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The container is notified before the base class builds the menu, so the run button
        // becomes visible as selection starts.
        actionListener.onActionModeStart();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        actionListener.onDismiss();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        int selectedSize = selectedItems.size();
        mode.setTitle(getString(R.string.d_selected, selectedItems.size()));

        // A count of exactly 1 uses the singular string. For example, three selected hosts produce
        // run_snippet_on_targets filled with the item title and 3.
        if (selectedSize == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target),
                    portKnockingItem.getTitle(), selectedSize));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets),
                    portKnockingItem.getTitle(), selectedSize));
        }
        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag limits preselection to one time per fragment instance, so returning to this
        // screen keeps the user's own choice.
        if (!autoRunChecked) {
            selectMatchingHost();
            autoRunChecked = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Both the top and bottom padding use the top padding dimension.
        int horPadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);

        recyclerView.setPadding(horPadding, topPadding, horPadding, bottomPadding);

        // The base onCreateView has already created the adapter and recycler view, so multi-select
        // can be switched on here.
        adapter.setMultiSelectMode(true);
        return view;
    }
}
