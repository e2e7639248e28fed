/*
 * Declares the team-members screen's calls. Loading, retry, content, member list, empty and error
 * states and the groups list are add-to-end-single, so the latest of each replays to a view
 * attaching later; the success message and screen close run once.
 */
package com.server.auditor.ssh.client.auth;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamMembersView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void showContent();

    @AddToEndSingle
    void showLoadingIndicator();

    @AddToEndSingle
    void hideLoadingIndicator();

    @AddToEndSingle
    void showRetryButton();

    @AddToEndSingle
    void hideRetryButton();

    @AddToEndSingle
    void showTeamMembers(List<TeamMember> members);

    @AddToEndSingle
    void showEmptyState();

    @AddToEndSingle
    void showError();

    @AddToEndSingle
    void hideGroupsSubtitle();

    @AddToEndSingle
    void updateGroupsList(List<GroupItem> items);

    @AddToEndSingle
    void showEmptyTeamMembers();

    @OneExecution
    void showSuccessMessage();

    /**
     * Unlike showSuccessMessage, this call is kept and replayed.
     */
    @AddToEndSingle
    void showInfoMessage();

    @OneExecution
    void closeScreen();
}
