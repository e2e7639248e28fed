/*
 * Implements TeamMembersView2 as the Moxy view state placed between its presenter and the attached
 * views. Every overriding method builds the matching nested command, lets viewCommands.beforeApply
 * record it by its strategy, stops if no view is attached, calls the same method on every attached
 * view, then lets afterApply settle the queue. When a view attaches later, Moxy replays the queued
 * commands through their apply methods. The strategy named in each command's constructor,
 * AddToEndSingleStrategy or OneExecutionStateStrategy, decides what survives in the queue and
 * matches the interface annotation.
 */
package com.server.auditor.ssh.client.auth;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamMembersViewState extends MvpViewState<TeamMembersView2>
        implements TeamMembersView2 {

    /**
     * Records initButtons under AddToEndSingleStrategy, so however often it is called, one entry
     * stays queued and a reattached view sets up its buttons once.
     */
    @Override
    public void initButtons() {
        InitButtonsCommand initButtonsCommand = new InitButtonsCommand();
        viewCommands.beforeApply(initButtonsCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.initButtons();
        }
        viewCommands.afterApply(initButtonsCommand);
    }

    @Override
    public void hideGroupProgress() {
        // After showGroupProgress and then hideGroupProgress, the queue holds [show, hide], so
        // replay ends with the progress hidden.
        HideGroupProgressCommand hideGroupProgressCommand = new HideGroupProgressCommand();
        viewCommands.beforeApply(hideGroupProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.hideGroupProgress();
        }
        viewCommands.afterApply(hideGroupProgressCommand);
    }

    @Override
    public void applyFormattingForTextViews() {
        // Formatting is queued like view setup, so a view that attaches later reapplies it from
        // the latest recorded call.
        ApplyFormattingForTextViewsCommand applyFormattingForTextViewsCommand = new ApplyFormattingForTextViewsCommand();
        viewCommands.beforeApply(applyFormattingForTextViewsCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.applyFormattingForTextViews();
        }
        viewCommands.afterApply(applyFormattingForTextViewsCommand);
    }

    @Override
    public void hideGroupsList() {
        HideGroupsListCommand hideGroupsListCommand = new HideGroupsListCommand();
        // beforeApply swaps any older HideGroupsListCommand for this one, and no other command in
        // this class removes it, so each later attach hides the list again.
        viewCommands.beforeApply(hideGroupsListCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.hideGroupsList();
        }
        viewCommands.afterApply(hideGroupsListCommand);
    }

    @Override
    public void hideMembersSubtitle() {
        // hideMembersSubtitle has no show counterpart in TeamMembersView2, so its single queued
        // entry is replayed on each later attach.
        HideMembersSubtitleCommand hideMembersSubtitleCommand = new HideMembersSubtitleCommand();
        viewCommands.beforeApply(hideMembersSubtitleCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.hideMembersSubtitle();
        }
        viewCommands.afterApply(hideMembersSubtitleCommand);
    }

    @Override
    public void showStayPremiumDialog() {
        ShowStayPremiumDialogCommand showStayPremiumDialogCommand = new ShowStayPremiumDialogCommand();
        // The command is queued first, so a dialog requested while detached still appears once a
        // view attaches.
        viewCommands.beforeApply(showStayPremiumDialogCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showStayPremiumDialog();
        }
        // Removing the command here stops a view that attaches later from showing the dialog a
        // second time.
        viewCommands.afterApply(showStayPremiumDialogCommand);
    }

    @Override
    public void showGroupProgress() {
        // Calling show, hide, show leaves the queue as [hide, show], because the second show
        // removes the first one and appends itself, so replay ends with the progress showing.
        ShowGroupProgressCommand showGroupProgressCommand = new ShowGroupProgressCommand();
        viewCommands.beforeApply(showGroupProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showGroupProgress();
        }
        viewCommands.afterApply(showGroupProgressCommand);
    }

    @Override
    public void hideGroupsSubtitle() {
        // Like hideMembersSubtitle, this hide call has no counterpart, so after the first call the
        // queue keeps one HideGroupsSubtitleCommand.
        HideGroupsSubtitleCommand hideGroupsSubtitleCommand = new HideGroupsSubtitleCommand();
        viewCommands.beforeApply(hideGroupsSubtitleCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.hideGroupsSubtitle();
        }
        viewCommands.afterApply(hideGroupsSubtitleCommand);
    }

    @Override
    public void openAccountManagementPage(String url) {
        // The url is stored in the command, so if no view is attached the page opens with the same
        // url when one attaches.
        OpenAccountManagementPageCommand openAccountManagementPageCommand = new OpenAccountManagementPageCommand(url);
        viewCommands.beforeApply(openAccountManagementPageCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.openAccountManagementPage(url);
        }
        // Once the views have opened the page the command leaves the queue; a second call queues a
        // fresh command with its own url.
        viewCommands.afterApply(openAccountManagementPageCommand);
    }

    @Override
    public void showMembersError() {
        // showMembersError uses AddToEndSingleStrategy rather than one-execution, so the error
        // stays queued and reappears on every later attach.
        ShowMembersErrorCommand showMembersErrorCommand = new ShowMembersErrorCommand();
        viewCommands.beforeApply(showMembersErrorCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showMembersError();
        }
        viewCommands.afterApply(showMembersErrorCommand);
    }

    @Override
    public void showCouldNotOpenDialog(String message) {
        // The string is stored in the command and passed unchanged to each view, either now or on
        // a later attach.
        ShowCouldNotOpenDialogCommand showCouldNotOpenDialogCommand = new ShowCouldNotOpenDialogCommand(message);
        viewCommands.beforeApply(showCouldNotOpenDialogCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showCouldNotOpenDialog(message);
        }
        viewCommands.afterApply(showCouldNotOpenDialogCommand);
    }

    @Override
    public void initViews() {
        // View setup is replayed to every view that attaches, so a view attaching after the first
        // call still receives it.
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        viewCommands.beforeApply(initViewsCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.initViews();
        }
        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void closeExpiredTeamTrialScreen() {
        // Closing the screen is one-shot: it is queued while detached so it still happens, and
        // dropped once executed so a new view is not closed again.
        CloseExpiredTeamTrialScreenCommand closeExpiredTeamTrialScreenCommand = new CloseExpiredTeamTrialScreenCommand();
        viewCommands.beforeApply(closeExpiredTeamTrialScreenCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.closeExpiredTeamTrialScreen();
        }
        viewCommands.afterApply(closeExpiredTeamTrialScreenCommand);
    }

    @Override
    public void showAccountScreen() {
        // If the presenter calls this twice while detached, the one-execution strategy queues both
        // entries and both run on attach.
        ShowAccountScreenCommand showAccountScreenCommand = new ShowAccountScreenCommand();
        viewCommands.beforeApply(showAccountScreenCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showAccountScreen();
        }
        viewCommands.afterApply(showAccountScreenCommand);
    }

    @Override
    public void showGroupError() {
        // showGroupError is kept like a state, not an event: only its newest entry stays queued
        // and replays on each attach.
        ShowGroupErrorCommand showGroupErrorCommand = new ShowGroupErrorCommand();
        viewCommands.beforeApply(showGroupErrorCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showGroupError();
        }
        viewCommands.afterApply(showGroupErrorCommand);
    }

    @Override
    public void initViewsWithoutMembersAndSharedGroups() {
        // Queued under AddToEndSingleStrategy like initViews but as its own command class, so it
        // neither replaces nor is replaced by an InitViewsCommand; calling both leaves both queued
        // in call order.
        InitViewsWithoutMembersAndSharedGroupsCommand initViewsWithoutMembersAndSharedGroupsCommand = new InitViewsWithoutMembersAndSharedGroupsCommand();
        viewCommands.beforeApply(initViewsWithoutMembersAndSharedGroupsCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.initViewsWithoutMembersAndSharedGroups();
        }
        viewCommands.afterApply(initViewsWithoutMembersAndSharedGroupsCommand);
    }

    @Override
    public void hideMembersList() {
        // hideMembersList and hideGroupsList stay queued independently, and this class queues no
        // show call for either list.
        HideMembersListCommand hideMembersListCommand = new HideMembersListCommand();
        viewCommands.beforeApply(hideMembersListCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.hideMembersList();
        }
        viewCommands.afterApply(hideMembersListCommand);
    }

    @Override
    public void showMembersProgress() {
        // With hideMembersProgress, show then hide queues [show, hide], so replay calls show and
        // then hide and ends with the indicator hidden.
        ShowMembersProgressCommand showMembersProgressCommand = new ShowMembersProgressCommand();
        viewCommands.beforeApply(showMembersProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showMembersProgress();
        }
        viewCommands.afterApply(showMembersProgressCommand);
    }

    @Override
    public void showNetworkErrorDuringGroupsFetching() {
        // A network error while fetching groups is handled as an event: it is queued while
        // detached, runs once, then is removed, so reattaching does not repeat it.
        ShowNetworkErrorDuringGroupsFetchingCommand showNetworkErrorDuringGroupsFetchingCommand = new ShowNetworkErrorDuringGroupsFetchingCommand();
        viewCommands.beforeApply(showNetworkErrorDuringGroupsFetchingCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showNetworkErrorDuringGroupsFetching();
        }
        viewCommands.afterApply(showNetworkErrorDuringGroupsFetchingCommand);
    }

    @Override
    public void showNetworkErrorDuringTeamMembersFetching() {
        // This uses the same one-execution path as the groups error but a different class, so both
        // can wait in the queue at the same time.
        ShowNetworkErrorDuringTeamMembersFetchingCommand showNetworkErrorDuringTeamMembersFetchingCommand = new ShowNetworkErrorDuringTeamMembersFetchingCommand();
        viewCommands.beforeApply(showNetworkErrorDuringTeamMembersFetchingCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showNetworkErrorDuringTeamMembersFetching();
        }
        viewCommands.afterApply(showNetworkErrorDuringTeamMembersFetchingCommand);
    }

    @Override
    public void updateMembersList(List<TeamMember> teamMembers) {
        // The list reference is kept in the command, and a second call replaces the queued
        // command, so only the newest members list is replayed.
        UpdateMembersListCommand updateMembersListCommand = new UpdateMembersListCommand(teamMembers);
        viewCommands.beforeApply(updateMembersListCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.updateMembersList(teamMembers);
        }
        viewCommands.afterApply(updateMembersListCommand);
    }

    @Override
    public void showClientNotFoundDialog() {
        // Dialog events like this one are queued before the view check, so a call made while
        // detached is not lost.
        ShowClientNotFoundDialogCommand showClientNotFoundDialogCommand = new ShowClientNotFoundDialogCommand();
        viewCommands.beforeApply(showClientNotFoundDialogCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.showClientNotFoundDialog();
        }
        viewCommands.afterApply(showClientNotFoundDialogCommand);
    }

    @Override
    public void updateGroupsList(List<GroupItem> groupItems) {
        // Calling updateGroupsList(a) and then updateGroupsList(b) while detached leaves one
        // command holding b, and the attaching view receives only b.
        UpdateGroupsListCommand updateGroupsListCommand = new UpdateGroupsListCommand(groupItems);
        viewCommands.beforeApply(updateGroupsListCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.updateGroupsList(groupItems);
        }
        viewCommands.afterApply(updateGroupsListCommand);
    }

    @Override
    public void sendGetMoreTimeRequest() {
        // Each call produces one command that runs once, either now or on the next attach, and is
        // then removed.
        SendGetMoreTimeRequestCommand sendGetMoreTimeRequestCommand = new SendGetMoreTimeRequestCommand();
        viewCommands.beforeApply(sendGetMoreTimeRequestCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.sendGetMoreTimeRequest();
        }
        viewCommands.afterApply(sendGetMoreTimeRequestCommand);
    }

    @Override
    public void hideMembersProgress() {
        // See the trace at showMembersProgress for how replay order decides the visible state.
        HideMembersProgressCommand hideMembersProgressCommand = new HideMembersProgressCommand();
        viewCommands.beforeApply(hideMembersProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (TeamMembersView2 view : views) {
            view.hideMembersProgress();
        }
        viewCommands.afterApply(hideMembersProgressCommand);
    }

    /**
     * Replays the members network error; under OneExecutionStateStrategy the queue drops it after
     * one apply.
     */
    public class ShowNetworkErrorDuringTeamMembersFetchingCommand extends ViewCommand<TeamMembersView2> {
        ShowNetworkErrorDuringTeamMembersFetchingCommand() {
            super("showNetworkErrorDuringTeamMembersFetching", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showNetworkErrorDuringTeamMembersFetching();
        }
    }

    /**
     * Same one-execution handling for the groups error; the tag passed to super is the method
     * name.
     */
    public class ShowNetworkErrorDuringGroupsFetchingCommand extends ViewCommand<TeamMembersView2> {
        ShowNetworkErrorDuringGroupsFetchingCommand() {
            super("showNetworkErrorDuringGroupsFetching", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showNetworkErrorDuringGroupsFetching();
        }
    }

    /**
     * Moxy calls apply during restore; the direct loop in hideGroupsList skips it for views
     * already attached.
     */
    public class HideGroupsListCommand extends ViewCommand<TeamMembersView2> {
        HideGroupsListCommand() {
            super("hideGroupsList", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.hideGroupsList();
        }
    }

    /**
     * AddToEndSingleStrategy matches queued entries by command class, so HideMembersListCommand
     * never displaces HideGroupsListCommand.
     */
    public class HideMembersListCommand extends ViewCommand<TeamMembersView2> {
        HideMembersListCommand() {
            super("hideMembersList", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.hideMembersList();
        }
    }

    /**
     * It carries no data, so all queued instances are equivalent and keeping only the newest loses
     * nothing.
     */
    public class HideMembersSubtitleCommand extends ViewCommand<TeamMembersView2> {
        HideMembersSubtitleCommand() {
            super("hideMembersSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.hideMembersSubtitle();
        }
    }

    /**
     * This is the groups subtitle counterpart, under the same single-entry rule.
     */
    public class HideGroupsSubtitleCommand extends ViewCommand<TeamMembersView2> {
        HideGroupsSubtitleCommand() {
            super("hideGroupsSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.hideGroupsSubtitle();
        }
    }

    /**
     * Holds the members list for replay, and apply hands that same reference to the restoring
     * view.
     */
    public class UpdateMembersListCommand extends ViewCommand<TeamMembersView2> {
        /**
         * Final and set once from the constructor argument; it is null if the caller passed null,
         * since nothing here checks it.
         */
        public final List<TeamMember> members;

        UpdateMembersListCommand(List<TeamMember> members) {
            super("updateMembersList", AddToEndSingleStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.updateMembersList(members);
        }
    }

    /**
     * Groups counterpart of UpdateMembersListCommand; as a separate class, the two lists are
     * replaced independently.
     */
    public class UpdateGroupsListCommand extends ViewCommand<TeamMembersView2> {
        public final List<GroupItem> groups;

        UpdateGroupsListCommand(List<GroupItem> groups) {
            super("updateGroupsList", AddToEndSingleStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.updateGroupsList(groups);
        }
    }

    /**
     * The error is kept as a state: only a newer ShowMembersErrorCommand replaces it, not a
     * members list update.
     */
    public class ShowMembersErrorCommand extends ViewCommand<TeamMembersView2> {
        ShowMembersErrorCommand() {
            super("showMembersError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showMembersError();
        }
    }

    /**
     * As with the members error, a later updateGroupsList does not clear this entry from the
     * queue.
     */
    public class ShowGroupErrorCommand extends ViewCommand<TeamMembersView2> {
        ShowGroupErrorCommand() {
            super("showGroupError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showGroupError();
        }
    }

    /**
     * This is the queued entry for hiding the members indicator, and its position relative to the
     * show command decides the outcome.
     */
    public class HideMembersProgressCommand extends ViewCommand<TeamMembersView2> {
        HideMembersProgressCommand() {
            super("hideMembersProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.hideMembersProgress();
        }
    }

    /**
     * The show side of the members progress pair; each call moves it to the end of the queue.
     */
    public class ShowMembersProgressCommand extends ViewCommand<TeamMembersView2> {
        ShowMembersProgressCommand() {
            super("showMembersProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showMembersProgress();
        }
    }

    /**
     * Hide side of the group progress pair; whether it is last in the queue decides whether replay
     * ends hidden.
     */
    public class HideGroupProgressCommand extends ViewCommand<TeamMembersView2> {
        HideGroupProgressCommand() {
            super("hideGroupProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.hideGroupProgress();
        }
    }

    /**
     * Show side of the group progress pair, re-appended at the end on each call.
     */
    public class ShowGroupProgressCommand extends ViewCommand<TeamMembersView2> {
        ShowGroupProgressCommand() {
            super("showGroupProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showGroupProgress();
        }
    }

    /**
     * A single queued setup command; later initViews calls replace it instead of adding more.
     */
    public class InitViewsCommand extends ViewCommand<TeamMembersView2> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.initViews();
        }
    }

    /**
     * One-shot navigation command, removed from the queue after its apply has run.
     */
    public class ShowAccountScreenCommand extends ViewCommand<TeamMembersView2> {
        ShowAccountScreenCommand() {
            super("showAccountScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showAccountScreen();
        }
    }

    /**
     * A one-shot close; replaying it on every attach would close each new view, which this
     * strategy prevents.
     */
    public class CloseExpiredTeamTrialScreenCommand extends ViewCommand<TeamMembersView2> {
        CloseExpiredTeamTrialScreenCommand() {
            super("closeExpiredTeamTrialScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.closeExpiredTeamTrialScreen();
        }
    }

    /**
     * Dialog shown once per call; the strategy removes it after display.
     */
    public class ShowStayPremiumDialogCommand extends ViewCommand<TeamMembersView2> {
        ShowStayPremiumDialogCommand() {
            super("showStayPremiumDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showStayPremiumDialog();
        }
    }

    /**
     * Same one-shot dialog handling as ShowStayPremiumDialogCommand.
     */
    public class ShowClientNotFoundDialogCommand extends ViewCommand<TeamMembersView2> {
        ShowClientNotFoundDialogCommand() {
            super("showClientNotFoundDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showClientNotFoundDialog();
        }
    }

    /**
     * Each queued instance runs once through apply and is then removed.
     */
    public class SendGetMoreTimeRequestCommand extends ViewCommand<TeamMembersView2> {
        SendGetMoreTimeRequestCommand() {
            super("sendGetMoreTimeRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.sendGetMoreTimeRequest();
        }
    }

    /**
     * Keeps the string given to showCouldNotOpenDialog, so a deferred dialog gets the same text.
     */
    public class ShowCouldNotOpenDialogCommand extends ViewCommand<TeamMembersView2> {
        public final String message;

        ShowCouldNotOpenDialogCommand(String message) {
            super("showCouldNotOpenDialog", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.showCouldNotOpenDialog(message);
        }
    }

    /**
     * Keeps the url, so a page opening deferred until attach uses the value from the original
     * call.
     */
    public class OpenAccountManagementPageCommand extends ViewCommand<TeamMembersView2> {
        public final String url;

        OpenAccountManagementPageCommand(String url) {
            super("openAccountManagementPage", OneExecutionStateStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.openAccountManagementPage(url);
        }
    }

    /**
     * Button setup is kept as one replayable entry.
     */
    public class InitButtonsCommand extends ViewCommand<TeamMembersView2> {
        InitButtonsCommand() {
            super("initButtons", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.initButtons();
        }
    }

    /**
     * A separate setup variant, queued and replaced independently of InitViewsCommand.
     */
    public class InitViewsWithoutMembersAndSharedGroupsCommand extends ViewCommand<TeamMembersView2> {
        InitViewsWithoutMembersAndSharedGroupsCommand() {
            super("initViewsWithoutMembersAndSharedGroups", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.initViewsWithoutMembersAndSharedGroups();
        }
    }

    /**
     * Formatting is replayed on each attach from its single queued entry.
     */
    public class ApplyFormattingForTextViewsCommand extends ViewCommand<TeamMembersView2> {
        ApplyFormattingForTextViewsCommand() {
            super("applyFormattingForTextViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamMembersView2 mvpView) {
            mvpView.applyFormattingForTextViews();
        }
    }
}
