/*
 * Screen contract for password entry: navigation and link actions fire once, and initView is kept
 * for replay to each attached view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface PasswordView extends MvpView {
    @OneExecution
    void showEnterPasswordScreen();

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void openInstructionsLink();
}
