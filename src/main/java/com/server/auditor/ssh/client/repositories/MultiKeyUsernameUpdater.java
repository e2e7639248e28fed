/*
 * Changes the username on a stored multi-key row and passes the changed model to the API adapter,
 * reporting whether the row was found. It takes a Continuation but returns the boxed result at
 * once without suspending.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;

public final class MultiKeyUsernameUpdater {
    private final MultiKeyDBAdapter multiKeyDbAdapter;
    private final MultiKeyApiAdapter multiKeyApiAdapter;

    public MultiKeyUsernameUpdater(MultiKeyDBAdapter multiKeyDBAdapter, MultiKeyApiAdapter multiKeyApiAdapter) {
        this.multiKeyDbAdapter = multiKeyDBAdapter;
        this.multiKeyApiAdapter = multiKeyApiAdapter;
    }

    public final Object updateUsername(long keyLocalId, String newUsername, kotlin.coroutines.Continuation<? super Boolean> $completion) {
        boolean successfullyUpdated = false;
        MultiKeyDBModel multiKeyDBModel = multiKeyDbAdapter.getItemByLocalId(keyLocalId);

        if (multiKeyDBModel != null) {
            multiKeyDBModel.setUsername(newUsername);
            // The change goes to the API adapter's putItem, not back through the database adapter.
            // True only means a row was found and handed on; an unknown id gives false and no call
            // is made.
            multiKeyApiAdapter.putItem(multiKeyDBModel);
            successfullyUpdated = true;
        }

        return kotlin.coroutines.jvm.internal.Boxing.boxBoolean(successfullyUpdated);
    }
}
