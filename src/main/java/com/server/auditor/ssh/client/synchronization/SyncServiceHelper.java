package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the requests of SyncIntentService (and the history sync of HistorySyncService) with the
 * stored API key, and hands each result (its code and the bundle naming the action) to the listeners,
 * on the main thread.
 */
public class SyncServiceHelper {

    // The services are named, not referenced, as the manifest names them.
    private static final String SYNC_SERVICE = "com.server.auditor.ssh.client.synchronization.SyncIntentService";
    private static final String HISTORY_SERVICE = "com.server.auditor.ssh.client.synchronization.HistorySyncService";

    private final Context context;
    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            for (SyncCallbackResultReceiver listener : listeners) {
                listener.onServiceCallback(resultCode, resultData);
            }
        }
    };

    public SyncServiceHelper(Context context) {
        this.context = context;
    }

    /** Whether keys and passwords (identities) are synced: the setting "sync keys and passwords". */
    public static boolean isIdentitySynced() {
        return AppSettings.getInstance().getPreferences().getBoolean(
                TermiusApplication.getAppContext().getString(R.string.settings_key_sync_identities), true);
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    // Starts the action with the stored API key; false when no account is signed in.
    private boolean startSyncService(String action, Bundle extras) {
        ApiKey apiKey = ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage());
        if (apiKey == null) {
            return false;
        }
        extras.putParcelable("bundle_api_key", apiKey);
        Intent intent = new Intent(action);
        intent.setClassName(context, SYNC_SERVICE);
        intent.putExtras(extras);
        intent.putExtra("bundle_result_receiver", resultReceiver);
        return context.startService(intent) != null;
    }

    public void startFullSync() {
        startSyncService("action_full_sync", new Bundle());
    }

    /** A full sync whose result carries the request code under the given key. */
    public boolean startSyncBeforeNewCrypto(String requestCodeKey, int requestCode) {
        Bundle extras = new Bundle();
        extras.putInt(requestCodeKey, requestCode);
        return startSyncService("action_full_sync", extras);
    }

    /** Loads the whole connection history; the result carries the request code under the given key. */
    public boolean startLoadHistoryBeforeNewCrypto(String requestCodeKey, int requestCode) {
        Bundle extras = new Bundle();
        extras.putInt(requestCodeKey, requestCode);
        return startSyncService("action_retrieve_all_history", extras);
    }

    public void activateDevice() {
        activateDevice(false);
    }

    /** Activates this device on the account; with reUpload the settings are sent again first. */
    public void activateDevice(boolean reUpload) {
        Bundle extras = new Bundle();
        extras.putBoolean("is_trial", reUpload);
        startSyncService("action_activate_current_mobile_device", extras);
    }

    public void putSettings(SASettings settings) {
        Bundle extras = new Bundle();
        extras.putParcelable("bundle_sa_settings", settings);
        startSyncService("action_put_settings", extras);
    }

    /**
     * Changes the account password (SyncIntentService's "action_change_password_v4.1"); the extras carry
     * the old and new password, the private key encrypted under the new one, the salts and the 2FA code.
     */
    public boolean changePassword(Bundle extras) {
        return startSyncService("action_change_password_v4.1", extras);
    }

    public void startExperimentalLogout() {
        startSyncService("action_logout", new Bundle());
    }

    /** Sends the connections made on this device to the account's history. */
    public void startHistorySend() {
        Intent intent = new Intent("history_send_action");
        intent.setClassName(context, HISTORY_SERVICE);
        context.startService(intent);
    }

    /** Sends the history, then loads a page of it (the service's first page when not given). */
    public void startHistorySync(Integer limit, Integer offset) {
        Intent intent = new Intent();
        intent.setClassName(context, HISTORY_SERVICE);
        if (limit != null) {
            intent.putExtra("history_limit", limit.intValue());
        }
        if (offset != null) {
            intent.putExtra("history_offset", offset.intValue());
        }
        context.startService(intent);
    }

    /** Loads the account (profile), then sends and receives the vault in one bulk sync. */
    public void startProfileAndBulkSync() {
        startSyncService("action_full_profile_bulk_sync", new Bundle());
    }

    /** Loads the account's profile (plan, team) into the settings. */
    public void getUserProfile() {
        startSyncService("action_get_user_profile", new Bundle());
    }

    /** Loads the account's profile into the settings and answers with the request's code. */
    public boolean fetchUserProfile() {
        return startSyncService("action_fetch_user_profile", new Bundle());
    }

    /**
     * Drops the vault synced from the account and loads it whole again, as after the first sign-in.
     * The service keeps no state between requests, so the keep-alive wish is not passed on.
     */
    public void reloadAllData(boolean needKeepAlive) {
        startSyncService("action_reload_all_data", new Bundle());
    }

    /** Asks the account to send the confirmation mail for its address again. */
    public void requestVerifyEmail() {
        startSyncService("action_verify_email", new Bundle());
    }

    /** Sends the answer to a survey: the survey's id as its score, the comment and the kind of answer. */
    public void sendSurveyFeedback(int entityId, String message, String feedbackType) {
        Bundle extras = new Bundle();
        extras.putInt("score", entityId);
        extras.putString("comment", message);
        extras.putString("response_type", feedbackType);
        startSyncService("action_send_survey_feedback", extras);
    }

    /** Sends the deletions of the history (the rows deleteAllItems marked deleted) to the account. */
    public void deleteAllHistory() {
        startHistorySend();
    }

    /**
     * A store purchase made on this device: the account's profile is loaded again, so the plan
     * shown is the one the server keeps for the account (nothing here grants a plan). The purchase
     * itself goes to the server with the registration (User's purchase token and SKU).
     */
    public void updateSubscription(Context context, String purchaseToken, String sku) {
        getUserProfile();
    }
}
