/*
 * Moxy view state for GroupSelectionView. Each of the seven calls becomes a ViewCommand that
 * records its arguments, is queued through viewCommands.beforeApply, is forwarded to every
 * attached view, and is then passed to afterApply. The strategy named in each command's
 * constructor sets what the queue keeps: one-execution commands stay only until some view has
 * received them. initView is add-to-end-single, so only its newest flag is retained and replayed.
 * Arguments are stored in final fields so that a command queued while no view is attached replays
 * with the values of the call that created it.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class GroupSelectionViewState extends MvpViewState<GroupSelectionView> implements GroupSelectionView {

    /**
     * Arguments are stored and replayed in call order: the first in teamTrialKey, then groupId,
     * email and hasDefaultGroup.
     */
    public class NavigateToCompanyDetailsScreenCommand extends ViewCommand<GroupSelectionView> {

        public final String teamTrialKey;
        public final long groupId;
        public final String email;
        public final boolean hasDefaultGroup;

        NavigateToCompanyDetailsScreenCommand(
                String teamTrialKey,
                long groupId,
                String email,
                boolean hasDefaultGroup
        ) {
            // One-execution: delivered once to the views present, or held until the first view
            // attaches.
            super("navigateToCompanyDetailsScreen", OneExecutionStateStrategy.class);
            this.teamTrialKey = teamTrialKey;
            this.groupId = groupId;
            this.email = email;
            this.hasDefaultGroup = hasDefaultGroup;
        }

        @Override
        public void apply(GroupSelectionView mvpView) {
            mvpView.navigateToCompanyDetailsScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    hasDefaultGroup
            );
        }
    }

    @Override
    public void navigateToCompanyDetailsScreen(String teamTrialKey, long groupId, String email, boolean hasDefaultGroup) {
        NavigateToCompanyDetailsScreenCommand command = new NavigateToCompanyDetailsScreenCommand(
                teamTrialKey,
                groupId,
                email,
                hasDefaultGroup
        );

        // Recorded before the view check so a navigation requested with no attached view is not
        // lost.
        viewCommands.beforeApply(command);

        // No attached view: return early, leaving the command queued for replay instead of running
        // afterApply.
        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.navigateToCompanyDetailsScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    hasDefaultGroup
            );
        }

        // Drops the delivered one-execution command so a recreated view does not navigate a second
        // time.
        viewCommands.afterApply(command);
    }

    /**
     * Same shape as the company details command, with its own tag so the two are queued and
     * removed independently.
     */
    public class NavigateToChooseGroupScreenCommand extends ViewCommand<GroupSelectionView> {

        public final String teamTrialKey;
        public final long groupId;
        public final String email;
        public final boolean hasDefaultGroup;

        NavigateToChooseGroupScreenCommand(
                String teamTrialKey,
                long groupId,
                String email,
                boolean hasDefaultGroup
        ) {
            super("navigateToChooseGroupScreen", OneExecutionStateStrategy.class);
            this.teamTrialKey = teamTrialKey;
            this.groupId = groupId;
            this.email = email;
            this.hasDefaultGroup = hasDefaultGroup;
        }

        @Override
        public void apply(GroupSelectionView mvpView) {
            mvpView.navigateToChooseGroupScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    hasDefaultGroup
            );
        }
    }

    @Override
    public void navigateToChooseGroupScreen(String teamTrialKey, long groupId, String email, boolean hasDefaultGroup) {
        NavigateToChooseGroupScreenCommand command = new NavigateToChooseGroupScreenCommand(
                teamTrialKey,
                groupId,
                email,
                hasDefaultGroup
        );

        // Queue first, then deliver; the early return below must still leave the command queued.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.navigateToChooseGroupScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    hasDefaultGroup
            );
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds three values; defaultGroup is passed through unchanged to the view.
     */
    public class NavigateToCreateNewGroupScreenCommand extends ViewCommand<GroupSelectionView> {

        public final String email;
        public final long groupId;
        public final boolean defaultGroup;

        NavigateToCreateNewGroupScreenCommand(String email, long groupId, boolean defaultGroup) {
            super("navigateToCreateNewGroupScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.groupId = groupId;
            this.defaultGroup = defaultGroup;
        }

        @Override
        public void apply(GroupSelectionView mvpView) {
            mvpView.navigateToCreateNewGroupScreen(email, groupId, defaultGroup);
        }
    }

    @Override
    public void navigateToCreateNewGroupScreen(String email, long groupId, boolean defaultGroup) {
        NavigateToCreateNewGroupScreenCommand navigateToCreateNewGroupScreenCommand = new NavigateToCreateNewGroupScreenCommand(
                email,
                groupId,
                defaultGroup
        );
        // Same queue, check, deliver, remove sequence as the other navigation calls.
        viewCommands.beforeApply(navigateToCreateNewGroupScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.navigateToCreateNewGroupScreen(email, groupId, defaultGroup);
        }

        viewCommands.afterApply(navigateToCreateNewGroupScreenCommand);
    }

    /**
     * Keeps the account name so a deferred call passes the same accountName.
     */
    public class OpenAccountManagementCommand extends ViewCommand<GroupSelectionView> {

        public final String accountName;

        OpenAccountManagementCommand(String accountName) {
            super("openAccountManagement", OneExecutionStateStrategy.class);
            this.accountName = accountName;
        }

        @Override
        public void apply(GroupSelectionView mvpView) {
            mvpView.openAccountManagement(accountName);
        }
    }

    @Override
    public void openAccountManagement(String accountName) {
        OpenAccountManagementCommand openAccountManagementCommand = new OpenAccountManagementCommand(accountName);

        viewCommands.beforeApply(openAccountManagementCommand);

        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.openAccountManagement(accountName);
        }

        viewCommands.afterApply(openAccountManagementCommand);
    }


    /**
     * Stores the flag for replay. Because it is add-to-end-single, calling initView(true) then
     * initView(false) leaves only the false command queued, so an attaching view receives
     * initView(false) once.
     */
    public class InitViewCommand extends ViewCommand<GroupSelectionView> {

        public final boolean flag;

        InitViewCommand(boolean flag) {
            super("initView", AddToEndSingleStrategy.class);
            this.flag = flag;
        }

        @Override
        public void apply(GroupSelectionView mvpView) {
            mvpView.initView(flag);
        }
    }

    @Override
    public void initView(boolean flag) {
        InitViewCommand command = new InitViewCommand(flag);

        // beforeApply here removes any earlier initView command before adding this one.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.initView(flag);
        }

        // A no-op for add-to-end-single, so the command stays queued for views that attach later.
        viewCommands.afterApply(command);
    }

    public class FinishFlowCommand extends ViewCommand<GroupSelectionView> {

        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(GroupSelectionView view) {
            view.finishFlow();
        }
    }

    @Override
    public void finishFlow() {
        // Takes no arguments, so the command only needs its tag and strategy.
        FinishFlowCommand command = new FinishFlowCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.finishFlow();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries the groupId to report; like finishFlow, it is one-execution and is removed once any
     * view receives it.
     */
    public class FinishWithSuccessCommand extends ViewCommand<GroupSelectionView> {

        public final long groupId;

        FinishWithSuccessCommand(long groupId) {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
            this.groupId = groupId;
        }

        @Override
        public void apply(GroupSelectionView view) {
            view.finishWithSuccess(groupId);
        }
    }

    @Override
    public void finishWithSuccess(long groupId) {
        FinishWithSuccessCommand command = new FinishWithSuccessCommand(groupId);

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (GroupSelectionView view : views) {
            view.finishWithSuccess(groupId);
        }

        // After this, a view created later does not receive finishWithSuccess again.
        viewCommands.afterApply(command);
    }
}
