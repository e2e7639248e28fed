/*
 * Renames an S3 object in two network calls: it copies the old key to the new one, then deletes
 * the old key. Both calls run on the transport's network dispatcher. The listener receives exactly
 * one message per run: "" on success, or an error text when either step fails.
 */
package app.s3.tree

import android.text.TextUtils
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.CopyObjectResult
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class RenameCoroutine(
        private val oldPath: Array<String>,
        private val newPath: Array<String>,
        private val transport: AwsS3FileSystemSessionTransport,
        private val listener: OnLibTermiusSftpSessionActionListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Removes every leading slash, so "//a/b" becomes "a/b". The arrays are changed in place,
        // so the caller sees the stripped keys. Only element 0 is used as the key.
        while (oldPath[0].startsWith("/")) {
            oldPath[0] = oldPath[0].substring(1)
        }
        while (newPath[0].startsWith("/")) {
            newPath[0] = newPath[0].substring(1)
        }

        var result: CopyObjectResult? = null
        try {
            result = withContext(transport.networkDispatcher,
                    CopyObjectTask(transport, oldPath, newPath))
        } catch (ex: AmazonS3Exception) {
            // A missing source key gets its own message. Every other S3 or general failure gets
            // "Error during rename".
            if (TextUtils.equals("NoSuchKey", ex.errorCode)) {
                listener.onRenameRequestFinished("Sorry, this operation doesn't support")
            } else {
                listener.onRenameRequestFinished("Error during rename")
            }
        } catch (ex: Exception) {
            listener.onRenameRequestFinished("Error during rename")
        }

        // If the copy failed, the listener has already been told, and the old object must be kept.
        result ?: return

        // S3 has no rename: the object was copied, now the old key is removed
        try {
            withContext(transport.networkDispatcher) {
                transport.getS3Client()
                        .deleteObject(transport.getS3Bucket().name, oldPath[0])
            }
            // An empty message tells the listener that the rename succeeded.
            listener.onRenameRequestFinished("")
        } catch (ex: Exception) {
            listener.onRenameRequestFinished(ex.message)
        }
    }
}
