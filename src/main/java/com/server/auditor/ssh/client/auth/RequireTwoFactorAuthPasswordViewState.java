/*
 * Moxy view state for the password check screen, with one shape per method: the call becomes a
 * ViewCommand that is queued before the view check, runs on every attached view, and is then kept
 * or removed by its strategy, so a view that attaches later gets initView plus any one-time
 * command it has not yet seen.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class RequireTwoFactorAuthPasswordViewState extends MvpViewState<RequireTwoFactorAuthPasswordView> implements RequireTwoFactorAuthPasswordView {

    public class InitViewCommand extends ViewCommand<RequireTwoFactorAuthPasswordView> {

        InitViewCommand() {
            // AddToEndSingle keeps only the newest initView, so a recreated screen is set up once,
            // not once per call.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPasswordView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPasswordView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class CloseScreenCommand extends ViewCommand<RequireTwoFactorAuthPasswordView> {

        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPasswordView mvpView) {
            mvpView.closeScreen();
        }
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand command = new CloseScreenCommand();
        viewCommands.beforeApply(command);

        // A closeScreen made while detached closes the screen as soon as a view attaches.
        if (hasNotView()) return;

        for (RequireTwoFactorAuthPasswordView view : views) {
            view.closeScreen();
        }

        viewCommands.afterApply(command);
    }

    public class ShowLoadingCommand extends ViewCommand<RequireTwoFactorAuthPasswordView> {

        ShowLoadingCommand() {
            // Loading is OneExecution, not kept state: after showLoading has run, a screen
            // recreated mid-request does not get the spinner back.
            super("showLoading", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPasswordView mvpView) {
            mvpView.showLoading();
        }
    }

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        viewCommands.beforeApply(command);

        // While detached, showLoading and a later hideLoading both wait and run in that order on
        // attach.
        if (hasNotView()) return;

        for (RequireTwoFactorAuthPasswordView view : views) {
            view.showLoading();
        }

        viewCommands.afterApply(command);
    }

    public class HideLoadingCommand extends ViewCommand<RequireTwoFactorAuthPasswordView> {

        HideLoadingCommand() {
            // A separate command class from showLoading, so neither replaces the other in the
            // queue.
            super("hideLoading", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPasswordView mvpView) {
            mvpView.hideLoading();
        }
    }

    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPasswordView view : views) {
            view.hideLoading();
        }

        viewCommands.afterApply(command);
    }

    public class ShowSuccessCommand extends ViewCommand<RequireTwoFactorAuthPasswordView> {
        /**
         * The token lives in the queued command only until a view receives it.
         */
        public final String token;

        ShowSuccessCommand(String token) {
            super("showSuccess", OneExecutionStateStrategy.class);
            this.token = token;
        }

        @Override
        public void apply(RequireTwoFactorAuthPasswordView mvpView) {
            mvpView.showSuccess(token);
        }
    }

    @Override
    public void showSuccess(String token) {
        ShowSuccessCommand command = new ShowSuccessCommand(token);
        viewCommands.beforeApply(command);

        // If no view is attached, the success, with its token, waits for the next attach.
        if (hasNotView()) return;

        for (RequireTwoFactorAuthPasswordView view : views) {
            view.showSuccess(token);
        }

        viewCommands.afterApply(command);
    }

    public class ShowErrorCommand extends ViewCommand<RequireTwoFactorAuthPasswordView> {
        /**
         * Kept as passed; a null message reaches the view as null.
         */
        public final String message;

        ShowErrorCommand(String message) {
            super("showError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(RequireTwoFactorAuthPasswordView mvpView) {
            mvpView.showError(message);
        }
    }

    @Override
    public void showError(String message) {
        ShowErrorCommand command = new ShowErrorCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPasswordView view : views) {
            view.showError(message);
        }

        // Removing the error after it runs keeps a recreated screen from showing the same error
        // again.
        viewCommands.afterApply(command);
    }
}
