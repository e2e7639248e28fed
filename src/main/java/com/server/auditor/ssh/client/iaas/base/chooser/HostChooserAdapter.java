/*
 * Shows cloud hosts in a RecyclerView, grouped under header rows, with selection state kept by
 * SelectableRecyclerAdapter. Each AdapterItem is either a header, which has a non-empty label, or
 * a host, which carries a CloudHostItem. getItemViewType maps that to HEADER or HOST, and
 * onCreateViewHolder picks the matching holder. Host rows pass clicks to the HostGroupItemCallback
 * with the adapter position and a CheckedChangeListener. The callback changes the selection and
 * then calls onResult, which flips the icon and checker views over the given duration. The item
 * list is held by reference, so its owner must call the notify methods after changing it.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.iaas.base.CloudHostItem;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;

import java.util.List;

public class HostChooserAdapter extends SelectableRecyclerAdapter<HostChooserAdapter.BaseViewHolder> {
    /**
     * Same list instance the owner fills; every position in this adapter is an index into it.
     */
    private List<AdapterItem> items;
    /**
     * Starts at 300 ms; the callback reads it when it asks for the flip animation.
     */
    private long animationDuration = 300L;

    private HostGroupItemCallback listener;

    public HostChooserAdapter(List<AdapterItem> inItems, HostGroupItemCallback listener) {
        this.items = inItems;
        this.listener = listener;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public void onBindViewHolder(HostChooserAdapter.BaseViewHolder holder, int position) {
        // Selection is read per position from the base adapter, so rows must be rebound after any
        // selection change made without the flip, such as select all.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public HostChooserAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both layouts are inflated on every call and only the one matching viewType is kept.
        View headerItem = inflater
                .inflate(R.layout.hosts_recycler_item, parent, false);
        View headerView = inflater.inflate(R.layout.header, parent, false);
        BaseViewHolder holder = null;

        // HEADER is -1 and HOST is 0; any type other than HEADER gets a host holder.
        if (viewType == HostChooserAdapter.AdapterItem.HEADER)
            holder = new HeaderViewHolder(headerView);
        else
            holder = new HostViewHolder(headerItem, listener);

        return holder;
    }

    public void setAnimationDuration(long aDuration) {
        animationDuration = aDuration;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Header holders ignore isSelected.
         */
        abstract void bind(AdapterItem adapterItem, boolean isSelected);
    }

    static class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.header_text);
        }

        @Override
        void bind(AdapterItem adapterItem, boolean isSelected) {
            titleView.setText(adapterItem.label);
        }
    }

    static class HostViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView footerView;
        ImageView iconView;
        View checkerView;

        public HostViewHolder(final View itemView, final HostGroupItemCallback callback) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.header_text);
            footerView = (TextView) itemView.findViewById(R.id.footer_text);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            checkerView = itemView.findViewById(R.id.checkerImage);

            // A tap on the checker area is reported as onItemLongClick, not onItemClick.
            itemView.findViewById(R.id.checkLayoutFlipAnimation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than stored, because rows are
                    // recycled; NO_POSITION during a pending layout change drops the click.
                    int pos = getAdapterPosition();
                    if (callback != null && pos != RecyclerView.NO_POSITION) {
                        callback.onItemLongClick(pos, createItemAnimation(iconView, checkerView));
                    }
                }
            });

            View flipView = itemView.findViewById(R.id.clickable_layout);
            flipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (callback != null && pos != RecyclerView.NO_POSITION) {
                        callback.onItemClick(pos, createItemAnimation(iconView, checkerView));
                    }
                }
            });

            flipView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    if (callback != null && pos != RecyclerView.NO_POSITION) {
                        // No touch point is passed, and the callback's return value decides
                        // whether the long click is consumed.
                        return callback.onItemTouch(pos, null, createItemAnimation(iconView, checkerView));
                    }
                    return false;
                }
            });
        }

        @Override
        void bind(AdapterItem adapterItem, boolean isSelected) {
            Context context = itemView.getContext();
            CloudHostItem item = adapterItem.cloudInstance;
            // The address is the title when the label is empty.
            String titleText = item.getLabel().isEmpty() ? item.getAddress() : item.getLabel();
            String footerText = "";
            // Tags are joined with ", ": for example, tags web and prod give "web, prod", and no
            // tags give an empty footer.
            for (String tag: item.getTags()) {
                if (footerText.isEmpty()) {
                    footerText = tag;
                } else {
                    footerText += ", " + tag;
                }
            }

            titleView.setText(titleText);
            iconView.setImageDrawable(OsIconProvider.DEFAULT_ICON.getActiveIcon(context));

            footerView.setText(footerText);

            // Both branches set visibility, so a recycled view never keeps the state of an earlier
            // row.
            if (isSelected) {
                iconView.setVisibility(View.GONE);
                checkerView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                checkerView.setVisibility(View.GONE);
            }
        }

        CheckedChangeListener createItemAnimation(final View front, final View back) {
            return new CheckedChangeListener() {
                @Override
                public void onResult(boolean isSelected, long animationDuration) {
                    // Selecting flips from the icon to the checker; deselecting swaps the views so
                    // the flip runs back again. The animation runs on the icon's parent view.
                    FlipAnimation anim = new FlipAnimation(front, back);
                    anim.setDuration(animationDuration);
                    if (!isSelected) {
                        anim.swapViews();
                    }
                    ((ViewGroup) front.getParent()).startAnimation(anim);
                }
            };
        }
    }

    static class AdapterItem {
        static final int HOST = 0;
        static final int HEADER = -1;

        String label;
        CloudHostItem cloudInstance;

        public int getViewType() {
            // The type depends only on the label: an item built from a CloudHostItem has a null
            // label and is HOST, and a header built with an empty label would be HOST too.
            return TextUtils.isEmpty(label) ? HOST : HEADER;
        }

        public AdapterItem(String aLabel) {
            label = aLabel;
        }

        public AdapterItem(CloudHostItem item) {
            cloudInstance = item;
        }
    }
}
