/*
 * Lists every stored known host in a searchable grid whose rows can be selected, each row labelled
 * with the aliases of saved hosts that match its host part. reloadData, run on each resume,
 * refills knownHosts and hosts from the databases and rebuilds entries through filterHosts; the
 * adapter shares the entries list by reference. Each search keystroke reruns filterHosts. A long
 * press starts an action mode in which rows are toggled and then deleted, or a single entry not
 * yet in hosts is turned into a new connection. Actions go out through the KnownHostsActionHandler
 * set with setActionHandler, and pulling to refresh starts a full sync whose progress drives the
 * spinner.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.ui.EmptyHintController;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.history.ActionModeHolder;
import com.server.auditor.ssh.client.knownhosts.KnownHostsAdapter.KnownHostEntry;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KnownHostsFragment extends androidx.fragment.app.Fragment implements
        TitleProvider,
        ActionMode.Callback,
        HostGroupItemCallback {

    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Filtered rows on display. The adapter holds this same list, so it is only cleared and
     * refilled, never replaced.
     */
    private List<KnownHostEntry> entries = new ArrayList<>();
    /**
     * Every known host from the database; filtering reads this list and never changes it.
     */
    private List<KnownHost> knownHosts = new ArrayList<>();
    /**
     * Saved hosts, used only by createEntry to build the alias strings.
     */
    private List<Host> hosts = new ArrayList<>();
    private EmptyHintController searchEmptyStateHelper = new EmptyHintController();
    private GridColumnAdjuster emptyStateHelper = new GridColumnAdjuster();
    private KnownHostsActionHandler actionHandler;
    private KnownHostsDBAdapter knownHostsDbAdapter = ServiceLocator.getInstance().getKnownHostsDb();
    private HostsDBAdapter hostsDbAdapter = ServiceLocator.getInstance().getHostsDb();
    private ActionModeHolder multiSelectHelper = new ActionModeHolder();
    private KnownHostsAdapter adapter;
    private Toolbar toolbar;
    /**
     * Current query; reloadData reapplies it, so a refresh keeps the filter.
     */
    private String searchQuery = "";
    /**
     * True while the search view is expanded; it decides the toolbar tint after the action mode
     * ends and whether reloadData invalidates the options menu.
     */
    private boolean searchActive = false;

    public int getContextMenuResId() {
        return R.menu.known_hosts_contextual_menu;
    }

    /**
     * Undoes the expand listener: the normal toolbar tint comes back, the query is cleared and
     * true is posted to balance the false posted on expand. It runs when search collapses and when
     * a plain click happens during search.
     */
    private void resetSearchState() {
        ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(getContext(), R.attr.toolbarElementColor));
        searchEmptyStateHelper.update(entries.size() == 0, null);
        searchActive = false;
        searchQuery = "";
        EventBus.getInstance().post(new BooleanFlag(true));
    }

    /**
     * Joins the aliases of every saved host whose address equals the host part. Example:
     * "[a.com]:22" gives "a.com", and matching hosts with aliases "web", "" and "db" produce "web,
     * db", because empty aliases after the first match are skipped.
     */
    private KnownHostEntry createEntry(KnownHost entity) {
        StringBuilder aliases = new StringBuilder();
        String host = entity.getHost().split(":")[0].replace("[", "").replace("]", "");
        for (Host baseModel : hosts) {
            if (host.equals(baseModel.getHost())) {
                if (aliases.length() == 0) {
                    aliases.append(baseModel.getAlias());
                } else {
                    if (!TextUtils.isEmpty(baseModel.getAlias())) {
                        aliases.append(", ").append(baseModel.getAlias());
                    }
                }
            }
        }
        KnownHostEntry entry = new KnownHostEntry(entity, aliases.toString());
        return entry;
    }

    /**
     * The adapter is null until setupRecyclerView runs, so only the stored query and entries are
     * updated before then.
     */
    private void applySearchQuery(final String query) {
        searchQuery = query;
        filterHosts(query);
        if (adapter != null) {
            adapter.setSearchQuery(query);
            adapter.notifyDataSetChanged();
        }
    }

    private void filterHosts(String query) {
        List<KnownHost> filterResults = new ArrayList<>(knownHosts.size());

        if (TextUtils.isEmpty(query)) {
            filterResults.addAll(this.knownHosts);
        } else {
            String[] tokens = query.split("\\s+");
            for (String token : tokens) {
                for (KnownHost knownHost: this.knownHosts) {
                    String title = knownHost.getHost();
                    if (title != null && title.toLowerCase(Locale.ENGLISH).contains(token) && !filterResults.contains(knownHost)) {
                        filterResults.add(knownHost);
                    }
                }
            }
        }

        entries.clear();
        for (KnownHost model : filterResults) {
            entries.add(createEntry(model));
        }
        // The empty hint follows the filtered count, so a query with no hits shows the hint
        // together with that query.
        searchEmptyStateHelper.update(entries.size() == 0, query);
    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {

            // Tints the toolbar for the current theme, marks search as active and posts false;
            // resetSearchState later posts true.
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (AppSettings.getInstance().getThemeType() == 0) {
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_black));
                } else {
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_white));
                }
                searchActive = true;
                EventBus.getInstance().post(new BooleanFlag(false));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                resetSearchState();
                return true;
            }
        };

        return expandListener;
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearchQuery(query);
                return true;
            }

            // Filtering runs on every text change, not only on submit.
            @Override
            public boolean onQueryTextChange(String query) {
                applySearchQuery(query);
                return true;
            }
        };

        return listener;
    }

    private void setRefreshing(@Nullable final Boolean isRefreshing) {
        // A null value from the syncing live data counts as not refreshing.
        this.swipeRefreshLayout.setRefreshing(isRefreshing != null && isRefreshing);
    }

    /**
     * Shares onItemTouch, so a long press always starts or continues selection.
     */
    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener itemView) {
        return onItemTouch(position, null, itemView);
    }

    /**
     * In selection mode a tap toggles the row. Clearing the last selection finishes the action
     * mode; otherwise the mode is invalidated so onPrepareActionMode recomputes the title and the
     * add_to_host item. Outside selection mode, an active search is reset first, and the row's
     * known host then goes to the handler if one is set.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener itemView) {
        if (multiSelectHelper.isActive()) {
            adapter.setAnimationDuration(300);
            adapter.toggleSelection(position);
            itemView.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectedCount() == 0) {
                multiSelectHelper.getActionMode().finish();
                if (searchActive) {
                    ToolbarUtils.tintToolbar(toolbar,  ContextCompat.getColor(getActivity(), R.color.secondary_text));
                }
            } else {
                multiSelectHelper.getActionMode().invalidate();
            }
        } else {
            if (searchActive) {
                resetSearchState();
            }
            KnownHostEntry entry = entries.get(position);
            if (actionHandler != null) {
                actionHandler.selectKnownHost(entry.host);
            }
        }
    }

    /**
     * Positions are read before clearSelection, because clearing would lose them. They index into
     * entries, so each is turned into a database id before anything rebuilds that list. The boxed
     * ids are then unboxed into the long[] that deleteItems expects.
     */
    public void deleteSelected() {
        List<Long> ids = new ArrayList<>();
        List<Integer> positions = adapter.getSelectedPositions();
        adapter.clearSelection();
        if (positions != null) {
            for (int position : positions) {
                ids.add(entries.get(position).host.getId());
            }
            Long[] idsArray = new Long[ids.size()];
            ids.toArray(idsArray);
            actionHandler.deleteItems(org.apache.commons.lang3.ArrayUtils.toPrimitive(idsArray));
        }
        // entries is not changed here; the rows themselves disappear only once filterHosts
        // rebuilds the list. This call redraws the rows without their checked state.
        adapter.notifyDataSetChanged();
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // Only starts the sync; the spinner stops when the syncing live data observed in
        // onCreateView reports false.
        return () -> ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    protected void setupRecyclerView(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        int horizontalSpaceDp = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpaceDp = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpaceDp, verticalSpaceDp));
        int paddingRightLeft = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        this.recyclerView.setPadding(paddingRightLeft, paddingTop, paddingRightLeft, paddingBottom);

        // This screen hides the activity's floating action button, and it clears and hides the
        // floating menu; either may be missing from the activity, hence the null checks.
        FloatingActionButton floatingActionButton =
                (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }

        FloatingActionMenu floatingActionMenu =
                (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }

        // The adapter gets the same entries list that filterHosts refills.
        adapter = new KnownHostsAdapter(entries, this);
        this.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);
    }

    protected int getEmptyLayoutResId() {
        return R.layout.known_hosts_empty_layout;
    }

    @Override
    public int getTitleResId() {
        return R.string.known_hosts_identities;
    }

    public void setActionHandler(KnownHostsActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * Refetches both lists and rebuilds entries under the current query, then clears any selection
     * because old positions may no longer match. The options menu is invalidated only outside
     * search, and onPrepareOptionsMenu then shows or hides the search item by entry count.
     */
    public void reloadData() {
        this.knownHosts.clear();
        this.knownHosts.addAll(knownHostsDbAdapter.getKnownHostsItems());
        this.hosts.clear();
        this.hosts.addAll(hostsDbAdapter.getItemsForBaseAdapter());
        filterHosts(searchQuery);
        if (adapter != null) {
            adapter.clearSelection();
            adapter.setSearchQuery("");
            adapter.notifyDataSetChanged();
        }
        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Outside selection mode, the first touch selects the row and starts the action mode; while
     * the mode is active, touches act as clicks. It always returns true, so the touch is consumed.
     */
    @Override
    public boolean onItemTouch(int position, Point clickPoint, CheckedChangeListener itemView) {
        adapter.setAnimationDuration(300);
        if (!multiSelectHelper.isActive()) {
            adapter.toggleSelection(position);
            itemView.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
            multiSelectHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, itemView);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                deleteSelected();
                break;
            case R.id.add_to_host:
                // add_to_host is visible only when exactly one row is selected, so index 0 is the
                // chosen row.
                int addPosition = adapter.getSelectedPositions().get(0);
                KnownHostEntry entry = entries.get(addPosition);
                // Split the "[host]:port" form and strip the brackets from the host part
                String[] connection = entry.host.getHost().split(":");
                connection[0] = connection[0].replace("[", "").replace("]", "");
                Host newHost = null;
                // "[a.com]:2222" gives host "a.com" with port 2222 in its SshProperties, while
                // "a.com" or "a.com:" gives a host with no port set. A non-numeric port makes
                // parseInt throw NumberFormatException.
                if (connection.length > 1){
                    if (!TextUtils.isEmpty(connection[1])) {
                        int port = Integer.parseInt(connection[1]);
                        SshProperties sshMobileProperties = new SshProperties(port, null, null, null, null,
                                null, null);
                        newHost = new Host(connection[0], null, sshMobileProperties);
                    } else {
                        newHost = new Host(connection[0]);
                    }
                } else {
                    newHost = new Host(connection[0]);
                }
                newHost.setId(-1L);
                actionHandler.addConnection(newHost);
                break;
            default:
                return false;
        }
        // Both handled actions finish the mode, which runs onDestroyActionMode; an unknown item
        // returns false and leaves the mode open.
        mode.finish();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Taken from the activity once; every later tint call uses this reference.
        this.toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().trackActionModeOpened(AvoTracker.Screen.KNOWN_HOSTS);
        // The helper inflates known_hosts_contextual_menu into the mode.
        return multiSelectHelper.onActionModeCreated(mode, menu, getContextMenuResId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);

            MenuItemImpl searchMenuItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchMenuItem != null) {
                SearchViewHelper helper = new SearchViewHelper(getActivity(), searchMenuItem);
                helper.applyHintTextColor();
                helper.setExpandListener(createExpandListener());
                helper.setQueryTextListener(createQueryListener());
            }
            ThemeUtils.tintMenuIcons(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(R.id.content_frame);
        ViewGroup recyclerLayoutContainer = (ViewGroup) inflater.inflate(R.layout.known_hosts_recycler_fragment
                , fragmentContainer);
        ViewGroup emptyContainer = (ViewGroup) recyclerLayoutContainer.findViewById(R.id.empty_view_container);

        // The empty layout is inflated only when its container exists; otherwise
        // searchEmptyStateHelper stays unbound.
        if (getEmptyLayoutResId() != 0 && emptyContainer != null) {
            View emptyView = inflater.inflate(getEmptyLayoutResId(), emptyContainer);
            searchEmptyStateHelper.bindView(emptyView);
            searchEmptyStateHelper.setTextResId(R.string.empty_hint_known_hosts);
            searchEmptyStateHelper.setSearchView((TextView) rootView.findViewById(R.id.search_hint));
        }

        setupRecyclerView(rootView);
        this.swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.setup(swipeRefreshLayout);
        // Only a pull on the recycler view starts a refresh.
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        emptyStateHelper.attach(getActivity(), recyclerView);

        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        AppSettings.getInstance().getSyncingLiveData().observe(getViewLifecycleOwner(), value -> setRefreshing(value));

        return rootView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The mode can also close by back or done, not only after an action, so the selection is
        // cleared here. The list is redrawn only when something is still selected.
        multiSelectHelper.onActionModeDestroyed();
        if (searchActive) {
            ToolbarUtils.tintToolbar(toolbar, ContextCompat.getColor(getActivity(), R.color.secondary_text));
        }
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        emptyStateHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        // add_to_host is shown only for a single selection whose known host is not flagged as in
        // hosts.
        if (selectedPositions.size() == 1 && !entries.get(selectedPositions.get(0)).host.getIsInHosts()) {
            menu.findItem(R.id.add_to_host).setVisible(true);
        } else {
            menu.findItem(R.id.add_to_host).setVisible(false);
        }

        // Title is the d_selected string formatted with the number of selected rows.
        mode.setTitle(getString(R.string.d_selected, selectedPositions.size()));
        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.search) != null) {
            // Search is hidden when there are no entries; after a reload during active search the
            // menu is not invalidated, so it keeps its current state.
            menu.findItem(R.id.search).setVisible(entries.size() > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swipe refresh is enabled only when sync is available, and this is checked again on every
        // resume.
        if (!AppSettings.getInstance().isSyncAvailable()) {
            this.swipeRefreshLayout.setEnabled(false);
        } else {
            this.swipeRefreshLayout.setEnabled(true);
        }

        // Reloads on every resume so that changes made on other screens appear.
        reloadData();
    }
}
