/*
 * Turns a stored link between an ssh config and an identity into the bulk item that carries it to
 * the server, or into null while identities are not synced. The flag is a BooleanSupplier read
 * anew on every createItem call, so a change of the sync setting applies to the next item built
 * without a new creator. Both ends of the link go out as references made by
 * BaseBulkApiCreator.prepareReference from the two database adapters.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityBulk;

import java.util.function.BooleanSupplier;

/**
 * The link of a ssh config to its identity in a bulk request, both by reference; none is sent while
 * identities are not synced.
 */
public final class SshConfigIdentityBulkCreator implements BulkApiAdapter.BulkItemCreator<SshConfigIdentityBulk, SshConfigIdentityDBModel> {

    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final BooleanSupplier isIdentitySynced;

    public SshConfigIdentityBulkCreator(SshConfigDBAdapter sshConfigDBAdapter, IdentityDBAdapter identityDBAdapter,
                                     BooleanSupplier isIdentitySynced) {
        this.sshConfigDBAdapter = sshConfigDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.isIdentitySynced = isIdentitySynced;
    }

    @Override
    public SshConfigIdentityBulk createItem(SshConfigIdentityDBModel dbModel) {
        // A null result stands for no item, and the flag is checked before any lookup, so no
        // reference is prepared while identities are not synced.
        if (!isIdentitySynced.getAsBoolean()) {
            return null;
        }
        // Each id is resolved through the adapter of its own table, and the set name passed with
        // it matches the identity_set and sshconfig_set keys of BulkModel.
        return new SshConfigIdentityBulk(
                BaseBulkApiCreator.prepareReference(identityDBAdapter, dbModel.getIdentityId(), "identity_set"),
                BaseBulkApiCreator.prepareReference(sshConfigDBAdapter, dbModel.getSshConfigId(), "sshconfig_set"),
                dbModel.getIdInDatabase(), dbModel.getIdOnServer(), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
