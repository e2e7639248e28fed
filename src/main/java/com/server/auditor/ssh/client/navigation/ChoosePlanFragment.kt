/*
 * Shows a choice of subscription plans as swipeable slides: a tab-strip pager and a content pager
 * kept on the same page, above a bottom sheet whose buttons, warnings and back icon change with
 * the current slide. The Moxy presenter drives the screen through the view methods: initSlides
 * fills slides from the six models of buildSlides, and initViews must run after it, since it hands
 * that list to both adapters. Each page change reaches switchSlide, which sets or animates six
 * colors from previousColors to the new slide's colors and calls the slide's function0 to rebuild
 * the bottom sheet. The billing helper supplies store prices; onSkuDetailsLoaded formats them and
 * pushes them to the price buttons and the premium slide, while purchases, restores and downgrades
 * report back to the presenter. Most view methods wrap their work in launchWhenStarted, so calls
 * made while stopped wait until the fragment is started again.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.auth.SubscriptionView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider.GroupIconFactory
import com.server.auditor.ssh.client.icons.OsIconProvider.PrivateGroupIconFactory
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.presenters.teamtrial.ChoosePlanPresenter
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter
import com.server.auditor.ssh.client.subscription.BillingPrice
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter
import com.server.auditor.ssh.client.subscription.SubscriptionStateListener
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder
import com.server.auditor.ssh.client.utils.SnackbarFactory
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.MessageFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

internal class ChoosePlanFragment : MvpAppCompatFragment(R.layout.choose_plan_fragment_layout), SubscriptionStateListener,
    SubscriptionPresenter.SubscriptionUpdateListener,
    SubscriptionView {

    /**
     * Set only by updateShowBasicPlan. When true, computeInitialPage may open on page 1 or 2, the
     * tab strip uses the wider offset in its page transformer, and the single-trial premium slide
     * uses the dark-theme back arrow instead of the close icon.
     */
    private var darkTheme = true
    /**
     * Colors last applied by switchSlide, used as the start values of the next color animation.
     * The white defaults are never animated from, because the first switchSlide call takes the
     * needsFullUpdate path and sets colors directly.
     */
    private var previousColors = PlanColors(
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE,
        Color.WHITE
    )
    /**
     * The running slide color animation; switchSlide cancels it before starting a new one, so two
     * sets never write the same views at once.
     */
    private var priceAnimatorSet: AnimatorSet? = null
    /**
     * True until the first switchSlide call applies colors without animation. While true it also
     * bypasses the same-position check, so the first call runs even when the presenter already
     * holds that position, as after recreation.
     */
    private var needsFullUpdate = true
    /**
     * Written by initExpiredType; computeInitialPage and the after-team-trial slides compare it
     * with the two TRIAL_TEAM_OWNER values to pick the start page and decide whether the switch
     * warnings show.
     */
    private var expiredType: String? = null
    /**
     * Set by replacePurchaseToRestoreButton and never cleared in this class; while true, the
     * premium slides keep the restore button in place of the purchase buttons.
     */
    private var restoreInProgress = false
    /**
     * Pages in pager order, filled by initSlides. TabAdapter receives this same list, while the
     * content pager adapter gets a copy in initViews, so the two match only as long as nothing
     * changes the list afterwards.
     */
    private val slides: ArrayList<TermiusTrialExpiredPageModel> = ArrayList()

    private lateinit var callback: OnBackPressedCallback
    /**
     * Created in onCreate by initBillingHelper, before onStart and onStop touch it.
     */
    private lateinit var billingHelper: SubscriptionPresenter
    private lateinit var slidesPagerAdapter: SlidesPagerAdapter

    private val args by navArgs<ChoosePlanFragmentArgs>()
    /**
     * Built with the launch parameters from the navigation arguments; moxyPresenter ties its life
     * to this fragment's Moxy delegate.
     */
    private val presenter by moxyPresenter {
        ChoosePlanPresenter(args.launchParams)
    }

    /**
     * Every activity result is sent to the presenter and super is not called; the billing helper
     * sees a result only when billingHandleActivityResult is invoked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResultHandled(requestCode, resultCode, data)
    }

    override fun billingHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        billingHelper.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Creates the billing helper for the host activity and makes this fragment its listener. If
     * the helper already reports that it is initialized, onSkuDetailsLoaded runs at once, so
     * prices are shown without waiting for another callback.
     */
    override fun initBillingHelper() {
        billingHelper = SubscriptionPresenter(requireActivity())
        billingHelper.setListener(this)
        if (billingHelper.isInitialized) onSkuDetailsLoaded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBillingHelper()

        // Created once per fragment instance, so it outlives a recreated view, and initViews
        // attaches the same adapter again.
        slidesPagerAdapter = SlidesPagerAdapter()

        // Back presses go to the presenter instead of popping the fragment; addCallback(this)
        // binds the callback to this fragment's lifecycle.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.showPlanDetailsOrClose()
        }
        callback.isEnabled = true
    }


    override fun onResume() {
        super.onResume()
        presenter.startExpiredChecker()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregisterListener in onStop, so billing updates reach this fragment only
        // while it is started.
        billingHelper.registerListener(this)
    }

    override fun onStop() {
        super.onStop()
        billingHelper.unregisterListener(this)
    }

    /**
     * Starts a monthly purchase only when the helper is initialized, holds no purchase token and
     * has a monthly price; pendingPlan records the choice. With a token present, a snackbar
     * reports the subscription as already purchased and the presenter's confirmTeamPremium runs.
     * When there is no token but the helper is uninitialized or the price is missing, the call
     * does nothing.
     */
    override fun subscribeMonthly() {
        with(billingHelper) {
            if (isInitialized && token.isNullOrEmpty() && !getPrice("monthly").isNullOrEmpty()) {
                this@ChoosePlanFragment.pendingPlan = "monthly"
                onSubscriptionSelected("monthly")
                return
            }

            if (!TextUtils.isEmpty(token)) {
                showRestoreRequiredAlert()
                presenter.confirmTeamPremium()
            }
        }
    }

    /**
     * Same checks as subscribeMonthly, applied to the yearly plan: a purchase needs an initialized
     * helper, no token and a yearly price; otherwise a present token leads to the restore snackbar
     * and confirmTeamPremium.
     */
    override fun subscribeYearly() {
        with(billingHelper) {
            if (isInitialized && token.isNullOrEmpty() && !getPrice("yearly").isNullOrEmpty()) {
                this@ChoosePlanFragment.pendingPlan = "yearly"
                onSubscriptionSelected("yearly")
                return
            }

            if (!TextUtils.isEmpty(token)) {
                showRestoreRequiredAlert()
                presenter.confirmTeamPremium()
            }
        }
    }

    private fun onSharedGroupsListRequired() {
        // Runs in the fragment's lifecycle scope and is cancelled with it; updateSharedGroupsList
        // and the two shared-groups error methods are the view methods that show the outcome on
        // the team owner slide.
        lifecycleScope.launch {
            presenter.loadSharedGroups()
        }
    }

    private fun onTeamMembersListRequired() {
        // Same pattern for team members, whose outcome is shown through updateTeamMembersList and
        // the two team-members error methods.
        lifecycleScope.launch {
            presenter.loadTeamMembers()
        }
    }

    /**
     * Builds all six page models, keyed 0 to 5. Keys 0 to 2 are basic, premium and team for a
     * single-user trial, and keys 3 to 5 are the same plans after a team trial, with the
     * team-owner page last. Each viewType equals its key and picks the layout in
     * SlidesPagerAdapter, and each function0 sets up the bottom sheet for that page. Keys are
     * inserted in ascending order, so SparseArray.valueAt(i) returns key i, which initSlides
     * depends on.
     */
    private fun buildSlides(): SparseArray<TermiusTrialExpiredPageModel> {
        return SparseArray<TermiusTrialExpiredPageModel>().apply {
            // The color arguments follow the model's order: tab text, header background, shadow,
            // header title, content background, bottom sheet background and bottom sheet shadow.
            put(
                0,
                TermiusTrialExpiredPageModel(
                    0,
                    getString(R.string.choose_plan_basic_tab_title),
                    R.drawable.ic_basic_plan,
                    R.color.palette_dark_grey_6,
                    R.color.palette_light_grey_4,
                    R.color.palette_light_grey_3,
                    R.color.palette_light_grey_2,
                    R.color.palette_light_grey_5,
                    R.color.palette_light_grey_4,
                    R.color.palette_light_grey_3,
                    isStatusBarLight = true,
                    function0 = this@ChoosePlanFragment::updateBasicSlideAsCurrentAfterSingleTrial
                ))
            put(
                1,
                TermiusTrialExpiredPageModel(
                    1,
                    getString(R.string.choose_plan_premium_tab_title),
                    R.drawable.ic_premium_plan,
                    R.color.palette_green,
                    R.color.palette_dark_grey_2,
                    R.color.palette_dark_grey_3,
                    R.color.palette_dark_grey_6,
                    R.color.palette_dark_grey_1,
                    R.color.palette_dark_grey_2,
                    R.color.palette_dark_grey_2,
                    isStatusBarLight = false,
                    function0 = this@ChoosePlanFragment::updatePremiumSlideAsCurrentAfterSingleTrial
                ))
            put(
                2,
                TermiusTrialExpiredPageModel(
                    2,
                    getString(R.string.choose_plan_team_tab_title),
                    R.drawable.ic_team_plan,
                    R.color.palette_blue_light,
                    R.color.palette_light_grey_7,
                    R.color.palette_light_grey_4,
                    R.color.palette_dark_grey_1,
                    R.color.palette_white,
                    R.color.palette_white,
                    R.color.palette_light_grey_4,
                    isStatusBarLight = true,
                    function0 = this@ChoosePlanFragment::updateTeamSlideAsCurrentAfterSingleTrial
                ))
            // Same look as key 0, but its function0 adds the team switch warning to the basic
            // plan.
            put(
                3,
                TermiusTrialExpiredPageModel(
                    3,
                    getString(R.string.choose_plan_basic_tab_title),
                    R.drawable.ic_basic_plan,
                    R.color.palette_dark_grey_6,
                    R.color.palette_light_grey_4,
                    R.color.palette_light_grey_3,
                    R.color.palette_light_grey_2,
                    R.color.palette_light_grey_5,
                    R.color.palette_light_grey_4,
                    R.color.palette_light_grey_3,
                    isStatusBarLight = true,
                    function0 = this@ChoosePlanFragment::updateBasicFromTeamTrialSlideAsCurrentAfterTeamTrial
                ))
            // Same colors as key 1; its function0 also sets and may show the premium team warning.
            put(
                4,
                TermiusTrialExpiredPageModel(
                    4,
                    getString(R.string.choose_plan_premium_tab_title),
                    R.drawable.ic_premium_plan,
                    R.color.palette_green,
                    R.color.palette_dark_grey_2,
                    R.color.palette_dark_grey_3,
                    R.color.palette_dark_grey_6,
                    R.color.palette_dark_grey_1,
                    R.color.palette_dark_grey_2,
                    R.color.palette_dark_grey_2,
                    isStatusBarLight = false,
                    function0 = this@ChoosePlanFragment::updatePremiumSlideAsCurrentAfterTeamTrial
                ))
            // Same colors as key 2, but viewType 5 selects the team-owner layout with shared
            // groups and members, and its function0 turns the team button into a link for managing
            // the team.
            put(
                5,
                TermiusTrialExpiredPageModel(
                    5,
                    getString(R.string.choose_plan_team_tab_title),
                    R.drawable.ic_team_plan,
                    R.color.palette_blue_light,
                    R.color.palette_light_grey_7,
                    R.color.palette_light_grey_4,
                    R.color.palette_dark_grey_1,
                    R.color.palette_white,
                    R.color.palette_white,
                    R.color.palette_light_grey_4,
                    isStatusBarLight = true,
                    function0 = this@ChoosePlanFragment::updateTeamSlideAsCurrentAfterTeamTrial
                ))
        }

    }

    /**
     * Wires both pagers once the fragment is started. The tab adapter gets the live slides list
     * and a click handler that scrolls the content pager, and the initial page is computed before
     * anything is attached.
     */
    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            val tabAdapter = TabAdapter(slides) { position ->
                switchCurrentPage(position, smoothTransition = true)
            }

            val initialPage = getInitialPage()

            slidesPagerAdapter.slides.clear()
            slidesPagerAdapter.slides.addAll(slides)

            // Only the team owner page, viewType 5, shows groups and members, so both lists are
            // loaded only when that page is present.
            slides.forEach { slide ->
                if (slide.viewType == 5) {
                    onSharedGroupsListRequired()
                    onTeamMembersListRequired()
                }
            }

            view?.findViewById<ViewPager2>(ViewIds.tab_view_pager)?.adapter = tabAdapter
            // Up to three pages on each side stay attached, so with a three-page set every slide
            // stays bound, including the premium and team owner holders that receive prices and
            // lists.
            view?.findViewById<ViewPager2>(ViewIds.tab_view_pager)?.offscreenPageLimit = 3

            view?.findViewById<ViewPager2>(ViewIds.view_pager)?.adapter = slidesPagerAdapter
            view?.findViewById<ViewPager2>(ViewIds.view_pager)?.offscreenPageLimit = 3

            // switchCurrentPage defers through launchWhenStarted, while the tab pager below is
            // moved directly and without animation.
            switchCurrentPage(initialPage, smoothTransition = false)

            view?.findViewById<ViewPager2>(ViewIds.tab_view_pager)?.setCurrentItem(initialPage, false)

            val isTablet = resources.getBoolean(R.bool.isTablet)

            // Content pages fade as they leave the center. On phones the fade stops at an offset
            // of 0.3: position 0.1 gives alpha 1 - 0.1/0.42, about 0.76, and any offset of 0.3 or
            // more gives about 0.29. On tablets the fade is steep: 0.06 gives 0.5 and 0.12 gives
            // 0.
            view?.findViewById<ViewPager2>(ViewIds.view_pager)?.setPageTransformer { page, position ->
                val absolutePosition = abs(position)
                if (isTablet) {
                    page.alpha = 1.0f - absolutePosition / 0.12f
                } else {
                    page.alpha = 1.0f - min(0.3f, absolutePosition) / 0.42f
                }
            }

            // Tabs fade out and shift so that the neighbouring tabs stay visible beside the current one.
            view?.findViewById<ViewPager2>(ViewIds.tab_view_pager)?.setPageTransformer { page, position ->
                val absolutePosition = abs(position)
                // Tablet tabs fade linearly, so an offset of 0.45 gives 0.5. Phone tabs stop at
                // the 0.3 cap, so a neighbour at offset 1 keeps alpha 1 - 0.3/0.38, about 0.21.
                if (isTablet) {
                    page.alpha = 1.0f - absolutePosition / 0.9f
                } else {
                    page.alpha = 1.0f - min(0.3f, absolutePosition) / 0.38f
                }

                // The shift pulls neighbours toward the center by the page width minus twice the
                // flow width here, or minus the flow width once in the other branch. With a 1000
                // px page and a 200 px flow, a tab at position 1 moves by -600 and shows 400 px
                // from center here, or by -800 and shows at 200 px otherwise. A missing flow
                // counts as 0, which stacks all tabs in the center.
                if (darkTheme) {
                    page.translationX =
                        position * -(page.width.toFloat() - ((view?.findViewById<Flow>(ViewIds.tab_flow)?.measuredWidth
                                ?: 0) * 2.0f))
                } else {
                    page.translationX =
                        position * -(page.width.toFloat() - ((view?.findViewById<Flow>(ViewIds.tab_flow)?.measuredWidth
                                ?: 0) * 2.0f) * 0.5f)
                }
            }

            // Keeps the content pager and the tab pager on the same page.
            PagerSyncMediator(
                requireView().findViewById<ViewPager2>(ViewIds.view_pager)!!,
                requireView().findViewById<ViewPager2>(ViewIds.tab_view_pager)!!
            ) { position ->
                switchSlide(position)
            }.attach()

            // Layout changes caused by newly shown plan groups animate, while groups that a
            // function0 hides disappear without a transition.
            view?.findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)?.layoutTransition?.enableTransitionType(
                LayoutTransition.CHANGE_APPEARING
            )
            view?.findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)?.layoutTransition?.disableTransitionType(
                LayoutTransition.DISAPPEARING
            )
            view?.findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)?.layoutTransition?.disableTransitionType(
                LayoutTransition.CHANGE_DISAPPEARING
            )

            // The on-screen back button follows the same presenter path as the system back press.
            view?.findViewById<ImageView>(ViewIds.back_button)?.setOnClickListener {
                presenter.showPlanDetailsOrClose()
            }

            // Configures the bottom sheet for the page the content pager is on; slides must be
            // non-empty at this point, or the lookup throws.
            slides[requireView().findViewById<ViewPager2>(ViewIds.view_pager)!!.currentItem].function0()
        }
    }

    /**
     * Deferred until the fragment is started, so a page switch requested while stopped is applied
     * on the next start.
     */
    override fun switchCurrentPage(position: Int, smoothTransition: Boolean) {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<ViewPager2>(ViewIds.view_pager)?.setCurrentItem(position, smoothTransition)
        }
    }

    /**
     * Applies the look of slides[position]. It returns early for the already selected page unless
     * a full update is pending, and for positions past the end. The first call sets the six colors
     * and the status bar mode directly; later calls animate from previousColors. For example,
     * swiping from premium to team animates each color from premium's value to team's and switches
     * the status bar to light mode once the header animation ends.
     */
    private fun switchSlide(position: Int) {
        if ((presenter.selectedPositionValue == position && !needsFullUpdate) || (position >= slides.size)) return
        // The position is kept on the presenter, which getInitialPage reads back when the views
        // are set up again.
        presenter.selectedPositionValue = position
        val application = TermiusApplication.getAppContext()
        val currentBackground = ContextCompat.getColor(application, slides[position].backgroundColor)
        val currentShadow = ContextCompat.getColor(application, slides[position].shadowColor)
        val currentTitle = ContextCompat.getColor(application, slides[position].titleColor)
        val currentContentBackground = ContextCompat.getColor(application, slides[position].contentBackgroundColor)
        val currentBottomBackground = ContextCompat.getColor(application, slides[position].bottomBackgroundColor)
        val currentBottomShadow = ContextCompat.getColor(application, slides[position].bottomShadowColor)

        if (needsFullUpdate) {
            setHeaderBackground(currentBackground)
            updateStatusBarLight(slides[position].isStatusBarLight)
            setShadowViewBackground(currentShadow)
            setHeaderTitleColor(currentTitle)
            setViewPagerBackground(currentContentBackground)
            setBottomSheetBackground(currentBottomBackground)
            setBottomSheetShadowBackground(currentBottomShadow)
            slides[position].function0()
            needsFullUpdate = false
        } else {
            val headerBackgroundAnimator = createColorAnimator(previousColors.header, currentBackground)
            val shadowViewBackgroundAnimator = createColorAnimator(previousColors.shadow, currentShadow)
            val headerTitleColorAnimator = createColorAnimator(previousColors.title, currentTitle)
            val viewPagerBackgroundAnimator = createColorAnimator(previousColors.contentBackground, currentContentBackground)
            val bottomSheetBackgroundAnimator = createColorAnimator(previousColors.bottomBackground, currentBottomBackground)
            val bottomSheetShadowAnimator = createColorAnimator(previousColors.bottomShadow, currentBottomShadow)
            headerBackgroundAnimator.addUpdateListener { setHeaderBackground(it.animatedValue as Int) }
            // Read before the animation starts and applied only when the header color has finished
            // changing, so the status bar icons flip after the background under them.
            val isStatusBarLightNewColor = slides[position].isStatusBarLight
            headerBackgroundAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    updateStatusBarLight(isStatusBarLightNewColor)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            shadowViewBackgroundAnimator.addUpdateListener { setShadowViewBackground(it.animatedValue as Int) }
            headerTitleColorAnimator.addUpdateListener { setHeaderTitleColor(it.animatedValue as Int) }
            viewPagerBackgroundAnimator.addUpdateListener { setViewPagerBackground(it.animatedValue as Int) }
            bottomSheetBackgroundAnimator.addUpdateListener { setBottomSheetBackground(it.animatedValue as Int) }
            bottomSheetShadowAnimator.addUpdateListener { setBottomSheetShadowBackground(it.animatedValue as Int) }
            // Cancelled before being replaced; otherwise the old set would keep writing colors
            // while the new one runs.
            priceAnimatorSet?.cancel()
            priceAnimatorSet = AnimatorSet()
            priceAnimatorSet?.playTogether(headerBackgroundAnimator, headerTitleColorAnimator, viewPagerBackgroundAnimator, shadowViewBackgroundAnimator, bottomSheetBackgroundAnimator, bottomSheetShadowAnimator)
            priceAnimatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // function0 runs when the set starts, posted as a coroutine on the lifecycle
                    // scope instead of running inside the animator callback.
                    lifecycleScope.launch {
                        slides[position].function0()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            priceAnimatorSet?.start()
        }
        // Stored even if the animation is later cancelled, so the next switch animates from this
        // slide's target colors, not from a midway color.
        previousColors = PlanColors(currentBackground, currentShadow, currentTitle, currentContentBackground, currentBottomBackground, currentBottomShadow)
    }

    /**
     * The values shift position on the way: what is passed as monthlyPerYear is the yearly price
     * divided by 12, and it becomes sendPrices' yearlyMonthlyPrice, which the premium slide shows.
     */
    private fun setSubscriptionPrices(
        currencySign: String, monthly: String, monthlyPerYear: String, yearly: String,
        yearlyPerMonth: String
    ) {
        sendPrices(currencySign, monthly, monthlyPerYear, yearly, yearlyPerMonth)
    }

    /**
     * A value of -1 on the presenter means no page has been chosen yet, so the default from
     * computeInitialPage is used.
     */
    private fun getInitialPage(): Int {
        return if (presenter.selectedPositionValue != -1) {
            presenter.selectedPositionValue
        }
        else {
            computeInitialPage()
        }
    }

    /**
     * Waits until the fragment is started, then writes the two price buttons and gives the premium
     * slide its currency sign and the per-month price of yearly billing.
     */
    fun sendPrices(
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String,
    ) {
        lifecycleScope.launchWhenStarted {
            setMonthlyPrice(monthlyPrice)
            setYearlyPrice(yearlyPrice)
            slidesPagerAdapter.setPrices(currency, yearlyMonthlyPrice)
        }
    }


    /**
     * Marked for EventBus delivery; a restored subscription is handed to the presenter.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        presenter.onSubscriptionUpdated()
    }

    override fun onPurchaseCompleted() {
        presenter.onProductPurchased()
    }

    /**
     * Plan name last sent to onSubscriptionSelected by subscribeMonthly or subscribeYearly.
     */
    private var pendingPlan: String? = null

    /**
     * Runs when store prices are ready, and only while the activity is alive and both the yearly
     * and monthly prices are non-empty. It derives a per-month and a per-year amount, formats all
     * four amounts without a currency symbol, and sends them along with the symbol. For example,
     * monthly 6.00 and yearly 60.00 give monthlyPerYear 5.00 and yearlyPerMonth 72.00.
     */
    override fun onSkuDetailsLoaded() {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            if (!TextUtils.isEmpty(
                    billingHelper.getPrice(
                        "yearly"
                    )
                ) &&
                !TextUtils.isEmpty(
                    billingHelper.getPrice(
                        "monthly"
                    )
                )
            ) {
                val monthlyPriceDetails: BillingPrice =
                    billingHelper.getPriceDetails("monthly")
                val yearlyPriceDetails: BillingPrice =
                    billingHelper.getPriceDetails("yearly")
                val monthlyPerYearPrice = yearlyPriceDetails.price / 12.0
                val yearlyPerMonthPrice = monthlyPriceDetails.price * 12.0
                // The yearly plan's currency code is used for all four amounts, including the
                // monthly ones.
                val currency = Currency.getInstance(yearlyPriceDetails.currencyCode)
                // The symbol follows the device's format locale where Locale.Category exists, API
                // 24 and up, and falls back to English rules before that.
                val currencySymbol = currency.getSymbol(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Locale.getDefault(
                        Locale.Category.FORMAT
                    ) else Locale.ENGLISH
                )
                // English rules give a dot as the decimal separator and commas for grouping in
                // every device locale, so 1200.0 prints as 1,200.00. The currency symbol is
                // blanked below so that only the number remains, and trim drops any space left
                // where the symbol stood.
                val numberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
                numberFormat.currency = currency
                val decimalFormat = numberFormat as DecimalFormat
                val decimalFormatSymbols: DecimalFormatSymbols =
                    decimalFormat.decimalFormatSymbols
                decimalFormatSymbols.currencySymbol = ""
                decimalFormat.decimalFormatSymbols = decimalFormatSymbols
                val monthly = numberFormat.format(
                    monthlyPriceDetails.price
                ).trim()
                val monthlyPerYear = numberFormat.format(
                    monthlyPerYearPrice
                ).trim()
                val yearly = numberFormat.format(
                    yearlyPriceDetails.price
                ).trim()
                val yearlyPerMonth = numberFormat.format(
                    yearlyPerMonthPrice
                ).trim()
                setSubscriptionPrices(
                    currencySymbol,
                    monthly,
                    monthlyPerYear,
                    yearly,
                    yearlyPerMonth
                )
            }
        }
    }

    /**
     * ArgbEvaluator blends alpha, red, green and blue separately between the two colors; the
     * animator keeps ValueAnimator's default duration of 300 ms.
     */
    private fun createColorAnimator(
        prevColor: Int,
        nextColor: Int
    ): ValueAnimator {
        return ValueAnimator.ofObject(ArgbEvaluator(), prevColor, nextColor)
    }

    /**
     * Turns the premium bottom sheet into a restore button, and restoreInProgress keeps it that
     * way on later premium page switches. A restore needs both a purchase token and a selected
     * SKU; otherwise a snackbar reports that no subscription was found.
     */
    override fun replacePurchaseToRestoreButton() {
        lifecycleScope.launchWhenStarted {
            restoreInProgress = true
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
            view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility =
                View.VISIBLE
            view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.setOnClickListener {
                val token = billingHelper.token
                val sku = billingHelper.selectedSku
                val mappedSku = mapSkuName(sku)
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(sku)) {
                    // For example, a SKU mapped to monthly or yearly is restored through
                    // onSubscriptionSelected with that name, while any SKU mapped to old goes
                    // through onSubscribeClicked.
                    when {
                        mappedSku == "old" -> billingHelper.onSubscribeClicked()
                        else -> billingHelper.onSubscriptionSelected(mappedSku)
                    }
                } else {
                    showNoSubscriptionSnackbar()
                }
            }
        }
    }

    /**
     * Started from the fragment, so the result returns to this fragment's onActivityResult and
     * from there to the presenter with the same request code.
     */
    override fun startDowngradeToFree(requestCode: Int) {
        lifecycleScope.launchWhenStarted {
            val downgradeIntent =
                Intent(requireContext(), DowngradeToPersonalActivity::class.java)
            startActivityForResult(downgradeIntent, requestCode)
        }
    }

    /**
     * Both finish paths set the activity result before finishing, so the caller of the activity
     * sees OK here or CANCELED in finishWithFail.
     */
    override fun finishWithSuccess() {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    override fun finishWithFail() {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    /**
     * Stored only once the fragment is started; computeInitialPage and the after-team-trial slides
     * read it, and reads made before that see null.
     */
    override fun initExpiredType(expiredType: String) {
        lifecycleScope.launchWhenStarted {
            this@ChoosePlanFragment.expiredType = expiredType
        }
    }

    /**
     * The adapter keeps the list and passes it on to the team owner slide if one is bound.
     */
    override fun updateTeamMembersList(teamMembers: List<TeamMember>) {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.setTeamMembers(teamMembers)
        }
    }

    override fun updateSharedGroupsList(sharedGroups: List<GroupItem>) {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.setSharedGroups(sharedGroups)
        }
    }

    override fun updateHeaderTitleText(text: String) {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<AppCompatTextView>(ViewIds.header_title)?.text = text
        }
    }

    /**
     * Adds the light status bar flag when light is true. Otherwise it clears the flag with xor,
     * but only if it is set, because xor on an unset bit would set it. For example, visibility
     * 0x2010 with light false becomes 0x0010. Below API 23 nothing changes.
     */
    fun updateStatusBarLight(light: Boolean) {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                val mWindow = it.window
                val mSystemUiVisibility = mWindow.decorView.systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mWindow.decorView.systemUiVisibility =
                        if (light) mSystemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        else if (mSystemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0) mSystemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        else mSystemUiVisibility
                }
            }
        }
    }

    /**
     * Each of the four error methods reaches the team owner slide only while it is bound; with no
     * bound holder the call has no visible effect.
     */
    override fun showSharedGroupsFetchingError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showSharedGroupsError()
        }
    }

    override fun showSharedGroupsFetchingNetworkError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showSharedGroupsNetworkError()
        }
    }

    override fun showTeamMembersFetchingError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showTeamMembersError()
        }
    }

    override fun showTeamMembersFetchingNetworkError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showTeamMembersNetworkError()
        }
    }

    /**
     * Premium confirmations use the dark dialog theme, and the button listeners come from the
     * presenter, which decides what each choice does.
     */
    override fun showSwitchToPremiumYearlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener,
    ) {
        lifecycleScope.launchWhenStarted {
            val builder =
                MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.ChoosePlanAlertDialogTheme_Dark
                )
            builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
            builder.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            builder.setNegativeButton(R.string.cancel, negativeClickListener)
            builder.show()
        }
    }

    override fun showSwitchToPremiumMonthlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener,
    ) {
        lifecycleScope.launchWhenStarted {
            val builder =
                MaterialAlertDialogBuilder(
                    requireContext(),
                    R.style.ChoosePlanAlertDialogTheme_Dark
                )
            builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
            builder.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            builder.setNegativeButton(R.string.cancel, negativeClickListener)
            builder.show()
        }
    }

    /**
     * The basic confirmation uses the non-dark dialog theme and otherwise matches the premium
     * dialogs.
     */
    override fun showSwitchToBasicConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener,
    ) {
        lifecycleScope.launchWhenStarted {
            val builder = MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme)
            builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
            builder.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            builder.setNegativeButton(R.string.cancel, negativeClickListener)
            builder.show()
        }
    }

    /**
     * Shown once the fragment is started, anchored to the bottom sheet container.
     */
    fun showRestoreRequiredAlert() {
        lifecycleScope.launchWhenStarted {
            SnackbarFactory.makeSnackbar(
                activity,
                view?.findViewById(ViewIds.bottom_sheet_container),
                R.string.subscription_purchased_already,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Stored at once, not deferred like most view methods, so it affects the initial page only if
     * it arrives before initViews computes it.
     */
    override fun updateShowBasicPlan(showBasic: Boolean) {
        darkTheme = showBasic
    }

    /**
     * Picks models by index into buildSlides: ids 0, 1 and 2 give the single-trial basic, premium
     * and team pages, and 3, 4 and 5 give the after-team-trial set. Ids must be within 0 to 5. The
     * existing content is replaced, and initViews has to run afterwards to hand the list to the
     * pagers.
     */
    override fun initSlides(ids: ArrayList<Int>) {
        lifecycleScope.launchWhenStarted {
            val pages = buildSlides()
            slides.clear()
            ids.forEach {
                slides.add(pages.valueAt(it))
            }
        }
    }

    /**
     * Opens on the first page when darkTheme is false or there are fewer than two slides, on page
     * 2 for the two team owner trial types, and on page 1 otherwise. For example, darkTheme true,
     * three slides and expiredType TRIAL_TEAM_OWNER give 2.
     */
    private fun computeInitialPage(): Int {
        return if (!darkTheme || slides.size < 2) 0
        else if (expiredType == "TRIAL_TEAM_OWNER" || expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") 2
        else 1
    }

    /**
     * Tab strip adapter. Its list is the fragment's slides list itself, and stable IDs come from
     * each page's title hash.
     */
    private class TabAdapter(private val pages: ArrayList<TermiusTrialExpiredPageModel>, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<TabViewHolder>() {
        init {
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            return pages.size
        }

        override fun getItemId(position: Int): Long {
            return pages[position].text.hashCode().toLong()
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            val tabTextColor = ContextCompat.getColor(holder.textView.context, pages[position].textColor)
            holder.iconView.setImageResource(pages[position].icon)
            holder.textView.text = pages[position].text
            holder.textView.setTextColor(tabTextColor)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.choose_plan_tab_layout, parent, false)
            val holder = TabViewHolder(inflatedView)
            // The listener is set once per holder and reads bindingAdapterPosition at click time,
            // so a recycled holder reports its current page.
            holder.itemView.findViewById<View>(ViewIds.clickable_layout)!!.setOnClickListener { onClick(holder.bindingAdapterPosition) }
            return holder
        }
    }

    private class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<View>(R.id.tab_icon) as ImageView
        val textView = itemView.findViewById<View>(R.id.tab_text) as TextView
    }

    /**
     * Callers fill teamMembers and then notify the adapter; each row shows only the member's
     * email.
     */
    private class TeamMembersAdapter : RecyclerView.Adapter<InviteMemberViewHolder>() {
        val teamMembers = ArrayList<TeamMember>()

        override fun getItemCount(): Int {
            return teamMembers.size
        }

        override fun onBindViewHolder(holder: InviteMemberViewHolder, position: Int) {
            val member = teamMembers[position]
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.member_email)!!.text = member.email
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteMemberViewHolder {
            val inflatedView =
                LayoutInflater.from(parent.context).inflate(R.layout.expired_member_item_layout, parent, false)
            val holder = InviteMemberViewHolder(inflatedView)
            return holder
        }
    }

    /**
     * Base holder, also used for any viewType outside 0 to 5.
     */
    private open class SlideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class BasicSlideViewHolder(itemView: View) : SlideViewHolder(itemView)

    private class PremiumSlideViewHolder(itemView: View) : SlideViewHolder(itemView) {
        /**
         * Writes the currency sign and the yearly plan's per-month price into the premium layout.
         */
        fun setPrices(currency: String, yearlyMonthlyPrice: String) {
            itemView.findViewById<AppCompatTextView>(ViewIds.currency_sign)!!.text = currency
            itemView.findViewById<AppCompatTextView>(ViewIds.premium_adv_price)!!.text = yearlyMonthlyPrice
        }
    }

    private class TeamSlideViewHolder(itemView: View) : SlideViewHolder(itemView)

    private class TeamOwnerSlideViewHolder(itemView: View) : SlideViewHolder(itemView) {
        /**
         * Hides the loading wheel, then either hides the subtitle for an empty list or shows the
         * list with a new adapter, spacing and layout manager. The list passed in is the pager
         * adapter's own sharedGroups list, so later setSharedGroups calls refill it in place.
         */
        fun setSharedGroups(sharedGroups: ArrayList<GroupItem>) {
            itemView.findViewById<ProgressWheel>(ViewIds.shared_groups_fetching_progress)!!.visibility = View.GONE
            if (sharedGroups.isEmpty()) {
                itemView.findViewById<AppCompatTextView>(ViewIds.shared_groups_subtitle)!!.visibility = View.GONE
            } else {
                itemView.findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.visibility = View.VISIBLE
                val verticalSpacing = itemView.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
                val sharedGroupsAdapter = SharedGroupsAdapter(sharedGroups)
                itemView.findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.addItemDecoration(
                    SpacingItemDecoration(0,
                    verticalSpacing))
                itemView.findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.adapter = sharedGroupsAdapter
                itemView.findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.layoutManager = LinearLayoutManager(itemView.findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.context)
            }
        }

        /**
         * Same flow for team members, with the list copied into a fresh TeamMembersAdapter.
         */
        fun setTeamMembers(teamMembers: ArrayList<TeamMember>) {
            itemView.findViewById<ProgressWheel>(ViewIds.team_members_fetching_progress)!!.visibility = View.GONE
            if (teamMembers.isEmpty()) {
                itemView.findViewById<AppCompatTextView>(ViewIds.team_members_subtitle)!!.visibility = View.GONE
            } else {
                itemView.findViewById<RecyclerView>(ViewIds.team_members_list)!!.visibility = View.VISIBLE
                val teamMembersAdapter = TeamMembersAdapter()
                teamMembersAdapter.teamMembers.clear()
                teamMembersAdapter.teamMembers.addAll(teamMembers)
                teamMembersAdapter.notifyDataSetChanged()
                val verticalSpacing = itemView.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
                itemView.findViewById<RecyclerView>(ViewIds.team_members_list)!!.addItemDecoration(SpacingItemDecoration(0,
                    verticalSpacing))
                itemView.findViewById<RecyclerView>(ViewIds.team_members_list)!!.adapter = teamMembersAdapter
                itemView.findViewById<RecyclerView>(ViewIds.team_members_list)!!.layoutManager = LinearLayoutManager(itemView.findViewById<RecyclerView>(ViewIds.shared_groups_list)!!.context)
            }
        }

        /**
         * Each error method stops its wheel and shows a text: the network message for network
         * failures, and a list-specific message otherwise.
         */
        fun showSharedGroupsNetworkError() {
            itemView.findViewById<ProgressWheel>(ViewIds.shared_groups_fetching_progress)!!.visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(ViewIds.shared_groups_error)!!.text = itemView.context.getString(R.string.network_is_unreachable)
            itemView.findViewById<AppCompatTextView>(ViewIds.shared_groups_error)!!.visibility = View.VISIBLE
        }

        fun showSharedGroupsError() {
            itemView.findViewById<ProgressWheel>(ViewIds.shared_groups_fetching_progress)!!.visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(ViewIds.shared_groups_error)!!.text =
                itemView.context.getString(R.string.could_not_retrieve_the_list_of_your_shared_groups)
            itemView.findViewById<AppCompatTextView>(ViewIds.shared_groups_error)!!.visibility = View.VISIBLE
        }

        fun showTeamMembersNetworkError() {
            itemView.findViewById<ProgressWheel>(ViewIds.team_members_fetching_progress)!!.visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.text = itemView.context.getString(R.string.network_is_unreachable)
            itemView.findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.visibility = View.VISIBLE
        }

        fun showTeamMembersError() {
            itemView.findViewById<ProgressWheel>(ViewIds.team_members_fetching_progress)!!.visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.text =
                itemView.context.getString(R.string.could_not_retrieve_the_list_of_your_team_members)
            itemView.findViewById<AppCompatTextView>(ViewIds.team_members_error)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Content pager adapter. Each onCreateViewHolder call inflates all four plan layouts and wraps
     * the one matching viewType: 0 and 3 basic, 1 and 4 premium, 2 team, 5 team owner.
     */
    private class SlidesPagerAdapter : RecyclerView.Adapter<ChoosePlanFragment.SlideViewHolder>() {
        val slides = ArrayList<TermiusTrialExpiredPageModel>()
        private val sharedGroups = ArrayList<GroupItem>()
        private val teamMembers = ArrayList<TeamMember>()
        /**
         * Weak references to the last bound team owner and premium holders, which receive updates
         * directly. Group and member lists are also kept here, but prices are not, so calling
         * setPrices before a premium page is bound leaves no trace.
         */
        private var sharedGroupsHolder: WeakReference<TeamOwnerSlideViewHolder>? = null
        private var premiumHolder: WeakReference<PremiumSlideViewHolder>? = null

        init {
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            val basic = inflater.inflate(R.layout.basic_price_plan_fragment, parent, false)
            val premium = inflater.inflate(R.layout.premium_price_plan_fragment, parent, false)
            val team = inflater.inflate(R.layout.team_price_plan_fragment, parent, false)
            val teamTrialExpired =
                inflater.inflate(R.layout.team_trial_expired_plan_fragment, parent, false)

            // Layout changes inside the team owner page animate without also animating the pager
            // and its parents.
            teamTrialExpired.findViewById<ConstraintLayout>(R.id.animated_layout)!!.layoutTransition.setAnimateParentHierarchy(false)

            return when (viewType) {
                0 -> BasicSlideViewHolder(basic)
                1 -> PremiumSlideViewHolder(premium)
                2 -> TeamSlideViewHolder(team)
                3 -> BasicSlideViewHolder(basic)
                4 -> PremiumSlideViewHolder(premium)
                5 -> TeamOwnerSlideViewHolder(teamTrialExpired)
                else -> SlideViewHolder(basic)
            }
        }

        override fun getItemCount(): Int {
            return slides.size
        }

        override fun getItemId(position: Int): Long {
            // The stable ID is the hash of the page title, the same scheme TabAdapter uses.
            return slides[position].text.hashCode().toLong()
        }

        override fun getItemViewType(position: Int): Int {
            return slides[position].viewType
        }

        fun setSharedGroups(sharedGroups: List<GroupItem>) {
            this.sharedGroups.clear()
            this.sharedGroups.addAll(sharedGroups)
            sharedGroupsHolder?.get()?.setSharedGroups(this.sharedGroups)
        }

        fun setTeamMembers(teamMembers: List<TeamMember>) {
            this.teamMembers.clear()
            this.teamMembers.addAll(teamMembers)
            sharedGroupsHolder?.get()?.setTeamMembers(this.teamMembers)
        }

        fun showSharedGroupsError() {
            sharedGroupsHolder?.get()?.showSharedGroupsError()
        }

        fun showSharedGroupsNetworkError() {
            sharedGroupsHolder?.get()?.showSharedGroupsNetworkError()
        }

        fun showTeamMembersError() {
            sharedGroupsHolder?.get()?.showTeamMembersError()
        }

        fun showTeamMembersNetworkError() {
            sharedGroupsHolder?.get()?.showTeamMembersNetworkError()
        }

        fun setPrices(currency: String, yearlyMonthlyPrice: String) {
            premiumHolder?.get()?.setPrices(currency, yearlyMonthlyPrice)
        }

        /**
         * Binding a team owner page records it and shows both loading wheels again; lists already
         * loaded are not re-applied here. Binding a premium page records it for setPrices.
         */
        override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
            when (holder) {
                is TeamOwnerSlideViewHolder -> {
                    sharedGroupsHolder = WeakReference(holder)
                    holder.itemView.findViewById<ProgressWheel>(ViewIds.team_members_fetching_progress)!!.visibility = View.VISIBLE
                    holder.itemView.findViewById<ProgressWheel>(ViewIds.shared_groups_fetching_progress)!!.visibility = View.VISIBLE
                }

                is PremiumSlideViewHolder -> {
                    premiumHolder = WeakReference(holder)
                }

            }
        }
    }


    /**
     * Team page after a team trial: shows the team group, hides the other groups, the restore
     * button and both warnings, and tints the back arrow blue. The team button opens the account
     * billing page for the current username in a browser, or shows the address in a dialog when no
     * app can open it.
     */
    private fun updateTeamSlideAsCurrentAfterTeamTrial() {
        view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility = View.VISIBLE

        if (view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility = View.GONE
        }

        if (view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
        }

        view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility = View.GONE

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setImageResource(R.drawable.ic_action_back_dark_theme)
        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setSupportImageTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireView().findViewById<AppCompatImageView>(
                        ViewIds.back_button
                    )!!.context,
                    R.color.palette_blue_light
                )
            )
        )

        hideBasicWarning()
        hidePremiumWarning()

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.visibility = View.VISIBLE

        view?.findViewById<MaterialButton>(ViewIds.team_plan_button)?.setText(R.string.team_trial_expired_manage_team)
        view?.findViewById<MaterialButton>(ViewIds.team_plan_button)?.setOnClickListener {
            val apiKey = AppSettings.getInstance().apiKey
            val intent = Intent(Intent.ACTION_VIEW)
            // An absent API key leaves the username empty, and the page is still opened.
            val username = apiKey?.username ?: ""
            val url = getString(R.string.billing_address_with_email, "https://account.example/", username)
            intent.data = Uri.parse(url)
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                requireActivity().startActivity(intent)
            }
            else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(url)
                    .setPositiveButton(
                        android.R.string.ok, null
                    )
                    .show()
            }
        }
    }

    /**
     * Team page after a single trial: the same group and back-button changes as the team trial
     * version, without touching the warnings, and the button starts team creation after sending a
     * create-new-team analytics event.
     */
    private fun updateTeamSlideAsCurrentAfterSingleTrial() {
        view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility = View.VISIBLE

        if (view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility = View.GONE
        }

        if (view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
        }

        view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility = View.GONE

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setImageResource(R.drawable.ic_action_back_dark_theme)
        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setSupportImageTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireView().findViewById<AppCompatImageView>(
                        ViewIds.back_button
                    )!!.context,
                    R.color.palette_blue_light
                )
            )
        )

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.visibility = View.VISIBLE

        view?.findViewById<MaterialButton>(ViewIds.team_plan_button)?.setText(R.string.choose_plan_create_a_new_team)
        view?.findViewById<MaterialButton>(ViewIds.team_plan_button)?.setOnClickListener {
            AnalyticsTracker.getInstance().sendCreateNewTeamEvent()
            // Started through the activity, so the result goes to the activity's onActivityResult,
            // not to this fragment's.
            activity?.startActivityForResult(
                Intent(
                    activity,
                    TeamCreationActivity::class.java
                ), REQUEST_CODE_TEAM_CREATION
            )
        }
    }

    /**
     * Premium page after a single trial. A pending restore keeps the restore button; otherwise the
     * purchase group replaces the other groups. The back icon is the dark arrow or a close icon
     * depending on darkTheme, and it is always tinted green.
     */
    private fun updatePremiumSlideAsCurrentAfterSingleTrial() {
        if (restoreInProgress) {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
            view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility =
                View.VISIBLE
        } else {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.VISIBLE
            if (view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility == View.VISIBLE) {
                view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility = View.GONE
            }
            if (view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility == View.VISIBLE) {
                view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility = View.GONE
            }
            view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility =
                View.GONE
        }

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setImageResource(
            if (darkTheme) R.drawable.ic_action_back_dark_theme else R.drawable.ic_close_black_24dp
        )

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setSupportImageTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireView().findViewById<AppCompatImageView>(
                        ViewIds.back_button
                    )!!.context,
                    R.color.palette_green
                )
            )
        )

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.visibility = View.VISIBLE
    }

    /**
     * Premium page after a team trial: the same group handling, plus a warning whose
     * members-lose-data phrase is bold. The warning is hidden for
     * TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS and shown for every other type.
     */
    private fun updatePremiumSlideAsCurrentAfterTeamTrial() {
        if (restoreInProgress) {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
            view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility =
                View.VISIBLE
        } else {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.VISIBLE
            if (view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility == View.VISIBLE) {
                view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility = View.GONE
            }
            if (view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility == View.VISIBLE) {
                view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility = View.GONE
            }
            view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility =
                View.GONE
        }

        view?.findViewById<AppCompatTextView>(ViewIds.premium_plan_warning)
            ?.setText(buildSwitchWarningText(R.string.choose_plan_switch_premium_team_warning), TextView.BufferType.SPANNABLE)

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setImageResource(R.drawable.ic_action_back_dark_theme)

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.setSupportImageTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireView().findViewById<AppCompatImageView>(
                        ViewIds.back_button
                    )!!.context,
                    R.color.palette_green
                )
            )
        )

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.visibility = View.VISIBLE

        if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            hidePremiumWarning()
            hideBasicWarning()
        } else {
            showPremiumWarning()
            hideBasicWarning()
        }
    }

    /**
     * These four helpers only toggle visibility; the warning text is set by the slide functions.
     */
    private fun hidePremiumWarning() {
        view?.findViewById<AppCompatTextView>(ViewIds.premium_plan_warning)?.visibility = View.GONE
    }

    private fun showPremiumWarning() {
        view?.findViewById<AppCompatTextView>(ViewIds.premium_plan_warning)?.visibility = View.VISIBLE
    }

    private fun hideBasicWarning() {
        view?.findViewById<AppCompatTextView>(ViewIds.basic_plan_warning)?.visibility = View.GONE
    }

    private fun showBasicWarning() {
        view?.findViewById<AppCompatTextView>(ViewIds.basic_plan_warning)?.visibility = View.VISIBLE
    }

    /**
     * Anchored to the root view; nothing is shown when the view is gone.
     */
    private fun showNoSubscriptionSnackbar() {
        val view = view
        if (view != null) {
            SnackbarFactory.makeSnackbar(activity, view, R.string.no_subscription_found_snackbar, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Basic page after a single trial: hides the back button and routes the basic button to the
     * presenter; no warning text is set here.
     */
    private fun updateBasicSlideAsCurrentAfterSingleTrial() {
        view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility = View.VISIBLE

        if (view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
        }

        if (view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility = View.GONE
        }

        view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility = View.GONE

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.visibility = View.GONE

        view?.findViewById<View>(ViewIds.basic_plan_button)?.setOnClickListener {
            presenter.onSwitchToBasicClicked()
        }
    }

    /**
     * Basic page after a team trial: like the single-trial version plus the basic team warning,
     * which is shown unless expiredType is the WITHOUT_MEMBERS_AND_SHARED_GROUPS type.
     */
    private fun updateBasicFromTeamTrialSlideAsCurrentAfterTeamTrial() {
        view?.findViewById<Group>(ViewIds.basic_plan_group)?.visibility = View.VISIBLE

        if (view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.premium_plan_group)?.visibility = View.GONE
        }

        if (view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility == View.VISIBLE) {
            view?.findViewById<Group>(ViewIds.team_plan_group)?.visibility = View.GONE
        }

        view?.findViewById<AppCompatTextView>(ViewIds.basic_plan_warning)?.setText(
            buildSwitchWarningText(R.string.choose_plan_switch_basic_team_warning),
            TextView.BufferType.SPANNABLE)
        view?.findViewById<MaterialButton>(ViewIds.restore_subscription_button)?.visibility = View.GONE

        view?.findViewById<AppCompatImageView>(ViewIds.back_button)?.visibility = View.GONE

        view?.findViewById<View>(ViewIds.basic_plan_button)?.setOnClickListener {
            presenter.onSwitchToBasicClicked()
        }

        if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            hidePremiumWarning()
            hideBasicWarning()
        } else {
            hidePremiumWarning()
            showBasicWarning()
        }
    }

    /**
     * The tab pager shares the header color and the status bar follows it, so each animation frame
     * also queues a status bar update.
     */
    private fun setHeaderBackground(color: Int) {
        view?.findViewById<View>(ViewIds.header_background_view)?.setBackgroundColor(color)
        view?.findViewById<ViewPager2>(ViewIds.tab_view_pager)?.setBackgroundColor(color)
        updateStatusBarColor(color)
    }

    private fun setShadowViewBackground(color: Int) {
        view?.findViewById<View>(ViewIds.shadow_view)?.setBackgroundColor(color)
    }

    private fun setHeaderTitleColor(color: Int) {
        view?.findViewById<AppCompatTextView>(ViewIds.header_title)?.setTextColor(color)
    }

    private fun setViewPagerBackground(color: Int) {
        view?.findViewById<ViewPager2>(ViewIds.view_pager)?.setBackgroundColor(color)
    }

    private fun setBottomSheetBackground(color: Int) {
        view?.findViewById<View>(ViewIds.bottom_sheet_background)?.setBackgroundColor(color)
    }

    private fun setBottomSheetShadowBackground(color: Int) {
        view?.findViewById<View>(ViewIds.bottom_sheet_container_shadow)?.setBackgroundColor(color)
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the window paint statusBarColor.
     */
    private fun updateStatusBarColor(color: Int) {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                val mWindow = it.window
                mWindow.statusBarColor = color
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
    }

    /**
     * Two-line button text: the price at 18 dp, then the per-month label at 12 dp. For example,
     * price 6.00 gives an 18 dp span over characters 0 to 4 and a 12 dp span from 4 to the end,
     * covering the newline and the label. A null price falls back to the string resource.
     */
    private fun setMonthlyPrice(price: String?) {
        val monthlySpannableText = SpannableStringBuilder()
        val monthlyFirstLineText = price ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val monthlySecondLineText = getString(R.string.premium_price_plan_button_per_month)

        monthlySpannableText.append(monthlyFirstLineText).append("\n")
        monthlySpannableText.setSpan(
            AbsoluteSizeSpan(18, true),
            0,
            monthlyFirstLineText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        monthlySpannableText.append(monthlySecondLineText)
        monthlySpannableText.setSpan(
            AbsoluteSizeSpan(12, true), monthlyFirstLineText.length, monthlySpannableText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        view?.findViewById<MaterialButton>(ViewIds.monthly_subscription)?.setText(
            monthlySpannableText,
            TextView.BufferType.SPANNABLE
        )
        // The monthly button goes to handlePremiumClick, while the yearly button goes to
        // onSwitchToPremiumClicked.
        view?.findViewById<MaterialButton>(ViewIds.monthly_subscription)?.setOnClickListener {
            presenter.handlePremiumClick()
        }
    }

    private fun setYearlyPrice(price: String?) {
        val yearlySpannableText = SpannableStringBuilder()
        // The yearly button's second line uses the same per-month label as the monthly button.
        val monthlySecondLineText = getString(R.string.premium_price_plan_button_per_month)

        val yearlyFirstLineText = price ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        yearlySpannableText.append(yearlyFirstLineText).append("\n")
        yearlySpannableText.setSpan(
            AbsoluteSizeSpan(18, true),
            0,
            yearlyFirstLineText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        yearlySpannableText.append(monthlySecondLineText)
        yearlySpannableText.setSpan(
            AbsoluteSizeSpan(12, true), yearlyFirstLineText.length, yearlySpannableText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        view?.findViewById<MaterialButton>(ViewIds.yearly_subscription)?.setText(
            yearlySpannableText,
            TextView.BufferType.SPANNABLE
        )

        view?.findViewById<MaterialButton>(ViewIds.yearly_subscription)?.setOnClickListener {
            presenter.onSwitchToPremiumClicked()
        }
    }


    // Maps a purchased SKU to the plan name used by the billing helper; unknown SKUs are legacy plans.
    private fun mapSkuName(sku: String): String {
        // Only the two listed SKUs keep a plan name; any other SKU becomes old, which the restore
        // button sends through onSubscribeClicked.
        return when (sku) {
            "monthly_v5_9.99" -> "monthly"
            "annual_v5_99.00" -> "yearly"
            else -> "old"
        }
    }

    /**
     * Bolds the first occurrence of the members-lose-data phrase inside the warning; if the phrase
     * is absent, the text is returned unstyled.
     */
    private fun buildSwitchWarningText(warningResource: Int): Spannable {
        val warningText = SpannableStringBuilder(getString(warningResource))
        val boldText = getString(R.string.choose_plan_switch_members_will_lose_data)
        val spanStart = warningText.indexOf(boldText)
        if (spanStart >= 0) {
            warningText.setSpan(StyleSpan(Typeface.BOLD), spanStart, spanStart + boldText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return warningText
    }

    companion object {

        /**
         * Request code passed to the activity when starting team creation.
         */
        private const val REQUEST_CODE_TEAM_CREATION = 6273

    }

    /**
     * Lists shared groups on the team owner page. Item IDs hash the string group plus the database
     * ID, and onCreateViewHolder ignores viewType, so every holder is a SharedGroupViewHolder.
     */
    private class SharedGroupsAdapter(private val containerList: ArrayList<GroupItem>) : SelectableRecyclerAdapter<BaseViewHolder<*>>(){
        init {
            setHasStableIds(true)
        }

        private fun getGroupId(model: GroupDBModel): Long {
            return ("group" + model.idInDatabase).hashCode().toLong()
        }

        override fun getItemCount(): Int {
            return containerList.size
        }

        override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
            val obj = containerList[position]

            if (holder is SharedGroupViewHolder) {
                holder.bind(obj, isSelected(position))
            }
            else {
                throw IllegalArgumentException("Incorrect usage of this adapter class.")
            }
        }

        override fun getItemViewType(position: Int): Int {
            return containerList[position].type
        }

        override fun getItemId(position: Int): Long {
            return getGroupId(containerList[position].group)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<*> {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.shared_group_item_layout, parent, false)
            return SharedGroupViewHolder(view)
        }

        private class SharedGroupViewHolder(view: View) : BaseViewHolder<GroupItem>(view) {

            /**
             * Shows the title, the shared or private group icon, and a host count formatted with
             * MessageFormat from the plurals template, so a group with 3 nested hosts fills the
             * template's first argument with 3.
             */
            override fun bind(item: GroupItem, isSelected: Boolean) {
                val context = itemView.context
                val model = item.group

                itemView.findViewById<AppCompatTextView>(ViewIds.header_text)!!.text = model.title

                if (item.group.isShared) {
                    itemView.findViewById<AppCompatImageView>(ViewIds.swivel_check)!!.setImageDrawable(GroupIconFactory.create(context))
                }
                else {
                    itemView.findViewById<AppCompatImageView>(ViewIds.swivel_check)!!.setImageDrawable(
                        PrivateGroupIconFactory.create(context)
                    )
                }

                val groupHostsCountTemplate = context.resources.getString(R.string.hosts_plurals)
                val groupHostsCountText = MessageFormat.format(groupHostsCountTemplate, model.countAllNestedHosts)
                itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)!!.text = groupHostsCountText
            }
        }
    }

    /**
     * One plan page: viewType picks the layout, text is the tab title and the source of the stable
     * ID, the color fields are color resource IDs resolved when shown, and function0 configures
     * the bottom sheet for the page.
     */
    data class TermiusTrialExpiredPageModel(
        val viewType: Int,
        val text: String,
        val icon: Int,
        val textColor: Int,
        val backgroundColor: Int,
        val shadowColor: Int,
        val titleColor: Int,
        val contentBackgroundColor: Int,
        val bottomBackgroundColor: Int,
        val bottomShadowColor: Int,
        val isStatusBarLight: Boolean,
        val function0: () -> Unit
    )

    /**
     * Runs the bottom sheet setup for the given page; the index must be within slides.
     */
    fun slideClick(position: Int) {
        slides[position].function0.invoke()
    }

    /**
     * Direct price update, not deferred: both buttons get the formatted prices, and both footers
     * use the yearly footer template, filled with the yearly and monthly billing amounts
     * respectively. The premium slide receives the unformatted yearlyPrice.
     */
    override fun updatePriceTexts(
        currency: String,
        monthlyPrice: String,
        yearlyPrice: String,
        yearlyBillingAmount: String,
        monthlyBillingAmount: String
    ) {
        val formattedMonthlyPrice = SubscriptionUtils.formatPrice(currency, monthlyPrice)
        val formattedYearlyPrice = SubscriptionUtils.formatPrice(currency, yearlyPrice)

        setMonthlyPrice(formattedMonthlyPrice)
        setYearlyPrice(formattedYearlyPrice)

        (view?.findViewById<View>(ViewIds.bill_yearly_footer) as AppCompatTextView).text =
            getString(R.string.choose_plans_yearly_footer, currency, yearlyBillingAmount)

        (view?.findViewById<View>(ViewIds.bill_monthly_footer) as AppCompatTextView).text =
            getString(R.string.choose_plans_yearly_footer, currency, monthlyBillingAmount)

        slidesPagerAdapter.setPrices(currency, yearlyPrice)
    }

    /**
     * Function object that returns the fragment's arguments and throws an IllegalStateException
     * naming the fragment when they are null.
     */
    private class FragmentArguments(private val fragment: Fragment) : () -> Bundle {
        override fun invoke(): Bundle =
            fragment.arguments ?: throw IllegalStateException("Fragment ${fragment} has null arguments")
    }

    /**
     * Follows scroll offsets to switch slide colors at the midpoint of a swipe, and reports each
     * selected page to the presenter for tracking.
     */
    private class PageChangeListener(
        private val fragment: ChoosePlanFragment
    ) : ViewPager2.OnPageChangeCallback() {

        private var position: Float = 0f

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Adding 0.5 makes the truncation below round to the nearest page
            this.position = position + positionOffset + 0.5f
            // For example, page 1 with offset 0.6 gives 2.1 and switches to slide 2, while offset
            // 0.4 gives 1.9 and stays on slide 1.
            fragment.switchSlide(this.position.toInt())
        }

        override fun onPageSelected(position: Int) {
            fragment.presenter.trackTrialStart(position)
        }
    }

    /**
     * Page-number handler that scrolls the content pager only when user swiping is disabled on it.
     */
    private class PageSelectedHandler(private val fragment: ChoosePlanFragment) : (Int) -> Unit {

        override fun invoke(pageNumber: Int) {
            scrollToPage(pageNumber)
        }

        private fun scrollToPage(pageNumber: Int) {
            val pager = fragment.view?.findViewById<View>(ViewIds.view_pager) as ViewPager2
            if (!pager.isUserInputEnabled) {
                fragment.switchCurrentPage(pageNumber, true)
            }
        }
    }
}
