/*
 * Shared handling of identity list actions. Subclasses supply showEditor, while deletions go
 * through the API adapter or the local identity helper and end with a full sync.
 */
package com.server.auditor.ssh.client.identity;

import android.app.AlertDialog;
import android.content.Context;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.interfaces.IdentityActionListener;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.utils.groupasync.IdentityHelper;

public abstract class IdentityActionsHelper implements IdentityActionListener {

    private IdentityApiAdapter apiAdapter;
    private IdentityDBAdapter dbAdapter;

    protected IdentityActionsHelper(IdentityApiAdapter apiAdapter, IdentityDBAdapter dbAdapter) {
        this.apiAdapter = apiAdapter;
        this.dbAdapter = dbAdapter;
    }

    /**
     * Opens the editor for the given local id and its application model; each subclass decides
     * how.
     */
    public abstract void showEditor(long identityId, Identity identity);

    @Override
    public void deleteItems(long[] identityIds, boolean isMultipleHosts) {
        // Ids of -1 are skipped. Every other id is loaded from the database and deleted through
        // the API adapter, with one full sync after the loop.
        for (long id : identityIds) {
            if (id != -1) {
                IdentityDBModel dbModel = dbAdapter.getItemByLocalId(id);
                apiAdapter.deleteItem(dbModel);
            }
        }
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onItemSelected(long identityId) {
        showEditor(identityId, dbAdapter.getApplicationModel(identityId));
    }

    /**
     * Deletes each given identity locally, except shared ones when the user is not the owner;
     * those are skipped and flagged. If any was skipped, the alert is shown and no sync starts
     * here; otherwise one full sync follows. For example, ids {3, -1, 5} with 5 shared and a
     * non-owner user delete only 3 and show the alert.
     */
    void deleteLocalIdentities(Context context, long[] identityIds) {
        boolean sharedFound = false;
        for (long id : identityIds) {
            if (id != -1) {
                if (dbAdapter.getItemByLocalId(id).isShared() && !AppSettings.getSettings().isOwner()) {
                    sharedFound = true;
                } else {
                    IdentityHelper.deleteIdentity(id);
                }
            }
        }

        if (sharedFound) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.delete_shared_item_alert_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
        }
    }
}
