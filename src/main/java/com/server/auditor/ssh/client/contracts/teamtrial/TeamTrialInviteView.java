/*
 * Contract for the trial invite screen. Only initView is kept for replay. Clearing the email
 * field, the days subtitle, finishing the invite and member list updates are one-shot events,
 * delivered once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialInviteView extends MvpView {

    @OneExecution
    void clearTeamMemberEmailField();

    @OneExecution
    void showSubtitleWithDaysCount(long daysCount);

    @OneExecution
    void doneInviteProcess();

    @AddToEndSingle
    void initView(List<GroupItem> values);

    @OneExecution
    void updateInvitingMembersList(List<InviteMemberItem> invitingMembers);
}
