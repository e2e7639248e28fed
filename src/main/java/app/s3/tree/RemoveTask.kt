/*
 * Deletes one S3 object for a file or directory path as a suspend task and reports the outcome to
 * the session listener. Leading slashes are stripped from the path, and directory paths get a
 * trailing slash so they address the directory's marker object. The delete runs on the network
 * dispatcher. On success the listener's first argument is an empty string; on failure it is the
 * exception's message.
 */
package app.s3.tree

import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class RemoveTask(
    private val path: String,
    private val isDirectory: Boolean,
    private val transport: AwsS3FileSystemSessionTransport,
    private val listener: OnLibTermiusSftpSessionActionListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // S3 object keys have no leading slashes
        var key = path
        // For example, "/docs" becomes "docs", and as a directory it then becomes "docs/".
        while (key.startsWith("/")) {
            key = key.substring(1)
        }
        if (isDirectory) {
            // Directory objects end with a slash
            if (!key.endsWith("/")) {
                key += "/"
            }
            try {
                withContext(transport.networkDispatcher) {
                    transport.getS3Client().deleteObject(transport.getS3Bucket().name, key)
                }
                listener.onRmDirRequestFinished("", "") { }
            } catch (e: RuntimeException) {
                // Only RuntimeException is caught here; the directory callback is still invoked
                // with the message.
                listener.onRmDirRequestFinished(e.localizedMessage, "") { }
            }
            // Returning here keeps the file branch below from issuing a second delete.
            return
        }
        try {
            withContext(transport.networkDispatcher) {
                transport.getS3Client().deleteObject(transport.getS3Bucket().name, key)
            }
            listener.onRmRequestFinished("", "")
        } catch (e: RuntimeException) {
            // The file outcome goes to onRmRequestFinished, separate from the directory callback.
            listener.onRmRequestFinished(e.localizedMessage, "")
        }
    }
}
