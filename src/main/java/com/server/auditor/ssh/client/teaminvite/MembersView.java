/*
 * Declares the calls a presenter can make on the team-members screen: show shared groups and
 * members, set up the done button, hide the members list and its subtitle, and navigate away.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface MembersView extends MvpView {

    @AddToEndSingle
    void hideMembersListAndSubtitle();

    @AddToEndSingle
    void initSharedGroupsListView(List<GroupItem> item);

    /**
     * OneExecution, so leaving the screen is not repeated for a reattached view.
     */
    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void initMembersListView(List<TeamMemberItem> member);

    @AddToEndSingle
    void initDoneButton();
}
