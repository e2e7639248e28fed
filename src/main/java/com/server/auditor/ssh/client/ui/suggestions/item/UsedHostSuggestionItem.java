/*
 * Suggestion for a past connection. Its text is the connection's formatted creation date, its
 * subtitle is the connection name, and its icon is always the default OS icon. When filtering,
 * only the URI is searched.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import com.server.auditor.ssh.client.utils2.DrawableTinter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.TextHighlighter;

import java.util.Locale;

class UsedHostSuggestionItem extends SuggestionItem {

    private Connection connection;
    private final String[] displayNames;
    private final DrawableTinter icon;

    public UsedHostSuggestionItem(UsedHost connection, int textResId) {
        super(textResId, "");
        this.connection = connection;
        // Kept as a one-element array so getSubtitle can pass it straight to joinAndHighlight.
        this.displayNames = new String[]{getConnectionName(connection)};
        setText(formatDate(connection.getCreatedAt()));

        icon = OsIconProvider.DEFAULT_ICON;
    }

    @Override
    public boolean matches(String constraint) {
        Connection connection = getConnection();
        // A connection without a URI never matches; the URI is lowercased before the check.
        return connection.getUri() != null && connection.getUri().toString().toLowerCase(Locale.ENGLISH).contains(constraint);
    }

    @Override
    public String getTitle() {
        // Connections that have both ssh and telnet show only the bare host; all others use
        // formatConnection.
        if (getConnection().getType() != ConnectionType.both_ssh_telnet) {
            return formatConnection(getConnection());
        } else {
            return getConnection().getHost();
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public CharSequence getSubtitle(String[] tokens, boolean showAlias) {
        return TextHighlighter.joinAndHighlight(tokens, "", 1, displayNames);
    }

    @Override
    public DrawableTinter getIcon() {
        return icon;
    }

    @Override
    public CharSequence getHighlightedTitle(String[] tokens) {
        return TextHighlighter.joinAndHighlight(tokens, "", 1, getText());
    }
}
