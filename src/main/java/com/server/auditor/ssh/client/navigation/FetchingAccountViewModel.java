package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

/**
 * Loads the account's profile once (SyncIntentService "action_fetch_user_profile") while the sync
 * screen shows; the screen finishes with success when the account's subscription is active again (the
 * profile leads to no expired screen), cancelled when it is not, when the profile cannot be had, when
 * the app goes offline or on back.
 */
public final class FetchingAccountViewModel extends ViewModel implements FetchingAccountState, SyncCallbackResultReceiver {

    private static final String ACTION = "action_fetch_user_profile";
    private static final String STATUS_OFFLINE = "offline";

    private final SyncServiceHelper syncServiceHelper = ServiceLocator.getInstance().getSyncServiceHelper();
    private View view;
    private boolean isStarted;

    @Override
    public void attachView(View view) {
        this.view = view;
        view.showSyncFragment();
        view.observeAccountText(AppSettings.getInstance().getSyncStatus());
        if (!isStarted) {
            isStarted = true;
            syncServiceHelper.addListener(this);
            if (!syncServiceHelper.fetchUserProfile()) {
                view.finishCancelled();
            }
        }
    }

    @Override
    public void onAccountTextChanged(String text) {
        if (STATUS_OFFLINE.equals(text) && view != null) {
            view.finishCancelled();
        }
    }

    @Override
    public void handleBackPressed() {
        if (view != null) {
            view.finishCancelled();
        }
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle bundle) {
        if (bundle == null || !ACTION.equals(bundle.getString("bundle_action")) || view == null) {
            return;
        }
        syncServiceHelper.removeListener(this);
        if (resultCode >= 200 && resultCode < 300 && AppSettings.getInstance().isProModeActive()
                && AppSettings.getInstance().getInsensitiveKeyValueRepository().getString("expired_screen_type", "").isEmpty()) {
            view.finishWithSuccess();
        } else {
            view.finishCancelled();
        }
    }

    @Override
    protected void onCleared() {
        syncServiceHelper.removeListener(this);
        view = null;
    }
}
