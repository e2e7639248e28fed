/*
 * Declares the commands for a security entry screen: loader, warning, hint, retry and done
 * toggles, input clearing, messages, title, button state and success.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SecurityView extends MvpView {

    @OneExecution
    void showLoader();

    @OneExecution
    void hideLoader();

    @OneExecution
    void showWarning();

    @OneExecution
    void showHint();

    @OneExecution
    void clearInput();

    @OneExecution
    void showMessage(String message);

    @OneExecution
    void hideWarning();

    @OneExecution
    void showTitle(String title);

    /**
     * The only add-to-end-single command here, so it alone is reapplied whenever a view attaches;
     * every other command is delivered once.
     */
    @AddToEndSingle
    void initView();

    @OneExecution
    void setButtonEnabled(boolean isEnabled);

    @OneExecution
    void showSuccess();

    @OneExecution
    void showRetry();

    @OneExecution
    void hideRetry();

    @OneExecution
    void showDone();

    @OneExecution
    void hideDone();

}
