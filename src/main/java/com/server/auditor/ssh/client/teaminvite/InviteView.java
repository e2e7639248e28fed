/*
 * Declares the calls a presenter can make on the team-invite screen: set up the invitations list,
 * role picker, shared-groups list, email field and buttons; enable or disable the invite button;
 * show seat counts; and leave the screen. Each method's Moxy annotation picks its strategy, which
 * decides whether a view that attaches later gets the call again.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface InviteView extends MvpView {

    @AddToEndSingle
    void initInvitationsList();

    @AddToEndSingle
    void initRolePicker();

    @AddToEndSingle
    void initSharedGroupsListView(List<GroupItem> item);

    @AddToEndSingle
    void initInviteEmailText();

    @AddToEndSingle
    void disableInviteButton();

    /**
     * OneExecution runs this once, so a recreated view does not grab focus or open the keyboard
     * again.
     */
    @OneExecution
    void focusInputAndTriggerKeyboard();

    @AddToEndSingle
    void initInviteButton();

    @AddToEndSingle
    void clearInviteEmailText();

    @AddToEndSingle
    void enableInviteButton();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void updateInvitationsList(List<InviteMemberItem> invitations);

    @AddToEndSingle
    void initDoneButton();

    @AddToEndSingle
    void initDefaultRole(int defaultRole);

    @AddToEndSingle
    void showTeamSeats(int used, int total);
}
