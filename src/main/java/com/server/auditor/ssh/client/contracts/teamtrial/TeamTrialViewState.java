/*
 * Sits between the team-trial presenter and any attached TeamTrialView, wrapping each call in a
 * command object and passing it through the Moxy command queue. Every public method runs the same
 * steps in order: build the command, call beforeApply, stop if no view is attached, call the
 * method directly on each attached view, then call afterApply. Every command except initView uses
 * the one-shot strategy: it waits in the queue only while no view is attached and is removed once
 * delivered. initView uses the single-slot strategy and stays queued for each later attach. Show
 * and hide calls are separate one-shot commands, so a view attached after they were delivered does
 * not receive them again.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.nulabinc.zxcvbn.Strength;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialViewState extends MvpViewState<TeamTrialView> implements TeamTrialView {

    /**
     * Delivered once: if no view is attached it waits in the queue, and after reaching a view it
     * is removed, so returning to the screen does not navigate again.
     */
    public class NavigateUpCommand extends ViewCommand<TeamTrialView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        // beforeApply must run before the view check so the command is queued even when the early
        // return below is taken.
        viewCommands.beforeApply(command);

        // The early return skips afterApply, leaving the one-shot command queued until a view
        // attaches.
        if (hasNotView())
            return;

        // Attached views get the direct call; the command's apply is used only when the queue
        // replays it.
        for (TeamTrialView view : views) {
            view.navigateUp();
        }

        // Removes the delivered one-shot command from the queue.
        viewCommands.afterApply(command);
    }

    /**
     * Holds the email so it can reach a view that attaches later; as a one-shot command it is
     * dropped once delivered, so a recreated view is not sent it again.
     */
    public class SetEmailCommand extends ViewCommand<TeamTrialView> {
        public final String email;

        SetEmailCommand(String email) {
            super("setEmail", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.setEmail(email);
        }
    }

    @Override
    public void setEmail(String arg0) {
        SetEmailCommand command = new SetEmailCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.setEmail(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the zxcvbn Strength reference as passed. Each call queues its own command while no
     * view is attached, so pending strengths reach the view in order: calls with s1 and then s2
     * while detached arrive as s1, then s2.
     */
    public class SetStrengthForPasswordBarCommand extends ViewCommand<TeamTrialView> {
        public final Strength strength;

        SetStrengthForPasswordBarCommand(Strength strength) {
            super("setStrengthForPasswordBar", OneExecutionStateStrategy.class);
            this.strength = strength;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.setStrengthForPasswordBar(strength);
        }
    }

    /**
     * arg0 goes unchanged into both the command and the direct view call, as in every method here.
     */
    @Override
    public void setStrengthForPasswordBar(Strength arg0) {
        SetStrengthForPasswordBarCommand command = new SetStrengthForPasswordBarCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.setStrengthForPasswordBar(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries the warning text. This command, hidePasswordWarning and updatePasswordWarning are
     * separate one-shot commands, so when queued they reach the view in the order the presenter
     * called them.
     */
    public class ShowPasswordWarningCommand extends ViewCommand<TeamTrialView> {
        public final String warning;

        ShowPasswordWarningCommand(String warning) {
            super("showPasswordWarning", OneExecutionStateStrategy.class);
            this.warning = warning;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showPasswordWarning(warning);
        }
    }

    @Override
    public void showPasswordWarning(String arg0) {
        ShowPasswordWarningCommand command = new ShowPasswordWarningCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showPasswordWarning(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * No data; one-shot, so a reCAPTCHA prompt requested while detached is shown once on attach
     * rather than on every recreation.
     */
    public class ShowRecaptchaCommand extends ViewCommand<TeamTrialView> {

        ShowRecaptchaCommand() {
            super("showRecaptcha", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showRecaptcha();
        }
    }

    @Override
    public void showRecaptcha() {
        ShowRecaptchaCommand command = new ShowRecaptchaCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showRecaptcha();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stores seven arguments by position: the constructor assigns them in parameter order and
     * apply passes them back in that order. For example, arg1 goes into teamId and returns as the
     * second argument of navigateToLoadingScreen.
     */
    public class NavigateToLoadingScreenCommand extends ViewCommand<TeamTrialView> {
        public final String email;
        public final long teamId;
        public final String name;
        public final String surname;
        public final String phone;
        public final String companyName;
        public final boolean owner;

        NavigateToLoadingScreenCommand(String email, long teamId, String name, String surname, String phone,
                                       String companyName, boolean owner) {
            super("navigateToLoadingScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.teamId = teamId;
            this.name = name;
            this.surname = surname;
            this.phone = phone;
            this.companyName = companyName;
            this.owner = owner;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.navigateToLoadingScreen(email, teamId, name, surname, phone, companyName, owner);
        }
    }

    @Override
    public void navigateToLoadingScreen(String arg0, long arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
        NavigateToLoadingScreenCommand command = new NavigateToLoadingScreenCommand(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.navigateToLoadingScreen(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
        }

        viewCommands.afterApply(command);
    }

    /**
     * No data; one-shot like the other HIBP calls.
     */
    public class ShowHibpCheckingSuggestionCommand extends ViewCommand<TeamTrialView> {

        ShowHibpCheckingSuggestionCommand() {
            super("showHibpCheckingSuggestion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showHibpCheckingSuggestion();
        }
    }

    @Override
    public void showHibpCheckingSuggestion() {
        ShowHibpCheckingSuggestionCommand command = new ShowHibpCheckingSuggestionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showHibpCheckingSuggestion();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Keeps the list reference as given, so any change made to that list before a queued command
     * is delivered is what the view receives.
     */
    public class UpdatePasswordSuggestionsCommand extends ViewCommand<TeamTrialView> {
        public final List<String> suggestions;

        UpdatePasswordSuggestionsCommand(List<String> suggestions) {
            super("updatePasswordSuggestions", OneExecutionStateStrategy.class);
            this.suggestions = suggestions;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.updatePasswordSuggestions(suggestions);
        }
    }

    /**
     * A null arg0 is stored and forwarded as is; nothing here checks it.
     */
    @Override
    public void updatePasswordSuggestions(List<String> arg0) {
        UpdatePasswordSuggestionsCommand command = new UpdatePasswordSuggestionsCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.updatePasswordSuggestions(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Show and hide progress are separate one-shot commands; if both are queued while detached, a
     * view attached later receives show and then hide, in that order.
     */
    public class ShowHibpCheckingProgressCommand extends ViewCommand<TeamTrialView> {

        ShowHibpCheckingProgressCommand() {
            super("showHibpCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showHibpCheckingProgress();
        }
    }

    @Override
    public void showHibpCheckingProgress() {
        ShowHibpCheckingProgressCommand command = new ShowHibpCheckingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showHibpCheckingProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * A hide queued while detached is applied after any show queued before it.
     */
    public class HidePasswordWarningCommand extends ViewCommand<TeamTrialView> {

        HidePasswordWarningCommand() {
            super("hidePasswordWarning", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hidePasswordWarning();
        }
    }

    @Override
    public void hidePasswordWarning() {
        HidePasswordWarningCommand command = new HidePasswordWarningCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.hidePasswordWarning();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Counterpart of showHibpCheckingProgress; nothing here checks that a show came first.
     */
    public class HideHibpCheckingProgressCommand extends ViewCommand<TeamTrialView> {

        HideHibpCheckingProgressCommand() {
            super("hideHibpCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hideHibpCheckingProgress();
        }
    }

    @Override
    public void hideHibpCheckingProgress() {
        HideHibpCheckingProgressCommand command = new HideHibpCheckingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.hideHibpCheckingProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so the field is cleared once rather than again each time a view is recreated.
     */
    public class ClearPasswordFieldCommand extends ViewCommand<TeamTrialView> {

        ClearPasswordFieldCommand() {
            super("clearPasswordField", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.clearPasswordField();
        }
    }

    @Override
    public void clearPasswordField() {
        ClearPasswordFieldCommand command = new ClearPasswordFieldCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.clearPasswordField();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the text for the second suggestion slot; its hide counterpart carries no data.
     */
    public class ShowSecondSuggestionCommand extends ViewCommand<TeamTrialView> {
        public final String suggestion;

        ShowSecondSuggestionCommand(String suggestion) {
            super("showSecondSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showSecondSuggestion(suggestion);
        }
    }

    @Override
    public void showSecondSuggestion(String arg0) {
        ShowSecondSuggestionCommand command = new ShowSecondSuggestionCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showSecondSuggestion(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries no data; queued shows and hides for the second slot reach a later view in call
     * order.
     */
    public class HideSecondSuggestionCommand extends ViewCommand<TeamTrialView> {

        HideSecondSuggestionCommand() {
            super("hideSecondSuggestion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hideSecondSuggestion();
        }
    }

    @Override
    public void hideSecondSuggestion() {
        HideSecondSuggestionCommand command = new HideSecondSuggestionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.hideSecondSuggestion();
        }

        viewCommands.afterApply(command);
    }

    /**
     * No data; paired with hideHowDoWeKnow, and both stay queued in call order while detached.
     */
    public class ShowHowDoWeKnowCommand extends ViewCommand<TeamTrialView> {

        ShowHowDoWeKnowCommand() {
            super("showHowDoWeKnow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showHowDoWeKnow();
        }
    }

    @Override
    public void showHowDoWeKnow() {
        ShowHowDoWeKnowCommand command = new ShowHowDoWeKnowCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showHowDoWeKnow();
        }

        viewCommands.afterApply(command);
    }

    /**
     * No data; once delivered, a recreated view is not told again to hide the button.
     */
    public class HideHibpButtonCommand extends ViewCommand<TeamTrialView> {

        HideHibpButtonCommand() {
            super("hideHibpButton", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hideHibpButton();
        }
    }

    @Override
    public void hideHibpButton() {
        HideHibpButtonCommand command = new HideHibpButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.hideHibpButton();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The one-shot strategy matters here: replaying this command on recreation would open the link
     * again.
     */
    public class OpenHibpInfoLinkCommand extends ViewCommand<TeamTrialView> {

        OpenHibpInfoLinkCommand() {
            super("openHibpInfoLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.openHibpInfoLink();
        }
    }

    @Override
    public void openHibpInfoLink() {
        OpenHibpInfoLinkCommand command = new OpenHibpInfoLinkCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.openHibpInfoLink();
        }

        viewCommands.afterApply(command);
    }

    public class HideHowDoWeKnowCommand extends ViewCommand<TeamTrialView> {

        HideHowDoWeKnowCommand() {
            super("hideHowDoWeKnow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hideHowDoWeKnow();
        }
    }

    @Override
    public void hideHowDoWeKnow() {
        HideHowDoWeKnowCommand command = new HideHowDoWeKnowCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.hideHowDoWeKnow();
        }

        viewCommands.afterApply(command);
    }

    /**
     * A single boolean both shows and hides the button; true and then false queued while detached
     * reach the view as true, then false, so the last call decides.
     */
    public class UpdateContinueButtonVisibilityCommand extends ViewCommand<TeamTrialView> {
        public final boolean visible;

        UpdateContinueButtonVisibilityCommand(boolean visible) {
            super("updateContinueButtonVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.updateContinueButtonVisibility(visible);
        }
    }

    @Override
    public void updateContinueButtonVisibility(boolean arg0) {
        UpdateContinueButtonVisibilityCommand command = new UpdateContinueButtonVisibilityCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        // Each attached view receives the same boolean.
        for (TeamTrialView view : views) {
            view.updateContinueButtonVisibility(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Hide for the first suggestion slot; with both show and hide one-shot, a view attached after
     * their delivery receives neither.
     */
    public class HideFirstSuggestionCommand extends ViewCommand<TeamTrialView> {

        HideFirstSuggestionCommand() {
            super("hideFirstSuggestion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.hideFirstSuggestion();
        }
    }

    @Override
    public void hideFirstSuggestion() {
        HideFirstSuggestionCommand command = new HideFirstSuggestionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.hideFirstSuggestion();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the text for the first suggestion slot; hideFirstSuggestion is its counterpart.
     */
    public class ShowFirstSuggestionCommand extends ViewCommand<TeamTrialView> {
        public final String suggestion;

        ShowFirstSuggestionCommand(String suggestion) {
            super("showFirstSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.showFirstSuggestion(suggestion);
        }
    }

    @Override
    public void showFirstSuggestion(String arg0) {
        ShowFirstSuggestionCommand command = new ShowFirstSuggestionCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.showFirstSuggestion(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries replacement warning text; like showPasswordWarning it takes a single String and is
     * one-shot.
     */
    public class UpdatePasswordWarningCommand extends ViewCommand<TeamTrialView> {
        public final String warning;

        UpdatePasswordWarningCommand(String warning) {
            super("updatePasswordWarning", OneExecutionStateStrategy.class);
            this.warning = warning;
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.updatePasswordWarning(warning);
        }
    }

    @Override
    public void updatePasswordWarning(String arg0) {
        UpdatePasswordWarningCommand command = new UpdatePasswordWarningCommand(arg0);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.updatePasswordWarning(arg0);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The only single-slot command here: beforeApply drops any earlier queued initView, and the
     * command stays queued after delivery, so each newly attached view is initialised once per
     * attach.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        // For this command the early return changes nothing, because afterApply leaves single-slot
        // commands in the queue anyway.
        if (hasNotView())
            return;

        for (TeamTrialView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }
}
