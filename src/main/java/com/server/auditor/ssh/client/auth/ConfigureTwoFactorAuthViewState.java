/*
 * Buffers and forwards the three two-factor setup screen commands through Moxy's view state. Each
 * public method wraps its call in a command object and registers it with the shared viewCommands
 * queue. It then calls every attached view directly and finally lets the strategy react to
 * delivery. When no view is attached the method stops after queuing, so the command waits and is
 * replayed through its apply method once a view attaches.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ConfigureTwoFactorAuthViewState extends MvpViewState<ConfigureTwoFactorAuthView> implements ConfigureTwoFactorAuthView {

    public class ShowInstallAuthyScreenCommand extends ViewCommand<ConfigureTwoFactorAuthView> {

        ShowInstallAuthyScreenCommand() {
            // One-execution strategy: the command stays queued only until it is delivered once,
            // then it is dropped, so the install-screen jump and logout are not repeated on
            // reattach.
            super("showInstallAuthyScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ConfigureTwoFactorAuthView mvpView) {
            mvpView.showInstallAuthyScreen();
        }
    }

    @Override
    public void showInstallAuthyScreen() {
        ShowInstallAuthyScreenCommand command = new ShowInstallAuthyScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ConfigureTwoFactorAuthView view : views) {
            view.showInstallAuthyScreen();
        }

        viewCommands.afterApply(command);
    }

    public class InitViewCommand extends ViewCommand<ConfigureTwoFactorAuthView> {

        InitViewCommand() {
            // Add-to-end-single replaces any earlier init command and keeps it queued, so every
            // newly attached view is initialised again.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ConfigureTwoFactorAuthView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ConfigureTwoFactorAuthView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    public class LogoutCommand extends ViewCommand<ConfigureTwoFactorAuthView> {

        LogoutCommand() {
            super("logout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ConfigureTwoFactorAuthView mvpView) {
            mvpView.logout();
        }
    }

    @Override
    public void logout() {
        LogoutCommand command = new LogoutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ConfigureTwoFactorAuthView view : views) {
            view.logout();
        }

        viewCommands.afterApply(command);
    }

}
