/*
 * Lets the user pick the hosts and groups a snippet runs on, then hands the chosen host ids to a
 * run callback. The host list from the base class is filtered first. Tapping rows toggles
 * selection inside an action mode, which drives the run button's label and the shared two-button
 * switcher. The ids of the last run are kept in a static list that the restore button can
 * reselect. The setters for the buttons, close switch, listener, snippet and run callback must be
 * called before the view is created, because onCreateView and the action-mode callbacks use them
 * directly.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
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

public class SnippetHostsFragment extends HostGroupsBaseFragment {

    /**
     * Its title goes into the run button text, and its id selects the stored snippet-host rows to
     * preselect.
     */
    private SnippetItem snippet;
    private Button runButton;
    private Button restoreButton;
    private SwitchCompat closeAfterRunSwitch;
    private SnippetActionModeListener listener;
    private SnippetExecutorPagerFragment.ExecutionListener runCallback;
    private ViewSwitcher buttonSwitcher;
    /**
     * Set once a run begins, so that closing the action mode afterwards neither triggers dismissal
     * nor swaps the buttons back.
     */
    private boolean runStarted = false;
    /**
     * Makes the database preselection happen only on the first resume of this instance.
     */
    private boolean pendingInitialLoad = true;

    // Hosts of the last run, kept across fragment instances so the selection can be restored.
    private final static List<Long> selectedHostIds = new ArrayList<>();

    /**
     * Always reports false, whatever the base class returns.
     */
    @Override
    protected boolean allowSelectAll() {
        super.allowSelectAll();
        return false;
    }

    /**
     * Removes entries in place through the iterator. An SSH or untyped host is kept only when it
     * has SSH properties with Mosh off. Any other host stays only if its group has an SSH config
     * id. For example, a Mosh host in a group without a config is dropped, while a non-SSH host in
     * a group with a config is kept.
     */
    @Override
    protected List<Host> getHosts() {
        List<Host> hosts = super.getHosts();
        Iterator<Host> i = hosts.iterator();
        while (i.hasNext()) {
            Host host = i.next();
            // Plain SSH hosts without Mosh are kept; any other host only if its group has an SSH config.
            boolean isPlainSshHost = (host.getType().equals(ConnectionType.ssh) || host.getType().equals(ConnectionType.none)) && (host.getSshProperties() != null && !host.getSshProperties().isUseMosh());
            if (!isPlainSshHost) {
                GroupDBModel group = host.getGroup();
                if (group == null) {
                    i.remove();
                } else if (group.getSshConfigId() == null) {
                    i.remove();
                }
            }
        }

        return hosts;
    }

    /**
     * Collapses an expanded search view before ending the action mode, so both close together.
     */
    public void collapseActionView() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }

        actionModeHelper.finishActionMode();
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    /**
     * Both buttons are expected to share one ViewSwitcher parent, which onCreateView takes from
     * the restore button.
     */
    public void setButtons(Button runButton, Button restoreButton) {

        this.runButton = runButton;
        this.restoreButton = restoreButton;

        runButton.setOnClickListener(this::runSnippet);
        restoreButton.setOnClickListener(this::restorePreviousSelection);
    }

    public void setCloseAfterRunSwitch(SwitchCompat closeAfterRunSwitch) {
        this.closeAfterRunSwitch = closeAfterRunSwitch;
    }

    public void setListener(SnippetActionModeListener listener) {
        this.listener = listener;
    }

    /**
     * Outside the action mode, a group tap opens the group and a host tap starts the action mode
     * before toggling. Inside it, every tap toggles the row.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        ListItem entry = items.get(position);

        if (entry.getType() == MessageCatalog.Companion.getGroupViewType()) {
            if (!actionModeHelper.isActive()) {
                openGroup(((GroupItem) entry).getGroup().getIdInDatabase());
            } else {
                removeItemAt(position, listener);
            }
        } else {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
            }
            removeItemAt(position, listener);
        }
    }

    /**
     * Toggles the row rather than deleting it. The result is reported to the row listener with the
     * animation duration. The action mode ends when the count reaches zero and is otherwise
     * invalidated, so onPrepareActionMode can refresh the counts.
     */
    private void removeItemAt(int position,
                              CheckedChangeListener listener) {
        adapter.toggleSelection(position);
        showRunButton();

        listener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());

        if (adapter.getSelectedCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    /**
     * A long press behaves exactly like a tap.
     */
    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        onItemClick(position, listener);
        return true;
    }

    public void setRunCallback(SnippetExecutorPagerFragment.ExecutionListener callback) {
        this.runCallback = callback;
    }

    /**
     * Keeps the floating menu hidden after each base refresh.
     */
    @Override
    public void refreshUi() {
        super.refreshUi();
        if (getFabMenu() != null) {
            getFabMenu().hideMenuButton(false);
        }
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    /**
     * Flips the switcher only when the run button is the next view, so this only ever brings the
     * run button forward.
     */
    private void showRunButton() {
        if (adapter.getSelectedCount() > 0) {
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    /**
     * Toggles every visible host row whose id was saved, and skips ids that have no row. A row
     * that is already selected gets deselected by the toggle. The switcher holding the clicked
     * button is flipped in every case.
     */
    private void restorePreviousSelection(View v) {

        for (Long id : selectedHostIds) {
            boolean success = false;
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.getType() == MessageCatalog.Companion.getHostViewType()) {
                    HostListItem host = (HostListItem) item;
                    if (host.getHost().getId() == id) {
                        success = true;
                        adapter.toggleSelection(i);
                    }
                }
            }
            if (!success) continue;
        }
        if (adapter.getSelectedCount() > 0 && !actionModeHelper.isActive()) {
            adapter.notifyDataSetChanged();
            actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
        }
        ((ViewSwitcher) v.getParent()).showNext();
    }

    /**
     * Maps selected positions to host ids. A group row expands to every host the hosts database
     * holds for that group. Ids are narrowed to int for the callback.
     */
    private void runSnippet(View v) {
        boolean closeAfterRun = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id : adapter.getSelectedPositions()) {
            ListItem item = items.get(id);
            if (item.getType() == MessageCatalog.Companion.getHostViewType()) {
                HostListItem host = (HostListItem) item;
                ids.add((int) host.getHost().getId());
            } else {
                GroupItem group = (GroupItem) item;
                for (HostDBModel host : ServiceLocator.getInstance().getHostsDb().getItemsListByGroupId(group.getGroup().getIdInDatabase())) {
                    ids.add((int) host.getIdInDatabase());
                }
            }
        }

        // An empty run leaves the previous saved list untouched.
        if (ids.size() > 0) {
            selectedHostIds.clear();
            for (Integer id : ids) {
                selectedHostIds.add((long) id);
            }
        }

        // Set before the action mode finishes, so onDestroyActionMode sees the run and skips its
        // dismiss path.
        runStarted = true;

        if (actionModeHelper.isActive()) {
            actionModeHelper.getActionMode().finish();
        }

        runCallback.onSelectionChanged(closeAfterRun, ids);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // Recolors the activity's tab strip while selecting; onDestroyActionMode restores the
        // colors.
        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ThemeUtils.resolveThemeColor(requireActivity(), R.attr.tabLayoutSelectedItemColor));
        tabLayout.setTabTextColors(ThemeUtils.resolveThemeColor(requireActivity(), R.attr.tabLayoutInactiveTitleColor), ThemeUtils.resolveThemeColor(requireActivity(), R.attr.tabLayoutSelectedItemColor));

        dispatchSelectionChanged();
        return super.onCreateActionMode(mode, menu);
    }

    private void dispatchSelectionChanged() {
        listener.onActionModeStart();
    }

    private void notifyDismissed() {
        listener.onDismiss();
    }

    /**
     * Lets other code drop a host id from the shared saved selection, for example after that host
     * is gone.
     */
    public static void forgetSavedHost(long hostId) {
        if (selectedHostIds.contains(hostId)) {
            selectedHostIds.remove(hostId);
        }
    }

    private void selectHostsForSnippet() {
        // Loads this snippet's host rows whose status is not 2. Requires snippet to be set.
        List<SnippetHostDBModel> selectedHosts = ServiceLocator.getInstance().getSnippetHostDb().getItemList(String.format("%s=%s and %s!=%s", "snippet_id", snippet.getId(), "status", 2));

        for (SnippetHostDBModel model : selectedHosts) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.getType() == MessageCatalog.Companion.getHostViewType()) {
                    HostListItem host = (HostListItem) item;
                    if (host.getHost().getId() == model.getHostId()) {
                        adapter.toggleSelection(i);
                    }
                }
            }
        }
        // Starts the action mode and shows the run button only when at least one stored row
        // exists, even if none of them matched a visible host.
        if (selectedHosts.size() > 0) {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
            }
            adapter.notifyDataSetChanged();
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingInitialLoad) {
            // Posted to the list's message queue so the preselection runs after the current UI
            // pass rather than during resume.
            recyclerView.post(this::selectHostsForSnippet);
            pendingInitialLoad = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        int sidePadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // Side padding is applied left and right; the two vertical values come from the same
        // dimension.
        recyclerView.setPadding(sidePadding, bottomPadding, sidePadding, topPadding);
        adapter.setMultiSelectMode(true);
        if (snippet != null) {
            // closeAfterRunSwitch must already be set whenever a snippet is present.
            closeAfterRunSwitch.setChecked(snippet.isCloseAfterRun());
        }

        buttonSwitcher = (ViewSwitcher) restoreButton.getParent();

        // For example, three saved hosts give a count of 3 and the suffix "s", while one host
        // gives an empty suffix. With nothing saved, the run button is brought forward instead.
        if (selectedHostIds.size() > 0) {
            // Posted so the listener hears of the start only after view creation finishes.
            recyclerView.post(this::dispatchSelectionChanged);
            String plural = selectedHostIds.size() > 1 ? "s" : "";
            restoreButton.setText(getString(R.string.restore_previous_selection_count_host, selectedHostIds.size(), plural));
        } else {
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }

        return v;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);

        collapseActionView();

        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(ThemeUtils.resolveThemeColor(requireActivity(), R.attr.tab_layout_background));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.palette_green));
        tabLayout.setTabTextColors(ThemeUtils.resolveThemeColor(requireActivity(), R.attr.tabLayoutInactiveTitleColor), getResources().getColor(R.color.palette_green));

        // When no run started and nothing is saved, the listener is told of dismissal 200 ms
        // later, provided the view still exists. When saved ids remain, the restore button is
        // brought back.
        if (!runStarted) {
            View v = getView();
            if (v != null && selectedHostIds.size() == 0) {
                v.postDelayed(this::notifyDismissed, 200);
            } else if (selectedHostIds.size() > 0 && buttonSwitcher.getNextView() == restoreButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    /**
     * Picks the singular string for exactly one selected row and the plural one for zero or more
     * than one, for example "3" with the targets text. snippet and runButton must be set.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedIds = adapter.getSelectedPositions();
        int count = selectedIds.size();
        mode.setTitle(getString(R.string.d_selected, selectedIds.size()));
        if (count == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target), snippet.getTitle(), count));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets), snippet.getTitle(), count));
        }
        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    /**
     * Empties the static list for every instance and ends any open action mode.
     */
    public void clearSavedSelection() {
        selectedHostIds.clear();
        actionModeHelper.finishActionMode();
    }
}
