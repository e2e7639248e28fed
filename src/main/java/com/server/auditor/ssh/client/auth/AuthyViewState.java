/*
 * Buffers and forwards AuthyView calls for a Moxy presenter so that calls made while no view is
 * attached are not lost. Each method builds a command, registers it with viewCommands, calls the
 * same method on every attached view, then reports the command as applied. The nested commands
 * carry each strategy: one-shot commands stay queued until some view has run them, while the init
 * command is kept and replayed whenever a view attaches.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AuthyViewState extends MvpViewState<AuthyView> implements AuthyView {
    @Override
    public void showAuthyTokenError(String str) {
        ShowAuthyTokenErrorCommand showAuthyTokenErrorCommand = new ShowAuthyTokenErrorCommand(str);
        // beforeApply must run before the no-view check so the command is queued even when nothing
        // can show it yet.
        this.viewCommands.beforeApply(showAuthyTokenErrorCommand);
        // Returning here skips afterApply, so a one-shot command such as this error stays queued
        // and is replayed when a view attaches instead of being dropped.
        if (hasNotView()) {
            return;
        }
        // The view is called directly here; the command's apply serves the replay of queued
        // commands to a view that attaches later.
        for (AuthyView authyView : this.views) {
            authyView.showAuthyTokenError(str);
        }
        // For the one-shot strategy this removes the command from the queue now that the views
        // have shown it, so a later attach does not show the error twice.
        this.viewCommands.afterApply(showAuthyTokenErrorCommand);
    }

    @Override
    public void exitToAppScreen() {
        ExitToAppScreenCommand exitToAppScreenCommand = new ExitToAppScreenCommand();
        this.viewCommands.beforeApply(exitToAppScreenCommand);
        if (hasNotView()) {
            return;
        }
        for (AuthyView authyView : this.views) {
            authyView.exitToAppScreen();
        }
        this.viewCommands.afterApply(exitToAppScreenCommand);
    }

    @Override
    public void openHowToFindLink() {
        OpenHowToFindLinkCommand openHowToFindLinkCommand = new OpenHowToFindLinkCommand();
        this.viewCommands.beforeApply(openHowToFindLinkCommand);
        if (hasNotView()) {
            return;
        }
        for (AuthyView authyView : this.views) {
            authyView.openHowToFindLink();
        }
        this.viewCommands.afterApply(openHowToFindLinkCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // initView uses the keep-last strategy, so afterApply leaves the command queued, and a
        // repeated call replaces the earlier entry rather than adding a second one.
        this.viewCommands.beforeApply(initViewCommand);
        if (hasNotView()) {
            return;
        }
        for (AuthyView authyView : this.views) {
            authyView.initView();
        }
        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);
        if (hasNotView()) {
            return;
        }
        for (AuthyView authyView : this.views) {
            authyView.navigateUp();
        }
        this.viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void showCheckingProgress() {
        ShowCheckingProgressCommand showCheckingProgressCommand = new ShowCheckingProgressCommand();
        this.viewCommands.beforeApply(showCheckingProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (AuthyView authyView : this.views) {
            authyView.showCheckingProgress();
        }
        this.viewCommands.afterApply(showCheckingProgressCommand);
    }

    @Override
    public void hideCheckingProgress() {
        HideCheckingProgressCommand hideCheckingProgressCommand = new HideCheckingProgressCommand();
        this.viewCommands.beforeApply(hideCheckingProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (AuthyView authyView : this.views) {
            authyView.hideCheckingProgress();
        }
        this.viewCommands.afterApply(hideCheckingProgressCommand);
    }

    /**
     * Holds the error text so that a queued error is shown later with the same message it was
     * raised with.
     */
    public class ShowAuthyTokenErrorCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        public final String message;

        ShowAuthyTokenErrorCommand(String str) {
            super("showAuthyTokenError", OneExecutionStateStrategy.class);
            this.message = str;
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.showAuthyTokenError(message);
        }
    }

    public class ExitToAppScreenCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        ExitToAppScreenCommand() {
            super("exitToAppScreen", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.exitToAppScreen();
        }
    }

    public class OpenHowToFindLinkCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        OpenHowToFindLinkCommand() {
            super("openHowToFindLink", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.openHowToFindLink();
        }
    }

    public class InitViewCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        InitViewCommand() {
            // AddToEndSingle keeps only the latest init command, at the end of the queue, so a
            // view attaching later runs initView once even if it was called several times.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.initView();
        }
    }

    public class NavigateUpCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.navigateUp();
        }
    }

    public class ShowCheckingProgressCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        ShowCheckingProgressCommand() {
            super("showCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.showCheckingProgress();
        }
    }

    public class HideCheckingProgressCommand extends moxy.viewstate.ViewCommand<AuthyView> {
        HideCheckingProgressCommand() {
            // Show and hide progress are separate one-shot commands, so if both are queued with no
            // view attached they replay in call order, leaving progress hidden when hide came
            // last.
            super("hideCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(AuthyView authyView) {
            authyView.hideCheckingProgress();
        }
    }
}
