/*
 * Shared presenter logic for port-forwarding rules: deleting rules, loading a selected rule for a
 * subclass, and starting a rule's forwarding session. Starting goes from startRuleSession to
 * runConnectInBackground, which hands the work to an asynchronous online check; onConnectResult
 * then takes an online flag and either opens the session through the session manager or offers to
 * open Wi-Fi settings. Deleting disconnects any live session before removing the rule through the
 * API adapter, then notifies the callbacks and requests a full sync. The constructor's context is
 * kept for dialogs and activity launches.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.interfaces.IdentityActionListener;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.utils.AsyncOnlineCheckerKt;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;

import java.util.List;

public abstract class BasePortForwardingPresenter implements IdentityActionListener {

    private final PFRulesDBAdapter rulesDb;
    private final Callbacks callbacks;
    private Context context;
    private final PFApiAdapter apiAdapter;

    public BasePortForwardingPresenter(Context context, Callbacks pfCallbacks,
            PFRulesDBAdapter rulesDb) {
        this.callbacks = pfCallbacks;
        this.context = context;
        this.rulesDb = rulesDb;
        // Unlike the rules database, the API adapter is not passed in but fetched from the service
        // locator when the presenter is built.
        this.apiAdapter = ServiceLocator.getInstance().getPfApi();
    }

    @Override
    public void deleteItems(long[] ids, boolean is_shared) {
        for (long id : ids) {
            // The session is disconnected before the shared check, so a rule whose deletion is
            // refused below still loses its running session.
            SessionManager.getInstance().disconnectPFSession(id);
            RuleDBModel rule = rulesDb.getItemByLocalId(id);
            // Shared rules may only be deleted when editing of shared items is allowed
            if (rule.isShared() && !(rule.isShared() && AppSettings.getInstance().canEditSharedHosts())) {
                // One dialog is shown for each refused rule, so three refused shared rules give
                // three dialogs.
                new AlertDialog.Builder(context).setMessage(R.string.delete_shared_item_alert_message)
                        .setPositiveButton(android.R.string.ok, null).show();
            } else {
                apiAdapter.deleteItem(rule);
            }
        }
        // Runs once after the loop, however many rules were refused, and also for an empty id
        // array.
        this.callbacks.onRulesDeleted();
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onItemSelected(long id) {
        // Reads from the service locator's rules database rather than the adapter given to the
        // constructor.
        RuleDBModel rule = ServiceLocator.getInstance().getPfRulesDb().getItemByLocalId(id);
        onRuleLoaded(id, rule);
    }

    public abstract void onRuleLoaded(long id, RuleDBModel rule);

    public void runConnectInBackground(Host hostItem, IPFRule rule, long id) {
        // The save action holds this presenter along with the host, rule and id; no connection is
        // made here.
        AsyncOnlineCheckerKt.checkOnline(new PortForwardingSaveAction(this, hostItem, rule, id));
    }

    public void startRuleSession(Connection connection, long id) {
        // Stays true only if no running forwarding session has this id.
        boolean destroyed = true;
        List<Integer> list = SessionManager.getInstance().getPFSessionsIds();
        for (Integer i : list) {
            // The boxed Integer is unboxed and widened to long, so session 7 matches rule id 7.
            if (i.intValue() == id) {
                callbacks.showError("This Rule already started");
                destroyed = false;
                break;
            }
        }
        if (destroyed) {
            RuleDBModel rule = rulesDb.getItemByLocalId(id);
            // A missing rule or host ends the attempt silently, with no error and no analytics
            // event.
            if (rule != null) {
                Host host = ServiceLocator.getInstance().getSyncManager().getHostById(rule.getHostId());
                if (host != null) {
                    AnalyticsTracker.getInstance().sendConnectionAttemptEvent(host, AnalyticsEvents.ConnectionKind.PORT_FORWARDING.toString());
                    runConnectInBackground(host, rule, id);
                }
            }
        }
    }

    /**
     * Returns kotlin.Unit so it fits a Kotlin callback's signature.
     */
    public kotlin.Unit onConnectResult(Host hostItem,
            IPFRule rule, long ruleId, Boolean isOnline) {
        return connectOrShowWifiWarning(hostItem, rule, ruleId, isOnline);
    }

    private kotlin.Unit connectOrShowWifiWarning(Host current_Host, IPFRule rule, long id,
            Boolean isOnline) {
        // Offline shows the Wi-Fi prompt; online connects straight away.
        if (!isOnline) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialogFactory alertDialogFactory = new AlertDialogFactory(builder);
            // The same listener serves both buttons, but only the positive button opens settings,
            // so "no" only closes the dialog.
            DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            AlertDialog dlg = alertDialogFactory.wirelessConnectingPrompt()
                    .setPositiveButton(android.R.string.yes, listenerYes)
                    .setNegativeButton(android.R.string.no, listenerYes)
                    .create();
            dlg.show();
            // The offline event is sent as soon as the prompt appears, without waiting for the
            // user's answer.
            AnalyticsTracker.getInstance().sendConnectionOfflineEvent(current_Host, AnalyticsEvents.ConnectionKind.PORT_FORWARDING.toString());
        } else {
            // The host is changed in place before connecting: port forwarding is flagged first,
            // group SSH defaults are then applied, and any telnet config is cleared.
            current_Host.getSafeSshProperties().setPortForwarding(true);
            GroupSshConfigs.applyGroupSshDefaults(current_Host);
            current_Host.setConfig(ConnectionType.telnet, null);
            SessionManager.getInstance().connectPFSession(current_Host, rule, id);
        }
        // Both paths return null; the result carries nothing.
        return null;
    }

    /**
     * Implemented by the view side to show errors and refresh after deletions.
     */
    public interface Callbacks {
        void showError(String message);

        void onRulesDeleted();
    }
}
