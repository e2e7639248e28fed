/*
 * Builds the bulk item that links a telnet config to an identity, with both ends sent as
 * references that BaseBulkApiCreator.prepareReference makes through the identity and telnet config
 * adapters. Nothing is built while identities are not synced: the BooleanSupplier is asked on each
 * createItem call, so the answer can change between two items of the same sync.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BaseBulkApiCreator;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityBulk;

import java.util.function.BooleanSupplier;

/**
 * The link of a telnet config to its identity in a bulk request, both by reference; none is sent while
 * identities are not synced.
 */
public final class TelnetConfigIdentityBulkCreator implements BulkApiAdapter.BulkItemCreator<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel> {

    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final BooleanSupplier isIdentitySynced;

    public TelnetConfigIdentityBulkCreator(TelnetConfigDBAdapter telnetConfigDBAdapter, IdentityDBAdapter identityDBAdapter,
                                     BooleanSupplier isIdentitySynced) {
        this.telnetConfigDBAdapter = telnetConfigDBAdapter;
        this.identityDBAdapter = identityDBAdapter;
        this.isIdentitySynced = isIdentitySynced;
    }

    @Override
    public TelnetConfigIdentityBulk createItem(TelnetConfigIdentityDBModel dbModel) {
        // Returning before either reference is prepared means no database lookup happens for a
        // link that will not be sent; null stands for no item.
        if (!isIdentitySynced.getAsBoolean()) {
            return null;
        }
        return new TelnetConfigIdentityBulk(
                BaseBulkApiCreator.prepareReference(identityDBAdapter, dbModel.getIdentityId(), "identity_set"),
                BaseBulkApiCreator.prepareReference(telnetConfigDBAdapter, dbModel.getTelnetConfigId(), "telnetconfig_set"),
                dbModel.getIdInDatabase(), dbModel.getIdOnServer(), dbModel.getUpdatedAtTime(), dbModel.isShared());
    }
}
