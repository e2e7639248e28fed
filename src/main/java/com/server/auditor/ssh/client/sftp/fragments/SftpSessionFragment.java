/*
 * Hosts SFTP browsing in a view-pager layout and, as a side-panel list callback, starts a terminal
 * session that runs a snippet against one of two SFTP targets. openSftpWithSnippet picks the
 * target by index and looks for a running terminal on the same host. It clones that live
 * connection, or else the saved one, marks the clone for SFTP editing and hands it to the terminal
 * connection manager. The fragment listens on the event bus only between onStart and onStop, and
 * its first start posts one TerminalRefreshEvent.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.TerminalRefreshEvent;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class SftpSessionFragment extends SftpFragment implements ListFragmentCallbacks {

    private boolean firstStart = true;

    /**
     * Builds a short label from a snippet by removing every "; exit", then keeping the first
     * space-separated word and the last "/" segment of the second word. For example, "vim
     * /etc/nginx/nginx.conf; exit" becomes "vim nginx.conf". The snippet must contain at least two
     * space-separated words.
     */
    private String shortenCommand(String longCommand) {
        StringBuilder sb = new StringBuilder();
        longCommand = longCommand.replace("; exit", "");
        String[] partsOfCommand = longCommand.split(" ");
        sb.append(partsOfCommand[0]).append(" ");
        String[] partsOfPath = partsOfCommand[1].split("/");
        sb.append(partsOfPath[partsOfPath.length - 1]);
        return sb.toString();
    }

    @Override
    public void openSftpWithSnippet(String snippet, int targetId) {
        // targetId 0 selects firstTarget and 1 selects secondTarget; any other value keeps
        // whatever selectedTarget held before.
        switch (targetId) {
            case 0:
                selectedTarget = firstTarget;
                break;
            case 1:
                selectedTarget = secondTarget;
                break;
            default: break;
        }
        Connection connection = selectedTarget.getConnection();
        ActiveConnection activeConnection = null;
        // The first running terminal whose host id equals the target connection's id wins, so the
        // clone is taken from the live session rather than from the saved connection.
        for (ActiveConnection sessionInfo : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (sessionInfo.getHostId() != null && sessionInfo.getHostId().equals(connection.getId())) {
                activeConnection = sessionInfo;
                break;
            }
        }
        Connection cloneConnection = null;
        if (activeConnection != null) {
            // Working on a clone leaves the original connection untouched while the startup
            // snippet and the SFTP flags are set below.
            cloneConnection = activeConnection.cloneConnection();
        } else {
            cloneConnection = connection.cloneConnection();
        }
        SnippetItem snippetItem = new SnippetItem(snippet, -1L);
        // The snippet becomes the startup snippet only when the clone has SSH properties;
        // otherwise only the SFTP fields are set.
        if (cloneConnection.getSshProperties() != null) {
            cloneConnection.getSshProperties().setStartupSnippet(snippetItem);
        }
        cloneConnection.setSftpCommand(shortenCommand(snippet));
        cloneConnection.setSftpEdit(true);
        cloneConnection.setQuickSftpEdit(true);
        // ready is switched on just before the session starts; onCreate switches it off again.
        ready = true;
        TerminalConnectionManager.startTerminalSession(getActivity(), cloneConnection);
    }

    @Override
    public boolean canScrollPager(int direction) {
        // Reports no scrolling until the pager exists.
        if (viewPager != null) {
            return viewPager.canScrollHorizontally(direction);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ready is reset on every creation and only openSftpWithSnippet sets it back to true.
        ready = false;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Must run after super, which inflates the menu that holds this item; the close-all entry
        // is hidden for this fragment.
        menu.findItem(R.id.close_all_sftp).setVisible(false);
    }

    @Subscribe
    public void onPermissionResult(PermissionResultEvent event) {
        // Permission results arriving over the event bus are passed to the fragment's own
        // permission handler; they arrive only while the fragment is registered, from onStart to
        // onStop.
        onRequestPermissionsResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getInstance().register(this);
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        // firstStart belongs to this instance, so the refresh event is posted on the first onStart
        // only, not on later restarts.
        if (firstStart) {
            firstStart = false;
            EventBus.getInstance().post(new TerminalRefreshEvent());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected boolean usesViewPagerLayout() {
        return true;
    }

    @Override
    public void onSessionClosed() {

    }

    @Override
    public void resetTerminalSessions() {
        // Both panes are reset together; each pane resets its own session.
        firstFragment.resetSession();
        secondFragment.resetSession();
    }
}
