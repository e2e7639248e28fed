/*
 * Writes the given key into the transport's bucket as a suspend task and returns the put result.
 * Unlike RemoveTask, this task does not normalize the key's slashes.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.PutObjectResult
import kotlinx.coroutines.CoroutineScope

internal class MakeDirectoryPutObjectTask(
    private val transport: AwsS3FileSystemSessionTransport,
    private val key: String
) : suspend (CoroutineScope) -> PutObjectResult {

    // A directory is stored as an empty object
    override suspend fun invoke(scope: CoroutineScope): PutObjectResult =
        transport.getS3Client().putObject(transport.getS3Bucket().name, key, "")
}
