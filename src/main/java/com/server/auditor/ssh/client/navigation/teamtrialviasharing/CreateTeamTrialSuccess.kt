/*
 * Runs the screen shown after a team trial is created from a sharing group. It collects invitee
 * emails and roles into a list, shows the group's name and host count, and offers a forced
 * two-factor switch with an error line that retries. The fragment is a Moxy view: a presenter
 * built from the navigation argument sharingGroupId calls the view methods, and user actions are
 * sent back to it. Every view method wraps its UI work in lifecycleScope.launchWhenStarted, so
 * calls that arrive before the fragment is started are held until it is. Views are found through
 * extension getters that look them up in the inflated layout on each access.
 */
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
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate

/**
 * Inflates create_team_trial_success through the constructor. Its only other setup is the
 * back-press hook in onCreate, and the presenter triggers the rest through initView.
 */
class CreateTeamTrialSuccess : MvpAppCompatFragment(R.layout.create_team_trial_success), TeamTrialView3 {
    companion object

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * NavArgsLazy parses the arguments on first access, which is when the presenter factory below
     * first reads sharingGroupId.
     */
    internal val args by NavArgsLazy(CreateTeamTrialSuccessArgs::class, CreateTeamTrialSuccessArgsProvider(this))
    /**
     * Loaded lazily because resources need an attached fragment. The first read must therefore
     * come after attachment.
     */
    internal val roles by lazy { resources.getStringArray(R.array.team_member_roles) }
    /**
     * The tag keys the presenter in Moxy's store. The factory lambda runs only when Moxy has to
     * build a new instance for that key.
     */
    internal val presenter by MoxyKtxDelegate(
        mvpDelegate,
        CreateTeamTrialSuccessPresenter::class.java.name + ".presenter"
    ) {
        CreateTeamTrialSuccessPresenter(args.sharingGroupId)
    }
    /**
     * Set only inside initView's coroutine. updateInvitingMembersList reads it, so an update that
     * runs before initView's block throws UninitializedPropertyAccessException.
     */
    internal lateinit var adapter: InviteMemberAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle. While enabled, it takes every back press and hands
        // it to the presenter instead of letting the default navigation pop the screen.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onEmptyAction()
        }.apply {
            isEnabled = true
        }
    }

    override fun onDestroy() {
        // Removes the hook explicitly so it stops taking back presses once the fragment is
        // destroyed.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun initView() {
        // Waits until STARTED, so requireView() in the view getters has a view to return. This
        // block also creates the adapter that later list updates depend on.
        lifecycleScope.launchWhenStarted {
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
            // The text is read at click time, so the presenter receives whatever is typed at that
            // moment, including an empty string.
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
            // Focuses the email field and asks for the soft keyboard. If the context or the
            // service is missing, the safe casts and ?. turn this into a silent no-op.
            new_team_member_field.requestFocus()
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(new_team_member_field, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun initDefaultRole(defaultRole: Int) {
        lifecycleScope.launchWhenStarted {
            member_role_spinner.setSelection(defaultRole)
        }
    }

    override fun clearTeamMemberEmailField() {
        lifecycleScope.launchWhenStarted {
            new_team_member_field.setText("")
        }
    }

    /**
     * Replaces the adapter's whole list rather than diffing, and notifyDataSetChanged redraws
     * every row.
     */
    override fun updateInvitingMembersList(items: List<InviteMemberItem>) {
        lifecycleScope.launchWhenStarted {
            adapter.items.clear()
            adapter.items.addAll(items)
            adapter.notifyDataSetChanged()
            // Scrolls only when the list has exactly one item, for example right after the first
            // invitee is added. The target of twice the view's height is past the content, and
            // NestedScrollView clamps it to the bottom.
            if (items.size == 1) {
                scroll_view.smoothScrollTo(0, scroll_view.height * 2)
            }
        }
    }

    override fun enableAddAnotherMemberButton(isEnabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            add_another_member_button.isEnabled = isEnabled
        }
    }

    override fun formattingSubtitle() {
        lifecycleScope.launchWhenStarted {
            // Builds from the full subtitle, then passes each of the two phrase strings to
            // applySpan with its own bold StyleSpan. BufferType.SPANNABLE keeps the spans on the
            // TextView.
            val accountManagement = SpannableStringBuilder(getString(R.string.create_team_promo_screen_team_created_subtitle))
            accountManagement
                .applySpan(getString(R.string.create_team_promo_screen_team_created_subtitle_account_management), StyleSpan(Typeface.BOLD))
                .applySpan(getString(R.string.create_team_promo_screen_team_created_subtitle_manage_team), StyleSpan(Typeface.BOLD))
            subtitle_text.setText(accountManagement, TextView.BufferType.SPANNABLE)
        }
    }

    override fun finishWithSuccess(sharingId: Long) {
        // Passes FinishWithSuccessCoroutine, built with the sharing id and this fragment, as the
        // coroutine body instead of an inline lambda.
        lifecycleScope.launchWhenStarted(FinishWithSuccessCoroutine(sharingId, this))
    }

    // 2FA

    override fun start2faWheelSpinning() {
        lifecycleScope.launchWhenStarted {
            progress_wheel_2fa.spin()
        }
    }

    override fun stop2faWheelSpinning() {
        lifecycleScope.launchWhenStarted {
            progress_wheel_2fa.stopSpinning()
        }
    }

    override fun set2faSwitcherAsChecked() {
        lifecycleScope.launchWhenStarted {
            switch_2fa_forced.isChecked = true
        }
    }

    override fun set2faSwitcherAsUnchecked() {
        lifecycleScope.launchWhenStarted {
            switch_2fa_forced.isChecked = false
        }
    }

    override fun enable2faSwitcher() {
        lifecycleScope.launchWhenStarted {
            switch_2fa_forced.isEnabled = true
        }
    }

    override fun disable2faSwitcher() {
        lifecycleScope.launchWhenStarted {
            switch_2fa_forced.isEnabled = false
        }
    }

    override fun show2faErrorSection() {
        lifecycleScope.launchWhenStarted {
            error_title_2fa.isVisible = true
            alert_icon_2fa.isVisible = true
        }
    }

    override fun hide2faErrorSection() {
        lifecycleScope.launchWhenStarted {
            error_title_2fa.isVisible = false
            alert_icon_2fa.isVisible = false
        }
    }

    override fun setGroupData(valuesForGroupItem: TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters) {
        lifecycleScope.launchWhenStarted {
            group_header_text.text = valuesForGroupItem.groupName
            host_count_text.text = valuesForGroupItem.hostsCountTitle
        }
    }

    override fun show2faSection() {
        lifecycleScope.launchWhenStarted {
            forced_2fa_section.isVisible = true
            // By the time the click runs, the switch has already toggled, so isChecked is the
            // requested new state. The error text and its retry action are chosen to match that
            // state. If the presenter later shows the error section, tapping the text retries the
            // same direction: enabling after a check, disabling after an uncheck. Calling
            // show2faSection again replaces this listener rather than adding another.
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

// Views of the layout, read as kotlinx.android.synthetic read them
private val CreateTeamTrialSuccess.emails_list: RecyclerView get() = requireView().findViewById(R.id.emails_list)!!
/**
 * Each getter calls findViewById on every read. requireView() throws outside the view's lifetime,
 * and !! throws if the id is absent from the layout. This is why every view method above defers
 * its work until STARTED.
 */
private val CreateTeamTrialSuccess.new_team_member_field: EditText get() = requireView().findViewById(R.id.new_team_member_field)!!
private val CreateTeamTrialSuccess.add_another_member_button: View get() = requireView().findViewById(R.id.add_another_member_button)!!
private val CreateTeamTrialSuccess.member_role_spinner: Spinner get() = requireView().findViewById(R.id.member_role_spinner)!!
private val CreateTeamTrialSuccess.done_button: View get() = requireView().findViewById(R.id.done_button)!!
private val CreateTeamTrialSuccess.scroll_view: NestedScrollView get() = requireView().findViewById(R.id.scroll_view)!!
private val CreateTeamTrialSuccess.subtitle_text: TextView get() = requireView().findViewById(R.id.subtitle_text)!!
private val CreateTeamTrialSuccess.progress_wheel_2fa: ProgressWheel get() = requireView().findViewById(R.id.progress_wheel_2fa)!!
/**
 * Typed as CompoundButton so isChecked can be read and set. The 2FA methods toggle checked and
 * enabled state separately.
 */
private val CreateTeamTrialSuccess.switch_2fa_forced: CompoundButton get() = requireView().findViewById(R.id.switch_2fa_forced)!!
private val CreateTeamTrialSuccess.error_title_2fa: TextView get() = requireView().findViewById(R.id.error_title_2fa)!!
private val CreateTeamTrialSuccess.alert_icon_2fa: View get() = requireView().findViewById(R.id.alert_icon_2fa)!!
private val CreateTeamTrialSuccess.group_header_text: TextView get() = requireView().findViewById(R.id.group_header_text)!!
private val CreateTeamTrialSuccess.host_count_text: TextView get() = requireView().findViewById(R.id.host_count_text)!!
private val CreateTeamTrialSuccess.forced_2fa_section: View get() = requireView().findViewById(R.id.forced_2fa_section)!!
