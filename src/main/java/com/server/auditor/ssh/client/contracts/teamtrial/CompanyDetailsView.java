/*
 * Lists the calls a presenter can make on the company details screen, each tagged with the Moxy
 * strategy that decides how the generated view state records and replays it.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface CompanyDetailsView extends MvpView {

    @OneExecution
    void navigateUp();

    @OneExecution
    void setGroupName(String name);

    @OneExecution
    void updateContinueButtonVisibility(boolean visible);

    @OneExecution
    void navigateToCompanyDetailsScreen(
            String teamTrialKey,
            long groupId,
            String email,
            boolean hasDefaultGroup);

    /**
     * Only the latest call is kept and replayed when a view reattaches.
     */
    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void formattingSubtitle();
}
