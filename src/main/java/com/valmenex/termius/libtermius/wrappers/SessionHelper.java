/*
 * Shared steps that session-type helpers run on a Connection before connecting. They can apply an
 * identity to a clone of it, set its protocol config to SSH or Telnet, and check that it holds
 * enough data to start an SSH session. Listeners are told when the set of connections changes
 * through an EventBus event and an app broadcast. All methods are final, so subclasses use them as
 * they are.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.terminal.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.utils.EventBus;

import kotlin.text.StringsKt;

public abstract class SessionHelper<T> {

    /**
     * All changes are made on the object returned by cloneConnection. A visible identity is
     * attached as a whole. For any other identity, only its username, plus its key and multi-key
     * flag when it has a key, are written onto the identity the clone already carries.
     */
    @NonNull
    protected final Connection getClonedConnection(@NonNull Identity identity, @NonNull Connection connection) {
        Connection clonedConnection = connection.cloneConnection();

        if (identity.isVisible()) {
            // visible identity
            clonedConnection.getOrCreateSshPropertiesIfNotExist().setIdentity(identity);
        } else {
            // detached identity
            if (clonedConnection.getOrCreateSshPropertiesIfNotExist().getIdentity() == null) {
                // Creates an empty Identity when the clone has none, so the setter chain below
                // always has a non-null identity to write to.
                clonedConnection.getOrCreateSshPropertiesIfNotExist().setIdentity(new Identity());
            }

            // set username and ssh_key
            clonedConnection.getOrCreateSshPropertiesIfNotExist().getIdentity().setUsername(identity.getUsername());
            // When the identity has no key, the clone keeps whatever key and multi-key flag it
            // already had.
            if (identity.getSshKey() != null) {
                clonedConnection.getOrCreateSshPropertiesIfNotExist().getIdentity().setSshKey(identity.getSshKey());
                clonedConnection.getOrCreateSshPropertiesIfNotExist().getIdentity().setMultiKey(identity.isMultiKey());
            }
        }
        return clonedConnection;
    }

    /**
     * The EventBus event is posted on the main looper, while the broadcast is sent at once from
     * the calling thread. So the broadcast may reach receivers before EventBus subscribers see the
     * event.
     */
    public final synchronized void notifyConnectionsChanged() {
        new Handler(Looper.getMainLooper()).post(() -> {
            EventBus.getDefault().post(new ConnectionsChangedEvent());
        });
        Intent intent = new Intent("action_send_connections");
        TermiusApplication.getTermiusAppContext().sendBroadcast(intent);
    }

    /**
     * Keeps only the chosen protocol's config by setting the other one to null. Defaults (port 23
     * for Telnet, 22 for SSH) apply only when no config of that type exists yet. For example,
     * switching to ssh with existing SSH properties on port 2222 and useMosh true keeps port 2222
     * and sets mosh to true.
     */
    protected final void updateConnectionByType(@NonNull Connection connection, ConnectionType type, boolean useMosh) {
        connection.setType(type);
        switch (type) {
            case telnet:
                connection.setConfig(ConnectionType.ssh, null);
                if (connection.getTelnetProperties() == null) {
                    TelnetProperties telnetProperties = new TelnetProperties();
                    telnetProperties.setPort(23);
                    connection.setConfig(ConnectionType.telnet, telnetProperties);
                }
                break;
            case ssh:
                connection.setConfig(ConnectionType.telnet, null);
                if (connection.getSshProperties() == null) {
                    SshProperties sshProperties = new SshProperties();
                    sshProperties.setPort(22);
                    sshProperties.setUseMosh(useMosh);
                    connection.setConfig(ConnectionType.ssh, sshProperties);
                } else {
                    SshProperties sshProperties = connection.getSshProperties();
                    if (sshProperties != null) {
                        sshProperties.setUseMosh(useMosh);
                    }
                }
                break;
            default:
                new IllegalArgumentException("Unexpected connection type: It must be ssh or telnet only, but it is: " + type.name());
        }


    }

    /**
     * Checks the host, then the username, then the key passphrase, and stops at the first gap. It
     * reports that gap through the matching SshOptions callback and returns false, so the caller
     * is prompted for one missing item per call.
     */
    protected final boolean validateLibTermiusConnection(@NonNull Connection connection, @NonNull SshOptions sshOptions) {

        // The host is trimmed first, so a host made only of spaces counts as empty and fails with
        // the invalid URI message.
        CharSequence host = connection.getHost() == null ? null : StringsKt.trim(connection.getHost()).toString();
        if (host == null || host.length() == 0) {
            sshOptions.onFailed(TermiusApplication.getTermiusAppContext().getString(R.string.invalid_uri_format));
            return false;
        }

        String username = connection.getSafeSshProperties().getUser();
        if (TextUtils.isEmpty(username)) {
            sshOptions.onPromptUsername();
            return false;
        }

        String privateKey;
        SshKeyDBModel sshKeyDBModel = connection.getSafeSshProperties().getSshKey();
        // A key with no private key text skips the passphrase check. An unencrypted key also
        // passes without a passphrase.
        if (sshKeyDBModel != null && !TextUtils.isEmpty(sshKeyDBModel.getPrivateKey())) {
            privateKey = connection.getSafeSshProperties().getSshKey().getPrivateKey();
            sshKeyDBModel = connection.getSafeSshProperties().getSshKey();
            CharSequence passphrase = sshKeyDBModel.getPassphrase();
            boolean isKeyEncrypted = Keygen.checkPrivateKeyEncrypted(privateKey);
            if (isKeyEncrypted && (passphrase == null || passphrase.length() == 0)) {
                sshOptions.onPromptPassphrase("Passphrase:");
                return false;
            }
        }

        return true;
    }
}
