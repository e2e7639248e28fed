/*
 * Moxy view state for the invite screen. The presenter calls it as if it were the view, and each
 * call is wrapped in a command, queued, and forwarded to every attached view. The queue outlives
 * the views, so a view that attaches later, for example after a configuration change, gets the
 * kept commands replayed through each command's apply. AddToEndSingle keeps only the newest
 * command per tag, while OneExecution drops a command once it has run. Every method follows the
 * same order: build the command, beforeApply, return if no view, forward, then afterApply.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class InviteViewState extends MvpViewState<InviteView> implements InviteView {

    @Override
    public void initInvitationsList() {

        // The command is built before the view check so the call is recorded even when nothing is
        // attached.
        InviteInitInvitationsListCommand inviteInitInvitationsListCommand = new InviteInitInvitationsListCommand();
        // beforeApply lets AddToEndSingleStrategy remove any earlier command tagged
        // initInvitationsList and append this one, so the queue never holds two.
        viewCommands.beforeApply(inviteInitInvitationsListCommand);

        // With no view attached, return before afterApply; the command stays queued and runs when
        // a view attaches.
        if (hasNotView()) {
            return;
        }

        // views holds every currently attached view, and each one gets the call directly rather
        // than through apply.
        for (InviteView view : views) {
            view.initInvitationsList();
        }

        // For AddToEndSingle, afterApply leaves the command in the queue so a later view can
        // replay it.
        viewCommands.afterApply(inviteInitInvitationsListCommand);
    }

    @Override
    public void initRolePicker() {

        InviteInitRolePickerCommand inviteInitRolePickerCommand = new InviteInitRolePickerCommand();
        viewCommands.beforeApply(inviteInitRolePickerCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.initRolePicker();
        }

        viewCommands.afterApply(inviteInitRolePickerCommand);
    }

    @Override
    public void initSharedGroupsListView(List<GroupItem> item) {

        // The command keeps a reference to the caller's list, so a replay passes that same list
        // object; a newer call replaces this command because both share the tag.
        InviteInitSharedGroupsListCommand inviteInitSharedGroupsListCommand = new InviteInitSharedGroupsListCommand(item);
        viewCommands.beforeApply(inviteInitSharedGroupsListCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.initSharedGroupsListView(item);
        }

        viewCommands.afterApply(inviteInitSharedGroupsListCommand);
    }

    @Override
    public void initInviteEmailText() {

        InviteInitEmailTextCommand inviteInitEmailTextCommand = new InviteInitEmailTextCommand();
        viewCommands.beforeApply(inviteInitEmailTextCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.initInviteEmailText();
        }

        viewCommands.afterApply(inviteInitEmailTextCommand);
    }

    @Override
    public void disableInviteButton() {

        // Disable and enable use different tags, so both can sit in the queue. The one called last
        // is appended at the end, and on replay it sets the final state: disable, enable, disable
        // leaves the queue as enable, disable, so the button ends disabled.
        InviteDisableInviteButtonCommand inviteDisableInviteButtonCommand = new InviteDisableInviteButtonCommand();
        viewCommands.beforeApply(inviteDisableInviteButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.disableInviteButton();
        }

        viewCommands.afterApply(inviteDisableInviteButtonCommand);
    }

    @Override
    public void focusInputAndTriggerKeyboard() {

        // Tagged with OneExecutionStateStrategy, which removes the command in afterApply once it
        // has reached the attached views.
        InviteFocusInputCommand inviteFocusInputCommand = new InviteFocusInputCommand();
        viewCommands.beforeApply(inviteFocusInputCommand);

        // If no view is attached, the focus request waits in the queue and fires once, on the
        // first view that attaches.
        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.focusInputAndTriggerKeyboard();
        }

        viewCommands.afterApply(inviteFocusInputCommand);
    }

    @Override
    public void initInviteButton() {

        InviteInitInviteButtonCommand inviteInitInviteButtonCommand = new InviteInitInviteButtonCommand();
        viewCommands.beforeApply(inviteInitInviteButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.initInviteButton();
        }

        viewCommands.afterApply(inviteInitInviteButtonCommand);
    }

    @Override
    public void clearInviteEmailText() {

        InviteClearEmailTextCommand inviteClearEmailTextCommand = new InviteClearEmailTextCommand();
        viewCommands.beforeApply(inviteClearEmailTextCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.clearInviteEmailText();
        }

        viewCommands.afterApply(inviteClearEmailTextCommand);
    }

    @Override
    public void enableInviteButton() {

        // Pairs with disableInviteButton; see the ordering rule there.
        InviteEnableInviteButtonCommand inviteEnableInviteButtonCommand = new InviteEnableInviteButtonCommand();
        viewCommands.beforeApply(inviteEnableInviteButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.enableInviteButton();
        }

        viewCommands.afterApply(inviteEnableInviteButtonCommand);
    }

    @Override
    public void navigateDone() {

        // OneExecution, so navigation happens once and a view that reattaches after it is not sent
        // away again.
        InviteNavigateDoneCommand inviteNavigateDoneCommand = new InviteNavigateDoneCommand();
        viewCommands.beforeApply(inviteNavigateDoneCommand);

        // A navigateDone issued with no view attached is kept and delivered when a view attaches.
        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.navigateDone();
        }

        viewCommands.afterApply(inviteNavigateDoneCommand);
    }

    @Override
    public void updateInvitationsList(List<InviteMemberItem> invitations) {

        // Each call replaces the previous updateInvitationsList command, so a reattached view gets
        // only the newest list. initInvitationsList has its own tag, and the two replay in the
        // order of their latest calls.
        InviteUpdateInvitationsListCommand inviteUpdateInvitationsListCommand = new InviteUpdateInvitationsListCommand(invitations);
        viewCommands.beforeApply(inviteUpdateInvitationsListCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.updateInvitationsList(invitations);
        }

        viewCommands.afterApply(inviteUpdateInvitationsListCommand);
    }

    @Override
    public void initDoneButton() {

        InviteInitDoneButtonCommand inviteInitDoneButtonCommand = new InviteInitDoneButtonCommand();
        viewCommands.beforeApply(inviteInitDoneButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.initDoneButton();
        }

        viewCommands.afterApply(inviteInitDoneButtonCommand);
    }

    @Override
    public void initDefaultRole(int role) {

        // The role int is stored in the command so a replay passes the same value.
        InviteInitDefaultRoleCommand inviteInitDefaultRoleCommand = new InviteInitDefaultRoleCommand(role);
        viewCommands.beforeApply(inviteInitDefaultRoleCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.initDefaultRole(role);
        }

        viewCommands.afterApply(inviteInitDefaultRoleCommand);
    }

    @Override
    public void showTeamSeats(int used, int total) {

        // A later call replaces this command, so calls with (2, 5) then (3, 5) leave only (3, 5)
        // to replay.
        InviteShowTeamSeatsCommand inviteShowTeamSeatsCommand = new InviteShowTeamSeatsCommand(used, total);
        viewCommands.beforeApply(inviteShowTeamSeatsCommand);

        if (hasNotView()) {
            return;
        }

        for (InviteView view : views) {
            view.showTeamSeats(used, total);
        }

        viewCommands.afterApply(inviteShowTeamSeatsCommand);
    }

    /**
     * Each nested command holds the arguments of one call and replays it through apply. The tag
     * passed to super is what AddToEndSingle compares, so it must stay the same for every call of
     * one method.
     */
    public class InviteInitInvitationsListCommand extends ViewCommand<InviteView> {

        InviteInitInvitationsListCommand() {
            // If this tag differed between calls, older copies would stay in the queue and replay
            // one after another.
            super("initInvitationsList", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initInvitationsList();
        }
    }

    public class InviteInitRolePickerCommand extends ViewCommand<InviteView> {

        InviteInitRolePickerCommand() {
            super("initRolePicker", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initRolePicker();
        }
    }

    public class InviteInitSharedGroupsListCommand extends ViewCommand<InviteView> {

        /**
         * The list handed to initSharedGroupsListView, kept so apply can pass it again.
         */
        public final List<GroupItem> groups;

        InviteInitSharedGroupsListCommand(List<GroupItem> groups) {
            super("initSharedGroupsListView", AddToEndSingleStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initSharedGroupsListView(this.groups);
        }
    }

    public class InviteInitEmailTextCommand extends ViewCommand<InviteView> {

        InviteInitEmailTextCommand() {
            super("initInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initInviteEmailText();
        }
    }

    public class InviteDisableInviteButtonCommand extends ViewCommand<InviteView> {

        InviteDisableInviteButtonCommand() {
            super("disableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.disableInviteButton();
        }
    }

    public class InviteFocusInputCommand extends ViewCommand<InviteView> {

        InviteFocusInputCommand() {
            // OneExecutionStateStrategy here is what makes the focus request one-shot;
            // AddToEndSingle would refocus on every reattach.
            super("focusInputAndTriggerKeyboard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.focusInputAndTriggerKeyboard();
        }
    }

    public class InviteInitInviteButtonCommand extends ViewCommand<InviteView> {

        InviteInitInviteButtonCommand() {
            super("initInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initInviteButton();
        }
    }

    public class InviteClearEmailTextCommand extends ViewCommand<InviteView> {

        InviteClearEmailTextCommand() {
            super("clearInviteEmailText", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.clearInviteEmailText();
        }
    }

    public class InviteEnableInviteButtonCommand extends ViewCommand<InviteView> {

        InviteEnableInviteButtonCommand() {
            super("enableInviteButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.enableInviteButton();
        }
    }

    public class InviteNavigateDoneCommand extends ViewCommand<InviteView> {

        InviteNavigateDoneCommand() {
            // One-shot strategy, so the done navigation is not repeated on replay.
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.navigateDone();
        }
    }

    public class InviteUpdateInvitationsListCommand extends ViewCommand<InviteView> {

        /**
         * The latest invitations list, passed unchanged to updateInvitationsList when the command
         * is applied.
         */
        public final List<InviteMemberItem> invitations;

        InviteUpdateInvitationsListCommand(List<InviteMemberItem> invitations) {
            super("updateInvitationsList", AddToEndSingleStrategy.class);
            this.invitations = invitations;
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.updateInvitationsList(this.invitations);
        }
    }

    public class InviteInitDoneButtonCommand extends ViewCommand<InviteView> {

        InviteInitDoneButtonCommand() {
            super("initDoneButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initDoneButton();
        }
    }

    public class InviteInitDefaultRoleCommand extends ViewCommand<InviteView> {

        /**
         * Receives the role argument under the name defaultRole; apply passes it back as is.
         */
        public final int defaultRole;

        InviteInitDefaultRoleCommand(int role) {
            super("initDefaultRole", AddToEndSingleStrategy.class);
            this.defaultRole = role;
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.initDefaultRole(this.defaultRole);
        }
    }

    public class InviteShowTeamSeatsCommand extends ViewCommand<InviteView> {

        /**
         * Seat counts as given by the caller; apply passes them in the same order, used then
         * total.
         */
        public final int used;
        public final int total;

        InviteShowTeamSeatsCommand(int used, int total) {
            super("showTeamSeats", AddToEndSingleStrategy.class);
            this.used = used;
            this.total = total;
        }

        @Override
        public void apply(InviteView mvpView) {
            mvpView.showTeamSeats(this.used, this.total);
        }
    }
}
