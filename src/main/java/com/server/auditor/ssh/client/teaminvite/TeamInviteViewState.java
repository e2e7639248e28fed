/*
 * Records each team invite view call as a Moxy command and forwards it to every attached view.
 * Every method follows the same steps: build the command with its arguments, call beforeApply so
 * the strategy can update the queue, and return if no view is attached. Otherwise it calls each
 * attached view and then afterApply. One-execution commands (progress show and hide, fetch
 * failure, navigateDone) stay queued only until some view receives them. The other commands keep
 * one copy each, so a recreated screen is rebuilt by replaying them through each command's apply.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Has no fields of its own; the views list and the viewCommands queue come from MvpViewState.
 */
public class TeamInviteViewState extends MvpViewState<TeamInviteView> implements TeamInviteView {

    @Override
    public void showFetchingTeamInfoProgress() {
        ShowFetchingTeamInfoProgressCommand command = new ShowFetchingTeamInfoProgressCommand();
        // beforeApply runs before the view check, so the command is queued even when no screen is
        // attached.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply and leaves the one-shot progress command queued; the
        // next view to attach gets it through apply.
        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.showFetchingTeamInfoProgress();
        }

        // For this one-execution command, afterApply removes it from the queue, so a view that
        // attaches later does not show the progress again.
        viewCommands.afterApply(command);
    }

    public class ShowFetchingTeamInfoProgressCommand extends ViewCommand<TeamInviteView> {
        ShowFetchingTeamInfoProgressCommand() {
            super("showFetchingTeamInfoProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showFetchingTeamInfoProgress();
        }
    }

    @Override
    public void initRolePicker() {
        InitRolePickerCommand command = new InitRolePickerCommand();
        // Setup commands like this one stay queued after delivery, so each screen instance that
        // attaches later runs the role picker setup again.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.initRolePicker();
        }

        viewCommands.afterApply(command);
    }

    public class InitRolePickerCommand extends ViewCommand<TeamInviteView> {
        InitRolePickerCommand() {
            super("initRolePicker", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initRolePicker();
        }
    }

    @Override
    public void initInviteEmailText() {
        InitInviteEmailTextCommand command = new InitInviteEmailTextCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.initInviteEmailText();
        }

        viewCommands.afterApply(command);
    }

    public class InitInviteEmailTextCommand extends ViewCommand<TeamInviteView> {
        InitInviteEmailTextCommand() {
            super("initInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initInviteEmailText();
        }
    }

    @Override
    public void disableInviteButton() {
        DisableInviteButtonCommand command = new DisableInviteButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.disableInviteButton();
        }

        viewCommands.afterApply(command);
    }

    public class DisableInviteButtonCommand extends ViewCommand<TeamInviteView> {
        DisableInviteButtonCommand() {
            super("disableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.disableInviteButton();
        }
    }

    @Override
    public void showCouldNotFetchTeamInfo() {
        // If the fetch fails while no screen is attached, the notice stays queued and is shown
        // once to the next view that attaches.
        ShowCouldNotFetchTeamInfoCommand command = new ShowCouldNotFetchTeamInfoCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.showCouldNotFetchTeamInfo();
        }

        viewCommands.afterApply(command);
    }

    public class ShowCouldNotFetchTeamInfoCommand extends ViewCommand<TeamInviteView> {
        ShowCouldNotFetchTeamInfoCommand() {
            super("showCouldNotFetchTeamInfo", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showCouldNotFetchTeamInfo();
        }
    }

    @Override
    public void initInviteButton() {
        // Kept after delivery like the other setup commands; a repeated call replaces the queued
        // copy instead of adding a second one.
        InitInviteButtonCommand command = new InitInviteButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.initInviteButton();
        }

        viewCommands.afterApply(command);
    }

    public class InitInviteButtonCommand extends ViewCommand<TeamInviteView> {
        InitInviteButtonCommand() {
            super("initInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initInviteButton();
        }
    }

    @Override
    public void initDefaultSharedGroupView(List<GroupItem> groups) {
        // The command keeps the caller's group list reference, and replay passes that same list,
        // so changes made to it after this call appear when a recreated screen is rebuilt.
        InitDefaultSharedGroupViewCommand command = new InitDefaultSharedGroupViewCommand(groups);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.initDefaultSharedGroupView(groups);
        }

        viewCommands.afterApply(command);
    }

    public class InitDefaultSharedGroupViewCommand extends ViewCommand<TeamInviteView> {
        public final List<GroupItem> groups;

        InitDefaultSharedGroupViewCommand(List<GroupItem> groups) {
            super("initDefaultSharedGroupView", AddToEndSingleStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initDefaultSharedGroupView(groups);
        }
    }

    @Override
    public void clearInviteEmailText() {
        // Kept for replay, so a recreated screen clears the email field again; its place in the
        // queue relative to initInviteEmailText decides which runs first on replay.
        ClearInviteEmailTextCommand command = new ClearInviteEmailTextCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.clearInviteEmailText();
        }

        viewCommands.afterApply(command);
    }

    public class ClearInviteEmailTextCommand extends ViewCommand<TeamInviteView> {
        ClearInviteEmailTextCommand() {
            super("clearInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.clearInviteEmailText();
        }
    }

    @Override
    public void enableInviteButton() {
        // Each call moves its command to the end of the queue. For example, disable, enable,
        // disable leaves the queue as enable then disable, so replay ends with the button
        // disabled.
        EnableInviteButtonCommand command = new EnableInviteButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.enableInviteButton();
        }

        viewCommands.afterApply(command);
    }

    public class EnableInviteButtonCommand extends ViewCommand<TeamInviteView> {
        EnableInviteButtonCommand() {
            super("enableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.enableInviteButton();
        }
    }

    @Override
    public void navigateDone() {
        // A navigation requested while no view is attached is queued and runs once when a view
        // attaches; after a live delivery, afterApply drops it.
        NavigateDoneCommand command = new NavigateDoneCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.navigateDone();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateDoneCommand extends ViewCommand<TeamInviteView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.navigateDone();
        }
    }

    @Override
    public void showInvitationViews() {
        // Showing the invitation views is kept for replay, so a recreated screen shows them again
        // without the presenter repeating the call.
        ShowInvitationViewsCommand command = new ShowInvitationViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.showInvitationViews();
        }

        viewCommands.afterApply(command);
    }

    public class ShowInvitationViewsCommand extends ViewCommand<TeamInviteView> {
        ShowInvitationViewsCommand() {
            super("showInvitationViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showInvitationViews();
        }
    }

    @Override
    public void showExistedMembersList(List<TeamMemberItem> members) {
        // Each call replaces the queued member list command, so a recreated screen sees only the
        // latest list, passed as the caller's reference.
        ShowExistedMembersListCommand command = new ShowExistedMembersListCommand(members);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.showExistedMembersList(members);
        }

        viewCommands.afterApply(command);
    }

    public class ShowExistedMembersListCommand extends ViewCommand<TeamInviteView> {
        public final List<TeamMemberItem> members;

        ShowExistedMembersListCommand(List<TeamMemberItem> members) {
            super("showExistedMembersList", AddToEndSingleStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showExistedMembersList(members);
        }
    }

    @Override
    public void updateInvitationsList(List<InviteMemberItem> invitations) {
        // As with members, only the newest invitations list stays queued, and replay hands that
        // same list reference to the view.
        UpdateInvitationsListCommand command = new UpdateInvitationsListCommand(invitations);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.updateInvitationsList(invitations);
        }

        viewCommands.afterApply(command);
    }

    public class UpdateInvitationsListCommand extends ViewCommand<TeamInviteView> {
        public final List<InviteMemberItem> invitations;

        UpdateInvitationsListCommand(List<InviteMemberItem> invitations) {
            super("updateInvitationsList", AddToEndSingleStrategy.class);
            this.invitations = invitations;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.updateInvitationsList(invitations);
        }
    }

    @Override
    public void initDoneButton() {
        // Only one done button setup stays queued, however many times this is called before a
        // screen attaches.
        InitDoneButtonCommand command = new InitDoneButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.initDoneButton();
        }

        viewCommands.afterApply(command);
    }

    public class InitDoneButtonCommand extends ViewCommand<TeamInviteView> {
        InitDoneButtonCommand() {
            super("initDoneButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initDoneButton();
        }
    }

    @Override
    public void initDefaultRole(int defaultRole) {
        // The role is an int copied into the command, so replay uses the value from this call even
        // if the caller's variable changes later.
        InitDefaultRoleCommand command = new InitDefaultRoleCommand(defaultRole);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.initDefaultRole(defaultRole);
        }

        viewCommands.afterApply(command);
    }

    public class InitDefaultRoleCommand extends ViewCommand<TeamInviteView> {
        public final int defaultRole;

        InitDefaultRoleCommand(int defaultRole) {
            super("initDefaultRole", AddToEndSingleStrategy.class);
            this.defaultRole = defaultRole;
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.initDefaultRole(defaultRole);
        }
    }

    @Override
    public void hideFetchingTeamInfoProgress() {
        // Show and hide progress are separate one-execution commands; if both are issued while no
        // view is attached, both stay queued and a later view receives show and then hide, in call
        // order.
        HideFetchingTeamInfoProgressCommand command = new HideFetchingTeamInfoProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.hideFetchingTeamInfoProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideFetchingTeamInfoProgressCommand extends ViewCommand<TeamInviteView> {
        HideFetchingTeamInfoProgressCommand() {
            super("hideFetchingTeamInfoProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.hideFetchingTeamInfoProgress();
        }
    }

    @Override
    public void showTeamSeats(int usedSeats, int totalSeats) {
        // Both counts are stored. After showTeamSeats(3, 10) and then showTeamSeats(4, 10), only
        // the (4, 10) command remains queued, so a recreated screen receives showTeamSeats(4, 10).
        ShowTeamSeatsCommand command = new ShowTeamSeatsCommand(usedSeats, totalSeats);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (TeamInviteView view : views) {
            view.showTeamSeats(usedSeats, totalSeats);
        }

        viewCommands.afterApply(command);
    }

    public class ShowTeamSeatsCommand extends ViewCommand<TeamInviteView> {
        public final int usedSeats;
        public final int totalSeats;

        ShowTeamSeatsCommand(int usedSeats, int totalSeats) {
            super("showTeamSeats", AddToEndSingleStrategy.class);
            this.usedSeats = usedSeats;
            this.totalSeats = totalSeats;
        }

        /**
         * Replay passes the two stored counts in the same order the presenter supplied them.
         */
        @Override
        public void apply(TeamInviteView mvpView) {
            mvpView.showTeamSeats(usedSeats, totalSeats);
        }
    }
}
