/*
 * Callback contracts: one for submitting or cancelling entered AWS credentials, and a nested one
 * reporting bucket loading as started, finished with a list, or offline.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public interface AwsCredentialsListener {
    void onCredentialsSubmitted(String accessKey, String secretKey, String regionName);
    void cancel();
    interface BucketSelectionCallbacks {
        void onBucketsLoaded(List<? extends HostBucketWrapper> buckets);
        void onOffline();
        void onBucketsLoadingStarted();
    }
}
