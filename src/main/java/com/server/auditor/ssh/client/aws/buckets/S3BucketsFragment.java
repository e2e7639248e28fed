/*
 * Hosts the S3 bucket flow: once its view exists, it puts an AwsCredentialsFragment, built with
 * the bucket-selection listener given to Factory.create, into its container as a child fragment.
 * onCreate fetches the activity-scoped AwsCredentialsViewModel, and onDestroy cancels the
 * supervisor job this fragment holds. The listener must be set through FACTORY.create before the
 * view is created, because showBucketsFragment reads it then.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment;

import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CompletableJob;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class S3BucketsFragment extends Fragment {

    /**
     * The single factory instance, built through the marker constructor with a null marker.
     */
    public static final S3BucketsFragment.Factory FACTORY = new S3BucketsFragment.Factory(null);

    /**
     * A SupervisorJob, so a failing child job does not cancel its siblings; it is cancelled in
     * onDestroy.
     */
    private final CompletableJob job = SupervisorKt.SupervisorJob(null);

    private HostListFragment.BucketSelectionListener bucketChosenListener;
    private AwsCredentialsViewModel viewModel;


    /**
     * Static so the nested Factory can set the private listener field on a new instance.
     */
    public static final void setBucketChosenListener(final S3BucketsFragment instance, final HostListFragment.BucketSelectionListener listener) {
        instance.bucketChosenListener = listener;
    }

    private final void showBucketsFragment() {
        try {
            // The child fragment manager ties the credentials fragment to this fragment's
            // lifecycle.
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            Fragment fragment = AwsCredentialsFragment.Factory.newInstance(this.bucketChosenListener);

            transaction.replace(R.id.container, fragment).commit();
        } catch (Exception ex) {
            timber.log.Timber.d(ex);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an attached activity, viewModel stays null.
        if (activity != null) {
            ViewModel model = (new ViewModelProvider(activity)).get(AwsCredentialsViewModel.class);
            Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(it).get(AwsCredentialsViewModel::class.java)");
            this.viewModel = (AwsCredentialsViewModel) model;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.s3_buckets_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        this.job.cancel(null);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        showBucketsFragment();
    }

    /**
     * The public constructor only delegates to the private no-argument one; its marker parameter
     * is unused.
     */
    public static final class Factory {

        private Factory() {
        }

        public final S3BucketsFragment create(HostListFragment.BucketSelectionListener onBucketChosenListener) {
            // A null listener throws here instead of failing later inside the child fragment.
            Intrinsics.checkNotNullParameter(onBucketChosenListener, "onBucketChosenListener");
            S3BucketsFragment fragment = new S3BucketsFragment();
            S3BucketsFragment.setBucketChosenListener(fragment, onBucketChosenListener);
            return fragment;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
