/*
 * Re-encrypts records from the team key to the personal key like BulkV3Mapper, but produces v5
 * bulk models and also handles telnet configs. Each convert method decrypts with the team
 * encryptor, builds the bulk model and encrypts it with the personal encryptor. Fields are not
 * copied one by one. The decrypted model's single content value is passed through whole, and only
 * references to other records are unpacked into bare ids. The two encryptors, set at construction,
 * are the only shared state.
 */
package com.server.auditor.ssh.client.i.bulk;

import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkV5;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

public final class BulkV5Mapper {

    /**
     * Used only to decrypt each incoming full-data model.
     */
    private final Encryptor teamEncryptor;
    /**
     * Used only to encrypt each finished bulk model before it is returned.
     */
    private final Encryptor personalEncryptor;

    public BulkV5Mapper(Encryptor teamEncryptor, Encryptor personalEncryptor) {
        this.teamEncryptor = teamEncryptor;
        this.personalEncryptor = personalEncryptor;
    }

    public GroupBulkV5 convertGroup(GroupFullData data) {
        // Content and references are read from this decrypted copy, so decryption must come first.
        GroupFullData decryptedModel = teamEncryptor.decrypt(data, GroupFullData.class);
        // The trailing null and false are fixed for every v5 conversion; id and updatedAt are
        // copied unchanged from the source record.
        GroupBulkV5 bulkModel = new GroupBulkV5(
                decryptedModel.content,
                decryptedModel.getSshConfigId() == null ? null : decryptedModel.getSshConfigId().getId(),
                decryptedModel.getTelnetConfigId() == null ? null : decryptedModel.getTelnetConfigId().getId(),
                decryptedModel.getParentGroupId() == null ? null : decryptedModel.getParentGroupId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        // The bulk model, content included, is encrypted under the personal encryptor.
        return personalEncryptor.encrypt(bulkModel, GroupBulkV5.class);
    }

    public HostBulkV5 convertHost(HostFullData data) {
        HostFullData decryptedModel = teamEncryptor.decrypt(data, HostFullData.class);
        // The v3 host copies label, address and other fields separately, but the v5 host takes
        // only content plus references. The group, SSH config and telnet config references are
        // null-checked before getId, so a host without them maps to null ids.
        HostBulkV5 bulkModel = new HostBulkV5(
                decryptedModel.content,
                decryptedModel.getSshConfig() == null ? null : decryptedModel.getSshConfig().getId(),
                decryptedModel.getTelnetConfig() == null ? null : decryptedModel.getTelnetConfig().getId(),
                decryptedModel.getGroup() == null ? null : decryptedModel.getGroup().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, HostBulkV5.class);
    }

    public IdentityBulkV5 convertIdentity(IdentityFullData data) {
        IdentityFullData decryptedModel = teamEncryptor.decrypt(data, IdentityFullData.class);
        // No individual identity fields are read; content is passed as-is, and only the SSH key
        // reference becomes an id, null if the identity has no key.
        IdentityBulkV5 bulkModel = new IdentityBulkV5(
                decryptedModel.content,
                decryptedModel.getSshKeyId() == null ? null : decryptedModel.getSshKeyId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, IdentityBulkV5.class);
    }

    public ProxyBulkV5 convertProxy(ProxyFullData data) {
        ProxyFullData decryptedModel = teamEncryptor.decrypt(data, ProxyFullData.class);
        // The identity reference is the only field unpacked; a proxy with no identity gets a null
        // id.
        ProxyBulkV5 bulkModel = new ProxyBulkV5(
                decryptedModel.content,
                decryptedModel.getIdentityId() == null ? null : decryptedModel.getIdentityId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, ProxyBulkV5.class);
    }

    public SnippetBulkV5 convertSnippet(SnippetFullData data) {
        SnippetFullData decryptedModel = teamEncryptor.decrypt(data, SnippetFullData.class);
        // Snippets carry content only, with no reference ids.
        SnippetBulkV5 bulkModel = new SnippetBulkV5(
                decryptedModel.content,
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, SnippetBulkV5.class);
    }

    public SshConfigBulkV5 convertSshConfig(SshConfigFullData data) {
        SshConfigFullData decryptedModel = teamEncryptor.decrypt(data, SshConfigFullData.class);
        // Proxy and startup snippet references become ids, or null when absent; everything else
        // stays inside content.
        SshConfigBulkV5 bulkModel = new SshConfigBulkV5(
                decryptedModel.content,
                decryptedModel.getProxyId() == null ? null : decryptedModel.getProxyId().getId(),
                decryptedModel.getStartupSnippetId() == null ? null : decryptedModel.getStartupSnippetId().getId(),
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, SshConfigBulkV5.class);
    }

    public TagBulkV5 convertTag(TagFullData data) {
        TagFullData decryptedModel = teamEncryptor.decrypt(data, TagFullData.class);
        // Tags, like snippets, carry content and no references.
        TagBulkV5 bulkModel = new TagBulkV5(
                decryptedModel.content,
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        return personalEncryptor.encrypt(bulkModel, TagBulkV5.class);
    }

    public TelnetConfigBulkV5 convertTelnetConfig(TelnetConfigFullData data) {
        TelnetConfigFullData decryptedModel = teamEncryptor.decrypt(data, TelnetConfigFullData.class);
        // Telnet configs are converted only by this mapper; they carry content and no reference
        // ids.
        TelnetConfigBulkV5 bulkModel = new TelnetConfigBulkV5(
                decryptedModel.content,
                null,
                decryptedModel.getId(),
                decryptedModel.getUpdatedAt(),
                false
        );
        // Encrypted with the personal encryptor like every other v5 result.
        return personalEncryptor.encrypt(bulkModel, TelnetConfigBulkV5.class);
    }
}
