/*
 * Renders the user-profile screen and forwards its clicks to an activity-scoped view model held as
 * presenter, which calls back into the TeamDetailsView overrides declared here. Account state
 * arrives as one of several render calls (trial, premium, free, student, teacher, team member,
 * team owner, team trial). Each of these shows, hides and rebinds the same shared subscription,
 * sync and reload views. Many of these calls wrap their work in lifecycleScope.launchWhenResumed,
 * so view updates wait until the fragment is resumed. Passwords typed into the 2FA and
 * change-email dialogs are converted to hex-encoded bytes before they reach the view model.
 * setSelection must supply the color resource ids before any enabled or disabled coloring runs.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner
import com.server.auditor.ssh.client.auth.SshServiceView
import com.server.auditor.ssh.client.auth.TeamDetailsView
import com.server.auditor.ssh.client.subscription.SubscriptionViewModel
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity
import com.server.auditor.ssh.client.callbacks.TitleProvider
import com.server.auditor.ssh.client.models.AccountInfo
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.ExpiredPremiumState
import com.server.auditor.ssh.client.models.OtherPlanState
import com.server.auditor.ssh.client.models.PeriodicAccountState
import com.server.auditor.ssh.client.models.TeamTrialState
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity
import com.server.auditor.ssh.client.navigation.TrialNavigator
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarFactory
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoTracker
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator as EditTextValidator
import java.util.Arrays

/**
 * Implements TeamDetailsView so that the view model, which this fragment attaches itself to in
 * onCreate, can push screen state to it. The end of the class maps those contract members onto the
 * local show and hide methods by argument position.
 */
class UserProfileFragment : BaseUserProfileFragment(), TitleProvider, SyncCallbackResultReceiver, TeamDetailsView {

    /**
     * Assigned in onCreate from the activity's ViewModelProvider, so it is shared with other
     * fragments of the same activity and outlives configuration changes. Nearly every lifecycle
     * and click method dereferences it, so none of them may run before onCreate.
     */
    private lateinit var presenter: SshServiceView
    /**
     * Public lateinit with no assignment in this class: it must be set from outside before
     * onCreate calls setServiceView on it, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var userProfile2FaDialog: UserProfile2faDialog
    /**
     * Holds the most recently created progress dialog (logout or a message). Each new one replaces
     * the reference, so later dismiss calls reach only the latest.
     */
    private var progressDialog: ProgressDialogHelper? = null

    /**
     * Color resource ids, not resolved colors: every use passes them through
     * ContextCompat.getColor. Both stay 0 until setSelection runs, and resolving id 0 throws
     * Resources.NotFoundException. So setSelection must come before setLoading,
     * updateSyncButtonState, updateReloadAllButtonState or setupSyncNowButtons.
     */
    private var enabledColor: Int = 0
    private var disabledColor: Int = 0

    /**
     * Set to the result of showExpiredSubscriptionScreenIfNeeded in the team member and team owner
     * renderers; once true, later renders skip that screen. It is a plain field, so a recreated
     * fragment starts at false again.
     */
    private var subscriptionDialogShown = false

    /**
     * Built once per view in initPasswordDialog and reused on every showPasswordDialogBefore2fa
     * call; passwordEditText and progressBar point into the same passwordDialogView.
     */
    private var passwordDialog: AlertDialog? = null
    private var passwordDialogView: View? = null
    private var progressBar: ProgressBar? = null
    private var passwordEditText: MaterialEditText? = null

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment reaches CREATED. The cloud-import and unsynced-logout launches share it, and
     * its result is ignored.
     */
    private var activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Need do nothing
    }

    /**
     * Each resume runs these three presenter calls in this order; refreshButtonsState here repeats
     * the call made in onViewCreated, so button state is recomputed after returning from another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
        presenter.closeSession()
        presenter.refreshButtonsState()
    }

    /**
     * A null bundle is dropped, so the presenter only receives callbacks that carry data.
     */
    override fun onServiceCallback(resultCode: Int, bundle: Bundle?) {
        bundle?.let { presenter.onServiceCallback(resultCode, it) }
    }

    /**
     * The body is deferred until the fragment is resumed. By then the fragment may have been
     * removed or the activity may already be closing, so the isAdded and destroyed/finishing
     * checks skip the logout and finish in those cases.
     */
    override fun logout() {
        lifecycleScope.launchWhenResumed {
            if (isAdded) {
                val activity = requireActivity()

                if (!activity.isDestroyed && !activity.isFinishing) {
                    SessionCleaner.logoutAndOpenSplash(activity)
                    activity.finish()
                }
            }
        }
    }

    /**
     * Every lookup uses !!, so the inflated layout must contain each id or a NullPointerException
     * is thrown. These listeners are bound once per view. The sync, reload and import listeners
     * are bound later by bindViewClickListeners or by the account renderers, depending on account
     * state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.refreshButtonsState()

        requireView().findViewById<LinearLayout>(ViewIds.user_2fa_layout_item)!!.setOnClickListener(::onEmailSettingsClicked)
        requireView().findViewById<TextView>(ViewIds.buttonLogout)!!.setOnClickListener(::onLogoutButtonClicked)
        requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout)!!.setOnClickListener(::onVerifyEmailClicked)
        requireView().findViewById<TextView>(ViewIds.buttonChangeUsername)!!.setOnClickListener(::onChangeUsernameClicked)
        requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.setOnClickListener(::onRestoreSubscriptionClicked)
        requireView().findViewById<TextView>(ViewIds.team_subscription_manage_link)!!.setOnClickListener(::onTeamManageLinkClicked)
        requireView().findViewById<TextView>(ViewIds.link_to_account)!!.setOnClickListener(::onLinkToAccountClicked)
        requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)!!.setOnClickListener(::onManageTeamPlanClicked)
    }

    /**
     * Reached through hideBuySubscriptionAndBindClicks, which several renderers call, sometimes
     * twice in one render. Each call replaces the listeners and, through observeSyncState,
     * registers one more observer on the sync LiveData.
     */
    private fun bindViewClickListeners() {
        requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
        observeSyncState()
        requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
        requireView().findViewById<TextView>(ViewIds.importAWSLinLay)!!.setOnClickListener(::onAwsImportClicked)
        requireView().findViewById<TextView>(ViewIds.importDigitalOceanLinLay)!!.setOnClickListener(::onDigitalOceanImportClicked)
    }

    /**
     * Returns the activity rather than the fragment, so anything observed against this owner lives
     * as long as the activity.
     */
    override fun getLifecycleOwner() = requireActivity()

    /**
     * Order matters: presenter must be assigned before attachDetailsView and before the 2FA dialog
     * receives it as its service view. onStart runs last, once both links exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ViewModelProvider(requireActivity())[UserProfileViewModel::class.java]
        presenter.attachDetailsView(this)
        userProfile2FaDialog.setServiceView(presenter)
        presenter.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated with a null parent because it becomes the password dialog's content, not part
        // of the fragment layout. initPasswordDialog below relies on it already existing.
        passwordDialogView = inflater.inflate(R.layout.request_password_before_2fa_dialog, null)

        // A true purchase result collapses the buy section; the observer is bound to the view
        // lifecycle, so it is removed with the view.
        ViewModelProvider(requireActivity())[SubscriptionViewModel::class.java].apply {
            purchaseResult.observe(viewLifecycleOwner) { onBillingStateChanged(it) }
        }

        // requireView() throws until onCreateView has returned. So anything onViewInflated
        // triggers synchronously must not touch views; the deferred launchWhenResumed methods are
        // unaffected.
        presenter.onViewInflated()
        initPasswordDialog()

        // The user_info_fragment layout is wrapped in the scrolling titled base layout, and the
        // returned outer view is what every later requireView() lookup searches.
        return wrapViewWithBaseTitledFragment(
            inflater.inflate(R.layout.user_info_fragment, container, false),
            R.layout.base_scroll_fragment_with_bg,
            R.dimen.layout_util_no_top_margin)
    }

    /**
     * Only an explicit true acts; false or null leave the buy section as it is.
     */
    private fun onBillingStateChanged(isPurchased: Boolean?) {
        if (isPurchased == true) {
            hideBuySubscriptionAndBindClicks()
        }
    }

    /**
     * Both buttons share one listener, and onLogoutDialogClick tells them apart by the which code.
     */
    override fun showDiscardDialog() {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val alertDialogFactory = AlertDialogFactory(alertDialogBuilder)

        val listener = DialogInterface.OnClickListener { dialog, which -> onLogoutDialogClick(dialog, which) }

        alertDialogFactory.logoutPrompt()
            .setPositiveButton(R.string.ok, listener)
            .setNegativeButton(R.string.cancel, listener)
            .create()
            .show()
    }

    /**
     * Positive starts the logout through the synchronization bridge and shows a progress dialog
     * kept in progressDialog, which hideProgressDialogs or another dismiss path closes later.
     * Negative only closes the prompt.
     */
    private fun onLogoutDialogClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val sl = ServiceLocator.getInstance()
            sl.synchronizationServiceBridge.startExperimentalLogout()
            progressDialog = ProgressDialogHelper(
                    resources.getString(R.string.progressdialog_logout)
            )
            progressDialog?.show(activity)
        }
        dialog.cancel()
        dialog.dismiss()
    }

    /**
     * Deferred until resumed; closes both the 2FA dialog and the current progress dialog,
     * whichever is open.
     */
    fun hideProgressDialogs() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.dismiss()
            progressDialog?.dismiss()
        }
    }

    /**
     * The `as` casts throw if passwordDialogView is null or lacks these ids, so this must follow
     * the inflation in onCreateView. Buttons get null listeners here; showPasswordDialogBefore2fa
     * attaches the real ones after show(), because getButton returns null before the dialog is
     * shown.
     */
    private fun initPasswordDialog() {
        passwordEditText = passwordDialogView?.findViewById<View>(R.id.editTextRequestPasswordDialog) as MaterialEditText
        progressBar = passwordDialogView?.findViewById<View>(R.id.progress) as ProgressBar
        val description = passwordDialogView?.findViewById<TextView>(R.id.description)
        val messageStr = requireActivity().getString(R.string.two_factor_dialog_password_request_message)
        // The message resource is parsed as HTML with the legacy mode, so markup inside it is
        // rendered rather than shown as text.
        description?.text = HtmlCompat.fromHtml(messageStr, HtmlCompat.FROM_HTML_MODE_LEGACY)

        passwordDialog = AlertDialog.Builder(activity)
            .setTitle(requireContext().getString(R.string.two_factor_dialog_password_request_title))
            .setPositiveButton(R.string.continue_title, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply {
                // Not cancelable by back press or outside touch: the dialog closes only through
                // cancelPasswordDialog or closePasswordDialog.
                setView(passwordDialogView)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
    }

    /**
     * isSyncingLiveData comes from the AppSettings singleton. Binding the observer to
     * viewLifecycleOwner removes it when the view is destroyed, and a newly added observer
     * receives the current value once active.
     */
    private fun observeSyncState() {
        val appSettings = AppSettings.getInstance()
        appSettings.isSyncingLiveData.observe(viewLifecycleOwner) { handleSyncEnabledChange(it) }
    }

    /**
     * true enables restore_subscription and colors it with enabledColor; false disables it and
     * uses disabledColor. Every renderer in this class that calls it passes true.
     */
    override fun setLoading(visibility: Boolean) {
        (requireView().findViewById<TextView>(ViewIds.restore_subscription)!!).apply {
            isEnabled = visibility
            if (visibility) {
                setTextColor(ContextCompat.getColor(requireContext(), enabledColor))
            } else {
                setTextColor(ContextCompat.getColor(requireContext(), disabledColor))
            }
        }
    }

    /**
     * Hides the purchase section and rebinds the sync, reload and import listeners. It serves both
     * purchase success and renderers for accounts that get no purchase offer.
     */
    private fun hideBuySubscriptionAndBindClicks() {
        requireView().findViewById<ConstraintLayout>(ViewIds.buy_subscription_layout)!!.visibility = View.GONE
        bindViewClickListeners()
    }

    private fun onLinkToAccountClicked(view: View) {
        presenter.onLinkToAccountClicked()
    }

    /**
     * Calls presenter.onPause, as onSyncLayoutClicked does, so either listener on sync_now_layout
     * leads to the same presenter call.
     */
    private fun onSyncNowClicked(view: View) {
        presenter.onPause()
    }

    private fun onManageTeamPlanClicked(view: View) {
        presenter.onManageTeamPlanClicked()
    }

    private fun onTeamManageLinkClicked(view: View) {
        presenter.onSessionStarted()
    }

    private fun onRestoreSubscriptionClicked(view: View) {
        presenter.onConnected()
    }

    private fun onEmailSettingsClicked(view: View) {
        presenter.onStop()
    }

    private fun onLogoutButtonClicked(view: View) {
        presenter.onLogoutClicked()
    }

    private fun onVerifyEmailClicked(view: View) {
        presenter.onVerifyEmailClicked()
    }

    private fun onChangeUsernameClicked(view: View) {
        presenter.onChangeUserButtonClicked()
    }

    /**
     * A null LiveData value counts as disabled.
     */
    private fun handleSyncEnabledChange(enabled: Boolean?) {
        presenter.setEchoEnabled(enabled ?: false)
    }

    /**
     * The day, hour and minute counts go unchanged to updateRenewalInfo, and periodPercentage
     * becomes the bar's progress out of a max of 100.
     */
    fun showTrialUI(loggedIn: Boolean, totalDays: Long, totalHours: Long, totalMinutes: Long, periodPercentage: Int) {
        lifecycleScope.launchWhenResumed {
            // The nested block hides manager_of_team_info, which a team renderer may have made
            // visible, before the bar is made determinate.
            with(requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!) {
                visibility = View.VISIBLE
                with(requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!) {
                    visibility = View.GONE
                }
                isIndeterminate = false
            }

            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.link_to_account)!!.visibility = View.VISIBLE

            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.setText(R.string.premium_trial_section_title)
            // bindSubscribeButtons also calls presenter.onDisconnected before wiring the monthly
            // and yearly buttons.
            bindSubscribeButtons()
            updateRenewalInfo(totalDays, totalHours, totalMinutes, periodPercentage)
            setLoading(true)
            presenter.refreshButtonsState()

            // When not logged in, sync and reload are re-enabled and pointed back at the default
            // handlers. This undoes any disabled state left by earlier updateSyncButtonState or
            // updateReloadAllButtonState calls.
            if (!loggedIn) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
            }
        }
    }

    /**
     * showTeamTrialUI also calls this, from inside its own resumed block, with the premium
     * account's values.
     */
    fun showPremiumUI(loggedIn: Boolean, totalDays: Long, totalHours: Long, totalMinutes: Long, periodPercentage: Int) {
        lifecycleScope.launchWhenResumed {
            // When loggedIn is true the call further down repeats this one. The second call
            // rebinds the same listeners and adds one more sync observer.
            hideBuySubscriptionAndBindClicks()
            with(requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!) {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!.visibility = View.GONE
            with(requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!) {
                isIndeterminate = false
            }

            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.link_to_account)!!.visibility = View.VISIBLE

            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.setText(R.string.premium_subscription_section_title)

            if (loggedIn) {
                hideBuySubscriptionAndBindClicks()
            } else {
                // setupSyncNowButtons points sync at onSyncLayoutClicked and colors the texts with
                // disabledColor. The next lines enable the row and swap the listeners back to
                // onSyncNowClicked and onReloadClicked, which make the same presenter calls. The
                // text colors set by setupSyncNowButtons stay.
                bindSubscribeButtons()
                setupSyncNowButtons()
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
            }
            updateRenewalInfo(totalDays, totalHours, totalMinutes, periodPercentage)
            setLoading(true)
            presenter.refreshButtonsState()
        }
    }

    /**
     * Negative totalDays means expired: textViewToday turns red, both renewal labels get the
     * expired string and the subscribe buttons are rebound, while the bar's progress and tint stay
     * as they were. For totalDays >= 0, for example 10 days at 40 percent, the bar shows 40 of 100
     * with the normal tint and both labels read the days text for 10.
     */
    private fun updateRenewalInfo(totalDays: Long, totalHours: Long, totalMinutes: Long, periodPercentage: Int) {
        if (totalDays >= 0) {
            val renewalText = formatRenewalText(totalDays, totalHours, totalMinutes)
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.max = 100
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.progress = periodPercentage
            updateSubscriptionProgressTint(totalDays)
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.apply {
                // textViewToday may have been turned red by an earlier expired render, so the
                // theme color is set again on every non-expired render.
                setTextColor(ThemeUtils.resolveThemeColor(this@UserProfileFragment.context, R.attr.clickableLayoutDescriptionColor))
                text = renewalText
            }
            requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title)!!.text = renewalText
        } else {
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.apply {
                setTextColor(Color.RED)
                setText(R.string.expired)
            }
            requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title)!!.setText(R.string.expired)
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false

            bindSubscribeButtons()
        }
    }

    /**
     * Checks run from the largest unit down, so days win over hours and hours over minutes.
     * (5,0,0) gives the days text for 5, (1,23,0) the one-day text and (0,3,0) the hours text for
     * 3. (0,1,59) gives the one-hour text, (0,0,7) the minutes text for 7, and both (0,0,1) and
     * (0,0,0) the one-minute text. Only negative days give the expired text; updateRenewalInfo
     * never reaches that branch, but showTeamTrialUI can.
     */
    private fun formatRenewalText(totalDays: Long, totalHours: Long, totalMinutes: Long): String {
        return if (totalDays >= 0) {
            when {
                // days_before_expiry is filled with String.format, while the hour and minute
                // strings use getString's format arguments; both put the count into the resource.
                totalDays > 1 -> String.format(
                    getString(R.string.days_before_expiry),
                    totalDays
                )
                totalDays == 1L -> getString(R.string.one_day_before_expiry)
                totalHours > 1 -> getString(R.string.hours_before_expiry, totalHours)
                totalHours == 1L -> getString(R.string.one_hour_before_expiry)
                totalMinutes > 1 -> getString(R.string.minutes_before_expiry, totalMinutes)
                else -> getString(R.string.one_minute_before_expiry)
            }
        } else {
            getString(R.string.expired)
        }
    }

    /**
     * Runs presenter.onDisconnected on every call, including the repeated calls from renderers and
     * expired branches, before wiring the two plan buttons.
     */
    private fun bindSubscribeButtons() {
        presenter.onDisconnected()

        with(requireView().findViewById<LinearLayout>(ViewIds.monthly_subscription_button)!!) {
            setOnClickListener(::onMonthlySubscriptionClicked)
        }

        with(requireView().findViewById<LinearLayout>(ViewIds.yearly_subscription_button)!!) {
            setOnClickListener(::onYearlySubscriptionClicked)
        }
    }

    private fun onMonthlySubscriptionClicked(view: View) {
        presenter.showCopyDialog()
    }

    private fun onYearlySubscriptionClicked(view: View) {
        presenter.onRestart()
    }

    /**
     * Below 4 days the bar is red; from 4 up it is blue, or green when themeId is not 0. For
     * example, 3 gives red and 4 gives blue under theme 0. Negative values would also give red,
     * though both callers reach this only for non-negative days.
     */
    private fun updateSubscriptionProgressTint(totalDays: Long) {
        val redColor = ContextCompat.getColor(requireContext(), R.color.palette_red)
        var blueColor = ContextCompat.getColor(requireContext(), R.color.palette_blue)
        val appSettings = AppSettings.getInstance()
        val trialLevel = appSettings.themeId
        if (trialLevel != 0) {
            blueColor = ContextCompat.getColor(requireContext(), R.color.palette_green)
        }

        if (totalDays < 4) {
            with(requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!) {
                progressTintList = ColorStateList.valueOf(redColor)
            }
        } else {
            with(requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!) {
                progressTintList = ColorStateList.valueOf(blueColor)
            }
        }
    }

    /**
     * The predicate rejects empty text before EmailValidator runs. The error resource and the
     * predicate go to FieldValidator.validate, whose result is returned.
     */
    private fun isEmailValid(validator: EditTextValidator): Boolean {
        return validator.validate(R.string.error_incorrect_format) { !TextUtils.isEmpty(it) && EmailValidator.isValidEmail(it) }
    }

    /**
     * Only emptiness is checked; any non-empty password passes here.
     */
    private fun isPasswordValid(validator: EditTextValidator): Boolean {
        return validator.validate(R.string.error_empty_password) { !TextUtils.isEmpty(it) }
    }

    /**
     * getButton returns null until the dialog has been shown, hence the null checks; disabled
     * buttons are dimmed to half alpha.
     */
    private fun setPasswordDialogButtonsEnabled(enabled: Boolean) {
        val alpha = if (enabled) 1.0f else 0.5f
        if (passwordDialog?.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            passwordDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = enabled
            passwordDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.alpha = alpha
        }
        if (passwordDialog?.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            passwordDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = enabled
            passwordDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.alpha = alpha
        }
    }

    /**
     * Stores resource ids for later coloring; any coloring call made before this resolves id 0.
     */
    override fun setSelection(enabledColor: Int, disabledColor: Int) {
        this.enabledColor = enabledColor
        this.disabledColor = disabledColor
    }

    /**
     * The sync_now_text_view lookup goes through view? and is checked first, so a layout without
     * that text view only toggles the row's enabled state.
     */
    fun updateSyncButtonState(enabled: Boolean) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = enabled

            if (view?.findViewById<View>(ViewIds.sync_now_text_view) != null) {
                val color = if (enabled) enabledColor else disabledColor
                requireView().findViewById<TextView>(ViewIds.sync_now_text_view)!!
                    .setTextColor(ContextCompat.getColor(requireContext(), color))
            }
        }
    }

    /**
     * Casts every child of sync_now_layout to TextView, so the row must contain only TextViews or
     * a ClassCastException is thrown. With zero children the loop is skipped. The loop visits
     * indices 0 through childCount - 1, so three children give 0, 1 and 2.
     */
    private fun setupSyncNowButtons() {
        with(requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!) {
            val count = childCount
            if (count > 0) {
                var i = 0
                while (true) {
                    val childAt = getChildAt(i)

                    val textView = childAt as TextView

                    with(textView) {
                        val color = ContextCompat.getColor(requireContext(), disabledColor)
                        setTextColor(color)
                    }

                    val next = i + 1
                    if (next < count) {
                        i = next
                        continue
                    }
                    break
                }
            }
        }
        // Sync and reload get the layout-specific handlers here. Callers that afterwards set
        // onSyncNowClicked or onReloadClicked replace them with handlers that make the same
        // presenter calls.
        with(requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!) {
            setOnClickListener(::onSyncLayoutClicked)
        }

        // reload_button is enabled but colored with disabledColor; only updateReloadAllButtonState
        // recolors it according to its state.
        with(requireView().findViewById<TextView>(ViewIds.reload_button)!!) {
            isEnabled = true
            setTextColor(ContextCompat.getColor(requireContext(), disabledColor))
            setOnClickListener(::onReloadLayoutClicked)
        }

        with(requireView().findViewById<TextView>(ViewIds.importAWSLinLay)!!) {
            setTextColor(ContextCompat.getColor(requireContext(), disabledColor))
            setOnClickListener(::onAwsImportClicked)
        }

        with(requireView().findViewById<TextView>(ViewIds.importDigitalOceanLinLay)!!) {
            setTextColor(ContextCompat.getColor(requireContext(), disabledColor))
            setOnClickListener(::onDigitalOceanImportClicked)
        }
    }

    private fun onSyncLayoutClicked(view: View) {
        presenter.onPause()
    }

    private fun onReloadLayoutClicked(view: View) {
        presenter.onTerminalReady()
    }

    /**
     * Same presenter call as onReloadLayoutClicked, so both reload listeners behave alike.
     */
    private fun onReloadClicked(view: View) {
        presenter.onTerminalReady()
    }

    private fun onAwsImportClicked(view: View) {
        presenter.refreshScreen()
    }

    private fun onDigitalOceanImportClicked(view: View) {
        presenter.onSessionClosed()
    }

    /**
     * Positive: a checked box first clears local data, then setKeepAlive receives the box state
     * either way. Negative re-enables reload and sync through their deferred updates. Any other
     * code only closes the dialog.
     */
    private fun onReloadDialogClick(checkBox: CheckBox, dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (checkBox.isChecked) {
                    presenter.clearLocalData()
                }
                presenter.setKeepAlive(checkBox.isChecked)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                updateReloadAllButtonState(true)
                updateSyncButtonState(true)
            }
        }
        dialog.cancel()
        dialog.dismiss()
    }

    /**
     * Not deferred, so the view must exist when the view model calls this.
     */
    override fun showTitle(syncDate: String) {
        requireView().findViewById<TextView>(ViewIds.syncTimeTextView)!!.text = syncDate
    }

    /**
     * Returns early if the fragment is detached by the time the block runs. The field is cleared
     * after show() so a previous attempt's text is not reused. Button listeners are set on the
     * Button views after show() because getButton is null before that. Setting them this way
     * replaces the dialog's own handling, so Continue does not close the dialog.
     */
    fun showPasswordDialogBefore2fa() {
        lifecycleScope.launchWhenResumed {
            if (!isAdded || activity == null) return@launchWhenResumed

            val activity = getActivity()
            val dialog = passwordDialog

            dialog?.show()
            passwordEditText?.setText("")
            passwordDialog?.apply {
                getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ThemeUtils.resolveThemeColor(activity, R.attr.colorAccent))
                getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ThemeUtils.resolveThemeColor(activity, R.attr.colorAccent))

                getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    submitPasswordFromDialog()
                }
                getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                    cancelPasswordDialog()
                }
            }
        }
    }

    /**
     * Does nothing when the field has no text. The field itself is not cleared here;
     * closePasswordDialog or the next show resets it. The final hexBytes array is handed to
     * presenter.validatePassword, which owns it from then on.
     */
    private fun submitPasswordFromDialog() {
        passwordEditText?.text?.let { text ->
            // The password is passed on as hex-encoded bytes; intermediate buffers are wiped.
            val charArray = CharArray(text.length)
            text.getChars(0, text.length, charArray, 0)
            val byteArray = CharBytesConverter.charsToBytes(charArray)
            Arrays.fill(charArray, 0.toChar())

            val password = CharBytesConverter.bytesToHexChars(byteArray)
            Arrays.fill(byteArray, 0.toByte())
            val hexBytes = CharBytesConverter.charsToBytes(password)
            Arrays.fill(password, 0.toChar())
            presenter.validatePassword(hexBytes)
        }
    }

    /**
     * The entered text stays in the field until showPasswordDialogBefore2fa or closePasswordDialog
     * clears it.
     */
    private fun cancelPasswordDialog() {
        passwordDialog?.cancel()
    }

    /**
     * Not deferred, and requireActivity() throws if this is called while the fragment is detached.
     */
    fun showSubscriptionRestored() {
        SnackbarFactory.makeSnackbarWithText(
                activity,
                view,
                requireActivity().getString(R.string.subscription_restored_message),
                0
        ).show()
    }

    /**
     * Closes any progress dialog first, then asks the 2FA dialog for a code; the code reaches
     * presenter.onAuthyCode only when that dialog invokes the callback.
     */
    override fun showRequestCodeDialog() {
        lifecycleScope.launchWhenResumed {
            progressDialog?.dismiss()
            userProfile2FaDialog.showAuthyCodePrompt { authyCode ->
                presenter.onAuthyCode(authyCode)
            }
        }
    }

    /**
     * Free accounts hide the progress bar but keep the subscribe buttons bound. As in the
     * logged-out premium path, setupSyncNowButtons is followed by re-enabling sync and reload with
     * the default handlers.
     */
    fun showFreeLoggedInUI() {
        lifecycleScope.launchWhenResumed {
            bindSubscribeButtons()
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.text = "Free"
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.visibility = View.GONE
            setupSyncNowButtons()
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = true
            requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
            requireView().findViewById<TextView>(ViewIds.reload_button)!!.isEnabled = true
            requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
        }
    }

    /**
     * Marks the email as verified and disables the verify row so it cannot be tapped again;
     * hideValidationError reverses both.
     */
    override fun hideDeleteDialog() {
        with(requireView().findViewById<TextView>(ViewIds.verifyEmail)!!) {
            setText(R.string.verified)
        }

        with(requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout)!!) {
            isEnabled = false
        }
    }

    /**
     * Deferred; the enabled state and its color always change together here.
     */
    fun updateReloadAllButtonState(enabled: Boolean) {
        lifecycleScope.launchWhenResumed {
            with(requireView().findViewById<TextView>(ViewIds.reload_button)!!) {
                isEnabled = enabled
                if (enabled) {
                    setTextColor(ContextCompat.getColor(requireContext(), enabledColor))
                } else {
                    setTextColor(ContextCompat.getColor(requireContext(), disabledColor))
                }
            }
        }
    }

    /**
     * Overwrites premium_title with the formatted team name, replacing whatever title the last
     * renderer set.
     */
    fun showTeamName(teamName: String) {
        lifecycleScope.launchWhenResumed {
            val userName: String = String.format(
                    getString(R.string.team_trial_subscription_name_format),
                    teamName)
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.setText(userName)
        }
    }

    /**
     * Shows the change-password button and wires it to the presenter. hideChangePasswordButton
     * hides it again but leaves the listener in place.
     */
    override fun showLoadingIndicator() {
        with(requireView().findViewById<TextView>(ViewIds.buttonChangePassword)!!) {
            visibility = View.VISIBLE
            setOnClickListener {
                openChangePasswordFlow()
            }
        }
    }

    private fun openChangePasswordFlow() {
        presenter.onChangePasswordButtonClicked()
    }

    /**
     * The bar is set indeterminate and back to determinate in the same pass and then hidden, so
     * only its GONE state is seen. Team members get no renewal text or restore link; the manager
     * info line takes their place.
     */
    fun showTeamMemberUI(teamMemberAccount: OtherPlanState) {
        lifecycleScope.launchWhenResumed {
            hideBuySubscriptionAndBindClicks()

            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = true

            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.GONE
            with(requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!) {
                isIndeterminate = false
            }

            // teamName and memberExtra are inserted as given into their format strings.
            val termsTitle = String.format(getString(R.string.team_subscription_name_format), teamMemberAccount.teamName)
            val managerLoginTitle = String.format(getString(R.string.team_manager_info_format), teamMemberAccount.memberExtra)

            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.manager_user_layout)!!.visibility = View.GONE

            with(requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!) {
                visibility = View.VISIBLE
            }

            // An expired membership opens the expired screen until the call reports it shown. A
            // true return sets subscriptionDialogShown so later renders skip it; a false return
            // leaves it to be tried on the next render.
            if (teamMemberAccount.timeToRenewal < 0) {
                val activity = activity
                if (activity != null && !subscriptionDialogShown) {
                    subscriptionDialogShown = TrialNavigator.showExpiredSubscriptionScreenIfNeeded(
                        activity, AppSettings.getInstance().insensitiveKeyValueRepository)
                }
            }

            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.text = termsTitle
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!.text = managerLoginTitle

            presenter.refreshButtonsState()
        }
    }

    fun showSubscriptionPurchasedAlreadyMessage() {
        SnackbarFactory.makeSnackbar(
                activity,
                view,
                R.string.subscription_purchased_already,
                0
        ).show()
    }

    fun hideChangePasswordButton() {
        requireView().findViewById<TextView>(ViewIds.buttonChangePassword)!!.visibility = View.GONE
    }

    /**
     * Undoes startPasswordChecking: the spinner stops, and the field and both buttons become
     * usable again.
     */
    fun stopPasswordChecking() {
        lifecycleScope.launchWhenResumed {
            progressBar?.isIndeterminate = false
            passwordEditText?.isEnabled = true
            setPasswordDialogButtonsEnabled(true)
        }
    }

    /**
     * Besides hiding the buy section, hides restore_subscription, which other renderers set back
     * to VISIBLE.
     */
    fun hideSubscribeButtons() {
        lifecycleScope.launchWhenResumed {
            hideBuySubscriptionAndBindClicks()
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.GONE
        }
    }

    /**
     * The previous progressDialog reference is overwritten without being dismissed here, so a
     * still-open earlier dialog can no longer be reached through this field.
     */
    fun showProgressDialog(message: String) {
        lifecycleScope.launchWhenResumed {
            progressDialog = ProgressDialogHelper(message)
            progressDialog?.show(context)
        }
    }

    /**
     * Handler() takes the current thread's Looper, so this must run on a thread with one, such as
     * the main thread. The verify row is disabled for 10000 ms (10 seconds) and then re-enabled
     * through view?, so nothing happens if the view is gone by then.
     */
    override fun showKeyboardHint() {

        val handler = Handler()
        requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout)!!.isEnabled = false
        handler.postDelayed({
            view?.findViewById<LinearLayout>(ViewIds.verifyEmailLayout)?.isEnabled = true
        }, 10000L)
    }

    /**
     * The price and saving strings are shown exactly as passed in.
     */
    override fun showCredentials(monthlyPrice: String, yearlyPrice: String, saveTitle: String) {
        requireView().findViewById<TextView>(ViewIds.monthly_price_value_title)!!.text = monthlyPrice
        requireView().findViewById<TextView>(ViewIds.yearly_price_value_title)!!.text = yearlyPrice
        requireView().findViewById<TextView>(ViewIds.save_title)!!.text = saveTitle
    }

    /**
     * Hides the purchase section only; unlike hideBuySubscriptionAndBindClicks it binds no
     * listeners.
     */
    override fun hideKeyboard() {
        requireView().findViewById<ConstraintLayout>(ViewIds.buy_subscription_layout)!!.visibility = View.GONE
    }

    /**
     * Only the status text changes; mark2faAsDisabled sets the opposite text.
     */
    override fun mark2faAsEnabled() {
        lifecycleScope.launchWhenResumed {
            with(requireView().findViewById<TextView>(ViewIds.user_2fa_status)!!) {
                setText(R.string.two_factor_auth_enabled)
            }
        }
    }

    /**
     * Student accounts never show the bar or the link. An active account (timeToRenewal >= 0) gets
     * the active text. An expired one gets the red suffix, the restore link back and its subscribe
     * buttons rebound.
     */
    fun showStudentIU(studentAccount: AccountInfo) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!.visibility = View.GONE
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!
                .setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.clickableLayoutDescriptionColor))
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.link_to_account)!!.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.setText(R.string.premium_student_section_title)
            hideBuySubscriptionAndBindClicks()

            if (studentAccount.timeToRenewal >= 0) {
                requireView().findViewById<TextView>(ViewIds.textViewToday)!!.setText(R.string.student_subscription_active)
            } else {
                // Only the second string is red: if the first string has length 20, start is 21
                // (the string plus the space), and the span runs from there to the end. Exclusive
                // on both sides, so text inserted at either edge would not take the color.
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append(getString(R.string.student_subscription_has_expired)).append(" ")
                val start = spanBuilder.length
                spanBuilder.append(getString(R.string.has_expired))
                spanBuilder.setSpan(ForegroundColorSpan(Color.RED), start, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                with(requireView().findViewById<TextView>(ViewIds.textViewToday)!!) {
                    text = spanBuilder
                }
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false
                requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.VISIBLE
                bindSubscribeButtons()
            }
            setLoading(true)
            presenter.refreshButtonsState()

            // isProModeActive false re-enables sync and reload with the default handlers; true
            // leaves them in whatever state they already had.
            if (!studentAccount.isProModeActive) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
            }
        }
    }

    /**
     * Deferred, so the change-password activity is only started while the fragment is resumed.
     */
    override fun showChangePasswordScreen() {
        lifecycleScope.launchWhenResumed {
            startActivity(Intent(activity, ChangePasswordActivity::class.java))
        }
    }

    fun showNoSubscriptionFoundMessage() {
        SnackbarFactory.makeSnackbar(
                requireContext(),
                view,
                R.string.no_subscription_found_snackbar,
                0
        ).show()
    }

    /**
     * Cancels the dialog and empties the field, so the typed password does not stay in the reused
     * dialog.
     */
    override fun closePasswordDialog() {
        lifecycleScope.launchWhenResumed {
            passwordDialog?.cancel()
            passwordEditText?.setText("")
        }
    }

    /**
     * Unlike the member view, owners keep the progress bar and manager_user_layout visible.
     */
    fun showTeamOwnerUI(teamOwnerAccount: ExpiredPremiumState) {
        lifecycleScope.launchWhenResumed {
            hideBuySubscriptionAndBindClicks()
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = true
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.link_to_account)!!.visibility = View.GONE
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false

            val teamTitle = String.format(getString(R.string.team_subscription_name_format), teamOwnerAccount.teamName)

            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.manager_user_layout)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.text = teamTitle

            if (teamOwnerAccount.timeToRenewal >= 0) {
                // Later steps override earlier ones: start with the hours text, switch to the
                // one-hour text when hoursToRenewal is 0 (roundedHours 1), and switch to the days
                // text when timeToRenewal is above 1. So (0 days, 0 h) gives the one-hour text, (1
                // day, 5 h) the hours text for 5, and (3 days, any hours) the days text for 3.
                val roundedHours = teamOwnerAccount.hoursToRenewal + 1
                var renewalText = getString(R.string.hours_before_expiry, teamOwnerAccount.hoursToRenewal)
                if (roundedHours == 1L) {
                    renewalText = getString(R.string.one_hour_before_expiry)
                }
                if (teamOwnerAccount.timeToRenewal > 1) {
                    renewalText = String.format(getString(R.string.days_before_expiry), teamOwnerAccount.timeToRenewal)
                }
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.max = 100
                // percent is used directly as progress out of 100, and the tint follows the day
                // count through updateSubscriptionProgressTint.
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.progress = teamOwnerAccount.percent
                updateSubscriptionProgressTint(teamOwnerAccount.timeToRenewal)
                requireView().findViewById<TextView>(ViewIds.textViewToday)!!.text = renewalText
                requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title)!!.text = renewalText
            } else {
                requireView().findViewById<TextView>(ViewIds.textViewToday)!!.setTextColor(Color.RED)
                requireView().findViewById<TextView>(ViewIds.textViewToday)!!.setText(R.string.expired)
                requireView().findViewById<TextView>(ViewIds.team_subscription_renewal_info_title)!!.setText(R.string.expired)
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false
                bindSubscribeButtons()
            }
            presenter.refreshButtonsState()

            if (!teamOwnerAccount.isProModeActive) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
            }

            // Same show-until-confirmed expired screen as the member view, checked after the rest
            // of the UI has been filled in.
            if (teamOwnerAccount.timeToRenewal < 0) {
                val activity = activity
                if (activity != null && !subscriptionDialogShown) {
                    subscriptionDialogShown = TrialNavigator.showExpiredSubscriptionScreenIfNeeded(
                        activity, AppSettings.getInstance().insensitiveKeyValueRepository)
                }
            }
        }
    }

    /**
     * showTeamTrialInfoLayout runs before this resumed block and showPremiumUI runs inside it;
     * each launches its own launchWhenResumed block rather than updating views directly.
     */
    fun showTeamTrialUI(premiumAccount: PeriodicAccountState, teamTrialAccount: TeamTrialState) {
        showTeamTrialInfoLayout()
        lifecycleScope.launchWhenResumed {
            // Positional mapping: isProModeActive is passed as loggedIn, timeToRenewal as the
            // days, hoursToRenewal and minutesToRenewal as hours and minutes, and percent as the
            // bar progress.
            showPremiumUI(premiumAccount.isProModeActive, premiumAccount.timeToRenewal, premiumAccount.hoursToRenewal,
                premiumAccount.minutesToRenewal, premiumAccount.percent)
            val userName: String = String.format(
                    getString(R.string.team_trial_subscription_name_format),
                    teamTrialAccount.teamName)
            requireView().findViewById<AppCompatTextView>(ViewIds.team_trial_title)!!.text = userName
            // formatRenewalText handles negative days here. It gives the expired text for any
            // negative value, and the block below replaces that text for -1.
            requireView().findViewById<TextView>(ViewIds.team_trial_subscription_renewal_info_title)!!.text =
                formatRenewalText(teamTrialAccount.timeToRenewal, teamTrialAccount.hoursToRenewal, teamTrialAccount.minutesToRenewal)
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.isIndeterminate = false
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.max = 100
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.progress =
                teamTrialAccount.percent

            // Same thresholds as updateSubscriptionProgressTint, applied to the team-trial bar:
            // below 4 days red, otherwise blue, or green when themeId is not 0.
            val redColor = ContextCompat.getColor(requireContext(), R.color.palette_red)
            var blueColor = ContextCompat.getColor(requireContext(), R.color.palette_blue)
            if (AppSettings.getInstance().themeId != 0) {
                blueColor = ContextCompat.getColor(requireContext(), R.color.palette_green)
            }
            if (teamTrialAccount.timeToRenewal < 4) {
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.progressTintList =
                    ColorStateList.valueOf(redColor)
            } else {
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.progressTintList =
                    ColorStateList.valueOf(blueColor)
            }

            // Only exactly -1 triggers the suspended state. The bar fills red to 100, the labels
            // switch to the expired texts with teamExtra inserted into the billing info, and the
            // manage button loses its icon. Its new onManageTeamTrialClicked listener replaces the
            // onManageTeamPlanClicked one set in onViewCreated. Other negative values keep the red
            // tint and the expired text from formatRenewalText.
            if (teamTrialAccount.timeToRenewal == -1L) {
                val accessEndDate = teamTrialAccount.teamExtra
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.progressTintList =
                    ColorStateList.valueOf(redColor)
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar_team_trial_subscription)!!.progress = 100
                requireView().findViewById<TextView>(ViewIds.team_trial_subscription_renewal_info_title)!!.text =
                    getString(R.string.team_trial_account_screen_expired_title)
                requireView().findViewById<MaterialTextView>(ViewIds.team_trial_billing_info)!!.text =
                    getString(R.string.team_trial_suspended_access_info, accessEndDate)
                requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)!!.text =
                    getString(R.string.team_trial_manage_plan_button_title_expired)
                requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)!!.icon = null
                requireView().findViewById<MaterialButton>(ViewIds.manage_team_plan_button)!!.setOnClickListener {
                    presenter.onManageTeamTrialClicked()
                }
            }
        }
    }

    override fun hideValidationError() {
        with(requireView().findViewById<TextView>(ViewIds.verifyEmail)!!) {
            setText(R.string.not_verified)
        }

        with(requireView().findViewById<LinearLayout>(ViewIds.verifyEmailLayout)!!) {
            isEnabled = true
        }
    }

    fun hideTeamUI() {
        lifecycleScope.launchWhenResumed {
            with(requireView().findViewById<ConstraintLayout>(ViewIds.manager_user_layout)!!) {
                visibility = View.GONE
            }
        }
    }

    /**
     * Only toggles the 2FA dialog's own loading state; progressDialog is left alone.
     */
    override fun show2FaProgressDialog() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setLoading(true)
        }
    }

    /**
     * Dismisses the progress dialog, stops the 2FA loading state and then shows the error inside
     * the 2FA dialog, in that order.
     */
    override fun show2FaErrorMessage(message: String) {
        lifecycleScope.launchWhenResumed {
            progressDialog?.dismiss()
            userProfile2FaDialog.setLoading(false)
            userProfile2FaDialog.showErrorMessage(message)
        }
    }

    /**
     * The disable flow and showEnable2faDialog both show the token through the same
     * showTokenDialog call.
     */
    fun showDisable2faDialog(token: String) {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.showTokenDialog(token)
        }
    }

    /**
     * Reveals the team-trial section; no method in this class hides it again.
     */
    fun showTeamTrialInfoLayout() {

        lifecycleScope.launchWhenResumed {
            requireView().findViewById<ConstraintLayout>(ViewIds.team_trial_info_layout)!!.visibility = View.VISIBLE
        }
    }

    override fun showEnable2faDialog(token: String) {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.showTokenDialog(token)
        }
    }

    override fun mark2faAsDisabled() {
        lifecycleScope.launchWhenResumed {
            with(requireView().findViewById<TextView>(ViewIds.user_2fa_status)!!) {
                setText(R.string.two_factor_auth_disabled)
            }
        }
    }

    /**
     * Same layout logic as showStudentIU, using the teacher texts and the ErrorState values.
     */
    fun showTeacherUI(teacherAccount: ErrorState) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.manager_of_team_info)!!.visibility = View.GONE
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.textViewToday)!!
                .setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.clickableLayoutDescriptionColor))
            requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.link_to_account)!!.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.premium_title)!!.setText(R.string.premium_teacher_section_title)
            hideBuySubscriptionAndBindClicks()

            if (teacherAccount.timeToRenewal >= 0) {
                requireView().findViewById<TextView>(ViewIds.textViewToday)!!.setText(R.string.teacher_subscription_active)
            } else {
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append(getString(R.string.teacher_subscription_has_expired)).append(" ")
                val start = spanBuilder.length
                spanBuilder.append(getString(R.string.has_expired))
                spanBuilder.setSpan(ForegroundColorSpan(Color.RED), start, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                with(requireView().findViewById<TextView>(ViewIds.textViewToday)!!) {
                    text = spanBuilder
                }
                requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = false
                requireView().findViewById<TextView>(ViewIds.restore_subscription)!!.visibility = View.VISIBLE
                bindSubscribeButtons()
            }
            setLoading(true)
            presenter.refreshButtonsState()

            if (!teacherAccount.isProModeActive) {
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.isEnabled = true
                requireView().findViewById<LinearLayout>(ViewIds.sync_now_layout)!!.setOnClickListener(::onSyncNowClicked)
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.isEnabled = true
                requireView().findViewById<TextView>(ViewIds.reload_button)!!.setOnClickListener(::onReloadClicked)
            }
        }
    }

    /**
     * Deferred, and builds a new dialog on every call. A non-empty emailErrorMessage refills and
     * selects the email and shows the error; otherwise the email is prefilled and focused only
     * when AppSettings has an apiKey. The dialog is created only if both fields exist in the
     * layout.
     */
    fun showChangeEmailDialog(email: String, emailErrorMessage: String, passwordErrorMessage: String) {
        lifecycleScope.launchWhenResumed {
            progressDialog?.dismiss()
            val builder = AlertDialog.Builder(activity)
            val dialogView = layoutInflater.inflate(R.layout.change_email_dialog, null)
            val emailField = dialogView?.findViewById<MaterialEditText>(R.id.emailEditTextDialog)
            val passwordField = dialogView?.findViewById<MaterialEditText>(R.id.passwordEditTextDialog)

            if (!TextUtils.isEmpty(emailErrorMessage)) {
                emailField?.setText(email)
                emailField?.selectAll()
                emailField?.error = emailErrorMessage
            } else if (AppSettings.getInstance().apiKey != null) {
                emailField?.setText(email)
                emailField?.requestFocus()
                emailField?.selectAll()
            }
            if (!TextUtils.isEmpty(passwordErrorMessage) && passwordField != null) {
                passwordField.error = passwordErrorMessage
            }

            val description = dialogView?.findViewById<TextView>(R.id.description)
            description?.setText(R.string.change_username_messsage)
            description?.visibility = View.VISIBLE
            emailField?.setHint(R.string.change_user_dialog_text_hint)

            if (emailField != null && passwordField != null) {
                val emailValidator = EditTextValidator(emailField)
                val passwordValidator = EditTextValidator(passwordField)
                val dialog = builder.setTitle(R.string.change_user_dialog_title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                // Asks for the soft keyboard to show with the dialog; skipped when the dialog has
                // no window.
                if (dialog.window != null) {
                    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                }
                dialog.show()
                // Set after show() because getButton is null before that. This listener replaces
                // the default one, so the dialog stays open on invalid input and closes only in
                // onChangeEmailConfirmed. Cancel keeps its default closing behavior.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    onChangeEmailConfirmed(emailValidator, passwordValidator, emailField, passwordField, dialog)
                }
            }
        }
    }

    /**
     * The && short-circuits: while the email is invalid the password validator never runs, so a
     * password error appears only once the email passes. The dialog closes only after
     * presenter.changeEmail has been called.
     */
    private fun onChangeEmailConfirmed(emailValidator: EditTextValidator, passwordValidator: EditTextValidator,
        emailField: MaterialEditText, passwordField: MaterialEditText, dialog: AlertDialog) {
        if (isEmailValid(emailValidator) && isPasswordValid(passwordValidator)) {
            val emailText = emailField.text
            val passwordText = passwordField.text
            if (emailText != null && passwordText != null) {
                // The password is passed on as hex-encoded bytes; intermediate buffers are wiped.
                val charArray = CharArray(passwordText.length)
                passwordText.getChars(0, passwordText.length, charArray, 0)
                val byteArray = CharBytesConverter.charsToBytes(charArray)
                Arrays.fill(charArray, 0.toChar())
                val password = CharBytesConverter.bytesToHexChars(byteArray)
                Arrays.fill(byteArray, 0.toByte())
                val hexBytes = CharBytesConverter.charsToBytes(password)
                Arrays.fill(password, 0.toChar())
                // The email goes on as a String, while the password reaches the presenter only as
                // hexBytes.
                presenter.changeEmail(emailText.toString(), hexBytes)
                dialog.dismiss()
            }
        }
    }

    fun showFeaturePromoScreen(currentTabIndex: Int) {
        lifecycleScope.launchWhenResumed {
            OnboardingActivity.start(requireActivity(), currentTabIndex)
        }
    }

    /**
     * Closes both dialogs that may be open during the username change, then shows a long toast.
     */
    fun showSuccessfulChangeUsername() {
        lifecycleScope.launchWhenResumed {
            progressDialog?.dismiss()
            userProfile2FaDialog.dismiss()
            Toast.makeText(requireContext(), getString(R.string.username_change_succes), Toast.LENGTH_LONG).show()
        }
    }

    override fun showPasswordError(errorMessage: String) {
        lifecycleScope.launchWhenResumed {
            passwordEditText?.error = errorMessage
        }
    }

    fun showEmptyPasswordError() {
        lifecycleScope.launchWhenResumed {
            passwordEditText?.error = TermiusApplication.getTermiusAppContext()
                .getString(R.string.two_factor_dialog_password_empty_password_error)
        }
    }

    /**
     * Hides the buy section (which rebinds listeners) and spins the bar indeterminately until a
     * renderer sets it determinate.
     */
    fun showLoadingState() {
        lifecycleScope.launchWhenResumed {
            hideBuySubscriptionAndBindClicks()
            requireView().findViewById<ProgressBar>(ViewIds.subscription_progress_bar)!!.isIndeterminate = true
        }
    }

    fun update2faStatus() {
        lifecycleScope.launchWhenResumed {
            presenter.showError()
        }
    }

    /**
     * The reverse of hideKeyboard: makes the purchase section visible again without changing any
     * listener.
     */
    override fun showValidationError() {
        with(requireView().findViewById<ConstraintLayout>(ViewIds.buy_subscription_layout)!!) {
            visibility = View.VISIBLE
        }

    }

    /**
     * Not deferred. Yes asks the synchronization bridge to request a verification email; No only
     * closes the dialog.
     */
    fun showVerifyEmailDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.email_verification)
            .setMessage(R.string.send_email_dialog_message)
            .setPositiveButton(R.string.yes) { dialog, which -> onConfirmEmailVerification(dialog, which) }
            .setNegativeButton(R.string.no) { dialog, which -> onCancelEmailVerification(dialog, which) }
        builder.create().show()
    }

    private fun onCancelEmailVerification(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onConfirmEmailVerification(dialog: DialogInterface, id: Int) {
        val serviceLocator = ServiceLocator.getInstance()
        val synchronizationServiceBridge = serviceLocator.synchronizationServiceBridge
        synchronizationServiceBridge.requestVerifyEmail()
        dialog.dismiss()
    }

    /**
     * Unlike the team renderers, ignores the return value and leaves subscriptionDialogShown
     * untouched, so the check runs on every call.
     */
    fun openTrialExpiredScreen() {
        lifecycleScope.launchWhenResumed {
            val activity = activity
            if (activity != null) {
                TrialNavigator.showExpiredSubscriptionScreenIfNeeded(activity, AppSettings.getInstance().insensitiveKeyValueRepository)
            }
        }
    }

    /**
     * Locks the password dialog while the check runs: the spinner turns indeterminate, the field
     * is disabled and both buttons are dimmed. stopPasswordChecking reverts all three.
     */
    fun startPasswordChecking() {
        lifecycleScope.launchWhenResumed {
            progressBar?.isIndeterminate = true
            passwordEditText?.isEnabled = false
            setPasswordDialogButtonsEnabled(false)
        }
    }

    /**
     * The `as CheckBox` cast throws if the layout lacks the checkbox. The listener captures the
     * checkbox, so onReloadDialogClick reads its state at click time.
     */
    override fun showReloadDialog() {
        val dialogView = View.inflate(context, R.layout.reload_dialog_layout, null)
        val checkBox = dialogView.findViewById<View>(R.id.checkbox) as CheckBox
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
        val alertDialogFactory = AlertDialogFactory(alertDialogBuilder)

        val listener = DialogInterface.OnClickListener { dialog, which -> onReloadDialogClick(checkBox, dialog, which) }

        alertDialogFactory.deletePrompt(dialogView)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show()
    }

    fun showTeamTrialExpiredScreen() {
        lifecycleScope.launchWhenResumed {
            TermiusTrialExpiredActivity.start(requireContext())
        }
    }

    override fun getTitleResId(): Int = R.string.user_info_title

    /**
     * Sends the DigitalOcean import analytics event, then opens CloudServersActivity with that
     * flow's action string; openSettings does the same for AWS.
     */
    override fun showCloseConfirm() {
        AnalyticsTracker.getInstance().sendCloudImportEvent(AvoTracker.CloudProvider.DIGITAL_OCEAN)

        Intent(context, CloudServersActivity::class.java).apply {
            action = "action_do"
            activityResultLauncher.launch(this)
        }
    }

    /**
     * Opens UnsyncedLogoutActivity with the account-logout source extra; the shared launcher
     * ignores its result.
     */
    override fun hideChangePasswordDialog() {
        Intent(activity, UnsyncedLogoutActivity::class.java).apply {
            putExtra(UnsyncedLogoutActivity.logoutSourceKey, UnsyncedLogoutActivity.logoutFromAccountValue)
            activityResultLauncher.launch(this)
        }
    }

    override fun openSettings() {
        AnalyticsTracker.getInstance().sendCloudImportEvent(AvoTracker.CloudProvider.AWS)

        Intent(context, CloudServersActivity::class.java).apply {
            action = "action_aws"
            activityResultLauncher.launch(this)
        }
    }

    /**
     * Does nothing without an apiKey. The page address is built from a string resource and the
     * account username. If the fragment is detached or no activity handles the view intent, a
     * dialog shows the address instead.
     */
    fun showAccountManagementPage() {
        lifecycleScope.launchWhenResumed {
            val intent = Intent(Intent.ACTION_VIEW)

            val apiKey = AppSettings.getInstance().apiKey
            apiKey?.let {

                val urlString = getString(R.string.billing_address_with_email, "https://account.example/", it.username)
                intent.data = Uri.parse(urlString)

                val activity = activity

                if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
                    startActivity(intent)
                } else {
                    AlertDialog.Builder(activity)
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(urlString)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                }

            }
        }
    }

    companion object Companion {
    }

    // TeamDetailsView (the project's contract the view model calls) answered by this screen's own methods.
    override fun showServerDetails(serverName: String, address: String, port: String) = showChangeEmailDialog(serverName, address, port)
    /**
     * The given text becomes the message of a new progress dialog.
     */
    override fun showUsername(username: String) = showProgressDialog(username)
    override fun showTabIndex(tab: Int) = showFeaturePromoScreen(tab)
    /**
     * Puts the empty-password error on the 2FA password field.
     */
    override fun showImportProgress() = showEmptyPasswordError()
    /**
     * Sync progress is shown as the password dialog's checking state, started here and stopped by
     * hideSyncProgress.
     */
    override fun showSyncProgress() = startPasswordChecking()
    override fun hideSyncProgress() = stopPasswordChecking()
    /**
     * Arguments pass by position: hasSubscription becomes loggedIn, expirationDate totalDays,
     * renewalDate totalHours and trialEndDate totalMinutes. status becomes the bar percentage.
     */
    override fun showSubscriptionInfo(hasSubscription: Boolean, expirationDate: Long, renewalDate: Long, trialEndDate: Long, status: Int) =
        showPremiumUI(hasSubscription, expirationDate, renewalDate, trialEndDate, status)
    /**
     * Same positional mapping onto showTrialUI: isPremium as loggedIn, then the three counts as
     * days, hours and minutes, and period as the percentage.
     */
    override fun updateSubscriptionInfo(isPremium: Boolean, currentDate: Long, terminationDate: Long, expirationDate: Long, period: Int) =
        showTrialUI(isPremium, currentDate, terminationDate, expirationDate, period)
    /**
     * setEditable toggles the sync row and setSaveEnabled toggles the reload button, both with
     * their colors.
     */
    override fun setEditable(editable: Boolean) = updateSyncButtonState(editable)
    override fun setSaveEnabled(enabled: Boolean) = updateReloadAllButtonState(enabled)
    /**
     * The name is passed on as the token shown by the 2FA dialog.
     */
    override fun showTagName(name: String) = showDisable2faDialog(name)
    override fun hideDiscardDialog() = showSuccessfulChangeUsername()
    override fun showChangePasswordDialog() = showPasswordDialogBefore2fa()
    /**
     * The message becomes the error text on the 2FA password field.
     */
    override fun showMessage(message: String) = showPasswordError(message)
    /**
     * The message becomes the team name in premium_title.
     */
    override fun showNameError(message: String) = showTeamName(message)
    override fun onBackPressed() = showTeamTrialInfoLayout()
    override fun showDeleteSuccess() = hideTeamUI()
    override fun showSaveProgress() = showFreeLoggedInUI()
    override fun onSaveClicked() = showSubscriptionPurchasedAlreadyMessage()
    override fun hideImportProgress() = showNoSubscriptionFoundMessage()
    override fun showDeleteDialog() = showVerifyEmailDialog()
    override fun showSyncError() = update2faStatus()
    /**
     * Closes both the 2FA dialog and the current progress dialog.
     */
    override fun dismissDialog() = hideProgressDialogs()
    override fun hideCredentials() = hideSubscribeButtons()
    /**
     * Each account state type has its own renderer: OtherPlanState the team member view,
     * AccountInfo the student view, ErrorState the teacher view, ExpiredPremiumState the team
     * owner view.
     */
    override fun showHostDetails(details: OtherPlanState) = showTeamMemberUI(details)
    override fun showKeyData(accountInfo: AccountInfo) = showStudentIU(accountInfo)
    override fun showIdentityInfo(errorState: ErrorState) = showTeacherUI(errorState)
    override fun showPortInfo(expiredPremiumState: ExpiredPremiumState) = showTeamOwnerUI(expiredPremiumState)
    /**
     * The premium and team-trial states together drive showTeamTrialUI, which renders the premium
     * part through showPremiumUI.
     */
    override fun showHostAndIdentity(periodicAccountState: PeriodicAccountState, teamTrialState: TeamTrialState) =
        showTeamTrialUI(periodicAccountState, teamTrialState)
    /**
     * Retry shows the loading state with an indeterminate bar.
     */
    override fun onRetry() = showLoadingState()
    override fun showConnectionError() = openTrialExpiredScreen()
    override fun showRenewDialog() = showValidationError()
    override fun hideTitle() = hideChangePasswordButton()
    /**
     * Opens the account management page in a browser, or shows its address when no browser can
     * handle it.
     */
    override fun showSaveSuccess() = showAccountManagementPage()
    override fun showCopiedMessage() = showTeamTrialExpiredScreen()

    // Members of the contract this screen has nothing for (the view model shows these states elsewhere or not at all).
    override fun showNetworkError() {}
    override fun showEmptyMessage() {}
    override fun openSecuritySettings() {}
    override fun openTermiusStorageFlow() {}
    override fun openTwoFactorCheck() {}
    override fun clearFields() {}
    override fun hideSaveProgress() {}
    override fun refreshList() {}
    override fun showEmptyState() {}
    override fun showKeyboardError() {}
    override fun showSessionEnded() {}
    override fun showGroupName(name: String) {}
}
