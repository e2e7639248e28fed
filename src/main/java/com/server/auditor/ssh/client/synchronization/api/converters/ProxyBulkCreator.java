/*
 * Turns a proxy row into a bulk request entry, with type, host and port sent either as plain V3
 * fields or as V5 content JSON patched over the stored content. In both shapes the identity
 * reference sits outside the content. It is filled only while the isIdentitySynced supplier
 * answers true and is null otherwise. Both shapes add the local id, the server id via
 * prepareIdOnServer, the update time and the shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV3;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkV5;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.proxy.ProxyContent;

import java.util.function.BooleanSupplier;

/** A proxy in a bulk request; its identity is referenced only while identities are synced. */
public final class ProxyBulkCreator extends BaseBulkApiCreator<ProxyBulk, ProxyBulkV3, ProxyBulkV5, ProxyDBModel> {

    private final IdentityDBAdapter identityDBAdapter;
    private final ContentPatcher<ProxyContent> contentPatcher;
    /**
     * The supplier is asked once per built entry, so a change in its answer affects the next entry
     * built, not entries already made.
     */
    private final BooleanSupplier isIdentitySynced;

    public ProxyBulkCreator(IdentityDBAdapter identityDBAdapter, AppSettings termiusStorage,
                            ContentPatcher<ProxyContent> contentPatcher, BooleanSupplier isIdentitySynced) {
        super(termiusStorage);
        this.identityDBAdapter = identityDBAdapter;
        this.contentPatcher = contentPatcher;
        this.isIdentitySynced = isIdentitySynced;
    }

    /**
     * Both shapes call this, so V3 and V5 apply the same identity rule.
     */
    private Object prepareIdentity(ProxyDBModel dbModel) {
        // When the supplier answers false, the proxy goes out with a null identity, whatever
        // getIdentityId holds.
        return isIdentitySynced.getAsBoolean()
                ? prepareReference(identityDBAdapter, dbModel.getIdentityId(), "identity_set") : null;
    }

    @Override
    public ProxyBulkV3 createV3(ProxyDBModel dbModel) {
        return new ProxyBulkV3(dbModel.getType(), dbModel.getHost(), dbModel.getPort(), prepareIdentity(dbModel),
                dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }

    @Override
    public ProxyBulkV5 createV5(ProxyDBModel dbModel) {
        ProxyContent proxyContent = new ProxyContent(dbModel.getType(), dbModel.getHost(), dbModel.getPort());
        return new ProxyBulkV5(contentPatcher.createPatchedJsonString(proxyContent, dbModel.getContent()),
                prepareIdentity(dbModel), dbModel.getIdInDatabase(), prepareIdOnServer(dbModel.getIdOnServer()),
                dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
