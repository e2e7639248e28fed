package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

/**
 * The account fetching screen (FetchingAccountActivity) after a subscription expired: the account is
 * loaded again; the screen finishes with success when it is active again, cancelled otherwise.
 */
public interface FetchingAccountState {

    interface View {
        void finishCancelled();

        void finishWithSuccess();

        // The screen observes the sync status for the presenter (onAccountTextChanged).
        void observeAccountText(LiveData<String> liveData);

        void showCreateAccount();

        void showLoginFragment();

        void showSyncFragment();
    }

    void attachView(View view);

    void onAccountTextChanged(String text);

    void handleBackPressed();
}
