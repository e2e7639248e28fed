/*
 * Feeds open connections into a selectable recycler list. Each row wraps one ActiveConnection, its
 * stable id is that connection's id, and its view type follows the grid mode. The mode and padding
 * flags are copied into each holder when it is created, so changing them only affects holders
 * created afterwards.
 */
package com.server.auditor.ssh.client.connections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.utils.groupasync.ConnectionDetails;

import java.util.List;

import app.terminal.settings.ColorSchemes;

class TerminalItemsAdapter extends SelectableRecyclerAdapter<BaseViewHolder<TerminalItemsAdapter.TerminalItem>> {
    private boolean gridMode;

    interface TerminalItemListener extends HostGroupItemCallback {

        void onActiveItemClick(int position);
    }

    static class TerminalItem {
        ActiveConnection connection;

        TerminalItem(ActiveConnection connection) {
            this.connection = connection;
        }
    }

    private List<TerminalItem> items;
    private TerminalItemListener listener;
    private boolean showBottomPadding = true;
    private boolean showTopPadding = false;
    /**
     * Read from the "color_scheme_settings" preference, or the default scheme, each time an
     * adapter is built. Because the field is static, the most recently built adapter sets it for
     * every instance.
     */
    static String colorScheme;
    private ConnectionDetails themeHelper;

    TerminalItemsAdapter(List<TerminalItem> items, TerminalItemListener listener) {
        this.items = items;
        this.listener = listener;
        colorScheme = AppSettings.getInstance().getPreferences().getString("color_scheme_settings",
                ColorSchemes.getDefaultScheme());
        // Stable ids let the RecyclerView match rows across updates by connection id instead of by
        // position.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<TerminalItemsAdapter.TerminalItem> holder, int position) {
        // Binds each row together with its current selection state.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public BaseViewHolder<TerminalItemsAdapter.TerminalItem> onCreateViewHolder(ViewGroup parent,
                                                                                int position) {
        if (themeHelper == null) {
            themeHelper = new ConnectionDetails();
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = R.layout.terminals_recycler_item;
        View view = inflater.inflate(layout, parent, false);
        // The flags are copied into the holder now, so later setter calls do not reach holders
        // that already exist.
        return new TerminalItemViewHolder(view, listener, gridMode, showBottomPadding, showTopPadding);
    }


    public void setShowBottomPadding(boolean showBottomPadding) {
        this.showBottomPadding = showBottomPadding;
    }

    void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setShowTopPadding(boolean showTopPadding) {
        this.showTopPadding = showTopPadding;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        TerminalItem item = items.get(position);
        // Falls back to the base id when the item or its connection is null.
        if ((item != null) && (item.connection != null)) {
            return item.connection.getId();
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Grid and list rows get different view types (1 and 0), so after a mode switch the
        // RecyclerView does not reuse holders built for the other layout.
        return gridMode ? 1 : 0;
    }
}
