/*
 * Moxy view state for RetryFlowView: each call becomes a ViewCommand that is queued via
 * viewCommands and forwarded to every attached view. It is handed to afterApply only when some
 * view received it. initView uses add-to-end-single and stays queued for later views. navigateUp,
 * retryLastServerRequest and finishFlow are one-execution and leave the queue after delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class RetryFlowViewState extends MvpViewState<RetryFlowView> implements RetryFlowView {

    public class InitViewCommand extends ViewCommand<RetryFlowView> {

        InitViewCommand() {
            // Repeated initView calls keep a single queued command under this tag.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RetryFlowView view) {
            view.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();

        // Queue first so a call made before any view attaches still reaches it later.
        viewCommands.beforeApply(command);

        // Returning before afterApply leaves a one-execution command queued until a view receives
        // it.
        if (hasNotView()) {
            return;
        }

        for (RetryFlowView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateUpCommand extends ViewCommand<RetryFlowView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RetryFlowView view) {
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

        for (RetryFlowView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The data reference is held so the retry replays with the object from the original call.
     */
    public class RetryLastServerRequestCommand extends ViewCommand<RetryFlowView> {

        public final CreateTeamTrialSharingData data;

        RetryLastServerRequestCommand(CreateTeamTrialSharingData data) {
            super("retryLastServerRequest", OneExecutionStateStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(RetryFlowView view) {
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

        for (RetryFlowView view : views) {
            view.retryLastServerRequest(data);
        }

        // Removes the retry after it reached the views, so it is not fired again on a recreated
        // view.
        viewCommands.afterApply(command);
    }

    public class FinishFlowCommand extends ViewCommand<RetryFlowView> {

        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RetryFlowView view) {
            view.finishFlow();
        }
    }

    @Override
    public void finishFlow() {
        // No arguments to store; only the tag and strategy matter for finishFlow.
        FinishFlowCommand command = new FinishFlowCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (RetryFlowView view : views) {
            view.finishFlow();
        }

        viewCommands.afterApply(command);
    }
}
