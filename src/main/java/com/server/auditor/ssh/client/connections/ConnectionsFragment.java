/*
 * Lists the terminal sessions that SessionManager reports as active and passes the user's actions
 * on them to a TerminalItemActions listener set from outside. The list is rebuilt from the session
 * source when the view is created, on every resume, and on each ConnectionsChangedEvent received
 * while resumed. A tap reopens a session, or toggles its selection while the action mode held by
 * actionHelper is active. idsOf turns selected positions into session ids before they reach the
 * listener. Subclasses can change the session source, the adapter and the contextual menu through
 * the protected hooks.
 */
package com.server.auditor.ssh.client.connections;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.identity.BaseSelectFragment;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.fragments.containers.ContainerListener;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.history.ActionModeHolder;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.terminal.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The open terminal sessions: a tap opens one, a row's Close ends it, a long press selects them for
 * closing (one session of a saved host also for editing that host), the menu closes all.
 * SnippetExecutionFragment and SnippetTargetSelectionFragment show the same list to run a snippet on.
 */
public class ConnectionsFragment extends Fragment implements TitleProvider,
        TerminalItemsAdapter.TerminalItemListener, ActionMode.Callback {

    /**
     * The adapter is built on this same list object, so refreshConnections refills it in place and
     * then only needs to notify the adapter; adapter positions index straight into it.
     */
    protected final List<TerminalItemsAdapter.TerminalItem> connections = new ArrayList<>();
    protected final ActionModeHolder actionHelper = new ActionModeHolder();
    protected TerminalItemsAdapter adapter;
    protected RecyclerView recyclerView;

    /**
     * Either listener may be null; without a connection listener, Close, Close all and Edit do
     * nothing.
     */
    private TerminalItemActions connectionListener;
    private ContainerListener containerListener;

    public void setConnectionListener(TerminalItemActions connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.active_connections_fragment;
    }

    /** The menu of the action mode on the selected sessions. */
    public int getContextMenuRes() {
        return R.menu.connections_contextual_menu;
    }

    /**
     * Subclasses can override this to list a different set of sessions; refreshConnections reads
     * it again on every refresh.
     */
    protected List<ActiveConnection> getActiveConnections() {
        return SessionManager.getInstance().getActiveTerminalConnection();
    }

    protected TerminalItemsAdapter createAdapter() {
        return new TerminalItemsAdapter(connections, this);
    }

    /**
     * Clears and refills the list on every call rather than diffing it. The adapter check matters
     * because the view, and with it the adapter, may not exist yet when this is called.
     */
    public void refreshConnections() {
        connections.clear();
        for (ActiveConnection connection : getActiveConnections()) {
            connections.add(new TerminalItemsAdapter.TerminalItem(connection));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connections_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Fills the list before the view is returned, so the first layout already shows the rows.
        refreshConnections();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only between resume and pause means events are delivered only while the
        // screen is in front; the refresh that follows catches up on sessions that changed while
        // it was paused.
        EventBusProvider.getInstance().register(this);
        refreshConnections();
        BaseSelectFragment.hideFloatingButtons(requireActivity());
    }

    @Override
    public void onPause() {
        EventBusProvider.getInstance().unregister(this);
        // Ends any selection when the screen leaves the front, so the selection mode does not
        // outlive the pause.
        actionHelper.finishActionMode();
        super.onPause();
    }

    /**
     * MAIN delivery puts the refresh on the UI thread, which the adapter notification needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionsChanged(ConnectionsChangedEvent event) {
        refreshConnections();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.connections_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The Close all item is shown only while at least one session is listed.
        MenuItem closeAll = menu.findItem(R.id.close_all_connections);
        if (closeAll != null) {
            closeAll.setVisible(!connections.isEmpty());
        }
    }

    /**
     * Maps adapter positions to session ids. For example, with sessions whose ids are 4, 7 and 9,
     * the positions [0, 2] give [4, 9]. Each position must be a valid index into the current list.
     */
    private long[] idsOf(List<Integer> positions) {
        long[] ids = new long[positions.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = connections.get(positions.get(i)).connection.getId();
        }
        return ids;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close_all_connections) {
            // Builds every position from 0 to size-1, so Close all covers exactly the sessions
            // listed now. Only this path passes true as the second argument of disconnect.
            List<Integer> all = new ArrayList<>();
            for (int i = 0; i < connections.size(); i++) {
                all.add(i);
            }
            if (connectionListener != null) {
                connectionListener.disconnect(idsOf(all), true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The Close of a session's row: ends that session. */
    @Override
    public void onActiveItemClick(int position) {
        if (connectionListener != null) {
            connectionListener.disconnect(new long[]{connections.get(position).connection.getId()}, false);
        }
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        // Inside the action mode a tap toggles the row's selection. When the last selection is
        // removed the mode ends; otherwise invalidate calls onPrepareActionMode again, which
        // updates the count in the title and whether Edit is shown.
        if (actionHelper.isActive()) {
            adapter.toggleSelection(position);
            checkedChangeListener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectedCount() == 0) {
                actionHelper.finishActionMode();
            } else {
                actionHelper.getActionMode().invalidate();
            }
        } else {
            // a tap outside the action mode: back to its terminal
            TerminalConnectionManager.openActiveTerminalSession(getActivity(),
                    (int) connections.get(position).connection.getId());
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        // The mode is started first, so the onItemClick call below takes the selection branch. A
        // long press on a row that is already selected therefore removes it from the selection.
        if (!actionHelper.isActive()) {
            actionHelper.startActionMode((AppCompatActivity) getActivity(), this);
        }
        onItemClick(position, checkedChangeListener);
        return true;
    }

    /** A long press at a point of the item: selects it like a long click. */
    public boolean onItemLongPress(int position, Point relativePoint, CheckedChangeListener checkedChangeListener) {
        return onItemLongClick(position, checkedChangeListener);
    }

    /**
     * A touch is handled like a long press, so it also starts the action mode and toggles the row.
     */
    @Override
    public boolean onItemTouch(int position, Point point, CheckedChangeListener checkedChangeListener) {
        return onItemLongPress(position, point, checkedChangeListener);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Builds the contextual menu from getContextMenuRes, which a subclass can replace.
        return actionHelper.onActionModeCreated(mode, menu, getContextMenuRes());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getString(R.string.d_selected, adapter.getSelectedCount()));
        // Edit appears only when selectedHost finds a saved host, that is, when exactly one
        // selected session belongs to a host.
        menu.findItem(R.id.edit).setVisible(selectedHost() != null);
        return true;
    }

    /** The saved host of the one selected session; null for several, or a session without one (quick connect). */
    private Host selectedHost() {
        // For example, if the single selection is position 1 and its session has host id 12, host
        // 12 is read from the hosts repository; with two positions selected, the result is null.
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected.size() != 1 || connections.get(selected.get(0)).connection.getHostId() == null) {
            return null;
        }
        return ServiceLocator.getInstance().getHostsRepository()
                .getHostById(connections.get(selected.get(0)).connection.getHostId());
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Close sends the ids of every selected row. Edit passes selectedHost, which is non-null
        // whenever the Edit item was visible.
        if (item.getItemId() == R.id.close && connectionListener != null) {
            connectionListener.disconnect(idsOf(adapter.getSelectedPositions()), false);
        } else if (item.getItemId() == R.id.edit && connectionListener != null) {
            connectionListener.editHost(selectedHost());
        }
        // Finishing the mode after every item calls onDestroyActionMode, which clears the
        // selection.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared and the rows redrawn so that none stays checked once the mode
        // has ended.
        actionHelper.onActionModeDestroyed();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }
}
