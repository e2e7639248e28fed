/*
 * Queues each sharing result view call as a Moxy command and forwards it to every attached view.
 * Each method builds its command, passes it to beforeApply so its strategy can update the queue,
 * and stops there if no view is attached; otherwise it calls each view and then afterApply. The
 * title, init and check image commands keep one copy each, so they can be replayed to a recreated
 * screen. navigateDone is delivered once and then dropped.
 */
package com.server.auditor.ssh.client.snippetsharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingResultViewState extends MvpViewState<SharingResultView> implements SharingResultView {

    @Override
    public void updateTitleSuccess() {
        UpdateTitleSuccessCommand command = new UpdateTitleSuccessCommand();
        viewCommands.beforeApply(command);

        // With no view attached, the command stays queued and reaches the next view that attaches
        // through apply.
        if (hasNotView()) {
            return;
        }

        for (SharingResultView view : views) {
            view.updateTitleSuccess();
        }

        viewCommands.afterApply(command);
    }

    public class UpdateTitleSuccessCommand extends ViewCommand<SharingResultView> {
        UpdateTitleSuccessCommand() {
            // Repeated calls leave only the newest title command in the queue, so replay shows the
            // success title once.
            super("updateTitleSuccess", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingResultView mvpView) {
            mvpView.updateTitleSuccess();
        }
    }

    @Override
    public void initViews() {
        InitViewsCommand command = new InitViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (SharingResultView view : views) {
            view.initViews();
        }

        viewCommands.afterApply(command);
    }

    public class InitViewsCommand extends ViewCommand<SharingResultView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingResultView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void navigateDone() {
        NavigateDoneCommand command = new NavigateDoneCommand();
        viewCommands.beforeApply(command);

        // Returning before afterApply keeps a pending navigation queued, so a screen that attaches
        // later still navigates once.
        if (hasNotView()) {
            return;
        }

        for (SharingResultView view : views) {
            view.navigateDone();
        }

        // The one-execution strategy removes the command here, so a view that reattaches does not
        // navigate again.
        viewCommands.afterApply(command);
    }

    public class NavigateDoneCommand extends ViewCommand<SharingResultView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingResultView mvpView) {
            mvpView.navigateDone();
        }
    }

    @Override
    public void showCheckImage() {
        ShowCheckImageCommand command = new ShowCheckImageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (SharingResultView view : views) {
            view.showCheckImage();
        }

        viewCommands.afterApply(command);
    }

    public class ShowCheckImageCommand extends ViewCommand<SharingResultView> {
        ShowCheckImageCommand() {
            // The check image command is kept after delivery, so a recreated screen shows the
            // check image again without a new call.
            super("showCheckImage", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingResultView mvpView) {
            mvpView.showCheckImage();
        }
    }
}
