/*
 * Moxy view state for the members screen. Each call becomes a command that is queued by its
 * strategy and forwarded to all attached views, and the queue is replayed to any view that
 * attaches later. AddToEndSingle commands keep only the newest call per tag, while the single
 * OneExecution command, navigateDone, is removed after it runs. Every method builds its command,
 * calls beforeApply, returns early when no view is attached, forwards the call, then calls
 * afterApply.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMemberItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class MembersViewState extends MvpViewState<MembersView> implements MembersView {


    @Override
    public void hideMembersListAndSubtitle() {

        HideMembersListCommand hideMembersListCommand = new HideMembersListCommand();
        // beforeApply replaces any earlier hide command and appends this one; it is never undone
        // here, so once called, every later view replays the hide.
        viewCommands.beforeApply(hideMembersListCommand);

        // Returning skips afterApply, leaving the command queued for the next view to attach.
        if (hasNotView()) {
            return;
        }

        for (MembersView view : views) {
            view.hideMembersListAndSubtitle();
        }

        viewCommands.afterApply(hideMembersListCommand);
    }

    @Override
    public void initSharedGroupsListView(List<GroupItem> item) {

        // Holds a reference to the given group list; a newer call drops this command because both
        // share the tag.
        MembersInitSharedGroupsListCommand membersInitSharedGroupsListCommand = new MembersInitSharedGroupsListCommand(item);
        viewCommands.beforeApply(membersInitSharedGroupsListCommand);

        if (hasNotView()) {
            return;
        }

        for (MembersView view : views) {
            view.initSharedGroupsListView(item);
        }

        viewCommands.afterApply(membersInitSharedGroupsListCommand);
    }

    @Override
    public void navigateDone() {
        // Queued even with no view, so a done navigation requested while detached is delivered on
        // the next attach.
        MembersNavigateDoneCommand membersNavigateDoneCommand = new MembersNavigateDoneCommand();
        viewCommands.beforeApply(membersNavigateDoneCommand);

        if (hasNotView()) {
            return;
        }

        for (MembersView view : views) {
            view.navigateDone();
        }

        // OneExecutionStateStrategy removes the command here, after the views have navigated.
        viewCommands.afterApply(membersNavigateDoneCommand);
    }

    @Override
    public void initMembersListView(List<TeamMemberItem> members) {
        // A reattached view gets only the newest members list, since each call replaces the last
        // one with the same tag.
        InitMembersListCommand initMembersListCommand = new InitMembersListCommand(members);
        viewCommands.beforeApply(initMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (MembersView view : views) {
            view.initMembersListView(members);
        }

        viewCommands.afterApply(initMembersListCommand);
    }

    @Override
    public void initDoneButton() {
        MembersInitDoneButtonCommand membersInitDoneButtonCommand = new MembersInitDoneButtonCommand();
        viewCommands.beforeApply(membersInitDoneButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (MembersView view : views) {
            view.initDoneButton();
        }

        viewCommands.afterApply(membersInitDoneButtonCommand);
    }

    public class HideMembersListCommand extends ViewCommand<MembersView> {
        HideMembersListCommand() {
            // The tag string is what the strategy matches on; keep it unique per method so
            // commands do not replace each other by mistake.
            super("hideMembersListAndSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.hideMembersListAndSubtitle();
        }
    }

    public class MembersInitSharedGroupsListCommand extends ViewCommand<MembersView> {

        public final List<GroupItem> groups;

        MembersInitSharedGroupsListCommand(List<GroupItem> groups) {
            super("initSharedGroupsListView", AddToEndSingleStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.initSharedGroupsListView(this.groups);
        }
    }

    public class MembersNavigateDoneCommand extends ViewCommand<MembersView> {

        MembersNavigateDoneCommand() {
            // One-shot strategy; switching to AddToEndSingle would replay the navigation on every
            // reattach.
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.navigateDone();
        }
    }

    public class InitMembersListCommand extends ViewCommand<MembersView> {

        /**
         * The member list from the latest call, passed to the view again on replay.
         */
        public final List<TeamMemberItem> members;

        InitMembersListCommand(List<TeamMemberItem> members) {
            super("initMembersListView", AddToEndSingleStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.initMembersListView(this.members);
        }
    }

    public class MembersInitDoneButtonCommand extends ViewCommand<MembersView> {

        MembersInitDoneButtonCommand() {
            super("initDoneButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MembersView mvpView) {
            mvpView.initDoneButton();
        }
    }
}
