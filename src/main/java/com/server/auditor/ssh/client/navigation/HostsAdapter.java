/*
 * A RecyclerView adapter that shows one title row per ListItem with a single layout. The holder
 * looks up its title view once, and binding takes the group's title for a GroupItem or the host's
 * header text for a HostListItem. The list is kept by reference, so its owner must notify the
 * adapter after changing it.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;

import java.util.List;

// The group-sharing screens' lists: the group being shared and the hosts it moves or shares, one row each.
public class HostsAdapter extends RecyclerView.Adapter<HostsAdapter.ItemHolder> {

    static final class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not repeat findViewById.
         */
        final TextView title;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    private final List<? extends ListItem> items;

    public HostsAdapter(List<? extends ListItem> items) {
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_sharing_entity_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ListItem item = items.get(position);
        // Only these two ListItem kinds set the title; each takes its text from its own model.
        if (item instanceof GroupItem) {
            holder.title.setText(((GroupItem) item).getGroup().getTitle());
        } else if (item instanceof HostListItem) {
            holder.title.setText(((HostListItem) item).getHost().getHeaderText());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
