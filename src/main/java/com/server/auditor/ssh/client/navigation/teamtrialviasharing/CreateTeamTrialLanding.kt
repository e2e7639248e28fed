/*
 * Shows the team-trial onboarding landing screen and turns the presenter's decisions into button
 * setup, navigation and activity results. The Moxy presenter is built from navigation arguments
 * and calls back through the GroupSelectionView methods. Each callback defers its work with
 * launchWhenResumed, so view lookups, navigation and finishing run only while the fragment is
 * resumed. Back presses reach the presenter through a dispatcher callback added in onCreate and
 * removed in onDestroy. The screen ends either with a group id result or a cancellation.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.GroupSelectionView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialLandingPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialLanding :
    MvpAppCompatFragment(R.layout.create_team_trial_landing),
    GroupSelectionView {

    /**
     * Parsed on first access from the bundle that LandingArgumentsProvider supplies for this
     * fragment, not from a hand-read arguments bundle.
     */
    private val args: CreateTeamTrialLandingArgs by NavArgsLazy(
        CreateTeamTrialLandingArgs::class,
        LandingArgumentsProvider(this)
    )

    /**
     * The factory reads args, so the navigation arguments must be resolvable when Moxy first
     * creates the presenter.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialLandingPresenter(
            args.sharingGroupId,
            args.groupNameKey,
            args.sharingKey
        )
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The main button's label, icon and action depend on teamTrialActive. The back arrow always
     * cancels the flow directly and does not go through presenter.onBackPressed.
     */
    override fun initView(teamTrialActive: Boolean) {
        lifecycleScope.launchWhenResumed {
            initViewPager()
            with(requireView().findViewById<MaterialButton>(ViewIds.share_group)!!) {
                if (teamTrialActive) {
                    text = this@CreateTeamTrialLanding.resources.getString(
                        R.string.ttvs_onboarding_screen_create_a_team_button
                    )
                    // The active state shows text only, while the expired state uses a trailing
                    // link icon.
                    setIcon(null)
                    setOnClickListener {
                        presenter.showFirstScreenAfterOnboarding()
                    }
                } else {
                    text = this@CreateTeamTrialLanding.resources.getString(
                        R.string.team_trial_expired_switch_to_termius_for_teams_button
                    )
                    icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_link)
                    iconGravity = MaterialButton.ICON_GRAVITY_TEXT_END
                    setOnClickListener {
                        presenter.onSwitchToTeamButtonClicked()
                    }
                }
            }
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener {
                finishFlow()
            }
        }
    }

    /**
     * Fills the account-management format string with the configured base address and the owner's
     * email, then opens it in a browser.
     */
    override fun openAccountManagement(teamOwnerEmail: String) {
        lifecycleScope.launchWhenResumed {
            val uriString = getString(
                R.string.billing_address_with_email,
                BuildConfig.ACCOUNT_MANAGEMENT,
                teamOwnerEmail
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uriString)
            // If no app can handle ACTION_VIEW, a dialog shows the address as its message so the
            // user can still see it.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(requireContext()).apply {
                    setTitle(R.string.message_could_not_open_browser)
                    setMessage(uriString)
                    setPositiveButton(android.R.string.ok, null)
                }.show()
            }
        }
    }

    override fun navigateToCompanyDetailsScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharedGroupName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenResumed {
            // Forwards the presenter's four values unchanged. The choose-group method below
            // differs only in its destination.
            findNavController().navigate(
                CreateTeamTrialLandingDirections.toCreateTeamTrialCompanyDetails(
                    sharingType,
                    sharingGroupId,
                    sharedGroupName,
                    isExistingGroupForHost
                )
            )
        }
    }

    override fun navigateToChooseGroupScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharedGroupName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                CreateTeamTrialLandingDirections.toCreateTeamTrialChooseGroup(
                    sharingType,
                    sharingGroupId,
                    sharedGroupName,
                    isExistingGroupForHost
                )
            )
        }
    }

    override fun navigateToCreateNewGroupScreen(
        sharingType: String,
        sharingGroupId: Long,
        isExistingGroupForHost: Boolean
    ) {
        // Unlike the other callbacks, this passes a NavigateToCreateNewGroupScreen object as the
        // block, built from the arguments and this fragment.
        lifecycleScope.launchWhenResumed(
            NavigateToCreateNewGroupScreen(sharingType, sharingGroupId, isExistingGroupForHost, this)
        )
    }

    override fun finishWithSuccess(groupId: Long) {
        lifecycleScope.launchWhenResumed {
            // The caller receives result code 1002 with the chosen id under the extra
            // "groupIdForUpdate".
            requireActivity().setResult(
                1002,
                Intent().putExtra("groupIdForUpdate", groupId)
            )
            requireActivity().finish()
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenResumed {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as the lifecycle owner scopes the callback to the
        // fragment. The explicit remove in onDestroy detaches it as well.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    private fun initViewPager() {
        // This is called from inside initView's resumed block, so it starts a nested coroutine
        // that also waits for the resumed state.
        lifecycleScope.launchWhenResumed {
            val main_pager = requireView().findViewById<ViewPager2>(ViewIds.main_pager)!!
            main_pager.apply {
                adapter = OnboardingPromoAdapter()
                // Keeping up to three pages on each side alive, and turning clipping off, lets the
                // neighbouring cards be drawn next to the current one.
                offscreenPageLimit = 3
                clipChildren = false
                clipToPadding = false
                // Shift each page so that the neighbouring cards stay partly visible
                setPageTransformer { page, position ->
                    val cardView =
                        view?.findViewById<View>(
                            R.id.card_view
                        )
                    cardView?.let {
                        // For example, with a page 1000 px wide, a card measured at 800 px and
                        // position 1, translationX is 1 × -(1000 − 800) = -200. That pulls the
                        // next page 200 px toward the center, and the current page at position 0
                        // stays in place.
                        page.translationX =
                            position * -(page.width.toFloat() - it.measuredWidth.toFloat())
                    }
                }
            }
            // The tab callback is empty, so the TabLayout shows one unlabeled dot per pager page
            // that follows the current position.
            TabLayoutMediator(
                requireView().findViewById<TabLayout>(
                    ViewIds.dot_indicator
                )!!, main_pager
            ) { _, _ -> }.attach()
            // The tablet list gets its own adapter with a vertical linear layout, set up alongside
            // the pager.
            val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.tablet_recycler)!!
            recyclerView.adapter = PromoFallbackAdapter()
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
    }

    companion object
}
