/*
 * Shows saved port-forwarding rules as a sectioned list, with search, multi-select actions and a
 * button for adding a rule. reloadRules reads every rule from the database adapter into ruleItems,
 * using the current port-forwarding session ids. applyFilter narrows those rules by the search
 * query, and setRuleItems rebuilds listItems with section headers. The adapter holds that same
 * listItems list, so each rebuild is followed by notifyDataSetChanged. A long press starts the
 * contextual action mode, and this fragment, as its callback, picks the visible actions and sends
 * them to the presenter or SessionManager. Event bus delivery only happens between onResume and
 * onPause.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.navigation.QuickConnectEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.ui.EmptyHintController;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.history.ActionModeHolder;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts both as the action mode callback and as the adapter's row listener, so every position it
 * receives indexes directly into listItems.
 */
public class PortForwardingFragment extends Fragment implements TitleProvider, ActionMode.Callback, PortForwardingRulesAdapter.RuleActionListener {

    //general UI
    private RecyclerView recyclerView;
    /**
     * Built in initRecyclerView around the listItems instance itself, so changes to that list only
     * show after a notify call.
     */
    protected PortForwardingRulesAdapter adapter;
    protected FloatingActionButton fab;
    /**
     * Stays null until setPresenter is called; onItemClick checks for null, while the action-mode
     * paths call it directly.
     */
    private BasePortForwardingPresenter presenter;

    private MenuItemImpl searchMenuItem;
    private Toolbar toolbar;
    private MultiSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Header texts loaded in initRecyclerView and copied into new header rows on every
     * fillListItems call.
     */
    private String activeTitle, inactiveTitle;

    private GridColumnAdjuster gridColumnAdjuster = new GridColumnAdjuster();
    /**
     * Resolved once, when the fragment object is constructed.
     */
    private PFRulesDBAdapter dbAdapter = ServiceLocator.getInstance().getPfRulesDb();

    /**
     * Flattened rows as the adapter shows them: header rows mixed with rule rows, in display
     * order.
     */
    protected List<PortForwardingRulesAdapter.RuleItem> listItems = new ArrayList<>();
    /**
     * Unfiltered rules from the last reload; filtering always starts from this list, never from
     * listItems.
     */
    protected List<PFRuleViewItem> ruleItems = new ArrayList<>();
    protected ActionModeHolder actionModeHelper = new ActionModeHolder();

    /**
     * Last search text, kept so that reloadRules re-applies the same filter after data changes.
     */
    private String query = "";
    /**
     * True while the search view is expanded; reloadRules then skips invalidateOptionsMenu, so a
     * refreshed menu cannot hide the open search item.
     */
    private boolean searchActive = false;
    private EmptyHintController emptyViewHelper = new EmptyHintController();

    @Override
    public int getTitleResId() {
        return R.string.port_forwarding;
    }

    /**
     * Stores the query first so later reloads use it, then filters and redraws if the view exists.
     */
    private void onQueryChanged(String query) {
        this.query = query;
        applyFilter(query);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The query is lower-cased with a fixed English locale to match the field comparisons. The
     * empty hint gets the raw query so it can reflect the search.
     */
    private void applyFilter(String query) {
        List<PFRuleViewItem> items = filterRules(query.toLowerCase(Locale.ENGLISH));
        setRuleItems(items);
        emptyViewHelper.update(listItems.size() == 0, query);
    }

    /**
     * Words are OR-ed: a rule is kept if any word is a substring of its URI, description, host or
     * label. Results are grouped by the first word that matched, not by the original order. For
     * example, "web db" gives the rules matching "web" first, then those matching only "db". A
     * leading space makes split return an empty first word, and that word matches any rule with a
     * non-null field.
     */
    protected List<PFRuleViewItem> filterRules(String query) {
        List<PFRuleViewItem> filteredItems = new ArrayList<>(ruleItems.size());
        if (query.isEmpty()) {
            filteredItems.addAll(ruleItems);
        } else {
            // fillListItems adds each header only once, so the grouping shown in the list follows
            // the order built here.
            for (String word : query.split("\\s+")) {
                for (PFRuleViewItem item : ruleItems) {
                    addIfUriMatches(filteredItems, word, item);
                    addIfDescriptionMatches(filteredItems, word, item);
                    addIfHostMatches(filteredItems, word, item);
                    addIfLabelMatches(filteredItems, word, item);
                }
            }
        }
        return filteredItems;
    }

    /**
     * Each of the four match helpers skips a null field, compares in lower case, and relies on
     * contains to keep an item from being added twice.
     */
    private void addIfDescriptionMatches(final List<PFRuleViewItem> items, final String query, final PFRuleViewItem item) {
        String descirpiton = item.getDescription();
        if (descirpiton != null && descirpiton.toLowerCase(Locale.ENGLISH).contains(query)) {
            if (!items.contains(item))
                items.add(item);
        }
    }

    private void addIfHostMatches(final List<PFRuleViewItem> items, final String query, final PFRuleViewItem item) {
        String host = item.getHost();
        if (host != null && host.toLowerCase(Locale.ENGLISH).contains(query)) {
            if (!items.contains(item))
                items.add(item);
        }
    }

    private void addIfLabelMatches(final List<PFRuleViewItem> items, final String query, final PFRuleViewItem item) {
        String label = item.getLabel();
        if (label != null && label.toLowerCase(Locale.ENGLISH).contains(query)) {
            if (!items.contains(item))
                items.add(item);
        }
    }

    /**
     * Matches against the whole URI string, so any part of it found in the text can be searched.
     */
    private void addIfUriMatches(final List<PFRuleViewItem> items, final String query, final PFRuleViewItem item) {
        URI uri = item.getUri();
        if (uri != null && uri.toString().toLowerCase(Locale.ENGLISH).contains(query)) {
            if (!items.contains(item))
                items.add(item);
        }
    }

    /**
     * Expanding the search tints the toolbar for the theme and hides the button. Collapsing
     * restores both and resets the query and the flag. A BooleanFlag is posted on the event bus
     * each time: false on expand, true on collapse.
     */
    private MenuItem.OnActionExpandListener createActionExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(getContext(), R.attr.toolbarElementColor));
                // A null query tells the hint helper to show its normal text instead of search
                // text.
                emptyViewHelper.update(listItems.size() == 0, null);
                fab.show(true);
                query = "";
                searchActive = false;
                EventBusProvider.getInstance().post(new BooleanFlag(true));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Theme id 0 gets black toolbar elements; every other theme id gets white.
                if (AppSettings.getInstance().getThemeId() == 0) {
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_black));
                } else {
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_white));
                }
                fab.hide(true);
                searchActive = true;
                EventBusProvider.getInstance().post(new BooleanFlag(false));
                return true;
            }
        };
    }

    /**
     * Typing and submitting both go through onQueryChanged, so results update live; returning true
     * marks the event as handled.
     */
    private SearchView.OnQueryTextListener createQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                onQueryChanged(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                onQueryChanged(query);
                return true;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
        // The toolbar belongs to the host activity's layout, not to this fragment's view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The swipeable recycler layout is inflated straight into content_frame of the grid
        // layout, and the views below are looked up inside that combined tree.
        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        ViewGroup swipableRv = (ViewGroup) inflater.inflate(R.layout.swipable_recycler_fragment,
                (FrameLayout) rootView.findViewById(R.id.content_frame));

        ViewGroup root = (ViewGroup) swipableRv.findViewById(R.id.empty_view_container);
        // The empty-state view is only bound when its container exists, so the hint controller may
        // stay unbound.
        if (getEmptyLayoutId() != 0 && root != null) {
            View emptyLayout = inflater.inflate(getEmptyLayoutId(), root);
            emptyViewHelper.bindView(emptyLayout);
            emptyViewHelper.setTextResId(R.string.empty_hint_pfrules);
            emptyViewHelper.setSearchView((TextView) rootView.findViewById(R.id.search_hint));
        }

        initRecyclerView(rootView);
        initFloatingButtons();

        swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.setup(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
        // Detached again in onDestroyView, matching the view lifecycle.
        gridColumnAdjuster.attach(getActivity(), recyclerView);
        // Observes sync progress with the view lifecycle, so the refresh spinner follows sync
        // state only while this view exists; swipeRefreshLayout must be assigned first.
        AppSettings.getInstance().getSyncInProgress().observe(getViewLifecycleOwner(), (enabled) -> updateRefreshing(enabled));

        return rootView;
    }

    private int getEmptyLayoutId() {
        return R.layout.port_forwarding_empty_layout;
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        activeTitle = getString(R.string.active_pf_rules);
        inactiveTitle = getString(R.string.inactive_pf_rules);

        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpace, verticalSpace));
        // Passes this fragment as the row listener, which routes clicks, long clicks and item
        // actions back here.
        adapter = new PortForwardingRulesAdapter(listItems, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The LiveData value may be null; null counts as not refreshing.
     */
    private void updateRefreshing(Boolean enable) {
        swipeRefreshLayout.setRefreshing(enable != null && enable);
    }

    /**
     * Pull-to-refresh only starts a full sync; the spinner is switched off through the observed
     * sync state, not here.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Clears and hides the activity's floating action menu so that only the single add button is
     * used here. updateEmptyView then decides whether that button should be shown.
     */
    protected void initFloatingButtons() {
        FloatingActionMenu mFabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (mFabMenu != null) {
            mFabMenu.removeAllMenuButtons();
            mFabMenu.hideMenuButton(false);
        }
        fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.setOnClickListener(view -> onFabClicked(view));
            fab.setEnabled(true);
        }
        updateEmptyView();
    }

    private void onFabClicked(View view) {
        openNewRuleScreen();
    }

    /**
     * Puts the editor in content_frame and adds the change to the back stack, so Back returns to
     * this list.
     */
    private void replaceFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void openNewRuleScreen() {
        // Records the analytics event before opening the rule editor.
        AvoTracker.trackNewRule();
        replaceFragment(RuleEditFragment.newInstance(null));
    }

    // Each section header is added once, right before the first rule of its kind.
    private void fillListItems(List<PFRuleViewItem> ruleItems) {
        // Both headers are new objects on every call; setting a header to null marks it as already
        // added. For example, rules [A active, B inactive, C active] give [active header, A,
        // inactive header, B, C].
        PortForwardingRulesAdapter.RuleItem inactiveSectionTitleItem = new PortForwardingRulesAdapter.RuleItem(inactiveTitle);
        PortForwardingRulesAdapter.RuleItem activeSectionTitleItem = new PortForwardingRulesAdapter.RuleItem(activeTitle);
        for (PFRuleViewItem item : ruleItems) {
            if (item.isActive()) {
                if (activeSectionTitleItem != null) {
                    listItems.add(activeSectionTitleItem);
                    activeSectionTitleItem = null;
                }
            } else {
                if (inactiveSectionTitleItem != null) {
                    listItems.add(inactiveSectionTitleItem);
                    inactiveSectionTitleItem = null;
                }
            }
            listItems.add(new PortForwardingRulesAdapter.RuleItem(item));
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        // A long press is handled like a touch with no point given.
        return onItemTouch(position, null, checkedChangeListener);
    }

    /**
     * In action mode a click toggles the row, ends the mode when nothing stays selected, or
     * otherwise calls invalidate so onPrepareActionMode updates the actions. Outside action mode
     * only view type 1 rows start a session for their rule.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        if (actionModeHelper.isActive()) {
            // Selection animations use 300 ms here; deleteSelected and onItemAction set 0 before
            // clearing rows.
            adapter.setAnimationDuration(300L);
            adapter.toggleSelection(position);
            checkedChangeListener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectedCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            PortForwardingRulesAdapter.RuleItem ruleItem = listItems.get(position);
            if (presenter != null && ruleItem.getViewType() == 1) {
                presenter.startRuleSession(ruleItem.item, ruleItem.item.getId());
            }
        }
    }

    /**
     * The first touch selects the row before starting action mode, so onPrepareActionMode always
     * sees at least one selection. Later touches act like clicks.
     */
    @Override
    public boolean onItemTouch(int position, Point clickPosition, CheckedChangeListener checkedChangeListener) {
        adapter.setAnimationDuration(300L);
        if (!actionModeHelper.isActive()) {
            adapter.toggleSelection(position);
            checkedChangeListener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeHelper.startActionMode(((AppCompatActivity) getActivity()), this);
        } else {
            onItemClick(position, checkedChangeListener);
        }
        return true;
    }

    /**
     * Only runs when the button is hidden. It shows the button if any saved host is not local;
     * otherwise it switches the empty hint to the text for having no hosts.
     */
    protected void updateEmptyView() {
        if (fab != null && fab.isHidden()) {
            List<Host> hosts = ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter();
            for (Host host : hosts) {
                if (host.getType() != ConnectionType.local) {
                    fab.show(false);
                    break;
                }
            }
            if (!fab.isShown())
                emptyViewHelper.setTextResId(R.string.empty_hint_pfrules_no_hosts);
        }
    }

    /**
     * Connect uses only the first selected position; close disconnects the session of every
     * selected rule. Each handled action finishes the mode, which clears the selection in
     * onDestroyActionMode. Unknown ids return false and keep the mode open.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.connect:
                List<Integer> selectedItems = adapter.getSelectedPositions();
                PFRuleViewItem ruleItem = listItems.get(selectedItems.get(0)).item;
                presenter.startRuleSession(ruleItem, ruleItem.getId());
                break;
            case R.id.close:
                for (int position : adapter.getSelectedPositions()) {
                    PFRuleViewItem pfRuleViewItem = listItems.get(position).item;
                    SessionManager.getInstance().disconnectPFSession(pfRuleViewItem.getId());
                }
                break;
            case R.id.edit:
                editSelected();
                break;
            case R.id.delete:
                deleteSelected();
                break;
            default:
                return false;
        }
        mode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().trackActionMode(AvoTracker.Screen.PORT_FORWARDING);
        // The holder inflates the contextual menu; the button is hidden only if the mode was
        // actually created.
        boolean result = actionModeHelper.onActionModeCreated(mode, menu, getContextMenuId());
        if (result) {
            fab.hide(true);
        }
        return result;
    }

    public int getContextMenuId() {
        return R.menu.pfrules_contextual_menu;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);

            // The search item is cast to MenuItemImpl before it is passed to SearchViewHelper.
            searchMenuItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchMenuItem != null) {
                SearchViewHelper helper = new SearchViewHelper(getActivity(), searchMenuItem);
                helper.applyHintTextColor();
                helper.setExpandListener(createActionExpandListener());
                helper.setQueryTextListener(createQueryTextListener());
            }

            ThemeUtils.tintMenuIcons(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Shows the button again and clears any leftover selection, redrawing the rows so their
        // checked state resets.
        actionModeHelper.onActionModeDestroyed();
        fab.show(true);
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        gridColumnAdjuster.detach();
        super.onDestroyView();
    }

    /**
     * Reacts to the new-item hotkey event while registered: it opens the editor and posts a toast
     * event for the activity.
     */
    @Subscribe
    public void onNewItemEvent(QuickConnectEvents.NewItemEvent ignoredEvent) {
        openNewRuleScreen();
        EventBusProvider.getInstance().post(new SshNavigationDrawerActivity.HotkeyToastEvent(getString(R.string.hotkey_new_rule_toast)));
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so events are not delivered while the fragment
        // is paused.
        EventBusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * The title shows the selection count. With one selection, the lines after the first check set
     * the final state: connect if the rule is inactive, close if it is active, and edit is always
     * shown. With several selections, connect appears only if all are inactive, close only if all
     * are active, and edit is hidden. For example, one active and one inactive rule show neither
     * connect nor close.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedItems = adapter.getSelectedPositions();

        mode.setTitle(getString(R.string.d_selected, selectedItems.size()));

        menu.setGroupVisible(R.id.menu_group_individual, selectedItems.size() == 1);
        if (selectedItems.size() == 1) {
            // Only the first selected position is checked against the adapter's item count before
            // the list is indexed.
            if (selectedItems.get(0) >= 0 && selectedItems.get(0) < adapter.getItemCount()) {
                boolean allActive = true;
                for (long viewPosition : selectedItems) {
                    allActive = allActive && listItems.get((int) viewPosition).item.isActive();
                }
                menu.setGroupVisible(R.id.menu_group_individual, allActive);
                menu.findItem(R.id.close).setVisible(allActive);
            }
            PFRuleViewItem viewItem = listItems.get(selectedItems.get(0)).item;
            boolean active = viewItem.isActive();

            menu.setGroupVisible(R.id.menu_group_individual, true);
            menu.findItem(R.id.connect).setVisible(!active);
            menu.findItem(R.id.close).setVisible(active);
            menu.findItem(R.id.edit).setVisible(true);
        } else {
            if (selectedItems.get(0) >= 0 && selectedItems.get(0) < adapter.getItemCount()) {
                boolean allActive = true;
                boolean allInactive = true;
                for (long viewPosition : selectedItems) {
                    allActive = allActive && listItems.get((int) viewPosition).item.isActive();
                    allInactive = allInactive && !listItems.get((int) viewPosition).item.isActive();
                    // Stops as soon as the selection is mixed, because neither flag can become
                    // true again.
                    if (!allActive && !allInactive) {
                        break;
                    }
                }
                menu.setGroupVisible(R.id.menu_group_individual, allActive);
                menu.findItem(R.id.connect).setVisible(allInactive);
                menu.findItem(R.id.close).setVisible(allActive);
            }
            menu.findItem(R.id.edit).setVisible(false);
        }

        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    /**
     * ids runs parallel to the selection, and -1 is left for header rows and for shared rules the
     * user may not edit. For example, a header at position 0 and rule 7 at position 1 give [-1,
     * 7]. If any shared rule is blocked, only an alert is shown and nothing is deleted. The list
     * is reloaded in both cases.
     */
    public void deleteSelected() {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        if (selectedItems.size() == 0) {
            return;
        }
        adapter.setAnimationDuration(0L);
        long[] ids = new long[selectedItems.size()];
        boolean containsSharedItems = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            ids[i] = -1L;
            int position = selectedItems.get(i);
            if (listItems.get(position).getViewType() == 1) {
                if (listItems.get(position).item.isShared() && !AppSettings.getInstance().canEditSharedHosts()) {
                    containsSharedItems = true;
                } else {
                    ids[i] = listItems.get(position).item.getId();
                }
            }
        }
        if (containsSharedItems) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_shared_item_alert_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            presenter.deleteItems(ids, true);
        }
        reloadRules();
    }

    /**
     * Acts only when exactly one row is selected; the rule id is narrowed to int for the
     * presenter.
     */
    public void editSelected() {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        if (selectedItems == null || selectedItems.size() != 1) {
            return;
        }
        PortForwardingRulesAdapter.RuleItem ruleItem = listItems.get(selectedItems.get(0));
        if (ruleItem.getViewType() == 1) {
            presenter.onItemSelected(((int) ruleItem.item.getId()));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.search) != null) {
            // listItems also counts headers, so the search item stays visible whenever at least
            // one rule row is shown.
            menu.findItem(R.id.search).setVisible(listItems.size() > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before reloading so that session events arriving after resume are received.
        EventBusProvider.getInstance().register(this);
        reloadRules();
    }

    /**
     * Rule rows depend on SessionManager's port-forwarding session ids, so the list is rebuilt
     * once its service connects.
     */
    @Subscribe
    public void onSessionStorageServiceConnected(
            SessionManager.OnSessionStorageServiceConnectedEvent ignoredEvent) {
        reloadRules();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh is enabled only when pro is enabled, and is disabled otherwise.
            boolean proEnabled = AppSettings.getInstance().isProEnabled();
            if (!proEnabled) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }

    public void reloadRules() {
        ruleItems.clear();
        // Passes the ids of the current port-forwarding sessions to the database adapter along
        // with the rule query.
        ruleItems.addAll(dbAdapter.getItemsForBaseAdapter(SessionManager.getInstance().getPFSessionsIds()));
        applyFilter(query);
        if (adapter != null) adapter.notifyDataSetChanged();
        // Refreshes the options menu so the search item's visibility follows the new row count.
        if (getActivity() != null && !searchActive) getActivity().invalidateOptionsMenu();
    }

    /**
     * Acts only on an in-range active rule whose id is among the current session ids. It
     * disconnects that session and, if action mode is open, clears the selection without animation
     * and ends the mode.
     */
    @Override
    public void onItemAction(int position) {
        List<Integer> pfSessionKeys = SessionManager.getInstance().getPFSessionsIds();
        if (listItems.size() > position) {
            PortForwardingRulesAdapter.RuleItem item = listItems.get(position);
            PFRuleViewItem pfRuleViewItem = item.item;
            if (pfRuleViewItem != null && pfRuleViewItem.isActive() && pfSessionKeys.contains((int) item.item.getId())) {
                SessionManager.getInstance().getPFSessionById(pfRuleViewItem.getId());
                SessionManager.getInstance().disconnectPFSession(pfRuleViewItem.getId());
                if (actionModeHelper != null && actionModeHelper.isActive()) {
                    adapter.setAnimationDuration(0L);
                    adapter.clearSelection();
                    actionModeHelper.finishActionMode();
                }
            }
        }
    }

    /**
     * Does not notify the adapter; callers such as onQueryChanged and reloadRules do that
     * afterwards.
     */
    public void setRuleItems(List<PFRuleViewItem> ruleItems) {
        listItems.clear();
        fillListItems(ruleItems);
    }

    public void setPresenter(BasePortForwardingPresenter presenter) {
        this.presenter = presenter;
    }
}
