/*
 * Queues each presenter call as a Moxy command, then forwards it to every attached view; commands
 * still in the queue are replayed when a view attaches. All five methods follow the same steps:
 * build the command, run beforeApply, stop if no view is attached, call each view, then run
 * afterApply. Only the group list uses AddToEndSingle and persists across reattachment. The four
 * one-shot commands are added in beforeApply and removed in afterApply. If no view is attached
 * they wait in the queue and are delivered to the next view that attaches, then discarded.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialInviteViewState extends MvpViewState<TeamTrialInviteView> implements TeamTrialInviteView {

    @Override
    public void clearTeamMemberEmailField() {
        ClearTeamMemberEmailFieldCommand clearTeamMemberEmailFieldCommand = new ClearTeamMemberEmailFieldCommand();
        // With the one-shot strategy this adds the command to the queue; if no view is attached it
        // stays there until one attaches, otherwise afterApply removes it right after the loop.
        viewCommands.beforeApply(clearTeamMemberEmailFieldCommand);

        if (hasNotView()) {
            return;
        }

        // Every attached view gets the call before afterApply runs, so with two views both clear
        // their field and the command is removed once.
        for (TeamTrialInviteView view : views) {
            view.clearTeamMemberEmailField();
        }
        viewCommands.afterApply(clearTeamMemberEmailFieldCommand);
    }

    @Override
    public void showSubtitleWithDaysCount(long daysCount) {
        // The day count is captured in the command at call time, so a view attaching later
        // receives the same number, e.g. 14 stays 14 even if the presenter's count has changed
        // since.
        ShowSubtitleWithDaysCountCommand showSubtitleWithDaysCountCommand = new ShowSubtitleWithDaysCountCommand(daysCount);
        viewCommands.beforeApply(showSubtitleWithDaysCountCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialInviteView view : views) {
            view.showSubtitleWithDaysCount(daysCount);
        }
        viewCommands.afterApply(showSubtitleWithDaysCountCommand);
    }

    @Override
    public void doneInviteProcess() {
        DoneInviteProcessCommand doneInviteProcessCommand = new DoneInviteProcessCommand();
        // If the invite finishes while the screen is detached, this queued command is delivered
        // exactly once to the next attaching view, not again on later reattachments.
        viewCommands.beforeApply(doneInviteProcessCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialInviteView view : views) {
            view.doneInviteProcess();
        }
        viewCommands.afterApply(doneInviteProcessCommand);
    }

    @Override
    public void initView(List<GroupItem> values) {
        InitViewCommand initViewCommand = new InitViewCommand(values);
        // The only command here that survives delivery: a view recreated later still gets the most
        // recent group list, while earlier lists are replaced in the queue.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialInviteView view : views) {
            view.initView(values);
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void updateInvitingMembersList(List<InviteMemberItem> invitingMembers) {
        // The command holds the same list object it was given, so changes made to that list before
        // a queued command is delivered show up in what the view receives.
        UpdateInvitingMembersListCommand updateInvitingMembersListCommand = new UpdateInvitingMembersListCommand(invitingMembers);
        viewCommands.beforeApply(updateInvitingMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialInviteView view : views) {
            // Being one-shot, the list is not replayed after delivery; a view recreated afterwards
            // gets no member list from this state until the presenter calls again.
            view.updateInvitingMembersList(invitingMembers);
        }
        viewCommands.afterApply(updateInvitingMembersListCommand);
    }

    public class InitViewCommand extends ViewCommand<TeamTrialInviteView> {

        public final List<GroupItem> values;

        InitViewCommand(List<GroupItem> values) {
            // The first argument names the command after the interface method; the second selects
            // the queue strategy and must match the interface annotation for replay to behave as
            // declared.
            super("initView", AddToEndSingleStrategy.class);
            this.values = values;
        }

        @Override
        public void apply(TeamTrialInviteView view) {
            view.initView(values);
        }
    }

    public class ShowSubtitleWithDaysCountCommand extends ViewCommand<TeamTrialInviteView> {

        public final long daysCount;

        ShowSubtitleWithDaysCountCommand(long daysCount) {
            // Marked one-shot, consistent with the OneExecution annotation on the interface
            // method.
            super("showSubtitleWithDaysCount", OneExecutionStateStrategy.class);
            this.daysCount = daysCount;
        }

        @Override
        public void apply(TeamTrialInviteView view) {
            view.showSubtitleWithDaysCount(daysCount);
        }
    }

    public class DoneInviteProcessCommand extends ViewCommand<TeamTrialInviteView> {

        DoneInviteProcessCommand() {
            // No payload, so delivery is the whole effect; one-shot keeps a finished invite from
            // being signalled twice.
            super("doneInviteProcess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialInviteView view) {
            view.doneInviteProcess();
        }
    }

    public class ClearTeamMemberEmailFieldCommand extends ViewCommand<TeamTrialInviteView> {

        ClearTeamMemberEmailFieldCommand() {
            // One-shot here, so a cleared field is not cleared again when a view reattaches.
            super("clearTeamMemberEmailField", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialInviteView view) {
            view.clearTeamMemberEmailField();
        }
    }

    public class UpdateInvitingMembersListCommand extends ViewCommand<TeamTrialInviteView> {

        public final List<InviteMemberItem> invitingMembers;

        UpdateInvitingMembersListCommand(List<InviteMemberItem> invitingMembers) {
            // Carries the list reference; one-shot, so it is dropped from the queue after its
            // single delivery.
            super("updateInvitingMembersList", OneExecutionStateStrategy.class);
            this.invitingMembers = invitingMembers;
        }

        @Override
        public void apply(TeamTrialInviteView view) {
            view.updateInvitingMembersList(invitingMembers);
        }
    }
}
