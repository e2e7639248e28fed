package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.recyclerview.widget.LinearLayoutManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView3
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.applySpan
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialSuccessPresenter
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository
import kotlinx.android.synthetic.main.create_team_trial_success.*
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate

class CreateTeamTrialSuccess : MvpAppCompatFragment(R.layout.create_team_trial_success), TeamTrialView3 {
    companion object

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    internal val args by NavArgsLazy(CreateTeamTrialSuccessArgs::class, CreateTeamTrialSuccessArgsProvider(this))
    internal val roles by lazy { resources.getStringArray(R.array.team_member_roles) }
    internal val presenter by MoxyKtxDelegate(
        mvpDelegate,
        CreateTeamTrialSuccessPresenter::class.java.name + ".presenter"
    ) {
        CreateTeamTrialSuccessPresenter(args.sharingGroupId)
    }
    internal lateinit var adapter: InviteMemberAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onEmptyAction()
        }.apply {
            isEnabled = true
        }
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun initView() {
        lifecycleScope.d {
            val spacing = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
            adapter = InviteMemberAdapter()

            emails_list.adapter = adapter
            emails_list.addItemDecoration(SpacingItemDecoration(0, spacing))
            emails_list.layoutManager = LinearLayoutManager(requireContext())

            new_team_member_field.addTextChangedListener(
                MemberFieldWatcher(
                    this@CreateTeamTrialSuccess
                )
            )
            add_another_member_button.setOnClickListener {
                val memberEmail = new_team_member_field.text.toString()
                presenter.onAddAnotherMemberButtonClicked(memberEmail)
            }
            member_role_spinner.onItemSelectedListener = RoleSelectionListener(
                this@CreateTeamTrialSuccess
            )
            done_button.setOnClickListener {
                presenter.onDoneButtonClicked()
            }
            new_team_member_field.requestFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(new_team_member_field, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun initDefaultRole(defaultRole: Int) {
        lifecycleScope.d {
            member_role_spinner.setSelection(defaultRole)
        }
    }

    override fun clearTeamMemberEmailField() {
        lifecycleScope.d {
            new_team_member_field.setText("")
        }
    }

    override fun updateInvitingMembersList(items: List<InviteMemberItem>) {
        lifecycleScope.d {
            adapter.items.clear()
            adapter.items.addAll(items)
            adapter.notifyDataSetChanged()
            if (items.size == 1) {
                scroll_view.H(0, scroll_view.height * 2)
            }
        }
    }

    override fun enableAddAnotherMemberButton(isEnabled: Boolean) {
        lifecycleScope.d {
            add_another_member_button.isEnabled = isEnabled
        }
    }

    override fun formattingSubtitle() {
        lifecycleScope.d {
            val accountManagement = SpannableStringBuilder(getString(R.string.create_team_promo_screen_team_created_subtitle))
            accountManagement
                .applySpan(getString(R.string.create_team_promo_screen_team_created_subtitle_account_management), StyleSpan(Typeface.BOLD))
                .applySpan(getString(R.string.create_team_promo_screen_team_created_subtitle_manage_team), StyleSpan(Typeface.BOLD))
            subtitle_text.setText(accountManagement, TextView.BufferType.SPANNABLE)
        }
    }

    override fun finishWithSuccess(sharingId: Long) {
        lifecycleScope.d(FinishWithSuccessCoroutine(sharingId, this))
    }

    // 2FA

    override fun start2faWheelSpinning() {
        lifecycleScope.d {
            progress_wheel_2fa.g()
        }
    }

    override fun stop2faWheelSpinning() {
        lifecycleScope.d {
            progress_wheel_2fa.h()
        }
    }

    override fun set2faSwitcherAsChecked() {
        lifecycleScope.d {
            switch_2fa_forced.isChecked = true
        }
    }

    override fun set2faSwitcherAsUnchecked() {
        lifecycleScope.d {
            switch_2fa_forced.isChecked = false
        }
    }

    override fun enable2faSwitcher() {
        lifecycleScope.d {
            switch_2fa_forced.isEnabled = true
        }
    }

    override fun disable2faSwitcher() {
        lifecycleScope.d {
            switch_2fa_forced.isEnabled = false
        }
    }

    override fun show2faErrorSection() {
        lifecycleScope.d {
            error_title_2fa.isVisible = true
            alert_icon_2fa.isVisible = true
        }
    }

    override fun hide2faErrorSection() {
        lifecycleScope.d {
            error_title_2fa.isVisible = false
            alert_icon_2fa.isVisible = false
        }
    }

    override fun setGroupData(valuesForGroupItem: TeamTrialDBEntitiesRepository.GroupParameters.GroupParametersValue) {
        lifecycleScope.d {
            group_header_text.text = valuesForGroupItem.groupName
            host_count_text.text = valuesForGroupItem.hostsCountTitle
        }
    }

    override fun show2faSection() {
        lifecycleScope.d {
            forced_2fa_section.isVisible = true
            switch_2fa_forced.setOnClickListener {
                presenter.on2faSwitchStateChanged(switch_2fa_forced.isChecked)
                if (switch_2fa_forced.isChecked) {
                    error_title_2fa.text =
                        HtmlCompat.fromHtml(getString(R.string.could_not_enable_forced_2fa), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    error_title_2fa.setOnClickListener {
                        presenter.retryForce2FaEnabling()
                    }
                } else {
                    error_title_2fa.text =
                        HtmlCompat.fromHtml(getString(R.string.could_not_disable_forced_2fa), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    error_title_2fa.setOnClickListener {
                        presenter.retryForce2FaDisabling()
                    }
                }
            }
        }
    }
}
