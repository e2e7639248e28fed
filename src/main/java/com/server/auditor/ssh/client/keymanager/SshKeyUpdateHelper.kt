/*
 * Finishes creating or editing an SSH key from an activity. It shows a non-cancellable progress
 * dialog, then on a background dispatcher builds the key model, stamps it with the current time,
 * fills in a missing key type, and posts or puts it through the key API depending on the action.
 * Once that background block returns, the main-thread coroutine hands the model back in the
 * activity intent, finishes the activity and starts a full sync. Key type resolution tries to read
 * the private key with no password, then with the given passphrase, and falls back to text
 * matching only when neither works.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valmenex.terminal.transport.ssh.keys.SshKeyType
import com.valmenex.termius.libtermius.Keygen
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SshKeyUpdateHelper {

    /**
     * As an extension on the activity, this, intent, setResult and finish all refer to it; action
     * selects post or put in storeKeyModel, and keyId matters only for edits.
     */
    fun SshKeyManagerChangeActivity.continueCreating(action: String,
                       keyId: Long,
                       title: String,
                       publicKey: String,
                       privateKey: String,
                       passphrase: String) {
        val progressDialog: ProgressDialog?

        progressDialog = ProgressDialog(this)
        progressDialog.setTitle(resources.getString(R.string.title_progressdialog_key_updating))
        progressDialog.setMessage(resources.getString(R.string.progressdialog_key_updating))
        // Back presses and outside touches cannot dismiss the dialog, so the user waits for the
        // coroutine below.
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        val job = SupervisorJob()
        val uiScope = CoroutineScope(Dispatchers.Main + job)

        val manager = LocalBroadcastManager.getInstance(this)

        uiScope.launch {
            withContext(Dispatchers.Default) {
                val sshKeyDBModel = SshKeyDBModel(title, passphrase, privateKey, publicKey)

                val formatterForDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                val dateTime = formatterForDate.format(Date())
                sshKeyDBModel.dateTime = dateTime

                // The type is filled in only when the model has none or NONE, so a type already
                // set on the model is kept.
                if (sshKeyDBModel.keyType == null || sshKeyDBModel.keyType == SshKeyType.NONE.name) {
                    sshKeyDBModel.keyType = resolveKeyType(sshKeyDBModel.privateKey, sshKeyDBModel.passphrase).name
                }

                // Actions other than new, import, view or edit store nothing, yet the refresh
                // broadcast and the result below still go out.
                storeKeyModel(action, keyId, sshKeyDBModel, dateTime)

                val intent = Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS")
                manager.sendBroadcast(intent)

                // The model is attached to the activity's own intent, which setResult hands back
                // after this block ends.
                val returnedIntent = this@continueCreating.intent
                returnedIntent.putExtra("extra_key", sshKeyDBModel as android.os.Parcelable)
            }
            // This runs on the main thread only after the background block has returned, so the
            // caller receives the stored model.
            setResult(Activity.RESULT_OK, intent)
            finish()

            val serviceHelper = ServiceLocator.getInstance().syncServiceHelper
            serviceHelper.startFullSync()
        }
    }

    private fun storeKeyModel(action: String,
                              keyId: Long,
                              model: SshKeyDBModel, dateTime: String) {
        if (action == "new" || action == "import" || action == Intent.ACTION_VIEW) {
            updateAndSyncApi(model)
        } else if (action == "edit") {
            editAndSyncApi(model, keyId, dateTime)
        }
    }

    private fun updateAndSyncApi(model: SshKeyDBModel) {
        val apiAdapter = ServiceLocator.getInstance().sshKeyApi
        apiAdapter.postItem(model)
    }

    private fun editAndSyncApi(model: SshKeyDBModel, keyId: Long, dateTime: String) {
        val apiAdapter = ServiceLocator.getInstance().sshKeyApi
        // The stored row supplies the server id and updated time, so the put targets the existing
        // record. The cast throws if the lookup yields null or another type.
        val oldModel = ServiceLocator.getInstance().sshKeyDb.getItemByLocalId(keyId) as SshKeyDBModel
        model.idInDatabase = keyId
        model.idOnServer = oldModel.idOnServer
        model.dateTime = dateTime
        model.updatedAtTime = oldModel.updatedAtTime
        apiAdapter.putItem(model)
    }


    private fun resolveKeyType(privateKey: String, passphrase: String?): SshKeyType {
        return when {
            // An unencrypted key is read without a password and its numeric type is mapped to the
            // enum; unmapped values give NONE.
            !Keygen.checkPrivateKeyEncrypted(privateKey) -> {
                val key = Keygen.resetPrivateKeyPassword(privateKey, null, null)
                when (key.type) {
                    0 -> SshKeyType.RSA
                    1 -> SshKeyType.DSA
                    2 -> SshKeyType.ECDSA
                    3 -> SshKeyType.ED25519
                    else -> SshKeyType.NONE
                }
            }
            // This branch is reached only for encrypted keys, and applies only when the passphrase
            // opens them.
            Keygen.checkPrivateKeyEncryptedWithPassword(privateKey, passphrase) -> {
                val key = Keygen.resetPrivateKeyPassword(privateKey, passphrase, null)
                when (key.type) {
                    0 -> SshKeyType.RSA
                    1 -> SshKeyType.DSA
                    2 -> SshKeyType.ECDSA
                    3 -> SshKeyType.ED25519
                    else -> SshKeyType.NONE
                }
            }
            // The key cannot be decrypted, so guess its type from the text it contains
            privateKey.contains("begin rsa", true) || privateKey.contains("putty", true)
                    && privateKey.contains("ssh-rsa", true) -> SshKeyType.RSA
            // This test comes after the RSA test, so text containing both begin rsa and ecdsa
            // counts as RSA; text matching none of these patterns falls to DSA.
            privateKey.contains("begin ec", true) || privateKey.contains("ecdsa", true) -> SshKeyType.ECDSA
            privateKey.contains("begin openssh", true) || privateKey.contains("ssh-ed25519", true) -> {
                SshKeyType.ED25519
            }
            else -> SshKeyType.DSA
        }
    }
}
