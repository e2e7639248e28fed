/*
 * Declares the commands a team invite presenter sends to its screen. Progress show and hide, the
 * fetch failure notice and navigateDone run once per call. The setup commands, button state,
 * lists, default role and seat counts keep one copy each and are replayed to a screen that
 * attaches later.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamInviteView extends MvpView {

    @OneExecution
    void showFetchingTeamInfoProgress();

    @AddToEndSingle
    void initRolePicker();

    @AddToEndSingle
    void initInviteEmailText();

    /**
     * Disable and enable are separate commands, so the queue can hold both at once; on replay they
     * run in queue order.
     */
    @AddToEndSingle
    void disableInviteButton();

    @OneExecution
    void showCouldNotFetchTeamInfo();

    @AddToEndSingle
    void initInviteButton();

    @AddToEndSingle
    void initDefaultSharedGroupView(List<GroupItem> groups);

    @AddToEndSingle
    void clearInviteEmailText();

    @AddToEndSingle
    void enableInviteButton();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void showInvitationViews();

    @AddToEndSingle
    void showExistedMembersList(List<TeamMemberItem> members);

    @AddToEndSingle
    void updateInvitationsList(List<InviteMemberItem> invitations);

    @AddToEndSingle
    void initDoneButton();

    @AddToEndSingle
    void initDefaultRole(int defaultRole);

    @OneExecution
    void hideFetchingTeamInfoProgress();

    @AddToEndSingle
    void showTeamSeats(int usedSeats, int totalSeats);
}
