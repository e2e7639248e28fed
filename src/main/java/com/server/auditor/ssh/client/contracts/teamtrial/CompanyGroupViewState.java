/*
 * Sits between the presenter and any attached CompanyGroupView, wrapping each interface call in a
 * command object and passing it through the Moxy command queue. Every public method runs the same
 * steps in order: build the command, call beforeApply, stop if no view is attached, call the
 * method directly on each attached view, then call afterApply. The strategy class given to each
 * command's constructor decides what the queue keeps. One-shot commands wait while no view is
 * attached and are removed once delivered. Single-slot commands replace earlier ones of the same
 * kind and stay queued, so they are replayed on every later attach.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class CompanyGroupViewState extends MvpViewState<CompanyGroupView> implements CompanyGroupView {

    /**
     * Uses the one-shot strategy, so a navigation requested while no view is attached fires once
     * when a view attaches and is not repeated after that.
     */
    public class NavigateUpCommand extends ViewCommand<CompanyGroupView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        // Queuing has to come first so the command is kept even when the early return below is
        // taken.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, so a one-shot command stays queued until a view
        // attaches and receives it through apply.
        if (hasNotView())
            return;

        // Attached views get the direct call rather than command.apply; the command object matters
        // only to the queue.
        for (CompanyGroupView view : views) {
            view.navigateUp();
        }

        // Under the one-shot strategy this removes the delivered command, so a view attached later
        // does not run it again.
        viewCommands.afterApply(command);
    }

    /**
     * Single-slot: only the latest visibility value stays queued, so a reattached view is restored
     * with the most recent value; the int is passed through unchanged.
     */
    public class SetGroupCheckerImageVisibilityCommand extends ViewCommand<CompanyGroupView> {
        public final int visibility;

        SetGroupCheckerImageVisibilityCommand(int visibility) {
            super("setGroupCheckerImageVisibility", AddToEndSingleStrategy.class);
            this.visibility = visibility;
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.setGroupCheckerImageVisibility(visibility);
        }
    }

    @Override
    public void setGroupCheckerImageVisibility(int arg0) {
        SetGroupCheckerImageVisibilityCommand command = new SetGroupCheckerImageVisibilityCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (CompanyGroupView view : views) {
            view.setGroupCheckerImageVisibility(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the group reference for replay. The single-slot strategy replaces any earlier queued
     * group, so after calls with group A and then B a newly attached view receives only B.
     */
    public class SetExistGroupViewCommand extends ViewCommand<CompanyGroupView> {
        public final GroupParameters group;

        SetExistGroupViewCommand(GroupParameters group) {
            super("setExistGroupView", AddToEndSingleStrategy.class);
            this.group = group;
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.setExistGroupView(group);
        }
    }

    @Override
    public void setExistGroupView(GroupParameters arg0) {
        SetExistGroupViewCommand command = new SetExistGroupViewCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (CompanyGroupView view : views) {
            view.setExistGroupView(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Unlike setExistGroupView, the group name is one-shot: once a view has received it, a newly
     * attached view does not get it again from this queue.
     */
    public class SetGroupNameCommand extends ViewCommand<CompanyGroupView> {
        public final String groupName;

        SetGroupNameCommand(String groupName) {
            super("setGroupName", OneExecutionStateStrategy.class);
            this.groupName = groupName;
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.setGroupName(groupName);
        }
    }

    @Override
    public void setGroupName(String arg0) {
        SetGroupNameCommand command = new SetGroupNameCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (CompanyGroupView view : views) {
            view.setGroupName(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries no data; the single-slot strategy keeps at most one queued instance, so several
     * calls are replayed as one.
     */
    public class FormattingSubtitleCommand extends ViewCommand<CompanyGroupView> {

        FormattingSubtitleCommand() {
            super("formattingSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.formattingSubtitle();
        }
    }

    @Override
    public void formattingSubtitle() {
        FormattingSubtitleCommand command = new FormattingSubtitleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (CompanyGroupView view : views) {
            view.formattingSubtitle();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The constructor stores the four arguments in call order, and apply passes them back in the
     * order navigateToCompanyDetailsScreen declares its parameters.
     */
    public class NavigateToCompanyDetailsScreenCommand extends ViewCommand<CompanyGroupView> {
        public final String companyName;
        public final long companyId;
        public final String email;
        public final boolean isBusinessSubscription;

        NavigateToCompanyDetailsScreenCommand(String companyName, long companyId, String email, boolean isBusinessSubscription) {
            super("navigateToCompanyDetailsScreen", OneExecutionStateStrategy.class);
            this.companyName = companyName;
            this.companyId = companyId;
            this.email = email;
            this.isBusinessSubscription = isBusinessSubscription;
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.navigateToCompanyDetailsScreen(companyName, companyId, email, isBusinessSubscription);
        }
    }

    @Override
    public void navigateToCompanyDetailsScreen(String arg0, long arg1, String arg2, boolean arg3) {
        NavigateToCompanyDetailsScreenCommand command = new NavigateToCompanyDetailsScreenCommand(arg0, arg1, arg2, arg3);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (CompanyGroupView view : views) {
            view.navigateToCompanyDetailsScreen(arg0, arg1, arg2, arg3);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Single-slot like the other setup commands, so each view that attaches later is initialised
     * once through replay.
     */
    public class InitViewCommand extends ViewCommand<CompanyGroupView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CompanyGroupView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (CompanyGroupView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }
}
