/*
 * Shows a progress wheel while a presenter, built from the group ids in the navigation arguments,
 * processes the sharing of several groups, then opens whichever follow-up screen the presenter
 * picks. The presenter drives the view methods, and each one posts its work onto the fragment's
 * lifecycle scope. The back button is routed to the presenter instead of popping this screen.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.teaminvite.SharingView
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.presenters.sharing.MultipleGroupSharingProcessPresenter
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MultipleGroupSharingProcessFragment : MvpAppCompatFragment(R.layout.multiple_group_sharing_process_layout), SharingView {

    private val args by navArgs<MultipleGroupSharingProcessFragmentArgs>()

    /**
     * The factory reads args.groupIds, so the navigation arguments must be present when the
     * presenter is first built.
     */
    private val presenter by moxyPresenter {
        MultipleGroupSharingProcessPresenter(args.groupIds)
    }

    private lateinit var callback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so while it is enabled a back press calls
        // presenter.onEmptyAction instead of doing the default back navigation.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onEmptyAction()
        }
        callback.isEnabled = true
    }

    override fun onDestroy() {
        // The lateinit callback is only set in onCreate, so this relies on onCreate having run
        // first.
        callback.remove()
        super.onDestroy()
    }

    override fun showInfiniteProgress() {
        lifecycleScope.launch {
            // The non-null assertion throws if the view is gone, or lacks checking_progress, when
            // the coroutine runs.
            view?.findViewById<ProgressWheel>(ViewIds.checking_progress)!!.spin()
        }
    }

    override fun navigateInvitationScreen(groupIdArray: LongArray) {
        lifecycleScope.launch {
            val direction = MultipleGroupSharingProcessFragmentDirections.actionMultipleGroupSharingProcessFragmentToManyGroupsSharedInvitationsFragment(
                groupIdArray
            )
            findNavController().navigate(direction)
        }
    }

    /**
     * Unlike navigateInvitationScreen, this passes the member list to the destination along with
     * the group ids.
     */
    override fun navigateGroupsAreSharedScreen(groupIdArray: LongArray, members: TeamMemberItemList) {
        lifecycleScope.launch {
            val direction = MultipleGroupSharingProcessFragmentDirections.actionMultipleGroupSharingProcessFragmentToManyGroupsSharedMembersFragment(
                groupIdArray,
                members
            )
            findNavController().navigate(direction)
        }
    }
}
