/*
 * Changes one S3 object's storage class as a suspend task. It turns the path into a key, checks
 * that the key exists in the transport's entry tree, runs the change on the network dispatcher and
 * then tells the listener whether it succeeded. If the key is absent, it returns without calling
 * the listener.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.StorageClass
import com.server.auditor.ssh.client.transfer.SftpManager2.StorageClassListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class ChangeStorageClassTask(
    private val path: String,
    private val transport: AwsS3FileSystemSessionTransport,
    private val callback: StorageClassListener,
    private val storageClass: StorageClass
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // S3 object keys have no leading slashes
        var key = path
        // Strips every leading slash, not just one, so "//a/b" becomes "a/b".
        while (key.startsWith("/")) {
            key = key.substring(1)
        }
        // Only objects known to the listing are changed
        if (transport.entryTree.root.find(key) == null) {
            return
        }
        try {
            withContext(transport.networkDispatcher) {
                transport.getS3Client().changeObjectStorageClass(transport.getS3Bucket().name, key, storageClass)
            }
            callback.onStorageClassChanged(storageClass)
        } catch (e: Exception) {
            callback.onStorageClassChangeFailed()
        }
    }
}
