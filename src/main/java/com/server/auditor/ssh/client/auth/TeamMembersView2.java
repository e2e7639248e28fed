/*
 * Declares the view calls its presenter drives, each tagged with a Moxy strategy that
 * TeamMembersViewState mirrors. AddToEndSingle calls keep only the latest call per method for
 * replay to a newly attached view; these cover progress, errors, lists and view setup.
 * OneExecution calls, such as dialogs, navigation and network-error notices, run once and are then
 * dropped.
 */
package com.server.auditor.ssh.client.auth;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

// The team trial's expired screen (TeamTrialForPremiumExpiredFragment): the commands of its view state.
public interface TeamMembersView2 extends MvpView {
    @AddToEndSingle
    void initViews();

    /**
     * showGroupProgress and hideGroupProgress are separate methods, so each keeps its own latest
     * entry and the order in the queue decides which one wins on replay.
     */
    @AddToEndSingle
    void showGroupProgress();

    @AddToEndSingle
    void hideGroupProgress();

    @AddToEndSingle
    void showMembersProgress();

    @AddToEndSingle
    void hideMembersProgress();

    @AddToEndSingle
    void showGroupError();

    @AddToEndSingle
    void showMembersError();

    @AddToEndSingle
    void updateGroupsList(List<GroupItem> groupItems);

    @AddToEndSingle
    void updateMembersList(List<TeamMember> teamMembers);

    @AddToEndSingle
    void hideGroupsSubtitle();

    @AddToEndSingle
    void hideMembersSubtitle();

    @AddToEndSingle
    void hideGroupsList();

    @AddToEndSingle
    void hideMembersList();

    @OneExecution
    void showNetworkErrorDuringGroupsFetching();

    @OneExecution
    void showNetworkErrorDuringTeamMembersFetching();

    @AddToEndSingle
    void initButtons();

    @AddToEndSingle
    void applyFormattingForTextViews();

    @OneExecution
    void showStayPremiumDialog();

    @OneExecution
    void openAccountManagementPage(String url);

    @OneExecution
    void showCouldNotOpenDialog(String url);

    @OneExecution
    void closeExpiredTeamTrialScreen();

    @OneExecution
    void showAccountScreen();

    @AddToEndSingle
    void initViewsWithoutMembersAndSharedGroups();

    @OneExecution
    void showClientNotFoundDialog();

    @OneExecution
    void sendGetMoreTimeRequest();
}
