/*
 * Downgrades a team trial to a personal account: it fetches the user's shared data from the sync
 * API, re-encrypts it into a deactivate request body, posts that body, then writes the returned
 * account and team state into local settings and unshares local items. attachView and
 * onTrialOfferShown both launch the same downgrade coroutine in viewModelScope. The view must be
 * attached first, because mainView is lateinit and the other callbacks read it. Network and
 * mapping work runs on AppServices.ioDispatcher, while view calls run in the launching scope. The
 * view learns the result through showError after a normal finish, showProgress on a socket
 * timeout, or a connectivity check for any other throwable.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.encryption.ApiKeyRequestFactory
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.Encryptor
import com.server.auditor.ssh.client.encryption.TrialPlanProvider
import com.server.auditor.ssh.client.i.bulk.BulkV5Mapper
import com.server.auditor.ssh.client.i.bulk.BulkV3Mapper
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTerminalObjects
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.checkOnline
import java.net.SocketTimeoutException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DowngradeToPersonalViewModel: ViewModel(), TeamTrialContract {

    /**
     * Set only by attachView. onTrialOfferShown, onTrialClicked and onCloseClicked throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private  lateinit var mainView : TeamTrialContract.View
    override fun attachView(view:TeamTrialContract.View) {
        mainView = view
        // Each call starts a new downgrade, so attachView followed by onTrialOfferShown sends the
        // whole request sequence twice.
        viewModelScope.launch {
            startDowngrade(view)
        }
    }


    private suspend fun startDowngrade(view:TeamTrialContract.View){
        try {
            view.showTrialExpired()
            // The fetch, mapping and post share one IO context, in that order, because the body is
            // built from the fetched data. getRemoteKey picks the builder: true selects the V5
            // mapper, which fills telnet configs, and false selects the V3 mapper, which sends
            // them empty.
            withContext(AppServices.ioDispatcher) {
                val sharedData = requestSharedData()
                val deactivateRequestBody = if (AppSettings.getInstance().getRemoteKey()) {
                    mapDeactivateBodyWithTelnet(sharedData)
                } else {
                    mapDeactivateBody(sharedData)
                }
                deactivateTeamTrial(deactivateRequestBody)
            }
            // Reached whenever nothing was thrown. That includes the case where
            // deactivateTeamTrial returned early because the API key or its authorization was
            // missing.
            view.showError()
        } catch (e: SocketTimeoutException) {
            timber.log.Timber.e(e)
            view.showProgress()
        } catch (th: Throwable) {
            timber.log.Timber.e(th)
            // Every other failure ends here, including the IllegalStateException from
            // requestSharedData and any mapping error.
            checkOnline(GroupResultHandler(view))
        }
    }

    /**
     * Unlike requestSharedData, a missing key or authorization here returns silently: no request
     * is sent and no setting changes.
     */
    private suspend fun deactivateTeamTrial(body : DeactivateTeamRequestBody) {
        val apiKey =  AppSettings.getInstance().getApiKey() ?: return

        if (apiKey.authorization == null){
            return
        }

        val deactivateTeamTrialRequest = RetrofitHelper
            .getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey)

        val response = deactivateTeamTrialRequest.postDeactivateTeamTrial(body)

        // The editor is created only after the response arrives, so a throwing request leaves
        // preferences untouched. All edits are committed together by editor.apply below.
        val sharedPrefs = AppSettings.getInstance().getSharedPreferences()
        val editor = sharedPrefs.edit()
        // With no account in the response this block is skipped, but editor.apply and
        // unshareEverything still run.
        response.account?.let { account ->
            AppSettings.getInstance().setPlanType(account.planType)
            editor.putString("key_account_now", account.now)
            editor.putString("key_account_user_type", account.userType)

            // A present period writes both bounds. An absent period removes both, so no stale
            // range is left behind.
            account.currentPeriod?.let { period ->
                editor.putString("key_user_account_period_from", period.from)
                editor.putString("key_user_account_period_until", period.until)
            } ?: run {
                editor.remove("key_user_account_period_from")
                editor.remove("key_user_account_period_until")
            }

            val authorizedFeatures = account.authorizedFeatures
            // Only a null authorizedFeatures removes the promo flag. If authorizedFeatures exists
            // but showCreateTeamPromotions is null, the stored flag keeps its old value.
            if (authorizedFeatures != null) {
                authorizedFeatures.showCreateTeamPromotions?.let {
                    editor.putBoolean(
                        "authorized_feature_show_create_team_promo",
                        it
                    )
                }
            } else {
                editor.remove("authorized_feature_show_create_team_promo")
            }

            account.expiredScreenType?.let {
                editor.putString("expired_screen_type", it)
            } ?: run {
                editor.remove("expired_screen_type")
            }

            // apply returns the receiver, so teamInfo is null exactly when response.team is null,
            // and that null drives the removal branch below.
            val teamInfo = response.team?.apply {
                AppSettings.getInstance().getKeyValueStorage().apply {
                    // Name and owner go into the key-value storage as UTF-8 bytes, not into shared
                    // preferences.
                    putBytes("7465616D5F696E666F5F6E616D65", name.toByteArray(Charsets.UTF_8))
                    putBytes("7465616D5F696E666F5F6F776E6572", owner.toByteArray(Charsets.UTF_8))
                }

                editor.putBoolean("key_is_team_owner", isOwner)
                editor.putInt("team_slots_count", slotsCount)

                AnalyticsTracker.getInstance().setTeamId(id)
            }

            // With no team, the two team strings and two more storage entries are removed, the
            // owner flag and slot count are cleared, and the analytics team id is dropped.
            teamInfo ?: run {
                AppSettings.getInstance().getKeyValueStorage().apply {
                    remove("7465616D5F696E666F5F6E616D65")
                    remove("7465616D5F696E666F5F6F776E6572")
                    remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                    remove("7465616D5F6F776E65725F7075626C69635F6B6579")
                }

                editor.remove("key_is_team_owner")
                editor.remove("team_slots_count")

                AnalyticsTracker.getInstance().clearTeamId()
            }

            // Runs after the team handling and only when an account was returned.
            AppSettings.getInstance().setProMode(account.proMode)
        }

        editor.apply()

        // Runs on every normal exit past the key checks, whether or not the response carried an
        // account.
        GroupDraft().unshareEverything()
    }

    /**
     * Both missing-key cases throw, and startDowngrade reaches its Throwable handler. This fetch
     * uses getAuthSyncRestInterface, while the post uses the WithoutSerializeNulls variant.
     */
    private suspend fun requestSharedData(): BulkModelFullData {
        val apiKey =  AppSettings.getInstance().getApiKey() ?: throw IllegalStateException("Apikey is incorrect")
        if (apiKey.authorization == null) {
            throw IllegalStateException("Apikey is incorrect")
        }
        val sharedData = RetrofitHelper
            .getAuthSyncRestInterface(apiKey)
            .requestUserSharedDataForDeactivate()
        return sharedData
    }

    /**
     * Builds two encryptors, a team one from TrialPlanProvider with the getTeamKey flag and a
     * personal one from ApiKeyRequestFactory with the getRemoteKey flag. startDowngrade calls this
     * only when getRemoteKey was false, so useOnceModeEnabled is false here unless the setting
     * changes between reads.
     */
    private fun mapDeactivateBody(sharedData: BulkModelFullData): DeactivateTeamRequestBody {
        val prefs = AppSettings.getInstance()
        val useOnceTeamModeEnabled = prefs.getTeamKey()
        val useOnceModeEnabled = prefs.getRemoteKey()
        val encryptor = Encryptor(TrialPlanProvider(EncryptionHelper()), useOnceTeamModeEnabled)
        val personalEncryptor =
            Encryptor(ApiKeyRequestFactory(EncryptionHelper()), useOnceModeEnabled)

        val mapper = BulkV3Mapper(encryptor, personalEncryptor)

        // Each list is mapped one to one, so three source groups give three converted groups and
        // an empty list stays empty.
        val groups = sharedData.groups.map { group ->
            mapper.convertGroup(group)
        }
        val hosts = sharedData.hosts.map { host ->
            mapper.convertHost(host)
        }
        val sshConfigs = sharedData.sshConfigs.map { config ->
            mapper.convertSshConfig(config)
        }
        val snippets = sharedData.snippets.map { snippet ->
            mapper.convertSnippet(snippet)
        }
        val proxyConfigs = sharedData.proxies.map { proxy ->
            mapper.convertProxy(proxy)
        }
        val identities = sharedData.sshIdentities.map { identity ->
            mapper.convertIdentity(identity)
        }
        val tags = sharedData.tags.map { tag ->
            mapper.convertTag(tag)
        }
        // Categories with no source list are sent as empty lists rather than omitted.
        return DeactivateTeamRequestBody(
            DeactivateTeamTerminalObjects(
                groups = groups,
                sshConfigs = sshConfigs,
                telnetConfigs = listOf(),
                hosts = hosts,
                sshIdentities = identities,
                yubikeys = listOf(),
                tags = tags,
                identityTags = listOf(),
                publicKeys = listOf(),
                proxies = proxyConfigs,
                snippets = snippets,
                snippetTags = listOf(),
                customIdentities = listOf(),
                knownHosts = listOf(),
                customIdentityTags = listOf()
            )
        )
    }

    /**
     * Same steps as mapDeactivateBody but with BulkV5Mapper. It is reached only when getRemoteKey
     * was true, so the personal encryptor normally gets true.
     */
    private fun mapDeactivateBodyWithTelnet(sharedData: BulkModelFullData): DeactivateTeamRequestBody {
        val prefs = AppSettings.getInstance()
        val useOnceTeamModeEnabled = prefs.getTeamKey()
        val useOnceModeEnabled = prefs.getRemoteKey()
        val encryptor = Encryptor(TrialPlanProvider(EncryptionHelper()), useOnceTeamModeEnabled)
        val personalEncryptor =
            Encryptor(ApiKeyRequestFactory(EncryptionHelper()), useOnceModeEnabled)

        val mapper = BulkV5Mapper(encryptor, personalEncryptor)

        val groups = sharedData.groups.map { group ->
            mapper.convertGroup(group)
        }
        val hosts = sharedData.hosts.map { host ->
            mapper.convertHost(host)
        }
        val sshConfigs = sharedData.sshConfigs.map { config ->
            mapper.convertSshConfig(config)
        }
        // Telnet configs are the one list this builder fills that mapDeactivateBody sends empty.
        val telnetConfigs = sharedData.telnetConfigs.map { config ->
            mapper.convertTelnetConfig(config)
        }
        val snippets = sharedData.snippets.map { snippet ->
            mapper.convertSnippet(snippet)
        }
        val proxyConfigs = sharedData.proxies.map { proxy ->
            mapper.convertProxy(proxy)
        }
        val identities = sharedData.sshIdentities.map { identity ->
            mapper.convertIdentity(identity)
        }
        val tags = sharedData.tags.map { tag ->
            mapper.convertTag(tag)
        }
        return DeactivateTeamRequestBody(
            DeactivateTeamTerminalObjects(
                groups = groups,
                sshConfigs = sshConfigs,
                telnetConfigs = telnetConfigs,
                hosts = hosts,
                sshIdentities = identities,
                yubikeys = listOf(),
                tags = tags,
                identityTags = listOf(),
                publicKeys = listOf(),
                proxies = proxyConfigs,
                snippets = snippets,
                snippetTags = listOf(),
                customIdentities = listOf(),
                knownHosts = listOf(),
                customIdentityTags = listOf()
            )
        )
    }

    /**
     * Reruns the full downgrade against the view stored by attachView.
     */
    override fun onTrialOfferShown() {
        viewModelScope.launch {
            startDowngrade(mainView)
        }
    }


    /**
     * Reports success to the view without any network call; onCloseClicked does the same.
     */
    override fun onTrialClicked() {
        mainView.showSuccess()
    }

    override fun onCloseClicked() {
        mainView.showSuccess()
    }

    /**
     * The step actions only forward to the listener passed in. They touch neither mainView nor the
     * downgrade.
     */
    fun onFirstStepAction(view: TeamTrialContract.OnTrialOpenListener) {
        view.onTrialOpen()
    }

    fun onSecondStepAction(view: TeamTrialContract.OnTrialDismissListener) {
        view.onTrialDismiss()
    }

    fun onThirdStepAction(view: TeamTrialContract.OnTrialStartListener) {
        view.onTrialStart()
    }
}
