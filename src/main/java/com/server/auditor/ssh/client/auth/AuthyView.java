/*
 * Screen contract for an Authy token check: error, progress, navigation and link actions fire
 * once, while initView is kept and replayed to each attached view.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AuthyView extends MvpView {
    @OneExecution
    void showAuthyTokenError(String str);

    @OneExecution
    void exitToAppScreen();

    @OneExecution
    void openHowToFindLink();

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void showCheckingProgress();

    @OneExecution
    void hideCheckingProgress();
}
