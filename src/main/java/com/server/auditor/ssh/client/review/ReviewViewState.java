/*
 * Moxy view-state proxy for ReviewView. Each view method wraps its arguments in a command and
 * hands it to the command queue with beforeApply. It returns early if no view is attached;
 * otherwise it calls the same method on every attached view and then reports afterApply. Queued
 * commands are replayed through apply to views that attach later, according to each command's
 * strategy.
 */
package com.server.auditor.ssh.client.review;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ReviewViewState extends MvpViewState<ReviewView> implements ReviewView {

    /**
     * One-execution command: the strategy removes it from the queue in afterApply, so it is not
     * replayed after it has run.
     */
    public class RequestOpenLeaveReviewCommand extends ViewCommand<ReviewView> {
        RequestOpenLeaveReviewCommand() {
            super("requestOpenLeaveReview", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ReviewView mvpView) {
            // The queue calls apply when it replays a stored command to a newly attached view.
            mvpView.requestOpenLeaveReview();
        }
    }

    @Override
    public void requestOpenLeaveReview() {
        RequestOpenLeaveReviewCommand requestOpenLeaveReviewCommand = new RequestOpenLeaveReviewCommand();
        viewCommands.beforeApply(requestOpenLeaveReviewCommand);

        // Returning here skips afterApply, so a one-execution command stays queued and runs when a
        // view attaches. An add-to-end-single command stays queued either way.
        if (hasNotView()) {
            return;
        }

        for (ReviewView reviewView : views) {
            reviewView.requestOpenLeaveReview();
        }

        viewCommands.afterApply(requestOpenLeaveReviewCommand);
    }

    public class UpdateDescriptionTextCommand extends ViewCommand<ReviewView> {
        public final String text;

        /**
         * The argument is captured in the command, so replay gives a late view the same text as
         * the live call.
         */
        UpdateDescriptionTextCommand(String text) {
            super("updateDescriptionText", AddToEndSingleStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.updateDescriptionText(text);
        }
    }

    @Override
    public void updateDescriptionText(String text) {
        // The strategy drops any earlier description command, so a view that attaches later gets
        // only the most recent text.
        UpdateDescriptionTextCommand updateDescriptionTextCommand = new UpdateDescriptionTextCommand(text);
        viewCommands.beforeApply(updateDescriptionTextCommand);

        if (hasNotView()) {
            return;
        }

        for (ReviewView reviewView : views) {
            reviewView.updateDescriptionText(text);
        }

        viewCommands.afterApply(updateDescriptionTextCommand);
    }

    public class InitViewsCommand extends ViewCommand<ReviewView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void initViews() {
        // Kept in the queue like the other add-to-end-single commands, so each view that attaches
        // later is also told to initialise its widgets.
        InitViewsCommand command = new InitViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (ReviewView reviewView : views) {
            reviewView.initViews();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateDoneCommand extends ViewCommand<ReviewView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.navigateDone();
        }
    }

    @Override
    public void navigateDone() {
        // Like requestOpenLeaveReview, navigation runs once and is not repeated when a view
        // attaches later.
        NavigateDoneCommand navigateDoneCommand = new NavigateDoneCommand();
        viewCommands.beforeApply(navigateDoneCommand);

        if (hasNotView()) {
            return;
        }

        for (ReviewView reviewView : views) {
            reviewView.navigateDone();
        }

        viewCommands.afterApply(navigateDoneCommand);
    }

    public class UpdateTextFeedbackVisibilityCommand extends ViewCommand<ReviewView> {
        public final ReviewState visibility;

        UpdateTextFeedbackVisibilityCommand(ReviewState visibility) {
            super("updateTextFeedbackVisibility", AddToEndSingleStrategy.class);
            this.visibility = visibility;
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.updateTextFeedbackVisibility(visibility);
        }
    }

    @Override
    public void updateTextFeedbackVisibility(ReviewState visibility) {
        // Only the newest ReviewState is kept, so a view that attaches later shows the current
        // feedback visibility rather than every past change.
        UpdateTextFeedbackVisibilityCommand updateTextFeedbackVisibilityCommand =
                new UpdateTextFeedbackVisibilityCommand(visibility);

        viewCommands.beforeApply(updateTextFeedbackVisibilityCommand);

        if (hasNotView()) {
            return;
        }

        for (ReviewView reviewView : views) {
            reviewView.updateTextFeedbackVisibility(visibility);
        }

        viewCommands.afterApply(updateTextFeedbackVisibilityCommand);
    }

    public class ShowSingleEmojiSelectedCommand extends ViewCommand<ReviewView> {
        public final int emojiIndex;

        ShowSingleEmojiSelectedCommand(int emojiIndex) {
            super("showSingleEmojiSelected", AddToEndSingleStrategy.class);
            this.emojiIndex = emojiIndex;
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.showSingleEmojiSelected(emojiIndex);
        }
    }

    @Override
    public void showSingleEmojiSelected(int emojiIndex) {
        // Only the newest index is kept for replay, so a view that attaches later shows the last
        // selection.
        ShowSingleEmojiSelectedCommand showSingleEmojiSelectedCommand =
                new ShowSingleEmojiSelectedCommand(emojiIndex);

        viewCommands.beforeApply(showSingleEmojiSelectedCommand);

        if (hasNotView()) {
            return;
        }

        for (ReviewView reviewView : views) {
            reviewView.showSingleEmojiSelected(emojiIndex);
        }

        viewCommands.afterApply(showSingleEmojiSelectedCommand);
    }
}
