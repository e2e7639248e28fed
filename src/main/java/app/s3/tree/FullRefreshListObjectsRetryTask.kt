/*
 * Requests the first page of a listing of the whole transport bucket, with no prefix, as a suspend
 * task. Client exceptions reach the caller.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.ObjectListing
import kotlinx.coroutines.CoroutineScope

internal class FullRefreshListObjectsRetryTask(
    private val transport: AwsS3FileSystemSessionTransport
) : suspend (CoroutineScope) -> ObjectListing {

    override suspend fun invoke(scope: CoroutineScope): ObjectListing =
        transport.getS3Client().listObjects(transport.getS3Bucket().name)
}
