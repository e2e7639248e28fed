/*
 * RecyclerView adapter for the history list, mixing three row kinds chosen by view type: host rows
 * (1), header rows (-1) and a trailing loading row (-2). Rows come from HistoryItem, whose
 * getViewType picks the kind from which field is set. The extra loading row exists only while
 * showLoading is true and sits at position items.size(). Selection state comes from
 * SelectableRecyclerAdapter and stable ids come from getItemId, so ids must stay unique across all
 * row kinds.
 */
package com.server.auditor.ssh.client.history;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseHeaderViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.DateFormatter;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends SelectableRecyclerAdapter<BaseViewHolder<HistoryAdapter.HistoryItem>> {

    private final List<HistoryItem> items;
    private final HostGroupItemCallback listener;
    /**
     * When true, getItemCount adds one trailing row for the progress indicator.
     */
    private boolean showLoading;
    /**
     * Kept for callers through the getter and setter; nothing else in the adapter reads it.
     */
    private long lastId;

    public HistoryAdapter(List<HistoryItem> items, HostGroupItemCallback listener) {
        this.items = items;
        this.listener = listener;
        // Stable ids let RecyclerView keep each row's identity across updates, which depends on
        // getItemId below.
        setHasStableIds(true);
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HistoryItem> holder, int position) {
        // A position past the list is the loading row, which has no item and is never shown as
        // selected.
        if (position < items.size()) {
            holder.bind(items.get(position), isSelected(position));
        } else {
            holder.bind(null, false);
        }
    }

    @Override
    public BaseViewHolder<HistoryItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // These view types match HistoryItem.getViewType and the -2 that getItemViewType returns
        // for the position after the last item.
        if (viewType == -1) {
            return new HeaderViewHolder(inflater.inflate(R.layout.header, parent, false));
        } else if (viewType == -2) {
            return new LoadingViewHolder(inflater.inflate(R.layout.layout_loading_item, parent, false));
        } else {
            return new HistoryViewHolder(inflater.inflate(R.layout.history_item, parent, false), listener);
        }
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showLoading ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            // Host rows use the server id when one exists, otherwise the local id.
            case 1:
                if (items.get(position).host.getRemoteId() != null) {
                    return items.get(position).host.getRemoteId();
                } else {
                    return items.get(position).host.getId();
                }
            case -2:
                // A fixed maximum id keeps the single loading row stable.
                return Long.MAX_VALUE;
            default:
                // Header ids come from the title's hash, so two headers with the same title share
                // an id.
                return items.get(position).title.hashCode();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before indexing into items, so the extra position at items.size() maps to the
        // loading type without an out-of-range read.
        if (position == items.size()) {
            return -2;
        } else {
            return items.get(position).getViewType();
        }
    }

    /**
     * One list entry: a header that holds only a title, or a host row that holds only a UsedHost.
     */
    static class HistoryItem {
        String title;
        UsedHost host;

        HistoryItem(String title) {
            this.title = title;
        }

        HistoryItem(UsedHost host) {
            this.host = host;
        }

        // 1: host row, -1: header row, -2: loading row
        public int getViewType() {
            // A host wins over a title; an item with no host and a null or empty title reports the
            // loading type.
            return host != null ? 1 : !TextUtils.isEmpty(title) ? -1 : -2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || HistoryItem.class != o.getClass())
                return false;

            HistoryItem that = (HistoryItem) o;

            // equals and hashCode both use host and title and handle nulls, so equal items hash
            // alike.
            if (host != null ? !host.equals(that.host) : that.host != null)
                return false;

            return title != null ? title.equals(that.title) : that.title == null;
        }

        @Override
        public int hashCode() {
            int result = host != null ? host.hashCode() : 0;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            return result;
        }
    }

    private static class HistoryViewHolder extends BaseHostViewHolder<HistoryItem> {
        TextView dateView;
        TextView timeView;

        HistoryViewHolder(View itemView, HostGroupItemCallback callback) {
            super(itemView, callback);
            dateView = (TextView) itemView.findViewById(R.id.text_date);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
        }

        @Override
        protected void bindItem(HistoryItem item, boolean isSelected) {
            // The row's main text is the alias; without one it falls back to the formatted URI, or
            // to empty text when the host has no URI.
            final UsedHost historyModel = item.host;
            URI hostUri = historyModel.getUri();
            String host = hostUri != null ? AppVersion.formatUri(hostUri) : "";
            String alias = TextUtils.isEmpty(historyModel.getAlias()) ? host : historyModel.getAlias();
            getHeaderText().setText(alias);
            // Local sessions get the fixed local icon; all other types use the icon for the host's
            // OS type.
            if (historyModel.getType() != ConnectionType.local) {
                getIconImage().setImageDrawable(OsIconProvider.forOsType(historyModel.getOsModelType())
                        .getActiveIcon(getIconImage().getContext()));
            } else {
                getIconImage().setImageDrawable(OsIconProvider.LOCAL
                        .getActiveIcon(getIconImage().getContext()));
            }

            // Date and time are formatted with the device's settings from the same parsed instant.
            Date createdAt = DateFormatter.parseDisplayDate(historyModel.getCreatedAt());
            String formattedDate = DateFormat.getDateFormat(getIconImage().getContext()).format(createdAt);
            String formattedTime = DateUtils.formatDateTime(getIconImage().getContext(),
                    createdAt.getTime(), DateUtils.FORMAT_SHOW_TIME);
            dateView.setText(formattedDate);
            timeView.setText(formattedTime);

            // History rows always hide the badge.
            getBadgeView().setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
        }
    }

    static class HeaderViewHolder extends BaseHeaderViewHolder<HistoryItem> {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(HistoryItem item, boolean isSelected) {
            getHeaderText().setText(item.title);
        }
    }

    /**
     * Declared non-static so bind can read the adapter's showLoading flag.
     */
    private class LoadingViewHolder extends BaseViewHolder<HistoryItem> {
        View progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }

        @Override
        public void bind(HistoryItem item, boolean isSelected) {
            if (isShowLoading()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
