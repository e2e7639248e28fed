/*
 * Moxy view state for ResultView in which every call is one-execution: each is wrapped in a
 * command, queued, sent to each attached view, then removed by afterApply. A call made while no
 * view is attached stays queued and reaches the first view that attaches, then is removed, so the
 * navigation happens once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ResultViewState extends MvpViewState<ResultView> implements ResultView {

    public class NavigateToOfflineScreenCommand extends ViewCommand<ResultView> {

        /**
         * Holds the CreateTeamTrialSharingData instance the presenter passed, so the same object
         * reaches the view on replay.
         */
        public final CreateTeamTrialSharingData data;

        NavigateToOfflineScreenCommand(CreateTeamTrialSharingData data) {
            super("navigateToOfflineScreen", OneExecutionStateStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(ResultView view) {
            view.navigateToOfflineScreen(data);
        }
    }

    @Override
    public void navigateToOfflineScreen(CreateTeamTrialSharingData data) {
        NavigateToOfflineScreenCommand command = new NavigateToOfflineScreenCommand(data);

        // Queued before the view check so the navigation is not lost while no view is attached.
        viewCommands.beforeApply(command);

        // Skipping afterApply here is what keeps the command queued.
        if (hasNotView()) {
            return;
        }

        for (ResultView view : views) {
            view.navigateToOfflineScreen(data);
        }

        viewCommands.afterApply(command);
    }

    public class NavigateToErrorScreenCommand extends ViewCommand<ResultView> {

        public final CreateTeamTrialSharingData data;

        NavigateToErrorScreenCommand(CreateTeamTrialSharingData data) {
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(ResultView view) {
            view.navigateToErrorScreen(data);
        }
    }

    @Override
    public void navigateToErrorScreen(CreateTeamTrialSharingData data) {
        NavigateToErrorScreenCommand command = new NavigateToErrorScreenCommand(data);

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (ResultView view : views) {
            view.navigateToErrorScreen(data);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries only the groupId, unlike the other two commands, which hold a
     * CreateTeamTrialSharingData.
     */
    public class NavigateToSuccessScreenCommand extends ViewCommand<ResultView> {

        public final long groupId;

        NavigateToSuccessScreenCommand(long groupId) {
            super("navigateToSuccessScreen", OneExecutionStateStrategy.class);
            this.groupId = groupId;
        }

        @Override
        public void apply(ResultView view) {
            view.navigateToSuccessScreen(groupId);
        }
    }

    @Override
    public void navigateToSuccessScreen(long groupId) {
        NavigateToSuccessScreenCommand command = new NavigateToSuccessScreenCommand(groupId);

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (ResultView view : views) {
            view.navigateToSuccessScreen(groupId);
        }

        // Removes the success command after delivery so a recreated view is not sent there again.
        viewCommands.afterApply(command);
    }
}
