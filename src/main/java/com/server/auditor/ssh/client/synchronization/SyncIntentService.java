/*
 * Runs account, sync, device, password, history and survey requests against the backend as an
 * IntentService, handling one queued intent at a time on its worker thread. onHandleIntent gates
 * each intent on extras, connectivity and the "unauthorized_request" preference, then picks a
 * handler by the intent's action string. Most handlers send a status code plus the action name,
 * under "bundle_action", back through the caller's ResultReceiver. The fields mApiKey,
 * mResultReceiver and mAction are set in onHandleIntent and read by every handler, so handlers
 * only behave correctly when called from there. A profile fetch can start a first sync, which
 * downloads everything and then chains into a full bulk upload that fetches the profile again,
 * while the "sync_in_progress" preference and LiveData are raised and cleared along the way.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.valmenex.termius.libtermius.SshKey;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.auth.response.SrpAuthClient;
import com.server.auditor.ssh.client.app.repo.AccountSettings;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.encryption.ApiKeyRequestFactory;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.exception.ApiErrorException;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft;
import com.server.auditor.ssh.client.interactors.auth.ChangePasswordInteractor;
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor;
import com.server.auditor.ssh.client.survey.SendTeamSurveyInteractor;
import com.server.auditor.ssh.client.keymanager.SshTeamKeyPairGenerator;
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity;
import com.server.auditor.ssh.client.repositories.SendTeamSurveyApiRepository;
import com.server.auditor.ssh.client.repositories.TeamPublicKeyRepository;
import com.server.auditor.ssh.client.repositories.account.AccountUserTypeLocalInfoRepository;
import com.server.auditor.ssh.client.sync.encryption.AuthDevicePasswordApiRepo;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RequireTwoFactorAuthForTeamMembersErrorModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.text.Charsets;

public class SyncIntentService extends IntentService {

    /**
     * Fallback for the stored "Last Synced Time for bulk" value. Empty means no bulk sync has
     * completed: restSendBulkPut and restSendBulkGetWithLastSynced then do nothing, while
     * handleUserProfileResponse starts a first sync for pro accounts.
     */
    public static final String DEFAULT_LAST_SYNC_TIME = "";
    /**
     * Fallback for "last_activated_app_version". It differs from the version string checked in
     * reActivateDeviceOnNewAppVersion, so a fresh install always sends one activation.
     */
    public static final String DEFAULT_LAST_ACTIVATED_APP_VERSION = "";
    public static final String DEFAULT_OLD_PASSWORD = "";
    public static final String DEFAULT_NEW_PASSWORD = "";
    /**
     * Result code sent when the device is offline or an IOException escapes a handler. Being
     * negative, it cannot clash with an HTTP status that is forwarded unchanged.
     */
    public static final int NETWORK_ERROR_CODE = -100;
    /**
     * Result code for intents refused because the unauthorized flag is set, for unexpected
     * exceptions, for a profile network error, and for several change-password and security-token
     * failures.
     */
    public static final int UNKNOWN_ERROR_CODE = -1;

    /**
     * Trial dates written by handleUserProfileResponse when the profile carries no personal
     * subscription, which overwrites dates stored earlier.
     */
    public static final String DEFAULT_TEAM_TRIAL_CREATED_AT = "";
    public static final String DEFAULT_TEAM_TRIAL_VALID_UNTIL = "";

    /**
     * Worker thread name handed to IntentService by the no-argument constructor.
     */
    private static final String sNameSyncIntentService = "SyncIntentService";
    /**
     * Credentials taken from the "bundle_api_key" extra. The field is only overwritten when that
     * extra is present, so a key from an earlier intent handled by the same instance stays in use.
     * Several handlers return without replying when it is null, and a successful v4.1 password
     * change replaces it.
     */
    private ApiKey mApiKey;
    /**
     * Reply channel from the current intent. It may be null, so every send is guarded, and with no
     * receiver most handlers still do their network work silently.
     */
    private ResultReceiver mResultReceiver;
    /**
     * Action of the current intent, echoed back in every reply as "bundle_action". sendBulkGet
     * rewrites it to "action_full_sync" before chaining into the upload.
     */
    private String mAction;
    private AppSharedPreferences mSharedPreferences;

    /**
     * Survey response type used when the intent does not supply "response_type".
     */
    public static final String DEFAULT_RESPONSE_TYPE = "DISMISSIBLE_FEEDBACK";

    /**
     * The no-argument constructor lets the Android framework instantiate the service from the
     * manifest entry.
     */
    public SyncIntentService() {
        super(sNameSyncIntentService);
    }

    public SyncIntentService(String name) {
        super(name);
    }

    /**
     * A new service instance cannot be running any handler yet, so a "sync_in_progress" flag that
     * is still true here was left by an earlier run. It is cleared in preferences and in the
     * LiveData so observers stop showing a sync that is no longer running.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mSharedPreferences = AppSettings.getInstance().getAppPreferences();

        if (AppSettings.getInstance().getAppPreferences().getBoolean(
                "sync_in_progress", false)) {
            AppSettings.getInstance().getAppPreferences().
                    edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();

            AppSettings.getInstance().getSyncInProgress().postValue(false);
        }

        timber.log.Timber.d("onCreate");
    }

    public enum MergeType {
        FirstMerge,
        DefaultMerge
    }

    /**
     * Validates the intent, then dispatches on its action string. An IOException is reported as
     * NETWORK_ERROR_CODE and any other exception as UNKNOWN_ERROR_CODE; both paths clear the
     * in-progress flag. A null action makes the first equals call throw NullPointerException,
     * which reaches the generic catch.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        timber.log.Timber.d("onHandleIntent");
        // Resets the shared sync status for each intent, so observers do not see a result left
        // over from the previous one.
        AppSettings.getInstance().getSyncStatus().postValue("");
        Bundle bundle = null;

        if(intent != null) {
            bundle = intent.getExtras();
        }

        // An intent without extras is dropped with only a log entry. Its receiver is never read,
        // so the caller gets no reply.
        if (bundle == null) {
            timber.log.Timber.e("Bundle is null");
            return;
        }

        mResultReceiver = intent.getParcelableExtra("bundle_result_receiver");
        mAction = intent.getAction();

        // The offline check comes before any request. A caller is told NETWORK_ERROR_CODE, and
        // observers see status "offline".
        if (!AppVersion.isNetworkAvailable(this)) {
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(NETWORK_ERROR_CODE, bundle);
            }
            AppSettings.getInstance().getSyncStatus().postValue("offline");
            return;
        }

        // Once any handler has set "unauthorized_request" (for example, a switch to the v5 schema
        // without a personal key), every later intent is refused here until something else clears
        // that preference.
        if (mSharedPreferences.getBoolean("unauthorized_request", false)) {
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(UNKNOWN_ERROR_CODE, bundle);
            }
            return;
        }

        if (bundle.containsKey("bundle_api_key")) {
            mApiKey = bundle.getParcelable("bundle_api_key");
        }

        try {
            // The branches are checked in order and are mutually exclusive. An unrecognised action
            // falls through every branch and sends no reply.
            if (mAction.equals("action_logout")) {
                experimentalLogout();
            } else if (mAction.equals("action_cancel_request")) {
                cancelRequest(bundle);
            } else if (mAction.equals("action_fetch_user_profile")) {
                // "action_fetch_user_profile" forwards the profile result code, while
                // "action_get_user_profile" below runs the same fetch without replying.
                int code = restGetUserProfile();
                if (mResultReceiver != null) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(code, bundle);
                }
            } else if (mAction.equals("action_get_user_profile")) {
                restGetUserProfile();
            } else if (mAction.equals("action_full_profile_bulk_sync")) {
                // Full sync is skipped entirely, with no reply, while the two-factor requirement
                // screen is showing.
                if (!RequireTwoFactorAuthActivity.Companion.isActivityShowing()) {
                    reActivateDeviceOnNewAppVersion();

                    int code = restGetUserProfile();
                    // An upload needs three things: a 2xx profile, pro mode (which the profile
                    // handling may have just switched on) and no unauthorized flag raised by that
                    // handling. In pro mode any other outcome clears the flag and reports the
                    // code, or posts an UnauthorizedApiResponseEvent for a 401 when nobody is
                    // listening. Non-pro accounts get no reply.
                    if (code >= 200 && code < 300 && AppSettings.getInstance().isProMode() &&
                            !mSharedPreferences.getBoolean("unauthorized_request", false)) {
                        restSendBulkPut(bundle);
                    } else if (AppSettings.getInstance().isProMode()) {
                        mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                        AppSettings.getInstance().getSyncInProgress().postValue(false);
                        if (mResultReceiver != null) {
                            bundle.putString("bundle_action", mAction);
                            mResultReceiver.send(code, bundle);
                        } else {
                            if (code == 401) {
                                EventBus.getInstance().post(new UnauthorizedApiResponseEvent());
                            }
                        }
                    }
                }
            } else if (mAction.equals("action_activate_current_mobile_device")) {
                // Trial activations first push default settings. That result is ignored, and the
                // device registration still runs.
                boolean isTrial = bundle.getBoolean("is_trial", false);
                if (isTrial) {
                    restPutSettings();
                }
                restSendDevice(mAction);
            } else if (mAction.equals("action_change_password_v4.1")) {
                restChangePasswordV4_1(bundle);
            } else if (mAction.equals("action_change_password")) {
                restChangePassword(bundle);
            } else if (mAction.equals("action_get_bulk_with_last_synced")) {
                // The incremental download only runs after both the profile and the mobile
                // settings have been fetched successfully. A failed profile is only recorded in
                // analytics, and no reply is sent.
                int code = restGetUserProfile();
                if (code >= 200 && code < 300) {
                    boolean settingsRequestSuccessful = restGetSettings();
                    if (settingsRequestSuccessful) {
                        restSendBulkGetWithLastSynced(bundle);
                    }
                } else {
                    AnalyticsTracker.getInstance().trackApiError(
                            code, "Backend API isn't available - can't fetch user info for sync");
                }
            } else if (mAction.equals("action_first_sync")) {
                // Sync completion is tracked even when the first sync stopped early or failed
                // without throwing.
                restStartFirstSync(bundle);
                AnalyticsTracker.getInstance().trackSyncCompleted();
            } else if (mAction.equals("action_full_sync")) {
                restSendBulkPut(bundle);
                AnalyticsTracker.getInstance().trackSyncCompleted();
            } else if (mAction.equals("action_reload_all_data")) {
                restReloadAllData(bundle);
            } else if (mAction.equals("action_verify_email")) {
                restVerifyEmail(bundle);
            } else if (mAction.equals("action_put_settings")) {
                restPutSettings(bundle);
            } else if (mAction.equals("action_regenerate_crypto_specs")) {
                restRegenerateCryptoSpecs(bundle);
            } else if (mAction.equals("action_retrieve_all_history")) {
                startLoadingHistory(null, null, bundle);
            } else if (mAction.equals("action_send_survey_feedback")) {
                restSendSurveyFeedback(bundle);
            }
        } catch (IOException e) {
            // An IOException while the network is still up is unexpected and gets logged. When
            // connectivity dropped mid-request, only the offline status is posted.
            if (AppVersion.isNetworkAvailable(this)) {
                ErrorReporter.INSTANCE.logException(e);
            } else {
                AppSettings.getInstance().getSyncStatus().postValue("offline");
            }
            AppSettings.getInstance().getAppPreferences()
                    .edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(false);
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(NETWORK_ERROR_CODE, bundle);
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(e);
            AppSettings.getInstance().getSyncStatus().postValue("failed");
            AppSettings.getInstance().getAppPreferences()
                    .edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(false);

            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(UNKNOWN_ERROR_CODE, bundle);
            }
        }
    }

    /**
     * Sends a device activation once per app version, compared against the stored
     * "last_activated_app_version". The version is recorded whether or not the request succeeded,
     * so a failed activation is not retried until the compared string changes. A null key skips
     * the step without recording anything.
     */
    private void reActivateDeviceOnNewAppVersion() throws IOException {
        if (mApiKey == null) {
            return;
        }
        String lastActivatedAppVersion = mSharedPreferences.getString(
                "last_activated_app_version",
                DEFAULT_LAST_ACTIVATED_APP_VERSION
        );
        if (!"5.4.2".equals(lastActivatedAppVersion)) {
            MobileDevice mobileDevice = prepareMobileDeviceRequest();
            retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .putDeviceActivationStatus(mobileDevice).execute();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // A successful activation has delivered the current push token, so the pending resend
            // flag is cleared.
            if (response.isSuccessful() &&
                    mSharedPreferences.getBoolean("is_need_resend_fcm_push_token", false)) {
                editor
                        .putBoolean("is_need_resend_fcm_push_token", false)
                        .apply();
            }

            editor.putString("last_activated_app_version", "5.4.2");
            editor.apply();
        }
    }

    /**
     * Maps the repository result to an int code and always passes it to handleUserProfileResponse.
     * Success gives 200, AppOutdatedError 490, Unauthorized 401, Error 400, NetworkError -1
     * (UNKNOWN_ERROR_CODE), and any other result 0. Callers treat 200..299 as success.
     */
    private int restGetUserProfile() throws IllegalAccessException {
        AppSettings.getInstance().getSyncStatus().postValue("processing");

        int code;
        boolean isSuccess = false;
        BulkAccountResponse userProfile = null;

        UserProfileApiRepository repository = AppServices.INSTANCE.getSessionRepository();
        BulkAccountApiCoroutineHelper bulkAccountApiCoroutineHelper = new BulkAccountApiCoroutineHelper();
        // The helper blocks until the coroutine-based repository returns. That is acceptable here
        // because IntentService calls onHandleIntent off the main thread.
        UserProfileApiRepository.Result result = bulkAccountApiCoroutineHelper.requestBukAccountApiBlocking(repository);

        if (result instanceof UserProfileApiRepository.Result.Success) {
            code = HttpURLConnection.HTTP_OK;
            isSuccess = true;
            userProfile = ((UserProfileApiRepository.Result.Success) result).getBulkAccountResponse();
        } else if (result instanceof UserProfileApiRepository.Result.AppOutdatedError) {
            code = 490;

            // The outdated message is sent right away under code 490. Callers that then forward
            // the returned code, such as "action_fetch_user_profile", send a second reply with the
            // same code.
            if (mResultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_action", mAction);
                bundle.putString("bundle_outdated_message", ((UserProfileApiRepository.Result.AppOutdatedError) result).getMessage());
                mResultReceiver.send(code, bundle);
            }
        } else if (result instanceof UserProfileApiRepository.Result.Unauthorized) {
            code = HttpURLConnection.HTTP_UNAUTHORIZED;
        } else if (result instanceof UserProfileApiRepository.Result.Error) {
            code = HttpURLConnection.HTTP_BAD_REQUEST;
        } else if (result instanceof UserProfileApiRepository.Result.NetworkError) {
            code = UNKNOWN_ERROR_CODE;
        } else {
            code = 0;
        }

        handleUserProfileResponse(isSuccess, userProfile);
        return code;
    }

    /**
     * Persists account, feature-flag and team state from a profile, then may fetch settings and
     * start a first sync. On failure it only clears the sync flags and the stored account time.
     */
    private void handleUserProfileResponse(boolean isSuccess, BulkAccountResponse userProfile) throws IllegalAccessException {
        // Read before setProMode runs near the end, so the later comparison can detect a free to
        // pro switch or the reverse.
        boolean prevModeIsPro = AppSettings.getInstance().isProMode();
        // This editor collects the account keys but is applied only when the settings fetch did
        // not fail. After a failed settings fetch, these keys keep their previous values, while
        // the keys written through separate editors below are saved anyway.
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // A profile without an account counts as a failure. Removing "key_account_now" keeps stale
        // account data from looking current.
        if (!isSuccess || userProfile == null || userProfile.getAccount() == null) {
            AppSettings.getInstance().getSyncStatus().postValue("failed");
            AppSettings.getInstance().getAppPreferences()
                    .edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(false);

            mSharedPreferences.edit().remove("key_account_now").apply();
            return;
        }

        AppSettings.getInstance().setPlanType(userProfile.getAccount().getPlanType());
        AppSettings.getInstance().setEmailConfirmed(userProfile.getAccount().isEmailConfirmed());

        // The user id is optional. When it is missing, the two-factor setting is left unchanged.
        if (userProfile.getAccount().getUserId() != null) {
            AppSettings.getInstance().setUserId(userProfile.getAccount().getUserId().intValue());
            AnalyticsTracker.getInstance().setUserId(userProfile.getAccount().getUserId().toString());
            ErrorReporter.INSTANCE.setUserId(userProfile.getAccount().getUserId().intValue());

            editor.putBoolean("settings_two_factor_enabled", userProfile.getAccount().getTwoFactorAuth());
        }

        editor.putString("key_account_now", userProfile.getAccount().getNow());
        editor.putString("key_account_user_type", userProfile.getAccount().getUserType());
        editor.putBoolean("key_account_has_team", userProfile.getAccount().getTeam());
        editor.putBoolean("key_account_has_two_factor_auth", userProfile.getAccount().getTwoFactorAuth());
        if (userProfile.getPersonalSubscription() != null) {
            editor.putBoolean("key_account_has_personal_subscription", true);
            editor.putString("key_team_trial_created_at", userProfile.getPersonalSubscription().getCreatedAt());
            editor.putString("key_team_trial_valid_until", userProfile.getPersonalSubscription().getValidUntil());
        } else {
            editor.putBoolean("key_account_has_personal_subscription", false);
            editor.putString("key_team_trial_created_at", DEFAULT_TEAM_TRIAL_CREATED_AT);
            editor.putString("key_team_trial_valid_until", DEFAULT_TEAM_TRIAL_VALID_UNTIL);
        }
        // isProMode still returns the mode from before this profile, because setProMode is only
        // called further down.
        editor.putBoolean("is_widget_enabled", AppSettings.getInstance().isProMode());
        editor.putBoolean("key_is_user_profile_received", true);

        // Only an IOException from the settings fetch or the first sync is caught here. Other
        // exceptions propagate to onHandleIntent and are reported as UNKNOWN_ERROR_CODE.
        try {
            if (userProfile.getAccount().getCurrentPeriod() != null) {
                mSharedPreferences.edit()
                        .putString("key_user_account_period_from", userProfile.getAccount().getCurrentPeriod().getFrom())
                        .putString("key_user_account_period_until", userProfile.getAccount().getCurrentPeriod().getUntil())
                        .apply();
            } else {
                mSharedPreferences.edit()
                        .remove("key_user_account_period_from")
                        .remove("key_user_account_period_until")
                        .apply();
            }

            // The stored schema defaults to "v3". Changing to "v5" without a personal key marks
            // the session unauthorized, which blocks every later intent in onHandleIntent.
            String oldEncryptionSchema = mSharedPreferences.getString("feature_toggle_encryption_schema",
                    "v3");
            String newEncryptionSchema = userProfile.getAccount().getFeatureToggles().getEncryptionSchema();
            if (!oldEncryptionSchema.equals(newEncryptionSchema)) {
                if ("v5".equals(newEncryptionSchema)) {
                    //check has user Personal Key or not
                    byte[] personalKey = AppSettings.getInstance().getPersonalKey();
                    if (personalKey == null || personalKey.length == 0) {
                        mSharedPreferences.edit()
                                .putBoolean("unauthorized_request", true)
                                .apply();
                    }
                }
            }
            // The new schema is stored even when it was flagged, so the check only fires on the
            // profile where the schema changes.
            mSharedPreferences.edit()
                    .putString("feature_toggle_encryption_schema", newEncryptionSchema)
                    .apply();


            AuthorizedFeaturesResponse authorizedFeaturesResponse = userProfile.getAccount().getAuthorizedFeatures();
            // Each flag is written when the server sends it and removed when it is null, so a flag
            // the server stops sending does not stay on. When the whole object is missing, only
            // the promo and bell flags are removed; the multi-key flag keeps its stored value.
            if (authorizedFeaturesResponse != null) {
                Boolean restShowCreateTeamPromotionsFlag = authorizedFeaturesResponse.getShowCreateTeamPromotions();
                Boolean restShowBellFlag = authorizedFeaturesResponse.getShowBell();
                Boolean restGenerateMultiKeyPairFlag = authorizedFeaturesResponse.getGenerateMultiKeyPair();

                if (restGenerateMultiKeyPairFlag != null) {
                    mSharedPreferences.edit()
                            .putBoolean("authorized_feature_generate_multi_key_pair", restGenerateMultiKeyPairFlag)
                            .apply();
                } else {
                    mSharedPreferences.edit()
                            .remove("authorized_feature_generate_multi_key_pair")
                            .apply();
                }

                if (restShowCreateTeamPromotionsFlag != null) {
                    mSharedPreferences.edit()
                            .putBoolean("authorized_feature_show_create_team_promo", restShowCreateTeamPromotionsFlag)
                            .apply();
                } else {
                    mSharedPreferences.edit()
                            .remove("authorized_feature_show_create_team_promo")
                            .apply();
                }

                if (restShowBellFlag != null) {
                    mSharedPreferences.edit()
                            .putBoolean("show_bell", restShowBellFlag)
                            .apply();
                    // A true bell flag shows the bell right away. A false value only updates the
                    // preference.
                    if (restShowBellFlag) {
                        AppServices.INSTANCE.getNavigationController().showBell();
                    }
                } else {
                    mSharedPreferences.edit()
                            .remove("show_bell")
                            .apply();
                }
            } else {
                mSharedPreferences.edit()
                        .remove("authorized_feature_show_create_team_promo")
                        .remove("show_bell")
                        .apply();
            }

            String expiredScreenType = userProfile.getAccount().getExpiredScreenType();
            if(expiredScreenType != null) {
                mSharedPreferences.edit()
                        .putString("expired_screen_type", expiredScreenType)
                        .apply();
            } else {
                mSharedPreferences.edit()
                        .remove("expired_screen_type")
                        .apply();
            }

            // Team name, owner and member count are kept in secure storage as UTF-8 bytes. The
            // team name entry is later read to decide team membership in continueKeySharing,
            // sendBulkGet and generateAndStoreTeamSshKey.
            if (userProfile.getTeam() != null) {
                SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
                String teamName = userProfile.getTeam().getName();
                Charset charset = Charsets.UTF_8;
                secureStorage.putBytes("7465616D5F696E666F5F6E616D65", teamName.getBytes(charset));
                secureStorage.putBytes("7465616D5F696E666F5F6F776E6572", userProfile.getTeam().getOwner().getBytes(charset));
                secureStorage.putBytes("7465616D496E666F4D656D62657273436F756E74",
                        String.valueOf(userProfile.getTeam().getMembersCount()).getBytes(charset));
                // A named team whose other secure-storage entry is still empty marks the session
                // unauthorized, just as a v5 account without a personal key is marked above.
                if (!TextUtils.isEmpty(userProfile.getTeam().getName())
                        && AppSettings.getInstance().getSecureStorage().getBytes2("706572736F6E616C5F707269766174655F6B6579", new byte[0]).length == 0) {
                    mSharedPreferences.edit()
                            .putBoolean("unauthorized_request", true)
                            .apply();
                }

                // On losing the shared-entity edit permission, shared entity drafts are cleared,
                // but only when the permission had been stored as granted before. Otherwise the
                // key is simply removed.
                if (userProfile.getTeam().getTeamPermissions().contains("platform__edit_shared_entities")) {
                    mSharedPreferences.edit()
                            .putBoolean("has_edit_shared_entities_permission", true)
                            .apply();
                } else {
                    boolean hasEditPermissions = mSharedPreferences.getBoolean("has_edit_shared_entities_permission", false);
                    mSharedPreferences.edit()
                            .remove("has_edit_shared_entities_permission")
                            .apply();
                    if (hasEditPermissions) {
                        new GroupDraft().clearSharedEntities();
                    }
                }

                String teamEncryptionSchema = userProfile.getTeam().getEncryptionSchema();
                mSharedPreferences.edit()
                        .putString("team_data_encryption_schema", teamEncryptionSchema)
                        .apply();

                mSharedPreferences.edit()
                        .putBoolean("key_is_team_owner", userProfile.getTeam().isOwner())
                        .apply();

                mSharedPreferences.edit()
                        .putBoolean("key_is_team_require_two_factor_auth", userProfile.getTeam().getTwoFactorAuth())
                        .apply();

                mSharedPreferences.edit()
                        .putInt("team_slots_count", userProfile.getTeam().getSlotsCount())
                        .apply();

                AnalyticsTracker.getInstance().setTeamId(userProfile.getTeam().getId());
            } else {
                // Whether a team name was stored is read before the entries are removed. That way
                // drafts are only cleared when the account has just left a team, not on every
                // profile of a teamless account.
                boolean shouldRemoveTeamDrafts = AppSettings.getInstance().getSecureStorage().getBytes2("7465616D5F696E666F5F6E616D65", new byte[0]).length != 0;
                AppSettings.getInstance().getSecureStorage().remove("7465616D5F696E666F5F6E616D65");
                AppSettings.getInstance().getSecureStorage().remove("7465616D5F696E666F5F6F776E6572");
                AppSettings.getInstance().getSecureStorage().remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579");
                AppSettings.getInstance().getSecureStorage().remove("7465616D5F6F776E65725F7075626C69635F6B6579");
                mSharedPreferences.edit()
                        .remove("key_is_team_owner")
                        .remove("team_slots_count")
                        .remove("team_data_encryption_schema")
                        .remove("has_edit_shared_entities_permission")
                        .remove("key_is_team_require_two_factor_auth")
                        .apply();

                if (shouldRemoveTeamDrafts) {
                    new GroupDraft().clearSharedEntities();
                }
            }

            boolean syncSettingsFlagToProcessing = false;
            // Pro accounts also need mobile settings. A failed fetch leaves the collected editor
            // unapplied and pro mode unchanged for this round.
            if (userProfile.getAccount().getProMode()) {
                boolean isSettingsSuccess = restGetSettings();
                if (!isSettingsSuccess) {
                    syncSettingsFlagToProcessing = true;
                }
            }

            if (!syncSettingsFlagToProcessing) {
                editor.apply();
                AppSettings.getInstance().setProMode(userProfile.getAccount().getProMode());
                // A pro account that has never completed a bulk sync starts the first sync right
                // here, nested inside the profile handling. That path downloads everything and
                // then runs restSendBulkPut, which fetches the profile again.
                if (userProfile.getAccount().getProMode() &&
                        TextUtils.isEmpty(mSharedPreferences.getString("Last Synced Time for bulk", DEFAULT_LAST_SYNC_TIME))) {
                    Bundle b = new Bundle();
                    restStartFirstSync(b);
                } else {
                    AppSettings.getInstance().getAppPreferences()
                            .edit()
                            .putBoolean("sync_in_progress", false)
                            .apply();
                    AppSettings.getInstance().getSyncInProgress().postValue(false);
                }

                // A pro mode change resets the trial promo flag and broadcasts
                // "action_send_connections" so listeners refresh their connection data.
                if (prevModeIsPro != userProfile.getAccount().getProMode()) {
                    mSharedPreferences.edit()
                            .putBoolean("IS_TRIAL_PROMO_SHOWED", false)
                            .apply();

                    Intent intentWidgetUpdate = new Intent("action_send_connections");
                    TermiusApplication.getInstance().sendBroadcast(intentWidgetUpdate);
                }
            }

            // Success is posted even when the settings fetch failed and the account changes were
            // held back.
            AppSettings.getInstance().getSyncStatus().postValue("success");

        } catch (IOException e) {
            AppSettings.getInstance().getSyncStatus().postValue("failed");
            AppSettings.getInstance().getAppPreferences()
                    .edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(false);
            ErrorReporter.INSTANCE.logException(e);
        }
    }

    /**
     * Pushes default settings and reports only whether the call succeeded. It returns false
     * without a request when no key is set.
     */
    private boolean restPutSettings() throws IOException {
        if (mApiKey != null) {
            retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .putSettings(new SASettings()).execute();
            return response.isSuccessful();
        }
        return false;
    }

    /**
     * Fetches the mobile settings only when logged in and applies them to the application. It
     * returns false for a failed call or an empty body, and callers use that to stop syncing.
     */
    private boolean restGetSettings() throws IOException {
        if (AppSettings.getInstance().isLoggedIn()) {
            retrofit2.Response<SASettings> response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .getMobileSettings().execute();
            if (response.isSuccessful()) {
                SASettings result = response.body();
                if (result != null) {
                    result.apply(TermiusApplication.getInstance());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Raises the in-progress flag before the download, so observers see the sync as running for
     * its whole length.
     */
    private void restStartFirstSync(Bundle bundle) throws IOException, IllegalAccessException {
        mSharedPreferences.edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        AppSettings.getInstance().getSyncInProgress().postValue(true);
        sendBulkGet(bundle);
    }

    /**
     * Uploads local changes. It requires a login and a stored last bulk sync time; otherwise it
     * returns without touching flags or replying. The profile is fetched again first so the upload
     * works from current team and permission state.
     */
    private void restSendBulkPut(Bundle bundle) throws IOException, IllegalAccessException {
        String lastSyncTime = mSharedPreferences.getString("Last Synced Time for bulk",
                DEFAULT_LAST_SYNC_TIME);
        if (AppSettings.getInstance().isLoggedIn() && !TextUtils.isEmpty(lastSyncTime)) {
            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", true)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(true);

            ServiceLocator serviceLocator = ServiceLocator.getInstance();

            int code = restGetUserProfile();

            // A 401 ends the upload. The caller gets 401, or an UnauthorizedApiResponseEvent is
            // posted when nobody is listening.
            if (code == 401) {
                mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                AppSettings.getInstance().getSyncInProgress().postValue(false);
                if (mResultReceiver != null) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(HttpURLConnection.HTTP_UNAUTHORIZED, bundle);
                } else {
                    EventBus.getInstance().post(new UnauthorizedApiResponseEvent());
                }
                return;
            }

            if (code >= 200 && code < 300) {
                // A false result means continueKeySharing has already cleared the flags and, where
                // possible, replied with 401.
                boolean isSharingContinued = continueKeySharing(bundle);
                if (!isSharingContinued) {
                    return;
                }
                BulkModelCreator bulkModelCreator = new BulkModelCreator();
                // The model is built from the local databases through the service locator, using
                // the stored last sync time.
                BulkModel bulkModel = bulkModelCreator.getBulkModel(true, serviceLocator, lastSyncTime);
                retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                        .postFullBulk(bulkModel).execute();
                BulkResponseHandler bulkResponseHandler = new BulkResponseHandler(mSharedPreferences);
                // The response goes to BulkResponseHandler before the flags are cleared or any
                // reply is sent.
                bulkResponseHandler.handleBulkResponse(mAction, response, bundle);
                // After a successful upload, the local finish time is stored and team SSH key
                // generation is attempted. A failed generation does not change the reply.
                if (response.isSuccessful()) {
                    mSharedPreferences.edit()
                            .putString("last_sync_datetime",
                                    SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                            .apply();

                    generateAndStoreTeamSshKey();
                }
                mSharedPreferences.edit()
                        .putBoolean("sync_in_progress", false)
                        .apply();
                AppSettings.getInstance().getSyncInProgress().postValue(false);
                if (mResultReceiver != null) {
                    // For 490 the error body is parsed into an outdated message, and for 487 into
                    // a two-factor message. A parse failure is logged, and the reply still goes
                    // out with the raw code.
                    if (response.code() == 490 && response.errorBody() != null) {
                        try {
                            MinimalVersionErrorModel errorModel = new Gson().fromJson(response.errorBody().string(), MinimalVersionErrorModel.class);
                            if (errorModel != null) {
                                bundle.putString("bundle_outdated_message", errorModel.toString());
                            }
                        } catch (Exception e) {
                            ErrorReporter.INSTANCE.logException(e);
                        }
                    } else if (response.code() == 487) {
                        putRequireTwoFactorAuthErrorMessageToBundle(response, bundle);
                    }
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(response.code(), bundle);
                }
            } else {
                // A profile result that is neither 2xx nor 401 clears the flags and is recorded in
                // analytics, but the caller receives no reply.
                mSharedPreferences.edit()
                        .putBoolean("sync_in_progress", false)
                        .apply();
                AppSettings.getInstance().getSyncInProgress().postValue(false);
                AnalyticsTracker.getInstance().trackApiError(
                        code, "Backend API isn't available - can't fetch user info for sync");
            }
        }
    }

    /**
     * Returns false when a team member's sync must stop. It applies only when both a team name and
     * an owner are stored, and key syncing runs first so the following checks see current keys.
     * Accounts without stored team data always continue.
     */
    private boolean continueKeySharing(Bundle bundle) {
        EncryptionHelper encryptionHelper = new EncryptionHelper();
        Charset charset = Charsets.UTF_8;
        String teamName = new String(AppSettings.getInstance().getSecureStorage().getBytes2("7465616D5F696E666F5F6E616D65", new byte[0]), charset);
        String teamOwnerName = new String(AppSettings.getInstance().getSecureStorage().getBytes2("7465616D5F696E666F5F6F776E6572", new byte[0]), charset);
        boolean isTeamCreds = !TextUtils.isEmpty(teamName) && !TextUtils.isEmpty(teamOwnerName);
        if (isTeamCreds) {
            encryptionHelper.syncEncryptionKeys();
            boolean isUnauth = mSharedPreferences.getBoolean("unauthorized_request", false);
            byte[] encryptionKey = AppSettings.getInstance().getCryptoKey();
            // By operator precedence this reads: the unauthorized flag is set, or (the crypto key
            // is missing or empty and the account is authorized).
            if (isUnauth || (encryptionKey == null || encryptionKey.length == 0) && AppSettings.getInstance().isAuthorized()) {
                mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                AppSettings.getInstance().getSyncInProgress().postValue(false);
                if (mResultReceiver != null && (AppSettings.getInstance().isAuthorized() || isUnauth)) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(HttpURLConnection.HTTP_UNAUTHORIZED, bundle);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads changes since the stored last bulk sync time. With no stored time or no key, it
     * returns before raising the flag and without replying.
     */
    private void restSendBulkGetWithLastSynced(Bundle bundle) throws IOException {

        String updatedAt = mSharedPreferences.getString(
                "Last Synced Time for bulk",
                DEFAULT_LAST_SYNC_TIME);

        if (updatedAt.isEmpty()) {
            return;
        }

        // Replaces the space between date and time with "T", the ISO 8601 separator, before the
        // value is sent as the since parameter.
        updatedAt = updatedAt.replace(" ", "T");
        if (mApiKey == null) {
            return;
        }

        mSharedPreferences.edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        AppSettings.getInstance().getSyncInProgress().postValue(true);

        boolean isSharingContinued = continueKeySharing(bundle);
        if (!isSharingContinued) {
            // continueKeySharing has already cleared these flags; clearing them again here is
            // harmless.
            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(false);
            return;
        }

        retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .fullDataLastSynced(updatedAt).execute();
        BulkResponseHandler bulkResponseHandler = new BulkResponseHandler(mSharedPreferences);
        bulkResponseHandler.handleBulkResponse(
                mAction, response, bundle
        );
        if (response.isSuccessful()) {
            mSharedPreferences.edit()
                    .putString("last_sync_datetime",
                            SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                    .apply();
        }
        mSharedPreferences.edit()
                .putBoolean("sync_in_progress", false)
                .apply();
        AppSettings.getInstance().getSyncInProgress().postValue(false);
        // The caller gets the raw HTTP code of the download, whatever BulkResponseHandler made of
        // it.
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Sends a change-password request built from the JSON in "bundle_change_password_object". The
     * request is made even without a receiver, but then its result is dropped.
     */
    private void restChangePassword(Bundle bundle) throws IOException {
        String json = bundle.getString("bundle_change_password_object");
        ChangePasswordModel changePasswordModel = new Gson()
                .fromJson(json, ChangePasswordModel.class);

        retrofit2.Response<ApiKey> response = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey)
                .postUserChangePassword(changePasswordModel).execute();
        if (mResultReceiver != null) {
            if (response.isSuccessful()) {
                bundle.putParcelable("bundle_api_key", response.body());
            } else if (response.code() == 429) {
                String retryAfter = response.headers().get("Retry-After");
                if (retryAfter != null && TextUtils.isDigitsOnly(retryAfter)) {
                    int seconds = Integer.parseInt(retryAfter);
                    bundle.putInt("throttling_seconds", seconds);
                }
            } else {
                // Any other failure passes the raw error body text back for the caller to parse.
                bundle.putString(
                        "bundle_error_body",
                        response.errorBody().string()
                );
            }
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Changes the password in two blocking steps. First a security token is obtained with the old
     * password, then ChangePasswordInteractor runs with the new password, the stored private key
     * and the old salts. The work only runs when a receiver exists, because its results are only
     * reported through it.
     */
    private void restChangePasswordV4_1(Bundle bundle) {
        if (mResultReceiver == null) {
            return;
        }

        String encryptedPrivateKey = bundle.getString("encrypted_private_key");
        String oldSalt = bundle.getString("old_salt");
        String oldHmacSalt = bundle.getString("old_hmac_salt");
        String otpToken = bundle.getString("otp_token");
        byte[] oldPassword = bundle.getByteArray("old_password");
        byte[] newPassword = bundle.getByteArray("new_password");

        String securityToken = requestSecurityToken(
                mResultReceiver,
                bundle,
                oldPassword
        );


        // A null token means requestSecurityToken has already replied with an error code, so
        // nothing more is sent.
        if (securityToken == null) {
            return;
        }

        SrpClientSession srpClientSession = new SrpClientSession();
        AccountSettings accountSettings = new AccountSettings(AppServices.INSTANCE.getAppConfig(), AppServices.INSTANCE.getIoDispatcher(), AppServices.INSTANCE.getGson());
        AuthDevicePasswordApiRepo repo = new AuthDevicePasswordApiRepo(AppServices.INSTANCE.getAppConfig(), AppServices.INSTANCE.getIoDispatcher());
        ChangePasswordInteractor changePasswordInteractor = new ChangePasswordInteractor(
                srpClientSession,
                accountSettings,
                repo
        );

        // If the encrypted key or either salt is missing, the method returns with no reply at all.
        if (encryptedPrivateKey != null && oldSalt != null && oldHmacSalt != null) {
            ChangePasswordInteractor.ChangePasswordResult result = changePasswordInteractor
                    .changePasswordBlocking(
                            newPassword,
                            encryptedPrivateKey,
                            oldSalt,
                            oldHmacSalt,
                            securityToken,
                            otpToken
                    );

            if (mResultReceiver == null) {
                return;
            }

            handleChangePasswordResponseV4_1(mResultReceiver, bundle, result);
        }
    }

    /**
     * Maps each result type to one reply. Success gives 201 with a new key, InvalidCredentials
     * 487, NotFound 487 with an OTP message, Unauthorized -1, ThrottlingError 429 with seconds,
     * and ServerRejected and ClientSessionError 0. A result of any other type sends nothing.
     */
    private void handleChangePasswordResponseV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle,
            ChangePasswordInteractor.ChangePasswordResult changePasswordResult
    ) {
        if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.Success) {
            handleChangePasswordSuccessV4_1(
                    resultReceiver,
                    bundle,
                    (ChangePasswordInteractor.ChangePasswordResult.Success) changePasswordResult
            );
        } else if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.InvalidCredentials) {
            handleChangePasswordOtpTokenRequiredV4_1(
                    resultReceiver,
                    bundle
            );
        } else if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.NotFound) {
            handleChangePasswordOtpTokenInvalidV4_1(
                    resultReceiver,
                    bundle
            );
        } else if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.Unauthorized) {
            handleChangePasswordNetworkErrorV4_1(
                    resultReceiver,
                    bundle
            );
        } else if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.ThrottlingError) {
            handleChangePasswordThrottlingErrorV4_1(
                    resultReceiver,
                    bundle,
                    (ChangePasswordInteractor.ChangePasswordResult.ThrottlingError) changePasswordResult
            );
        } else if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.ServerRejected) {
            handleChangePasswordUnexpectedErrorV4_1(
                    resultReceiver,
                    bundle
            );
        } else if (changePasswordResult instanceof ChangePasswordInteractor.ChangePasswordResult.ClientSessionError) {
            handleChangePasswordClientSessionInitErrorV4_1(
                    resultReceiver,
                    bundle,
                    (ChangePasswordInteractor.ChangePasswordResult.ClientSessionError) changePasswordResult
            );
        }
    }

    /**
     * Builds the replacement key from the current username plus the token and salts in the result.
     * mApiKey must be non-null here; requestSecurityToken already dereferenced it earlier in the
     * same flow.
     */
    private void handleChangePasswordSuccessV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle,
            ChangePasswordInteractor.ChangePasswordResult.Success changePasswordSuccess
    ) {
        String token2 = changePasswordSuccess.getToken();
        String newSalt = changePasswordSuccess.getOldSalt();
        String newHmacSalt = changePasswordSuccess.getOldHmacSalt();

        // Replacing the field makes later handlers in this service instance use the new token.
        mApiKey = new ApiKey(mApiKey.getUsername(), token2, newSalt, newHmacSalt);
        bundle.putParcelable("bundle_api_key", mApiKey);
        bundle.putString("bundle_action", mAction);

        resultReceiver.send(HttpURLConnection.HTTP_CREATED, bundle);
    }

    private void handleChangePasswordOtpTokenRequiredV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle
    ) {
        bundle.putString("bundle_action", mAction);

        resultReceiver.send(487, bundle);
    }

    /**
     * Sends the same 487 as the OTP-required case, but adds "otp_token_error_message" so the
     * caller can tell an invalid code from a missing one.
     */
    private void handleChangePasswordOtpTokenInvalidV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle
    ) {
        String errorMessage = TermiusApplication.getInstance().getString(R.string.change_password_otp_invalid);
        bundle.putString("otp_token_error_message", errorMessage);
        bundle.putString("bundle_action", mAction);

        resultReceiver.send(487, bundle);
    }

    private void handleChangePasswordNetworkErrorV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle
    ) {
        bundle.putString("bundle_action", mAction);

        resultReceiver.send(UNKNOWN_ERROR_CODE, bundle);
    }

    private void handleChangePasswordThrottlingErrorV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle,
            ChangePasswordInteractor.ChangePasswordResult.ThrottlingError changePasswordThrottlingError
    ) {
        int seconds = changePasswordThrottlingError.getSeconds();
        bundle.putInt("throttling_seconds", seconds);
        bundle.putString("bundle_action", mAction);

        resultReceiver.send(429, bundle);
    }

    private void handleChangePasswordUnexpectedErrorV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle
    ) {
        bundle.putString("bundle_action", mAction);

        resultReceiver.send(0, bundle);
    }

    /**
     * The session error code is logged for diagnosis, while the caller only gets the generic code
     * 0.
     */
    private void handleChangePasswordClientSessionInitErrorV4_1(
            ResultReceiver resultReceiver,
            Bundle bundle,
            ChangePasswordInteractor.ChangePasswordResult.ClientSessionError clientSessionError
    ) {
        ErrorReporter.INSTANCE.logException(new ApiErrorException(clientSessionError.getErrorCode()));

        bundle.putString("bundle_action", mAction);

        resultReceiver.send(0, bundle);
    }

    /**
     * Obtains the security token with the old password and the current key, and returns it on
     * success. Every other outcome replies right away and returns null: AppOutdated 490,
     * InvalidProof -2, Failed 400, Unknown -1, Throttled 429 and anything else 0.
     */
    private String requestSecurityToken(
            ResultReceiver resultReceiver,
            Bundle bundle,
            byte[] oldPassword
    ) {
        SrpAuthClient srpAuthClient = new SrpAuthClient();
        SrpClientSession srpClientSession = new SrpClientSession();

        ObtainSecurityTokenInteractor obtainSecurityTokenInteractor
                = new ObtainSecurityTokenInteractor(
                srpAuthClient,
                srpClientSession
        );
        ObtainSecurityTokenInteractor.ObtainSecurityTokenResult result
                = obtainSecurityTokenInteractor.obtainSecurityTokenBlocking(
                oldPassword,
                mApiKey.getKey()
        );

        if (result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Success) {
            String token = ((ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Success) result).getToken();

            return token;
        } else if (result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.AppOutdated) {

            bundle.putString("bundle_action", mAction);

            resultReceiver.send(490, bundle);
        } else if (result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidProof) {

            bundle.putString("bundle_action", mAction);

            resultReceiver.send(-2, bundle);
        } else if (result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Failed) {

            bundle.putString("bundle_action", mAction);

            resultReceiver.send(HttpURLConnection.HTTP_BAD_REQUEST, bundle);
        } else if (result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Unknown) {

            bundle.putString("bundle_action", mAction);

            resultReceiver.send(UNKNOWN_ERROR_CODE, bundle);
        } else if (result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Throttled) {

            bundle.putString("bundle_action", mAction);

            resultReceiver.send(429, bundle);
        } else {

            bundle.putString("bundle_action", mAction);

            resultReceiver.send(0, bundle);
        }

        return null;
    }

    /**
     * Clears the notification cache and queues the logout call asynchronously with an empty
     * callback, so its outcome is ignored. The 204 reply is sent at once in a fresh bundle,
     * without waiting for the server.
     */
    private void experimentalLogout() {
        AppSettings.getInstance().getAppPreferences().edit().remove("key_notifications_cache").apply();
        RetrofitHelper.getAuthSyncRestInterface(mApiKey).logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {}

            @Override
            public void onFailure(Call<Void> call, Throwable t) {}
        });
        if (mResultReceiver != null) {
            Bundle result = new Bundle();
            result.putString(
                    "bundle_action",
                    "action_logout"
            );
            mResultReceiver.send(HttpURLConnection.HTTP_NO_CONTENT, result);
        }
    }

    /**
     * Only acknowledges with 200 and the action name; no request is made here.
     */
    private void cancelRequest(Bundle bundle) {
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(HttpURLConnection.HTTP_OK, bundle);
        }
    }

    /**
     * Fills the device record from MobileDeviceHelper and marks it active. The push token is read
     * from secure storage and decoded with the platform default charset; when nothing is stored it
     * becomes an empty string.
     */
    private MobileDevice prepareMobileDeviceRequest() {
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.setToken(mobileDeviceHelper.getToken());
        mobileDevice.setOsVersion(mobileDeviceHelper.getOsVersion());
        mobileDevice.setMobileType(mobileDeviceHelper.getType());
        mobileDevice.setName(mobileDeviceHelper.getName());
        mobileDevice.setSubName(mobileDeviceHelper.getSubName());
        mobileDevice.setAppVersion(mobileDeviceHelper.getAppVersion());
        mobileDevice.setActive(true);
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        String fcmPushToken = new String(secureStorage.getBytes2("66636D5F707573685F746F6B656E", new byte[0]));
        mobileDevice.setPushToken(fcmPushToken);
        return mobileDevice;
    }

    /**
     * Registers the device. A successful call clears the pending push-token resend flag, and the
     * caller gets the raw code in a fresh bundle. For the activate action the profile is then
     * refreshed, and that handling clears the in-progress flag or hands it on to a first sync.
     */
    private void restSendDevice(String receivedAction) throws IOException, IllegalAccessException {
        if (mApiKey == null) {
            return;
        }

        // The flag is raised before the request. It stays raised if the key is missing, because
        // the method returns before this point in that case.
        mSharedPreferences.edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        AppSettings.getInstance().getSyncInProgress().postValue(true);
        MobileDevice mobileDevice = prepareMobileDeviceRequest();
        retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .putDeviceActivationStatus(mobileDevice).execute();
        if (response.isSuccessful() &&
                mSharedPreferences.getBoolean("is_need_resend_fcm_push_token", false)) {
            mSharedPreferences.edit().putBoolean("is_need_resend_fcm_push_token", false).apply();
        }
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_action",  receivedAction);
            mResultReceiver.send(response.code(), bundle);
        }

        if (receivedAction.equals("action_activate_current_mobile_device")) {
            restGetUserProfile();
        }
    }

    /**
     * Downloads the full data set with no since time. A logged-out session does nothing, and a
     * missing key only clears the flags. On success it chains straight into restSendBulkPut;
     * otherwise it replies with the status from BulkResponseHandler under "action_first_sync".
     */
    private void sendBulkGet(Bundle bundle) throws IOException, IllegalAccessException {
        if (AppSettings.getInstance().isLoggedIn()) {

            if (mApiKey == null) {
                mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                AppSettings.getInstance().getSyncInProgress().postValue(false);
                return;
            }

            EncryptionHelper encryptionHelper = new EncryptionHelper();
            Charset charset = Charsets.UTF_8;
            String teamName = new String(AppSettings.getInstance().getSecureStorage().getBytes2("7465616D5F696E666F5F6E616D65", new byte[0]), charset);
            String teamOwnerName = new String(AppSettings.getInstance().getSecureStorage().getBytes2("7465616D5F696E666F5F6F776E6572", new byte[0]), charset);
            boolean isTeamCreds = !TextUtils.isEmpty(teamName) && !TextUtils.isEmpty(teamOwnerName);
            // Unlike continueKeySharing, only the unauthorized flag is checked here, not an empty
            // crypto key.
            if (isTeamCreds) {
                encryptionHelper.syncEncryptionKeys();
                if (mSharedPreferences.getBoolean("unauthorized_request", false)) {
                    mSharedPreferences.edit().putBoolean("sync_in_progress", false).apply();
                    AppSettings.getInstance().getSyncInProgress().postValue(false);

                    if (mResultReceiver != null) {
                        bundle.putString("bundle_action", mAction);
                        mResultReceiver.send(HttpURLConnection.HTTP_UNAUTHORIZED, bundle);
                    }
                    return;
                }
            }

            retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .fullDataLastSynced(null).execute();
            BulkResponseHandler bulkResponseHandler = new BulkResponseHandler(mSharedPreferences);
            // The response is processed under "action_get_first_bulk" rather than the current
            // action. The status it returns is used for the failure reply.
            int statusCode = bulkResponseHandler.handleBulkResponse(
                    "action_get_first_bulk", response, bundle
            );
            if (response.isSuccessful()) {
                mSharedPreferences.edit()
                        .putString("last_sync_datetime",
                                SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                        .apply();
            }
            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            AppSettings.getInstance().getSyncInProgress().postValue(false);
            if (response.isSuccessful()) {
                // The action is switched so the upload's replies are labelled "action_full_sync".
                // The first sync's caller therefore receives the upload result rather than a
                // first-sync result.
                mAction = "action_full_sync";
                restSendBulkPut(bundle);
            } else if (mResultReceiver != null) {
                if (response.code() == 487) {
                    putRequireTwoFactorAuthErrorMessageToBundle(response, bundle);
                }
                bundle.putString("bundle_action", "action_first_sync");
                mResultReceiver.send(statusCode, bundle);
            }
        }
    }

    /**
     * Copies the "detail" text of a 487 error body into
     * "bundle_require_two_factor_auth_for_team_members_message". A missing body, missing detail or
     * parse failure leaves the bundle unchanged; a parse failure is also logged.
     */
    private void putRequireTwoFactorAuthErrorMessageToBundle(retrofit2.Response<BulkModelFullData> response, Bundle bundle) {
        if (response.errorBody() != null) {
            try {
                RequireTwoFactorAuthForTeamMembersErrorModel requireTwoFactorAuthErrorModel = new Gson().fromJson(response.errorBody().string(), RequireTwoFactorAuthForTeamMembersErrorModel.class);
                if (requireTwoFactorAuthErrorModel != null) {
                    String message = requireTwoFactorAuthErrorModel.getDetail();
                    if (message != null) {
                        bundle.putString("bundle_require_two_factor_auth_for_team_members_message", requireTwoFactorAuthErrorModel.getDetail());
                    }
                }
            } catch (Exception ex) {
                ErrorReporter.INSTANCE.logException(ex);
            }
        }
    }

    /**
     * Removes the local synced data through each database's remove(null), then runs a first sync
     * to download everything again. Hosts are removed through a selection instead.
     */
    private void restReloadAllData(Bundle bundle) throws IOException, IllegalAccessException {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();

        serviceLocator.getChainHostsDb().remove(null);
        serviceLocator.getSshKeyDb().remove(null);
        serviceLocator.getIdentityDb().remove(null);
        serviceLocator.getSshConfigDb().remove(null);

        // The format yields "local_config_id IS NULL", so only hosts without a local config id are
        // removed; hosts linked to a local config survive the reload.
        String localHostSelection = String.format(
                "%s IS NULL",
                "local_config_id"
        );
        serviceLocator.getHostsDb().remove(localHostSelection);

        serviceLocator.getGroupDb().remove(null);
        serviceLocator.getTagDb().remove(null);
        serviceLocator.getTagHostDb().remove(null);
        serviceLocator.getSnippetDb().remove(null);
        serviceLocator.getTelnetConfigDb().remove(null);
        serviceLocator.getProxyDb().remove(null);
        serviceLocator.getChainHostsDb().remove(null);
        serviceLocator.getPortKnockingDb().remove(null);
        serviceLocator.getKnownHostsDb().remove(null);

        serviceLocator.getSshConfigIdentityDb().remove(null);
        serviceLocator.getTelnetConfigIdentityDb().remove(null);

        serviceLocator.getMultiKeyDb().remove(null);

        restStartFirstSync(bundle);
    }

    /**
     * Loads command history page by page, calling itself for each next page. The first call passes
     * null limit and skip so the server chooses both. Only the call that stops, because the list
     * ended or a page failed, sends the reply, since each recursing call returns right after its
     * recursion. With no key, nothing is requested and no reply is sent.
     */
    private void startLoadingHistory(Integer limit,
                                     Integer skip, Bundle bundle) throws IOException {
        ApiKeyRequestFactory factory = new ApiKeyRequestFactory(new EncryptionHelper());
        if (mApiKey != null) {
            retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .getHistoryPaginated(limit, skip).execute();
            if (response.isSuccessful()) {
                // The cache is cleared on every successful page, not only on the first one.
                ServiceLocator.getInstance().getLastConnectionCacheDb().remove(null);
                HistoryPageResponse historyPage = (HistoryPageResponse) response.body();
                List<HistoryRemote> remoteHistoryList = historyPage.getObjects();
                Gson gson = new Gson();
                for (HistoryRemote remoteHistory : remoteHistoryList) {
                    // Each command is decrypted and parsed as JSON. Only entries whose
                    // "version_code" is 1 become history rows; empty commands and other versions
                    // are skipped.
                    String command = factory.decryptCommand(remoteHistory.getCommand());
                    if (!TextUtils.isEmpty(command)) {
                        JsonObject jsonObject = JsonParser.parseString(command).getAsJsonObject();
                        if (jsonObject.has("version_code")) {
                            LastConnectionDbModel newModel = null;
                            if (jsonObject.get("version_code").getAsInt() == 1) {
                                HistoryApiModel historyModel = gson.fromJson(jsonObject, HistoryApiModel.class);
                                if (historyModel != null) {
                                    newModel = new LastConnectionDbModel(historyModel);
                                }
                            }

                            if (newModel != null) {
                                // Rows are added with server id -1, the device id narrowed to int,
                                // and status 1.
                                newModel.setIdOnServer(-1L);
                                newModel.setDeviceId((int) remoteHistory.getDevice().getId());
                                newModel.setStatus(1);
                                ServiceLocator.getInstance().getLastConnectionDb().add(newModel);
                            }
                        }

                    }
                }
                // Explicit arguments take precedence over the page model. For example, limit 50,
                // skip 0 and total 120 fetch further pages at offsets 50 and 100; at offset 100,
                // 100+50 is not below 120, so loading stops unless the server still reports a next
                // page.
                int currentLimit = limit != null ? limit : historyPage.getPageModel().getLimit();
                int currentSkip = skip != null ? skip : historyPage.getPageModel().getOffset();
                int count = historyPage.getPageModel().getTotalCount();


                if (historyPage.getPageModel().getNext() != null ||
                        currentLimit + currentSkip < count) {
                    int offset = currentSkip + currentLimit;
                    startLoadingHistory(
                            currentLimit,
                            offset,
                            bundle
                    );
                    timber.log.Timber.d("histsync offset %d", offset);
                    return;
                }

                timber.log.Timber.d("histsync done");
            }
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Asks the server for an email confirmation and forwards only its status code.
     */
    private void restVerifyEmail(Bundle bundle) throws IOException {
        retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .getEmailConfirmation().execute();
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * On success, writes the regenerated salts into the ApiKey held by AppSettings, not into
     * mApiKey, and saves it through ApiKeyStorage. The caller gets the raw code either way.
     */
    private void restRegenerateCryptoSpecs(Bundle bundle) throws IOException {
        retrofit2.Response<CryptoSpec> response = RetrofitHelper
                .getAuthSyncRestInterface(mApiKey).getCryptoRegenerate().execute();
        if (response.isSuccessful() && response.body() != null) {
            CryptoSpec cryptoSpecs = response.body();
            SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
            ApiKey apiKey = AppSettings.getInstance().getApiKey();
            apiKey.setBase64Salt(cryptoSpecs.getBase64Salt());
            apiKey.setBase64HmacSalt(cryptoSpecs.getBase64HMacSalt());
            ApiKeyStorage.INSTANCE.writeApiKey(secureStorage, apiKey);
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Puts the caller's "bundle_sa_settings" and forwards the status. With no key, nothing is sent
     * and there is no reply.
     */
    private void restPutSettings(Bundle bundle) throws IOException {
        if (mApiKey != null) {
            SASettings settings = bundle.getParcelable("bundle_sa_settings");
            retrofit2.Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .putSettings(settings).execute();
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Creates a team SSH key pair when the stored user type is "Team owner" or "Team member", a
     * team name is stored, and either no team private key is stored yet or the multi-key flag
     * forces a new one. The private key is only stored after the public key upload succeeds, so a
     * failed upload is tried again after a later successful upload. For example, a member who
     * already has a key and whose flag is false is skipped.
     */
    private void generateAndStoreTeamSshKey() {

        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        AccountUserTypeLocalInfoRepository repository = new AccountUserTypeLocalInfoRepository(
                AppSettings.getInstance().getAppPreferences(),
                Dispatchers.getIO()
        );

        boolean isForceGenerateKey = AppSettings.getInstance().getAppPreferences().getBoolean(
                "authorized_feature_generate_multi_key_pair",
                false
        );

        String userType = repository.readAccountUserTypeBlocking();
        byte[] teamNameRaw = secureStorage.getBytes2("7465616D5F696E666F5F6E616D65", new byte[0]);
        byte[] teamPrivateKeyRaw = secureStorage
                .getBytes2("7465616D5F6465766963655F7373685F707269766174655F6B6579", new byte[0]);

        boolean wasKeyGeneratedAlready = teamPrivateKeyRaw.length != 0;
        boolean hasTeamMembership = userType.equals("Team owner")
                || userType.equals("Team member");

        if (!hasTeamMembership) return;

        if (teamNameRaw.length > 0 && (!wasKeyGeneratedAlready || isForceGenerateKey)) {
            SshTeamKeyPairGenerator sshKeyPairGenerator = new SshTeamKeyPairGenerator();
            SshKey generatedKeyPair = sshKeyPairGenerator.generateSshTeamKeyPairBlocking();
            if (generatedKeyPair != null) {
                String publicKey = generatedKeyPair.getPublicKey();
                String privateKey = generatedKeyPair.getPrivateKey();

                TeamPublicKeyRepository teamPublicKeyRepository = new TeamPublicKeyRepository(
                        AppServices.INSTANCE.getAppConfig(),
                        AppServices.INSTANCE.getIoDispatcher()
                );

                TeamPublicKeyRepository.StoreResult result = teamPublicKeyRepository.storePublicKeyBlocking(publicKey);

                // Storing the private key and resetting the force flag happen together, so a
                // forced regeneration runs once per flag the server sends. getBytes without a
                // charset encodes with the platform default.
                if (result.equals(TeamPublicKeyRepository.StoreResult.Success.INSTANCE)) {
                    secureStorage.putBytes(
                            "7465616D5F6465766963655F7373685F707269766174655F6B6579",
                            privateKey.getBytes()
                    );
                    AppSettings.getInstance().getAppPreferences()
                            .edit()
                            .putBoolean(
                                    "authorized_feature_generate_multi_key_pair",
                                    false
                            )
                            .apply();

                    AnalyticsTracker.getInstance().onTeamKeyGenerated();
                }
            }
        }
    }

    /**
     * Sends the survey score, comment and response type, falling back to DEFAULT_RESPONSE_TYPE
     * when none is given; a missing score is read as 0. Failures are only logged, and no reply is
     * sent to the receiver.
     */
    private void restSendSurveyFeedback(Bundle bundle) {
        SendTeamSurveyApiRepository surveyApiRepository = new SendTeamSurveyApiRepository(
                AppServices.INSTANCE.getAppConfig(),
                AppServices.INSTANCE.getIoDispatcher()
        );
        SendTeamSurveyInteractor interactor = new SendTeamSurveyInteractor(surveyApiRepository);

        SendTeamSurveyInteractor.SurveyResult result = interactor.sendTeamSurveyBlocking(
                bundle.getInt("score"),
                bundle.getString("comment"),
                bundle.getString("response_type", DEFAULT_RESPONSE_TYPE)
        );

        if (result instanceof SendTeamSurveyInteractor.SurveyResult.Error) {
            ErrorReporter.INSTANCE.logException(((SendTeamSurveyInteractor.SurveyResult.Error) result).getException());
        }
    }
}
