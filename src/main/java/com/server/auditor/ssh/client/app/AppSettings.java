package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.interactor.screenshots.LockTimer;
import com.server.auditor.ssh.client.app.time.TimeProvider;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.keystore.storage.StorageFactory;
import com.valmenex.terminal.utils.TerminalLog;

import java.security.KeyStore;

// The app's settings: the default preferences, the insensitive key-value preferences, the account
// and sync state that sync stores, and the live values the screens observe.
// Plan and trial flags are only what sync stored: a new install or a logged-out user has none.
public final class AppSettings {

    public static final String PREF_SYNC_IN_PROGRESS = "sync_in_progress";
    public static final String PREF_ACCOUNT_USER_TYPE = "key_account_user_type";
    public static final String PREF_PLAN_TYPE = "key_current_plan_type";
    public static final String PREF_PRO_MODE = "key_account_pro_mode";
    public static final String PREF_IS_TEAM_OWNER = "key_is_team_owner";
    public static final String PREF_TRIAL_STARTED = "key_account_trial_started";
    public static final String PREF_TRIAL_EXPIRED = "key_account_trial_expired";
    public static final String PREF_USER_ID = "user_profile_user_id";
    public static final String PREF_EMAIL_CONFIRMED = "key_account_email_confirmed";
    public static final String PREF_UNAUTHORIZED = "unauthorized_request";
    public static final String PREF_THEME_INDEX = "app_theme_index";
    public static final String PREF_APP_THEME = "app_theme";
    public static final String PREF_HISTORY_COUNT = "history_items_count";
    public static final String PREF_QUICK_CONNECT_PENDING = "quick_connect_pending";
    public static final String PREF_PIN_CODE_ENABLED = "use_lock_pattern";
    public static final String PREF_FINGERPRINT_ENABLED = "use_fingerprint";
    public static final String PREF_SCREENSHOT_PROTECTION = "screenshot_protection";
    public static final String PREF_LOCAL_DISCOVERY = "local_discovery_enabled";
    public static final String PREF_TERMINAL_TEXT_EVENTS = "terminal_text_events";
    public static final String PREF_HAS_TEAM = "key_account_has_team";
    public static final String PREF_EDIT_SHARED_ENTITIES = "has_edit_shared_entities_permission";
    public static final String INSENSITIVE_PREFERENCES = "insensitive_key_value_repository";
    public static final String ENCRYPTED_PREFERENCES = "encrypted_key_value_repository";

    // Secure storage keys (hex of their names), as SessionCleaner removes them on sign-out.
    private static final String KEY_API_USERNAME = "6170695F757365726E616D65"; // api_username
    private static final String KEY_API_AUTHORIZATION = "6170695F617574686F72697A6174696F6E"; // api_authorization
    private static final String KEY_ENCRYPTION = "72656D6F74655F7365637265745F6B6579"; // remote_secret_key
    private static final String KEY_PIN_CODE = "70696E5F73637265656E5F696E74656E745F636F6465"; // pin_screen_intent_code
    private static final String KEY_PERSONAL_PRIVATE = "706572736F6E616C5F707269766174655F6B6579"; // personal_private_key
    private static final String[] PERSONAL_KEYS = {
            "706572736F6E616C5F72656D6F74655F656E6372797074696F6E5F6B6579", // personal_remote_encryption_key
            KEY_PERSONAL_PRIVATE,
            "706572736F6E616C5F7075626C69635F6B6579", // personal_public_key
            "706572736F6E616C5F7075626C69635F6B65795F656E63727970746564", // personal_public_key_encrypted
    };
    private static final String[] TEAM_KEYS = {
            "7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579", // team_remote_encryption_key
            "7465616D5F6F776E65725F7075626C69635F6B6579", // team_owner_public_key
            "7465616D5F6465766963655F7373685F707269766174655F6B6579", // team_device_ssh_private_key
    };

    private static volatile AppSettings instance;
    private static boolean recreateRequired;

    private final AppSharedPreferences preferences;
    private final AppSharedPreferences insensitiveKeyValueRepository;
    // StorageFactory's choice over its own preferences: the Android key store's, or Base64 when none serves it.
    private final SecureStorage secureStorage;
    private final MutableLiveData<Boolean> syncInProgress = new MutableLiveData<>(false);
    private final MutableLiveData<String> syncStatus = new MutableLiveData<>("");
    private final MutableLiveData<String> connectivity = new MutableLiveData<>("");
    private final MutableLiveData<String> stringSetting = new MutableLiveData<>("");
    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> premium = new MutableLiveData<>(false);

    AppSettings(Context context) {
        preferences = new SharedPreferencesDelegate(PreferenceManager.getDefaultSharedPreferences(context));
        // The account's state (plan, periods, sync times) that sync and sign-out keep in the app's preferences.
        insensitiveKeyValueRepository = preferences;
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            keyStore = null;
        }
        secureStorage = new StorageFactory().create(keyStore, new SharedPreferencesDelegate(
                context.getSharedPreferences(ENCRYPTED_PREFERENCES, Context.MODE_PRIVATE)), Build.VERSION.SDK_INT);
        loggedIn.setValue(isLoggedIn());
        syncInProgress.setValue(preferences.getBoolean(PREF_SYNC_IN_PROGRESS, false));
        premium.setValue(isPremiumActive());
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(TermiusApplication.getTermiusAppContext());
                }
            }
        }
        return instance;
    }

    public static AppSettings getSettings() {
        return getInstance();
    }

    // Drops the instance, so that the next getInstance() reads the preferences of a new Application.
    static void reset() {
        instance = null;
    }

    public static boolean isRecreateRequired() {
        return recreateRequired;
    }

    public static void setRecreateRequired(boolean required) {
        recreateRequired = required;
    }

    public static void setNeedRecreate(boolean required) {
        recreateRequired = required;
    }

    public AppSharedPreferences getPreferences() {
        return preferences;
    }

    public AppSharedPreferences getSharedPreferences() {
        return preferences;
    }

    public AppSharedPreferences getAppPreferences() {
        return preferences;
    }

    public AppSharedPreferences getAppSharedPreferences() {
        return preferences;
    }

    public AppSharedPreferences getPreferencesStore() {
        return preferences;
    }

    public AppSharedPreferences getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    // Secure storage: the API key, the encryption keys, PIN and cloud credentials.

    // The base address of the cloud REST API: the system property "termius.api.url" when set (runs and
    // tests point it at the local server of stubs/, on a free port of 127.0.0.1), else 127.0.0.1:8000.
    public static final String API_URL_PROPERTY = "termius.api.url";

    public static String getApiBaseUrl() {
        return System.getProperty(API_URL_PROPERTY, "http://127.0.0.1:8000/");
    }

    // The base address of the Pwned Passwords range API that the breach check asks: the system property
    // "termius.pwnedPasswords.url" when set (runs and tests point it at the local server of stubs/), else Pwned Passwords'.
    public static final String PWNED_PASSWORDS_URL_PROPERTY = "termius.pwnedPasswords.url";

    public static String getPwnedPasswordsBaseUrl() {
        return System.getProperty(PWNED_PASSWORDS_URL_PROPERTY, "https://api.pwnedpasswords.com/");
    }

    public SecureStorage getSecureStorage() {
        return secureStorage;
    }

    public SecureStorage getKeyValueStorage() {
        return secureStorage;
    }

    // Logged in only while the secure storage holds the API key: its user name and authorization.
    public boolean isLoggedIn() {
        return secureStorage.getBytes(KEY_API_USERNAME, new byte[0]).length > 0
                && secureStorage.getBytes(KEY_API_AUTHORIZATION, new byte[0]).length > 0;
    }

    // A sign-in or sign-out wrote the API key: the screens observing the login state learn of it.
    public void onApiKeyUpdated() {
        loggedIn.postValue(isLoggedIn());
    }

    public byte[] getPersonalKey() {
        return secureStorage.getBytes(KEY_PERSONAL_PRIVATE, new byte[0]);
    }

    public byte[] getCryptoKey() {
        return secureStorage.getBytes(KEY_ENCRYPTION, new byte[0]);
    }

    public void clearPersonalKeys() {
        for (String key : PERSONAL_KEYS) {
            secureStorage.remove(key);
        }
    }

    public void clearTeamKeys() {
        for (String key : TEAM_KEYS) {
            secureStorage.remove(key);
        }
    }

    // Sync of the vault: for a signed-in account whose plan, as sync stored it, includes it.
    public boolean isSyncEnabled() {
        return isLoggedIn() && isProMode();
    }

    // Sharing (and the team trial it starts, which makes the account of a signed-out user) is offered
    // wherever it is not blocked: signed out, on a plan without sync, or in a team whose plan is active.
    public boolean isSharingAvailable() {
        return !isSharingBlocked();
    }

    // Teams, as sync stores them from the profile: the account is in a team, owns it, may edit
    // shared entities; a team plan whose account type says expired blocks sharing.

    public boolean isTeamMember() {
        return isLoggedIn() && preferences.getBoolean(PREF_HAS_TEAM, false);
    }

    public boolean isTeamPlanActive() {
        return isTeamMember() && !getAccountType().toLowerCase(java.util.Locale.US).contains("expired");
    }

    public boolean isSharingBlocked() {
        return isTeamMember() && !isTeamPlanActive();
    }

    public boolean canManageSharedGroups() {
        return isTeamPlanActive() && isTeamOwner();
    }

    public boolean canManageNestedSharedGroups() {
        return isTeamPlanActive() && preferences.getBoolean(PREF_EDIT_SHARED_ENTITIES, false);
    }

    public boolean canEditSharedHosts() {
        return canManageSharedGroups() || canManageNestedSharedGroups();
    }

    public boolean isTeamAccount() {
        return isTeamMember();
    }

    public boolean hasTeam() {
        return isTeamMember();
    }

    public boolean hasTeamAccount() {
        return isTeamMember();
    }

    public boolean isTeamsAvailable() {
        return isTeamPlanActive();
    }

    // Sharing with the team: a signed-in member of a team whose plan is active.
    public boolean isSharingEnabled() {
        return isTeamPlanActive();
    }

    // The shared (team) part of the vault syncs where the vault syncs and the team plan is active.
    public boolean isSharedSyncEnabled() {
        return isSyncEnabled() && isTeamPlanActive();
    }

    // Shared entities are sent to the server only by who may change them.
    public boolean hasSharingPermission() {
        return canEditSharedHosts();
    }

    public boolean isSyncAvailable() {
        return isSyncEnabled();
    }

    // Command history parsed from the session (for autocomplete) comes with the paid plan.
    public boolean isParseHistoryAllowed() {
        return isProMode();
    }

    public int getColorScheme() {
        return getThemeIndex();
    }

    // The storage that holds the PIN and pattern locks.
    public SecureStorage getLockType() {
        return secureStorage;
    }

    // The stored PIN code hash, or null when none was set.
    public byte[] getPinCode() {
        byte[] pinCode = secureStorage.getBytes(KEY_PIN_CODE, new byte[0]);
        return pinCode.length > 0 ? pinCode : null;
    }

    // Sync state.

    public MutableLiveData<Boolean> getSyncInProgress() {
        return syncInProgress;
    }

    public MutableLiveData<Boolean> getSyncInProgressLiveData() {
        return syncInProgress;
    }

    public MutableLiveData<Boolean> isSyncingLiveData() {
        return syncInProgress;
    }

    public MutableLiveData<String> getSyncStatus() {
        return syncStatus;
    }

    public MutableLiveData<String> getConnectivityLiveData() {
        return connectivity;
    }

    public MutableLiveData<String> getStringSetting() {
        return stringSetting;
    }

    public LiveData<Boolean> getLoggedInLiveData() {
        return loggedIn;
    }

    public LiveData<Boolean> getPremiumLiveData() {
        return premium;
    }

    public void setOnline(boolean online) {
        connectivity.postValue(online ? "" : "offline");
    }

    public void clearSyncState() {
        preferences.edit().remove(PREF_SYNC_IN_PROGRESS).apply();
        syncInProgress.postValue(false);
        syncStatus.postValue("");
    }

    public void setHistoryCount(int count) {
        preferences.edit().putInt(PREF_HISTORY_COUNT, count).apply();
    }

    public void setHistoryItemsCount(int count) {
        setHistoryCount(count);
    }

    // Account and plan, as sync stores them.

    public void setAccountType(String accountType) {
        preferences.edit().putString(PREF_ACCOUNT_USER_TYPE, accountType).apply();
        premium.postValue(isPremiumActive());
    }

    public String getAccountType() {
        return preferences.getString(PREF_ACCOUNT_USER_TYPE, "");
    }

    public void setPlanType(String planType) {
        preferences.edit().putString(PREF_PLAN_TYPE, planType).apply();
    }

    public String getPlanType() {
        return preferences.getString(PREF_PLAN_TYPE, "");
    }

    public void setProMode(boolean proMode) {
        preferences.edit().putBoolean(PREF_PRO_MODE, proMode).apply();
        premium.postValue(isPremiumActive());
    }

    public boolean isProMode() {
        return preferences.getBoolean(PREF_PRO_MODE, false);
    }

    public boolean isPro() {
        return isProMode();
    }

    public boolean isProUser() {
        return isProMode();
    }

    public boolean isProEnabled() {
        return isProMode();
    }

    public boolean hasProAccess() {
        return isProMode();
    }

    public boolean isProFeaturesEnabled() {
        return isProMode();
    }

    public boolean hasPremiumFeatures() {
        return isProMode();
    }

    public boolean isProModeActive() {
        return isProMode();
    }

    // A paid plan is active when sync stored pro mode and the account is not an expired or free one.
    public boolean isPremiumActive() {
        if (!isProMode()) {
            return false;
        }
        String accountType = getAccountType();
        return accountType != null && !accountType.isEmpty() && !"Free".equals(accountType)
                && !accountType.toLowerCase(java.util.Locale.US).contains("expired");
    }

    public boolean isPremium() {
        return isPremiumActive();
    }

    public boolean isPremiumAvailable() {
        return isPremiumActive();
    }

    public void setTrialStarted(boolean started) {
        preferences.edit().putBoolean(PREF_TRIAL_STARTED, started).apply();
    }

    public void setTrialExpired(boolean expired) {
        preferences.edit().putBoolean(PREF_TRIAL_EXPIRED, expired).apply();
        if (expired) {
            setProMode(false);
        }
    }

    public boolean isTeamOwner() {
        return preferences.getBoolean(PREF_IS_TEAM_OWNER, false);
    }

    public boolean isOwner() {
        return isTeamOwner();
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(PREF_USER_ID, userId).apply();
    }

    public void setEmailConfirmed(boolean confirmed) {
        preferences.edit().putBoolean(PREF_EMAIL_CONFIRMED, confirmed).apply();
    }

    public boolean isUnauthorizedNotified() {
        return preferences.getBoolean(PREF_UNAUTHORIZED, false);
    }

    public void setUnauthorizedNotified() {
        preferences.edit().putBoolean(PREF_UNAUTHORIZED, true).apply();
    }

    // Appearance and local features.

    public int getThemeIndex() {
        return preferences.getInt(PREF_THEME_INDEX, 0);
    }

    public void setThemeIndex(int themeIndex) {
        preferences.edit().putInt(PREF_THEME_INDEX, themeIndex).apply();
    }

    public int getColorTheme() {
        return getThemeIndex();
    }

    public int getThemeType() {
        return getThemeIndex();
    }

    public int getThemeId() {
        return getThemeIndex();
    }

    public String getTheme() {
        return preferences.getString(PREF_APP_THEME, "");
    }

    public void setTheme(String theme) {
        preferences.edit().putString(PREF_APP_THEME, theme).apply();
        setRecreateRequired(true);
    }

    // System UI flags for the status bar over the colour theme: dark icons on the white theme (index 0).
    public int getStatusBarVisibility() {
        return getColorTheme() == 0 ? android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
    }

    // The security settings' screenshot timer: blocked unless the user allowed them for a while.
    public boolean isScreenshotProtectionEnabled() {
        return new LockTimer(secureStorage, TerminalLog.defaultErrorReporter, TimeProvider.INSTANCE).isScreenShotsBlocked();
    }

    public boolean isLocalDiscoveryEnabled() {
        return preferences.getBoolean(PREF_LOCAL_DISCOVERY, true);
    }

    public void setPinCodeEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_PIN_CODE_ENABLED, enabled).apply();
    }

    public void setFingerprintEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_FINGERPRINT_ENABLED, enabled).apply();
    }

    public boolean isQuickConnectPending() {
        return preferences.getBoolean(PREF_QUICK_CONNECT_PENDING, false);
    }

    public void clearQuickConnectPending() {
        preferences.edit().remove(PREF_QUICK_CONNECT_PENDING).apply();
    }

    // The PIN screen went to the background before an unlock: the next start asks for the PIN again.
    public void onPinScreenStopped() {
        TermiusApplication.setLockRequested(true);
    }

    // The address (host:port) of the gRPC sign-in service: a setting (system property), pointing at this machine.
    public static final String GRPC_AUTH_ADDRESS_PROPERTY = "termius.grpcAuthAddress";

    public static String getGrpcAuthAddress() {
        return System.getProperty(GRPC_AUTH_ADDRESS_PROPERTY, "127.0.0.1:8443");
    }

    // The device's shell that local terminals start when no other is chosen: the system property
    // "termius.localShell" when set (runs and tests point it at this machine's shell), else Android's.
    public static final String LOCAL_SHELL_PROPERTY = "termius.localShell";

    public static String getLocalShellPath() {
        return System.getProperty(LOCAL_SHELL_PROPERTY, "/system/bin/sh");
    }

    // The address of the S3 service the S3 clients ask: a setting (system property), like the EC2 client's
    // "termius.aws.ec2.endpoint"; when unset, the region's own Amazon endpoint.
    public static final String S3_ENDPOINT_PROPERTY = "termius.aws.s3.endpoint";

    public static String getS3Endpoint() {
        return System.getProperty(S3_ENDPOINT_PROPERTY);
    }

    // The address (http://host:port) that the DigitalOcean import's requests go to instead of the
    // library's own host: a setting (system property); when unset, DigitalOcean's API.
    public static final String DIGITAL_OCEAN_ENDPOINT_PROPERTY = "termius.digitalocean.endpoint";

    public static String getDigitalOceanEndpoint() {
        return System.getProperty(DIGITAL_OCEAN_ENDPOINT_PROPERTY);
    }

    // Whether the terminal posts its screen text on the bus (TerminalEvents.TerminalTextEvent) as it changes.
    public boolean isTerminalTextEventsEnabled() {
        return preferences.getBoolean(PREF_TERMINAL_TEXT_EVENTS, false);
    }

    // The signed-in account's API key as sync stored it (user name, key, salts), or null when logged out.
    public com.server.auditor.ssh.client.synchronization.api.models.ApiKey getApiKey() {
        return com.server.auditor.ssh.client.encryption2.ApiKeyStorage.INSTANCE.readApiKey(secureStorage);
    }

    // ApiKeyStore wrote a new API key: the screens observing the login state learn of it.
    public void updateApiKey(com.server.auditor.ssh.client.synchronization.api.models.ApiKey apiKey) {
        onApiKeyUpdated();
    }

    // The key-generation and two-factor interactors changed the API key.
    public void setApiKeyUpdated(boolean updated) {
        if (updated) {
            onApiKeyUpdated();
        }
    }

    // Authorized: an account is signed in (its API key stored).
    public boolean isAuthorized() {
        return isLoggedIn();
    }

    // The account is on the new crypto (libsodium) when the stored encryption schema is not the old "v3".
    public boolean isNewCryptoEnabled() {
        return !"v3".equals(new com.server.auditor.ssh.client.sync.encryption.EncryptionSchemaProvider(
                insensitiveKeyValueRepository).getEncryptionSchema());
    }

    // Synced content is encrypted once the vault key is stored.
    public boolean isEncryptionEnabled() {
        return getCryptoKey().length > 0;
    }

    // Editors show the "not synced" mark while a signed-in account's data does not sync.
    public boolean hasUnsyncedData() {
        return isLoggedIn() && !isSyncEnabled();
    }

    // The value the settings screen marks tables with when their rows must be sent again: only a
    // signed-in account sends them.
    public boolean getUpdateFailedValue() {
        return isLoggedIn();
    }

    // Screens with secrets keep out of screenshots when the user asked for it.
    public boolean isScreenSecurityEnabled() {
        return isScreenshotProtectionEnabled();
    }

    public boolean isScreenSecured() {
        return isScreenshotProtectionEnabled();
    }

    public boolean isSecureScreenEnabled() {
        return isScreenshotProtectionEnabled();
    }

    // Whether synced personal items are encrypted: the personal vault key is stored (BulkResponseHandler's
    // Encryptor for personal items).
    public boolean getRemoteKey() {
        return isEncryptionEnabled();
    }

    // Whether synced team items are encrypted: the team vault key is stored.
    public boolean getTeamKey() {
        return secureStorage.getBytes(TEAM_KEYS[0], new byte[0]).length > 0;
    }

    // An editor re-reads what sync may have changed when it comes back while no sync is running.
    public boolean shouldRefresh() {
        return !Boolean.TRUE.equals(syncInProgress.getValue());
    }

    // The settings themselves, where a static caller reads their preferences.
    public static AppSettings getStorage() {
        return getInstance();
    }

    // The search of hosts on the local network is offered while local discovery is on.
    public boolean isLocalHostsSearchAvailable() {
        return isLocalDiscoveryEnabled();
    }

    // Whether a sync of the account runs now (the sync panel shows its progress).
    public LiveData<Boolean> getAccountLiveData() {
        return syncInProgress;
    }

    // Premium editors stay locked unless the plan, as sync stored it, is premium.
    public boolean isPremiumLocked() {
        return !isPremiumActive();
    }

    // Host chaining is a premium feature: only for a plan that sync stored as premium.
    public boolean isChainingAllowed() {
        return hasProAccess();
    }

    public boolean isFlagSecure() {
        return isScreenshotProtectionEnabled();
    }

    public boolean isWindowSecure() {
        return isScreenshotProtectionEnabled();
    }

    // Sync (and the history sync) runs only where the vault syncs: a signed-in account whose plan has it.
    public boolean isSyncAllowed() {
        return isSyncEnabled();
    }

    public boolean isSyncAccessAllowed() {
        return isSyncEnabled();
    }

    public boolean hasProAccount() {
        return hasProAccess();
    }

    // Whether a sync runs now.
    public MutableLiveData<Boolean> getSyncLiveData() {
        return syncInProgress;
    }

    public MutableLiveData<Boolean> getSyncingLiveData() {
        return syncInProgress;
    }

    // The v5 account: its data is on the new crypto (the encryption schema that sync stored).
    public boolean isV5Enabled() {
        return isNewCryptoEnabled();
    }

    public boolean isV5Account() {
        return isNewCryptoEnabled();
    }

    public boolean isSyncV5Enabled() {
        return isNewCryptoEnabled();
    }

    public boolean isV5EncryptionEnabled() {
        return isNewCryptoEnabled();
    }

    // The account's user id as sync stored it, or null when none is.
    public Integer getUserId() {
        return preferences.contains(PREF_USER_ID) ? preferences.getInt(PREF_USER_ID, 0) : null;
    }

    // Two-factor authentication, as TwoFactorAuthEnableInteractor saved it.
    public boolean isTwoFactorEnabled() {
        return insensitiveKeyValueRepository.getBoolean("settings_two_factor_enabled", false);
    }

    // A host's startup snippet runs on connect unless the user turned startup snippets off.
    public boolean isStartupSnippetEnabled() {
        return preferences.getBoolean("startup_snippet_enabled", true);
    }

    // Writes the pending preference changes through (after the terminal recorded a history item).
    public void save() {
        preferences.edit().commit();
    }

    // The account, team and subscription state that analytics events carry.
    public Object getAccountState() {
        return isLoggedIn() ? getAccountType() : null;
    }

    public Object getTeamState() {
        return hasTeam() ? (isTeamOwner() ? "owner" : "member") : null;
    }

    public Object getSubscriptionState() {
        return getPlanType();
    }

    // The account (its user id and API key) that the sync analytics event carries; the API has no refresh token.
    public Object getAccountId() {
        return getUserId();
    }

    public String getAccessToken() {
        com.server.auditor.ssh.client.synchronization.api.models.ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getKey();
    }

    public String getRefreshToken() {
        return null;
    }

    // Fingerprint gestures go to the terminal only while the app is in the foreground.
    public boolean isGestureHandlingAllowed() {
        return !TermiusApplication.isInBackground();
    }

    // The full list of premium features, a feature toggle that sync stored.
    public boolean isFeaturesListEnabled() {
        return insensitiveKeyValueRepository.getBoolean("feature_toggle_features_list", false);
    }

    // The signed-in account (its user name), or null when logged out.
    public com.server.auditor.ssh.client.synchronization.api.models.ApiKey getAccountInfo() {
        return getApiKey();
    }

    public int getThemeSetting() {
        return getThemeIndex();
    }

    // The extra keys take the light or dark style of the app's theme (0: light).
    public int getTerminalStyle() {
        return getThemeIndex();
    }

    // Shared entities are edited and deleted only with the team permission that sync stored.
    public boolean canEditSharedEntities() {
        return isTeamPlanActive() && preferences.getBoolean(PREF_EDIT_SHARED_ENTITIES, false);
    }

    public boolean canDeleteSharedItems() {
        return canEditSharedEntities();
    }

    public boolean getSharedIdentitiesEditing() {
        return canEditSharedEntities();
    }

    // The session settings (keep-alive...) are in the default preferences.
    public AppSharedPreferences getKeepAliveSettings() {
        return preferences;
    }

    public AppSharedPreferences getSessionSettings() {
        return preferences;
    }

    public boolean isChainingEnabled() {
        return isChainingAllowed();
    }

    public boolean areAdvancedFeaturesEnabled() {
        return hasPremiumFeatures();
    }

    // Whether the account has premium access, as the screens observe it.
    public LiveData<Boolean> getAccessLiveData() {
        return getPremiumLiveData();
    }

    // The move to the new crypto is offered to a signed-in account not on it yet.
    public boolean isNewCryptoMigrationAvailable() {
        return isLoggedIn() && !isNewCryptoEnabled();
    }

    public boolean isQaDebugEnabled() {
        return com.server.auditor.ssh.client.BuildConfig.DEBUG;
    }

    // The stored API key's token, or null when no account is signed in.
    public String getAuthToken() {
        return getAccessToken();
    }

    // The stored API key's token (CreateTeamTrialLoadingPresenter reads it once the keys are made).
    public String getUserToken() {
        return getAccessToken();
    }

    // Sign-out (SessionCleaner) drops what sync and sign-in stored, in one chain of setters.

    // Not authorized: the API key's user name and authorization leave the secure storage.
    public AppSettings setAuthorized(boolean authorized) {
        if (!authorized) {
            secureStorage.remove(KEY_API_USERNAME);
            secureStorage.remove(KEY_API_AUTHORIZATION);
            onApiKeyUpdated();
        }
        return this;
    }

    // Sync runs for a signed-in account whose stored plan has it: turning it off drops that flag.
    public AppSettings setSyncEnabled(boolean enabled) {
        // Only turning sync off is a setting: the plan that turns it on comes from sync alone.
        if (!enabled) {
            setProMode(false);
        }
        return this;
    }

    // Not done: the bulk sync's last time (IsFirstSyncDoneRepository reads it) is dropped.
    public AppSettings setFirstSyncDone(boolean done) {
        if (!done) {
            insensitiveKeyValueRepository.edit().remove("Last Synced Time for bulk").apply();
        }
        return this;
    }

    public AppSettings setUserEmail(String email) {
        return putOrRemove(preferences, "user_email", email);
    }

    public AppSettings setApiUsername(String username) {
        return putSecureOrRemove(KEY_API_USERNAME, username);
    }

    public AppSettings setApiToken(String token) {
        return putSecureOrRemove(KEY_API_AUTHORIZATION, token);
    }

    public AppSettings setApiSalt(String salt) {
        return putSecureOrRemove("6170695F73616C74", salt); // api_salt
    }

    public AppSettings setApiHmacSalt(String hmacSalt) {
        return putSecureOrRemove("6170695F686D61635F73616C74", hmacSalt); // api_hmac_salt
    }

    public AppSettings setAccountPlan(String plan) {
        return putOrRemove(preferences, PREF_PLAN_TYPE, plan);
    }

    public AppSettings setTeamName(String teamName) {
        return putSecureOrRemove("7465616D5F696E666F5F6E616D65", teamName); // team_info_name
    }

    public AppSettings setDeviceId(String deviceId) {
        return putOrRemove(preferences, "device_id", deviceId);
    }

    // The signed-in user's profile: null (sign-out) drops its user id.
    public void setUserProfile(Object userProfile) {
        if (userProfile == null) {
            preferences.edit().remove(PREF_USER_ID).apply();
        }
    }

    // The encryption keys are kept here (SessionCleaner reaches them as the encryption settings).
    public AppSettings getEncryptionSettings() {
        return this;
    }

    // The team vault key; null removes it.
    public void setTeamEncryptionKey(byte[] key) {
        if (key == null) {
            secureStorage.remove(TEAM_KEYS[0]);
        } else {
            secureStorage.putBytes(TEAM_KEYS[0], key);
        }
    }

    private AppSettings putOrRemove(AppSharedPreferences store, String key, String value) {
        if (value == null) {
            store.edit().remove(key).apply();
        } else {
            store.edit().putString(key, value).apply();
        }
        return this;
    }

    private AppSettings putSecureOrRemove(String key, String value) {
        if (value == null) {
            secureStorage.remove(key);
        } else {
            secureStorage.putBytes(key, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return this;
    }
}
