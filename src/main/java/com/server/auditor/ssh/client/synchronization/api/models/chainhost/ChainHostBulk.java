/*
 * Builds the chain-host payload for bulk sync: an SSH config id, an ordered list of host ids, an
 * update time and a shared flag, serialized by Gson under the annotated names. The full
 * constructor looks up each id by remote id in the local databases and replaces any unmatched
 * number with a set-qualified string, so these fields can hold a mix of Long and String values.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

import java.util.ArrayList;
import java.util.List;

public class ChainHostBulk implements Shareable {

    /**
     * Declared as Object because it holds either the Long passed in or, when no local config
     * matches it, a String such as sshconfig_set/12.
     */
    @SerializedName("ssh_config")
    @Expose
    private Object mSshConfigId;

    public Object getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Object sshConfigId) {
        this.mSshConfigId = sshConfigId;
    }

    @SerializedName("hosts_chain")
    @Expose
    private List<Object> mHostIds = new ArrayList<>();

    @SerializedName("updated_at")
    @Expose
    public String mUpdatedAt;

    @SerializedName("is_shared")
    @Expose
    private Boolean isShared;

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public ChainHostBulk() {
    }

    public ChainHostBulk(Long sshConfigId, List<Long> hostIds, String updatedAt, Boolean isShared){

        mSshConfigId = sshConfigId;
        // The list starts empty, so after this copy index i in mHostIds lines up with index i in
        // hostIds, which the set call in the loop below relies on; a null hostIds throws here.
        mHostIds.addAll(hostIds);
        mUpdatedAt = updatedAt;
        this.isShared = isShared;

        DbAdapterAbstract sshConfigDB = ServiceLocator.getInstance().getSshConfigDb();
        DbAdapterAbstract hostsDB = ServiceLocator.getInstance().getHostsDb();
        // Ids not found by remote id are sent as references into their set
        if ((SshRemoteConfigDBModel) sshConfigDB.getItemByRemoteId(sshConfigId) == null){
            mSshConfigId = String.format("%s/%s", "sshconfig_set", mSshConfigId);
        }
        for (int i = 0; i < hostIds.size(); i++) {
            final Long formattedHostId = hostIds.get(i);
            if ((HostDBModel) hostsDB.getItemByRemoteId(formattedHostId) == null){
                // For example, hostIds [4, 9] where only 9 has no matching local host yields [4,
                // "host_set/9"].
                mHostIds.set(i, String.format("%s/%s", "host_set", formattedHostId));
            }
        }
    }
}
