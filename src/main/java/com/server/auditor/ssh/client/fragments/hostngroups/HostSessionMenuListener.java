/*
 * Builds and shows a popup of terminal actions for one host when the bound view is clicked.
 * onClick adds a connect entry, one entry for each active terminal connection of this host taken
 * from SessionManager, and a close entry if any connection matched. handleMenuItem then routes the
 * chosen id. Ids -1 and -2 are reserved for connect and close; session entries use the connection
 * id, which is passed on to open that session.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;

public class HostSessionMenuListener implements View.OnClickListener {

    private Host host;

    public HostSessionMenuListener(Host host) {
        this.host = host;
    }

    private boolean handleMenuItem(Context context, final MenuItem item) {
        int itemId = item.getItemId();
        // -2 is the close entry, which hands the host, not a single session, to SessionManager.
        if (itemId == -2) {
            SessionManager.getInstance().disconnectTerminalSession(host);
        } else if (itemId == -1) {
            TerminalConnectionManager.startTerminalSession(context, host);
        } else {
            // Any other id is a connection id added in onClick.
            TerminalConnectionManager.openActiveTerminalSession(context, item.getItemId());
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        final PopupMenu menu = new PopupMenu(context, v);
        menu.getMenu().add(0, -1, 0, context.getString(R.string.connect));
        boolean hasSession = false;
        // Counts matching sessions from 1, so after the loop it is one more than the number of
        // sessions found.
        int sessionNumber = 1;
        for (ActiveConnection connection: SessionManager.getInstance().getActiveTerminalConnection()) {
            if (host != null && connection.getHostId() != null && connection.getHostId().equals(host.getId())) {
                String title = connection.getAlias();
                if (TextUtils.isEmpty(title)) {
                    switch (connection.getType()) {
                        case ssh:
                        case both_ssh_telnet:
                            if (connection.getUri() != null && !TextUtils.isEmpty(connection.getUri().getUserInfo())) {
                                title = String.format("%s@%s", connection.getUri().getUserInfo(), connection.getHost());
                            } else {
                                title = connection.getHost();
                            }
                            break;
                        case telnet:
                            title = connection.getHost();
                            break;
                    }
                }
                // Only the second and later sessions get a number suffix. Example: two SSH
                // sessions with no alias, for user root on host h, read root@h and root@h  (2).
                if (sessionNumber > 1) {
                    title = String.format("%s  (%d)", title, sessionNumber);
                } else {
                    title = String.format("%s", title);
                }
                hasSession = true;
                menu.getMenu().add(0, (int) connection.getId(), 0, title);
                ++sessionNumber;
            }
        }
        if (hasSession) {
            // A sessionNumber of 2 means exactly one session matched, so the singular close title
            // is used.
            menu.getMenu().add(0, -2, 0, context.getString(sessionNumber == 2 ? R.string.close_connection : R.string.close_all_connection));
        }
        menu.setOnMenuItemClickListener(item -> handleMenuItem(context, item));

        menu.show();
    }
}
