/*
 * Declares four view calls, each marked one-execution so that Moxy delivers it once to an attached
 * view and does not replay it afterwards.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ExpiredView extends MvpView {

    @OneExecution
    void navigateToPremiumExpired(boolean isPremium);

    @OneExecution
    void navigateToTeamTrialExpired(boolean isTeamTrial);

    @OneExecution
    void showFetchingAccountScreen();

    @OneExecution
    void finishScreen();
}
