/*
 * Implements the view interface as a Moxy view-state proxy: each call wraps its arguments in a
 * command, records it through viewCommands, forwards it to every attached view, then reports it
 * applied. Commands are thereby buffered while no view is attached and replayed when one attaches,
 * according to each command's strategy. The nested command classes carry the arguments and call
 * the matching view method in apply.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialExpiresSomeDaysShareGroupViewState extends MvpViewState<TeamTrialExpiresShareGroupView> implements TeamTrialExpiresShareGroupView {

    @Override
    public void openInviteScreen(long teamId) {
        OpenInviteScreenCommand command = new OpenInviteScreenCommand(teamId);
        // Recording before the hasNotView check means the command is queued even when no view is
        // attached, so it can be replayed later.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // attaches and receives it.
        if (hasNotView())
            return;

        for (TeamTrialExpiresShareGroupView v : views) {
            v.openInviteScreen(teamId);
        }

        // For a one-execution command, afterApply drops it from the queue once the views have run
        // it, so it is not replayed on reattach.
        viewCommands.afterApply(command);
    }

    @Override
    public void openSuccessfulSharingScreen(long teamId) {
        OpenSuccessfulSharingScreenCommand command = new OpenSuccessfulSharingScreenCommand(teamId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialExpiresShareGroupView v : views) {
            v.openSuccessfulSharingScreen(teamId);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialExpiresShareGroupView v : views) {
            v.closeScreen();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSharingError() {
        ShowSharingErrorCommand command = new ShowSharingErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialExpiresShareGroupView v : views) {
            v.showSharingError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void initView(long daysLeft) {
        InitViewCommand command = new InitViewCommand(daysLeft);
        // initView is recorded and kept after afterApply, so a recreated view receives the last
        // daysLeft again.
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialExpiresShareGroupView v : views) {
            v.initView(daysLeft);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The name passed to super identifies the command for its strategy; teamId is kept so apply
     * can repeat the same call on a view that attaches later.
     */
    public class OpenInviteScreenCommand extends ViewCommand<TeamTrialExpiresShareGroupView> {
        public final long teamId;

        OpenInviteScreenCommand(long teamId) {
            super("openInviteScreen", OneExecutionStateStrategy.class);
            this.teamId = teamId;
        }

        @Override
        public void apply(TeamTrialExpiresShareGroupView mvpView) {
            mvpView.openInviteScreen(teamId);
        }
    }

    public class OpenSuccessfulSharingScreenCommand extends ViewCommand<TeamTrialExpiresShareGroupView> {
        public final long teamId;

        OpenSuccessfulSharingScreenCommand(long teamId) {
            super("openSuccessfulSharingScreen", OneExecutionStateStrategy.class);
            this.teamId = teamId;
        }

        @Override
        public void apply(TeamTrialExpiresShareGroupView mvpView) {
            mvpView.openSuccessfulSharingScreen(teamId);
        }
    }

    public class CloseScreenCommand extends ViewCommand<TeamTrialExpiresShareGroupView> {
        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialExpiresShareGroupView mvpView) {
            mvpView.closeScreen();
        }
    }

    public class ShowSharingErrorCommand extends ViewCommand<TeamTrialExpiresShareGroupView> {
        ShowSharingErrorCommand() {
            super("showSharingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialExpiresShareGroupView mvpView) {
            mvpView.showSharingError();
        }
    }

    /**
     * Uses AddToEndSingleStrategy, so only the latest initView command stays in the queue; for
     * example calls with daysLeft 5 then 3 leave just 3 to replay to a new view.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialExpiresShareGroupView> {
        public final long daysLeft;

        InitViewCommand(long daysLeft) {
            super("initView", AddToEndSingleStrategy.class);
            this.daysLeft = daysLeft;
        }

        @Override
        public void apply(TeamTrialExpiresShareGroupView mvpView) {
            mvpView.initView(daysLeft);
        }
    }
}
