/*
 * Shows the connection history as a grid of host entries grouped under relative-date headers,
 * loaded through a LoaderManager loader and reloaded on sync and event-bus events. onResume and
 * sync-setting changes call loadHistory, which force-loads the loader, and onLoadFinished rebuilds
 * the shared items list of headers and hosts that the adapter renders. A long press starts an
 * action mode whose selection drives connect, add-to-host and delete actions sent to the
 * ConnectionHistoryPresenter set through setHistoryListener. Deleting, clearing and enabling
 * refresh first run an asynchronous online check through action objects that receive this
 * fragment. Event-bus registration spans onStart to onStop, and during that time
 * HistoryChangedEvent triggers reloads and the start/stop events toggle the refresh spinner.
 */
package com.server.auditor.ssh.client.history;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.ui.EmptyHintController;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.utils.AsyncOnlineCheckerKt;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SnackbarFactory;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HistoryFragment extends Fragment implements TitleProvider, ActionMode.Callback, HostGroupItemCallback, LoaderManager.LoaderCallbacks<List<UsedHost>> {

    /**
     * Posted by startSyncAndRefresh and handled by startRefreshing, which shows the swipe-refresh
     * spinner.
     */
    public static class StartRefreshingEvent {
    }

    /**
     * Posted by reloadOnHistoryUpdate after a reload is forced and handled by stopRefreshing,
     * which hides the spinner.
     */
    public static class StopRefreshingEvent {
    }

    /**
     * Stays null until setHistoryListener is called. onItemClick checks it for null, but the
     * action-mode and delete paths call it directly.
     */
    private ConnectionHistoryPresenter listener;
    private RecyclerView recyclerView;
    /**
     * Created lazily by attachLoadMoreListener and set to null in onStop, so the next grid layout
     * builds a fresh one.
     */
    private EndlessScrollListener loadMoreListener;
    /**
     * Holds date headers and host entries in display order. The adapter is constructed with this
     * same list, so it is cleared and refilled in place and then notified. The adapter's selected
     * positions index into it.
     */
    private List<HistoryAdapter.HistoryItem> items = new ArrayList<>();
    private HistoryAdapter adapter;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    protected ActionModeHolder actionModeHelper = new ActionModeHolder();
    private GridColumnAdjuster layoutHelper = new GridColumnAdjuster();
    /**
     * Taken from the last HistoryChangedEvent's needsReload flag. While false, onLoadMore starts
     * no paging sync and cancelLoadMore does nothing.
     */
    private boolean hasNext = false;
    private EmptyHintController emptyStateHelper = new EmptyHintController();

    public int getContextMenuId() {
        return R.menu.history_contextual_menu;
    }

    private int getEmptyLayoutId() {
        return R.layout.history_empty_layout;
    }

    /**
     * Runs each time the grid layout callback fires. It reuses an existing listener instance
     * rather than building a new one.
     */
    private void attachLoadMoreListener() {
        if (loadMoreListener == null) {
            loadMoreListener = new EndlessScrollListener(layoutHelper.getLayoutManager()) {
                @Override
                public boolean onLoadMore(int offset) {
                    // Returning true without syncing means nothing more is requested once the last
                    // event reported no further pages.
                    if (!hasNext) {
                        timber.log.Timber.d("not has next");
                        return true;
                    }
                    timber.log.Timber.d("onLoadMore with offset %d", offset);
                    // Requests the next history page from the given offset, then shows the
                    // adapter's loading row. onLoadFinished clears that row with
                    // setShowLoading(false).
                    ServiceLocator.getInstance().getSyncServiceHelper().startHistorySync(null, offset);
                    adapter.setShowLoading(true);
                    // The notify is posted because RecyclerView rejects adapter change
                    // notifications made inside a scroll callback.
                    recyclerView.post(() -> notifyAdapter());
                    return true;
                }

                private void notifyAdapter() {
                    adapter.notifyDataSetChanged();
                }
            };
        }
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    /**
     * Besides setting up spacing, the animator and the adapter, this hides the activity's floating
     * button and empties its floating menu while history is shown.
     */
    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        int horizontalSpaceInPixels = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpaceInPixels = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpaceInPixels, verticalSpaceInPixels));

        FloatingActionButton fab = getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }

        FloatingActionMenu floatingActionMenu = getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        adapter = new HistoryAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Parses the host's creation date and turns it into a relative-time string. onLoadFinished
     * treats two hosts as belonging to the same group only when these strings are equal.
     */
    private String getDateTitle(UsedHost host) {
        return DateFormatter.getRelativeTime(DateFormatter.parseDisplayDate(host.getCreatedAt()).getTime()).toString();
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        SwipeRefreshLayout.OnRefreshListener refreshListener = this::startSyncAndRefresh;
        return refreshListener;
    }

    /**
     * The start event is posted before the sync so the spinner appears immediately. The null
     * offset requests a full history sync rather than a page.
     */
    private void startSyncAndRefresh() {
        EventBusProvider.getDefault().post(new StartRefreshingEvent());
        ServiceLocator.getInstance().getSyncServiceHelper().startHistorySync(null, null);
    }

    /**
     * initLoader returns the existing loader with id 0 when there is one, and forceLoad makes it
     * query again, so each call gives fresh data.
     */
    private void loadHistory() {
        Loader loader = getLoaderManager().initLoader(0, null, this);
        loader.forceLoad();

        AsyncOnlineCheckerKt.checkOnline(new ToggleStateAction(this));
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        return onItemTouch(position, null, listener);
    }

    @Override
    public void onItemClick(int postition, CheckedChangeListener listener) {
        if (actionModeHelper.isActive()) {
            // Selection animation lasts 300 ms. The listener receives the new checked state and
            // the duration so the item view can animate to match.
            adapter.setAnimationDuration((long) 300);
            adapter.toggleSelection(postition);
            listener.onResult(
                    adapter.isSelected(postition),
                    adapter.getAnimationDuration()
            );
            // finish action mode once nothing is selected any more
            if (adapter.getSelectedCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                // Invalidating makes onPrepareActionMode run again, which updates the title count
                // and the single-item menu group.
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            // outside action mode, pass a clicked host item (not a date header) to the presenter
            HistoryAdapter.HistoryItem item = items.get(postition);
            // Items with view type 0 are date headers, so clicks on them are ignored.
            if (this.listener != null && item.getViewType() != 0) {
                BaseConnection connection = item.host;
                this.listener.openHostDetails(connection, connection.getId());
            }
        }
    }

    /**
     * Collects the host ids for the selected positions. Positions at or beyond the current items
     * size are skipped, for example when the list was reloaded while the selection was held.
     */
    public void deleteSelected() {
        List<Integer> selected = adapter.getSelectedPositions();
        List<Long> ids = new ArrayList<>();
        if (selected != null) {
            int count = items.size();
            for (int pos : selected) {
                if (pos < count) {
                    ids.add(items.get(pos).host.getId());
                }
            }
        }
        // The ids are unboxed into a primitive array, which is what the delete action is
        // constructed with.
        long[] array = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            array[i] = ids.get(i);
        }
        AsyncOnlineCheckerKt.checkOnline(new DeleteItemsAction(this, array));
    }

    /**
     * With sync enabled and the device offline, nothing is deleted and the snackbar is shown
     * instead. Otherwise the presenter deletes the ids, and the stored history count is recomputed
     * from the items the API still reports as not deleted.
     */
    private kotlin.Unit deleteSelectedItems(long[] ids, Boolean isOnline) {
        if (AppSettings.getInstance().isSyncEnabled() && !isOnline) {
            showUndoSnackbar();
        } else {
            listener.deleteItems(ids, true);
            AppSettings.getInstance().setHistoryCount(ServiceLocator.getInstance().getHistoryApi().getItemListWhichNotDeleted().size());
        }

        return null;
    }

    @Override
    public Loader<List<UsedHost>> onCreateLoader(int id, Bundle args) {
        return new HistoryLoader(getActivity());
    }

    /**
     * Outside action mode, the touch selects the item and then opens the mode. Inside action mode,
     * it behaves like a normal click and toggles the selection.
     */
    @Override
    public boolean onItemTouch(int position, Point point, final CheckedChangeListener manualSelectionListener) {
        adapter.setAnimationDuration((long) 300);
        if (!actionModeHelper.isActive()) {
            // if action mode is not started, select item and start mode based on supported menu
            adapter.toggleSelection(position);
            manualSelectionListener.onResult(
                    adapter.isSelected(position),
                    adapter.getAnimationDuration()
            );
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, manualSelectionListener);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the first selected position is read. Connect and add-to-host are visible only when
        // exactly one item is selected, so for them it is the chosen host, while delete collects
        // all selected positions itself.
        List selected = adapter.getSelectedPositions();
        if (selected.size() == 0) {
            // can't call `get(0)` on an empty list
            recyclerView.scrollToPosition(0);
            return false;
        }

        UsedHost host = items.get((Integer) selected.get(0)).host;
        switch (item.getItemId()) {
            case R.id.connect:
                listener.startSession(host);
                break;
            case R.id.add_to_host:
                AnalyticsTracker.getInstance().trackHostCreationOrigin(AvoTracker.HostCreationOrigin.HISTORY);
                listener.onItemClick(host);
                break;
            case R.id.delete:
                deleteSelected();
                break;
            default:
                return false;
        }
        // Finishing the mode leads to onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The history screen is tracked when the contextual mode opens, not when the fragment is
        // shown.
        AnalyticsTracker.getInstance().trackScreenOpened(AvoTracker.Screen.HISTORY);
        return actionModeHelper.onActionModeCreated(mode, menu, getContextMenuId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the history menu's entries, without anything already placed
        // in the menu.
        menu.clear();
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The history content is inflated into the generic grid layout's content frame. The
        // empty-state view is added only when its container exists in that layout.
        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        ViewGroup contentView = rootView.findViewById(R.id.content_frame);
        View containerLayout = inflater.inflate(R.layout.history_swipable_recycler_fragment, contentView);
        ViewGroup emptyContainer = containerLayout.findViewById(R.id.empty_view_container);

        if (getEmptyLayoutId() != 0 && emptyContainer != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutId(), emptyContainer);
            emptyStateHelper.bindView(emptyLayout);
            emptyStateHelper.setTextResId(R.string.empty_hint_history);
        }

        initRecyclerView(rootView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.setup(swipeRefreshLayout);

        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
        // The scroll listener needs the layout manager from layoutHelper, so it is attached from
        // the layout callback rather than here.
        layoutHelper.setCallback(this::onGridLaidOut);
        layoutHelper.attach(getActivity(), recyclerView);

        // The observer is bound to the view lifecycle. LiveData delivers an existing value on
        // observe, so this can trigger a load in addition to the one from onResume.
        AppSettings.getInstance().getSyncLiveData().observe(getViewLifecycleOwner(), this::onSyncChanged);

        return rootView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared only when something is still selected, which avoids an unneeded
        // full rebind.
        actionModeHelper.onActionModeDestroyed();
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        layoutHelper.detach();
        super.onDestroyView();
    }

    /**
     * No thread mode is given, so the event bus delivers on the posting thread. Posting to the
     * RecyclerView moves the reload onto the main thread.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onHistoryUpdated(final HistoryChangedEvent event) {
        if (recyclerView != null) {
            recyclerView.post(() -> reloadOnHistoryUpdate(event));
        }
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_all_connections:
                clearAllHistory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List selected = adapter.getSelectedPositions();
        // The title shows the current number of selected items.
        mode.setTitle(this.getString(R.string.d_selected, selected.size()));
        // restrict menu actions to known cases
        menu.setGroupVisible(R.id.menu_group_individual, selected.size() == 1);
        if (selected.size() == 1) {
            menu.setGroupVisible(R.id.menu_group_individual, true);
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }
        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items include headers, so the list is non-empty exactly when at least one host was
        // loaded. The clear-all entry is hidden otherwise.
        if (menu.findItem(R.id.clear_all_connections) != null) {
            menu.findItem(R.id.clear_all_connections).setVisible(items.size() > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusProvider.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Scroll listeners are cleared and the load-more listener dropped alongside unregistering,
        // which mirrors the registration made in onStart.
        recyclerView.clearOnScrollListeners();
        loadMoreListener = null;
        EventBusProvider.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<List<UsedHost>> loader, List<UsedHost> data) {
        // The loading row is hidden and any pending load-more state is reset before rebuilding.
        adapter.setShowLoading(false);
        cancelLoadMore();

        items.clear();

        // insert a date header whenever the date of the hosts changes
        String lastTag = null;
        for (UsedHost host : data) {
            if (lastTag == null) {
                // first add tag before hosts
                lastTag = getDateTitle(host);
                items.add(new HistoryAdapter.HistoryItem(lastTag));
            } else {
                String tag = getDateTitle(host);
                if (!lastTag.equals(tag)) {
                    lastTag = tag;
                    items.add(new HistoryAdapter.HistoryItem(tag));
                }
            }
            items.add(new HistoryAdapter.HistoryItem(host));
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // remember the latest loaded hosts count
        AppSettings.getInstance().setHistoryCount(data.size());
    }

    /**
     * Tells the scroll listener the pending page has finished, but only while more pages exist and
     * a listener is attached.
     */
    private void cancelLoadMore() {
        if (hasNext && loadMoreListener != null) {
            loadMoreListener.finishLoading();
        }
    }

    /**
     * Runs the online check first; the clear-all dialog or the snackbar follows from its result.
     */
    private void clearAllHistory() {
        AsyncOnlineCheckerKt.checkOnline(new ToggleVisibilityAction(this));
    }

    public void setHistoryListener(ConnectionHistoryPresenter listener) {
        this.listener = listener;
    }

    /**
     * Online, items are deleted locally and a full server-side delete is requested. Offline, only
     * the snackbar is shown.
     */
    private kotlin.Unit clearAllData(Boolean isOnline) {
        if (isOnline) {
            ServiceLocator.getInstance().getHistoryApi().deleteAllItems();
            ServiceLocator.getInstance().getSyncServiceHelper().deleteAllHistory();
        } else {
            showUndoSnackbar();
        }
        return null;
    }

    private kotlin.Unit showClearDialog(Boolean isOnline) {
        // When sync is enabled and the device is offline, no dialog is shown, because a synced
        // clear cannot proceed.
        if (AppSettings.getInstance().isSyncEnabled() && !isOnline) {
            showUndoSnackbar();
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        new AlertDialogFactory(builder)
                .clearRecentPrompt()
                .setPositiveButton(R.string.ok, (dialog, which) -> onClearConfirmed(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onClearConfirmed(dialog, which))
                .create()
                .show();

        return null;
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Without sync, items are deleted locally at once. With sync, the deletion waits for
            // another online check. The HistoryChangedEvent is posted in both cases, so the reload
            // can run before that check completes.
            if (!AppSettings.getInstance().isSyncEnabled()) {
                ServiceLocator.getInstance().getHistoryApi().deleteAllItems();
            } else {
                AsyncOnlineCheckerKt.checkOnline(new ToggleFlagAction(this));
            }
            EventBusProvider.getDefault().post(new HistoryChangedEvent());
        }
        dialog.cancel();
        dialog.dismiss();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void startRefreshing(HistoryFragment.StartRefreshingEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void stopRefreshing(HistoryFragment.StopRefreshingEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Public entry point that receives an online-check result and forwards it to showClearDialog.
     */
    public kotlin.Unit showClearDialogResult(Boolean isOnline) {
        showClearDialog(isOnline);
        return null;
    }

    /**
     * Public entry point that receives an online-check result and forwards it to clearAllData.
     */
    public kotlin.Unit clearAllDataResult(Boolean isOnline) {
        clearAllData(isOnline);
        return null;
    }

    private void reloadOnHistoryUpdate(HistoryChangedEvent event) {
        // Reloads only while the fragment is visible. hasNext is updated first so later scrolling
        // knows whether more pages exist.
        if (isVisible()) {
            hasNext = event.getNeedsReload();
            getLoaderManager().initLoader(0, null, this).forceLoad();
            EventBusProvider.getDefault().post(new HistoryFragment.StopRefreshingEvent());
        }
    }

    private void onSyncChanged(Boolean isChecked) {
        loadHistory();
    }

    private void onGridLaidOut(GridLayoutManager layoutManager) {
        attachLoadMoreListener();
    }

    @Override
    public void onLoaderReset(Loader<List<UsedHost>> loader) {
        // Clear any references to the loader's data
        items.clear();
    }

    /**
     * Public entry point that receives the ids and the online result and forwards them to
     * deleteSelectedItems.
     */
    public kotlin.Unit deleteSelectedItemsResult(long[] ids, Boolean isOnline) {
        deleteSelectedItems(ids, isOnline);
        return null;
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    private void showUndoSnackbar() {
        // The snackbar is skipped when the fragment has no view. Its action calls clearAllHistory,
        // which repeats the online check and the clear flow.
        View rootView = getView();

        if (null != rootView) {
            SnackbarFactory.makeSnackbar(getActivity(), rootView, R.string.history_snackbar_message, 0)
                    .setAction(R.string.history_snackbar_action, view -> onSnackbarActionClicked(view))
                    .show();
        }
    }

    private void onSnackbarActionClicked(View view) {
        clearAllHistory();
    }

    public void updateEmptyState() {
        // The empty hint shows only when there are no items and no refresh is running, so it stays
        // hidden during a sync.
        emptyStateHelper.update((null == items || 0 == items.size()) && !swipeRefreshLayout.isRefreshing(), null);
    }

    /**
     * Pull-to-refresh is enabled only when sync is on and the device is online, and in that case a
     * sync starts immediately. Otherwise the gesture is disabled.
     */
    public kotlin.Unit updateRefreshEnabledResult(Boolean isOnline) {
        if (AppSettings.getInstance().isSyncEnabled() && isOnline) {
            swipeRefreshLayout.setEnabled(true);
            startSyncAndRefresh();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        return null;
    }
}
