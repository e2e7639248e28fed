/*
 * Signs in with the SignedInAccount rule, gives the account a team on its server, then has
 * InviteTeamMembersInteractor invite one address with the Member role. The interactor reports
 * through an anonymous callback that appends one line per call. runBlocking holds the test until
 * addTeamMember returns, so the list is final when compared. The server is then asked for its
 * pending invitations through ListPendingInvitesApiRepository, built from the same AppServices
 * config and dispatcher. It must return exactly that one invitation, with its e-mail and role.
 */
package com.server.auditor.ssh.client.app.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository;
import com.server.auditor.ssh.client.repositories.team.ListPendingInvitesApiRepository;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.api.models.teams.InviteResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The owner of a team invites a member by e-mail through InviteTeamMembersInteractor, made as
 * the invitation screens' presenters make it; the invitation is shown as sent and the server lists it
 * as pending (ListPendingInvitesApiRepository, as the team's invitation lists read it).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTeamMembersInteractorTest {
    /**
     * A JUnit rule wrapping each test; signIn and setTeam below go through its server and its
     * TOKEN.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        account.signIn("Team");
        // Gives the signed-in account's token a team named Ops before any invite is sent.
        account.server.setTeam(SignedInAccount.TOKEN, "Ops");
    }

    @Test
    public void anInviteSentIsListedAsPending() throws Exception {
        List<String> shown = new ArrayList<>();
        InviteTeamMembersInteractor interactor = new InviteTeamMembersInteractor(
                new InviteTeamMemberApiRepository(AppServices.getAppConfig(), AppServices.getIoDispatcher()),
                new InviteTeamMembersInteractor.InviteTeamMembersCallback() {
                    @Override
                    public void onInviteAdded(List<InviteMemberItem> pendingInvites) {
                        // Each callback records only the first item of the list it receives, with
                        // the fields that tell its stage apart.
                        shown.add("added " + pendingInvites.get(0).getProgressType());
                    }

                    @Override
                    public void onInviteSent(List<InviteMemberItem> pendingInvites) {
                        shown.add("sent " + pendingInvites.get(0).getProgressType() + " " + pendingInvites.get(0).getEmail());
                    }

                    @Override
                    public void onInviteFailed(List<InviteMemberItem> pendingInvites) {
                        shown.add("failed " + pendingInvites.get(0).getMessage());
                    }
                });

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> interactor.addTeamMember("bob@example.com", "Member", continuation));

        // The invite is first shown as added with progress type 0, then as sent with progress type
        // 2 and the address. No failure line appears.
        assertEquals(List.of("added 0", "sent 2 bob@example.com"), shown);
        Object listed = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new ListPendingInvitesApiRepository(AppServices.getAppConfig(),
                        AppServices.getIoDispatcher()).listPendingInvites(continuation));
        // If the result is not Success, String.valueOf puts the actual result into the failure
        // message.
        assertTrue(String.valueOf(listed), listed instanceof ListPendingInvitesApiRepository.ListPendingInvitesResult.Success);
        List<InviteResult> pending = ((ListPendingInvitesApiRepository.ListPendingInvitesResult.Success) listed)
                .getInviteResponse().getResults();
        // Exactly one pending invitation, so the one invite sent reached the server once.
        assertEquals(1, pending.size());
        assertEquals("bob@example.com", pending.get(0).getEmail());
        assertEquals("Member", pending.get(0).getRole());
    }
}
