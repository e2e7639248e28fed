package com.server.auditor.ssh.client.identity;

import android.app.Activity;
import android.content.Intent;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyCallback;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleter;
import com.server.auditor.ssh.client.history.ActionModeHolder;
import com.server.auditor.ssh.client.keymanager.KeyGroup;
import com.server.auditor.ssh.client.keymanager.LocalIdentifiable;
import com.server.auditor.ssh.client.keymanager.SshKeyChooserLauncher;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.selector.SelectListFragment;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keychain list: the visible identities, then the SSH keys (and the team's multi-keys), each list under its header,
 * filtered by the search query. A tap hands the identity or key to the item listener (the
 * editors that pick one); without one (the main window's keychain) it opens the identity's or
 * the key's editor, a long press selects items to delete, and the floating menu adds an
 * identity or generates a key. The subclasses pick one kind and hook into the list's states.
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
    /** The selection mode (started by a long press on an item). */
    protected final ActionModeHolder actionModeHelper = new ActionModeHolder();
    /** The running selection mode, or null. */
    private ActionMode actionMode;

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
    public void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
        setupFloatingMenu();
        loadData();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        FloatingActionMenu floatingMenu = requireActivity().findViewById(R.id.floating_action_menu);
        if (floatingMenu != null) {
            floatingMenu.hideMenuButton(false);
        }
        super.onPause();
    }

    @Subscribe
    public void onIdentitiesChanged(IdentitiesChangedEvent event) {
        if (actionMode != null) {
            actionMode.finish();
        }
        loadData();
    }

    /** The keychain's floating menu: a new identity, a generated key or an imported key file (the pickers offer none). */
    private void setupFloatingMenu() {
        hideFloatingButtons(requireActivity());
        FloatingActionMenu floatingMenu = requireActivity().findViewById(R.id.floating_action_menu);
        if (floatingMenu == null) {
            return;
        }
        floatingMenu.removeAllMenuButtons();
        if (itemListener != null) {
            floatingMenu.hideMenuButton(false);
            return;
        }
        addFabOption(floatingMenu, R.layout.keychain_new_identity_menu_button, () -> identityActions.showEditor(0, null));
        addFabOption(floatingMenu, R.layout.keychain_generate_key_menu_button,
                () -> startActivity(new Intent(requireActivity(), SshKeyGenActivity.class)));
        addFabOption(floatingMenu, R.layout.keychain_import_key_menu_button,
                () -> new SshKeyChooserLauncher(requireContext(), this).openKeyChooser());
        floatingMenu.showMenuButton(false);
    }

    /** The key file picked in the key chooser opens in the key editor, as a key file opened from another app. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, data.getData(), requireActivity(), SshKeyManagerChangeActivity.class));
        }
    }

    /** Hides the main window's floating menu and button, for a screen that offers neither. */
    public static void hideFloatingButtons(Activity activity) {
        FloatingActionMenu floatingMenu = activity.findViewById(R.id.floating_action_menu);
        if (floatingMenu != null) {
            floatingMenu.hideMenuButton(false);
        }
        FloatingActionButton fab = activity.findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.hide(false);
        }
    }

    /** Adds a button (inflated from the layout) to a floating menu; a tap closes the menu and performs the action. */
    public static void addFabOption(FloatingActionMenu floatingMenu, int layoutId, SelectAction action) {
        FloatingActionButton fab = (FloatingActionButton)
                LayoutInflater.from(floatingMenu.getContext()).inflate(layoutId, floatingMenu, false);
        fab.setOnClickListener(v -> {
            floatingMenu.close(true);
            action.perform();
        });
        floatingMenu.addMenuButton(fab);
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
        List<KeyGroup> keyGroups = getKeyGroups(query);
        if (!keys.isEmpty() || !keyGroups.isEmpty()) {
            items.add(new IdentityListAdapter.ListItem(getString(R.string.keys)));
            for (LocalIdentifiable key : keys) {
                items.add(new IdentityListAdapter.ListItem(key));
            }
            for (KeyGroup keyGroup : keyGroups) {
                items.add(new IdentityListAdapter.ListItem(keyGroup));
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

    /** The vault's multi-keys, each under the team's name (in the main window's keychain; the pickers list none). */
    protected List<KeyGroup> getKeyGroups(String query) {
        List<KeyGroup> result = new ArrayList<>();
        String teamName = new String(AppSettings.getInstance().getSecureStorage()
                .getBytes2("7465616D5F696E666F5F6E616D65", new byte[0]), StandardCharsets.UTF_8);
        if (keyCallback != null && matches(teamName, query)) {
            for (MultiKeyDBModel model : ServiceLocator.getInstance().getMultiKeyDb().getItemListWhichNotDeleted()) {
                result.add(KeyGroup.factory.create(model, teamName));
            }
        }
        return result;
    }

    private static boolean matches(String title, String query) {
        return TextUtils.isEmpty(query) || (title != null
                && title.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)));
    }

    /**
     * A tap: in the selection mode the item is selected; else the identity or key goes to the
     * item listener, or without one its editor opens (a multi-key's: the team's public keys).
     */
    public void onItemSelected(int position, CheckedChangeListener listener) {
        IdentityListAdapter.ListItem item = items.get(position);
        Object selected = item.identity != null ? item.identity : item.sshKey;
        if (actionModeHelper.isActive()) {
            onItemLongClick(position, null, listener);
        } else if (selected != null && itemListener != null) {
            itemListener.onItemSelected(selected);
        } else if (item.identity != null) {
            identityActions.onItemSelected(item.identity.getId());
        } else if (item.sshKey != null) {
            Intent intent = new Intent(requireActivity(), SshKeyManagerChangeActivity.class);
            intent.setAction("edit");
            intent.putExtra("ssh_key_extra", (android.os.Parcelable) item.sshKey);
            intent.putExtra("idOfKeyOfDataBase", item.sshKey.getId());
            startActivity(intent);
        } else if (item.keyGroup != null) {
            keyCallback.onKeyAction(item.keyGroup);
        }
    }

    /** A long press (or a tap on the icon) selects the identity or key and starts the selection mode. */
    public boolean onItemLongClick(int position, Point point, CheckedChangeListener listener) {
        if (items.get(position).getViewType() < 0) {
            return false;
        }
        adapter.toggleSelection(position);
        listener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
        actionModeHelper.updateForSelection((AppCompatActivity) requireActivity(), this, adapter.getSelectedCount());
        return true;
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
        actionMode = mode;
        onSelectionStart();
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete);
        return actionModeHelper.onActionModeCreated(mode, menu, 0);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getString(R.string.d_selected, adapter.getSelectedCount()));
        return true;
    }

    /** Delete: the selected identities (shared ones only by the team's owner) and keys (asking when hosts use them). */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.delete) {
            return false;
        }
        List<Long> identityIds = new ArrayList<>();
        List<IdentityListAdapter.ListItem> picked = new ArrayList<>();
        for (int position : adapter.getSelectedPositions()) {
            picked.add(items.get(position));
        }
        for (IdentityListAdapter.ListItem selected : picked) {
            if (selected.identity != null) {
                identityIds.add(selected.identity.getId());
            } else if (selected.sshKey != null) {
                keyDeleter.deleteWithConfirmation(selected.sshKey, true);
            }
        }
        long[] ids = new long[identityIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = identityIds.get(i);
        }
        identityActions.deleteLocalIdentities(requireContext(), ids);
        mode.finish();
        loadData();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        actionModeHelper.onActionModeDestroyed();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        onSelectionEnd();
    }

    @Override
    public int getTitleResId() {
        return R.string.keychain;
    }
}
