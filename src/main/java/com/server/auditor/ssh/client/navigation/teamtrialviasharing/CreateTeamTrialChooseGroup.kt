/*
 * Runs the team-trial step where the user names a new shared group or is shown an existing one,
 * then continues to company details. The Moxy presenter is built from this screen's navigation
 * arguments and drives the view through the CompanyGroupView callbacks. Each callback wraps its
 * view work in launchWhenStarted, so that work runs only once the fragment is started. Text edits,
 * continue clicks, the toolbar back button and system back presses are all forwarded to the
 * presenter. The presenter answers by setting the name, toggling the checker image or navigating.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.widget.ImageView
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
import com.server.auditor.ssh.client.contracts.teamtrial.CompanyGroupView
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository.EntityParameters
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpannableHelper
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialChooseGroupPresenter
import com.server.auditor.ssh.client.utils.toEditable
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialChooseGroup : MvpAppCompatFragment(
    R.layout.create_team_trial_choose_group
), CompanyGroupView {
    private val args by navArgs<CreateTeamTrialChooseGroupArgs>()

    /**
     * Created lazily by moxyPresenter from the four navigation arguments, so those arguments must
     * be present whenever the presenter is first built.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialChooseGroupPresenter(
            args.sharingKey,
            args.sharingGroupId,
            args.groupNameKey,
            args.isExistingGroupForHost
        )
    }

    /**
     * lateinit: it is assigned in onCreate and removed in onDestroy, and reading it before
     * onCreate throws.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun navigateToCompanyDetailsScreen(
        sharingType: String,
        sharingGroupId: Long,
        groupName: String,
        isExistingGroupForHost: Boolean
    ) {
        // launchWhenStarted suspends until the lifecycle is at least STARTED. A navigation request
        // that arrives while the fragment is stopped therefore runs after it restarts, not against
        // a stopped fragment.
        lifecycleScope.launchWhenStarted {
            val directions = CreateTeamTrialChooseGroupDirections
                .actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(
                    sharingType,
                    sharingGroupId,
                    groupName,
                    isExistingGroupForHost
                )
            findNavController().navigate(directions)
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            // The toolbar back arrow and the system back callback both call resetView, so both
            // back paths behave the same.
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.setOnClickListener {
                presenter.resetView()
            }
            // afterTextChanged fires for typing and also for programmatic setText, which includes
            // setGroupName and the focus prefill. The presenter sees those names as well, and a
            // null Editable is sent as an empty string.
            requireView().findViewById<TextView>(ViewIds.group_name_edit_field)!!
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) = Unit

                    override fun afterTextChanged(s: Editable?) {
                        presenter.onGroupNameChanged(s?.toString() ?: "")
                    }

                })
            // Only the gain of focus matters. For example, if the field holds "  " when it gains
            // focus, the text is blank, so it is replaced with the default shared-group name,
            // which also triggers the watcher.
            requireView().findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!
                .setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus.not()) return@setOnFocusChangeListener

                    val currentText = requireView()
                        .findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!
                        .text

                    if (currentText.isNullOrBlank().not()) return@setOnFocusChangeListener

                    requireView()
                        .findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!
                        .setText(
                            getString(R.string.team_trial_via_sharing_default_new_shared_group_name)
                                .toEditable()
                        )
                }

            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.setOnClickListener {
                presenter.onContinueClicked()
            }
        }
    }

    override fun setGroupName(name: String) {
        lifecycleScope.launchWhenStarted {
            // Because the watcher is attached to this field, this setText echoes the same name
            // back through onGroupNameChanged.
            requireView().findViewById<MaterialEditText>(ViewIds.group_name_edit_field)!!.setText(name)
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun setExistGroupView(groupParameters: EntityParameters.GroupParameters) {
        lifecycleScope.launchWhenStarted {
            // Existing-group mode: the header shows the group name and the footer shows the
            // hosts-count title.
            requireView().findViewById<AppCompatTextView>(ViewIds.header_text)!!.text =
                groupParameters.groupName
            requireView().findViewById<AppCompatTextView>(ViewIds.footer_text)!!.text =
                groupParameters.hostsCountTitle
        }
    }

    override fun formattingSubtitle() {
        lifecycleScope.launchWhenStarted {
            val textViewString = SpannableStringBuilder(
                getString(R.string.create_team_promo_screen_group_to_share_note)
            )
            // The all-hosts phrase is bolded inside the full note. BufferType.SPANNABLE keeps the
            // style span when the text is set.
            SpannableHelper.applySpan(
                textViewString,
                getString(R.string.create_team_promo_screen_group_to_share_note_all_hosts),
                StyleSpan(
                    Typeface.BOLD,
                )
            )
            requireView().findViewById<AppCompatTextView>(ViewIds.group_note_text)!!.setText(
                textViewString,
                TextView.BufferType.SPANNABLE
            )
        }
    }

    override fun setGroupCheckerImageVisibility(mode: Int) {
        lifecycleScope.launchWhenStarted {
            // mode is assigned directly as a view visibility, so it must be a View visibility
            // constant such as VISIBLE or GONE.
            requireView().findViewById<ImageView>(ViewIds.checker_image)!!.visibility = mode
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so system back goes to
        // presenter.resetView instead of the default back-stack pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.resetView()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Removes the back callback explicitly when the fragment is destroyed.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    companion object
}
