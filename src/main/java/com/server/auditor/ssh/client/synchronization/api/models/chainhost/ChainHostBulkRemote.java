/*
 * Chain-host bulk item identified by its server id, serialized as id, with a creator that builds
 * it from a stored chain-hosts row.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.ChainHostsCodec;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class ChainHostBulkRemote extends ChainHostBulk {

    /**
     * Works like the local creator except that getIdOnServer supplies mId; the superclass
     * constructor still rewrites config and host ids that have no match by remote id.
     */
    public final static BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR = model -> {
        Validate.notNull(model);

        return new ChainHostBulkRemote(model.getSshConfigId(), ChainHostsCodec.idStringToIds(model.getChainigHosts()),
                model.getIdOnServer(), model.getUpdatedAtTime(), model.isShared());
    };

    @SerializedName("id")
    @Expose
    private Long mId;

    public Long getId(){
        return mId;
    }

    public ChainHostBulkRemote(Long sshConfigId, List<Long> hostIds, Long id, String updatedAt, Boolean isShared){

        super(sshConfigId, hostIds, updatedAt, isShared);
        mId = id;
    }
}
