/*
 * Lists the commands the password check sends to its screen; only initView is kept for replay,
 * while closing, loading, success token and error text are each delivered once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/** The password check before the required two-factor setup (RequireTwoFactorAuthPasswordPresenter). */
public interface RequireTwoFactorAuthPasswordView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void closeScreen();

    @OneExecution
    void showLoading();

    @OneExecution
    void hideLoading();

    @OneExecution
    void showSuccess(String token);

    @OneExecution
    void showError(String message);
}
