/*
 * Keeps the last submitted AWS access key, secret key and region, and asks an
 * AwsS3BucketsInteractorImpl to load buckets with them. That interactor reports back to this
 * object, which forwards each callback to the attached view. setView must be called before any
 * load, because every callback uses the view without a null check. The loader is cancelled when
 * the ViewModel is cleared.
 */
package com.server.auditor.ssh.client.aws.buckets;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public final class BucketsPresenter extends ViewModel implements BucketsView, AwsCredentialsListener.BucketSelectionCallbacks {
    private String accessKey;
    /**
     * Built with this presenter as its callback target, so results arrive through onBucketsLoaded,
     * onOffline and onBucketsLoadingStarted.
     */
    private final AwsCredentialsListener loader = new AwsS3BucketsInteractorImpl(this);
    private String regionName;
    private String secretKey;
    private BucketsView.Callbacks view;

    private final void loadBuckets(String accessKey, String secretKey, String regionName) {
        this.loader.onCredentialsSubmitted(accessKey, secretKey, regionName);
    }

    @Override // com.server.auditor.ssh.client.aws.buckets.BucketsView
    public void setView(BucketsView.Callbacks callbacks) {
        this.view = callbacks;
    }

    @Override // com.server.auditor.ssh.client.aws.buckets.AwsCredentialsListener.BucketSelectionCallbacks
    public void onBucketsLoaded(List<? extends HostBucketWrapper> list) {
        // An empty result shows the empty state instead of an empty bucket list.
        if (list.isEmpty()) {
            this.view.showEmpty();
        } else {
            this.view.showBuckets(list);
        }
    }

    @Override // com.server.auditor.ssh.client.aws.buckets.AwsCredentialsListener.BucketSelectionCallbacks
    public void onOffline() {
        // Going offline shows both the unreachable notice and the empty state.
        this.view.showNetworkUnreachable();
        this.view.showEmpty();
    }

    @Override // com.server.auditor.ssh.client.aws.buckets.AwsCredentialsListener.BucketSelectionCallbacks
    public void onBucketsLoadingStarted() {
        this.view.showProgress();
    }

    @Override // com.server.auditor.ssh.client.aws.buckets.BucketsView
    public void reload() {
        String accessKey = this.accessKey;
        String secretKey = this.secretKey;
        String regionName = this.regionName;
        // reload does nothing until submitCredentials has stored all three values.
        if (!(accessKey == null || secretKey == null || regionName == null)) {
            loadBuckets(accessKey, secretKey, regionName);
        }
    }

    @Override // com.server.auditor.ssh.client.aws.buckets.BucketsView
    public void submitCredentials(String accessKey, String secretKey, String regionName) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.regionName = regionName;
        loadBuckets(accessKey, secretKey, regionName);
    }

    @Override // androidx.lifecycle.ViewModel
    protected void onCleared() {
        // Cancels the loader's work before the ViewModel itself is torn down.
        this.loader.cancel();
        super.onCleared();
    }
}
