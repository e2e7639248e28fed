/*
 * Declares three navigation calls a presenter makes on the result screen, all one-execution, so
 * none is replayed after delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ResultView extends MvpView {

    @OneExecution
    void navigateToOfflineScreen(CreateTeamTrialSharingData data);

    @OneExecution
    void navigateToErrorScreen(CreateTeamTrialSharingData data);

    @OneExecution
    void navigateToSuccessScreen(long groupId);
}
