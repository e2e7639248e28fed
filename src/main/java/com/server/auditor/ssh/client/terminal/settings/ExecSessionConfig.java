/*
 * Reads keepalive and permission settings from shared preferences once, at construction. Keepalive
 * values are stored as strings and parsed to ints. The host OS and parse-history permissions
 * default to true, and parse-history is further gated by the global AppSettings flag. Setters let
 * callers override the two permissions afterwards.
 */
package com.server.auditor.ssh.client.terminal.settings;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;

public class ExecSessionConfig {

    /**
     * The initial values double as the preference defaults and survive any unparsable stored
     * string, e.g. "abc" leaves 60 and 1.
     */
    private int keepAliveInterval = 60;
    private int keepAliveMaxCount = 1;
    private boolean hostOsPermission;
    private boolean parseHistoryPermission;

    public ExecSessionConfig(AppSharedPreferences preferences) {
        String intervalStr = preferences.getString("keep_alive_interval", String.valueOf(keepAliveInterval));
        String maxCountStr = preferences.getString("keep_alive_max_count", String.valueOf(keepAliveMaxCount));
        boolean execChannelAllow = preferences.getBoolean("host_os_permission", true);
        boolean parseHistoryAllow = preferences.getBoolean("parse_history_permission", true);
        setHostOsPermission(execChannelAllow);
        // Parse-history is true only when both the preference and the app-wide setting allow it.
        setParseHistoryPermission(parseHistoryAllow && AppSettings.getInstance().isParseHistoryAllowed());

        try {
            // Zero or negative values parse without error and are kept as they are.
            keepAliveInterval = Integer.parseInt(intervalStr);
        } catch (NumberFormatException ex) {
            //ignore
        }

        try {
            keepAliveMaxCount = Integer.parseInt(maxCountStr);
        } catch (NumberFormatException ex) {
            //ignore
        }
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getKeepAliveMaxCount() {
        return keepAliveMaxCount;
    }

    /** Keepalive requests ask for a reply; this many may go unanswered (the keep_alive_max_count setting). */
    public int getKeepAliveWantReply() {
        return keepAliveMaxCount;
    }

    public boolean isHostOsPermission() {
        return hostOsPermission;
    }

    public boolean isParseHistoryPermission() {
        return parseHistoryPermission;
    }

    public void setHostOsPermission(boolean hostOsPermission) {
        this.hostOsPermission = hostOsPermission;
    }

    public void setParseHistoryPermission(boolean parseHistoryPermission) {
        this.parseHistoryPermission = parseHistoryPermission;
    }
}
