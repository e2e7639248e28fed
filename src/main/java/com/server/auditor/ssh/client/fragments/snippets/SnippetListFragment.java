/*
 * Shows one list of shell snippets and port-knocking entries that the user can search and filter,
 * with multi-select actions to share, edit or delete them and floating buttons that open editors
 * for new ones. A background loader reads both kinds from the local databases, sorted by the saved
 * sort preference, and onLoadFinished stores the result in loadedItems. applyFilter then rebuilds
 * displayedItems, the list the adapter draws, from the chosen filter ("All", "Team", "Personal")
 * and the search terms, adding section headers. Selected positions come from the adapter and index
 * displayedItems, so selection actions read entries through that list. The sync helper passed to
 * setCallback is used by delete and edit.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmenex.terminal.utils.TerminalLog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.sharing.ShareSnippetsArgs;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.QuickConnectEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.ui.events.ItemChanged;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.ui.EmptyHintHelper;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.history.ActionModeHolder;
import com.server.auditor.ssh.client.identity.BaseSelectFragment;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.utils.sorting.HistorySortHelper;
import com.server.auditor.ssh.client.utils.sorting.SortType;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * One instance receives loader results, action-mode events, row clicks and filter spinner choices.
 * All of these read or rebuild the same displayedItems list.
 */
public class SnippetListFragment extends Fragment implements TitleProvider, ActionMode.Callback,
        HostGroupItemCallback, androidx.loader.app.LoaderManager.LoaderCallbacks<List<SnippetItemsAdapter.ListEntry>>,
        AdapterView.OnItemSelectedListener{

    /**
     * Holds the contextual action mode. While it is active, a tap toggles selection instead of
     * opening the item.
     */
    protected ActionModeHolder actionModeHelper = new ActionModeHolder();
    private final GridColumnAdjuster listHelper = new GridColumnAdjuster();
    /**
     * Passed to the adapter in setupRecyclerView and cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current rows. Selection positions are indexes into
     * this list.
     */
    private final List<SnippetItemsAdapter.ListEntry> displayedItems = new ArrayList<>();
    /**
     * Unfiltered copy of the last loader result. Every applyFilter call rebuilds displayedItems
     * from it.
     */
    private final List<SnippetItemsAdapter.ListEntry> loadedItems = new ArrayList<>();
    protected SnippetItemsAdapter adapter;
    private MultiSwipeRefreshLayout swipeRefresh;
    protected EmptyHintHelper emptyHint = new EmptyHintHelper();
    private HistorySortHelper sortController;
    private SnippetSyncHelper callback;
    private FloatingActionMenu floatingMenu;
    protected RecyclerView recyclerView;
    private boolean searchExpanded;
    /**
     * Stays true until the first load finishes, which keeps the empty hint hidden before any data
     * has arrived.
     */
    private boolean firstLoad = true;
    private String searchQuery = "";
    /**
     * True while the search view is expanded. After a load the options menu is invalidated only
     * while this is false.
     */
    private boolean searchActive = false;
    /**
     * When true, onResume skips the reload.
     */
    private boolean keepLoaded = false;
    private Toolbar toolbar;
    /**
     * Must equal one of filterOptions. splitItemsByFilter switches on these exact strings, and any
     * other value yields no rows.
     */
    private String filterType = "All";
    private final String[] filterOptions = {"All", "Team", "Personal"};
    private ArrayAdapter<String> filterAdapter;

    /**
     * Background loader that builds the full, unfiltered entry list. It keeps the last result in
     * cachedItems so it can redeliver it when the loader restarts.
     */
    public static class SnippetLoader extends androidx.loader.content.AsyncTaskLoader<List<SnippetItemsAdapter.ListEntry>> {
        private final SnippetTitleComparator snippetSorter = new SnippetTitleComparator();
        private final PortKnockingFirstComparator hostSorter = new PortKnockingFirstComparator();
        private List<SnippetItemsAdapter.ListEntry> cachedItems;

        protected SnippetLoader(Context context) {
            super(context);
        }

        @Override
        public void deliverResult(final List<SnippetItemsAdapter.ListEntry> values) {
            // A result that arrives after reset is dropped.
            if (isReset()) {
                return;
            }
            // The result is cached even while the loader is stopped, so onStartLoading can hand it
            // back later. It is delivered only while the loader is started.
            cachedItems = values;
            if (isStarted()) {
                super.deliverResult(values);
            }
        }

        @Override
        public List<SnippetItemsAdapter.ListEntry> loadInBackground() {
            // The snippet section always comes before the port-knocking section, each with its own
            // header when showHeaders is true.
            cachedItems = new ArrayList<>();
            cachedItems.addAll(loadSnippetItems());
            cachedItems.addAll(loadPortKnockingItems());
            return cachedItems;
        }

        protected List<SnippetItemsAdapter.ListEntry> loadPortKnockingItems() {
            List<SnippetItemsAdapter.ListEntry> itemList = new ArrayList<>();
            // Only records not marked deleted are listed. An empty table adds neither a header nor
            // any rows.
            List<PortKnockingDBModel> portKnockings = ServiceLocator.getInstance().getPortKnockingDb().getItemListWhichNotDeleted();
            if (!portKnockings.isEmpty()) {
                // Always true here. An override returning false drops the header rows from the
                // load.
                if (showHeaders()) {
                    itemList.add(new SnippetItemsAdapter.ListEntry(getContext().getString(R.string.port_knocking_header)));
                }
                for (PortKnockingDBModel portKnocking : portKnockings) {
                    itemList.add(new SnippetItemsAdapter.ListEntry(new PortKnockingItem(
                            portKnocking)));
                }
            }
            return itemList;
        }

        protected List<SnippetItemsAdapter.ListEntry> loadSnippetItems() {
            List<SnippetItemsAdapter.ListEntry> itemList = new ArrayList<>();
            List<SnippetItem> snippetItems = ServiceLocator.getInstance().getSnippetDb().getAllSnippetItems();
            if (!snippetItems.isEmpty()) {
                if (showHeaders()) {
                    itemList.add(new SnippetItemsAdapter.ListEntry(
                            getContext().getString(R.string.shell_header)));
                }
                // ByName sorts by title. Any other sort type uses PortKnockingFirstComparator.
                if (getSortType().equals(SortType.ByName)) {
                    Collections.sort(snippetItems, snippetSorter);
                } else {
                    Collections.sort(snippetItems, hostSorter);
                }
                for (SnippetItem snippetItem : snippetItems) {
                    itemList.add(new SnippetItemsAdapter.ListEntry(snippetItem));
                }
            }
            return itemList;
        }

        @Override
        protected void onReset() {
            // Cancels any load in progress, then drops the cache so the next start loads again.
            onStopLoading();
            if (cachedItems != null) {
                cachedItems = null;
            }
        }

        @Override
        protected void onStartLoading() {
            // A cached result is delivered at once. A new background load is still forced if
            // content changed or if nothing is cached yet.
            if (cachedItems != null) {
                deliverResult(cachedItems);
            }

            if (takeContentChanged() || cachedItems == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        protected boolean showHeaders() {
            return true;
        }
    }

    /**
     * Each selected position is handled by view type: 0 is a snippet, 1 is a port-knocking entry,
     * and other rows such as headers are skipped. A shared item is kept and flagged whenever the
     * user is not the team owner. Example: if a team member selects one personal and one shared
     * snippet, one is deleted, deletedCount is 1, the alert is shown and syncAll is not called.
     */
    private void deleteSelectedItems(@NonNull List<Integer> positions) {
        adapter.setAnimationDuration(0L);
        boolean sharedSnippetFound = false;
        int deletedCount = 0;

        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            if (displayedItems.get(position).getViewType() == 0) {
                SnippetDBModel itemForDelete = ((SnippetDBModel) ServiceLocator.getInstance().getSnippetDb().getItemByLocalId(displayedItems.get(position).snippet.getId()));

                if (itemForDelete.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                    sharedSnippetFound = true;
                } else {
                    // Both lists are read again for each snippet deleted, so they reflect any
                    // changes made for earlier snippets.
                    List<SnippetHostDBModel> snippetHosts = ServiceLocator.getInstance().getSnippetHostDb().getItemListWhichNotDeleted();
                    List<SshRemoteConfigDBModel> sshConfigs = ServiceLocator.getInstance().getSshConfigDb().getItemListWhichNotDeleted();
                    // Configs and snippet-host links refer to the snippet by this database id, not
                    // by the local id used for the lookup above.
                    long idInDatabase = itemForDelete.getIdInDatabase();

                    // Every SSH config that uses this snippet at startup has that reference
                    // cleared and saved before the snippet is removed.
                    for (SshRemoteConfigDBModel config : sshConfigs) {
                        if (config.getStartupSnippetId() != null) {
                            if (config.getStartupSnippetId().equals(idInDatabase)) {
                                config.setStartupSnippetId(null);
                                ServiceLocator.getInstance().getSshConfigApi().putItem(config);
                            }
                        }
                    }

                    // Each link between this snippet and a host is deleted along with it.
                    for (SnippetHostDBModel host : snippetHosts) {
                        if (host.getSnippetId() == idInDatabase) {
                            ServiceLocator.getInstance().getSnippetHostApi().deleteItem(host);
                        }
                    }
                    ServiceLocator.getInstance().getSnippetApi().deleteItem(itemForDelete);
                    deletedCount++;
                }
            } else if (displayedItems.get(position).getViewType() == 1) {
                PortKnockingDBModel itemForDelete = ((PortKnockingDBModel) ServiceLocator.getInstance().getPortKnockingDb().getItemByLocalId(displayedItems.get(position).portKnocking.getId()));

                if (itemForDelete.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                    sharedSnippetFound = true;
                } else {
                    ServiceLocator.getInstance().getPortKnockingApi().deleteItem(itemForDelete);
                }
            }
        }
        // deletedCount counts snippets only, and the total sent is the number of snippets left
        // after deletion.
        reportDeletion(deletedCount);
        // If any shared item was refused, only the alert is shown and no sync runs. The list is
        // reloaded in both cases.
        if (sharedSnippetFound) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_shared_item_alert_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            callback.syncAll();
        }
        reloadData();
    }

    /**
     * Toggles every unselected row that is not a header (view type -1). Rows already selected are
     * skipped so that toggling does not deselect them.
     */
    private void selectAllItems() {
        List<Integer> positions = adapter.getSelectedPositions();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            SnippetItemsAdapter.ListEntry entry = displayedItems.get(position);
            if (!positions.contains(position) && entry.getViewType() != -1) {
                adapter.toggleSelection(position);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An analytics failure is logged and swallowed so the delete flow still completes.
     */
    private void reportDeletion(int deletedCount) {
        try {
            int totalCount = ServiceLocator.getInstance().getSnippetDb().getItemListWhichNotDeleted().size();
            AnalyticsTracker.getInstance().sendSnippetsDeleted(totalCount, deletedCount);
        } catch (Exception e) {
            TerminalLog.ErrorReporter.logException(e);
        }
    }

    /**
     * The id array has one slot per selected position. Slots for port-knocking rows, headers and
     * already shared snippets stay 0. Example: selecting a personal snippet with id 7 and then a
     * port-knocking entry gives {7, 0}.
     */
    private void shareSelectedItems() {
        List<Integer> positions = adapter.getSelectedPositions();
        if (positions.isEmpty()) return;

        AnalyticsTracker.getInstance().sendSnippetsShared();

        adapter.setAnimationDuration(0L);
        long[] snippetsIds = new long[positions.size()];

        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            SnippetItemsAdapter.ListEntry entry = displayedItems.get(position);
            if (entry.getViewType() == 0 && !entry.snippet.isShared()) {
                snippetsIds[i] = entry.snippet.getId();
            }
        }

        // Opens the container activity with the sharing action, passing the ids as a bundle.
        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("snippetSharingFeature");
        intent.putExtras(new ShareSnippetsArgs.ShareSnippetsArgsBuilder(snippetsIds).build().toBundle());
        requireActivity().startActivity(intent);
    }

    private void openNewPortKnockingScreen() {
        // A null argument opens an empty editor. It replaces the list and goes on the back stack,
        // so Back returns here.
        PortKnockingEditFragment screen = PortKnockingEditFragment.newInstance(null);
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, screen).addToBackStack(null).commit();
    }

    private void openNewSnippetScreen() {
        AnalyticsTracker.getInstance().sendNewSnippetOpened();
        // The screen is added to the back stack, so Back returns to this list.
        SnippetEditFragment screen = SnippetEditFragment.createInstance(null);
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, screen).addToBackStack(null).commit();
    }

    /**
     * Does nothing if the activity is gone or finishing or nothing is selected. Both dialog
     * buttons go to onDeleteConfirmed, which deletes only on the positive button.
     */
    private void showDeleteConfirmation(final List<Integer> positions, final ActionMode mode) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        if (positions.isEmpty()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialogFactory dialogFactory = new AlertDialogFactory(builder);

        final DialogInterface.OnClickListener confirmListener = (dialog, which)
                -> onDeleteConfirmed(positions, mode, dialog, which);

        dialogFactory.getBuilder().setPositiveButton(R.string.delete, confirmListener)
                .setNegativeButton(R.string.cancel, confirmListener).create().show();
    }

    /**
     * Looks the snippet up by local id and marks a fresh item for execution. A missing record
     * opens nothing.
     */
    protected void openSnippetForExecution(long id) {
        SnippetDBModel dbItem = ServiceLocator.getInstance().getSnippetDb().getItemByLocalId(id);
        if (null != dbItem) {
            SnippetItem snippetItem = new SnippetItem(dbItem);
            snippetItem.setExecute(true);
            openSnippetRunner(snippetItem);
        }
    }

    /**
     * Does the same reset as collapsing the search view, then reloads so the unfiltered list comes
     * back.
     */
    public void resetSearch() {
        ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(getActivity(), R.attr.toolbarElementColor));
        setSearchExpanded(false);
        searchActive = false;
        searchQuery = "";
        EventBus.getInstance().post(new BooleanFlag(true));
        reloadData();
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        // A long press is handled as a touch with no point.
        return onItemTouch(position, null, listener);
    }

    public void setKeepLoaded(boolean keepLoaded) {
        this.keepLoaded = keepLoaded;
    }

    public void setCallback(SnippetSyncHelper callback) {
        this.callback = callback;
    }

    /**
     * Inflated without attaching to floatingMenu, because addFabOption adds it to the menu itself.
     */
    protected void addPortKnockingButton() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FloatingActionButton newPortKnockingItemFab = (FloatingActionButton)
                inflater.inflate(R.layout.snippets_new_port_knock_menu_button, floatingMenu, false);

        addFabOption(newPortKnockingItemFab, this::openNewPortKnockingScreen);
    }

    /**
     * In action mode, toggles the row with a 300 ms animation and reports the new state to the
     * row. Clearing the last selection ends the mode; otherwise invalidate makes
     * onPrepareActionMode refresh the title and the visible actions. Outside action mode, a tap
     * opens the snippet runner or the port-knocking picker; a header row only tints the toolbar.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        if (actionModeHelper.isActive()) {
            adapter.setAnimationDuration(300L);
            adapter.toggleSelection(position);
            listener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());

            if (adapter.getSelectedCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            SnippetItemsAdapter.ListEntry entry = displayedItems.get(position);
            ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_white));
            if (entry.getViewType() == 0) {
                openSnippetForExecution(entry.snippet.getId());
            } else if (entry.getViewType() == 1){
                openPortKnocking(entry.portKnocking.getId());
            }
        }
    }

    protected void addNewSnippetButton() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FloatingActionButton newSnippetItemFab = (FloatingActionButton)
                inflater.inflate(R.layout.snippets_new_snippet_menu_button, floatingMenu, false);
        addFabOption(newSnippetItemFab, this::openNewSnippetScreen);
    }

    protected void closeFabMenu() {
        if (floatingMenu != null && floatingMenu.isOpened()) {
            floatingMenu.toggle(false);
        }
    }

    /**
     * Returns true only for a port-knocking entry whose title, lowercased in English locale,
     * contains every term and which is not already in result. Example: title "Web Knock" matches
     * terms {"web", "kn"} but not {"web", "ssh"}. A null title never matches, and an empty terms
     * array matches any port-knocking entry.
     */
    protected boolean matchesPortKnocking(SnippetItemsAdapter.ListEntry entry, List<SnippetItemsAdapter.ListEntry> result, String[] terms) {
        if (entry.getViewType() != 1) return false;

        for (String term : terms) {
            if (entry.portKnocking.getTitle() != null && entry.portKnocking.getTitle().toLowerCase(Locale.ENGLISH).contains(term) &&
                    !result.contains(entry)) {
            } else {
                return false;
            }
        }
        return true;
    }

    protected void reloadData() {
        // initLoader returns the existing loader with id 3 if there is one, and forceLoad starts a
        // new background load. The rows are rebuilt later in onLoadFinished, not here.
        createLoader().forceLoad();
    }

    /**
     * Same test as matchesPortKnocking, applied to snippet entries (view type 0) and their titles.
     */
    protected boolean matchesSnippet(SnippetItemsAdapter.ListEntry entry, List<SnippetItemsAdapter.ListEntry> result, String[] terms) {
        if (entry.getViewType() != 0) return false;

        for (String term : terms) {
            if (entry.snippet.getTitle() != null && entry.snippet.getTitle().toLowerCase(Locale.ENGLISH).contains(term) &&
                    !result.contains(entry)) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the list with the executor pager under the back-stack name "shell snippet
     * execution", which startSnippetExecution pops by name. Each listener callback first removes
     * the listener, so a single choice starts a single execution.
     */
    protected void openSnippetRunner(final SnippetItem item) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        final SnippetExecutorPagerFragment pagerFragment = new SnippetExecutorPagerFragment();
        pagerFragment.setSnippet(item);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.alpha_down_in, R.anim.alpha_down_out)
                .setReorderingAllowed(true)
                .replace(R.id.content_frame, pagerFragment)
                .addToBackStack("shell snippet execution")
                .commit();

        pagerFragment.setExecutionListener(new SnippetExecutorPagerFragment.ExecutionListener() {
            @Override
            public void onHostsSelected(ArrayList<Integer> selectedSessionIds) {
                pagerFragment.setExecutionListener(null);
                startSnippetExecution(item, false, null, selectedSessionIds);
            }

            @Override
            public void onSelectionChanged(boolean addExtension, ArrayList<Integer> hostsIds) {
                pagerFragment.setExecutionListener(null);

                startSnippetExecution(item, addExtension, hostsIds, null);
            }
        });
    }

    /**
     * Rebuilds the rows from loadedItems. The query is lowercased with the English locale to match
     * the way titles are lowered. The empty hint appears only when nothing is shown and a load has
     * already finished, and its text depends on whether the Team filter is selected.
     */
    public void applyFilter(String query) {
       displayedItems.clear();
       rebuildFilteredList(query.toLowerCase(Locale.ENGLISH));
       updateEmptyHint("Team".equals(filterType));
       emptyHint.updateVisibility(adapter.getItemCount() == 0 && !firstLoad,"Team".equals(filterType),
               query);
       adapter.notifyDataSetChanged();
       EventBus.getInstance().post(new ItemChanged(false));
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // Pull to refresh starts a full sync. When the sync flag drops, onRefreshChanged reloads
        // the list.
        return () -> ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    public SnippetItem getSnippetAt(int position) {
        // Returns null for header and port-knocking rows, because only snippet entries carry a
        // snippet.
        return displayedItems.get(position).snippet;
    }

    @NonNull
    @Override
    public androidx.loader.content.Loader<List<SnippetItemsAdapter.ListEntry>> onCreateLoader(int id, @Nullable Bundle args) {
        // The id and args are ignored; every id gets a SnippetLoader.
        return new SnippetLoader(getActivity());
    }

    protected boolean isKeepLoaded() {
        return keepLoaded;
    }

    /**
     * The first touch selects the row and starts action mode. Later touches are handled as clicks.
     * Returns false only when the fragment is detached.
     */
    @Override
    public boolean onItemTouch(int position, Point event, CheckedChangeListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) return false;

        adapter.setAnimationDuration(300L);

        if (!actionModeHelper.isActive()) {
            adapter.toggleSelection(position);
            listener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeHelper.startActionMode((AppCompatActivity) activity, this);
        } else {
            onItemClick(position, listener);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean finishAction = false;
        // Share and edit end the mode right away. Delete leaves it open until the dialog's
        // positive button. Select all closes the overflow menu and refreshes the title and
        // actions. Clear selection ends the mode, and onDestroyActionMode then clears the
        // selection.
        switch (item.getItemId()) {
            case R.id.share:
                shareSelectedItems();
                finishAction = true;
                break;
            case R.id.edit:
                editSelected();
                finishAction = true;
                break;
            case R.id.delete:
                requestDelete(mode);
                break;
            case R.id.select_all:
                selectAllItems();
                actionModeHelper.getActionMode().getMenu().close();
                actionModeHelper.getActionMode().invalidate();
                break;
            case R.id.clear_selection:
                finishAction = true;
                break;
            default:
                return false;
        }
        if (finishAction)
            mode.finish();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        filterAdapter = new ArrayAdapter<>(requireContext(), R.layout.snippet_filter_spinner_item, filterOptions);
        // The toolbar belongs to the activity layout and may be null, so it is tinted only when
        // found.
        toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(getActivity(), R.attr.toolbarElementColor));
        }
        // Changing the sort order reloads the list. The loader itself always reads the
        // "snippets_sort_type" key through getSortType.
        sortController = new HistorySortHelper(getActivity(), getSortPreferenceKey(), this::reloadData);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().sendMultiSelectStarted(AvoTracker.Screen.SNIPPETS);
        // The floating menu is hidden only when the action mode was actually created, and
        // onDestroyActionMode shows the button again.
        boolean created = actionModeHelper.onActionModeCreated(mode, menu, getContextMenuRes());
        if (created) {
            floatingMenu.hideMenu(true);
        }
        return created;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Search, sort and filter items are added only while the fragment is attached.
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            MenuItemImpl searchMenu = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchMenu != null) {
                SearchViewHelper searchHelper = new SearchViewHelper(getActivity(), searchMenu);
                searchHelper.applyHintTextColor();
                searchHelper.setExpandListener(createExpandListener());
                searchHelper.setQueryTextListener(createQueryListener());
            }
            sortController.onCreateOptionsMenu(menu, inflater);
            inflateFilterMenu(menu, inflater);
            ThemeUtils.tintMenuIcons(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The swipeable recycler layout is inflated into the content_frame of the grid layout. The
        // empty layout then goes into that layout's empty container.
        final View fragmentView = inflater.inflate(R.layout.grid_view_layout, container, false);

        ViewGroup recyclerContainer = (ViewGroup) inflater.inflate(R.layout.swipable_recycler_fragment,
                fragmentView.findViewById(R.id.content_frame));
        ViewGroup emptyContainer = (ViewGroup) recyclerContainer.findViewById(R.id.empty_view_container);

        if (getEmptyLayoutRes() != 0 && emptyContainer != null) {
            emptyHint.bindView(inflater.inflate(getEmptyLayoutRes(), emptyContainer));
            emptyHint.setSearchView(fragmentView.findViewById(R.id.search_hint));
            emptyHint.setHintResId(R.string.empty_hint_snippets);
            // The empty hint starts hidden until the first load decides whether the list is empty.
            emptyHint.updateVisibility(false, false, null);
        }

        setupRecyclerView(fragmentView);
        setupFloatingMenu();

        swipeRefresh = (MultiSwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.setup(swipeRefresh);
        swipeRefresh.setSwipeableChildren(R.id.recycler_view);
        swipeRefresh.setOnRefreshListener(createRefreshListener());

        listHelper.attach(getActivity(), recyclerView);

        // Observes sync progress only for the lifetime of the view, and every value also triggers
        // a reload through onRefreshChanged.
        AppSettings.getInstance().getSyncInProgress().observe(getViewLifecycleOwner(), this::onRefreshChanged);
        setSearchExpanded(searchExpanded);

        return fragmentView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Brings the floating button back and clears any remaining selection so rows stop showing
        // as checked.
        actionModeHelper.onActionModeDestroyed();
        floatingMenu.showMenuButton(true);
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the search state so a recreated view starts unfiltered, and lets the spinner
        // listener be attached again.
        filterListenerSet = false;
        searchActive = false;
        searchQuery = "";
        listHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Reloads only when the choice changes, so a spinner callback repeating the current value
        // does nothing.
        if (!filterType.equals(filterOptions[i])) {
            filterType = filterOptions[i];
            reloadData();
        }
    }

    @Subscribe
    public void onNewItemEvent(QuickConnectEvents.NewItemEvent event) {
        openNewSnippetScreen();
        EventBus.getInstance().post(new SshNavigationDrawerActivity.HotkeyToastEvent(getString(R.string.hotkey_new_snippet_toast)));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem actionItem) {
        if (actionItem.getItemId() == R.id.sort_type) {
            sortController.showSortDialog(getActivity());
            return true;
        } else if (actionItem.getItemId() == R.id.snippets_filter_type) {
            return true;
        }
        return super.onOptionsItemSelected(actionItem);
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Edit is visible only with exactly one row selected. Share needs at least one personal
        // snippet selected and a team owner with sharing enabled.
        menu.findItem(R.id.edit).setVisible(adapter.getSelectedCount() == 1);
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        mode.setTitle(getString(R.string.d_selected, selectedPositions.size()));

        boolean hasPersonalSnippets = hasPersonalSnippet(selectedPositions);
        menu.findItem(R.id.share).setVisible(hasPersonalSnippets && AppSettings.getInstance().isTeamOwner() && AppSettings.getInstance().isSharingEnabled());

        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.search) != null) {
            // Search is hidden whenever no row is displayed.
            menu.findItem(R.id.search).setVisible(displayedItems.size() > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (floatingMenu != null) {
            floatingMenu.showMenuButton(false);
        }
        EventBus.getInstance().register(this);

        // Reloads on every resume unless keepLoaded was set.
        if (!isKeepLoaded()) {
            reloadData();
        }
    }

    @Override
    public void onLoaderReset(@NonNull androidx.loader.content.Loader<List<SnippetItemsAdapter.ListEntry>> loader) {
        // Clears the stored data and rebuilds, so the list empties until the next load.
        loadedItems.clear();
        if (adapter != null) {
            applyFilter(searchQuery);
        }
        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Reuses the activity's shared floating menu. It removes buttons left by other screens, adds
     * the new-snippet and new-port-knocking buttons, and hides the single add button. Does nothing
     * if the fragment is detached.
     */
    protected void setupFloatingMenu() {
        Activity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        floatingMenu = (FloatingActionMenu) parentActivity.findViewById(R.id.floating_action_menu);

        if (floatingMenu != null) {
            floatingMenu.removeAllMenuButtons();
            floatingMenu.hideMenuButton(false);
        }

        addNewSnippetButton();
        addPortKnockingButton();

        closeFabMenu();

        FloatingActionButton newItemButton = (FloatingActionButton) parentActivity
                .findViewById(R.id.floating_action_button);
        if (newItemButton != null) {
            newItemButton.setImageResource(R.drawable.fab_add);
            newItemButton.hide(false);
            newItemButton.setEnabled(true);
        }
    }

    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader<List<SnippetItemsAdapter.ListEntry>> loader, List<SnippetItemsAdapter.ListEntry> data) {
        // Marks the first load done so the empty hint may show. The current search query is
        // reapplied, so reloads keep the filter in place.
        firstLoad = false;
        loadedItems.clear();
        loadedItems.addAll(data);
        if (adapter != null) {
            applyFilter(searchQuery);
        }
        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Opens the port-knocking picker for a locally stored entry. A missing record or a detached
     * fragment opens nothing.
     */
    protected void openPortKnocking(long portKnockingId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        PortKnockingDBModel dbItem = ServiceLocator.getInstance().getPortKnockingDb().getItemByLocalId(portKnockingId);
        if (dbItem != null) {
            PortKnockingItem item = new PortKnockingItem(dbItem);
            PortKnockingPickerFragment pickerFragment = new PortKnockingPickerFragment();
            pickerFragment.setPortKnockingItem(item);

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, pickerFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Overridable layout for the empty state. A value of 0 skips binding the hint in onCreateView.
     */
    public int getEmptyLayoutRes() {
        return R.layout.snippets_empty_layout;
    }

    public int getContextMenuRes() {
        return R.menu.snippets_contextual_menu;
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    protected String getSortPreferenceKey() {
        return "snippets_sort_type";
    }

    /**
     * Affects search results only; the unfiltered list always gets headers for its non-empty
     * sections.
     */
    protected boolean allowsHeaders() {
        return true;
    }

    /**
     * Acts only when exactly one row is selected. A snippet row goes to callback.onItemUpdated;
     * any other row goes to callback.onItemRemoved with the port-knocking id.
     */
    private void editSelected() {
        List<Integer> positions = adapter.getSelectedPositions();
        if (positions == null) {
            return;
        }
        if (positions.size() != 1) {
            return;
        }
        SnippetItemsAdapter.ListEntry entry = displayedItems.get(positions.get(0));
        if (entry.getViewType() == 0) {
            callback.onItemUpdated(entry.snippet.getId());
        } else {
            callback.onItemRemoved(entry.portKnocking.getId());
        }
    }

    private void onRefreshChanged(Boolean isLoading) {
        // A null value counts as not loading. Every value that is not true, including the first
        // one observed, triggers a reload.
        swipeRefresh.setRefreshing(isLoading != null ? isLoading : false);
        if (isLoading == null || !isLoading) {
            reloadData();
        }
    }

    private void onDeleteConfirmed(List<Integer> positions, ActionMode mode, DialogInterface dialog, int which) {
        // On cancel the dialog just closes and the action mode stays open with its selection.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            deleteSelectedItems(positions);
            mode.finish();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    private void startSnippetExecution(SnippetItem snippetItem, boolean isNewConnection,
                                       ArrayList<Integer> hostsIds, ArrayList<Integer> existingSessionsIds) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the executor pager entry and anything above
            // it are popped before the runner activity starts.
            activity.getSupportFragmentManager().popBackStack("shell snippet execution", 1);

            final Intent intent = SnippetProcessingActivity.createIntent(activity, snippetItem, isNewConnection,
                    hostsIds, existingSessionsIds);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            getActivity().overridePendingTransition(R.anim.alpha_down_in, R.anim.alpha_down_out);
        }
    }

    /**
     * Static so that the loader can call it. valueOf throws if the stored string is not a SortType
     * constant name.
     */
    private static SortType getSortType() {
        return SortType.valueOf(
                AppSettings.getInstance().getPreferences().getString("snippets_sort_type",
                        HistorySortHelper.DEFAULT_SORT_TYPE.name()));
    }

    private void setSearchExpanded(boolean expanded) {
        searchExpanded = expanded;
    }

    /**
     * The click listener is always set. The button is added only when the floating menu was found.
     */
    private void addFabOption(FloatingActionButton fab, BaseSelectFragment.SelectAction action) {
        fab.setOnClickListener(v -> onFabClicked(action, v));
        if (floatingMenu != null) {
            floatingMenu.addMenuButton(fab);
        }
    }

    private void updateEmptyHint(boolean teamSelected) {
        // Team owners and team members get different empty-hint texts for the Team filter. Every
        // other filter uses the general hint.
        if (teamSelected) {
            if (AppSettings.getInstance().isTeamOwner()) {
                emptyHint.setHintResId(R.string.empty_hint_snippets_team);
            } else {
                emptyHint.setHintResId(R.string.empty_hint_snippets_team_member);
            }
        } else {
            emptyHint.setHintResId(R.string.empty_hint_snippets);
        }
    }

    /**
     * Runs the action, then closes the floating menu with animation.
     */
    private void onFabClicked(BaseSelectFragment.SelectAction action, View view) {
        action.perform();
        if (floatingMenu != null) {
            floatingMenu.close(true);
        }
    }

    private void requestDelete(ActionMode mode) {
        List<Integer> positions = adapter.getSelectedPositions();
        if (positions.isEmpty()) return;
        showDeleteConfirmation(positions, mode);
    }

    /**
     * With an empty query, each non-empty section is added with its header. With a query, every
     * term must appear in a title, and a section's header is added just before its first match,
     * when allowsHeaders is true. Example: query "db backup" keeps a snippet titled "DB Backup
     * Nightly" but drops "DB restore".
     */
    private void rebuildFilteredList(String lowercaseQuery) {
        String hostHeader = getString(R.string.shell_header);
        String pkHeader = getString(R.string.port_knocking_header);
        SnippetItemsAdapter.ItemPartition partition = splitItemsByFilter();
        List<SnippetItemsAdapter.ListEntry> snippetItems = partition.firstList;
        List<SnippetItemsAdapter.ListEntry> portKnockingItems = partition.secondList;
        if (TextUtils.isEmpty(lowercaseQuery)) {
            if (!snippetItems.isEmpty()) {
                displayedItems.add(new SnippetItemsAdapter.ListEntry(hostHeader));
                displayedItems.addAll(snippetItems);
            }
            if (!portKnockingItems.isEmpty()) {
                displayedItems.add(new SnippetItemsAdapter.ListEntry(pkHeader));
                displayedItems.addAll(portKnockingItems);
            }
        } else {
            // Splits on runs of whitespace, so "ssh   web" gives {"ssh", "web"}. A leading space
            // gives an empty first term, which every non-null title contains.
            String[] terms = lowercaseQuery.split("\\s+");
            boolean snippetHeaderAdded = false;
            boolean pkHeaderAdded = false;
            for (SnippetItemsAdapter.ListEntry entry : snippetItems) {
                if (matchesSnippet(entry, displayedItems, terms)) {
                    if (allowsHeaders() && !snippetHeaderAdded) {
                        displayedItems.add(new SnippetItemsAdapter.ListEntry(hostHeader));
                        snippetHeaderAdded = true;
                    }
                    displayedItems.add(entry);
                }
            }
            for (SnippetItemsAdapter.ListEntry entry : portKnockingItems) {
                if (matchesPortKnocking(entry, displayedItems, terms)) {
                    if (allowsHeaders() && !pkHeaderAdded) {
                        displayedItems.add(new SnippetItemsAdapter.ListEntry(pkHeader));
                        pkHeaderAdded = true;
                    }
                    displayedItems.add(entry);
                }
            }
        }
    }

    /**
     * Header rows in loadedItems carry neither a snippet nor a port-knocking entry, so they are
     * dropped here and rebuildFilteredList adds its own headers. "Team" keeps only shared snippets
     * and no port-knocking entries. "Personal" keeps unshared snippets plus every port-knocking
     * entry.
     */
    private SnippetItemsAdapter.ItemPartition splitItemsByFilter() {
        List<SnippetItemsAdapter.ListEntry> snippets = new ArrayList<>();
        List<SnippetItemsAdapter.ListEntry> portKnockingItems = new ArrayList<>();
        switch (filterType) {
            case "All":
                for (SnippetItemsAdapter.ListEntry entry : loadedItems) {
                    if (entry.snippet != null) {
                        snippets.add(entry);
                    } else if (entry.portKnocking != null) {
                        portKnockingItems.add(entry);
                    }
                }
                break;
            case "Team":
                for (SnippetItemsAdapter.ListEntry entry : loadedItems) {
                    if (entry.snippet != null && entry.snippet.isShared()) {
                        snippets.add(entry);
                    }
                }
                break;
            case "Personal":
                for (SnippetItemsAdapter.ListEntry entry : loadedItems) {
                    if (entry.snippet != null && !entry.snippet.isShared()) {
                        snippets.add(entry);
                    } else if (entry.portKnocking != null) {
                        portKnockingItems.add(entry);
                    }
                }
                break;
        }
        return new SnippetItemsAdapter.ItemPartition(snippets, portKnockingItems);
    }

    /**
     * Returns true at the first selected snippet that is not shared. Port-knocking and header rows
     * are ignored.
     */
    private boolean hasPersonalSnippet(List<Integer> positions) {
        if (positions.isEmpty()) return false;
        boolean snippetsPersonal = false;
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);

            if (displayedItems.get(position).getViewType() == 0) {
                if (!displayedItems.get(position).snippet.isShared()) {
                    snippetsPersonal = true;
                    break;
                }
            }
        }
        return snippetsPersonal;
    }

    private androidx.loader.content.Loader<List<SnippetItemsAdapter.ListEntry>> createLoader() {
        // Every reload goes through this single loader id, 3.
        return androidx.loader.app.LoaderManager.getInstance(this).initLoader(3, null, this);
    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restores the toolbar tint and clears the search state.
                ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(getContext(), R.attr.toolbarElementColor));
                setSearchExpanded(false);
                searchActive = false;
                searchQuery = "";
                EventBus.getInstance().post(new BooleanFlag(true));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Theme type 0 gets a black toolbar tint while searching; any other theme gets
                // white.
                if (AppSettings.getInstance().getThemeType() == 0) {
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_black));
                } else {
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_white));
                }
                EventBus.getInstance().post(new BooleanFlag(false));
                // While this is true, loads do not invalidate the options menu.
                searchActive = true;
                return true;
            }
        };
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every keystroke and again on submit, using the stored
                // query.
                searchQuery = newText;
                applyFilter(searchQuery);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                applyFilter(searchQuery);
                return true;
            }
        };
    }

    /**
     * Reset in onDestroyView.
     */
    private boolean filterListenerSet = false;

    private void setupFilterSpinner(View actionView) {
        // Does nothing unless the filter item's action view is a spinner.
        if (!(actionView instanceof AppCompatSpinner)) return;

        AppCompatSpinner spinner = (AppCompatSpinner) actionView;
        spinner.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.snippet_filter_right_padding), 0);
        spinner.setAdapter(filterAdapter);

        // Restores the spinner to the current filter, so a recreated menu shows the choice already
        // made.
        for (int i = 0; i < filterOptions.length; i++) {
            if (filterOptions[i].equals(filterType)) {
                spinner.setSelection(i);
                break;
            }
        }

        spinner.setGravity(Gravity.RIGHT);

        if (!filterListenerSet) {
            spinner.setOnItemSelectedListener(this);
        }
    }

    private void inflateFilterMenu(Menu menu, MenuInflater inflater) {
        // The filter menu is added only for users who belong to a team.
        if (AppSettings.getInstance().hasTeam()) {
            inflater.inflate(R.menu.snippets_filter_menu, menu);
            MenuItem filterItem = menu.findItem(R.id.snippets_filter_type);
            if (filterItem != null) {
                setupFilterSpinner(filterItem.getActionView());
            }
        }
    }

    private void setupRecyclerView(View fragmentView) {
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpacing, verticalSpacing));
        // The adapter wraps displayedItems directly, which is why that list is only ever changed
        // in place.
        adapter = new SnippetItemsAdapter(displayedItems, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
