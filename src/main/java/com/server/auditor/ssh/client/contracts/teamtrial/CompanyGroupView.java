/*
 * Declares the calls a company-group presenter makes on its screen; each annotation picks the Moxy
 * strategy that CompanyGroupViewState uses to queue, drop or replay that call for views attached
 * later.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.repositories.team.TeamTrialDBEntitiesRepository.EntityParameters.GroupParameters;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface CompanyGroupView extends MvpView {

    /**
     * One-shot: after a view has received it, a newly attached view does not get it again.
     */
    @OneExecution
    void navigateUp();

    @OneExecution
    void navigateToCompanyDetailsScreen(String companyName, long companyId, String ownerEmail, boolean isAdmin);

    @AddToEndSingle
    void setExistGroupView(GroupParameters group);

    @OneExecution
    void setGroupName(String groupName);

    @AddToEndSingle
    void formattingSubtitle();

    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void setGroupCheckerImageVisibility(int visibility);
}
