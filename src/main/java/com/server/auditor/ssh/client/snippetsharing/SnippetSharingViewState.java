/*
 * Turns each snippet sharing view call into a queued Moxy command and forwards it to every
 * attached view. Each method builds the command and hands it to beforeApply. It returns early when
 * no view is attached; otherwise it calls each view and then afterApply. The snippet list command
 * stays queued so it can refill a recreated screen. The navigation commands stay queued only until
 * a view receives them.
 */
package com.server.auditor.ssh.client.snippetsharing;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SnippetSharingViewState extends MvpViewState<SnippetSharingView> implements SnippetSharingView {

    @Override
    public void showSnippetItems(List<? extends SnippetItem> snippets) {
        // Showing snippets is stored under a command class and tag named initViews; apply replays
        // showSnippetItems with the stored list.
        InitViewsCommand command = new InitViewsCommand(snippets);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (SnippetSharingView view : views) {
            view.showSnippetItems(snippets);
        }

        viewCommands.afterApply(command);
    }

    public class InitViewsCommand extends ViewCommand<SnippetSharingView> {
        public final List<? extends SnippetItem> snippets;

        InitViewsCommand(List<? extends SnippetItem> snippets) {
            super("initViews", AddToEndSingleStrategy.class);
            this.snippets = snippets;
        }

        @Override
        public void apply(SnippetSharingView mvpView) {
            mvpView.showSnippetItems(snippets);
        }
    }

    @Override
    public void navigateSnippetSharingProcess(long[] snippetIds) {
        // The command keeps the caller's array reference, not a copy, so the ids replayed to a
        // late view are whatever the array holds at that time.
        NavigateSnippetSharingProcessCommand command = new NavigateSnippetSharingProcessCommand(snippetIds);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (SnippetSharingView view : views) {
            view.navigateSnippetSharingProcess(snippetIds);
        }

        // Once a live view has navigated, afterApply drops the command, so the sharing process
        // screen is not opened twice.
        viewCommands.afterApply(command);
    }

    public class NavigateSnippetSharingProcessCommand extends ViewCommand<SnippetSharingView> {
        public final long[] snippetIds;

        NavigateSnippetSharingProcessCommand(long[] snippetIds) {
            super("navigateSnippetSharingProcessScreen", OneExecutionStateStrategy.class);
            this.snippetIds = snippetIds;
        }

        @Override
        public void apply(SnippetSharingView mvpView) {
            mvpView.navigateSnippetSharingProcess(snippetIds);
        }
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);

        // Returning before afterApply keeps the back navigation queued until a view attaches, so
        // it is not lost while the screen is detached.
        if (hasNotView()) {
            return;
        }

        for (SnippetSharingView view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(command);
    }

    public class NavigateBackCommand extends ViewCommand<SnippetSharingView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SnippetSharingView mvpView) {
            mvpView.navigateBack();
        }
    }
}
