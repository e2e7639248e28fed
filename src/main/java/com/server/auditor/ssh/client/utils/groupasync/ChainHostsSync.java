/*
 * Keeps the stored chain-host record of an SSH config in step with a ChainingHost. saveChainHosts
 * encodes the chain's host list to an id string and looks up the record already stored under the
 * same SSH config id. With no record and a non-empty string it inserts through the chain-host API
 * adapter. With a record and a non-empty string it updates. With a record and an empty string it
 * deletes. With no record and an empty string nothing happens.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.ChainHostsCodec;

public class ChainHostsSync {

    /**
     * Builds a new record that pairs the SSH config id with the encoded host-id string and posts
     * it through the chain-host API adapter.
     */
    private static void insertChainHosts(Long idInDatabase, String chainHostsModel) {
        ChainHostsDBModel hostSync = new ChainHostsDBModel(idInDatabase,chainHostsModel);
        ServiceLocator.getInstance().getChainHostApi().postItem(hostSync);
    }


    private static void deleteChainHosts(ChainHostsDBModel chainHost) {
        ApiAdapterAbstract hostsApiAdapter = ServiceLocator.getInstance().getChainHostApi();
        hostsApiAdapter.deleteItem(chainHost);
    }

    /**
     * A null chainingHost is ignored. The caller must already have set the SSH config id on it,
     * because that id is both the lookup key and the id of any new record.
     */
    public static void saveChainHosts(ChainingHost chainingHost) {
        if (chainingHost != null) {
            ChainHostsDBModel oldChainHosts =  ServiceLocator.getInstance().getChainHostsDb().getChainHostByConfigId(chainingHost.getSshConfigId());
            String encriptedModel = ChainHostsCodec.hostsToIdString(chainingHost.getHostList());

            if (oldChainHosts == null && !TextUtils.isEmpty(encriptedModel)) {
                    //insert
                insertChainHosts(chainingHost.getSshConfigId(), encriptedModel);
            }
            else if(oldChainHosts != null && !TextUtils.isEmpty(encriptedModel)){
                 updateChainHosts(chainingHost.getSshConfigId(), encriptedModel);
            }
            else if (oldChainHosts != null && TextUtils.isEmpty(encriptedModel)) {
                deleteChainHosts(oldChainHosts);
            }
        }
    }

    /**
     * Re-reads the stored record by config id rather than reusing the one saveChainHosts found,
     * then edits that copy in place.
     */
    private static void updateChainHosts(Long idInDatabase, String chainHostsModel) {
        //update
        ApiAdapterAbstract hostsApiAdapter = ServiceLocator.getInstance().getChainHostApi();
        ChainHostsDBModel chainHost =  ServiceLocator.getInstance().getChainHostsDb().getChainHostByConfigId(idInDatabase);
        // Puts the record only when the encoded id string actually changed, so saving an unchanged
        // chain sends no write.
        if (!chainHost.getChainigHosts().equals(chainHostsModel)){
            chainHost.setChainigHosts(chainHostsModel);
            hostsApiAdapter.putItem(chainHost);
        }
    }

}
