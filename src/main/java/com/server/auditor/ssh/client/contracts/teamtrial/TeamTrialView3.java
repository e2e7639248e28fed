/*
 * Contract for a trial setup screen covering a group, a 2FA switch, member invites and a default
 * role. Most calls are kept for replay one per method, so opposite calls such as starting and
 * stopping the spinner sit in the queue side by side. Enabling the add-member button and finishing
 * with a team id fire once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialView3 extends MvpView {

    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void setGroupData(TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters groupData);

    @AddToEndSingle
    void start2faWheelSpinning();

    @AddToEndSingle
    void stop2faWheelSpinning();

    @AddToEndSingle
    void hide2faErrorSection();

    @AddToEndSingle
    void show2faErrorSection();

    @AddToEndSingle
    void show2faSection();

    @AddToEndSingle
    void disable2faSwitcher();

    @AddToEndSingle
    void enable2faSwitcher();

    @AddToEndSingle
    void set2faSwitcherAsChecked();

    @AddToEndSingle
    void set2faSwitcherAsUnchecked();

    @AddToEndSingle
    void clearTeamMemberEmailField();

    /**
     * The boolean reports whether the entered email is valid, and the view uses it to decide the
     * button's state; being one-shot, it is not reapplied on reattach.
     */
    @OneExecution
    void enableAddAnotherMemberButton(boolean isValidEmailValue);

    @AddToEndSingle
    void formattingSubtitle();

    @AddToEndSingle
    void updateInvitingMembersList(List<InviteMemberItem> invitingMembers);

    /**
     * One-shot so the finish with its team id reaches the view once and is not repeated when a
     * view reattaches.
     */
    @OneExecution
    void finishWithSuccess(long teamId);

    @AddToEndSingle
    void initDefaultRole(int roleId);
}
