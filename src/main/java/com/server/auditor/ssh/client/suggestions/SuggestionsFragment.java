/*
 * Shows the quick-connect suggestions in a RecyclerView and passes taps on to a
 * SuggestionsListener. Data comes from SuggestionsLoader through the LoaderManager: onResume or
 * onPanelOpened call refreshSuggestions, and onLoadFinished pushes the suggestions and recent
 * items into the SuggestionFilter that the adapter reads. Typing goes through filterSuggestions,
 * which refilters the list and shows or hides the empty view. When local discovery is enabled, a
 * discover item starts an NSD search, and each service found is added to the filter under the
 * local-hosts section. Views and the adapter are created in onCreateView, and the lifecycle
 * callbacks rely on them.
 */
package com.server.auditor.ssh.client.suggestions;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.discovery.nsd.DiscoveryListenerBase;
import com.server.auditor.ssh.client.discovery.nsd.ServiceDiscovery;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.navigation.NavigationViewModel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ui.suggestions.adapter.SuggestionsAdapter;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItemFactory;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class SuggestionsFragment extends Fragment implements ListFragmentCallbacks, LoaderManager.LoaderCallbacks<SuggestionsLoader.Result> {

    /**
     * Click selects an item; long click, outside the utilities section, only fills it in.
     */
    public interface SuggestionsListener {
        void onSuggestionSelected(SuggestionItem item);

        void onSuggestionFilled(SuggestionItem item);
    }

    private RecyclerView recyclerView;
    private MultiSwipeRefreshLayout swipeRefresh;
    private View emptyView;
    private TextView emptyTitle;
    private NavigationViewModel viewModel;

    private String searchQuery = "";

    private GridColumnAdjuster recyclerHelper = new GridColumnAdjuster();

    private SuggestionFilter filter = new SuggestionFilter();
    private SuggestionsAdapter adapter;
    private SuggestionsListener listener;
    /**
     * Null means no choice was made. It is applied only in initAdapter, so setFilterEnabled must
     * be called before onCreateView to take effect.
     */
    private Boolean filterEnabled;

    /**
     * Created in addDiscoveryItem on each load while discovery is enabled, and stopped in onPause.
     */
    private ServiceDiscovery discovery;

    /**
     * onResume loads when this is false and onPanelOpened loads when it is true.
     * refreshSuggestions sets it back to false.
     */
    private boolean loadRequested = false;

    private void addDiscoveryItem(Collection<SuggestionItem> suggestions) {
        // The discover item's title string is also the marker that shouldSelectItem and
        // startDiscovery search for, so the three strings must stay identical.
        if (AppSettings.getInstance().isLocalDiscoveryEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //API16
            // Add service discovery item
            suggestions.add(SuggestionItemFactory.createIcon(getString(R.string.discover_local_hosts), R.drawable.ic_circled_wifi_tethering, R.string.utilities, "Start Bonjour (DNS-SD) search"));

            discovery = new ServiceDiscovery(getActivity());
        }
    }


    private SuggestionsAdapter.OnSuggestionClickListener createAdapterListener() {
        return new SuggestionsAdapter.OnSuggestionClickListener() {
            @Override
            public boolean onItemLongClick(SuggestionItem item) {
                if (listener != null) {
                    // With a listener set, the long click is consumed even for utilities items,
                    // which are not filled in.
                    if (item.getTextResId() != R.string.utilities)
                        listener.onSuggestionFilled(item);

                    return true;
                }

                return false;
            }

            @Override
            public void onItemClick(SuggestionItem item) {
                if (listener != null && shouldSelectItem(item)) {
                    listener.onSuggestionSelected(item);
                }
            }
        };
    }

    private void initAdapter() {
        adapter = new SuggestionsAdapter(filter, createAdapterListener());
        if (filterEnabled != null) {
            filter.setFiltering(filterEnabled);
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.suggestion_recycler_view);
        recyclerView.setAdapter(adapter);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpace, verticalSpace));
        view.findViewById(R.id.grid_empty_hint).setVisibility(View.GONE);
        view.findViewById(R.id.grid_empty_image).setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.grid_empty_view);
        emptyTitle = view.findViewById(R.id.grid_empty_title);
    }

    private void initSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout_list_view);
        SwipeRefreshHelper.setup(swipeRefresh);
        // The second call wins, so the pull gesture stays off. The layout is used only for its
        // refreshing indicator, which the code drives.
        swipeRefresh.setEnabled(AppSettings.getInstance().isLocalDiscoveryEnabled());
        swipeRefresh.setEnabled(false);
    }

    private void startDiscoveryLoader() {
        // Always uses loader id 33. initLoader reuses an existing loader with that id, and
        // SuggestionsLoader then reloads only when it has no result or its content changed.
        getLoaderManager().initLoader(33, null, this);
    }

    private boolean shouldSelectItem(SuggestionItem item) {
        // Handles the discover item here and returns false, so the listener never sees it. A
        // second tap during a search shows a toast instead of restarting.
        if ("Start Bonjour (DNS-SD) search".equals(item.getTitle())) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
                startDiscoveryLoader();
            } else {
                Toast.makeText(getActivity(), R.string.discovering_in_process_toast, Toast.LENGTH_SHORT).show();
            }

            return false;
        } else {
            return true;
        }
    }

    private void startDiscovery() {
        if (discovery != null) {
            // Mark the discovery item as running
            for (int i = 0; i < filter.getItems().size(); i++) {
                SuggestionItem item = filter.getItems().get(i);
                if (!item.isSeparator() && "Start Bonjour (DNS-SD) search".equals(item.getTitle())) {
                    item.setText(getString(R.string.discovering_local_hosts));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

            // Stops any search still running before starting a new one, so only one search runs at
            // a time.
            discovery.stopDiscovery();
            discovery.startDiscovery(new DiscoveryListenerBase() {

                private void addService(NsdServiceInfo serviceInfo) {
                    filter.addItem(SuggestionItemFactory.createFromNsd(serviceInfo, R.string.local_hosts));
                    // Reapplies the current query so that the new service shows only if it
                    // matches, with separators rebuilt.
                    filter.filter(searchQuery);
                    adapter.notifyDataSetChanged();
                }

                private void onDiscoveryFinished() {
                    swipeRefresh.setRefreshing(false);

                    // getString needs an attached fragment, and the callback can arrive after
                    // detach.
                    if (getActivity() != null) {
                        // change stop discovery item to start again
                        for (int i = 0; i < filter.getItems().size(); i++) {
                            SuggestionItem item = filter.getItems().get(i);
                            if (!item.isSeparator() && "Start Bonjour (DNS-SD) search".equals(item.getTitle())) {
                                item.setText(getString(R.string.discover_local_hosts));
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                private void handleServiceFound(NsdServiceInfo serviceInfo) {
                    addService(serviceInfo);
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                    timber.log.Timber.d("onDiscoveryStarted() called with: serviceType = [%s]", serviceType);
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    timber.log.Timber.d("onDiscoveryStopped() called with: serviceType = [%s]", serviceType);
                    // NSD callbacks may not arrive on the UI thread. Posting to a view runs the
                    // handler there, where the filter and adapter are touched.
                    swipeRefresh.post(() ->  onDiscoveryFinished());
                }

                @Override
                public void onServiceFound(final NsdServiceInfo serviceInfo) {
                    timber.log.Timber.d("onServiceFound %s", serviceInfo.toString());
                    emptyTitle.post(() -> handleServiceFound(serviceInfo));
                }

                @Override
                public void onServiceLost(NsdServiceInfo serviceInfo) {
                    timber.log.Timber.d("onServiceLost() called with: serviceInfo = [%s]", serviceInfo);
                }

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    timber.log.Timber.d("onStartDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    timber.log.Timber.d("onStopDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);
                }
            });
        }
    }

    private void updateItems(List<SuggestionItem> suggestions, List<SuggestionItem> recentItems) {
        // Copies the loader's lists so that adding the discover item does not change the lists the
        // loader keeps and reuses.
        ArrayList<SuggestionItem> suggestedList = new ArrayList<>(suggestions);
        ArrayList<SuggestionItem> recentList = new ArrayList<>(recentItems);

        addDiscoveryItem(recentList);

        filter.setItems(suggestedList, recentList);
        adapter.notifyDataSetChanged();
    }

    public void filterSuggestions(String query) {
        if (isVisible()) {
            // An empty query does not switch filtering off. Once a non-empty query has turned it
            // on, it stays on.
            if (!TextUtils.isEmpty(query)) {
                emptyTitle.setText(R.string.empty_text_search);
                filter.setFiltering(true);
            }
            this.searchQuery = query;
            filter.filter(query);
            adapter.notifyDataSetChanged();

            if (filter.getItems().size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshSuggestions() {
        startDiscoveryLoader();
        loadRequested = false;
    }

    public boolean isLoadRequested() {
        return loadRequested;
    }

    @Override
    public void onLoadFinished(Loader<SuggestionsLoader.Result> loader, SuggestionsLoader.Result result) {
        // Hides the empty view and, if present, the activity's initial progress view before the
        // new data is shown.
        emptyView.setVisibility(View.GONE);
        if (getActivity() != null && getActivity().findViewById(R.id.quick_connect_initial_progress_view) != null)
            getActivity().findViewById(R.id.quick_connect_initial_progress_view).setVisibility(View.GONE);

        // Read before updateItems, so it is the size of the list shown before this load.
        int oldItemsSize = filter.getItemCount();

        updateItems(result.getSuggestions(), result.getRecent());

        // Discovery starts automatically only when the list already held items. On a first load
        // into an empty filter, oldItemsSize is 0 and no search starts.
        if (AppSettings.getInstance().isLocalDiscoveryEnabled() && oldItemsSize > 0) {
            startDiscovery();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setLoadRequested(boolean loadRequested) {
        this.loadRequested = loadRequested;
    }

    public void setListener(SuggestionsListener listener) {
        this.listener = listener;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    @Override
    public Loader<SuggestionsLoader.Result> onCreateLoader(int id, Bundle args) {
        return new SuggestionsLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<SuggestionsLoader.Result> loader) {
        // no-op
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(NavigationViewModel.class);
        View view = inflater.inflate(R.layout.suggestions_layout, container, false);
        initAdapter();
        initSwipeRefresh(view);
        initRecyclerView(view);
        recyclerHelper.attach(getActivity(), recyclerView);

        return view;
    }

    @Override
    public void onDestroyView() {
        recyclerHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the indicator and any running search while the fragment is not in front.
        swipeRefresh.setRefreshing(false);
        if (discovery != null) {
            discovery.stopDiscovery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replays the item saved in the view model once the permission result arrives. It is
        // cleared either way, so it runs at most once.
        SuggestionItem suggestionItem = viewModel.getPendingAction();
        if (suggestionItem != null) {
            listener.onSuggestionSelected(suggestionItem);
        }
        viewModel.clearPendingAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        emptyTitle.setText(R.string.progressdialog_loading);
        if (!isLoadRequested()) {
            refreshSuggestions();
        }
    }

    @Override
    public void onPanelOpened() {
        if (isLoadRequested()) {
            refreshSuggestions();
        }
    }

    /**
     * Always reports panel state 0.
     */
    public int getPanelState() { return 0; }

    @Override
    public boolean onPanelPositionSelected(int requestCode) {
        return false;
    }

    @Override
    public void onPanelClosed() {}

    /** Empties the list until the next load. */
    public void clearSuggestions() {
        filter.setItems(new ArrayList<>(), new ArrayList<>());
        // The adapter exists only after onCreateView, so this can be called earlier without a
        // notify.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }
}
