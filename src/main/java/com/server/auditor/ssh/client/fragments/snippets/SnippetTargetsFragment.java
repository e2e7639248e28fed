/*
 * Shows the host and group list in multi-select mode so the user can choose the hosts a snippet is
 * sent to. The caller wires it up through setters: the snippet's existing SnippetHostDBModel
 * links, the snippet itself, the save callback, the action-mode listener and an outside targets
 * button. onResume preselects hosts that already have links and opens action mode. Taps then
 * toggle selection, and the action mode title and button label follow the count. The targets
 * button expands selected groups into their hosts, reuses existing link records, creates new ones
 * for the rest and passes the result to the save callback.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.MessageCatalog;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetTargetsFragment extends HostGroupsBaseFragment {

    private Button targetsButton;
    private SnippetActionModeListener actionModeListener;
    private SnippetEditFragment.HostsSelectedListener saveCallback;
    private List<SnippetHostDBModel> snippetHostModels;
    private SnippetItem snippetItem;

    private void onTargetsButtonClick(View view) {
        // Host rows add the host's id. A group row adds every host the hosts database lists for
        // that group's id.
        ArrayList<Long> selectedHosts = new ArrayList<>();
        for (int i: adapter.getSelectedPositions()) {
            ListItem item = items.get(i);
            if (item.getType() == MessageCatalog.Companion.getHostViewType()) {
                selectedHosts.add(((HostListItem) item).getHost().getId());
            } else {
                GroupDBModel group = ((GroupItem) item).getGroup();
                List<HostDBModel> hosts = ServiceLocator.getInstance().getHostsDb().getItemsListByGroupId(group.getIdInDatabase());
                for (HostDBModel host : hosts) {
                    selectedHosts.add(host.getIdInDatabase());
                }
            }
        }
        // Ending action mode here also tells actionModeListener, through onDestroyActionMode, that
        // the selection is dismissed.
        if (actionModeHelper.isActive()) {
            actionModeHelper.getActionMode().finish();
        }
        ArrayList<Long> tmp = new ArrayList<>();
        List<SnippetHostDBModel> targets = new ArrayList<>();
        // Hosts that already have a link keep their existing record, so its ids are preserved.
        // Links for hosts that are no longer selected are left out of the result. Example:
        // existing links for hosts 3 and 5 and a selection of 3 and 7 give the existing record for
        // 3 plus a new one for 7.
        for (SnippetHostDBModel model : snippetHostModels) {
            if (selectedHosts.contains(model.getHostId())) {
                tmp.add(model.getHostId());
                targets.add(model);
            }
        }
        selectedHosts.removeAll(tmp);

        for (Long target: selectedHosts) {
            // A new link starts with snippet id 0L. The snippet's id is filled in only when a
            // snippet item has been set.
            SnippetHostDBModel snippetHostDBModel = new SnippetHostDBModel(0L, target.longValue());
            if (snippetItem != null) {
                snippetHostDBModel.setSnippetId(snippetItem.getId());
            }
            targets.add(snippetHostDBModel);
        }
        // Requires setSaveCallback to have been called first.
        saveCallback.onHostsSelected(targets);
    }

    @Override
    protected boolean allowsMultiSelect() {
        return true;
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    private void selectHostInList(SnippetHostDBModel model) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.getType() == MessageCatalog.Companion.getHostViewType()) {
                // Toggles the first host row whose id matches. Group rows are skipped, and a host
                // not shown in the current list is simply not selected.
                if (((HostListItem) item).getHost().getId() == model.getHostId()) {
                    adapter.toggleSelection(i);
                    break;
                }
            }
        }
    }

    private void selectItemAt(int position, CheckedChangeListener changeListener) {
        // The adapter reports the new checked state and its animation length back to the row.
        // Action mode ends when the last item is deselected and is otherwise invalidated, so
        // onPrepareActionMode refreshes the title and button.
        adapter.toggleSelection(position);

        changeListener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
        if (adapter.getSelectedCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener changeListener) {
        ListItem listItem = items.get(position);
        // Outside action mode a group tap opens the group. Inside action mode it toggles the
        // group, and its hosts are added later by the targets button.
        if (listItem.getType() == MessageCatalog.Companion.getGroupViewType()) {
            if (!actionModeHelper.isActive()) {
                openGroup(((GroupItem) listItem).getGroup().getIdInDatabase());
            } else {
                selectItemAt(position, changeListener);

            }
        } else {
            // A host tap starts action mode if it is not already active, so the first tap both
            // opens the mode and selects the host.
            if (!actionModeHelper.isActive()) {
                AppCompatActivity activity = (AppCompatActivity) requireActivity();
                actionModeHelper.startActionMode(activity, this);
            }
            selectItemAt(position, changeListener);
        }
    }

    @Override
    protected List<Host> getHosts() {
        // Removes entries from the list the base class returned. An ssh or none host is kept when
        // it has SSH properties and does not use mosh. Any other host is kept only if its group
        // has an SSH config id, and hosts with no group are dropped.
        List<Host> filteredHosts = super.getHosts();
        Iterator<Host> it = filteredHosts.iterator();
        while (it.hasNext()) {
            Host host = it.next();
            if ((host.getType().equals(ConnectionType.ssh) ||
                    host.getType().equals(ConnectionType.none)) &&
                    (host.getSshProperties() != null &&
                            !host.getSshProperties().isUseMosh())) {
                continue;
            }
            GroupDBModel group = host.getGroup();
            if (group != null) {
                if (group.getSshConfigId() == null) {
                    it.remove();
                }
            } else {
                it.remove();
            }
        }
        return filteredHosts;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionModeListener.onActionModeStart();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The save action is removed because saving goes through the targets button instead.
        menu.removeItem(R.id.save);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        int horizontalPadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // Both top and bottom padding use the same top-padding dimension.
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        // Multi-select is switched on here, after the base class has created the adapter.
        adapter.setMultiSelectMode(true);

        return v;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        actionModeListener.onDismiss();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selections = adapter.getSelectedPositions();
        int count = selections.size();
        // The title shows the live count, and the button reads as plural only when more than one
        // item is selected.
        mode.setTitle(this.getString(R.string.d_selected, selections.size()));

        if (count > 1) {
            targetsButton.setText(getString(R.string.default_targets_button_title));
        } else {
            targetsButton.setText(getString(R.string.default_target_button_title));
        }
        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preselection runs only when nothing is selected, so returning to this screen does not
        // toggle existing choices off again. setSnippetHostModels must be called before the
        // fragment resumes.
        if (adapter.getSelectedCount() == 0) {
            for (SnippetHostDBModel model : snippetHostModels) {
                selectHostInList(model);
            }
            // Action mode is opened only when at least one link exists, so a snippet with no
            // targets starts without a selection bar.
            if (snippetHostModels.size() > 0) {
                if (!actionModeHelper.isActive()) {
                    AppCompatActivity activity = (AppCompatActivity) requireActivity();
                    actionModeHelper.startActionMode(activity, this);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setActionModeListener(SnippetActionModeListener actionModeListener) {
        this.actionModeListener = actionModeListener;
    }

    public void setSaveCallback(SnippetEditFragment.HostsSelectedListener saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void setTargetsButton(Button targetsButton) {
        this.targetsButton = targetsButton;
        // The button lives outside this fragment's layout. It must be set before action mode
        // opens, because onPrepareActionMode changes its label.
        targetsButton.setOnClickListener(this::onTargetsButtonClick);
    }

    public void setSnippetHostModels(List<SnippetHostDBModel> snippetHostModels) {
        this.snippetHostModels = snippetHostModels;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }
}
