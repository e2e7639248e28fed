/*
 * Builds the outgoing bulk request of a sync from the local tables. getBulkModel creates the
 * personal and team encryptors only when encrypt is true, sets the last-sync time, and then calls
 * collect once per table. Each collect call pulls the changed rows as bulk items from that table's
 * BulkApiAdapter, encrypts each item when encryptors exist, and adds the table's deleted server
 * ids to the matching delete set. The identity-related tables are read only when identity sync is
 * on.
 */
package com.server.auditor.ssh.client.synchronization;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.encryption.ApiKeyRequestFactory;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.encryption.TrialPlanProvider;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;

import java.util.List;

/**
 * The bulk request of a sync: every row changed locally, as a bulk item of its kind, and the ids on
 * the server of the rows deleted locally, since the last sync. SSH keys, identities and their links
 * go only where identities are synced. To be sent, the items are encrypted (shared ones with the
 * team key, the others with the personal key); to be counted, they are left as they are.
 */
public class BulkModelCreator {

    /**
     * With encrypt false no Encryptor is built and the stored keys are not read, so the items go
     * in exactly as the creators built them.
     */
    public BulkModel getBulkModel(boolean encrypt, ServiceLocator serviceLocator, String lastSynced)
            throws IllegalAccessException {
        Encryptor encryptor = encrypt
                ? new Encryptor(new ApiKeyRequestFactory(new EncryptionHelper()), AppSettings.getInstance().getRemoteKey())
                : null;
        Encryptor teamEncryptor = encrypt
                ? new Encryptor(new TrialPlanProvider(new EncryptionHelper()), AppSettings.getInstance().getTeamKey())
                : null;

        BulkModel bulk = new BulkModel();
        // Null and empty are treated alike: "" becomes null, so the request never carries an empty
        // last-sync time.
        bulk.lastSynced = TextUtils.isEmpty(lastSynced) ? null : lastSynced;

        // When the setting is off, nothing is added to the key, identity and identity-link sets or
        // to their delete sets, so local deletions of those rows are not sent either.
        if (SyncServiceHelper.isIdentitySynced()) {
            collect(serviceLocator.getSshKeyBulkApi(), bulk.sshKeys, bulk.deleteSet.sshKeys, encryptor, teamEncryptor);
            collect(serviceLocator.getIdentityBulkApi(), bulk.identities, bulk.deleteSet.identities, encryptor, teamEncryptor);
            collect(serviceLocator.getSshConfigIdentityBulkApi(), bulk.sshConfigIdentities,
                    bulk.deleteSet.sshConfigIdentities, encryptor, teamEncryptor);
            collect(serviceLocator.getTelnetConfigIdentityBulkApi(), bulk.telnetConfigIdentities,
                    bulk.deleteSet.telnetConfigIdentities, encryptor, teamEncryptor);
        }
        // The remaining tables are collected whatever the setting; each call fills only its own
        // item list and its own delete-set list.
        collect(serviceLocator.getSshConfigBulkApi(), bulk.sshConfigs, bulk.deleteSet.sshConfigs, encryptor, teamEncryptor);
        collect(serviceLocator.getTelnetConfigBulkApi(), bulk.telnetConfigs, bulk.deleteSet.telnetConfigs, encryptor, teamEncryptor);
        collect(serviceLocator.getProxyBulkApi(), bulk.proxies, bulk.deleteSet.proxies, encryptor, teamEncryptor);
        collect(serviceLocator.getGroupBulkApi(), bulk.groups, bulk.deleteSet.groups, encryptor, teamEncryptor);
        collect(serviceLocator.getHostBulkApi(), bulk.hosts, bulk.deleteSet.hosts, encryptor, teamEncryptor);
        collect(serviceLocator.getPortForwardingBulkApi(), bulk.pfRules, bulk.deleteSet.pfRules, encryptor, teamEncryptor);
        collect(serviceLocator.getTagBulkApi(), bulk.tags, bulk.deleteSet.tags, encryptor, teamEncryptor);
        collect(serviceLocator.getTagHostBulkApi(), bulk.tagHosts, bulk.deleteSet.tagHosts, encryptor, teamEncryptor);
        collect(serviceLocator.getSnippetHostBulkApi(), bulk.snippetHosts, bulk.deleteSet.snippetHosts, encryptor, teamEncryptor);
        collect(serviceLocator.getChainHostBulkApi(), bulk.chainHosts, bulk.deleteSet.chainHosts, encryptor, teamEncryptor);
        collect(serviceLocator.getSnippetBulkApi(), bulk.snippets, bulk.deleteSet.snippets, encryptor, teamEncryptor);
        collect(serviceLocator.getKnownHostsBulkApi(), bulk.knownHosts, bulk.deleteSet.knownHosts, encryptor, teamEncryptor);
        collect(serviceLocator.getPortKnockingBulkApi(), bulk.portKnockings, bulk.deleteSet.portKnockings, encryptor, teamEncryptor);
        collect(serviceLocator.getMultiKeyBulkApi(), bulk.multiKeys, bulk.deleteSet.multiKeys, encryptor, teamEncryptor);
        return bulk;
    }

    /**
     * The cast of item.getClass() is unchecked, so encrypt receives the item's concrete runtime
     * class rather than the declared B.
     */
    @SuppressWarnings("unchecked")
    private static <B> void collect(BulkApiAdapter<? extends B, ?> api, List<? super B> items, List<Long> deletedIds,
                                    Encryptor encryptor, Encryptor teamEncryptor) {
        // getUpdatedItems queries the changed rows and builds their items on each call, so every
        // getBulkModel reads the database afresh.
        for (B item : api.getUpdatedItems()) {
            if (encryptor != null) {
                // A null getShared() counts as not shared; Boolean.TRUE.equals avoids unboxing
                // null. Such items, and items that are not Shareable, take the personal encryptor.
                boolean shared = item instanceof Shareable && Boolean.TRUE.equals(((Shareable) item).getShared());
                // teamEncryptor cannot be null here, because both encryptors are built together
                // when encrypt is true. The encrypted result replaces the plain item.
                item = (shared ? teamEncryptor : encryptor).encrypt(item, (Class<B>) item.getClass());
            }
            items.add(item);
        }
        // Only ids the server already knows arrive here, since getDeletedIds drops rows whose id
        // on the server is not positive.
        deletedIds.addAll(api.getDeletedIds());
    }
}
