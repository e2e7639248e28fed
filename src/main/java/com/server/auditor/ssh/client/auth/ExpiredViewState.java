/*
 * Records and forwards calls meant for ExpiredView instances. Each of the four methods wraps its
 * argument in a command, hands the command to the shared Moxy command queue, calls the same method
 * on every attached view, and then releases the command. All four commands use the one-execution
 * strategy. A call made while no view is attached waits in the queue and runs once on the next
 * view that attaches, after which it is dropped. The apply methods serve only that replay; live
 * calls go through the views loop.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ExpiredViewState extends MvpViewState<ExpiredView> implements ExpiredView {

    /**
     * Captures the flag so a queued navigation replays with the same value; the super call tags
     * the command and selects the one-execution strategy.
     */
    public class NavigateToPremiumExpiredScreenCommand extends ViewCommand<ExpiredView> {

        public final boolean isPremium;

        NavigateToPremiumExpiredScreenCommand(boolean isPremium) {
            super("navigateToPremiumExpiredScreen", OneExecutionStateStrategy.class);
            this.isPremium = isPremium;
        }

        @Override
        public void apply(ExpiredView mvpView) {
            mvpView.navigateToPremiumExpired(isPremium);
        }
    }

    @Override
    public void navigateToPremiumExpired(boolean isPremium) {
        NavigateToPremiumExpiredScreenCommand navigateToPremiumExpiredScreenCommand = new NavigateToPremiumExpiredScreenCommand(isPremium);
        // Queued before the view check so the call is not lost when no view is attached; the
        // strategy appends it to the end of the queue.
        viewCommands.beforeApply(navigateToPremiumExpiredScreenCommand);

        if (hasNotView()) {
            return;
        }

        // Every attached view gets the call directly. For example, with two attached views each
        // navigates once, and the queue entry is removed just once afterwards.
        for (ExpiredView view : views) {
            view.navigateToPremiumExpired(isPremium);
        }

        // Removes the delivered entry from the queue; without this step the navigation would run
        // again on every reattach.
        viewCommands.afterApply(navigateToPremiumExpiredScreenCommand);
    }

    public class NavigateToTeamTrialExpiredScreenCommand extends ViewCommand<ExpiredView> {

        public final boolean isTeamTrial;

        NavigateToTeamTrialExpiredScreenCommand(boolean isTeamTrial) {
            super("navigateToTeamTrialExpiredScreen", OneExecutionStateStrategy.class);
            this.isTeamTrial = isTeamTrial;
        }

        @Override
        public void apply(ExpiredView mvpView) {
            mvpView.navigateToTeamTrialExpired(isTeamTrial);
        }
    }

    @Override
    public void navigateToTeamTrialExpired(boolean isTeamTrial) {
        NavigateToTeamTrialExpiredScreenCommand navigateToTeamTrialExpiredScreenCommand = new NavigateToTeamTrialExpiredScreenCommand(isTeamTrial);
        viewCommands.beforeApply(navigateToTeamTrialExpiredScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (ExpiredView view : views) {
            view.navigateToTeamTrialExpired(isTeamTrial);
        }

        viewCommands.afterApply(navigateToTeamTrialExpiredScreenCommand);
    }

    public class ShowFetchingAccountScreenCommand extends ViewCommand<ExpiredView> {

        ShowFetchingAccountScreenCommand() {
            super("showFetchingAccountScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ExpiredView mvpView) {
            mvpView.showFetchingAccountScreen();
        }
    }

    @Override
    public void showFetchingAccountScreen() {
        ShowFetchingAccountScreenCommand showFetchingAccountScreenCommand = new ShowFetchingAccountScreenCommand();
        viewCommands.beforeApply(showFetchingAccountScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (ExpiredView view : views) {
            view.showFetchingAccountScreen();
        }

        viewCommands.afterApply(showFetchingAccountScreenCommand);
    }

    public class FinishScreenCommand extends ViewCommand<ExpiredView> {

        FinishScreenCommand() {
            super("finishScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ExpiredView mvpView) {
            mvpView.finishScreen();
        }
    }

    @Override
    public void finishScreen() {
        FinishScreenCommand finishScreenCommand = new FinishScreenCommand();
        viewCommands.beforeApply(finishScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (ExpiredView view : views) {
            view.finishScreen();
        }

        viewCommands.afterApply(finishScreenCommand);
    }
}
