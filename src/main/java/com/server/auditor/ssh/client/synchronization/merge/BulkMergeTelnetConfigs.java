/*
 * Applies a bulk sync result for telnet configs to local storage. mergeDefaultTime turns an API
 * record into a TelnetRemoteConfigDBModel through initDBModel and setPort, then updates the
 * matching row. It edits by local id when the record carries one and by server id otherwise.
 * mergeFirstTime delegates to the same path, and deleteItems removes rows by server id. The Gson
 * instance parses the record's JSON content while the model is built.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.telnetconfig.TelnetConfigContent;

public class BulkMergeTelnetConfigs extends BulkDataMergeService<TelnetConfigFullData> {
    private TelnetConfigDBAdapter mTelnetConfigDBAdapter;
    private IdentityDBAdapter mIdentityDBAdapter;
    private Gson jsonConverter;

    /**
     * The two encryptors go to the base service; the adapters and Gson are kept for the merge and
     * delete calls below.
     */
    public BulkMergeTelnetConfigs(Encryptor currentAccountEncryptor,
                                  Encryptor anotherAccountEncryptor,
                                  TelnetConfigDBAdapter telnetConfigDBAdapter,
                                  IdentityDBAdapter identityDBAdapter, Gson jsonConverter) {
        super(currentAccountEncryptor, anotherAccountEncryptor);
        this.mTelnetConfigDBAdapter = telnetConfigDBAdapter;
        this.mIdentityDBAdapter = identityDBAdapter;
        this.jsonConverter = jsonConverter;
    }

    /**
     * Builds a fresh model from the API record, starting at status 0, which setPort may raise to
     * 1.
     */
    private TelnetRemoteConfigDBModel initDBModel(TelnetConfigFullData telnetConfig) {
        telnetConfig.getIdentityId();
        TelnetRemoteConfigDBModel dbModel = new TelnetRemoteConfigDBModel();
        dbModel.setStatus(0);

        // When JSON content is present, its port, charset and color scheme overwrite the values on
        // the API record itself, so the setters below read the parsed values. The raw JSON is kept
        // on the model and flagged for a content update.
        if (telnetConfig.content != null) {
            TelnetConfigContent telnetConfigContent = jsonConverter.fromJson(
                    telnetConfig.content, TelnetConfigContent.class);

            telnetConfig.setPort(telnetConfigContent.getPort());
            telnetConfig.setCharset(telnetConfigContent.getCharset());
            telnetConfig.setColorScheme(telnetConfigContent.getColorScheme());

            dbModel.setContent(telnetConfig.content);
            dbModel.setNeedUpdateContent(true);
        }

        setPort(telnetConfig, dbModel);

        dbModel.setColorScheme(VariablesConverter.convertFromApiColorScheme(telnetConfig.getColorScheme()));
        dbModel.setCharset(telnetConfig.getCharset());
        dbModel.setIsCursorBlink(false);
        dbModel.setIdOnServer(telnetConfig.getId());
        dbModel.setUpdatedAtTime(telnetConfig.getUpdatedAt());

        // A null shared flag leaves the model's own value untouched rather than writing null into
        // it.
        if (telnetConfig.getShared() != null) {
            dbModel.setShared(telnetConfig.getShared());
        }

        return dbModel;
    }

    /**
     * A port of 0 from the API is stored as no port, and the model gets status 1.
     *
     * @param telnetConfig - source telnet config from API.
     * @param dbModel      - telnet config for Local Storage.
     */
    private void setPort(TelnetConfigFullData telnetConfig, TelnetRemoteConfigDBModel dbModel) {
        Integer port = telnetConfig.getPort();
        // A null port is also stored as null but keeps status 0. For example, 0 gives a null port
        // and status 1, while 23 gives port 23 and status 0.
        if (port != null && port == 0) {
            dbModel.setPort(null);
            dbModel.setStatus(1);
        } else {
            dbModel.setPort(port);
        }
    }

    @Override
    public void deleteItems(DeleteSet deleteSet) {
        // Each entry is a server-side id, removed one by one through the adapter.
        for (Long telnetConfigIdOnServer : deleteSet.telnetConfigs) {
            mTelnetConfigDBAdapter.removeItemByRemoteId(telnetConfigIdOnServer);
        }
    }

    @Override
    public void mergeDefaultTime(TelnetConfigFullData telnetConfigForMerge) {
        if (telnetConfigForMerge == null) {
            return;
        }

        TelnetRemoteConfigDBModel mergedTelnetConfig = initDBModel(telnetConfigForMerge);

        // When the record carries a local id, the row is edited by that id and the model carries
        // it as its database id; otherwise the row is matched by server id.
        Long localIdentityId = telnetConfigForMerge.getLocalId();
        if (localIdentityId == null) {
            mTelnetConfigDBAdapter.editByRemoteId(telnetConfigForMerge.getId(), mergedTelnetConfig);
        } else {
            mergedTelnetConfig.setIdInDatabase(localIdentityId);
            // The Long is unboxed and narrowed to int to match the adapter's parameter.
            mTelnetConfigDBAdapter.editByLocalId((int) (long) localIdentityId, mergedTelnetConfig);
        }
    }

    @Override
    public void mergeFirstTime(TelnetConfigFullData telnetConfigForMerge) {
        // First-time merges get no separate handling and follow exactly the default merge path.
        mergeDefaultTime(telnetConfigForMerge);
    }
}
