/*
 * Splits the bucket screen into presenter-side actions (reload, setView, submitCredentials) and
 * the view-side Callbacks that the presenter drives while buckets load.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public interface BucketsView {

    public interface Callbacks {
        void showNetworkUnreachable();

        void showBuckets(List<? extends HostBucketWrapper> list);

        void showEmpty();

        void showProgress();
    }

    void reload();

    void setView(BucketsView.Callbacks callbacks);

    void submitCredentials(String accessKey, String secretKey, String regionName);
}
