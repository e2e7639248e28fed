/*
 * Each save writes the value into the connection's in-memory model first. It then writes the
 * stored row when the identity or key has a positive local id. savePassword also updates the
 * identity of the live session with the given id. identityOf finds or creates identities, and
 * savedIdentity looks up only the stored ones.
 */
package com.server.auditor.ssh.client.prompt;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

/**
 * Keeps what the user typed in the connection dialog when "save" is checked: the password and
 * username in the connection's identity, the passphrase in its key, in the database for saved
 * ones and in the connection itself.
 */
public final class CredentialSaver {

    private CredentialSaver() {
    }

    private static Identity identityOf(Connection connection) {
        // Reads through the safe accessor; if no identity is there, a blank one is attached
        // through the accessor that creates SSH properties, so the setters always have a target.
        Identity identity = connection.getSafeSshProperties().getIdentity();
        if (identity == null) {
            identity = new Identity();
            connection.getOrCreateSshPropertiesIfNotExist().setIdentity(identity);
        }
        return identity;
    }

    private static IdentityDBModel savedIdentity(Identity identity) {
        // An id of 0 or less means the identity is not stored, so no lookup or database write
        // follows.
        return identity.getId() > 0 ? ServiceLocator.getInstance().getIdentityDb().getItemByLocalId(identity.getId()) : null;
    }

    public static void savePassword(Connection connection, int sessionId, String password) {
        Identity identity = identityOf(connection);
        identity.setPassword(password);
        IdentityDBModel model = savedIdentity(identity);
        if (model != null) {
            model.setPassword(password);
            ServiceLocator.getInstance().getIdentityDb().editByLocalId(identity.getId(), model);
        }
        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
        // Unlike identityOf, nothing is created here: a missing session, or one without an
        // identity, is skipped.
        if (activeConnection != null && activeConnection.getSafeSshProperties().getIdentity() != null) {
            activeConnection.getSafeSshProperties().getIdentity().setPassword(password);
        }
    }

    public static void saveUsername(Connection connection, String username) {
        Identity identity = identityOf(connection);
        identity.setUsername(username);
        IdentityDBModel model = savedIdentity(identity);
        if (model != null) {
            model.setUsername(username);
            ServiceLocator.getInstance().getIdentityDb().editByLocalId(identity.getId(), model);
        }
    }

    public static void savePassphrase(Connection connection, String passphrase) {
        SshKeyDBModel key = connection.getSafeSshProperties().getSshKey();
        // Without a key the passphrase is dropped; otherwise the key object itself is changed, and
        // it is written back only if its database id is above 0.
        if (key == null) {
            return;
        }
        key.setPassphrase(passphrase);
        if (key.getIdInDatabase() > 0) {
            ServiceLocator.getInstance().getSshKeyDb().editByLocalId(key.getIdInDatabase(), key);
        }
    }
}
