/*
 * Same four calls as the finish-flow contract, for the retry screen: initView keeps its latest
 * call for replay, and the rest run once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface RetryFlowView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void retryLastServerRequest(CreateTeamTrialSharingData data);

    @OneExecution
    void finishFlow();
}
