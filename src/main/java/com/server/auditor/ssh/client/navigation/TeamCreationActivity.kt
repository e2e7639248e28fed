package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.interactor.InviteTeamMembersInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import kotlinx.coroutines.launch

// The creation of a new team, opened from the plan choice (for a result): TeamCreationFragment asks
// who sets the team up (an e-mail, or the user's own); that person is invited to the team while the
// progress shows (SettingUpAccountFragment), then TeamInvitationSentFragment says so and ends the screen.
class TeamCreationActivity : TransparentStatusBarActivity(), NavigationUrlListener,
    InviteTeamMembersInteractor.InviteTeamMembersCallback {

    private val inviteInteractor = InviteTeamMembersInteractor(
        InviteTeamMemberApiRepository(AppServices.appConfig, AppServices.ioDispatcher), this
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_creation_activity)
        if (savedInstanceState == null) {
            showStep(TeamCreationFragment())
        }
    }

    override fun onUrlOpened(url: String) {
        showStep(SettingUpAccountFragment())
        lifecycleScope.launch {
            inviteInteractor.addTeamMember(url, TEAM_MANAGER_ROLE)
        }
    }

    override fun onInviteAdded(pendingInvites: List<InviteMemberItem>) {
    }

    override fun onInviteSent(pendingInvites: List<InviteMemberItem>) {
        showStep(TeamInvitationSentFragment())
    }

    // The invitation could not be sent: the reason, and the e-mail may be given again.
    override fun onInviteFailed(pendingInvites: List<InviteMemberItem>) {
        Toast.makeText(this, pendingInvites[0].message, Toast.LENGTH_LONG).show()
        showStep(TeamCreationFragment())
    }

    private fun showStep(step: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, step)
            .commitAllowingStateLoss()
    }

    companion object {
        private const val TEAM_MANAGER_ROLE = "Admin"
    }
}
