package app.s3.tree

import com.amazonaws.services.s3.model.CopyObjectResult
import kotlinx.coroutines.CoroutineScope

internal class CopyObjectTask(
    private val transport: AwsS3FileSystemSessionTransport,
    private val sourceKey: Array<String>,
    private val destinationKey: Array<String>
) : suspend (CoroutineScope) -> CopyObjectResult {

    override suspend fun invoke(scope: CoroutineScope): CopyObjectResult =
        transport.getS3ClientOf().copyObject(
            transport.getBucketOf().name,
            sourceKey[0],
            transport.getBucketOf().name,
            destinationKey[0]
        )
}
