/*
 * Fetches the next page of a bucket listing as a suspend task. The previous page is read from the
 * shared AtomicReference when the task runs, not when it is built, so it uses whatever page was
 * stored last.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.ObjectListing
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class FullRefreshListNextBatchRetryTask(
    private val transport: AwsS3FileSystemSessionTransport,
    private val listing: AtomicReference<ObjectListing?>
) : suspend (CoroutineScope) -> ObjectListing {

    override suspend fun invoke(scope: CoroutineScope): ObjectListing =
        transport.getS3Client().listNextBatchOfObjects(listing.get())
}
