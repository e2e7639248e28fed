/*
 * Keeps a running list of team-member invites, newest first, and reports each stage of an invite
 * through the callback. addTeamMember shows a new in-progress item through onInviteAdded, then
 * suspends on the repository call. It then updates that same item to an error or sent state and
 * passes the whole list to onInviteFailed or onInviteSent. The list lives as long as the
 * interactor, so each callback receives every invite made through this instance, not only the
 * newest.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import org.json.JSONObject
import java.util.UUID

class InviteTeamMembersInteractor(
    private val inviteRepository: InviteTeamMemberApiRepository,
    private val callback: InviteTeamMembersCallback
) {

    interface InviteTeamMembersCallback {
        fun onInviteAdded(pendingInvites: List<InviteMemberItem>)
        fun onInviteSent(pendingInvites: List<InviteMemberItem>)
        fun onInviteFailed(pendingInvites: List<InviteMemberItem>)
    }

    /**
     * Nothing in this class ever removes items, so the list grows by one with each addTeamMember
     * call.
     */
    private val pendingInvites = arrayListOf<InviteMemberItem>()

    // Returns the first message listed under the email field of the error body, or an empty string.
    private fun parseInviteEmail(errorJson: String): String {
        // The JSON key to look up comes from a string resource rather than a literal.
        val email = TermiusApplication.getTermiusAppContext().getString(R.string.team_trial_via_sharing_json_field_email)
        // JSONObject throws JSONException on a body that is not a JSON object, and nothing here
        // catches it, so it reaches addTeamMember's caller.
        with(JSONObject(errorJson)) {
            if (has(email)) {
                return with(getJSONArray(email)) {
                    if (length() == 0) {
                        ""
                    } else {
                        getString(0)
                    }
                }
            }
        }

        return ""
    }

    suspend fun addTeamMember(email: String, role: String) {
        // Only the upper 64 bits of the random UUID become the item's id.
        val uuid = UUID.randomUUID()
        val item = InviteMemberItem(
            uuid.mostSignificantBits,
            0, // in progress
            email,
            TermiusApplication.getTermiusAppContext().getString(R.string.role_sending_invite_label, role)
        )
        // The item is added before the request and later changed in place, so the status shown in
        // the list changes without a second insert.
        pendingInvites.add(0, item)
        callback.onInviteAdded(pendingInvites)

        when (val response = inviteRepository.sendInviteTeamMember(email, role)) {
            // Offline and Error share one branch and always show the generic message, with no
            // server text.
            InviteTeamMemberApiRepository.InviteTeamMemberResult.Offline,
            is InviteTeamMemberApiRepository.InviteTeamMemberResult.Error -> {
                item.apply {
                    progressType = 1 // error
                    setMessage(TermiusApplication.getTermiusAppContext().getString(R.string.role_could_not_send_invite, role))
                }

                callback.onInviteFailed(pendingInvites)
            }
            is InviteTeamMemberApiRepository.InviteTeamMemberResult.Failed -> {
                item.apply {
                    progressType = 1 // error
                    setMessage(
                        parseInviteEmail(response.error).let { email ->
                            when {
                                // If the body's email array starts with non-blank text, that text
                                // goes into the message with the role. An empty array, a missing
                                // key or whitespace gives the generic message.
                                email.isNotEmpty() && !email.isBlank() -> TermiusApplication.getTermiusAppContext()
                                    .getString(R.string.role_backend_could_not_send_invite, role, email)
                                else -> TermiusApplication.getTermiusAppContext()
                                    .getString(R.string.role_could_not_send_invite, role)
                            }
                        }
                    )
                }

                callback.onInviteFailed(pendingInvites)
            }
            is InviteTeamMemberApiRepository.InviteTeamMemberResult.Success -> {
                item.apply {
                    progressType = 2 // sent
                    setMessage(TermiusApplication.getTermiusAppContext().getString(R.string.role_and_invite_sent, role))
                }

                callback.onInviteSent(pendingInvites)
            }
        }
    }
}
