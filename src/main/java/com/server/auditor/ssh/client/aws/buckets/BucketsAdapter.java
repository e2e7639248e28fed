/*
 * Shows a RecyclerView list that mixes header rows and S3 bucket rows, both backed by BucketItem.
 * Callers fill the mutable list returned by getItems. getItemViewType reads each item's type.
 * onCreateViewHolder builds a HeaderViewHolder on the header layout for -1 and a BucketViewHolder
 * on the bucket layout for any other value. onBindViewHolder hands the item at that position to
 * its holder, always with selection false. Every bucket row shares the adapter's
 * HostGroupItemCallback, which is passed on to the base host holder.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.ui.holders.BaseHeaderViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class BucketsAdapter extends RecyclerView.Adapter<BaseViewHolder<BucketsAdapter.BucketItem>> {

    public static final class BucketViewHolder extends BaseHostViewHolder<BucketItem> {
        public BucketViewHolder(View view, HostGroupItemCallback interactListener) {
            super(view, interactListener);
        }

        @Override // com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder
        protected void bindItem(BucketItem bucketItem, boolean selected) {
            // Walks from the item to its wrapper, then the S3 connection, then the bucket, and
            // stops at the first null. In any such case the text is set to null, so the row does
            // not keep a name from an earlier bind.
            TextView headerText = (TextView) itemView.findViewById(ViewIds.header_text);
            String bucketName = null;
            SftpFragment.S3Connection s3Connection;
            HostBucketWrapper wrapper;
            if (bucketItem != null && (wrapper = bucketItem.getWrapper()) != null) {
                s3Connection = wrapper.getS3Connection();
            } else {
                s3Connection = null;
            }
            if (s3Connection != null) {
                Bucket bucket = s3Connection.getBucket();
                if (bucket != null) {
                    bucketName = bucket.getName();
                }
            }
            headerText.setText(bucketName);
        }
    }

    /**
     * Row model that is a bucket row when it holds a wrapper and a header row when the wrapper is
     * null. Only header rows read the title.
     */
    public static final class BucketItem {
        private String title;
        private HostBucketWrapper wrapper;

        public BucketItem(HostBucketWrapper wrapper) {
            this.wrapper = wrapper;
        }

        public final String getTitle() {
            return this.title;
        }

        public final HostBucketWrapper getWrapper() {
            return this.wrapper;
        }

        // -1 marks a header row, 1 a bucket row
        public final int getType() {
            return this.wrapper != null ? 1 : -1;
        }
    }

    public static final class HeaderViewHolder extends BaseHeaderViewHolder<BucketItem> {
        public HeaderViewHolder(View view) {
            super(view);
        }

        @Override // com.server.auditor.ssh.client.ui.holders.BaseViewHolder
        public void bind(BucketItem bucketItem, boolean selected) {
            getHeaderText().setText(bucketItem == null ? null : bucketItem.getTitle());
        }
    }
    public static final Companion Companion = new Companion();
    private final HostGroupItemCallback listener;
    /**
     * getItems returns this list itself, and nothing in the adapter notifies RecyclerView of
     * changes. Callers that edit it must send those notifications themselves.
     */
    private final List<BucketItem> items = new ArrayList();

    public static final class Companion {
        private Companion() {
        }
    }

    public BucketsAdapter(HostGroupItemCallback hostGroupItemCallback) {
        this.listener = hostGroupItemCallback;
    }

    public final List<BucketItem> getItems() {
        return this.items;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(BaseViewHolder<BucketItem> holder, int position) {
        // Selection state is not tracked here, so every row is bound as unselected.
        holder.bind(this.items.get(position), false);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public BaseViewHolder<BucketItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<BucketItem> holder;
        // -1 matches BucketItem.getType for items without a wrapper. Every other value, which in
        // practice is 1, gets a bucket row.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buckets_recycler_item, parent, false);
            holder = new BucketViewHolder(view, this.listener);
        }
        return holder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        // For example, an item with a null wrapper yields -1 and gets a header holder, while one
        // with a wrapper yields 1.
        return this.items.get(i).getType();
    }
}
