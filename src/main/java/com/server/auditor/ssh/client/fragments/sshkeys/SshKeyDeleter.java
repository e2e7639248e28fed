/*
 * Deletes an SSH key, asking for confirmation first when stored hosts still authenticate with it.
 * deleteWithConfirmation looks up the remote hosts whose identity uses the key. With none it
 * deletes at once; otherwise it shows a prompt listing them and deletes only on the positive
 * button. Deletion detaches the key from every non-deleted identity that references it, sends each
 * changed identity through the identity API's putItem, deletes the key model through the key API
 * adapter, and can notify the OnKeyDeletedListener set via setDeletedListener.
 */
package com.server.auditor.ssh.client.fragments.sshkeys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.LocalIdentifiable;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.List;

public class SshKeyDeleter {

    private SshKeyApiAdapter sshKeyApiAdapter;
    private SshKeyDBAdapter sshKeyDbAdapter;

    private AlertDialog.Builder dialogBuilder;
    private OnKeyDeletedListener deletedListener;

    public interface OnKeyDeletedListener {
        public void onDeleted();
    }

    public SshKeyDeleter(AlertDialog.Builder dialogBuilder) {

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        this.sshKeyDbAdapter = serviceLocator.getSshKeyDb();
        this.sshKeyApiAdapter = serviceLocator.getSshKeyApi();
        this.dialogBuilder = dialogBuilder;
    }

    /**
     * Groups every remote host whose identity has a key by the key's database id, narrowed to int,
     * and returns the group for the requested id, or null when no host uses it. Local hosts are
     * skipped because their identity is never read.
     */
    private List<Connection> getHostsUsingKey(int key) {
        SparseArray<List<Connection>> sshKeyToHost = new SparseArray<>();
        for (Host host : ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter()) {
            Identity authentication = null;
            if(host.getHostType() == HostType.remote) {
                authentication = host.getSafeSshProperties().getIdentity();
            }

            if (authentication != null && authentication.getSshKey() != null) {
                int keyRef = (int)(authentication.getSshKey().getIdInDatabase());
                List<Connection> values = sshKeyToHost.get(keyRef);
                if (values == null) {
                    values = new ArrayList<>();
                    sshKeyToHost.put(keyRef, values);
                }

                values.add((Connection) host);
            }
        }

        return sshKeyToHost.get(key);
    }

    /**
     * Only the positive button deletes, and it always notifies the listener regardless of the
     * notify flag given to deleteWithConfirmation; any button closes the dialog.
     */
    private void onConfirmClick(LocalIdentifiable key, DialogInterface dialog, int id) {
        switch (id) {
            case AlertDialog.BUTTON_POSITIVE:
                deleteKey(key.getId(), true);
                break;
        }

        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Identities are detached before the key is deleted, so no identity still points at the
     * removed key id. When notify is true deletedListener is called directly, so one must be set
     * beforehand.
     */
    public void deleteKey(long id, boolean notify) {

        List<IdentityDBModel> identities = ServiceLocator.getInstance().getIdentityDb().getItemListWhichNotDeleted();
        for (IdentityDBModel identityDBModel : identities) {
            if (identityDBModel.getSshKeyId() != null && identityDBModel.getSshKeyId().equals(id)) {
                //Detach key
                identityDBModel.setSshKeyId(null);
                ServiceLocator.getInstance().getIdentityApi().putItem(identityDBModel);
            }
        }

        SshKeyDBModel model = (SshKeyDBModel) sshKeyDbAdapter.getItemByLocalId(id);
        sshKeyApiAdapter.deleteItem(model);

        if (notify) {
            deletedListener.onDeleted();
        }
    }

    public SshKeyDeleter.OnKeyDeletedListener getDeletedListener() {
        return deletedListener;
    }

    public void setDeletedListener(SshKeyDeleter.OnKeyDeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    /**
     * A null key is rejected with IllegalArgumentException before any lookup.
     */
    public void deleteWithConfirmation(final LocalIdentifiable key, boolean notify) {
        if (key == null)  {
            throw new IllegalArgumentException("I can not delete null ssh key");
        }

        List<Connection> connections = getHostsUsingKey(key.getId());

        // A null group and an empty one both mean no host uses the key, so deletion proceeds
        // without a prompt.
        if (connections == null || connections.isEmpty()) {
            deleteKey(key.getId(), notify);
        } else {
            AlertDialogFactory factory = new AlertDialogFactory(dialogBuilder);

            DialogInterface.OnClickListener listener = (dialog, id) ->  onConfirmClick(key, dialog, id);

            AlertDialog dialog = factory.deleteKeysPrompt(key.getLabel(), connections)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create();
            dialog.show();
        }
    }


}
