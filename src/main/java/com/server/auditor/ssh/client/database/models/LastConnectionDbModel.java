/*
 * Holds one connection-history record and converts it between three sources and the database: a
 * query Cursor row, a HistoryApiModel from the server sync API, and a live ActiveConnection. Each
 * constructor first resets the optional fields to empty defaults (null, false, status 0, the
 * current date formatted for display) and then overwrites them from its source, so any field the
 * source lacks keeps that default. toContentValues writes the fields back under the same column
 * names the Cursor constructor reads, on top of the base SyncableModel values, so a row can
 * round-trip through both. Getters and the few setters expose the fields unchanged.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.server.auditor.ssh.client.history.ConnectionHistoryHelper;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.utils.DateFormatter;

import java.util.Date;

public class LastConnectionDbModel extends SyncableModel {

    private String mTitle;
    private String mUserName;
    private String mHost;
    private Integer mPort;
    private String mConnectionType;
    private String mStartupCommand;

    private String mProxyType;
    private String mProxyHost;
    /**
     * Plain int, so a record with no proxy stores proxy_port as 0, while the boxed port, font size
     * and device id fields can stay null and are written as SQL NULL.
     */
    private int mProxyPort;
    private String mProxyUsername;
    private String mProxyPassword;

    private Integer mFontSize;
    private String mColorScheme;
    private String mCharset;
    private String mLocalShellPath;
    /**
     * Holds the local shell arguments joined with commas by the ActiveConnection constructor, e.g.
     * argv {"-l", "-i"} becomes "-l,-i".
     */
    private String mLocalShellArgc;
    private String mMoshServerCommand;
    private boolean mUseMosh;
    private String mHostOsName;

    private Integer mDeviceId;

    /**
     * Ordinal of the active connection's status enum, so reordering that enum changes the meaning
     * of rows already stored.
     */
    private int mConnectionStatus;
    private String mErrorMessage;
    /**
     * Date string that defaults to the current time via DateFormatter.formatDisplayDate and is
     * written to the database only when non-empty.
     */
    private String mCreatedAt;
    private String mEnvironmentVariables;

    /**
     * Cursor - to LastConnectionDbModel converter
     */
    public LastConnectionDbModel(Cursor c) {
        // The base constructor reads the shared sync columns from the same row before the fields
        // below are filled.
        super(c);

        // These defaults are all overwritten below, since every field of this model is read from a
        // column of the row.
        mPort = null;
        mStartupCommand = null;

        mLocalShellPath = null;
        mLocalShellArgc = null;

        mMoshServerCommand = null;
        mUseMosh = false;

        mHostOsName = null;
        mDeviceId = null;

        mConnectionStatus = 0;
        mErrorMessage = null;
        mCreatedAt = DateFormatter.formatDisplayDate(new Date());
        mEnvironmentVariables = null;

        mTitle = c.getString(c.getColumnIndex("title"));
        // Null or empty title and user name become "", so getTitle and getUserName return a
        // non-null string for cursor-built records; host and the other text columns are kept as
        // stored, including null.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "";
        }
        mUserName = c.getString(c.getColumnIndex("username"));
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = "";
        }

        mHost = c.getString(c.getColumnIndex("host"));
        // getInt returns a primitive, so after this line mPort and the other boxed numeric fields
        // are never null for cursor-built records.
        mPort = c.getInt(c.getColumnIndex("port"));
        mConnectionType = c.getString(c.getColumnIndex("history_type"));

        mStartupCommand = c.getString(c.getColumnIndex("start_up_snippet_expression"));

        mProxyType = c.getString(c.getColumnIndex("proxy_type"));
        mProxyHost = c.getString(c.getColumnIndex("proxy_host"));
        mProxyPort = c.getInt(c.getColumnIndex("proxy_port"));
        mProxyUsername = c.getString(c.getColumnIndex("proxy_username"));
        mProxyPassword = c.getString(c.getColumnIndex("proxy_password"));

        mFontSize = c.getInt(c.getColumnIndex("font_size"));
        mColorScheme = c.getString(c.getColumnIndex("color_schema"));
        mCharset = c.getString(c.getColumnIndex("charset"));

        mLocalShellPath = c.getString(c.getColumnIndex("local_shell_path"));
        mLocalShellArgc = c.getString(c.getColumnIndex("local_shell_argc"));

        mMoshServerCommand = c.getString(c.getColumnIndex("mosh_server_command"));
        mUseMosh = c.getInt(c.getColumnIndex("is_use_mosh")) != 0;
        mHostOsName = c.getString(c.getColumnIndex("host_os"));
        mDeviceId = c.getInt(c.getColumnIndex("device_id"));
        mConnectionStatus = c.getInt(c.getColumnIndex("connection_status"));
        mErrorMessage = c.getString(c.getColumnIndex("error_message"));
        mCreatedAt = c.getString(c.getColumnIndex("created_at"));

        // Only this constructor assigns mId; the other two leave it to the base class.
        mId = c.getLong(c.getColumnIndex("_id"));

        mEnvironmentVariables = c.getString(c.getColumnIndex("env_variables"));
    }

    /**
     * Builds a record from a server history item through the no-argument base constructor; proxy
     * settings, font size and device id are not copied, so they stay null (proxy port 0) until
     * set.
     */
    public LastConnectionDbModel(HistoryApiModel historyApiModel) {
        mPort = null;
        mStartupCommand = null;

        mLocalShellPath = null;
        mLocalShellArgc = null;

        mMoshServerCommand = null;
        mUseMosh = false;

        mHostOsName = null;
        mDeviceId = null;

        mConnectionStatus = 0;
        mErrorMessage = null;
        mCreatedAt = DateFormatter.formatDisplayDate(new Date());
        mEnvironmentVariables = null;

        // The server id is copied only when present, so a missing id leaves the base-class value
        // in place.
        if (historyApiModel.getIdOnServer() != null) {
            mIdOnServer = historyApiModel.getIdOnServer();
        }
        mStatus = 0;

        mTitle = historyApiModel.getTitle();
        mConnectionType = historyApiModel.getConnectionType();
        mUserName = historyApiModel.getUserName();
        if (historyApiModel.getStartupCommand() != null) {
            mStartupCommand = historyApiModel.getStartupCommand();
        }
        mColorScheme = historyApiModel.getColorScheme();
        mCharset = historyApiModel.getCharset();
        mHost = historyApiModel.getHost();
        mPort = historyApiModel.getPort();
        mLocalShellPath = historyApiModel.getLocalShellPath();
        mLocalShellArgc = historyApiModel.getLocalShellArgc();

        mMoshServerCommand = historyApiModel.getMoshServerCommand();
        mUseMosh = historyApiModel.isUseMosh();
        mHostOsName = historyApiModel.getHostOsName();

        mConnectionStatus = historyApiModel.getConnectionStatus();
        mErrorMessage = historyApiModel.getErrorMessage();
        mCreatedAt = historyApiModel.getCreatedAt();
        mEnvironmentVariables = historyApiModel.getEnvironmenVariables();
    }

    /**
     * ActiveConnection - to LastConnectionDbModel converter
     *
     * @param activeConnection - active connection
     */
    public LastConnectionDbModel(ActiveConnection activeConnection) {
        mPort = null;
        mStartupCommand = null;

        mLocalShellPath = null;
        mLocalShellArgc = null;

        mMoshServerCommand = null;
        mUseMosh = false;

        mHostOsName = null;
        mDeviceId = null;

        mConnectionStatus = 0;
        mErrorMessage = null;
        mCreatedAt = DateFormatter.formatDisplayDate(new Date());
        mEnvironmentVariables = null;

        // The connection type is stored as the enum constant's name, so renaming a constant
        // changes the stored string.
        mTitle = activeConnection.getAlias();
        mConnectionType = activeConnection.getType().name();

        SshProperties sshProperties = activeConnection.getSshProperties();
        TelnetProperties telnetProperties = activeConnection.getTelnetProperties();
        LocalProperties localProperties = activeConnection.getLocalProperties();
        // Only the first non-null properties object counts, checked in the order SSH, Telnet,
        // local; if all three are null, user name and port stay null.
        if (sshProperties != null) {
            mUserName = sshProperties.getUser();
            mPort = sshProperties.getPort();

            if (sshProperties.getStartupSnippet() != null) {
                mStartupCommand = sshProperties.getStartupSnippet().getScript();
            }

            // Proxy fields are filled only when the SSH properties carry a proxy, and credentials
            // only when that proxy has an identity; otherwise they stay null with port 0.
            if (sshProperties.getProxy() != null) {
                mProxyType = sshProperties.getProxy().getType().name();

                mProxyHost = sshProperties.getProxy().getHost();
                mProxyPort = sshProperties.getProxy().getPort();
                if (sshProperties.getProxy().getIdentity() != null) {
                    mProxyUsername = sshProperties.getProxy().getIdentity().getUsername();
                    mProxyPassword = sshProperties.getProxy().getIdentity().getPassword();
                }
            }
            // Font size, environment variables and mosh settings come only from SSH properties;
            // Telnet and local connections keep the defaults set above.
            mFontSize = sshProperties.getFontSize();
            mColorScheme = sshProperties.getColorScheme();
            mCharset = sshProperties.getCharset();

            mUseMosh = sshProperties.isUseMosh();
            mEnvironmentVariables = sshProperties.getEnvironmentVariables();
            mMoshServerCommand = sshProperties.getMoshServerCommand();
        } else if (telnetProperties != null) {
            mUserName = telnetProperties.getUser();
            mPort = telnetProperties.getPort();
            mColorScheme = telnetProperties.getColorScheme();
            mCharset = telnetProperties.getCharset();
        } else if (localProperties != null) {
            // A local shell has no user or port: the user name becomes "" rather than null, and
            // the port is explicitly null.
            mUserName = "";
            mPort = null;
            mLocalShellPath = localProperties.getLocalPath();
            // A null or empty argv leaves mLocalShellArgc null instead of storing an empty string.
            if (localProperties.getLocalArgv() != null && localProperties.getLocalArgv().length > 0) {
                mLocalShellArgc = TextUtils.join(",", localProperties.getLocalArgv());
            }
        }

        // These run for every connection type after the branch; the connection's own createdAt
        // replaces the current-date default set at the top.
        mHost = activeConnection.getHost();
        mHostOsName = activeConnection.getOsModelType().name();
        mConnectionStatus = activeConnection.getConnectionStatus().ordinal();
        mErrorMessage = activeConnection.getErrorMessage();
        mCreatedAt = activeConnection.getCreatedAt();
    }


    @Override
    public ContentValues toContentValues() {
        // Starts from the base model's sync columns and adds this model's columns under the names
        // the Cursor constructor reads.
        ContentValues values = super.toContentValues();

        // Drop the is_shared value put by the base model
        if (values.containsKey("is_shared")) {
            values.remove("is_shared");
        }
        values.put("title", mTitle);
        values.put("username", mUserName);
        values.put("host", mHost);
        // Null boxed values (port, font size, device id) are put as SQL NULL rather than skipped,
        // so an update clears those columns.
        values.put("port", mPort);
        values.put("history_type", mConnectionType);

        values.put("start_up_snippet_expression", mStartupCommand);

        values.put("proxy_type", mProxyType);
        values.put("proxy_host", mProxyHost);
        values.put("proxy_port", mProxyPort);
        values.put("proxy_username", mProxyUsername);
        values.put("proxy_password", mProxyPassword);

        values.put("font_size", mFontSize);
        values.put("color_schema", mColorScheme);
        values.put("charset", mCharset);

        values.put("local_shell_path", mLocalShellPath);
        values.put("local_shell_argc", mLocalShellArgc);

        values.put("host_os", mHostOsName);

        values.put("connection_status", mConnectionStatus);
        values.put("error_message", mErrorMessage);

        values.put("mosh_server_command", mMoshServerCommand);
        // Stored as a boolean; the Cursor constructor reads is_use_mosh back as an int and treats
        // any nonzero value as true.
        values.put("is_use_mosh", mUseMosh);

        values.put("device_id", mDeviceId);
        // A null or empty date is left out of the values, so an update keeps the column's existing
        // value and an insert leaves it to the table definition.
        if (!TextUtils.isEmpty(mCreatedAt)) {
            values.put("created_at", mCreatedAt);
        }

        values.put("env_variables", mEnvironmentVariables);
        return values;
    }

    /**
     * Assigned by this class only when the record is built from a Cursor row.
     */
    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getHost() {
        return mHost;
    }

    public Integer getPort() {
        return mPort;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    public String getStartupCommand() {
        return mStartupCommand;
    }

    public String getProxyType() {
        return mProxyType;
    }

    public String getProxyHost() {
        return mProxyHost;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public String getProxyUsername() {
        return mProxyUsername;
    }

    public String getProxyPassword() {
        return mProxyPassword;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public String getCharset() {
        return mCharset;
    }

    public String getLocalShellPath() {
        return mLocalShellPath;
    }

    public String getLocalShellArgc() {
        return mLocalShellArgc;
    }

    public boolean isUseMosh() {
        return mUseMosh;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public String getHostOsName() {
        return mHostOsName;
    }

    public int getConnectionStatus() {
        return mConnectionStatus;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public Integer getDeviceId() {
        return mDeviceId;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setDeviceId(Integer deviceId) {
        mDeviceId = deviceId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean equalConnectionUri(LastConnectionDbModel otherConnectionAdapter) {
        return ConnectionHistoryHelper.isSameConnection(this, otherConnectionAdapter);
    }
}
