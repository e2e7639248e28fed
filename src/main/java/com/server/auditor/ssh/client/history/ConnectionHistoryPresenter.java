/*
 * Presenter behind the connection history list. It forwards clicks and detail requests to the
 * ConnectionActionListener view and starts terminal sessions. It also deletes history entries:
 * each id is removed through the history API, then a HistoryChangedEvent is posted so listeners
 * can refresh, and finally the sync service helper is asked to start a history sync.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.interfaces.IdentityActionListener;
import com.server.auditor.ssh.client.listeners.ConnectionActionListener;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.EventBus;

public class ConnectionHistoryPresenter implements IdentityActionListener {

    public interface Callback {
    }

    public interface Callback2 {
    }

    private final Context context;
    private final ConnectionActionListener view;
    private final Callback callback;


    public ConnectionHistoryPresenter(Context context,
                                      ConnectionActionListener view,
                                      Callback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void deleteItems(long[] ids, boolean isModeSync) {
        // Ids are deleted one at a time; an empty array still posts the event and still starts a
        // sync.
        for (long id : ids) {
            deleteItemById(id);
        }

        // The no-argument event carries needsReload as false.
        EventBus.getInstance().post(new HistoryChangedEvent());

        ServiceLocator.getInstance()
                .getSyncServiceHelper()
                .startHistorySync(null, null);
    }

    @Override
    public void onItemSelected(long id) {

    }

    private void deleteItemById(long id) {
        ServiceLocator.getInstance().getHistoryApi().deleteItemByLocalId(id);
    }

    /**
     * A click hands the connection back to the view, which decides how to change it and connect.
     */
    public void onItemClick(Connection host) {
        view.onChangeAndConnect(host);
    }

    public void startSession(Connection connection) {
        TerminalConnectionManager.startTerminalSession(context, connection);
    }

    public void openHostDetails(Connection usedHost, long cardItemID) {
        // The cast requires the connection to be a UsedHost; any other Connection type throws
        // ClassCastException here.
        view.onOpenUsedHost((UsedHost) usedHost);
        loadSshKey(usedHost);
    }

    private void loadSshKey(Connection usedHost) {
        SshProperties sshProperties = usedHost.getSshProperties();
        LocalProperties localProperties = usedHost.getLocalProperties();
        // The SSH key is read only when the connection has no local path, that is, when local
        // properties are missing or hold a null path.
        if (localProperties == null || localProperties.getLocalPath() == null) {
            if (sshProperties != null) {
                sshProperties.getSshKey();
            }
        }
    }
}
