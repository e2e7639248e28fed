/*
 * Loads the S3 buckets reachable with a submitted access key, secret key and region, and reports
 * progress and results through the bucket-selection callbacks. A submission first goes through the
 * connectivity check: offline leads to `onOffline`, online to `onBucketsLoadingStarted`, and then
 * the listing runs on a private one-thread dispatcher. Each bucket found is wrapped with the same
 * keys and the region name as typed. The wrapped list is handed back on the main thread. `cancel`
 * ends the shared job and the dispatcher's thread, so later submissions list nothing.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.text.TextUtils
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import com.server.auditor.ssh.client.utils.checkOnline
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AwsS3BucketsInteractorImpl(val callback: AwsCredentialsListener.BucketSelectionCallbacks) : AwsCredentialsListener {

    /**
     * With a supervisor job, one failing load does not cancel the others, while `cancel` still
     * stops them all.
     */
    private val job = SupervisorJob()
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    /**
     * A single worker thread runs the S3 network calls off the main thread, one at a time.
     */
    private val coroutineDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    override fun onCredentialsSubmitted(accessKey: String, secretKey: String, regionName: String) {
        checkOnline { states ->
            if (states) {
                callback.onBucketsLoadingStarted()
                coroutineScope.launch {
                    val buckets = withContext(coroutineDispatcher) {
                        val hostBucketWrapperList = arrayListOf<HostBucketWrapper>()
                        val credentials = BasicAWSCredentials(accessKey, secretKey)
                        try {
                            // An empty or unknown region name falls back to the default region;
                            // for example, "" resolves to `Regions.DEFAULT_REGION`.
                            val region =
                                if (!TextUtils.isEmpty(regionName) && Region.getRegion(regionName) != null) {
                                    Region.getRegion(regionName)
                                } else {
                                    Region.getRegion(Regions.DEFAULT_REGION)
                                }
                            val s3Client = AmazonS3Client(credentials, region)
                            // When settings hold an S3 endpoint, it replaces the region's default
                            // endpoint.
                            AppSettings.getS3Endpoint()?.let { s3Client.setEndpoint(it) }
                            for (bucket in s3Client.listBuckets()) {
                                hostBucketWrapperList.add(
                                    HostBucketWrapper(
                                        SftpFragment.S3Connection(
                                            accessKey,
                                            secretKey,
                                            bucket,
                                            regionName
                                        )
                                    )
                                )
                            }
                        } catch (ignore: RuntimeException) {
                            // on failure the buckets found so far are reported
                        }
                        hostBucketWrapperList
                    }
                    // This runs on the main thread even when the listing threw, so the list may be
                    // empty.
                    callback.onBucketsLoaded(buckets)
                }
            } else {
                callback.onOffline()
            }
        }
    }

    override fun cancel() {
        job.cancel()
        coroutineDispatcher.close()
    }
}
