/*
 * Declares the commands a presenter issues to this screen; the Moxy annotations make navigation
 * and error calls one-shot, while the latest initView call is kept and replayed to views that
 * attach again.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialExpiresShareGroupView extends MvpView {

    @OneExecution
    void openInviteScreen(long teamId);

    @OneExecution
    void openSuccessfulSharingScreen(long teamId);

    @OneExecution
    void closeScreen();

    @OneExecution
    void showSharingError();

    @AddToEndSingle
    void initView(long daysLeft);
}
