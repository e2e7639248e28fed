/*
 * Recycler adapter for the known-hosts list. Each row shows one KnownHostEntry, which pairs a
 * KnownHost with a comma-joined string of the aliases of saved hosts at the same address. Rows are
 * drawn by KnownHostViewHolder, which gets the row's checked state from the inherited isSelected
 * and reports clicks to the HostGroupItemCallback passed in. The entries list is held by
 * reference, so its owner changes it in place and then calls notifyDataSetChanged.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;

import java.util.List;

class KnownHostsAdapter extends SelectableRecyclerAdapter<BaseViewHolder<KnownHostsAdapter.KnownHostEntry>> {
    private String searchQuery;
    /**
     * Length of the selection animation, handed back to rows through getAnimationDuration; the
     * fragment sets it to 300 before every toggle.
     */
    private long animationDuration = 300;
    private List<KnownHostEntry> entries;
    private HostGroupItemCallback listener;

    KnownHostsAdapter(List<KnownHostEntry> data, HostGroupItemCallback listener) {
        // Kept by reference, not copied: getItemCount and onBindViewHolder always read the
        // caller's current list.
        this.entries = data;
        this.listener = listener;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<KnownHostEntry> viewHolder, int position) {
        // The selection flag is passed at bind time, so recycled views show the right checked
        // state for their new position.
        viewHolder.bind(entries.get(position), isSelected(position));
    }

    @Override
    public BaseViewHolder<KnownHostEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires hosts_recycler_item to have a LinearLayout as its root.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hosts_recycler_item, parent, false);
        return new KnownHostViewHolder(view, listener);
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * One row's data: aliases holds the joined aliases built by the fragment and is empty when no
     * saved host matches.
     */
    static class KnownHostEntry{
        KnownHost host;
        String aliases;

        KnownHostEntry(KnownHost host, String aliases) {
            this.host = host;
            this.aliases = aliases;
        }
    }

    private static class KnownHostViewHolder extends BaseHostViewHolder<KnownHostEntry> {

        KnownHostViewHolder(View itemView, HostGroupItemCallback listener) {
            super(itemView, listener);
        }

        @Override
        protected void bindItem(KnownHostEntry entry, boolean isChecked) {
            // Brackets are removed and the port is kept, e.g. "[a.com]:22" becomes "a.com:22".
            String title = entry.host.getHost().replace("[", "").replace("]", "");
            getHeaderText().setText(title);
            // Theme type 0 selects ic_known_hosts_circle; any other value selects the green
            // variant.
            if (AppSettings.getInstance().getThemeType() == 0) {
                getIconImage().setImageResource(R.drawable.ic_known_hosts_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_known_hosts_circle_green);
            }
            getFooterText().setText(entry.aliases);
            getFooterText().setEllipsize(TextUtils.TruncateAt.END);
            // Null or empty aliases hide the footer. Visibility is set in both branches because
            // holders are reused and may still carry the previous row's state.
            if (TextUtils.isEmpty(entry.aliases)) {
                getFooterText().setVisibility(View.GONE);
            } else {
                getFooterText().setVisibility(View.VISIBLE);
            }
        }
    }
}
