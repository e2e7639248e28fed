package com.server.auditor.ssh.client.identity;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyCallback;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleter;
import com.server.auditor.ssh.client.keymanager.LocalIdentifiable;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.selector.SelectListFragment;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keychain list: the visible identities, then the SSH keys, each list under its header,
 * filtered by the search query. A tap hands the identity or key to the item listener (the
 * editors that pick one); the subclasses pick one kind and hook into the list's states.
 */
public class BaseSelectFragment extends BaseFragment
        implements TitleProvider, ActionMode.Callback, HostGroupItemCallback {

    /** An action offered by a list screen's floating button (a new identity, key, snippet...). */
    public interface SelectAction {
        void perform();
    }

    /** Posted when identities or keys were added or deleted elsewhere. */
    public static class IdentitiesChangedEvent {
    }

    protected RecyclerView recyclerView;
    protected final List<IdentityListAdapter.ListItem> items = new ArrayList<>();
    protected IdentityListAdapter adapter;

    private TextView emptyTitle;
    private String query = "";
    private SelectListFragment.ItemListener<Object> itemListener;
    private IdentityActionsHelper identityActions;
    private SshKeyCallback keyCallback;
    private SshKeyDeleter keyDeleter;

    public void setItemListener(SelectListFragment.ItemListener<Object> itemListener) {
        this.itemListener = itemListener;
    }

    public void setIdentityActions(IdentityActionsHelper identityActions) {
        this.identityActions = identityActions;
    }

    public void setKeyCallback(SshKeyCallback keyCallback) {
        this.keyCallback = keyCallback;
    }

    public void setKeyDeleter(SshKeyDeleter keyDeleter) {
        this.keyDeleter = keyDeleter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new IdentityListAdapter(items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                onListScrolled();
            }
        });
        emptyTitle = view.findViewById(R.id.empty_title);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /** Reads the list again for the current query. */
    protected void loadData() {
        onRefreshStart();
        items.clear();
        List<Identity> identities = getIdentities(query);
        if (!identities.isEmpty()) {
            items.add(new IdentityListAdapter.ListItem(getString(R.string.identities)));
            for (Identity identity : identities) {
                items.add(new IdentityListAdapter.ListItem(identity));
            }
        }
        onKeysLoadStart();
        List<LocalIdentifiable> keys = getKeys(query);
        if (!keys.isEmpty()) {
            items.add(new IdentityListAdapter.ListItem(getString(R.string.keys)));
            for (LocalIdentifiable key : keys) {
                items.add(new IdentityListAdapter.ListItem(key));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyTitle != null) {
            emptyTitle.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (items.isEmpty()) {
            onEmptyStateShown();
        } else {
            onEmptyStateHidden();
        }
        onRefreshEnd();
        onDataLoaded();
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
        loadData();
    }

    /** The visible identities whose title holds the query. */
    protected List<Identity> getIdentities(String query) {
        List<Identity> result = new ArrayList<>();
        for (IdentityDBModel model : ServiceLocator.getInstance().getIdentityDb().getItemListWhichNotDeleted()) {
            if (model.isVisible() && matches(model.getTitle(), query)) {
                result.add(model.convertToIdentity());
            }
        }
        return result;
    }

    /** The SSH keys whose title holds the query. */
    protected List<LocalIdentifiable> getKeys(String query) {
        List<LocalIdentifiable> result = new ArrayList<>();
        for (Object key : ServiceLocator.getInstance().getSshKeyDb().getItemListWhichNotDeleted()) {
            if (key instanceof LocalIdentifiable && matches(((LocalIdentifiable) key).getTitle(), query)) {
                result.add((LocalIdentifiable) key);
            }
        }
        return result;
    }

    private static boolean matches(String title, String query) {
        return TextUtils.isEmpty(query) || (title != null
                && title.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)));
    }

    /** A tap: the identity or key goes to the item listener. */
    public void onItemSelected(int position, CheckedChangeListener listener) {
        IdentityListAdapter.ListItem item = items.get(position);
        Object selected = item.identity != null ? item.identity : item.sshKey;
        if (selected != null && itemListener != null) {
            itemListener.onItemSelected(selected);
        }
    }

    public boolean onItemLongClick(int position, Point point, CheckedChangeListener listener) {
        return false;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        onItemSelected(position, listener);
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        return onItemLongClick(position, null, listener);
    }

    @Override
    public boolean onItemTouch(int position, Point point, CheckedChangeListener listener) {
        return onItemLongClick(position, point, listener);
    }

    protected void onDataLoaded() {
    }

    protected void onRefreshStart() {
    }

    protected void onRefreshEnd() {
    }

    protected void onKeysLoadStart() {
    }

    protected void onSelectionStart() {
    }

    protected void onSelectionEnd() {
    }

    protected void onListScrolled() {
    }

    protected void onEmptyStateShown() {
    }

    protected void onEmptyStateHidden() {
    }

    protected void showAddButton() {
    }

    protected void hideAddButton() {
    }

    protected int getEmptyHintResId() {
        return R.string.identity_select_empty_title;
    }

    protected IdentityListAdapter.ListItem getSearchFilter() {
        return null;
    }

    protected IdentityListAdapter.ListItem getSortFilter() {
        return null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        onSelectionStart();
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        onSelectionEnd();
    }

    @Override
    public int getTitleResId() {
        return R.string.keychain;
    }
}
