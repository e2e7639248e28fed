/*
 * Drives a plan-choosing subscription screen shown after a trial ends, keyed on an expired-screen
 * type string that ExpiredScreenTypeReader reports through onExpiredScreenType into expiredType.
 * That string picks which slide positions are built, which header title is shown, and whether each
 * plan click opens a confirmation dialog, starts a downgrade flow under a request code, or
 * subscribes directly. Outcomes of those flows return through onActivityResultHandled, which maps
 * request codes to closing the screen, subscribing or reloading the type. Most success paths also
 * launch markTrialPromoShown in presenterScope. Team-member and shared-group loaders report
 * through callbacks that forward each result to the view.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.auth.SubscriptionView
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.Encryptor
import com.server.auditor.ssh.client.encryption.TrialPlanProvider
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.interactors.groups.FetchSharedGroupsApiInteractor
import com.server.auditor.ssh.client.interactors.team.FetchTeamMembersApiInteractor
import com.server.auditor.ssh.client.interactors.teamtrial.AccountUserTypeLoader
import com.server.auditor.ssh.client.interactors.teamtrial.ExpiredScreenPresenter
import com.server.auditor.ssh.client.interactors.teamtrial.ExpiredScreenTypeReader
import com.server.auditor.ssh.client.interactors.teamtrial.TrialPromoMarker
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.group.FetchSharedGroupsApiRepository
import com.server.auditor.ssh.client.repositories.group.GroupDecryptor
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Implements four callback interfaces so the helpers built in init can report back to this
 * instance; showFreePlan is fixed at construction and decides whether position 0 is offered, which
 * header is used and whether the preference listener is started.
 */
class ChoosePlanPresenter(private val showFreePlan: Boolean) : MvpPresenter<SubscriptionView>(), ExpiredScreenTypeReader.Callback2, FetchSharedGroupsApiInteractor.FetchSharedGroupsCallback, AccountUserTypeLoader.Callback2, ExpiredScreenPresenter.Callback2 {
    /**
     * Guard so trackTrialStart sends the analytics event at most once per presenter instance.
     */
    private var isTrialStartLogged: Boolean = false
    /**
     * Stays null until onExpiredScreenType runs; while null, every comparison against the
     * team-owner types fails and each handler takes its last branch, so handlePremiumClick
     * subscribes monthly.
     */
    private var expiredType: String? = null


    private val trialUpdater: ExpiredScreenTypeReader
    internal val trialSyncer: TrialPromoMarker
    private val teamTrialSync: AccountUserTypeLoader
    private val expiredScreenChecker: ExpiredScreenPresenter
    /**
     * Set by startExpiredScreenChecker and kept in a field for as long as the presenter lives.
     */
    private var expiredScreenListener: ((SharedPreferences, String) -> Unit)? = null
    private val teamMembersLoader: FetchTeamMembersApiInteractor
    private val sharedGroupsLoader: FetchSharedGroupsApiInteractor
    /**
     * Default display prices; nothing in this class changes them, and onFirstViewAttach passes
     * them unchanged to updatePriceTexts.
     */
    private var currencySymbol: String = "$"
    private var monthlyPrice: String = "9.99"
    private var yearlyPrice: String = "59.88"
    private var teamPrice: String = "83.88"
    private var basicPrice: String = "4.99"
    /**
     * -1 means no selection; showPlanDetailsOrClose treats any value of 0 or below as having no
     * earlier page.
     */
    private var selectedPosition = -1
    private var isReadyToShow = true
    private var isFreshStart = true

    // The team members' and the shared groups' callbacks both have onError/onEmpty: the members' answer by onError2/onEmpty2.
    private val teamMembersCallback = object : FetchTeamMembersApiInteractor.Callback {
        // Qualified with this@ChoosePlanPresenter because the object declares its own
        // onMembersLoaded, so an unqualified call would call itself.
        override fun onMembersLoaded(teamMembers: List<TeamMember>) = this@ChoosePlanPresenter.onMembersLoaded(teamMembers)
        override fun onError() = onError2()
        override fun onEmpty() = onEmpty2()
    }

    /**
     * All four trial helpers share the same insensitive key-value repository from AppSettings, and
     * three of them receive this presenter as their callback.
     */
    init {
        trialUpdater = ExpiredScreenTypeReader(AppSettings.getInstance().insensitiveKeyValueRepository, this)
        trialSyncer = TrialPromoMarker(AppSettings.getInstance().insensitiveKeyValueRepository)
        teamTrialSync = AccountUserTypeLoader(AppSettings.getInstance().insensitiveKeyValueRepository, this)
        expiredScreenChecker = ExpiredScreenPresenter(AppSettings.getInstance().insensitiveKeyValueRepository, this)
        teamMembersLoader = FetchTeamMembersApiInteractor(
            FetchTeamMembersApiRepository(
                AppServices.appConfig(),
                AppServices.ioDispatcher()
            ), teamMembersCallback
        )
        // The encryption-enabled flag is read once here, so the GroupDecryptor keeps that setting
        // for the presenter's lifetime.
        sharedGroupsLoader = FetchSharedGroupsApiInteractor(
            FetchSharedGroupsApiRepository(
                AppServices.appConfig(), AppServices.ioDispatcher(), GroupDecryptor(
                    Encryptor(
                        TrialPlanProvider(
                            EncryptionHelper()
                        ), AppSettings.getInstance().isEncryptionEnabled()
                    )
                ), AppServices.gson()
            ), this
        )
    }

    private fun refreshTrialState() {
        trialUpdater.readExpiredScreenType()
    }

    /**
     * Returns early without a view state. Positions depend on expiredType: TRIAL_TEAM_OWNER gives
     * [3, 4, 5], the variant without members gives [3, 4, 2], and any other type gives [0, 1, 2]
     * with showFreePlan or [1, 2] without it.
     */
    private fun buildPlanOptions() {
        if (this.viewState == null) {
            return
        }
        val positionList = ArrayList<Int>()

        when (expiredType) {
            "TRIAL_TEAM_OWNER" -> {
                positionList.add(3)
                positionList.add(4)
                positionList.add(5)
            }

            "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" -> {
                positionList.add(3)
                positionList.add(4)
                positionList.add(2)
            }

            else -> {
                if (showFreePlan) {
                    positionList.add(0)
                }
                positionList.add(1)
                positionList.add(2)
            }
        }
        viewState.initSlides(positionList)
    }

    // Downgrade request codes: 5381 basic, 5382 monthly premium, 5383 yearly premium
    private fun confirmSwitchToBasic() {
        // A team owner goes through the downgrade flow, whose result arrives in
        // onActivityResultHandled; every other type marks the promo shown in the background and
        // closes at once.
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5381)
        } else {
            presenterScope.launch {
                trialSyncer.markTrialPromoShown()
            }
            viewState.finishWithFail()
        }
    }

    private fun confirmPremiumSwitch() {
        // Does nothing for any type other than TRIAL_TEAM_OWNER.
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5382)
        }
    }

    fun confirmTeamPremium() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5383)
        }
    }

    private fun showSwitchToBasicDialog() {
        val title = TermiusApplication.getTermiusAppContext()
            .getString(R.string.trial_expired_are_you_sure_dialog_title)
        val message = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_basic_confirm)
        // The confirm button leads to confirmSwitchToBasic; the cancel button leads to
        // dismissBasicSwitch.
        viewState.showSwitchToBasicConfirmation(title, message, { dialog, which ->
            onBasicConfirmClicked(
                dialog,
                which
            )
        }, { dialog, which -> onBasicCancelClicked(dialog, which) })
    }

    private fun onBasicConfirmClicked(dialog: DialogInterface, which: Int) {
        confirmSwitchToBasic()
    }

    private fun onBasicCancelClicked(dialog: DialogInterface, which: Int) {
        dismissBasicSwitch()
    }

    private fun showSwitchToPremiumDialog() {
        val title = TermiusApplication.getTermiusAppContext()
            .getString(R.string.trial_expired_are_you_sure_dialog_title)
        val message =
            TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_premium_confirm)
        viewState.showSwitchToPremiumMonthlyConfirmation(title, message, { dialog, which ->
            onPremiumConfirmClicked(
                dialog,
                which
            )
        }, { dialog, which -> onPremiumCancelClicked(dialog, which) })
    }

    private fun onPremiumConfirmClicked(dialog: DialogInterface, which: Int) {
        confirmPremiumSwitch()
    }

    private fun onPremiumCancelClicked(dialog: DialogInterface, which: Int) {
        dismissPremiumSwitch()
    }

    private fun showTeamPremiumDialog() {
        val title = TermiusApplication.getTermiusAppContext()
            .getString(R.string.trial_expired_are_you_sure_dialog_title)
        val message = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_premium_confirm)
        // Reuses the premium confirm message from the monthly dialog but calls the yearly
        // confirmation, and confirming leads to confirmTeamPremium with request 5383.
        viewState.showSwitchToPremiumYearlyConfirmation(
            title, message, { dialog, which ->
                onTeamPremiumConfirmClicked(
                    dialog,
                    which
                )
            }, { dialog, which -> onTeamPremiumCancelClicked(dialog, which) })
    }

    private fun onTeamPremiumConfirmClicked(dialog: DialogInterface, which: Int) {
        confirmTeamPremium()
    }

    private fun onTeamPremiumCancelClicked(dialog: DialogInterface, which: Int) {
        dismissPremiumSwitch()
    }

    private fun startExpiredScreenChecker() {
        // Reacts only to the expired_screen_type key; when its value becomes empty or absent, it
        // launches ExpiredScreenCheckJob and closes with success, while a non-empty value is
        // ignored.
        expiredScreenListener = { prefs: SharedPreferences, key: String ->
            if (key == "expired_screen_type") {
                val type = prefs.getString("expired_screen_type", "")
                if (type.isNullOrEmpty()) {
                    presenterScope.launch(block = ExpiredScreenCheckJob(this@ChoosePlanPresenter))
                    viewState.finishWithSuccess()
                }
            }
        }
        // Registration runs inside a coroutine, so it happens only once that coroutine starts, not
        // during this call.
        presenterScope.launch {
            expiredScreenChecker.registerPreferenceListener(
                expiredScreenListener
            )
        }
    }

    /**
     * With showFreePlan false, the alt title wins whatever the type. For non-team types, the title
     * is left to onAccountUserType after loadAccountUserType. Both team-owner types get the
     * trial-expired title.
     */
    private fun updateHeaderTitle(view: SubscriptionView) {
        if (!showFreePlan) {
            val title =
                TermiusApplication.getTermiusAppContext().getString(R.string.choose_plans_alt_title)
            viewState.updateHeaderTitleText(title)
        } else if (expiredType != "TRIAL_TEAM_OWNER" && expiredType != "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            presenterScope.launch { teamTrialSync.loadAccountUserType() }
        } else {
            val title = TermiusApplication.getTermiusAppContext()
                .getString(R.string.free_trial_expired_choose_plan_title)
            viewState.updateHeaderTitleText(title)
        }
    }

    fun loadTeamMembers() {
        presenterScope.launch { teamMembersLoader.fetchTeamMembers() }
    }

    fun loadSharedGroups() {
        presenterScope.launch { sharedGroupsLoader.fetchSharedGroups() }
    }

    /**
     * Only an empty type is handled here, by closing with failure; a non-empty type reaches the
     * presenter through onExpiredScreenType.
     */
    override fun onExpiredScreenTypeLoaded(expiredScreenType: String) {
        if (expiredScreenType.isEmpty()) {
            viewState.finishWithFail()
        }
    }

    /**
     * Called when the shared groups fetch comes back empty; it shows the shared-groups network
     * error.
     */
    override fun onEmpty() {
        viewState.showSharedGroupsFetchingNetworkError()
    }

    /**
     * Codes 6273 and 32459 are checked before the downgrade codes. For 6273, only RESULT_OK closes
     * with success, and any other result falls through to the final branch and closes with
     * failure. Codes 5381 to 5384 do nothing unless the result is RESULT_OK. Any unlisted code
     * also closes with failure.
     */
    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        isFreshStart = false
        if (requestCode == 6273 && resultCode == Activity.RESULT_OK) {
            viewState.finishWithSuccess()
        } else if (requestCode == 32459) {
            viewState.billingHandleActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 5381) {
            if (resultCode == Activity.RESULT_OK) {
                // After a confirmed basic downgrade, the screen closes, whereas 5382 and 5383 go
                // on to start a monthly or yearly subscription.
                presenterScope.launch { trialSyncer.markTrialPromoShown() }
                viewState.finishWithSuccess()
            }
        } else if (requestCode == 5382) {
            if (resultCode == Activity.RESULT_OK) {
                presenterScope.launch { trialSyncer.markTrialPromoShown() }
                viewState.subscribeMonthly()
            }
        } else if (requestCode == 5383) {
            if (resultCode == Activity.RESULT_OK) {
                presenterScope.launch { trialSyncer.markTrialPromoShown() }
                viewState.subscribeYearly()
            }
        } else if (requestCode == 5384) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads the type through the checker, not through trialUpdater, so the result
                // arrives via the ExpiredScreenPresenter callbacks.
                presenterScope.launch { expiredScreenChecker.loadExpiredScreenType() }
            }
        } else {
            viewState.finishWithFail()
        }
    }

    override fun onGroupsFetched(sharedGroups: List<GroupItem>) {
        viewState.updateSharedGroupsList(sharedGroups)
    }

    fun showPlanDetailsOrClose() {
        // For example, selectedPosition 3 moves to page 2; with 0 or -1 it goes to page 0 when the
        // free plan is shown and otherwise closes with failure.
        if (selectedPosition > 0) {
            viewState.switchCurrentPage(selectedPosition - 1, true)
        } else {
            if (showFreePlan) {
                viewState.switchCurrentPage(0, true)
            } else {
                viewState.finishWithFail()
            }
        }
    }

    fun onError2() {
        viewState.showTeamMembersFetchingError()
    }

    fun handlePremiumClick() {
        // A team owner confirms in a dialog first, an owner without members goes straight to the
        // downgrade flow under 5382, and everyone else subscribes monthly.
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showSwitchToPremiumDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5382)
        } else {
            viewState.subscribeMonthly()
        }
    }

    fun onMembersLoaded(teamMembers: List<TeamMember>) {
        viewState.updateTeamMembersList(teamMembers)
    }

    fun onPlanSelectionCanceled() {
        viewState.replacePurchaseToRestoreButton()
    }

    fun trackTrialStart(position: Int) {
        // Marking before sending means a later call skips the event even if it is called again
        // during the send.
        if (!this.isTrialStartLogged) {
            this.isTrialStartLogged = true
            AnalyticsTracker.getInstance().sendTrialStartEvent()
        }
    }

    fun onProductPurchased() {
        presenterScope.launch { trialSyncer.markTrialPromoShown() }
        viewState.finishWithSuccess()
    }

    /**
     * Writes from the view are read back by showPlanDetailsOrClose.
     */
    var selectedPositionValue: Int
        get() = selectedPosition
        set(value) {
            selectedPosition = value
        }

    /**
     * The expired-screen preference listener is only registered when the free plan is shown.
     */
    fun startExpiredChecker() {
        if (showFreePlan) {
            startExpiredScreenChecker()
        }
    }

    /**
     * Same effect as onProductPurchased: the promo is marked shown in the background, and the
     * screen closes with success without waiting for it.
     */
    fun onSubscriptionUpdated() {
        presenterScope.launch { trialSyncer.markTrialPromoShown() }
        viewState.finishWithSuccess()
    }

    /**
     * Same three-way split as handlePremiumClick, but for the basic plan and request 5381; the
     * last branch closes with failure after marking the promo shown.
     */
    fun onSwitchToBasicClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showSwitchToBasicDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5381)
        } else {
            presenterScope.launch { trialSyncer.markTrialPromoShown() }
            viewState.finishWithFail()
        }
    }

    /**
     * Yearly counterpart of handlePremiumClick: owners get the dialog, owners without members
     * downgrade under 5383, and others subscribe yearly.
     */
    fun onSwitchToPremiumClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showTeamPremiumDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5383)
        } else {
            viewState.subscribeYearly()
        }
    }

    fun onEmpty2() {
        viewState.showTeamMembersFetchingNetworkError()
    }

    override fun onError() {
        viewState.showSharedGroupsFetchingError()
    }

    /**
     * Stores the type before passing it to the view so later clicks see it; the slides and title
     * built in onFirstViewAttach are not rebuilt here.
     */
    override fun onExpiredScreenType(expiredType: String) {
        this.expiredType = expiredType
        viewState.initExpiredType(expiredType)
    }

    override fun onFirstViewAttach() {
        // refreshTrialState runs before buildPlanOptions and updateHeaderTitle because both read
        // expiredType. They see a type only if the reader's callback has already run inside
        // readExpiredScreenType.
        presenterScope.launch {
            viewState.updateShowBasicPlan(showFreePlan)
            this@ChoosePlanPresenter.refreshTrialState()
            this@ChoosePlanPresenter.buildPlanOptions()
            this@ChoosePlanPresenter.isReadyToShow = true
            viewState.initViews()
            viewState.initBillingHelper()
            this@ChoosePlanPresenter.updateHeaderTitle(viewState)
            viewState.updatePriceTexts(
                this@ChoosePlanPresenter.currencySymbol,
                this@ChoosePlanPresenter.monthlyPrice,
                this@ChoosePlanPresenter.basicPrice,
                this@ChoosePlanPresenter.yearlyPrice,
                this@ChoosePlanPresenter.teamPrice
            )
        }
    }

    override fun onAccountUserType(userType: String) {
        // Only these two exact strings change the header; any other user type leaves the current
        // title.
        if (userType == "GitHub student expired") {
            viewState.updateHeaderTitleText(TermiusApplication.getTermiusAppContext().getString(R.string.github_student_expired_choose_plan_to_continue_title))
        }

        if (userType == "GitHub teacher expired") {
            viewState.updateHeaderTitleText(TermiusApplication.getTermiusAppContext().getString(R.string.github_teacher_expired_choose_plan_to_continue_title))
        }
    }

    /**
     * Empty, so cancelling either confirmation dialog changes no presenter state.
     */
    private fun dismissBasicSwitch() {
    }

    private fun dismissPremiumSwitch() {
    }

    companion object
}
