/*
 * Records every call a presenter makes on CompanyDetailsView as a command object, so Moxy can
 * apply it to attached views now and replay it to views attached later. Each interface method
 * builds its command and hands it to viewCommands.beforeApply so the strategy queues it. It then
 * forwards the call to every view in views. Only when at least one view is attached does
 * afterApply run, which lets a one-execution command drop out of the queue after delivery.
 * Commands whose strategy is add-to-end-single keep just their newest instance, keyed by the tag
 * string passed to super.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class CompanyDetailsViewState extends MvpViewState<CompanyDetailsView> implements CompanyDetailsView {

    /**
     * Carries the visibility flag so a deferred call is replayed with the value it was made with.
     */
    public class UpdateContinueButtonVisibilityCommand extends ViewCommand<CompanyDetailsView> {

        public final boolean visible;

        UpdateContinueButtonVisibilityCommand(boolean visible) {
            // The tag and one-execution strategy mean this call is delivered once and is not
            // restored to a view created after delivery.
            super("updateContinueButtonVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(CompanyDetailsView mvpView) {
            mvpView.updateContinueButtonVisibility(visible);
        }
    }

    @Override
    public void updateContinueButtonVisibility(boolean visible) {
        UpdateContinueButtonVisibilityCommand command = new UpdateContinueButtonVisibilityCommand(visible);

        // Queues the command before delivery, so a call made while no view is attached is still
        // kept and replayed when one attaches.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // attaches and receives it.
        if (hasNotView()) {
            return;
        }

        for (CompanyDetailsView view : views) {
            view.updateContinueButtonVisibility(visible);
        }

        // For one-execution commands this removes the command again, since every live view has
        // already received the call.
        viewCommands.afterApply(command);
    }

    /**
     * Holds the four navigation arguments so a replay passes exactly the values of the original
     * call.
     */
    public class NavigateToCompanyDetailsScreenCommand extends ViewCommand<CompanyDetailsView> {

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
            super("navigateToCompanyDetailsScreen", OneExecutionStateStrategy.class);
            this.teamTrialKey = teamTrialKey;
            this.groupId = groupId;
            this.email = email;
            this.hasDefaultGroup = hasDefaultGroup;
        }

        @Override
        public void apply(CompanyDetailsView mvpView) {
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

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (CompanyDetailsView view : views) {
            view.navigateToCompanyDetailsScreen(
                    teamTrialKey,
                    groupId,
                    email,
                    hasDefaultGroup
            );
        }

        viewCommands.afterApply(command);
    }

    public class InitViewCommand extends ViewCommand<CompanyDetailsView> {

        InitViewCommand() {
            // Add-to-end-single: a new initView command replaces any earlier one with this tag, so
            // a reattached view gets one initView, not one per call.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CompanyDetailsView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (CompanyDetailsView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stores the group name; because it is one-execution, a view attached after delivery does not
     * get the name again.
     */
    public class SetGroupNameCommand extends ViewCommand<CompanyDetailsView> {

        public final String groupName;

        SetGroupNameCommand(String groupName) {
            super("setGroupName", OneExecutionStateStrategy.class);
            this.groupName = groupName;
        }

        @Override
        public void apply(CompanyDetailsView view) {
            view.setGroupName(groupName);
        }
    }

    @Override
    public void setGroupName(String name) {
        SetGroupNameCommand command = new SetGroupNameCommand(name);

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (CompanyDetailsView view : views) {
            view.setGroupName(name);
        }

        viewCommands.afterApply(command);
    }

    public class NavigateUpCommand extends ViewCommand<CompanyDetailsView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(CompanyDetailsView view) {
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

        for (CompanyDetailsView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    public class FormattingSubtitleCommand extends ViewCommand<CompanyDetailsView> {

        FormattingSubtitleCommand() {
            // Like initView, kept as a single latest entry and replayed to each view that
            // attaches.
            super("formattingSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CompanyDetailsView view) {
            view.formattingSubtitle();
        }
    }

    @Override
    public void formattingSubtitle() {
        FormattingSubtitleCommand command = new FormattingSubtitleCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (CompanyDetailsView view : views) {
            view.formattingSubtitle();
        }

        viewCommands.afterApply(command);
    }
}
