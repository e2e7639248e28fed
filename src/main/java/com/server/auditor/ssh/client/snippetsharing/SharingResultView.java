/*
 * Declares the commands a sharing result presenter sends to its screen, with navigateDone run once
 * and the rest kept for replay.
 */
package com.server.auditor.ssh.client.snippetsharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingResultView extends MvpView {

    @AddToEndSingle
    void updateTitleSuccess();

    @AddToEndSingle
    void initViews();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void showCheckImage();

}
