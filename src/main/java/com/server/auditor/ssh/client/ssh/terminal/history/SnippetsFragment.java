/*
 * Builds the terminal side panel's commands page and wires its run callbacks. Picking a snippet or
 * a history command sends its script to the terminal session of the panel's connection.
 * createPanel passes history and connection type only when a session, active connection and
 * connection all exist; otherwise the page gets neither. executeScript then invokes the toolbar
 * click listener, even when no session was found.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.SharedPreferences;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.DrawerSidePanelManager;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import app.terminal.core.session.TerminalSession;

public final class SnippetsFragment {
    

    /**
     * Null items do nothing at all; any other item's script is sent only if a session exists for
     * the panel's connection id.
     */
    private final void executeScript(SnippetItem snippetItem, DrawerSidePanelManager sidePanelManager) {
        if(snippetItem == null) {
            return;
        }

        TerminalSession session = SessionManager.getInstance().getTerminalSession(sidePanelManager.getConnectionId());
        SharedPreferences prefs = AppSettings.getInstance().getPreferences();
        if(session != null) {
            // For a one-line script this sends the script plus one newline: trimIndent drops the
            // blank first and last lines and the shared 20-space indent, leaving the script and an
            // empty line.
            if (prefs.getBoolean("key_sidepanel_command_execute", true)) {
                // sent with line breaks so the command is executed, not only typed
                session.sendText(kotlin.text.StringsKt.trimIndent(
                        "\n" + "                    " +
                        snippetItem.getScript() + "\n" +
                        "\n" + "                    ")
                );
            } else {
                // With execution turned off, the script is sent without a trailing newline.
                session.sendText(snippetItem.getScript());
            }
        }

        // Called with a null view after every non-null item, whether or not text was sent.
        sidePanelManager.getToolbarClickListener().onClick(null);
    }

    public ListFragmentCallbacks createPanel(DrawerSidePanelManager sidePanelManager) {
        TerminalSession session = SessionManager.getInstance().getTerminalSession(sidePanelManager.getConnectionId());
        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sidePanelManager.getConnectionId());
        TerminalCommandsFragment fragment = new TerminalCommandsFragment();
        Connection connection = sidePanelManager.getConnection();
        if(session != null && activeConnection != null && connection != null) {
            fragment.setHistoryCommands(activeConnection.getHistoryCommands());
            fragment.setConnectionType(sidePanelManager.getConnection().getType());
        }
        // Snippet runs also report an analytics event carrying the snippet's shared flag; history
        // runs report nothing.
        fragment.setSnippetRunListener(item -> {
            executeScript(item, sidePanelManager);
            AnalyticsTracker.getInstance().sendSnippetExecutedEvent(item == null ? false : item.isShared());
        });
        fragment.setHistoryRunListener(item -> executeScript(item, sidePanelManager));
        return fragment;
    }
}
