/*
 * Keeps connection history in step with a server on the IntentService worker thread.
 * onHandleIntent checks network, the stored unauthorized flag and the sync setting, then
 * handleAction either pushes local history or also pulls one page of remote history. Pushing
 * encrypts local rows, posts them in bulk with the remote ids of deleted rows, and removes them
 * locally on success. Pulling decrypts each remote entry into the cache table. Failed pushes are
 * counted and timestamped in shared preferences, and that record gates later pushes and the
 * re-queued send intents.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valmenex.terminal.utils.TerminalLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.encryption.ApiKeyRequestFactory;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.history.HistoryChangedEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBaseModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.DateFormatter;
import com.server.auditor.ssh.client.utils.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class HistorySyncService extends IntentService {

    private static final String sNameSyncIntentService = "HistorySyncService";

    public static final String HISTORY_SEND_ACTION = "history_send_action";
    /**
     * Preference keys for the last failed push: the raw response text, when it happened, and how
     * many failures in a row.
     */
    public static final String LAST_HISTORY_SEND_NETWORK_ERROR = "last_history_send_error";
    public static final String LAST_HISTORY_SEND_NETWORK_ERROR_TIME = "last_history_send_error_time";
    public static final String LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT = "last_history_send_errors_count";

    public static final int HISTORY_SEND_MAX_COUNT = 50;

    private static final Gson sGson = new Gson();
    private static final ApiKeyRequestFactory sRemoteCryptor = new ApiKeyRequestFactory(new EncryptionHelper());
    /**
     * Resolved once, when the class loads, and shared by every instance of the service.
     */
    private static final LastConnectionCacheDBAdapter sLastConnectionCacheDBAdapter = ServiceLocator.getInstance().getLastConnectionCacheDb();
    private static final LastConnectionDBAdapter sLastConnectionDbAdapter = ServiceLocator.getInstance().getLastConnectionDb();

    /**
     * Milliseconds, so the back-off grows by 60000 per recorded error up to 300000.
     */
    public static final long TIMEOUT = 1000 * 60 * 1; // 1 minute
    public static final long MAX_TIMEOUT = 1000 * 60 * 5; // 5 minutes

    public static final String API_MODEL_VERSION_CODE = "version_code";

    /**
     * Intent extra names for the page size and start position of a pull; onHandleIntent falls back
     * to DEFAULT_LIMIT and DEFAULT_OFFSET.
     */
    public static final String HISTORY_LIMIT = "history_limit";
    public static final String HISTORY_OFFSET = "history_offset";

    public static final int DEFAULT_LIMIT = 100;
    public static final int DEFAULT_OFFSET = 0;

    public HistorySyncService() {
        super(sNameSyncIntentService);
    }

    private void handleAction(String action, int limit, int offset) {
        try {
            DbAdapterAbstract dbAdapter = ServiceLocator.getInstance().getLastConnectionDb();
            if (HISTORY_SEND_ACTION.equals(action)) {
                // A send-only intent pushes whenever rows are present and ignores the back-off,
                // since it is only queued after the back-off check has already passed.
                if (dbAdapter.getItemCount(null) > 0) {
                    startHistorySendSync();
                }
            } else {
                // Any other action pushes first, but only when there is no recent failure, and
                // then pulls.
                if (dbAdapter.getItemCount(null) > 0 && checkLastHistorySendWithoutErrors()) {
                    startHistorySendSync();
                }
                boolean hasNext = startLoadingHistory(limit, offset);
                // Listeners learn from hasNext whether the server has another page, so they can
                // request it with a larger offset.
                EventBus.getInstance().post(new HistoryChangedEvent(hasNext));
                AppSettings.getInstance().setHistoryItemsCount(ServiceLocator.getInstance().getHistoryApi().getItemListWhichNotDeleted().size());
            }
            // Re-queuing while rows remain drains a large table batch by batch; a failed push
            // raises the error count, so this check stops the loop until the back-off elapses.
            if (dbAdapter.getItemCount(null) > 0 && checkLastHistorySendWithoutErrors()) {
                Intent intent = new Intent(this, HistorySyncService.class);
                intent.setAction(HISTORY_SEND_ACTION);
                startService(intent);
            }
        } catch (IOException e) {
            // Network errors are reported only while a connection exists, so failures from simply
            // being offline are not logged.
            if (AppVersion.isNetworkAvailable(this)) {
                TerminalLog.ErrorReporter.logException(e);
            }
        } catch (IllegalStateException e) {
            // Also catches the IllegalStateException that getAsJsonObject throws when a decrypted
            // command is valid JSON but not an object.
            TerminalLog.ErrorReporter.logException(e);
        }
    }

    private boolean startLoadingHistory(int limit, int offset) throws IOException {
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        // Without an API key nothing is fetched and the method reports no next page.
        if (apiKey != null) {
            final SyncRestInterface mHistoryRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey);
            Response<HistoryPageResponse> response = mHistoryRestInterface.getHistoryPaginated(limit, offset).execute();
            if (response.isSuccessful()) {
                // Offset zero is the first page, so the cache table is emptied before being
                // refilled; later pages only append to it.
                if (offset == DEFAULT_OFFSET) {
                    sLastConnectionCacheDBAdapter.remove(null);
                }
                HistoryPageResponse modelResponse = response.body();
                if (modelResponse != null) {
                    final List<HistoryRemote> modelsList = modelResponse.getObjects();
                    for (HistoryRemote remote : modelsList) {
                        parseRemoteHistoryModel(remote);
                    }
                    // A non-null next link in the page model means more entries exist beyond this
                    // page.
                    return modelResponse.getPageModel().getNext() != null;
                }
            }
        }
        return false;
    }

    private void parseRemoteHistoryModel(HistoryRemote historyRemoteModel) {
        long remoteId = historyRemoteModel.getId();
        String json = historyRemoteModel.getCommand();
        // Entries whose command decrypts to an empty string are skipped silently.
        String decryptedJson = sRemoteCryptor.decrypt(json);
        if (!TextUtils.isEmpty(decryptedJson)) {
            JsonObject jsonObject = JsonParser.parseString(decryptedJson).getAsJsonObject();
            LastConnectionDbModel model = null;
            if (jsonObject.has(API_MODEL_VERSION_CODE)) {
                int versionCode = jsonObject.get(API_MODEL_VERSION_CODE).getAsInt();
                // Only version 1 payloads are turned into models; any other version leaves model
                // null and the entry is dropped.
                if (versionCode == 1){
                    HistoryApiModel parsedModel = sGson.fromJson(jsonObject, HistoryApiModel.class);
                    // Skipping remote ids already in the cache or the local table keeps repeated
                    // pulls from duplicating rows.
                    if (parsedModel != null &&
                            sLastConnectionCacheDBAdapter.getItemByRemoteId(remoteId) == null &&
                            sLastConnectionDbAdapter.getItemByRemoteId(remoteId) == null) {
                        model = new LastConnectionDbModel(parsedModel);
                    }
                }
                if (model != null) {
                    model.setIdOnServer(remoteId);
                    model.setDeviceId((int) historyRemoteModel.getDevice().getId());
                    // The server timestamp is read as UTC in this pattern and stored in the app's
                    // display format, which startHistorySendSync later parses back.
                    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date date = utcFormat.parse(historyRemoteModel.getTimestamp());
                        String formattedDate = DateFormatter.formatDisplayDate(date);
                        model.setCreatedAt(formattedDate);
                    } catch (ParseException e) {
                        TerminalLog.ErrorReporter.logException(e);
                    }
                    model.setStatus(0);
                    sLastConnectionCacheDBAdapter.add(model);
                }
            }
        }
    }

    public void startHistorySendSync() throws IOException {
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        if (apiKey != null) {
            final SyncRestInterface mSyncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey);
            // Rows are pushed in the order the adapter returns them; the counter limits how many
            // go into a single bulk request, and the rest wait for a re-queued send.
            List<LastConnectionDbModel> connections = sLastConnectionDbAdapter.getItemListWhichNotDeleted();
            List<HistoryBaseModel> models = new ArrayList<>(connections.size());
            int counter = 0;
            for (LastConnectionDbModel dbModel : connections) {
                if (counter > HISTORY_SEND_MAX_COUNT) {
                    break;
                }
                HistoryApiModel apiModel = new HistoryApiModel(dbModel);
                // Converts the display date stored locally back into the UTC wire format used by
                // parseRemoteHistoryModel.
                Date date = DateFormatter.parseDisplayDate(dbModel.getCreatedAt());
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = utcFormat.format(date);
                String json = new Gson().toJson(apiModel);
                // Each entry travels as encrypted JSON, matching the decryption on the pull side.
                json = sRemoteCryptor.encrypt(json);
                HistoryBaseModel baseModel = new HistoryBaseModel(
                        (int) dbModel.getId(),
                        formattedDate,
                        json);
                models.add(baseModel);
                counter++;
            }
            List<Long> deletedList = sLastConnectionDbAdapter.getDeletedRemoteId();
            AppSharedPreferences appSharedPreferences = AppSettings.getInstance().getSharedPreferences();
            // An empty batch with no deletions makes no request and leaves the error record
            // untouched.
            if (models.size() > 0 || deletedList.size() > 0) {
                Call<HistoryBulkResponse> call = mSyncRestInterface.postMultipleHistoryBulk(new HistoryBulkRequest(models, deletedList));
                // An IOException here propagates to handleAction without being recorded, so it
                // does not lengthen the back-off.
                Response<HistoryBulkResponse> response = call.execute();
                if (response.isSuccessful()) {
                    // Deleted rows are kept locally only until the server has accepted their
                    // remote ids.
                    for (Long id : deletedList) {
                        sLastConnectionDbAdapter.removeItemByRemoteId(id);
                    }
                    for (HistoryBaseModel model : models) {
                        int id = model.getLocalId();
                        sLastConnectionDbAdapter.removeItemByLocalId(id);
                    }
                    // Success resets the error record, so the next push is not delayed.
                    clearHistorySendError(appSharedPreferences);
                } else {
                    saveHistorySendError(appSharedPreferences, call, response);
                }
            }
        }
    }

    // Back off after failed sends: one TIMEOUT per recorded error, capped at MAX_TIMEOUT.
    private boolean checkLastHistorySendWithoutErrors() {
        SharedPreferences appSettings = AppSettings.getInstance().getSharedPreferences();
        int errorsCount = appSettings.getInt(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT, 0);
        // For example, three failures give a three-minute wait, and seven give seven minutes,
        // limited to five; with no failures the push is always allowed.
        if (errorsCount > 0) {
            long lastErrorTime = appSettings.getLong(LAST_HISTORY_SEND_NETWORK_ERROR_TIME, 0);
            long timeout = System.currentTimeMillis() - lastErrorTime;
            long calculatedTimeout = HistorySyncService.TIMEOUT * errorsCount;
            long delta = calculatedTimeout > HistorySyncService.MAX_TIMEOUT ?
                    HistorySyncService.MAX_TIMEOUT : calculatedTimeout;
            // Elapsed time since the last failure must strictly exceed the wait.
            return timeout > delta;
        }
        return true;
    }

    private void saveHistorySendError(AppSharedPreferences appSharedPreferences,
                                      Call<HistoryBulkResponse> call,
                                      Response<HistoryBulkResponse> response) {
        // The message carries the HTTP code and request description for the error reporter.
        HistorySendException exception = new HistorySendException(
                "code " + response.code() + "; " + call.request().toString());
        TerminalLog.ErrorReporter.logException(exception);
        // Incrementing the stored count lengthens the wait checked in
        // checkLastHistorySendWithoutErrors by one TIMEOUT per failure.
        int errorsCount = appSharedPreferences.getInt(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT, 0);
        appSharedPreferences
                .edit()
                .putString(LAST_HISTORY_SEND_NETWORK_ERROR, response.raw().toString())
                .putLong(LAST_HISTORY_SEND_NETWORK_ERROR_TIME, System.currentTimeMillis())
                .putInt(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT, ++errorsCount).apply();
    }

    private void clearHistorySendError(AppSharedPreferences appSharedPreferences) {
        appSharedPreferences
                .edit()
                .remove(LAST_HISTORY_SEND_NETWORK_ERROR)
                .remove(LAST_HISTORY_SEND_NETWORK_ERROR_TIME)
                .remove(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT)
                .apply();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Offline devices, or ones whose preferences flag an unauthorized request, skip the whole
        // cycle, including the re-queue in handleAction.
        if (!AppVersion.isNetworkAvailable(this)
                || AppSettings.getInstance().getSharedPreferences().getBoolean("unauthorized_request", false)) {
            return;
        }
        if (!AppSettings.getInstance().isSyncEnabled()) return;
        int limit = intent.getIntExtra(HISTORY_LIMIT, DEFAULT_LIMIT);
        int offset = intent.getIntExtra(HISTORY_OFFSET, DEFAULT_OFFSET);
        handleAction(intent.getAction(), limit, offset);
    }

    /**
     * Exists only to hand a failed-push message to the error reporter; it is never thrown.
     */
    static class HistorySendException extends Exception {

        HistorySendException(String s) {
            super(s);
        }
    }

}
