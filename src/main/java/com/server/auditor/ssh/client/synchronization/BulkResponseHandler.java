/*
 * Handles the server's reply to a bulk sync request and returns its HTTP status unchanged. On 200
 * or 201 it stores the server's last-sync time in shared preferences, then merges every entity
 * list in the body into the local databases in a fixed order. On 400 it parses the error body into
 * a bad-request model, reports it to analytics and hands it to the caller through the bundle. If
 * that parse fails, it reads the server's current time from the error body into the same
 * preference instead. When sync is disabled in app settings it does nothing but return the status.
 */
package com.server.auditor.ssh.client.synchronization;

import android.os.Bundle;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.encryption.ApiKeyRequestFactory;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.encryption.TrialPlanProvider;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequestWithNow;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.ReorderGroupUtil;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.merge.BulkDataMergeService;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeChainHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeGroups;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeKnownHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeMultiKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergePortKnockings;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeProxies;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeRule;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippetHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippets;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshConfigIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshConfigs;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTagHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTags;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTelnetConfigIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTelnetConfigs;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

import logging.core.AppLogger;

/**
 * Stateless apart from the preferences store, so one instance can handle successive responses.
 * Each call builds its own date format and merge services.
 */
class BulkResponseHandler {

    /**
     * Written only under the "Last Synced Time for bulk" key, by both the success path and the
     * error-body fallback, so the two paths overwrite each other's value.
     */
    private AppSharedPreferences mSharedPreferences;

    BulkResponseHandler(AppSharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Every branch returns response.code(), so the caller decides success or failure from the
     * status alone. The bundle is changed only when a 400 error body parses into a non-null
     * BulkBadRequest.
     */
    int handleBulkResponse(String action, Response<BulkModelFullData> response, Bundle bundle) {
        int responseCode = response.code();
        // Checked before any parsing, so with sync disabled no preference is written, no database
        // is merged and no analytics event is sent.
        if (!AppSettings.getInstance().isSyncEnabled())
            return responseCode;

        // A new SimpleDateFormat per call, because that class is not thread-safe. Locale.ENGLISH
        // keeps the pattern's digits and parsing the same on any device locale. Server timestamps
        // have their 'T' separator replaced by a space before parsing, so they match this pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Both 200 and 201 take the success path. Any other 2xx falls through to the last branch,
        // which only reports it for a full sync.
        if (responseCode == 200 || responseCode == 201) {
            handleBulkBody(action, response, dateFormat, bundle);
        } else if (responseCode == 400 && response.errorBody() != null) {
            try {
                // Uses the shared Retrofit instance's converter with no annotations to decode the
                // JSON error body as BulkBadRequest.
                BulkBadRequest badRequest = RetrofitHelper
                        .getRetrofit()
                        .<BulkBadRequest>responseBodyConverter(BulkBadRequest.class, new Annotation[0])
                        .convert(response.errorBody());
                if (badRequest != null) {
                    String errorMessage = badRequest.getErrorMessage();
                    // Only this exact permission message is sent to analytics as text. Any other
                    // message, or a null message, is reported with just the status code.
                    if (errorMessage != null && errorMessage.contains("User does not have permission to create shared data.")) {
                        AnalyticsTracker.getInstance().trackBulkError(responseCode, errorMessage);
                    } else {
                        AnalyticsTracker.getInstance().trackBulkError(responseCode, null);
                    }
                    // The caller reads the parsed model back from the bundle under this key. A
                    // null model leaves the bundle untouched and sends no analytics event.
                    bundle.putParcelable("bad_request_error_model", badRequest);
                }
            } catch (Exception e) {
                // A failed decode is logged and not rethrown. The error body is then read again as
                // BulkBadRequestWithNow, to at least record the server's time.
                ErrorReporter.INSTANCE.logException(e);
                try {
                    // IOException and ParseException from the fallback are caught here and logged.
                    // Any other exception thrown inside this catch block propagates out of
                    // handleBulkResponse.
                    handleErrorBody(response, dateFormat);
                } catch (IOException | ParseException e1) {
                    ErrorReporter.INSTANCE.logException(e);
                }
            }

        } else if ("action_full_sync".equals(action)) {
            // Reached for any status other than 200, 201 or 400, and also for 400 with no error
            // body when the action is a full sync. For all other actions such failures are not
            // reported.
            AnalyticsTracker.getInstance().trackBulkError(responseCode, null);
        }

        return responseCode;
    }

    /**
     * A null body skips both the timestamp and the merge. When a body is present, the timestamp is
     * stored before merging, so it is saved even if a merger later throws.
     */
    private void handleBulkBody(String action, Response<BulkModelFullData> response,
                                SimpleDateFormat dateFormat, Bundle bundle) {
        BulkModelFullData body = response.body();
        if (body != null) {
            tryToSetLastSyncTime(dateFormat, body.lastSync);
            mergeFromBulk(action, body);
        }
    }

    /**
     * Parses the server time after swapping 'T' for a space, formats it back with the same
     * pattern, and stores the result. A string that does not parse is logged and skipped, and the
     * caller still goes on to merge.
     */
    private void tryToSetLastSyncTime(SimpleDateFormat dateFormat, String lastSyncTime){
        try {
            Date lastSyncTimeSinceFirstRun = dateFormat.parse(lastSyncTime.replace('T', ' '));
            if (lastSyncTimeSinceFirstRun != null){
                lastSyncTimeSinceFirstRun.setTime(lastSyncTimeSinceFirstRun.getTime());
                AppLogger.logInfo("Sync Now: %s", lastSyncTime);
                // apply() writes asynchronously, so a read made right after this call returns the
                // new value from memory while the disk write may still be pending.
                mSharedPreferences.edit()
                        .putString("Last Synced Time for bulk", dateFormat.format(lastSyncTimeSinceFirstRun))
                        .apply();
            }
        } catch (ParseException e) {
            ErrorReporter.INSTANCE.logException(e);
        }
    }

    /**
     * Mirrors tryToSetLastSyncTime but takes the time from the error body's mNow field. Parse and
     * conversion failures propagate to the caller, which logs them.
     */
    private void handleErrorBody(Response<BulkModelFullData> response, SimpleDateFormat dateFormat) throws IOException, ParseException {
        Converter<ResponseBody, BulkBadRequestWithNow> responseBodyConverter =
                RetrofitHelper.getRetrofit()
                        .responseBodyConverter(BulkBadRequestWithNow.class, new Annotation[0]);
        ResponseBody errorBody = response.errorBody();
        // With no error body the converter is never called and no preference is written.
        BulkBadRequestWithNow badRequestWithNow = errorBody != null ? responseBodyConverter.convert(errorBody) : null;

        if (badRequestWithNow != null) {
            // mNow is expected in the same format as the success body's lastSync, with 'T' between
            // the date and the time.
            Date lastSyncTime = dateFormat.parse(badRequestWithNow.mNow.replace('T', ' '));
            if (lastSyncTime != null) {
                lastSyncTime.setTime(lastSyncTime.getTime());
                AppLogger.logInfo("Sync Now: %s", badRequestWithNow.mNow);
                mSharedPreferences.edit()
                        .putString("Last Synced Time for bulk", dateFormat.format(lastSyncTime))
                        .apply();
            }
        }
    }

    /**
     * Each entity type gets a new merge service with fresh remote and team encryptors, the
     * databases it needs and the shared Gson. Every merge receives the same deleteSet and merge
     * type. Mergers are given the databases of types merged earlier: ssh configs get the proxy and
     * snippet databases, hosts get the config and group databases, and port knockings, rules and
     * chain hosts get the hosts database. A new type should go after the types whose databases it
     * takes.
     */
    private void mergeFromBulk(String action, BulkModelFullData body) {
        List<SshKeyFullData> sshKeys = body.sshKeys;
        List<IdentityFullData> identities = body.sshIdentities;
        List<SshConfigFullData> sshConfigs = body.sshConfigs;
        List<TelnetConfigFullData> telnetConfigs = body.telnetConfigs;
        List<ProxyFullData> proxies = body.proxies;
        List<GroupFullData> groups = body.groups;
        List<HostFullData> hosts = body.hosts;
        List<RuleFullData> rules = body.pfRules;
        List<TagFullData> tags = body.tags;
        List<KnownHostFullData> knownHosts = body.knownHosts;
        List<TagHostFullData> tagHosts = body.tagHosts;
        List<SnippetHostFullData> snippetHosts = body.snippetHosts;
        List<ChainHostFullData> chainHosts = body.chainHosts;
        List<SnippetFullData> snippets = body.snippets;
        List<PortKnockingFullData> portKnockings = body.portKnockings;
        List<SshConfigIdentityFullData> sshConfigIdentitySet = body.sshConfigIdentitySet;
        List<TelnetConfigIdentityFullData> telnetConfigIdentitySet = body.telnetConfigIdentitySet;
        List<MultiKeyFullData> multiKeySet = body.multiKeySet;

        DeleteSet deleteSet = body.deleteSet;
        // Only "action_get_first_bulk" selects FirstMerge. Every other action, including a full
        // sync, uses DefaultMerge.
        SyncIntentService.MergeType mergeType = action.equals("action_get_first_bulk") ?
                SyncIntentService.MergeType.FirstMerge :
                SyncIntentService.MergeType.DefaultMerge;

        // Read once so that both guarded blocks agree. When it is false, ssh keys, identities and
        // both config-identity link sets are not merged, but every other type still is.
        boolean isIdentitySynced = SyncServiceHelper.isIdentitySynced();
        if (isIdentitySynced) {
            new BulkMergeSshKeys(createRemoteEncryptor(),
                    createTeamEncryptor(),
                    ServiceLocator.getInstance().getSshKeyDb(),
                    AppServices.INSTANCE.gson()).merge(sshKeys, deleteSet, mergeType);

            // Identities come after ssh keys, and their merger also takes the ssh key database.
            new BulkMergeIdentities(createRemoteEncryptor(),
                    createTeamEncryptor(),
                    ServiceLocator.getInstance().getSshKeyDb(),
                    ServiceLocator.getInstance().getIdentityDb(),
                    AppServices.INSTANCE.gson()).merge(identities, deleteSet, mergeType);
        }

        new BulkMergeSnippets(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getSnippetDb(),
                AppServices.INSTANCE.gson()).merge(snippets, deleteSet, mergeType);

        new BulkMergeProxies(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getProxyDb(),
                ServiceLocator.getInstance().getIdentityDb(),
                AppServices.INSTANCE.gson()).merge(proxies, deleteSet, mergeType);

        new BulkMergeSshConfigs(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getProxyDb(),
                ServiceLocator.getInstance().getSnippetDb(),
                ServiceLocator.getInstance().getSshConfigDb(),
                ServiceLocator.getInstance().getIdentityDb(),
                AppServices.INSTANCE.gson()).merge(sshConfigs, deleteSet, mergeType);

        new BulkMergeTelnetConfigs(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getTelnetConfigDb(),
                ServiceLocator.getInstance().getIdentityDb(),
                AppServices.INSTANCE.gson()).merge(telnetConfigs, deleteSet, mergeType);

        // Built separately from its merge call so that the group list can be reordered in between.
        // The sessionService passed here is unique to the groups merger.
        BulkDataMergeService<GroupFullData> bulkGroups = new BulkMergeGroups(
                createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getSshConfigDb(),
                ServiceLocator.getInstance().getTelnetConfigDb(),
                ServiceLocator.getInstance().getGroupDb(),
                AppServices.INSTANCE.gson(),
                AppServices.INSTANCE.sessionService());

        // Reorders the body's group list in place before it is merged. That same reordered list
        // object is what bulkGroups.merge receives.
        new ReorderGroupUtil<GroupFullData>().reorderGroupList(groups);
        bulkGroups.merge(groups, deleteSet, mergeType);

        // Hosts are merged after groups and both config types, whose databases this merger
        // receives.
        new BulkMergeHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getHostsDb(),
                ServiceLocator.getInstance().getSshConfigDb(),
                ServiceLocator.getInstance().getTelnetConfigDb(),
                ServiceLocator.getInstance().getGroupDb(),
                AppServices.INSTANCE.gson()).merge(hosts, deleteSet, mergeType);

        new BulkMergePortKnockings(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getPortKnockingDb(),
                ServiceLocator.getInstance().getHostsDb(),
                AppServices.INSTANCE.gson()).merge(portKnockings, deleteSet, mergeType);

        new BulkMergeRule(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getHostsDb(),
                ServiceLocator.getInstance().getPfRulesDb(),
                AppServices.INSTANCE.gson()).merge(rules, deleteSet, mergeType);

        new BulkMergeTags(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getTagDb(),
                AppServices.INSTANCE.gson()).merge(tags, deleteSet, mergeType);

        // Tag-host and snippet-host links are merged after tags, snippets and hosts. Their mergers
        // take no Gson, only the encryptors and the link database.
        new BulkMergeTagHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getTagHostDb()).merge(tagHosts, deleteSet, mergeType);

        new BulkMergeSnippetHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getSnippetHostDb()).merge(snippetHosts, deleteSet, mergeType);

        // Chain hosts take the hosts and ssh config databases, both filled by earlier merges in
        // this method.
        new BulkMergeChainHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getChainHostsDb(),
                ServiceLocator.getInstance().getSshConfigDb(),
                ServiceLocator.getInstance().getHostsDb()).merge(chainHosts, deleteSet, mergeType);

        new BulkMergeKnownHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getKnownHostsDb(),
                AppServices.INSTANCE.gson()).merge(knownHosts, deleteSet, mergeType);

        // Placed after the ssh and telnet config merges, so that these link mergers run once the
        // config and identity databases have been merged.
        if (isIdentitySynced) {
            new BulkMergeSshConfigIdentities(createRemoteEncryptor(),
                    createTeamEncryptor(),
                    ServiceLocator.getInstance().getSshConfigIdentityDb(),
                    ServiceLocator.getInstance().getSshConfigDb(),
                    ServiceLocator.getInstance().getIdentityDb()).merge(sshConfigIdentitySet, deleteSet, mergeType);

            new BulkMergeTelnetConfigIdentities(createRemoteEncryptor(),
                    createTeamEncryptor(),
                    ServiceLocator.getInstance().getTelnetConfigIdentityDb(),
                    ServiceLocator.getInstance().getTelnetConfigDb(),
                    ServiceLocator.getInstance().getIdentityDb()).merge(telnetConfigIdentitySet, deleteSet, mergeType);
        }

        new BulkMergeMultiKeys(createRemoteEncryptor(),
                createTeamEncryptor(),
                ServiceLocator.getInstance().getMultiKeyDb(),
                AppServices.INSTANCE.gson()).merge(multiKeySet, deleteSet, mergeType);
        // Tracked only after every merge returns. An exception from any merger skips this event
        // and propagates to the caller of handleBulkResponse.
        AnalyticsTracker.getInstance().trackBulkSync();
    }

    /**
     * Reads the team key from AppSettings on every call. Each merger therefore gets an encryptor
     * built with the key current at that moment.
     */
    private Encryptor createTeamEncryptor() {
        return new Encryptor(new TrialPlanProvider(new EncryptionHelper()), AppSettings.getInstance().getTeamKey());
    }

    /**
     * Built like the team encryptor but with an ApiKeyRequestFactory and the remote key. Called
     * once per merger, so each merger gets its own Encryptor instance.
     */
    private Encryptor createRemoteEncryptor() {
        return new Encryptor(new ApiKeyRequestFactory(new EncryptionHelper()), AppSettings.getInstance().getRemoteKey());
    }
}
