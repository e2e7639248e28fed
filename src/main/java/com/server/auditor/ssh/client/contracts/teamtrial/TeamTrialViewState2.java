/*
 * Moxy view state for TeamTrialView2, with the interface implementations first and their command
 * classes after. Each method wraps its arguments in a command, queues it through
 * viewCommands.beforeApply, forwards the call to all attached views and then calls afterApply.
 * setTeamName and initView are add-to-end-single, so only the latest of each stays queued and is
 * replayed to a view that attaches later. The other four calls are one-execution and leave the
 * queue after delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialViewState2 extends MvpViewState<TeamTrialView2> implements TeamTrialView2 {
    @Override
    public void updateContinueButtonVisibility(boolean visible) {
        // The button toggle is one-execution, so a recreated view does not get the last visibility
        // back from this state.
        UpdateContinueButtonVisibilityCommand updateContinueButtonVisibilityCommand = new UpdateContinueButtonVisibilityCommand(visible);
        // Queued before the view check so a toggle made while no view is attached is delivered
        // once a view attaches.
        viewCommands.beforeApply(updateContinueButtonVisibilityCommand);

        // No view: the command stays queued because afterApply is skipped.
        if (hasNotView()) {
            return;
        }

        for (TeamTrialView2 view : views) {
            view.updateContinueButtonVisibility(visible);
        }

        // Drops the delivered toggle from the queue.
        viewCommands.afterApply(updateContinueButtonVisibilityCommand);
    }

    @Override
    public void navigateToLoadingScreen(String teamTrialKey, long groupId, String email, String userFullName, boolean hasDefaultGroup) {
        // Bundles all five arguments so a deferred navigation replays them unchanged and in the
        // same order.
        NavigateToLoadingScreenCommand navigateToLoadingScreenCommand = new NavigateToLoadingScreenCommand(
                teamTrialKey,
                groupId,
                email,
                userFullName,
                hasDefaultGroup
        );
        viewCommands.beforeApply(navigateToLoadingScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView2 view : views) {
            view.navigateToLoadingScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    userFullName,
                    hasDefaultGroup
            );
        }

        // Removes the navigation so the loading screen is not opened again when a view reattaches.
        viewCommands.afterApply(navigateToLoadingScreenCommand);
    }

    @Override
    public void setTeamName(String teamName) {
        // Add-to-end-single: a later setTeamName replaces this command, so setTeamName("A") then
        // setTeamName("B") leaves only B for views attached afterwards.
        SetTeamNameCommand setTeamNameCommand = new SetTeamNameCommand(teamName);
        viewCommands.beforeApply(setTeamNameCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView2 view : views) {
            view.setTeamName(teamName);
        }

        // Leaves the command queued, since add-to-end-single does nothing after apply.
        viewCommands.afterApply(setTeamNameCommand);
    }

    @Override
    public void initView() {
        // Replaces any earlier queued initView so a reattached view runs it once.
        InitViewCommand initViewCommand = new InitViewCommand();

        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView2 view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateUp() {
        // One-execution, so a navigateUp that already reached a view is not repeated.
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();

        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView2 view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void navigateToCreateAccountScreen(String teamTrialKey, long groupId, String email, String userFullName, boolean hasDefaultGroup) {
        // Same five arguments as the loading navigation, but with its own command class and tag.
        NavigateToCreateAccountScreenCommand navigateToCreateAccountScreenCommand = new NavigateToCreateAccountScreenCommand(
                teamTrialKey,
                groupId,
                email,
                userFullName,
                hasDefaultGroup
        );
        viewCommands.beforeApply(navigateToCreateAccountScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialView2 view : views) {
            view.navigateToCreateAccountScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    userFullName,
                    hasDefaultGroup
            );
        }

        viewCommands.afterApply(navigateToCreateAccountScreenCommand);
    }

    /**
     * Final fields hold the arguments of one call; apply passes them back to whichever view
     * receives the replay.
     */
    public class NavigateToLoadingScreenCommand extends ViewCommand<TeamTrialView2> {
        public final String teamTrialKey;
        public final long groupId;
        public final String email;
        public final String userFullName;
        public final boolean hasDefaultGroup;

        NavigateToLoadingScreenCommand(
                String teamTrialKey,
                long groupId,
                String email,
                String userFullName,
                boolean hasDefaultGroup
        ) {
            // The tag and strategy chosen here decide queue handling; one-execution means removal
            // after delivery.
            super("navigateToLoadingScreen", OneExecutionStateStrategy.class);
            this.teamTrialKey = teamTrialKey;
            this.groupId = groupId;
            this.email = email;
            this.userFullName = userFullName;
            this.hasDefaultGroup = hasDefaultGroup;
        }

        @Override
        public void apply(TeamTrialView2 mvpView) {
            mvpView.navigateToLoadingScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    userFullName,
                    hasDefaultGroup
            );
        }
    }

    /**
     * Mirror of the loading command, under the navigateToCreateAccountScreen tag.
     */
    public class NavigateToCreateAccountScreenCommand extends ViewCommand<TeamTrialView2> {
        public final String teamTrialKey;
        public final long groupId;
        public final String email;
        public final String userFullName;
        public final boolean hasDefaultGroup;

        NavigateToCreateAccountScreenCommand(
                String teamTrialKey,
                long groupId,
                String email,
                String userFullName,
                boolean hasDefaultGroup
        ) {
            super("navigateToCreateAccountScreen", OneExecutionStateStrategy.class);
            this.teamTrialKey = teamTrialKey;
            this.groupId = groupId;
            this.email = email;
            this.userFullName = userFullName;
            this.hasDefaultGroup = hasDefaultGroup;
        }

        @Override
        public void apply(TeamTrialView2 mvpView) {
            mvpView.navigateToCreateAccountScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    userFullName,
                    hasDefaultGroup
            );
        }
    }

    public class SetTeamNameCommand extends ViewCommand<TeamTrialView2> {
        public final String teamName;

        SetTeamNameCommand(String teamName) {
            // The only command here with a stored argument that is kept after delivery, because
            // its strategy is add-to-end-single.
            super("setTeamName", AddToEndSingleStrategy.class);
            this.teamName = teamName;
        }

        @Override
        public void apply(TeamTrialView2 mvpView) {
            mvpView.setTeamName(teamName);
        }
    }

    public class UpdateContinueButtonVisibilityCommand extends ViewCommand<TeamTrialView2> {
        public final boolean visible;

        UpdateContinueButtonVisibilityCommand(boolean visible) {
            // One-execution, unlike the team name, so visibility is not restored to a new view.
            super("updateContinueButtonVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(TeamTrialView2 view) {
            view.updateContinueButtonVisibility(visible);
        }
    }

    /**
     * Stateless command; its tag alone identifies it in the queue.
     */
    public class NavigateUpCommand extends ViewCommand<TeamTrialView2> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView2 view) {
            view.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<TeamTrialView2> {
        InitViewCommand() {
            // Add-to-end-single keeps one initView in the queue regardless of how often it is
            // called.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView2 view) {
            view.initView();
        }
    }
}
