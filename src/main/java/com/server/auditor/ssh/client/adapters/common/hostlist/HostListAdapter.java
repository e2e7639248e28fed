/*
 * Backs a RecyclerView of hosts, where each row shows an OS icon and the host's header text.
 * Callers replace the contents with setHosts, prepend with addHost, or empty the list with
 * clearHosts. The adapter keeps its own ArrayList, so later changes to the caller's list object
 * are not seen.
 */
package com.server.auditor.ssh.client.adapters.common.hostlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class HostListAdapter extends RecyclerView.Adapter<HostListAdapter.HostViewHolder> {
    private Context context;
    private List<Host> hosts = new ArrayList<>();

    public HostListAdapter(Context context) {
        this.context = context;
    }

    /**
     * New hosts go to position 0, so the most recently added host shows first. The whole data set
     * is re-notified rather than a single insert.
     */
    public void addHost(Host host) {
        this.hosts.add(0, host);
        notifyDataSetChanged();
    }

    /**
     * The size is read before clearing because notifyItemRangeRemoved needs the number of rows
     * that disappeared. On an empty list, it reports a zero-length range.
     */
    public void clearHosts() {
        int size = this.hosts.size();
        this.hosts.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.hosts.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(HostViewHolder hostViewHolder, int i) {
        Host host = this.hosts.get(i);
        // The icon is the active variant that OsIconProvider picks for the host's OS type.
        hostViewHolder.imageView.setImageDrawable(OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(this.context));
        hostViewHolder.textView.setText(host.getHeaderText());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public HostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.chaining_hosts_list_item, viewGroup, false));
    }

    public void setHosts(List<Host> list) {
        // Replaces the contents without notifying observers, so the caller must refresh the
        // RecyclerView afterwards.
        this.hosts.clear();
        this.hosts.addAll(list);
    }

    public class HostViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public HostViewHolder(View view) {
            super(view);
            // Both views are looked up once here, so each bind only sets values.
            this.imageView = (ImageView) view.findViewById(R.id.hostImageView);
            this.textView = (TextView) view.findViewById(R.id.hostTextView);
        }
    }
}
