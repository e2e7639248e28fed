/*
 * Drives the home-screen list widget. updateWidget builds the outer layout for one widget id,
 * binds its list to SaListRemoteViewsService, sets the empty-view text and click pending intents,
 * and asks the list to reload. onUpdate and the action_send_connections broadcast both run
 * updateWidget over widget ids. onReceive also handles the widget's own click broadcasts, turning
 * their extras into an activity launch or a terminal disconnect, and sends any resulting pending
 * intent.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.RemoteViews;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

public class SaListWidgetProvider extends AppWidgetProvider {
    /**
     * Set after the first onUpdate registers this provider as a dynamic receiver, so that
     * registration happens once per process.
     */
    private static boolean sReceiverRegistered;

    private void bindRemoteAdapter(RemoteViews views, Context context, int appWidgetId) {
        Intent adapter = new Intent(context, SaListRemoteViewsService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unique data per widget so each one gets its own factory
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(appWidgetId, R.id.lvList, adapter);
        views.setEmptyView(R.id.lvList, R.id.tvEmptyView);
    }

    private void bindClickIntents(RemoteViews views, Context context) {
        Intent clickIntent = new Intent(context, SaListWidgetProvider.class);
        clickIntent.setAction("action_on_click");
        // One broadcast pending intent back to this provider serves as the template for every list
        // row and as the header's click; rows add their extras through fill-in intents. Request
        // code 0 is shared with the other broadcasts here, but each uses a different action, so
        // the platform keeps them as separate pending intents.
        PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        views.setPendingIntentTemplate(R.id.lvList, clickPI);
        views.setOnClickPendingIntent(R.id.llWidgetHeader, clickPI);
    }

    private void bindQuickConnectIntent(RemoteViews views, Context context) {
        Intent clickIntent = new Intent(context, SaListWidgetProvider.class);
        clickIntent.setAction("action_quick_connect_click");
        PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        views.setOnClickPendingIntent(R.id.ImageViewQuickConnect, clickPI);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean isEnable = AppSettings.getInstance().getPreferences().getBoolean("is_widget_enabled", false);
        RemoteViews updateViews;

        int appTheme = AppSettings.getInstance().getThemeType();
        switch (appTheme) {
            case 0:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_white);
                break;
            case 1:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget_dark);
                break;
            default:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.home_screen_widget);
                break;
        }

        bindRemoteAdapter(updateViews, context, appWidgetId);

        // A disabled widget gets the lock text in its empty view, and tapping that view broadcasts
        // action_learn_more_pro.
        if (!isEnable) {
            updateViews.setTextViewText(R.id.tvEmptyView, context.getString(R.string.lock_widget_list_text));

            Intent learnIntent = new Intent(context, SaListWidgetProvider.class);
            learnIntent.setAction("action_learn_more_pro");
            PendingIntent learnClickPI = PendingIntent.getBroadcast(context, 0, learnIntent, 0);
            updateViews.setOnClickPendingIntent(R.id.tvEmptyView, learnClickPI);
        } else {
            updateViews.setTextViewText(R.id.tvEmptyView, context.getString(R.string.empty_widget_list));
        }

        bindClickIntents(updateViews, context);
        bindQuickConnectIntent(updateViews, context);
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        // Makes the list's factory run onDataSetChanged and rebuild its rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvList);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
        // onUpdate before the custom actions are checked.
        super.onReceive(context, intent);
        PendingIntent pendingIntent = null;
        Intent pendingAction = new Intent();
        // Refreshes every placed instance of this widget so all of them show the current
        // connections.
        if (intent.getAction().equals("action_send_connections")) {
            ComponentName thisWidget = new ComponentName(context, SaListWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            }
        } else if (intent.getAction().equalsIgnoreCase("action_on_click")) {
            // Extras are checked in the order host, active connection, close, and -1 means absent.
            // A host row tap opens the main activity with action_connect_to_host and the host id.
            if (intent.getLongExtra("host_item", -1L) != -1L) {
                pendingAction.putExtra("host_item", intent.getLongExtra("host_item", -1L));
                pendingAction.setAction("action_connect_to_host");
                pendingAction.setClass(context, SshNavigationDrawerActivity.class);
                pendingIntent = PendingIntent.getActivity(context, 0, pendingAction, PendingIntent.FLAG_ONE_SHOT);
            } else
            if (intent.getIntExtra("active_connection_item", -1) != -1) {
                final Intent parentIntent = new Intent(context, TerminalActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntentWithParentStack(parentIntent);
                parentIntent.putExtra("parameter_history", intent.getIntExtra("active_connection_item", -1));
                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
            } else if (intent.getIntExtra("connection_close_item", -1) != -1) {
                SessionManager.getInstance().disconnectTerminalSession(intent.getIntExtra("connection_close_item", -1));
            } else {
                pendingAction.setClass(context, SshNavigationDrawerActivity.class);
                pendingAction.setAction(Intent.ACTION_MAIN);
                pendingIntent = PendingIntent.getActivity(context, 0, pendingAction, PendingIntent.FLAG_ONE_SHOT);
            }
        } else if (intent.getAction().equals("action_learn_more_pro")) {
            // Asks the main activity to handle action_open_pro; this comes from the locked
            // widget's empty view.
            pendingAction.setClass(context, SshNavigationDrawerActivity.class);
            pendingAction.setAction("action_open_pro");
            pendingIntent = PendingIntent.getActivity(context, 0, pendingAction, 0);
        } else if (intent.getAction().equals("action_quick_connect_click")) {
            pendingAction.setClass(context, SshNavigationDrawerActivity.class);
            pendingAction.setAction("action_open_quick_connect");
            pendingIntent = PendingIntent.getActivity(context, 0, pendingAction, 0);
        }
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Registers this instance on the application context for update and connection broadcasts
        // so that action_send_connections reaches onReceive; the static flag prevents repeat
        // registration.
        if (!sReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.appwidget.action.APPWIDGET_UPDATE");
            intentFilter.addAction("action_send_connections");
            TermiusApplication.getInstance().registerReceiver(this, intentFilter);
            sReceiverRegistered = true;
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
