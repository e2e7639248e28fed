/*
 * Implements AppUpdateView as a Moxy view state between the presenter and its attached views, so
 * calls made while no view is attached are not lost. Each method builds a command and lets
 * viewCommands record it under the command's strategy. It then calls the same method on every
 * attached view and lets the strategy settle the queue. Each nested command names its strategy and
 * replays one view method when Moxy restores state to a newly attached view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AppUpdateViewState extends MvpViewState<AppUpdateView> implements AppUpdateView {

    @Override
    public void onClickLogout() {
        OnClickLogoutCommand onClickLogoutCommand = new OnClickLogoutCommand();
        // The command is queued before the view check, so it is recorded even when no view is
        // attached yet.
        viewCommands.beforeApply(onClickLogoutCommand);
        // With no view attached the method returns before afterApply, so a one-execution command
        // stays queued and runs when a view next attaches.
        if (hasNotView()) {
            return;
        }
        for (AppUpdateView view : views) {
            view.onClickLogout();
        }
        // Under OneExecutionStateStrategy this removes the command once the attached views have
        // run it, so a view attaching later does not get onClickLogout again.
        viewCommands.afterApply(onClickLogoutCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);
        if (hasNotView()) {
            return;
        }
        for (AppUpdateView view : views) {
            view.initView();
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void openGooglePlayForUpdating() {
        OpenGooglePlayForUpdatingCommand openGooglePlayForUpdatingCommand = new OpenGooglePlayForUpdatingCommand();
        viewCommands.beforeApply(openGooglePlayForUpdatingCommand);
        if (hasNotView()) {
            return;
        }
        for (AppUpdateView view : views) {
            view.openGooglePlayForUpdating();
        }
        viewCommands.afterApply(openGooglePlayForUpdatingCommand);
    }

    @Override
    public void openTermiusAndroidWebSite() {
        OpenTermiusAndroidWebSiteCommand openTermiusAndroidWebSiteCommand = new OpenTermiusAndroidWebSiteCommand();
        viewCommands.beforeApply(openTermiusAndroidWebSiteCommand);
        if (hasNotView()) {
            return;
        }
        for (AppUpdateView view : views) {
            view.openTermiusAndroidWebSite();
        }
        viewCommands.afterApply(openTermiusAndroidWebSiteCommand);
    }

    public class OnClickLogoutCommand extends ViewCommand<AppUpdateView> {
        OnClickLogoutCommand() {
            super("onClickLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AppUpdateView mvpView) {
            mvpView.onClickLogout();
        }
    }

    public class OpenTermiusAndroidWebSiteCommand extends ViewCommand<AppUpdateView> {
        OpenTermiusAndroidWebSiteCommand() {
            super("openTermiusAndroidWebSite", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AppUpdateView mvpView) {
            mvpView.openTermiusAndroidWebSite();
        }
    }

    public class OpenGooglePlayForUpdatingCommand extends ViewCommand<AppUpdateView> {
        OpenGooglePlayForUpdatingCommand() {
            super("openGooglePlayForUpdating", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AppUpdateView mvpView) {
            mvpView.openGooglePlayForUpdating();
        }
    }

    public class InitViewCommand extends ViewCommand<AppUpdateView> {
        InitViewCommand() {
            // AddToEndSingleStrategy removes any earlier InitViewCommand from the queue and
            // appends this one, so a reattached view gets initView once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AppUpdateView mvpView) {
            mvpView.initView();
        }
    }
}
