/*
 * Relays the six commands of the two-factor phone-registration screen through Moxy's view state.
 * Every public method follows one order: build a command carrying its arguments, hand it to the
 * shared viewCommands queue, call each attached view, then notify the queue of delivery. Stopping
 * before the loop when no view is attached leaves the command queued, so its apply method replays
 * it once a view attaches. The strategy named in each constructor decides whether the command then
 * stays.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class RequireTwoFactorAuthPhoneNumberViewState extends MvpViewState<RequireTwoFactorAuthPhoneNumberView> implements RequireTwoFactorAuthPhoneNumberView {

    public class ShowPhoneRegistrationErrorCommand extends ViewCommand<RequireTwoFactorAuthPhoneNumberView> {

        /**
         * Stored on the command so a replay after reattach shows the same error message that was
         * passed to the original call.
         */
        public final String error;

        ShowPhoneRegistrationErrorCommand(String error) {
            // One-execution: a registration error is shown once; if raised while detached, it is
            // shown on the next attach and then dropped.
            super("showPhoneRegistrationError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(RequireTwoFactorAuthPhoneNumberView mvpView) {
            mvpView.showPhoneRegistrationError(error);
        }
    }

    @Override
    public void showPhoneRegistrationError(String error) {
        ShowPhoneRegistrationErrorCommand command = new ShowPhoneRegistrationErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPhoneNumberView view : views) {
            view.showPhoneRegistrationError(error);
        }

        viewCommands.afterApply(command);
    }

    public class InitViewCommand extends ViewCommand<RequireTwoFactorAuthPhoneNumberView> {

        InitViewCommand() {
            // Add-to-end-single keeps one init command in the queue, replacing older ones, so each
            // view that attaches is initialised again.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPhoneNumberView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPhoneNumberView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateUpCommand extends ViewCommand<RequireTwoFactorAuthPhoneNumberView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPhoneNumberView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);

        // Without an attached view the loop and afterApply are skipped, so navigation is deferred
        // until a view attaches instead of being lost.
        if (hasNotView()) return;

        for (RequireTwoFactorAuthPhoneNumberView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    public class ShowEnterTokenScreenCommand extends ViewCommand<RequireTwoFactorAuthPhoneNumberView> {

        ShowEnterTokenScreenCommand() {
            super("showEnterTokenScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPhoneNumberView mvpView) {
            mvpView.showEnterTokenScreen();
        }
    }

    @Override
    public void showEnterTokenScreen() {
        ShowEnterTokenScreenCommand command = new ShowEnterTokenScreenCommand();
        // Registered before delivery so the switch to the token screen survives a moment with no
        // attached view.
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPhoneNumberView view : views) {
            view.showEnterTokenScreen();
        }

        // After a live delivery this drops the one-execution command, so reattaching a view does
        // not open the token screen a second time.
        viewCommands.afterApply(command);
    }

    public class ShowCheckingProgressCommand extends ViewCommand<RequireTwoFactorAuthPhoneNumberView> {

        ShowCheckingProgressCommand() {
            super("showCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPhoneNumberView mvpView) {
            mvpView.showCheckingProgress();
        }
    }

    @Override
    public void showCheckingProgress() {
        ShowCheckingProgressCommand command = new ShowCheckingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPhoneNumberView view : views) {
            // With several attached views, each one is told to show its own progress.
            view.showCheckingProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideCheckingProgressCommand extends ViewCommand<RequireTwoFactorAuthPhoneNumberView> {

        HideCheckingProgressCommand() {
            // If show and hide progress both arrive while detached, both are replayed in call
            // order, so the progress indicator ends hidden.
            super("hideCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RequireTwoFactorAuthPhoneNumberView mvpView) {
            mvpView.hideCheckingProgress();
        }
    }

    @Override
    public void hideCheckingProgress() {
        HideCheckingProgressCommand command = new HideCheckingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (RequireTwoFactorAuthPhoneNumberView view : views) {
            view.hideCheckingProgress();
        }

        viewCommands.afterApply(command);
    }

}
