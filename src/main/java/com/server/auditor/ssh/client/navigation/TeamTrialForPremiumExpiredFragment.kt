/*
 * Shows the screen for an expired team trial on a premium account, listing the team's shared
 * groups and members and offering buttons for account management, more trial time, staying premium
 * or deciding later. The fragment is a passive Moxy view: the presenter, built from the navigation
 * arguments, decides what to show and calls the view methods here, and button clicks and back
 * presses go straight back to the presenter. Most list and visibility updates run through
 * lifecycleScope.launchWhenStarted, so calls that arrive before the fragment is started wait until
 * it is. Views are looked up on each access through the extension properties at the end of the
 * file, so they are usable only while the fragment's view exists.
 */
package com.server.auditor.ssh.client.navigation

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.auth.TeamMembersView2
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpannableHelper
import com.server.auditor.ssh.client.presenters.teamtrial.PremiumTeamTrialExpiredPresenter
import com.server.auditor.ssh.client.sftp.adapters.SelectableRecyclerAdapter
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder
import java.text.MessageFormat
import java.util.Locale
import android.widget.ImageView
import android.widget.TextView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TeamTrialForPremiumExpiredFragment :
    MvpAppCompatFragment(R.layout.team_trial_for_premium_expired_plan_fragment), TeamMembersView2 {

    /**
     * Created in initViews, so any presenter call that reaches updateMembersList or
     * updateGroupsList before initViews would throw UninitializedPropertyAccessException.
     */
    private lateinit var membersAdapter: MembersAdapter
    private lateinit var groupsAdapter: GroupsAdapter
    /**
     * Kept so the callback registered in onCreate can be reached later; it routes system back
     * presses to the presenter.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val args: TeamTrialForPremiumExpiredFragmentArgs by navArgs()
    /**
     * Moxy keeps this presenter across configuration changes; it is built once from the screenData
     * navigation argument, which it uses to decide what the screen shows.
     */
    private val presenter by moxyPresenter { PremiumTeamTrialExpiredPresenter(args.screenData) }

    /**
     * Replaces the whole backing list and then rebinds every row; the update waits for the STARTED
     * state, so a list sent while stopped is applied on the next start.
     */
    override fun updateGroupsList(list: List<GroupItem>) {
        lifecycleScope.launchWhenStarted {
            groupsAdapter.replaceGroups(list)
            groupsAdapter.notifyDataSetChanged()

        }
    }

    /**
     * Writes straight into the adapter's own member list: clear first, then addAll, so a repeated
     * call never appends duplicates of the previous list.
     */
    override fun updateMembersList(list: kotlin.collections.List<TeamMember>) {
        lifecycleScope.launchWhenStarted {
            membersAdapter.items().clear()
            membersAdapter.items().addAll(list)
            membersAdapter.notifyDataSetChanged()
        }
    }

    override fun showGroupProgress() {
        lifecycleScope.launchWhenStarted {
            shared_groups_fetching_progress.visibility = View.VISIBLE
        }
    }

    override fun hideMembersSubtitle() {
        lifecycleScope.launchWhenStarted {
            team_members_subtitle.visibility = View.GONE
        }
    }

    override fun hideGroupsSubtitle() {
        lifecycleScope.launchWhenStarted {
            shared_groups_subtitle.visibility = View.GONE
        }
    }

    /**
     * Builds the account page URL from the account-management base and the username through the
     * billing_address_with_email format. If no installed app can handle the VIEW intent, nothing
     * is launched and the presenter's updateUsername is called instead.
     */
    override fun openAccountManagementPage(username: String) {
        val accountIntent = Intent(Intent.ACTION_VIEW)
        val accountPage = getString(R.string.billing_address_with_email,
            BuildConfig.ACCOUNT_MANAGEMENT, username
        )
        accountIntent.data = Uri.parse(accountPage)
        if (accountIntent.resolveActivity(requireActivity().packageManager) != null) {
            requireActivity().startActivity(accountIntent)
        } else {
            presenter.updateUsername()
        }
    }

    /**
     * Shows the same URL that openAccountManagementPage would open as the dialog message, so the
     * user can visit it by hand.
     */
    override fun showCouldNotOpenDialog(username: String) {
        val intentNotFoundWarningAccountPage =
            getString(R.string.billing_address_with_email,
                BuildConfig.ACCOUNT_MANAGEMENT, username)
        MaterialAlertDialogBuilder(requireContext(),
            R.style.ChoosePlanAlertDialogTheme).setTitle(R.string.message_could_not_open_browser)
            .setMessage(intentNotFoundWarningAccountPage).setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Highlights phrases inside three subtitles. Each nested applySpan pair styles the same phrase
     * twice, bold first and then red, with the inner call's return value being what the outer call
     * styles. The subtitle instead gets bold on two different phrases: the trial-expired phrase
     * and the switch-to-teams phrase.
     */
    override fun applyFormattingForTextViews() {
        // Strings come from the application context here rather than the fragment's context.
        val context: Context = TermiusApplication.getTermiusAppContext()
        val teamFollowingDataHaveBeenSuspendedString =
            SpannableStringBuilder(context.getString(R.string.team_trial_following_data_have_been_suspended))

        val teamTrialAccountHaveBeenSuspendedString =
            SpannableStringBuilder(context.getString(R.string.team_trial_accounts_have_been_suspended))

        val teamTrialExpiredSubtitle =
            SpannableStringBuilder(context.getString(R.string.team_trial_expired_subtitle))

        val suspendedWordInTeamsFollowingHaveBeenSuspended = context.getString(
            R.string.team_trial_highlight_suspended)

        val expiredWordInTeamTrialExpiredSubtitle = context.getString(
            R.string.team_trial_highlight_your_free_trial_has_expired)

        val switchToTermiusForTeams = context.getString(
            R.string.team_trial_highlight_switch_to_termius_for_teams)

        SpannableHelper.applySpan(SpannableHelper.applySpan(teamFollowingDataHaveBeenSuspendedString,
            suspendedWordInTeamsFollowingHaveBeenSuspended, StyleSpan(BOLD)),
            suspendedWordInTeamsFollowingHaveBeenSuspended, ForegroundColorSpan(Color.RED))

        // Reuses the same "suspended" highlight phrase as the shared-groups subtitle, because both
        // sentences highlight that word.
        SpannableHelper.applySpan(
            SpannableHelper.applySpan(
                teamTrialAccountHaveBeenSuspendedString,
                suspendedWordInTeamsFollowingHaveBeenSuspended,
                StyleSpan(BOLD)), suspendedWordInTeamsFollowingHaveBeenSuspended,
                ForegroundColorSpan(Color.RED))

        SpannableHelper.applySpan(
            SpannableHelper.applySpan(teamTrialExpiredSubtitle,
                expiredWordInTeamTrialExpiredSubtitle, StyleSpan(BOLD)
            ), switchToTermiusForTeams, StyleSpan(BOLD))

        shared_groups_subtitle.text = teamFollowingDataHaveBeenSuspendedString
        team_members_subtitle.text = teamTrialAccountHaveBeenSuspendedString
        team_members_expired_subtitle.text = teamTrialExpiredSubtitle
    }

    /**
     * Wires the four buttons; each click only forwards to the presenter, which decides the next
     * view call.
     */
    override fun initButtons() {
        account_management_button.setOnClickListener {
            presenter.showUsernameForCopy()
        }

        get_more_time_button.setOnClickListener {
            presenter.onUpgradeClicked()
        }

        stay_premium_button.setOnClickListener {
            presenter.onUpgradeButtonPressed()
        }

        decide_later_button.setOnClickListener {
            presenter.onDecideLaterButtonPressed()
        }
    }

    /**
     * Hides the spinner before showing the error so the two never appear at the same time; the
     * error text is overwritten with the network-unreachable message.
     */
    override fun showNetworkErrorDuringGroupsFetching() {
        lifecycleScope.launchWhenStarted {
            shared_groups_fetching_progress.visibility = View.GONE
            shared_groups_error.text = requireActivity().getString(R.string.network_is_unreachable)
            shared_groups_error.visibility = View.VISIBLE
        }
    }

    /**
     * Only makes the error view visible; unlike the network variant it leaves the existing error
     * text and the spinner state unchanged.
     */
    override fun showGroupError() {
        lifecycleScope.launchWhenStarted {
            shared_groups_error.visibility = View.VISIBLE
        }
    }

    override fun showMembersError() {
        lifecycleScope.launchWhenStarted {
            team_members_error.visibility = View.VISIBLE
        }
    }

    override fun hideGroupsList() {
        lifecycleScope.launchWhenStarted {
            shared_groups_list.visibility = View.GONE
        }
    }

    override fun hideMembersList() {
        lifecycleScope.launchWhenStarted {
            team_members_list.visibility = View.GONE
        }
    }

    override fun showMembersProgress() {
        lifecycleScope.launchWhenStarted {
            team_members_fetching_progress.visibility = View.VISIBLE
        }
    }

    override fun hideMembersProgress() {
        lifecycleScope.launchWhenStarted {
            team_members_fetching_progress.visibility = View.GONE
        }
    }

    override fun hideGroupProgress() {
        lifecycleScope.launchWhenStarted {
            shared_groups_fetching_progress.visibility = View.GONE
        }
    }

    /**
     * Same sequence as the groups network error, applied to the members section.
     */
    override fun showNetworkErrorDuringTeamMembersFetching() {
        lifecycleScope.launchWhenStarted {
            team_members_fetching_progress.visibility = View.GONE
            team_members_error.text = requireActivity().getString(R.string.network_is_unreachable)
            team_members_error.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the platform AlertDialog rather than the Material builder used elsewhere. Confirming
     * tells the presenter to close; the negative button only cancels the dialog.
     */
    override fun showStayPremiumDialog() {
        val context: Context = TermiusApplication.getTermiusAppContext()
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(R.string.stay_on_premium_dialog_title)
            .setMessage(R.string.stay_on_premium_dialog_message)
            .setPositiveButton(resources.getText(R.string.stay_on_premium_dialog_ok_button)) { dialog, which ->
                presenter.onCloseButtonPressed()
            }
            .setNegativeButton(resources.getText(R.string.cancel).toString().uppercase(
                Locale.ENGLISH)) { dialog, which ->
                dialog.cancel()
            }

        val materialDialogInstance = dialog.create()
        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when shown; getButton returns null before that.
        materialDialogInstance.setOnShowListener {
            materialDialogInstance.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.palette_blue))

            materialDialogInstance.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.palette_blue))

        }
        materialDialogInstance.show()
    }

    /**
     * Must run before either list update, since it creates both adapters. It sets the default
     * state with members or groups present: account management is visible and the get-more-time
     * button is hidden.
     */
    override fun initViews() {

        // initial visibility
        no_members_no_shared_groups_subtitle.visibility = View.GONE
        account_management_button.visibility = View.VISIBLE
        get_more_time_button.visibility = View.GONE

        val verticalSpace = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
        groupsAdapter = GroupsAdapter()
        membersAdapter = MembersAdapter()
        // Both lists get the same vertical gap between items, read once from the dimension
        // resource; the horizontal spacing is 0.
        shared_groups_list.addItemDecoration(SpacingItemDecoration(0, verticalSpace))
        shared_groups_list.layoutManager = LinearLayoutManager(requireContext())
        shared_groups_list.adapter = groupsAdapter

        team_members_list.layoutManager = LinearLayoutManager(requireContext())
        team_members_list.addItemDecoration(SpacingItemDecoration(0, verticalSpace))
        team_members_list.adapter = membersAdapter

    }

    /**
     * The alternative layout for a team with no members and no shared groups: it changes the
     * title, hides every subtitle and both lists, and swaps which of the two action buttons is
     * visible compared with initViews.
     */
    override fun initViewsWithoutMembersAndSharedGroups() {
        thank_you_for_trying_team.text = getString(R.string.team_trial_no_members_no_shared_groups_title)
        shared_groups_subtitle.visibility = View.GONE
        team_members_subtitle.visibility = View.GONE
        team_members_expired_subtitle.visibility = View.GONE
        shared_groups_list.visibility = View.GONE
        team_members_list.visibility = View.GONE
        account_management_button.visibility = View.GONE
        get_more_time_button.visibility = View.VISIBLE
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so only its two buttons close
     * it. Copying passes a fixed label and the support email address to the presenter.
     */
    override fun showClientNotFoundDialog() {
        val clipBoardLabel = getString(R.string.helpdesk_clipboard_label)
        val clipBoardText = getString(R.string.team_trial_expired_support_email)
        MaterialAlertDialogBuilder(requireContext(),
            R.style.ChoosePlanAlertDialogTheme)
            .setTitle(R.string.helpdesk_no_email_client_found_dialog_title)
            .setIcon(R.drawable.ic_warning_grey600_36dp)
            .setMessage(R.string.team_trial_expired_no_email_client_found_dialog_message)
            .setCancelable(false)
            .setPositiveButton(
                R.string.helpdesk_no_email_client_found_copy_button_title
            ) { dialog: DialogInterface, _: Int ->
                presenter.copySupportEmailToClipBoard(
                    clipBoardLabel,
                    clipBoardText
                )
                dialog.cancel()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.close) { dialog, _ ->
                dialog.cancel()
                dialog.dismiss()
            }.show()
    }

    /**
     * Opens a mail composer with the support address, a fixed subject and a body that includes the
     * current username. When no API key is stored the username is an empty string. If no app can
     * handle the SENDTO intent, the presenter's onLearnMorePressed is called instead.
     */
    override fun sendGetMoreTimeRequest() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse(getString(R.string.helpdesk_mailto_prefix))
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
            arrayOf(getString(R.string.team_trial_expired_support_email)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.team_trial_expired_email_subject))
        val termiusUsername = AppSettings.getInstance().apiKey?.username ?: ""
        val emailBody = getString(R.string.team_trial_expired_get_more_time_email_body, termiusUsername)
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody)
        try {
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            presenter.onLearnMorePressed()
        }
    }

    /**
     * Finishes the whole hosting activity rather than popping this fragment, and waits until the
     * fragment is started before doing so.
     */
    override fun closeExpiredTeamTrialScreen() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }

    /**
     * Does the same as closeExpiredTeamTrialScreen: it finishes the hosting activity.
     */
    override fun showAccountScreen() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }

    /**
     * Registers the back callback with this fragment as lifecycle owner. The callback is therefore
     * active only while the fragment is at least started and is removed when it is destroyed.
     * While active, back presses go to the presenter instead of the default handling.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    /**
     * Holds the team members in a list that the fragment fills directly through items(). Each row
     * shows only the member's email.
     */
    private class MembersAdapter : RecyclerView.Adapter<InviteMemberViewHolder>() {
        private val members = arrayListOf<TeamMember>()

        /**
         * Returns the live backing list, not a copy; callers must call a notify method after
         * changing it.
         */
        fun items() = members

        override fun onBindViewHolder(
            holder: InviteMemberViewHolder,
            position: Int
        ) {
            val currentItem = members[position]
            holder.itemView.member_email.text = currentItem.email

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteMemberViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.team_trial_expired_member_item_layout, parent, false)
            return InviteMemberViewHolder(itemView)
        }

        override fun getItemCount(): Int = members.size
    }

    /**
     * Binds one group row: the title, an icon chosen by whether the group is shared, and a footer
     * with the count of hosts nested inside it.
     */
    class GroupViewHolder(itemView: View) : BaseViewHolder<GroupItem>(itemView) {
        override fun bind(item: GroupItem, isSelected: Boolean) {
            val context = itemView.context
            val group = item.group
            itemView.header_text.text = group.title
            if (item.group.isShared) {
                itemView.swivel_check.setImageDrawable(
                    OsIconProvider.GroupIconFactory.create(
                        context
                    )
                )
            } else {
                itemView.swivel_check.setImageDrawable(
                    OsIconProvider.PrivateGroupIconFactory.create(
                        context
                    )
                )
            }

            val res: Resources = context.resources
            val pattern = res.getString(R.string.hosts_plurals)
            // The count is formatted into the hosts_plurals pattern with MessageFormat, so the
            // resource pattern decides the wording for each count.
            val countHosts = MessageFormat.format(pattern, group.countAllNestedHosts)
            itemView.footer_text.text = countHosts
        }
    }

    /**
     * Always creates a GroupViewHolder whatever the view type, and keeps its items in
     * containerList, which replaceGroups refills.
     */
    private class GroupsAdapter(private val containerList: ArrayList<GroupItem> = ArrayList()) :
        SelectableRecyclerAdapter<BaseViewHolder<*>>() {

        init {
            // Stable IDs let RecyclerView match rows across notifyDataSetChanged; getItemId
            // supplies them from each group's database id.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<*> {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.team_trial_shared_group_item_layout, parent, false)
            return GroupViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
            val currentItem = containerList[position]
            // Only GroupViewHolder is ever created by onCreateViewHolder, so the else branch is
            // reached only if another holder type is passed in.
            when (holder) {
                is GroupViewHolder -> holder.bind(currentItem, isSelected(position))
                else -> throw IllegalArgumentException("Incorrect usage of this adapter class.")
            }
        }

        fun replaceGroups(list: List<GroupItem>) {
            containerList.clear()
            containerList.addAll(list)
        }

        override fun getItemCount(): Int = containerList.size

        /**
         * Derives the ID from a string such as "group5" for idInDatabase 5, hashed and widened to
         * Long.
         */
        private fun idFor(model: GroupDBModel) = ("group" + model.idInDatabase).hashCode().toLong()

        override fun getItemId(position: Int): Long = idFor(containerList[position].group)

        /**
         * Reports the item's own type, although onCreateViewHolder inflates the same layout for
         * every type.
         */
        override fun getItemViewType(position: Int): Int = containerList[position].type
    }
}

// Views of the layout, read as kotlinx.android.synthetic read them
private val TeamTrialForPremiumExpiredFragment.shared_groups_fetching_progress: View get() = requireView().findViewById(R.id.shared_groups_fetching_progress)!!
/**
 * Each getter calls requireView(), which throws IllegalStateException if the fragment has no view
 * yet or it was destroyed. The !! throws if the layout lacks the ID, so each lookup is valid only
 * between view creation and destruction.
 */
private val TeamTrialForPremiumExpiredFragment.team_members_subtitle: TextView get() = requireView().findViewById(R.id.team_members_subtitle)!!
private val TeamTrialForPremiumExpiredFragment.shared_groups_subtitle: TextView get() = requireView().findViewById(R.id.shared_groups_subtitle)!!
private val TeamTrialForPremiumExpiredFragment.team_members_expired_subtitle: TextView get() = requireView().findViewById(R.id.team_members_expired_subtitle)!!
private val TeamTrialForPremiumExpiredFragment.account_management_button: View get() = requireView().findViewById(R.id.account_management_button)!!
private val TeamTrialForPremiumExpiredFragment.get_more_time_button: View get() = requireView().findViewById(R.id.get_more_time_button)!!
private val TeamTrialForPremiumExpiredFragment.stay_premium_button: View get() = requireView().findViewById(R.id.stay_premium_button)!!
private val TeamTrialForPremiumExpiredFragment.decide_later_button: View get() = requireView().findViewById(R.id.decide_later_button)!!
private val TeamTrialForPremiumExpiredFragment.shared_groups_error: TextView get() = requireView().findViewById(R.id.shared_groups_error)!!
private val TeamTrialForPremiumExpiredFragment.team_members_error: TextView get() = requireView().findViewById(R.id.team_members_error)!!
private val TeamTrialForPremiumExpiredFragment.shared_groups_list: RecyclerView get() = requireView().findViewById(R.id.shared_groups_list)!!
private val TeamTrialForPremiumExpiredFragment.team_members_list: RecyclerView get() = requireView().findViewById(R.id.team_members_list)!!
private val TeamTrialForPremiumExpiredFragment.team_members_fetching_progress: View get() = requireView().findViewById(R.id.team_members_fetching_progress)!!
private val TeamTrialForPremiumExpiredFragment.no_members_no_shared_groups_subtitle: View get() = requireView().findViewById(R.id.no_members_no_shared_groups_subtitle)!!
private val TeamTrialForPremiumExpiredFragment.thank_you_for_trying_team: TextView get() = requireView().findViewById(R.id.thank_you_for_trying_team)!!
/**
 * These row lookups search inside an item view instead of the fragment's view, so they are called
 * on holder.itemView in the adapters' bind code.
 */
private val View.member_email: TextView get() = findViewById(R.id.member_email)!!
private val View.header_text: TextView get() = findViewById(R.id.header_text)!!
private val View.swivel_check: ImageView get() = findViewById(R.id.swivel_check)!!
private val View.footer_text: TextView get() = findViewById(R.id.footer_text)!!
