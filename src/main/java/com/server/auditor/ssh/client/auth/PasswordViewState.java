/*
 * Queues and forwards PasswordView calls for a Moxy presenter, mirroring the interface's
 * strategies. Each method registers a command, returns early if no view is attached, and otherwise
 * calls every attached view before marking the command applied. One-shot commands leave the queue
 * once shown; the init command stays for replay to views that attach later.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class PasswordViewState extends MvpViewState<PasswordView> implements PasswordView {
    @Override
    public void showEnterPasswordScreen() {
        ShowEnterPasswordScreenCommand showEnterPasswordScreenCommand = new ShowEnterPasswordScreenCommand();
        // Registering first means a password-screen request made with no view attached is queued
        // rather than lost.
        this.viewCommands.beforeApply(showEnterPasswordScreenCommand);
        if (hasNotView()) {
            // Skipping afterApply keeps the one-shot command pending until a view attaches and
            // receives it.
            return;
        }
        for (PasswordView passwordView : this.views) {
            passwordView.showEnterPasswordScreen();
        }
        this.viewCommands.afterApply(showEnterPasswordScreenCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);
        if (hasNotView()) {
            return;
        }
        for (PasswordView passwordView : this.views) {
            passwordView.initView();
        }
        // With the keep-last strategy afterApply leaves this command queued, so each later attach
        // runs initView again.
        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);
        if (hasNotView()) {
            return;
        }
        for (PasswordView passwordView : this.views) {
            passwordView.navigateUp();
        }
        this.viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void openInstructionsLink() {
        OpenInstructionsLinkCommand openInstructionsLinkCommand = new OpenInstructionsLinkCommand();
        this.viewCommands.beforeApply(openInstructionsLinkCommand);
        if (hasNotView()) {
            return;
        }
        for (PasswordView passwordView : this.views) {
            passwordView.openInstructionsLink();
        }
        this.viewCommands.afterApply(openInstructionsLinkCommand);
    }

    public class ShowEnterPasswordScreenCommand extends moxy.viewstate.ViewCommand<PasswordView> {
        ShowEnterPasswordScreenCommand() {
            // One-shot: once any view has run it, a later attach does not reopen the password
            // screen.
            super("showEnterPasswordScreen", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(PasswordView passwordView) {
            passwordView.showEnterPasswordScreen();
        }
    }

    public class InitViewCommand extends moxy.viewstate.ViewCommand<PasswordView> {
        InitViewCommand() {
            // Keep-last strategy: a new initView call removes the earlier one from the queue and
            // appends itself, so replay runs initView once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(PasswordView passwordView) {
            passwordView.initView();
        }
    }

    public class NavigateUpCommand extends moxy.viewstate.ViewCommand<PasswordView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(PasswordView passwordView) {
            passwordView.navigateUp();
        }
    }

    public class OpenInstructionsLinkCommand extends moxy.viewstate.ViewCommand<PasswordView> {
        OpenInstructionsLinkCommand() {
            // The tag string names the command; on replay, apply calls openInstructionsLink on the
            // newly attached view.
            super("openInstructionsLink", OneExecutionStateStrategy.class);
        }

        @Override // moxy.viewstate.ViewCommand
        public void apply(PasswordView passwordView) {
            passwordView.openInstructionsLink();
        }
    }
}
