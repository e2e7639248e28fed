/*
 * Every view type is shown with the same host row layout, which is filled only for HostListItem
 * entries. Selection is kept by SelectableRecyclerAdapter and shown as the row's activated state.
 * A click or long click reads the holder's current position and hands the callback a listener that
 * can mark this row activated, so the callback decides what a tap does and whether the row looks
 * selected.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;

import java.util.List;

/** A plain list of hosts, one row each; clicks go to the screen's {@link HostGroupItemCallback}. */
public class HostListAdapter extends SelectableRecyclerAdapter<HostListAdapter.HostViewHolder> {

    private final List<? extends ListItem> items;
    private final HostGroupItemCallback callback;

    public HostListAdapter(List<? extends ListItem> items, HostGroupItemCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /** Fills a host row (hosts_recycler_item): the alias (else the address), the address and the OS icon. */
    private static void bindHost(View itemView, Host host) {
        TextView header = itemView.findViewById(R.id.header_text);
        TextView footer = itemView.findViewById(R.id.footer_text);
        ImageView image = itemView.findViewById(R.id.imageView);
        // TextUtils.isEmpty treats null and "" alike, so a host with no alias shows its address in
        // both the header and the footer.
        header.setText(TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
        footer.setText(host.getHost());
        image.setImageDrawable(OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, but onCreateViewHolder ignores it, so each type
        // gets a hosts_recycler_item row.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public HostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HostViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hosts_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HostViewHolder holder, int position) {
        ListItem item = items.get(position);
        // Rows for other item kinds are not filled here; only their activated state is set below.
        if (item instanceof HostListItem) {
            bindHost(holder.itemView, ((HostListItem) item).getHost());
        }
        // This is set on every bind because a recycled view keeps the activated state of the row
        // it showed before.
        holder.itemView.setActivated(isSelected(position));
    }

    public class HostViewHolder extends RecyclerView.ViewHolder {

        /**
         * The callback uses this to show a changed selection on this row at once;
         * animationDuration is ignored.
         */
        private final CheckedChangeListener checkedChangeListener =
                (isChecked, animationDuration) -> itemView.setActivated(isChecked);

        HostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // The position is NO_POSITION while the item is being removed or is not yet laid
                // out, and such clicks are dropped.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callback.onItemClick(position, checkedChangeListener);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                // The long click counts as handled only if there is a position and the callback
                // returns true.
                return position != RecyclerView.NO_POSITION
                        && callback.onItemLongClick(position, checkedChangeListener);
            });
        }
    }
}
