package com.server.auditor.ssh.client.ui.suggestions.item;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils2.DrawableTinter;

import java.net.URI;

/**
 * One suggestion of the quick-connect list: a host, a past connection, a template or an action,
 * under the section that its text resource names (a separator item heads each section).
 */
public abstract class SuggestionItem {
    private final int textResId;
    private CharSequence text;

    public SuggestionItem(int textResId, CharSequence text) {
        this.textResId = textResId;
        this.text = text;
    }

    /** The string resource of the section the item stands in. */
    public int getTextResId() {
        return textResId;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public boolean isSeparator() {
        return false;
    }

    public boolean isHint() {
        return false;
    }

    public abstract String getTitle();

    public abstract CharSequence getHighlightedTitle(String[] tokens);

    public abstract CharSequence getSubtitle(String[] tokens, boolean showAlias);

    public abstract DrawableTinter getIcon();

    public abstract Connection getConnection();

    public abstract boolean matches(String constraint);

    /** The date of a past connection (as stored: "yyyy-MM-dd HH:mm:ss", UTC) as the list shows it. */
    protected String formatDate(String date) {
        return DateFormatter.fromIsoToDisplay(DateFormatter.normalizeToIso(date));
    }

    /** How a connection is typed in quick connect: "ssh user@host:port", "telnet host:port". */
    protected String formatConnection(Connection connection) {
        URI uri = connection.getUri();
        if (uri == null) {
            return connection.getHost();
        }
        String address = uri.getRawSchemeSpecificPart();
        if (address.startsWith("//")) {
            address = address.substring(2);
        }
        return String.format("%s %s", uri.getScheme(), address);
    }

    /** The alias of a connection, else its address. */
    protected String getConnectionName(Connection connection) {
        return TextUtils.isEmpty(connection.getAlias()) ? connection.getHost() : connection.getAlias();
    }
}
