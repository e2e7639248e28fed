/*
 * Exposes the current account as LiveData and lets callers ask for it to be reloaded.
 */
package com.server.auditor.ssh.client.app.interactor;

import androidx.lifecycle.LiveData;
import com.server.auditor.ssh.client.models.Account;

public interface AccountSession {

    LiveData<Account> observeAccount();

    void refresh();

    interface SessionListener {
        void onRetry();
    }

}
