package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Builds the bulk item of a row in the form of the encryption schema in force: v5 (the item's fields
 * in one encrypted content) or else v3 (field by field). Shared items follow the team's schema, the
 * others the account's, as the user profile stored them.
 */
public abstract class BaseBulkApiCreator<B, V3 extends B, V5 extends B, T extends SyncableModel>
        implements BulkApiAdapter.BulkItemCreator<B, T> {

    private final AppSettings termiusStorage;

    public BaseBulkApiCreator(AppSettings termiusStorage) {
        this.termiusStorage = termiusStorage;
    }

    public abstract V3 createV3(T dbModel);

    public abstract V5 createV5(T dbModel);

    @Override
    public B createItem(T dbModel) {
        String schema = dbModel.isShared()
                ? termiusStorage.getAppPreferences().getString("team_data_encryption_schema", "v3")
                : termiusStorage.getAppPreferences().getString("feature_toggle_encryption_schema", "v3");
        return "v5".equals(schema) ? createV5(dbModel) : createV3(dbModel);
    }

    /** The id on the server as a bulk item carries it. */
    protected long prepareIdOnServer(long idOnServer) {
        return idOnServer;
    }

    /**
     * A reference to another row: its id on the server once it has one, else "<set>/<local id>",
     * which the server resolves within the same bulk request; null when there is none.
     */
    public static Object prepareReference(DbAdapterAbstract<? extends SyncableModel> dbAdapter, Long localId, String setName) {
        if (localId == null) {
            return null;
        }
        SyncableModel item = dbAdapter.getItemByLocalId(localId);
        if (item != null && item.getIdOnServer() > 0) {
            return item.getIdOnServer();
        }
        return String.format("%s/%s", setName, localId);
    }
}
