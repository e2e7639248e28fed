/*
 * Copies an object within the transport's bucket as a suspend task and returns the SDK's copy
 * result. Only the first element of each key array is used.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.CopyObjectResult
import kotlinx.coroutines.CoroutineScope

internal class CopyObjectTask(
    private val transport: AwsS3FileSystemSessionTransport,
    private val sourceKey: Array<String>,
    private val destinationKey: Array<String>
) : suspend (CoroutineScope) -> CopyObjectResult {

    /**
     * No dispatcher switch or catch here, so the call runs on the caller's context and client
     * errors reach the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): CopyObjectResult =
        transport.getS3Client().copyObject(
            transport.getS3Bucket().name,
            sourceKey[0],
            transport.getS3Bucket().name,
            destinationKey[0]
        )
}
