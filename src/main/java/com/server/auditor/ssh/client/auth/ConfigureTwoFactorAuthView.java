/*
 * Declares the commands a presenter sends to the two-factor setup screen, each tagged with a
 * strategy that decides replay.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ConfigureTwoFactorAuthView extends MvpView {

    @OneExecution
    void showInstallAuthyScreen();

    @AddToEndSingle
    void initView();

    @OneExecution
    void logout();

}
