/*
 * Runs after a bucket load. If the user chose to save, it stores the credentials through the
 * fragment, and then it reports the completed import. When a listener is set, it also hands over a
 * HostBucketWrapper built from the same plain keys, bucket name and region name.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.amazonaws.regions.Region
import com.amazonaws.services.s3.model.Bucket
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope

internal class SaveCredentialsCoroutine(
    private val fragment: AwsCredentialsFragment,
    private val accessKeyPlainText: String,
    private val secretKeyPlainText: String,
    private val bucketName: String,
    private val region: Region
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Saving comes before the listener call, so stored values are in place before the
        // selection is handled.
        fragment.saveCredentials(
            accessKeyPlainText,
            secretKeyPlainText,
            bucketName,
            region.name
        )
        AnalyticsTracker.getInstance().reportAwsImportCompleted()
        val listener = fragment.hostBucketListener
        // Without a listener, only the save and the analytics event happen.
        if (listener != null) {
            val awsHostBucketWrapper = HostBucketWrapper(
                SftpFragment.S3Connection(
                    accessKeyPlainText,
                    secretKeyPlainText,
                    Bucket(bucketName),
                    region.name
                )
            )
            listener.onBucketSelected(awsHostBucketWrapper)
        }
    }
}
