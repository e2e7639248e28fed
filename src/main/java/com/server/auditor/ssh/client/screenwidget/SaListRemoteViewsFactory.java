/*
 * Builds the rows of the home-screen widget's list and renders each one as RemoteViews. Each
 * onDataSetChanged clears the list. If the widget is enabled in preferences, it refills the list
 * on a worker thread with one row per active terminal connection, followed by one row per saved
 * host sorted by the stored sort type. getCount and getViewAt then read that list. The first row
 * of each section is flagged as a header. Click fill-in intents on each row carry the connection
 * or host id that SaListWidgetProvider reads when the row is tapped.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.comparators.ByDateComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.ByNameComparator;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsSortDefaults;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.groupasync.ConnectionDetails;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.utils.sorting.SortType;
import com.server.auditor.ssh.client.tags.TagSwipeCallback;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SaListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Rows in display order, rebuilt from scratch by onDataSetChanged, with terminal rows before
     * host rows.
     */
    private List<WidgetListItem> items = new ArrayList<>();
    /**
     * Maps each sort type to its host comparator; only ByName and ByDate have entries, so
     * getSortComparator returns null for any other stored type.
     */
    private static final Map<SortType, Comparator<Host>> sortComparators;
    private AppSharedPreferences settings;
    private ConnectionDetails hostInfoFormatter;

    static {
        sortComparators = new HashMap<>();
        sortComparators.put(SortType.ByName, new ByNameComparator());
        sortComparators.put(SortType.ByDate, new ByDateComparator());
    }

    public SaListRemoteViewsFactory(Context context) {
        ThemeUtils.applyTheme(context, AppSettings.getInstance().getThemeType());
        this.context = context;
        settings = AppSettings.getInstance().getPreferences();
        hostInfoFormatter = new ConnectionDetails();
    }

    @Override
    public void onCreate() {

    }

    /**
     * The title is the connection alias, or the URI authority when the alias is empty. Only a host
     * whose id equals the connection's host id gives the row an active OS icon. A connection with
     * a null host id or no matching host gets no icon, and getViewAt then leaves the layout's
     * image as it is.
     */
    private void addConnectionItems(List<ActiveConnection> connections) {
        if (connections == null) {
            return;
        }
        boolean isFirst = true;
        for (ActiveConnection connection : connections) {
            long connId = connection.getId();
            WidgetListItem item = new WidgetListItem();
            if (!TextUtils.isEmpty(connection.getAlias())) {
                item.setTitle(connection.getAlias());
            } else {
                item.setTitle(connection.getUri().getAuthority());
            }

            // The full host list is reloaded for every connection, and group SSH defaults are
            // applied to each host before its OS type is read.
            List<Host> hosts = ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter();
            for (Host host : hosts) {
                GroupSshConfigs.applyGroupSshDefaults(host);

                if (connection.getHostId() != null && connection.getHostId().equals(host.getId())) {
                    Drawable osIcon = OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(context);
                    item.setIcon(osIcon);
                }

            }

            item.setType(WidgetListItem.Type.Terminals);
            item.setConnection(connection);
            // The connection id is narrowed to int; getViewAt puts this value into both the open
            // and close intents.
            item.setId((int) connId);
            // Only the first connection row shows the section header.
            if (isFirst) {
                item.setHeader(true);
            }
            items.add(item);
            isFirst = false;
        }
    }

    private void addHostItems(List<ActiveConnection> connections) {
        List<Host> hosts = ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter();
        // Hosts are sorted with the comparator for the stored sort type before rows are made, so
        // row order follows that setting.
        Collections.sort(hosts, getSortComparator());

        boolean isFirst = true;

        for (final Host host : hosts) {
            WidgetListItem item = new WidgetListItem();
            GroupSshConfigs.applyGroupSshDefaults(host);
            String alias = host.getAlias();

            // When the alias is empty, the host address is used as the title.
            if(TextUtils.isEmpty(host.getAlias())) {
                alias = host.getHost();
            }

            item.setTitle(alias);
            item.setConnection(host);
            item.setType(WidgetListItem.Type.Hosts);
            if (isFirst) {
                item.setHeader(true);
            }
            item.setActiveCount(0);
            boolean isActiveHost = false;
            // Counts the active connections whose host id equals this host's id. Each match bumps
            // the count and rewrites the footer, so a host with two open sessions ends with the
            // footer "Active: 2" and an active icon.
            if (connections != null) {
                for (ActiveConnection c : connections) {
                    if (c.getHostId() != null && c.getHostId().equals(item.getConnection().getId())) {
                        Drawable osIcon = OsIconProvider.forOsType(host.getOsModelType()).getActiveIcon(context);
                        item.setIcon(osIcon);
                        item.setActiveCount(item.getActiveCount() + 1);
                        item.setFooter(String.format(Locale.ENGLISH, "Active: %d", item.getActiveCount()));
                        isActiveHost = true;
                    }
                }
            }

            // A host with no matching connection shows the inactive icon and a footer describing
            // its connection details.
            if (!isActiveHost) {
                Drawable osIcon = OsIconProvider.forOsType(host.getOsModelType()).getInactiveIcon(context);
                item.setIcon(osIcon);
                item.setFooter(hostInfoFormatter.describeConnection(host));
            }
            items.add(item);
            isFirst = false;
        }
    }

    protected Comparator<Host> getSortComparator() {
        return sortComparators.get(getSortType());
    }

    /**
     * Reads the sort type name stored under hosts_sort_type, defaulting to the HostsSortDefaults
     * value; SortType.valueOf throws IllegalArgumentException if the stored string is not a
     * constant name.
     */
    protected SortType getSortType() {
        return SortType.valueOf(settings.getString(
                "hosts_sort_type", HostsSortDefaults.DEFAULT_SORT_TYPE.name()));
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Theme type 0 selects the white layout, 1 the dark layout, and any other value the
        // default layout.
        final int appTheme = AppSettings.getInstance().getThemeType();
        RemoteViews updateViews = null;
        switch (appTheme) {
            case 0:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_list_item_white);
                break;
            case 1:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_list_item_dark);
                break;
            default:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_list_item);
                break;
        }
        // A position outside the list returns the bare layout with no text or click intents.
        if (position < items.size()) {
            WidgetListItem item = items.get(position);
            updateViews.setTextViewText(R.id.header_text, item.getTitle());
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // The drawable is turned into a bitmap because RemoteViews carries images as
                // bitmaps or resources; a null bitmap leaves the layout's image unchanged.
                Bitmap bitmapIcon = TagSwipeCallback.toBitmap(drawable);
                if (bitmapIcon != null) updateViews.setImageViewBitmap(R.id.icon_image, bitmapIcon);
            }
            updateViews.setTextViewText(R.id.footer_text, item.getFooter());

            if (items.get(position).isHeader()) {
                updateViews.setViewVisibility(R.id.tvHeaderListItem, View.VISIBLE);
                updateViews.setTextViewText(R.id.tvHeaderListItem, items.get(position).getType().toString());
            } else {
                updateViews.setViewVisibility(R.id.tvHeaderListItem, View.GONE);
            }

            // The platform merges this fill-in intent into the list's pending intent template set
            // by SaListWidgetProvider, so its extras arrive in the provider's action_on_click
            // handling.
            Intent fillInIntent = new Intent();
            // Terminal rows show a close button whose own fill-in carries connection_close_item,
            // while a tap on the row carries active_connection_item. Host rows hide the button but
            // keep its space, and carry host_item only when a host id is present.
            if (item.getType() == WidgetListItem.Type.Terminals) {
                updateViews.setViewVisibility(R.id.button_more, View.VISIBLE);
                updateViews.setImageViewResource(R.id.button_more, R.drawable.ic_action_close_widget);
                fillInIntent.putExtra("active_connection_item", item.getId());
                Intent closeConnection = new Intent();
                closeConnection.putExtra("connection_close_item", item.getId());
                updateViews.setOnClickFillInIntent(R.id.button_more, closeConnection);
            } else {
                updateViews.setViewVisibility(R.id.button_more, View.INVISIBLE);
                if (item.getConnection().getHostId() != null) {
                    fillInIntent.putExtra("host_item", item.getConnection().getHostId());
                }
            }
            updateViews.setOnClickFillInIntent(R.id.llHomeScreenListViewItem, fillInIntent);
        }

        return updateViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // When the widget is disabled the list stays empty, so the provider's empty view with its
        // lock text is shown.
        boolean isEnable = settings.getBoolean("is_widget_enabled", false);
        if (isEnable) {
            items.clear();
            final List<ActiveConnection> activeConnections = SessionManager.getInstance().getActiveTerminalConnection();

            // Rows are built on a separate thread that is joined at once, so this method returns
            // only after the list is filled; an interrupt during the join makes it return without
            // waiting.
            Thread loadHostsThread = new Thread() {
                @Override
                public void run() {
                    // Connections go first so terminal rows come before host rows, and both calls
                    // use the same snapshot of active connections.
                    addConnectionItems(activeConnections);
                    addHostItems(activeConnections);
                }
            };

            loadHostsThread.start();
            try {
                loadHostsThread.join();
            } catch (InterruptedException e) {
            }
        } else {
            items.clear();
        }
    }
}
