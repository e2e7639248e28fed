/*
 * Contract for the trial members screen. Only initView, carrying the groups and the team id, is
 * kept for replay. Every other call, from opening account management in a browser to member list
 * updates, hiding progress and error display, is one-shot.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialMembersView extends MvpView {

    @OneExecution
    void openAccountManagementInBrowser();

    @OneExecution
    void showMembersError();

    @OneExecution
    void closeScreen();

    @AddToEndSingle
    void initView(List<GroupItem> values, long teamId);

    @OneExecution
    void showNetworkErrorDuringTeamMembersFetching();

    @OneExecution
    void updateMembersList(List<TeamMember> members);

    @OneExecution
    void hideMembersProgress();
}
