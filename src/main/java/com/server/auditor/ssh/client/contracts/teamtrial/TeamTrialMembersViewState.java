/*
 * Turns each presenter call for the members screen into a Moxy command, queues it by its strategy
 * and forwards it to every attached view. All seven methods follow the same steps: build the
 * command, beforeApply, return if no view is attached, call each view, afterApply. initView is the
 * only AddToEndSingle command, so the groups and team id are reapplied whenever a view attaches.
 * The remaining six are one-shot. A call made while detached waits in the queue for the next view,
 * and any one-shot command is removed after its first delivery. Members fetching therefore reports
 * its progress, errors and list changes at most once per call.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialMembersViewState extends MvpViewState<TeamTrialMembersView> implements TeamTrialMembersView {

    @Override
    public void openAccountManagementInBrowser() {
        OpenAccountManagementInBrowserCommand openAccountManagementInBrowserCommand = new OpenAccountManagementInBrowserCommand();
        // The one-shot strategy appends the command here; afterApply below removes it. If no view
        // is attached, the early return leaves it queued so the browser still opens once on the
        // next attach.
        viewCommands.beforeApply(openAccountManagementInBrowserCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            // Each attached view runs the call, so with several views attached each one opens the
            // browser before the single removal in afterApply.
            view.openAccountManagementInBrowser();
        }
        viewCommands.afterApply(openAccountManagementInBrowserCommand);
    }

    @Override
    public void showMembersError() {
        ShowMembersErrorCommand showMembersErrorCommand = new ShowMembersErrorCommand();
        // An error raised while the screen is detached is shown once to the next attaching view
        // and then forgotten.
        viewCommands.beforeApply(showMembersErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            view.showMembersError();
        }
        viewCommands.afterApply(showMembersErrorCommand);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        // Queued if no view is attached, so a close requested in the background still takes effect
        // when a view returns, and only once.
        viewCommands.beforeApply(closeScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            view.closeScreen();
        }
        viewCommands.afterApply(closeScreenCommand);
    }

    @Override
    public void initView(List<GroupItem> values, long teamId) {
        // The group list and team id travel together in one command, so a later call replaces
        // both: initView(a, 1) then initView(b, 2) leaves only (b, 2) to replay.
        InitViewCommand initViewCommand = new InitViewCommand(values, teamId);
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            // Runs only while at least one view is attached; afterApply then keeps the command
            // queued, since AddToEndSingle does not remove on delivery.
            view.initView(values, teamId);
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showNetworkErrorDuringTeamMembersFetching() {
        // The command's class name differs from the method name, but its first argument uses the
        // interface method's name, as every other command here does.
        ShowNetworkErrorDuringMembersFetchingCommand showNetworkErrorDuringMembersFetchingCommand = new ShowNetworkErrorDuringMembersFetchingCommand();
        viewCommands.beforeApply(showNetworkErrorDuringMembersFetchingCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            view.showNetworkErrorDuringTeamMembersFetching();
        }
        viewCommands.afterApply(showNetworkErrorDuringMembersFetchingCommand);
    }

    @Override
    public void updateMembersList(List<TeamMember> members) {
        // The command stores the given list object itself, so anything that modifies that list
        // before a queued delivery changes what the view receives.
        UpdateMembersListCommand updateMembersListCommand = new UpdateMembersListCommand(members);
        viewCommands.beforeApply(updateMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            // One-shot: once delivered, a recreated view does not get this member list back from
            // the state and needs a fresh call from the presenter.
            view.updateMembersList(members);
        }
        viewCommands.afterApply(updateMembersListCommand);
    }

    @Override
    public void hideMembersProgress() {
        // Not replayed after delivery, so a view created after the progress was hidden relies on
        // its own initial state, not on this command.
        HideMembersProgressCommand hideMembersProgressCommand = new HideMembersProgressCommand();
        viewCommands.beforeApply(hideMembersProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialMembersView view : views) {
            // Every attached view hides its progress before afterApply drops the command from the
            // queue.
            view.hideMembersProgress();
        }
        viewCommands.afterApply(hideMembersProgressCommand);
    }

    public class OpenAccountManagementInBrowserCommand extends ViewCommand<TeamTrialMembersView> {

        OpenAccountManagementInBrowserCommand() {
            // First argument names the command after the interface method; the strategy class
            // matches the method's OneExecution annotation.
            super("openAccountManagementInBrowser", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.openAccountManagementInBrowser();
        }
    }

    public class ShowMembersErrorCommand extends ViewCommand<TeamTrialMembersView> {

        ShowMembersErrorCommand() {
            // One-shot, matching the interface; the command carries no data.
            super("showMembersError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.showMembersError();
        }
    }

    public class CloseScreenCommand extends ViewCommand<TeamTrialMembersView> {

        CloseScreenCommand() {
            // One-shot, so a view attaching after the close was delivered is not closed again by
            // replay.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.closeScreen();
        }
    }

    public class InitViewCommand extends ViewCommand<TeamTrialMembersView> {

        public final List<GroupItem> values;
        /**
         * Stored next to values so replay reproduces the exact pair from the latest initView call.
         */
        public final long teamId;

        InitViewCommand(List<GroupItem> values, long teamId) {
            // AddToEndSingle keeps only the newest initView command queued; older ones are removed
            // when a new one arrives.
            super("initView", AddToEndSingleStrategy.class);
            this.values = values;
            this.teamId = teamId;
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.initView(values, teamId);
        }
    }

    public class ShowNetworkErrorDuringMembersFetchingCommand extends ViewCommand<TeamTrialMembersView> {

        ShowNetworkErrorDuringMembersFetchingCommand() {
            // Uses the interface method name, not the class name, as its first argument.
            super("showNetworkErrorDuringTeamMembersFetching", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.showNetworkErrorDuringTeamMembersFetching();
        }
    }

    public class UpdateMembersListCommand extends ViewCommand<TeamTrialMembersView> {

        public final List<TeamMember> members;

        UpdateMembersListCommand(List<TeamMember> members) {
            super("updateMembersList", OneExecutionStateStrategy.class);
            // Holds the list reference passed to updateMembersList, unchanged.
            this.members = members;
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.updateMembersList(members);
        }
    }

    public class HideMembersProgressCommand extends ViewCommand<TeamTrialMembersView> {

        HideMembersProgressCommand() {
            // One-shot, matching the OneExecution annotation on hideMembersProgress.
            super("hideMembersProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialMembersView view) {
            view.hideMembersProgress();
        }
    }
}
