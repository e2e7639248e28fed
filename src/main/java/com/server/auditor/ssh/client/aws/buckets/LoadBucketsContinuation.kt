/*
 * Checks AWS S3 credentials against the server and sends the outcome to the credentials fragment.
 * With no bucket name it lists all buckets. On success it saves the credentials and opens the
 * bucket list. With a bucket name it lists that bucket's objects, then runs
 * `SaveCredentialsCoroutine` on the main thread. The S3 calls run in the caller's coroutine
 * context, while all fragment work is switched to `Dispatchers.Main`. On failure it reports to
 * analytics, logs, and marks the input fields with errors if the fragment is resumed.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.view.View
import androidx.lifecycle.Lifecycle
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used as a suspend block. The caller supplies the coroutine scope, and `invoke` ignores it.
 */
internal class LoadBucketsContinuation(
    private val credentials: BasicAWSCredentials,
    private val region: Region,
    private val bucketName: String,
    private val fragment: AwsCredentialsFragment,
    private val accessKey: String,
    private val secretKey: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val s3Client = AmazonS3Client(credentials, region)
        // When settings hold an S3 endpoint, it overrides the region's default endpoint for both
        // the listing and the object checks.
        AppSettings.getS3Endpoint()?.let { s3Client.setEndpoint(it) }
        if (bucketName.isEmpty()) {
            try {
                // The result is discarded; the call only proves the keys are accepted. A rejection
                // or network failure surfaces as a `RuntimeException`.
                s3Client.listBuckets()

                // This sits inside the try, so a `RuntimeException` thrown while saving or opening
                // the fragment is also handled as a failed connection.
                withContext(Dispatchers.Main) {
                    fragment.saveCredentials(
                        accessKey,
                        secretKey,
                        bucketName,
                        region.name
                    )
                    fragment.openBucketsFragment()
                }

                // The success event is sent only after the main-thread work has returned without
                // throwing.
                AnalyticsTracker.getInstance().sendAwsS3ConnectionSucceeded()
            } catch (e: RuntimeException) {
                AnalyticsTracker.getInstance().sendAwsS3ConnectionFailed(e.message)
                withContext(Dispatchers.Main) {
                    timber.log.Timber.d(e)
                    // Views are touched only while the fragment is resumed, so a fragment that is
                    // paused or gone gets no error marks.
                    if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        (fragment.view?.findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).error =
                            fragment.getString(R.string.aws_s3_access_key_invalid)
                        (fragment.view?.findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).error =
                            fragment.getString(R.string.aws_s3_secret_token_invalid)
                    }
                }
            }
        } else {
            try {
                // Listing the named bucket's objects checks that the bucket exists and that these
                // keys can read it.
                s3Client.listObjects(bucketName)
                // `SaveCredentialsCoroutine` is the block run on the main thread. It receives the
                // `Region` object itself, not its name.
                withContext(
                    Dispatchers.Main,
                    SaveCredentialsCoroutine(
                        fragment,
                        accessKey,
                        secretKey,
                        bucketName,
                        region
                    )
                )
            } catch (e: RuntimeException) {
                AnalyticsTracker.getInstance().sendAwsS3ConnectionFailed(e.message)
                withContext(Dispatchers.Main) {
                    timber.log.Timber.d(e)
                    // A failure here may come from the bucket name as well as the keys, so the
                    // bucket field is marked too.
                    if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        (fragment.view?.findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).error =
                            fragment.getString(R.string.aws_s3_access_key_invalid)
                        (fragment.view?.findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).error =
                            fragment.getString(R.string.aws_s3_secret_token_invalid)
                        (fragment.view?.findViewById<View>(ViewIds.specific_bucket_name)!! as MaterialEditText).error =
                            fragment.getString(R.string.aws_s3_specific_bucket_name_invalid)
                    }
                }
            }
        }
    }
}
