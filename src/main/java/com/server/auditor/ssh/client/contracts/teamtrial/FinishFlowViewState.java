/*
 * Moxy view state for FinishFlowView that turns each call into a ViewCommand, queues it through
 * viewCommands, forwards it to all attached views and lets the strategy decide what stays queued.
 * initView is the only call kept after delivery. navigateUp, retryLastServerRequest and finishFlow
 * are one-execution and leave the queue once delivered.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class FinishFlowViewState extends MvpViewState<FinishFlowView> implements FinishFlowView {

    public class InitViewCommand extends ViewCommand<FinishFlowView> {

        InitViewCommand() {
            // Tag plus add-to-end-single strategy: repeated initView calls collapse into one
            // queued command.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(FinishFlowView view) {
            view.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();

        // Queued first so the call survives when no view is attached yet.
        viewCommands.beforeApply(command);

        // With no view, afterApply is skipped and a one-execution command waits in the queue for
        // the next attached view.
        if (hasNotView()) {
            return;
        }

        for (FinishFlowView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateUpCommand extends ViewCommand<FinishFlowView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(FinishFlowView view) {
            view.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (FinishFlowView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Keeps the data reference so a queued retry is replayed with the same
     * CreateTeamTrialSharingData object.
     */
    public class RetryLastServerRequestCommand extends ViewCommand<FinishFlowView> {

        public final CreateTeamTrialSharingData data;

        RetryLastServerRequestCommand(CreateTeamTrialSharingData data) {
            super("retryLastServerRequest", OneExecutionStateStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(FinishFlowView view) {
            view.retryLastServerRequest(data);
        }
    }

    @Override
    public void retryLastServerRequest(CreateTeamTrialSharingData data) {
        RetryLastServerRequestCommand command = new RetryLastServerRequestCommand(data);

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (FinishFlowView view : views) {
            view.retryLastServerRequest(data);
        }

        // Removes the one-execution retry after delivery so it is not fired again on a recreated
        // view.
        viewCommands.afterApply(command);
    }

    public class FinishFlowCommand extends ViewCommand<FinishFlowView> {

        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(FinishFlowView view) {
            view.finishFlow();
        }
    }

    @Override
    public void finishFlow() {
        FinishFlowCommand command = new FinishFlowCommand();

        // finishFlow follows the same queue, deliver, drop sequence as navigateUp.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (FinishFlowView view : views) {
            view.finishFlow();
        }

        viewCommands.afterApply(command);
    }
}
