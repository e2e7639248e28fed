/*
 * Holds one stateless converter per kind of vault row, used by the pre-SRP password change to
 * build the models it resends. Every toApiModel checks the shared unsynced guard first and returns
 * null for a null row or one without a server id, so callers must skip null results. Each built
 * model carries the row's server id and shared flag next to its fields. The host and group
 * converters also map a row's SSH config to its environment variables, without that guard.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

/**
 * The old (pre-SRP) password change sends every synced item again with its secrets encrypted with
 * the new key: these turn a row into the item the change sends. A row the server never got (no id
 * on the server) is not sent: null.
 */
public final class ChangePasswordConverters {

    /**
     * Instances are never made; only the nested converter classes are used.
     */
    private ChangePasswordConverters() {
    }

    /**
     * A row counts as unsynced when it is null or its server id is zero or negative. For example,
     * a host added offline has id 0, so its converter returns null and the change skips it.
     */
    private static boolean unsynced(com.server.auditor.ssh.client.database.models.SyncableModel model) {
        return model == null || model.getIdOnServer() <= 0;
    }

    /**
     * Passes the passphrase and the private and public key along with the label, because these
     * secrets are what the change must send again under the new key.
     */
    public static class SshKeyConverter {
        public SshKeyChangePasswordModel toApiModel(SshKeyDBModel model) {
            return unsynced(model) ? null : new SshKeyChangePasswordModel(model.getLabel(), model.getPassphrase(),
                    model.getPrivateKey(), model.getPublicKey(), model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * Carries the username, the title, the password and the visibility flag.
     */
    public static class IdentityConverter {
        public IdentityChangePasswordModel toApiModel(IdentityDBModel model) {
            return unsynced(model) ? null : new IdentityChangePasswordModel(model.getUsername(), model.getTitle(),
                    model.getPassword(), model.isVisible(), model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * Only the title and address go with the host; its SSH config is converted separately through
     * toSshConfigApiModel.
     */
    public static class HostConverter {
        public HostChangePasswordModel toApiModel(HostDBModel model) {
            return unsynced(model) ? null : new HostChangePasswordModel(model.getTitle(), model.getAddress(),
                    model.getIdOnServer(), model.isShared());
        }

        /**
         * No unsynced check is made here, and config must not be null, because
         * getEnvironmentVariables is called on it directly.
         */
        public HostChangePasswordModel.SshConfig toSshConfigApiModel(SshRemoteConfigDBModel config) {
            return new HostChangePasswordModel.SshConfig(config.getEnvironmentVariables());
        }
    }

    /**
     * Copies the rule's type, bound address, host, and local and remote ports unchanged.
     */
    public static class RuleConverter {
        public RuleChangePasswordModel toApiModel(RuleDBModel model) {
            return unsynced(model) ? null : new RuleChangePasswordModel(model.getLabel(), model.getType(),
                    model.getBoundAddress(), model.getHost(), model.getLocalPort(), model.getRemotePort(),
                    model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * The model's last constructor argument is always null in this converter, whatever the row
     * holds.
     */
    public static class GroupConverter {
        public GroupChangePasswordModel toApiModel(GroupDBModel model) {
            return unsynced(model) ? null : new GroupChangePasswordModel(model.getTitle(), model.isShared(),
                    model.getIdOnServer(), null);
        }

        /**
         * As with hosts, the config must be non-null and is converted whether or not the group is
         * synced.
         */
        public GroupChangePasswordModel.SshConfig toSshConfigApiModel(SshRemoteConfigDBModel config) {
            return new GroupChangePasswordModel.SshConfig(config.getEnvironmentVariables());
        }
    }

    /**
     * Only the title, server id and shared flag are sent for a tag.
     */
    public static class TagConverter {
        public TagChangePasswordModel toApiModel(TagDBModel model) {
            return unsynced(model) ? null : new TagChangePasswordModel(model.getTitle(), model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * Sends the expression together with the close-after-run default.
     */
    public static class SnippetConverter {
        public SnippetChangePasswordModel toApiModel(SnippetDBModel model) {
            return unsynced(model) ? null : new SnippetChangePasswordModel(model.getTitle(), model.getExpression(),
                    model.getCloseAfterRunDefault(), model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * Port knocking sends its title and expression, like a snippet but without the close-after-run
     * flag.
     */
    public static class PortKnockingConverter {
        public PortKnockingChangePasswordModel toApiModel(PortKnockingDBModel model) {
            return unsynced(model) ? null : new PortKnockingChangePasswordModel(model.getTitle(), model.getExpression(),
                    model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * Sends the known host's host and public key.
     */
    public static class KnownHostConverter {
        public KnownHostChangePasswordModel toApiModel(KnownHostsDBModel model) {
            return unsynced(model) ? null : new KnownHostChangePasswordModel(model.getHost(), model.getPublicKey(),
                    model.getIdOnServer(), model.isShared());
        }
    }

    /**
     * Sends the proxy's type, host and port.
     */
    public static class ProxyConverter {
        public ProxyChangePasswordModel toApiModel(ProxyDBModel model) {
            return unsynced(model) ? null : new ProxyChangePasswordModel(model.getType(), model.getHost(), model.getPort(),
                    model.getIdOnServer(), model.isShared());
        }
    }
}
