/*
 * Tears down the signed-in account on the device through three static entry points that share one
 * sequence. Each clears the navigation back stack, disconnects every live session, empties the
 * local connection and key stores through the ServiceLocator and then resets that locator. It then
 * wipes account fields, secure-storage entries and preferences and signs out of Firebase Auth.
 * logout and logoutAndOpenSplash also send the action_send_connections broadcast, and
 * logoutAndOpenSplash then restarts the UI at the splash screen. resetAccountData sends no
 * broadcast and opens no screen.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.google.firebase.auth.FirebaseAuth;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.shortcuts.ShortcutsDbPopulator;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.nio.charset.Charset;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Static-only holder; the three entry points repeat their steps inline, so a key added to one
 * preference list or setter chain is not picked up by the other two.
 */
public final class SessionCleaner {

    /**
     * Signs the account out without opening any screen; unlike the other two entry points it
     * neither repopulates shortcuts, nulls the team encryption key nor resets the analytics user.
     */
    public static void logout(Context context) {
        AppServices.INSTANCE.navigationController().clearBackStack();

        // Disconnecting comes before the stores are emptied, so live sessions are closed while
        // their host and key records still exist.
        SessionManager.getInstance().disconnectAllSessions();

        // Each clear helper reaches its stores through ServiceLocator.getInstance(), so all of
        // them run before clearAppCache resets that locator.
        clearConnectionCaches(context);
        clearSshKeyCaches(context);
        clearPendingCaches();
        clearSyncCaches();
        clearSettingsCache();
        clearAppCache();

        // Chained setters clear the stored identity, API credentials and salts, plan, team name
        // and device id; in this method sync is switched off as well.
        AppSettings.getInstance()
                .setAuthorized(false)
                .setSyncEnabled(false)
                .setUserEmail(null)
                .setApiUsername(null)
                .setApiToken(null)
                .setApiSalt(null)
                .setApiHmacSalt(null)
                .setAccountPlan(null)
                .setTeamName(null)
                .setDeviceId(null);
        AppSettings.getInstance().setUserProfile(null);
        // Sync state is dropped here rather than in clearSyncCaches, whose body is empty.
        AppSettings.getInstance().clearSyncState();

        // Secure-storage entries are handled before the Firebase sign-out and the preference wipe;
        // clearSecureStorageKeys removes some entries and overwrites others with disabled values.
        clearSecureStorageKeys();

        FirebaseAuth.getInstance().signOut();

        // One editor batches every change, and apply() updates the in-memory preferences at once
        // while writing to disk in the background. The two putBoolean calls store false instead of
        // removing the key, so widget and lock-pattern use read as explicitly off rather than
        // falling back to a default.
        AppSettings
                .getInstance()
                .getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("key_is_team_require_two_factor_auth")
                .remove("team_slots_count")
                .remove("has_edit_shared_entities_permission")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("show_bell")
                .remove("authorized_feature_generate_multi_key_pair")
                .remove("is_need_resend_fcm_push_token")
                .remove("Last Synced Time for bulk")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("team_data_encryption_schema")
                .remove("pin_code_time")
                .remove("key_notifications_cache")
                .remove("key_notifications_forced_action_ids")
                .remove("key_account_has_team")
                .remove("key_account_has_two_factor_auth")
                .remove("use_sync_keys_and_passwords")
                .remove("was_data_shared")
                .remove("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE")
                .remove("key_account_has_personal_subscription")
                .remove("key_team_trial_created_at")
                .remove("key_team_trial_valid_until")
                .remove("last_local_dir_uri")
                .remove("second_last_local_dir_uri")
                .remove("third_last_local_dir_uri")
                .remove("settings_two_factor_enabled")
                .apply();

        // PIN and fingerprint unlock are switched off through AppSettings after their
        // secure-storage entries were already set to disabled values.
        AppSettings.getInstance().setPinCodeEnabled(false);
        AppSettings.getInstance().setFingerprintEnabled(false);
        // Personal and team key material is cleared after the encryption-schema preferences above
        // were removed.
        AppSettings.getInstance().clearPersonalKeys();
        AppSettings.getInstance().clearTeamKeys();

        // A system-wide broadcast sent through the Context, unlike the in-process
        // LocalBroadcastManager refreshes sent by the clear helpers.
        context.sendBroadcast(new Intent("action_send_connections"));
    }


    /**
     * Called last among the clear helpers because each earlier one calls
     * ServiceLocator.getInstance() to reach its stores.
     */
    private static void clearAppCache() {
        ServiceLocator.resetInstance();
    }

    /**
     * Clears the same account data as logout, but marks the first sync as not done instead of
     * disabling sync, restores shortcuts, nulls the team encryption key and resets the analytics
     * user.
     */
    public static void resetAccountData(Context context) {
        AppServices.INSTANCE.navigationController().clearBackStack();

        SessionManager.getInstance().disconnectAllSessions();

        clearConnectionCaches(context);
        clearSshKeyCaches(context);
        clearPendingCaches();
        clearSyncCaches();
        clearSettingsCache();
        clearAppCache();

        AppSettings.getInstance()
                .setAuthorized(false)
                .setFirstSyncDone(false)
                .setUserEmail(null)
                .setApiUsername(null)
                .setApiToken(null)
                .setApiSalt(null)
                .setApiHmacSalt(null)
                .setAccountPlan(null)
                .setTeamName(null)
                .setDeviceId(null);
        AppSettings.getInstance().setUserProfile(null);
        // Shortcuts are repopulated only after clearConnectionCaches has emptied the stores, so
        // the rows written here are not removed by that step.
        ShortcutsDbPopulator.populateShortcuts(true);
        AppSettings.getInstance().clearSyncState();

        clearSecureStorageKeys();

        FirebaseAuth.getInstance().signOut();

        // Same key set as logout's list in a different order; within one editor the order of
        // remove calls on distinct keys has no effect on the result.
        AppSettings
                .getInstance()
                .getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("key_is_team_require_two_factor_auth")
                .remove("team_slots_count")
                .remove("has_edit_shared_entities_permission")
                .remove("Last Synced Time for bulk")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("show_bell")
                .remove("authorized_feature_generate_multi_key_pair")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("team_data_encryption_schema")
                .remove("pin_code_time")
                .remove("key_notifications_cache")
                .remove("key_notifications_forced_action_ids")
                .remove("key_account_has_team")
                .remove("key_account_has_two_factor_auth")
                .remove("use_sync_keys_and_passwords")
                .remove("was_data_shared")
                .remove("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE")
                .remove("key_account_has_personal_subscription")
                .remove("key_team_trial_created_at")
                .remove("key_team_trial_valid_until")
                .remove("last_local_dir_uri")
                .remove("second_last_local_dir_uri")
                .remove("third_last_local_dir_uri")
                .remove("settings_two_factor_enabled")
                .apply();

        AppSettings.getInstance().setPinCodeEnabled(false);
        AppSettings.getInstance().setFingerprintEnabled(false);
        // The team encryption key is nulled through the encryption settings before the personal
        // and team keys are cleared.
        AppSettings.getInstance().getEncryptionSettings().setTeamEncryptionKey(null);
        AppSettings.getInstance().clearPersonalKeys();
        AppSettings.getInstance().clearTeamKeys();

        // The analytics identity is reset only after all local account data is gone.
        AnalyticsTracker.getInstance().resetUser();

    }

    /**
     * Full sign-out that also relaunches the app at the splash screen in a fresh task.
     */
    public static void logoutAndOpenSplash(Context context) {
        // Nothing to clean up when no account is signed in
        if (!AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().getAuthToken() == null) {
            return;
        }

        AppServices.INSTANCE.navigationController().clearBackStack();

        SessionManager.getInstance().disconnectAllSessions();

        clearConnectionCaches(context);
        clearSshKeyCaches(context);
        clearPendingCaches();
        clearSyncCaches();
        clearSettingsCache();
        clearAppCache();

        AppSettings.getInstance()
                .setAuthorized(false)
                .setSyncEnabled(false)
                .setUserEmail(null)
                .setApiUsername(null)
                .setApiToken(null)
                .setApiSalt(null)
                .setApiHmacSalt(null)
                .setAccountPlan(null)
                .setTeamName(null)
                .setDeviceId(null);
        AppSettings.getInstance().setUserProfile(null);
        ShortcutsDbPopulator.populateShortcuts(true);
        AppSettings.getInstance().clearSyncState();

        clearSecureStorageKeys();

        FirebaseAuth.getInstance().signOut();

        // Besides logout's keys, this editor also removes one shortcuts-promotion key that the
        // other two methods keep.
        AppSettings
                .getInstance()
                .getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("key_is_team_require_two_factor_auth")
                .remove("team_slots_count")
                .remove("has_edit_shared_entities_permission")
                .remove("Last Synced Time for bulk")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("show_bell")
                .remove("authorized_feature_generate_multi_key_pair")
                .remove("key_pro_shortcuts_promoted_v2.5.5")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("team_data_encryption_schema")
                .remove("pin_code_time")
                .remove("key_notifications_cache")
                .remove("key_notifications_forced_action_ids")
                .remove("key_account_has_team")
                .remove("key_account_has_two_factor_auth")
                .remove("use_sync_keys_and_passwords")
                .remove("was_data_shared")
                .remove("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE")
                .remove("key_account_has_personal_subscription")
                .remove("key_team_trial_created_at")
                .remove("key_team_trial_valid_until")
                .remove("last_local_dir_uri")
                .remove("second_last_local_dir_uri")
                .remove("third_last_local_dir_uri")
                .remove("settings_two_factor_enabled")
                .apply();

        AppSettings.getInstance().setPinCodeEnabled(false);
        AppSettings.getInstance().setFingerprintEnabled(false);
        AppSettings.getInstance().getEncryptionSettings().setTeamEncryptionKey(null);
        AppSettings.getInstance().clearPersonalKeys();
        AppSettings.getInstance().clearTeamKeys();

        // The connections broadcast goes out before the splash screen is started.
        context.sendBroadcast(new Intent("action_send_connections"));

        Intent intent = new Intent(context, SplashScreenActivity.class);
        // NEW_TASK lets a non-activity Context start the splash screen, and CLEAR_TASK clears the
        // existing task first so earlier signed-in screens are not left behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // An activity context is finished before the launch; other Context types, such as an
        // application context, rely on the intent flags alone.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).finish();
        }
        context.startActivity(intent);

        // startActivity only queues the launch, so the analytics reset still runs within this
        // call.
        AnalyticsTracker.getInstance().resetUser();
    }

    /**
     * Passes null to remove on each of the fourteen connection-related stores, then tells
     * in-process listeners to refresh their connection lists.
     */
    private static void clearConnectionCaches(Context context) {
        ServiceLocator.getInstance().getHostsDb().remove(null);
        ServiceLocator.getInstance().getGroupDb().remove(null);
        ServiceLocator.getInstance().getSshConfigDb().remove(null);
        ServiceLocator.getInstance().getTelnetConfigDb().remove(null);
        ServiceLocator.getInstance().getTagDb().remove(null);
        ServiceLocator.getInstance().getTagHostDb().remove(null);
        ServiceLocator.getInstance().getSnippetDb().remove(null);
        ServiceLocator.getInstance().getPfRulesDb().remove(null);
        ServiceLocator.getInstance().getProxyDb().remove(null);
        ServiceLocator.getInstance().getChainHostsDb().remove(null);
        ServiceLocator.getInstance().getSshConfigIdentityDb().remove(null);
        ServiceLocator.getInstance().getTelnetConfigIdentityDb().remove(null);
        ServiceLocator.getInstance().getIdentityDb().remove(null);
        ServiceLocator.getInstance().getKnownHostsDb().remove(null);

        // LocalBroadcastManager delivers only within this process, so the refresh reaches the
        // app's own registered receivers and no other app.
        Intent refreshIntent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
    }

    /**
     * Empties the SSH key store the same way and sends a separate in-process refresh for key
     * lists.
     */
    private static void clearSshKeyCaches(Context context) {
        ServiceLocator.getInstance().getSshKeyDb().remove(null);
        // (the database holds no SSH certificate table: the certificates live in the keys' rows)

        Intent refreshIntent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
    }

    /**
     * Removes a first group of entries, then writes disabled values for the PIN, lock-pattern,
     * time and flag entries instead of deleting them, so later readers find an explicit off state.
     * It then removes a second group of entries.
     */
    private static void clearSecureStorageKeys() {
        SecureStorage ss = AppSettings.getInstance().getSecureStorage();

        ss.removeKey("72656D6F74655F7365637265745F6B6579");
        ss.removeKey("72656D6F74655F686D61635F7365637265745F6B6579");
        ss.removeKey("6170695F617574686F72697A6174696F6E");
        ss.removeKey("6170695F757365726E616D65");
        ss.removeKey("6170695F73616C74");
        ss.removeKey("6170695F686D61635F73616C74");

        // Every value written below is stored as the UTF-8 bytes of its string form.
        Charset charset = kotlin.text.Charsets.UTF_8;
        // The PIN and lock-pattern entries hold the encoded form of fixed disabled strings,
        // produced by CharBytesConverter, rather than being deleted.
        ss.putBytes("70696E5F73637265656E5F696E74656E745F636F6465",
                CharBytesConverter.encodePinCode("disabled_pin_code").getBytes(charset));
        ss.putBytes("70696E5F73637265656E5F6C6F636B5F636F6465",
                CharBytesConverter.encodeLockPattern("disabled_lock_pattern").getBytes(charset));
        // The unlock time is set to the current millisecond clock, while the PIN code time is
        // reset to "0".
        ss.putBytes("6170705F756E6C6F636B5F74696D65", String.valueOf(System.currentTimeMillis()).getBytes(charset));
        ss.putBytes("70696E5F636F64655F74696D65", "0".getBytes(charset));
        // writeFlag is given false together with the same storage key its result is stored under;
        // the next line does the same for its own key.
        ss.putBytes("6170705F6C6F636B6564", PinCodeHelper.writeFlag(false, "6170705F6C6F636B6564").getBytes(charset));
        ss.putBytes("7573655F746F7563685F6964", PinCodeHelper.writeFlag(false, "7573655F746F7563685F6964").getBytes(charset));

        // Fourteen more entries are removed outright, after the disabled values above are in
        // place.
        ss.removeKey("6177735F6163636573735F6B6579");
        ss.removeKey("6177735F7365637265745F6B6579");
        ss.removeKey("6177735F73335F6275636B65745F6E616D65");
        ss.removeKey("6177735F73335F726567696F6E5F6E616D65");
        ss.removeKey("66636D5F707573685F746F6B656E");
        ss.removeKey("706572736F6E616C5F72656D6F74655F656E6372797074696F6E5F6B6579");
        ss.removeKey("706572736F6E616C5F707269766174655F6B6579");
        ss.removeKey("706572736F6E616C5F7075626C69635F6B6579");
        ss.removeKey("706572736F6E616C5F7075626C69635F6B65795F656E63727970746564");
        ss.removeKey("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579");
        ss.removeKey("7465616D5F6F776E65725F7075626C69635F6B6579");
        ss.removeKey("7465616D5F696E666F5F6E616D65");
        ss.removeKey("7465616D5F696E666F5F6F776E6572");
        ss.removeKey("7465616D5F6465766963655F7373685F707269766174655F6B6579");
    }

    private static void clearSettingsCache() {
        // The database holds no settings table: the settings are preferences, cleared by logout.
    }

    private static void clearPendingCaches() {
        // The database holds no pending request/sync tables: nothing is queued outside the rows' status.
    }

    private static void clearSyncCaches() {
        // The database holds no sync timestamp/state tables: AppSettings.clearSyncState() drops that state.
    }
}
