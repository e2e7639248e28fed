/*
 * Static helpers for connection history. They cover four jobs: a delete confirmation that removes
 * one history entry and pops the current screen, a field-by-field comparison of two history
 * records, conversion of database models into UsedHost items, and building the Bundle of display
 * strings that HistoryViewModel reads by key. The Bundle keys "relative_date", "history_time" and
 * "history_item_title" are shared with HistoryViewModel.loadHistoryDetails, so renaming a key on
 * one side breaks the other.
 */
package com.server.auditor.ssh.client.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConnectionHistoryHelper {
    public static void showDeleteDialog(final Fragment fragment,
                                        final UsedHost host) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
        AlertDialogFactory dialogFactory = new AlertDialogFactory(dialogBuilder);
        // One listener serves both buttons; only the positive button deletes, and either button
        // closes the dialog.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON1 is the older name of the positive button's constant, so this branch runs
                // only when OK is pressed.
                if (which == DialogInterface.BUTTON1) {
                    LastConnectionDBAdapter connectionDBAdapter = ServiceLocator.getInstance().getLastConnectionDb();
                    LastConnectionCacheDBAdapter connectionCacheDBAdapter = ServiceLocator.getInstance().getLastConnectionCacheDb();
                    LastConnectionDbModel dbModel = connectionDBAdapter.getItemByLocalId(host.getId());
                    // With sync on, the cached copy found by remote id is given status 2 and
                    // written to the last-connection table, then dropped from the cache. With sync
                    // off, the row is deleted locally by its id.
                    if (AppSettings.getInstance().isSyncEnabled()) {
                        LastConnectionDbModel savedModel = (LastConnectionDbModel) connectionCacheDBAdapter.getItemByRemoteId(host.getRemoteId());
                        savedModel.setStatus(2);
                        ServiceLocator.getInstance().getLastConnectionDb().add(savedModel);
                        connectionCacheDBAdapter.removeItemByRemoteId(savedModel.getIdOnServer());
                    } else {
                        connectionDBAdapter.removeItemByLocalId(dbModel.getId());
                    }
                    // Leaves the screen that showed the deleted entry once the entry is gone.
                    fragment.getFragmentManager().popBackStack();
                }
                dialog.cancel();
                dialog.dismiss();
            }
        };
        AlertDialog dialog = dialogFactory.deleteRecentPrompt(host.getAlias())
                .setPositiveButton(R.string.ok, clickListener)
                .setNegativeButton(R.string.cancel, clickListener).create();
        dialog.show();
    }

    public static boolean isSameConnection(LastConnectionDbModel first,
                                           LastConnectionDbModel other) {
        // TextUtils.equals treats two nulls as equal, so two records whose titles are both null
        // still pass this check.
        if (!TextUtils.equals(first.getTitle(), other.getTitle()))
            return false;
        if (!TextUtils.equals(first.getUserName(), other.getUserName()))
            return false;
        if (!TextUtils.equals(first.getHost(), other.getHost()))
            return false;
        // Ports are compared with equals on the boxed values, so 22 and 22 match even when they
        // are distinct objects.
        if (first.getPort() != null)
            return first.getPort().equals(other.getPort());
        return first.getPort() == null;
    }

    public static List<UsedHost> toUsedHosts(List<LastConnectionDbModel> dbModelList) {
        List<UsedHost> usedHostList = new ArrayList<>();
        for (LastConnectionDbModel dbModel : dbModelList) {
            usedHostList.add(new UsedHost(dbModel));
        }
        return usedHostList;
    }

    @NonNull
    public static Bundle buildHistoryArgs(Context context, Connection connection) {
        Bundle bundle = new Bundle();
        // createdAt is parsed once and feeds both the relative string and the time-only string, so
        // both describe the same moment.
        Date createdAt = DateFormatter.parseDisplayDate(connection.getCreatedAt());
        //formatting relative time
        String relativeDate = DateFormatter.getRelativeTime(createdAt.getTime()).toString();
        bundle.putString("relative_date", relativeDate);
        //formatting "DateUtils"-way
        String formattedDate = DateUtils.formatDateTime(context, createdAt.getTime(), DateUtils.FORMAT_SHOW_TIME);
        bundle.putString("history_time", formattedDate);
        String host;
        String alias = connection.getAlias();
        // The alias is preferred for the title's host part; a null or empty alias falls back to
        // the raw host, so an alias of "" with host "db" gives "db".
        if (!TextUtils.isEmpty(alias)) {
            host = alias;
        } else {
            host = connection.getHost();
        }
        // The format string receives the host, the formatted time and the relative date, in that
        // order.
        bundle.putCharSequence("history_item_title", String.format(context.getString(R.string.history_item_title_related),
                host, formattedDate, relativeDate));
        return bundle;
    }
}
