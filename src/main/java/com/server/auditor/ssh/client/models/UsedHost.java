package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;

import java.util.Objects;

import app.terminal.type.OsType;

/**
 * A connection of the history (a row of last_connection or last_connection_cache): the address,
 * the settings it was opened with and when. Its id is the row's local id; the id on the server,
 * once the row was synced, is its remote id. A history row names no saved host, so its host id
 * is null and the connection opens as it was recorded.
 */
public class UsedHost extends BaseConnection {

    private Long mRemoteId;
    private final String mCreatedAt;
    private final ConnectionStatus mConnectionStatus;
    private final String mErrorMessage;

    public UsedHost(LastConnectionDbModel dbModel) {
        super(dbModel.getHost(), dbModel.getTitle(), null, null, null);
        mId = dbModel.getIdInDatabase();
        mRemoteId = dbModel.getIdOnServer() > 0 ? dbModel.getIdOnServer() : null;
        mCreatedAt = dbModel.getCreatedAt();
        int status = dbModel.getConnectionStatus();
        mConnectionStatus = status >= 0 && status < ConnectionStatus.values().length
                ? ConnectionStatus.values()[status] : ConnectionStatus.unknown;
        mErrorMessage = dbModel.getErrorMessage();
        mOsModelType = osType(dbModel.getHostOsName());
        Identity identity = TextUtils.isEmpty(dbModel.getUserName())
                ? null : new Identity(dbModel.getUserName(), null, null, false);
        ConnectionType type = connectionType(dbModel.getConnectionType());
        // a NULL font_size reads as 0: the row has no size of its own, so the terminal's setting applies
        Integer fontSize = Integer.valueOf(0).equals(dbModel.getFontSize()) ? null : dbModel.getFontSize();
        if (type == ConnectionType.telnet) {
            mTelnetProperties = new TelnetProperties(null, dbModel.getColorScheme(), fontSize,
                    dbModel.getCharset(), dbModel.getPort(), identity);
        } else if (type == ConnectionType.local) {
            mLocalProperties = new LocalProperties(null, dbModel.getColorScheme(), fontSize,
                    dbModel.getCharset(), startupSnippet(dbModel), dbModel.getLocalShellPath(),
                    dbModel.getLocalShellArgc() == null ? null : dbModel.getLocalShellArgc().replace(',', ' '));
        } else if (type != ConnectionType.none) {
            mSshProperties = new SshProperties(dbModel.getPort(), dbModel.getColorScheme(), fontSize,
                    dbModel.getCharset(), identity, null, startupSnippet(dbModel), proxy(dbModel),
                    dbModel.isUseMosh(), dbModel.getMoshServerCommand(), dbModel.getEnvironmentVariables(), null);
        }
        mType = type;
    }

    private static ConnectionType connectionType(String name) {
        for (ConnectionType type : ConnectionType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return ConnectionType.none;
    }

    private static OsType osType(String name) {
        for (OsType type : OsType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return OsType.Unknown;
    }

    private static SnippetItem startupSnippet(LastConnectionDbModel dbModel) {
        return TextUtils.isEmpty(dbModel.getStartupCommand()) ? null : new SnippetItem(dbModel.getStartupCommand(), -1L);
    }

    private static Proxy proxy(LastConnectionDbModel dbModel) {
        for (ProxyType type : ProxyType.values()) {
            if (type.name().equals(dbModel.getProxyType())) {
                Identity identity = TextUtils.isEmpty(dbModel.getProxyUsername()) ? null
                        : new Identity(dbModel.getProxyUsername(), dbModel.getProxyPassword(), null, false);
                return new Proxy(type, dbModel.getProxyHost(), dbModel.getProxyPort(), identity);
            }
        }
        return null;
    }

    @Override
    public Long getHostId() {
        return null;
    }

    /** Whether the history row stands for a saved host. */
    public boolean isHostHistory() {
        return getHostId() != null;
    }

    /** The row's id on the server; null while it was never synced. */
    public Long getRemoteId() {
        return mRemoteId;
    }

    @Override
    public String getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public Connection cloneConnection() {
        return new ActiveConnection(this);
    }

    /** The same place: kind, address, alias and URI (user and port) alike. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Connection)) {
            return false;
        }
        Connection other = (Connection) o;
        return getType() == other.getType()
                && TextUtils.equals(mHost, other.getHost())
                && TextUtils.equals(mAlias, other.getAlias())
                && Objects.equals(getUri(), other.getUri());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), mHost, mAlias);
    }
}
