/*
 * Creates an S3 folder marker by putting an object with empty content at the given key in the
 * transport's bucket. It runs on whatever dispatcher invokes it.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.PutObjectResult
import kotlinx.coroutines.CoroutineScope

class UploadDirectoryCoroutine(
        private val transport: AwsS3FileSystemSessionTransport,
        private val path: String
) : suspend (CoroutineScope) -> PutObjectResult {

    override suspend fun invoke(scope: CoroutineScope): PutObjectResult {
        return transport.getS3Client().putObject(
                transport.getS3Bucket().name, path, "")
    }
}
