package com.server.auditor.ssh.client.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamMembersView2 extends TeamMembersView {
    @AddToEndSingle
    void initButtons();

    @AddToEndSingle
    void applyFormattingForTextViews();

    @OneExecution
    void showStayPremiumDialog();

    @OneExecution
    void openAccountManagementPage(String url);

    @OneExecution
    void showCouldNotOpenDialog(String url);

    @OneExecution
    void closeExpiredTeamTrialScreen();

    @OneExecution
    void showAccountScreen();

    @AddToEndSingle
    void initViewsWithoutMembersAndSharedGroups();

    @OneExecution
    void showClientNotFoundDialog();

    @OneExecution
    void sendGetMoreTimeRequest();
}
