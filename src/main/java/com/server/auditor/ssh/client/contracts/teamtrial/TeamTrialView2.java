/*
 * Declares the calls a presenter makes on this team trial screen. The two five-argument
 * navigations, navigateUp and the continue-button toggle run once, while initView and setTeamName
 * keep their latest call for views that attach later.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialView2 extends MvpView {

    @OneExecution
    void navigateToLoadingScreen(
            String teamTrialKey,
            long groupId,
            String email,
            String userFullName,
            boolean hasDefaultGroup
    );

    @OneExecution
    void navigateToCreateAccountScreen(
            String teamTrialKey,
            long groupId,
            String email,
            String userFullName,
            boolean hasDefaultGroup
    );

    @OneExecution
    void navigateUp();

    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void setTeamName(String name);

    @OneExecution
    void updateContinueButtonVisibility(boolean visible);
}
