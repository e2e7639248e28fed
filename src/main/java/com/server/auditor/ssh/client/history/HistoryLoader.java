/*
 * Loader that reads, off the main thread, the history entries not marked deleted. It wraps them as
 * UsedHost items and returns them sorted.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryLoader extends androidx.loader.content.AsyncTaskLoader<List<UsedHost>> {
    public HistoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<UsedHost> loadInBackground() {
        List<UsedHost> usedHost = ConnectionHistoryHelper.toUsedHosts(ServiceLocator.getInstance().getHistoryApi().getItemListWhichNotDeleted());
        Collections.sort(usedHost, new Comparator<UsedHost>() {
            @Override
            public int compare(UsedHost lhs, UsedHost rhs) {
                // The operands are swapped, so the list ends up in descending order of the string
                // form of createdAt; a null createdAt becomes the text "null".
                String lhsCreatedAt = String.valueOf(rhs.getCreatedAt());
                String rhsCreatedAt = String.valueOf(lhs.getCreatedAt());
                return lhsCreatedAt.compareTo(rhsCreatedAt);
            }
        });
        return usedHost;
    }
}
