/*
 * Queues every presenter call for the trial setup screen as a Moxy command and forwards it to the
 * attached views. A newly attached view is rebuilt by replaying the queue in order. All sixteen
 * methods follow the same steps: build the command, beforeApply, return if no view is attached,
 * call each view, afterApply. Fourteen commands use AddToEndSingle, which keeps one of each kind,
 * moved to the end on every new call. The add-member button state and the success finish are
 * one-shot and leave the queue after delivery. The replay order of paired commands therefore
 * decides the final look of the 2FA controls.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem;
import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialViewState3 extends MvpViewState<TeamTrialView3> implements TeamTrialView3 {

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Queues the command before the view check, so initView called before any view attaches is
        // still replayed once one does.
        viewCommands.beforeApply(initViewCommand);

        // True when no view is attached; the command is already queued, so returning here only
        // skips the direct call, not the later replay.
        if (hasNotView()) {
            return;
        }

        // Each attached view gets the call directly; replay to views attaching later is handled by
        // MvpViewState from the queue.
        for (TeamTrialView3 view : views) {
            view.initView();
        }
        // For AddToEndSingle commands this leaves the command queued; only the two one-shot
        // commands in this class are removed here.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void setGroupData(TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters groupData) {
        // A newer group replaces the queued one, so a reattaching view shows only the latest group
        // data.
        SetGroupDataCommand setGroupDataCommand = new SetGroupDataCommand(groupData);
        viewCommands.beforeApply(setGroupDataCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.setGroupData(groupData);
        }
        viewCommands.afterApply(setGroupDataCommand);
    }

    @Override
    public void start2faWheelSpinning() {
        Start2faWheelSpinningCommand start2faWheelSpinningCommand = new Start2faWheelSpinningCommand();
        // Start and stop are separate commands and both stay queued, each moved to the end when
        // called again. Calls start, stop, start leave the queue as [stop, start]. Replay then
        // ends with the wheel spinning, matching the live view. Calls start, stop leave [start,
        // stop], ending stopped.
        viewCommands.beforeApply(start2faWheelSpinningCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.start2faWheelSpinning();
        }
        viewCommands.afterApply(start2faWheelSpinningCommand);
    }

    @Override
    public void stop2faWheelSpinning() {
        Stop2faWheelSpinningCommand stop2faWheelSpinningCommand = new Stop2faWheelSpinningCommand();
        // Queued beside the start command rather than replacing it; replay order decides which one
        // wins.
        viewCommands.beforeApply(stop2faWheelSpinningCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.stop2faWheelSpinning();
        }
        viewCommands.afterApply(stop2faWheelSpinningCommand);
    }

    @Override
    public void hide2faErrorSection() {
        Hide2faErrorSectionCommand hide2faErrorSectionCommand = new Hide2faErrorSectionCommand();
        // Hide and show of the error section stay queued together; whichever was called last is at
        // the end and wins on replay, e.g. show then hide replays as hidden.
        viewCommands.beforeApply(hide2faErrorSectionCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.hide2faErrorSection();
        }
        viewCommands.afterApply(hide2faErrorSectionCommand);
    }

    @Override
    public void show2faErrorSection() {
        Show2faErrorSectionCommand show2faErrorSectionCommand = new Show2faErrorSectionCommand();
        // Moves to the queue's end, so after hide then show a reattached view ends with the error
        // section visible.
        viewCommands.beforeApply(show2faErrorSectionCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.show2faErrorSection();
        }
        viewCommands.afterApply(show2faErrorSectionCommand);
    }

    @Override
    public void show2faSection() {
        // Has no opposite command in this contract, so once called it is replayed on every attach
        // for the life of this state.
        Show2faSectionCommand show2faSectionCommand = new Show2faSectionCommand();
        viewCommands.beforeApply(show2faSectionCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.show2faSection();
        }
        viewCommands.afterApply(show2faSectionCommand);
    }

    @Override
    public void disable2faSwitcher() {
        // Paired with enable2faSwitcher; both remain queued and the later call determines the
        // switch's enabled state after replay.
        Disable2faSwitcherCommand disable2faSwitcherCommand = new Disable2faSwitcherCommand();
        viewCommands.beforeApply(disable2faSwitcherCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.disable2faSwitcher();
        }
        viewCommands.afterApply(disable2faSwitcherCommand);
    }

    @Override
    public void enable2faSwitcher() {
        // Replaces an earlier queued enable and moves behind any queued disable, so the last call
        // wins.
        Enable2faSwitcherCommand enable2faSwitcherCommand = new Enable2faSwitcherCommand();
        viewCommands.beforeApply(enable2faSwitcherCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.enable2faSwitcher();
        }
        viewCommands.afterApply(enable2faSwitcherCommand);
    }

    @Override
    public void set2faSwitcherAsChecked() {
        // Checked and unchecked are distinct commands. Calls checked, unchecked, checked give
        // [unchecked, checked], so replay leaves the switch checked as the user last saw it.
        Set2faSwitcherCheckedCommand set2faSwitcherCheckedCommand = new Set2faSwitcherCheckedCommand();
        viewCommands.beforeApply(set2faSwitcherCheckedCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.set2faSwitcherAsChecked();
        }
        viewCommands.afterApply(set2faSwitcherCheckedCommand);
    }

    @Override
    public void set2faSwitcherAsUnchecked() {
        // Counterpart of set2faSwitcherAsChecked; placed at the queue end so it wins when it was
        // called last.
        Set2faSwitcherUncheckedCommand set2faSwitcherUncheckedCommand = new Set2faSwitcherUncheckedCommand();
        viewCommands.beforeApply(set2faSwitcherUncheckedCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.set2faSwitcherAsUnchecked();
        }
        viewCommands.afterApply(set2faSwitcherUncheckedCommand);
    }

    @Override
    public void clearTeamMemberEmailField() {
        // Unlike the invite screen's one-shot version, this clear is kept and replayed on every
        // attach, so a reattached view clears its email field again.
        ClearTeamMemberEmailFieldCommand clearTeamMemberEmailFieldCommand = new ClearTeamMemberEmailFieldCommand();
        viewCommands.beforeApply(clearTeamMemberEmailFieldCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.clearTeamMemberEmailField();
        }
        viewCommands.afterApply(clearTeamMemberEmailFieldCommand);
    }

    @Override
    public void enableAddAnotherMemberButton(boolean isValidEmailValue) {
        // One-shot: the validity flag is applied once to the views; a view recreated later does
        // not get the button state back from this queue.
        EnableAddAnotherMemberCommand enableAddAnotherMemberCommand = new EnableAddAnotherMemberCommand(isValidEmailValue);
        viewCommands.beforeApply(enableAddAnotherMemberCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.enableAddAnotherMemberButton(isValidEmailValue);
        }
        viewCommands.afterApply(enableAddAnotherMemberCommand);
    }

    @Override
    public void formattingSubtitle() {
        // Kept for replay so a recreated view formats its subtitle again on attach.
        FormattingSubtitleCommand formattingSubtitleCommand = new FormattingSubtitleCommand();
        viewCommands.beforeApply(formattingSubtitleCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.formattingSubtitle();
        }
        viewCommands.afterApply(formattingSubtitleCommand);
    }

    @Override
    public void updateInvitingMembersList(List<InviteMemberItem> invitingMembers) {
        // Kept, unlike the one-shot invite screen version: the most recent invite list is replayed
        // to each attaching view.
        UpdateInvitingMembersListCommand updateInvitingMembersListCommand = new UpdateInvitingMembersListCommand(invitingMembers);
        viewCommands.beforeApply(updateInvitingMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.updateInvitingMembersList(invitingMembers);
        }
        viewCommands.afterApply(updateInvitingMembersListCommand);
    }

    @Override
    public void finishWithSuccess(long teamId) {
        // The team id is captured at call time; if no view is attached it waits in the queue and
        // is delivered once on the next attach.
        FinishWithSuccessCommand finishWithSuccessCommand = new FinishWithSuccessCommand(teamId);
        viewCommands.beforeApply(finishWithSuccessCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.finishWithSuccess(teamId);
        }
        viewCommands.afterApply(finishWithSuccessCommand);
    }

    @Override
    public void initDefaultRole(int roleId) {
        // Only the latest role id is kept, so initDefaultRole(1) then initDefaultRole(2) replays
        // only 2.
        InitDefaultRoleCommand initDefaultRoleCommand = new InitDefaultRoleCommand(roleId);
        viewCommands.beforeApply(initDefaultRoleCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView3 view : views) {
            view.initDefaultRole(roleId);
        }
        viewCommands.afterApply(initDefaultRoleCommand);
    }

    /**
     * Takes no arguments; AddToEndSingle keeps a single queued instance however often initView is
     * called.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialView3> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.initView();
        }
    }

    public class Start2faWheelSpinningCommand extends ViewCommand<TeamTrialView3> {

        Start2faWheelSpinningCommand() {
            super("start2faWheelSpinning", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.start2faWheelSpinning();
        }
    }

    public class Stop2faWheelSpinningCommand extends ViewCommand<TeamTrialView3> {

        Stop2faWheelSpinningCommand() {
            super("stop2faWheelSpinning", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.stop2faWheelSpinning();
        }
    }

    public class Hide2faErrorSectionCommand extends ViewCommand<TeamTrialView3> {

        Hide2faErrorSectionCommand() {
            super("hide2faErrorSection", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.hide2faErrorSection();
        }
    }

    public class Show2faErrorSectionCommand extends ViewCommand<TeamTrialView3> {

        Show2faErrorSectionCommand() {
            super("show2faErrorSection", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.show2faErrorSection();
        }
    }

    public class Show2faSectionCommand extends ViewCommand<TeamTrialView3> {

        Show2faSectionCommand() {
            super("show2faSection", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.show2faSection();
        }
    }

    public class Disable2faSwitcherCommand extends ViewCommand<TeamTrialView3> {

        Disable2faSwitcherCommand() {
            super("disable2faSwitcher", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.disable2faSwitcher();
        }
    }

    public class Enable2faSwitcherCommand extends ViewCommand<TeamTrialView3> {

        Enable2faSwitcherCommand() {
            super("enable2faSwitcher", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.enable2faSwitcher();
        }
    }

    public class Set2faSwitcherCheckedCommand extends ViewCommand<TeamTrialView3> {

        Set2faSwitcherCheckedCommand() {
            super("set2faSwitcherAsChecked", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.set2faSwitcherAsChecked();
        }
    }

    public class Set2faSwitcherUncheckedCommand extends ViewCommand<TeamTrialView3> {

        Set2faSwitcherUncheckedCommand() {
            super("set2faSwitcherAsUnchecked", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.set2faSwitcherAsUnchecked();
        }
    }

    public class ClearTeamMemberEmailFieldCommand extends ViewCommand<TeamTrialView3> {

        ClearTeamMemberEmailFieldCommand() {
            super("clearTeamMemberEmailField", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.clearTeamMemberEmailField();
        }
    }

    public class EnableAddAnotherMemberCommand extends ViewCommand<TeamTrialView3> {

        /**
         * Holds the isValidEmailValue argument passed to enableAddAnotherMemberButton.
         */
        public final boolean enabled;

        EnableAddAnotherMemberCommand(boolean enabled) {
            // One-shot, matching the OneExecution annotation; the two other strategies in this
            // class are AddToEndSingle.
            super("enableAddAnotherMemberButton", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.enableAddAnotherMemberButton(enabled);
        }
    }

    public class FormattingSubtitleCommand extends ViewCommand<TeamTrialView3> {

        FormattingSubtitleCommand() {
            super("formattingSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.formattingSubtitle();
        }
    }

    public class UpdateInvitingMembersListCommand extends ViewCommand<TeamTrialView3> {

        public final List<InviteMemberItem> invitingMembers;

        UpdateInvitingMembersListCommand(List<InviteMemberItem> invitingMembers) {
            super("updateInvitingMembersList", AddToEndSingleStrategy.class);
            this.invitingMembers = invitingMembers;
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.updateInvitingMembersList(invitingMembers);
        }
    }

    public class SetGroupDataCommand extends ViewCommand<TeamTrialView3> {

        /**
         * Holds the group parameters object as given, and replays it to each attaching view.
         */
        public final TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters groupData;

        SetGroupDataCommand(TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters groupData) {
            super("setGroupData", AddToEndSingleStrategy.class);
            this.groupData = groupData;
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.setGroupData(groupData);
        }
    }

    public class FinishWithSuccessCommand extends ViewCommand<TeamTrialView3> {

        /**
         * Holds the teamId passed to finishWithSuccess.
         */
        public final long id;

        FinishWithSuccessCommand(long id) {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
            this.id = id;
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.finishWithSuccess(id);
        }
    }

    public class InitDefaultRoleCommand extends ViewCommand<TeamTrialView3> {

        /**
         * Holds the role id from the most recent initDefaultRole call, since older commands are
         * replaced.
         */
        public final int roleId;

        InitDefaultRoleCommand(int roleId) {
            super("initDefaultRole", AddToEndSingleStrategy.class);
            this.roleId = roleId;
        }

        @Override
        public void apply(TeamTrialView3 view) {
            view.initDefaultRole(roleId);
        }
    }
}
