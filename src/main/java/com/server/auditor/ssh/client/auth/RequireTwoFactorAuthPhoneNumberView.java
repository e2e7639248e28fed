/*
 * Declares the commands for the two-factor phone registration screen: error reporting, progress
 * toggling, navigation and moving on to token entry; only initView is kept for every later attach.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface RequireTwoFactorAuthPhoneNumberView extends MvpView {

    @OneExecution
    void showPhoneRegistrationError(String error);

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void showEnterTokenScreen();

    @OneExecution
    void showCheckingProgress();

    @OneExecution
    void hideCheckingProgress();

}
