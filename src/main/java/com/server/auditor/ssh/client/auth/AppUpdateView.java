/*
 * Declares the update screen's four view calls: only the latest initView call is kept for replay,
 * and the other three run once.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AppUpdateView extends MvpView {
    @OneExecution
    void onClickLogout();

    @AddToEndSingle
    void initView();

    @OneExecution
    void openGooglePlayForUpdating();

    @OneExecution
    void openTermiusAndroidWebSite();
}
