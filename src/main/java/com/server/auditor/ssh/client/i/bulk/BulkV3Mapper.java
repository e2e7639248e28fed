/*
 * Converts each synced record type (group, host, identity, proxy, snippet, SSH config, tag) from
 * its full-data form into the matching v3 bulk form. Every convert method takes the same three
 * steps. It decrypts the incoming model with the team encryptor, copies plain fields and flattens
 * nested references into bare ids, then encrypts the new bulk model with the personal encryptor
 * and returns it. The two encryptors are the only state; they are set at construction and shared
 * by all methods, and the methods can be called in any order.
 */
package com.server.auditor.ssh.client.i.bulk;

import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/* Maps full data models decrypted with the team encryptor to sync v3 bulk models encrypted with the personal encryptor */
public final class BulkV3Mapper {

    /**
     * Used only in the first step of each convert method, to decrypt the incoming full-data model.
     */
    private final Encryptor teamEncryptor;
    /**
     * Used only on the finished bulk model, so every value these methods return is encrypted under
     * this encryptor rather than the team one.
     */
    private final Encryptor personalEncryptor;

    /**
     * Neither encryptor is checked for null here; a null one would only fail with a
     * NullPointerException on the first convert call.
     */
    public BulkV3Mapper(Encryptor teamEncryptor, Encryptor personalEncryptor) {
        this.teamEncryptor = teamEncryptor;
        this.personalEncryptor = personalEncryptor;
    }

    public GroupBulkV3 convertGroup(GroupFullData data) {
        // Every field below is read from this decrypted copy and never from data, which is why
        // decryption has to happen before anything is copied.
        GroupFullData decryptedModel = teamEncryptor.decrypt(data, GroupFullData.class);
        // Kept in a local so getParentGroupId is called once. The other references are checked
        // inline, calling the getter once for the null test and again for getId. A group with no
        // SSH config, telnet config or parent gets null ids instead of throwing.
        WithRecourseId parentGroupId = decryptedModel.getParentGroupId();
        // The trailing null and false are fixed values passed by every v3 conversion; id and
        // updatedAt are copied so the bulk record keeps the source record's identity and
        // timestamp.
        GroupBulkV3 bulkModel = new GroupBulkV3(
                decryptedModel.label,
                decryptedModel.getSshConfigId() == null ? null : decryptedModel.getSshConfigId().getId(),
                decryptedModel.getTelnetConfigId() == null ? null : decryptedModel.getTelnetConfigId().getId(),
                parentGroupId == null ? null : parentGroupId.getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        // The whole bulk model, including the copied label, is encrypted with the personal
        // encryptor before it leaves this method.
        return personalEncryptor.encrypt(bulkModel, GroupBulkV3.class);
    }

    public HostBulkV3 convertHost(HostFullData data) {
        HostFullData decryptedModel = teamEncryptor.decrypt(data, HostFullData.class);
        // References flatten the same way as for groups. A host whose getGroup() is null gets a
        // null group id, while one whose group reports id 7 gets 7.
        HostBulkV3 bulkModel = new HostBulkV3(
                decryptedModel.label,
                decryptedModel.address,
                decryptedModel.getOsName(),
                decryptedModel.getInteractionDate(),
                decryptedModel.getBackspaceType(),
                decryptedModel.getSshConfig() == null ? null : decryptedModel.getSshConfig().getId(),
                decryptedModel.getTelnetConfig() == null ? null : decryptedModel.getTelnetConfig().getId(),
                decryptedModel.getGroup() == null ? null : decryptedModel.getGroup().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, HostBulkV3.class);
    }

    public IdentityBulkV3 convertIdentity(IdentityFullData data) {
        IdentityFullData decryptedModel = teamEncryptor.decrypt(data, IdentityFullData.class);
        // The password is copied here as the team-decrypted value; it is encrypted again only by
        // the personal encryption on the return line.
        IdentityBulkV3 bulkModel = new IdentityBulkV3(
                decryptedModel.getUsername(),
                decryptedModel.getLabel(),
                decryptedModel.getPassword(),
                decryptedModel.isVisible(),
                decryptedModel.getSshKeyId() == null ? null : decryptedModel.getSshKeyId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, IdentityBulkV3.class);
    }

    public ProxyBulkV3 convertProxy(ProxyFullData data) {
        ProxyFullData decryptedModel = teamEncryptor.decrypt(data, ProxyFullData.class);
        // Type, hostname and port are copied as they are; only the identity reference is reduced
        // to its id, or null when there is none.
        ProxyBulkV3 bulkModel = new ProxyBulkV3(
                decryptedModel.getType(),
                decryptedModel.getHostname(),
                decryptedModel.getPort(),
                decryptedModel.getIdentityId() == null ? null : decryptedModel.getIdentityId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, ProxyBulkV3.class);
    }

    public SnippetBulkV3 convertSnippet(SnippetFullData data) {
        SnippetFullData decryptedModel = teamEncryptor.decrypt(data, SnippetFullData.class);
        // The v3 snippet takes no reference ids, only label, script and the auto-close value, plus
        // the common trailing values.
        SnippetBulkV3 bulkModel = new SnippetBulkV3(
                decryptedModel.label,
                decryptedModel.script,
                decryptedModel.getAutoClose(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, SnippetBulkV3.class);
    }

    public SshConfigBulkV3 convertSshConfig(SshConfigFullData data) {
        SshConfigFullData decryptedModel = teamEncryptor.decrypt(data, SshConfigFullData.class);
        // mMoshServerCommand and mEnvVariables are read as fields and the rest through getters.
        // Proxy and startup snippet references become ids, or null when absent.
        SshConfigBulkV3 bulkModel = new SshConfigBulkV3(
                decryptedModel.getUseMosh(),
                decryptedModel.getUseAgentForwarding(),
                decryptedModel.mMoshServerCommand,
                decryptedModel.mEnvVariables,
                decryptedModel.getPort(),
                decryptedModel.getCharset(),
                decryptedModel.getColorScheme(),
                decryptedModel.getProxyId() == null ? null : decryptedModel.getProxyId().getId(),
                decryptedModel.getStartupSnippetId() == null ? null : decryptedModel.getStartupSnippetId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, SshConfigBulkV3.class);
    }

    public TagBulkV3 convertTag(TagFullData data) {
        TagFullData decryptedModel = teamEncryptor.decrypt(data, TagFullData.class);
        // A tag carries only its label besides the common trailing values.
        TagBulkV3 bulkModel = new TagBulkV3(
                decryptedModel.label,
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, TagBulkV3.class);
    }

}
