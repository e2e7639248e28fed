/*
 * Fragment screen where the user names a new group in the team-trial flow; it acts as a passive
 * Moxy view driven by a presenter that is built from the navigation arguments. Clicks on the back
 * button, the system back action, edits to the name field and taps on continue are all passed to
 * the presenter. The presenter then calls back into this view to enable the continue button, fill
 * in the name, style the note text or navigate. Each callback wraps its work in launchWhenStarted,
 * so view lookups and navigation wait until the fragment is at least started, even when the
 * presenter calls earlier.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.CompanyDetailsView
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.applySpanToText
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialNewGroupPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialNewGroup : MvpAppCompatFragment(R.layout.create_team_trial_new_group),
    CompanyDetailsView {

    private val args : CreateTeamTrialNewGroupArgs by navArgs()
    /**
     * The presenter receives the sharing key, the group id and the existing-group flag from the
     * navigation arguments. It uses them when it later calls navigateToCompanyDetailsScreen.
     */
    private val presenter: CreateTeamTrialNewGroupPresenter by moxyPresenter {
        CreateTeamTrialNewGroupPresenter(
            args.sharingKey,
            args.sharingGroupId,
            args.isExistingGroupForHost
        )
    }

    /**
     * It is assigned in onCreate and removed in onDestroy, so onDestroy relies on onCreate having
     * run first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun updateContinueButtonVisibility(isEnabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            // Only the presenter decides whether the button is enabled; this fragment never checks
            // the name itself.
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.isEnabled = isEnabled
        }
    }

    override fun navigateToCompanyDetailsScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharedGroupName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenStarted {
            // Passes the group details chosen on this screen on to the company-details
            // destination.
            findNavController().navigate(
                CreateTeamTrialNewGroupDirections.ActionCreateTeamTrialNewGroupToCreateTeamTrialCompanyDetails(
                    sharingType, sharingGroupId, sharedGroupName, isExistingGroupForHost
                )
            )
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener {
                presenter.onBackPressed()
            }
            requireView().findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    // ignore
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // ignore
                }

                override fun afterTextChanged(editable: Editable?) {
                    // A null Editable becomes an empty string, so the presenter always gets a
                    // non-null name.
                    presenter.onGroupNameChanged(editable?.toString() ?: "")
                }

            })
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.setOnClickListener {
                presenter.onCreateGroupClicked()
            }
            // Focuses the name field so the user can start typing right away.
            requireView().findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!.requestFocus()
        }
    }

    override fun setGroupName(name: String) {
        lifecycleScope.launchWhenStarted {
            // If initView has already attached the TextWatcher, this setText also triggers
            // afterTextChanged, which reports the name back to the presenter.
            requireView().findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!
                .setText(name)
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun formattingSubtitle() {
        lifecycleScope.launchWhenStarted {
            val subtitle = SpannableStringBuilder(
                getString(R.string.create_team_promo_screen_group_to_share_note)
            )
            // Bolds the all-hosts phrase inside the longer note string.
            subtitle.applySpanToText(
                getString(R.string.create_team_promo_screen_group_to_share_note_all_hosts),
                StyleSpan(Typeface.BOLD)
            )
            // The SPANNABLE buffer type keeps the bold span on the displayed text.
            requireView().findViewById<AppCompatTextView>(ViewIds.group_note_text)!!
                .setText(
                    subtitle,
                    TextView.BufferType.SPANNABLE
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is owned by this fragment's lifecycle, so system back goes to the presenter
        // only while the fragment is active, not straight to the activity.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Detaches the callback from the activity's dispatcher when the fragment is destroyed.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    companion object
}
