/*
 * Carries the six phone-number screen commands from presenter to view through Moxy's queued view
 * state. Each public method creates a command holding its arguments, registers it in viewCommands,
 * calls every attached view directly, then reports delivery. A command's apply method is used only
 * when the queue replays it to a view that attaches later.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class PhoneNumberViewState extends MvpViewState<PhoneNumberView> implements PhoneNumberView {

    public class ShowEnterPhoneNumberScreenCommand extends ViewCommand<PhoneNumberView> {

        /**
         * Kept on the command so a replay after reattach passes exactly the number given to the
         * original call, null included.
         */
        public final String phoneNumber;

        ShowEnterPhoneNumberScreenCommand(String phoneNumber) {
            super("showEnterPhoneNumberScreen", OneExecutionStateStrategy.class);
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void apply(PhoneNumberView mvpView) {
            mvpView.showEnterPhoneNumberScreen(phoneNumber);
        }
    }

    @Override
    public void showEnterPhoneNumberScreen(String phoneNumber) {
        ShowEnterPhoneNumberScreenCommand command = new ShowEnterPhoneNumberScreenCommand(phoneNumber);
        // Queuing happens before the view check so the call is not lost when no view is attached;
        // the strategy decides how long it stays.
        viewCommands.beforeApply(command);

        // Returning here also skips afterApply, so a one-execution command stays queued and is
        // delivered through apply when a view next attaches.
        if (hasNotView()) return;

        for (PhoneNumberView view : views) {
            view.showEnterPhoneNumberScreen(phoneNumber);
        }

        // For one-execution commands this removes the just delivered command from the queue, so a
        // later reattach does not repeat it.
        viewCommands.afterApply(command);
    }

    public class ShowCheckingErrorCommand extends ViewCommand<PhoneNumberView> {

        public final String error;

        ShowCheckingErrorCommand(String error) {
            super("showCheckingError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(PhoneNumberView mvpView) {
            mvpView.showCheckingError(error);
        }
    }

    @Override
    public void showCheckingError(String error) {
        ShowCheckingErrorCommand command = new ShowCheckingErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (PhoneNumberView view : views) {
            // Every attached view receives the same error text; the command object is not used for
            // this live call, only for replay.
            view.showCheckingError(error);
        }

        viewCommands.afterApply(command);
    }

    public class InitViewCommand extends ViewCommand<PhoneNumberView> {

        InitViewCommand() {
            // Only the initialisation command uses add-to-end-single, so at most one copy stays
            // queued and it is replayed to every view that attaches.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PhoneNumberView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (PhoneNumberView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateUpCommand extends ViewCommand<PhoneNumberView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PhoneNumberView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (PhoneNumberView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    public class ShowCheckingProgressCommand extends ViewCommand<PhoneNumberView> {

        ShowCheckingProgressCommand() {
            super("showCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PhoneNumberView mvpView) {
            mvpView.showCheckingProgress();
        }
    }

    @Override
    public void showCheckingProgress() {
        ShowCheckingProgressCommand command = new ShowCheckingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (PhoneNumberView view : views) {
            view.showCheckingProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideCheckingProgressCommand extends ViewCommand<PhoneNumberView> {

        HideCheckingProgressCommand() {
            // Show and hide progress are both one-execution: if both fire while detached, both
            // replay in call order on attach, leaving progress hidden.
            super("hideCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PhoneNumberView mvpView) {
            mvpView.hideCheckingProgress();
        }
    }

    @Override
    public void hideCheckingProgress() {
        HideCheckingProgressCommand command = new HideCheckingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (PhoneNumberView view : views) {
            view.hideCheckingProgress();
        }

        viewCommands.afterApply(command);
    }

}
