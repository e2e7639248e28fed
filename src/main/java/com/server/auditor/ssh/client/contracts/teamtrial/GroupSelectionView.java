/*
 * Declares the navigation and result calls a presenter makes on the group selection screen. Every
 * call is one-execution except initView, whose latest flag is kept for views that attach later.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface GroupSelectionView extends MvpView {

    @OneExecution
    void navigateToCompanyDetailsScreen(
            String email,
            long groupId,
            String userFullName,
            boolean hasDefaultGroup
    );

    @OneExecution
    void navigateToChooseGroupScreen(
            String email,
            long groupId,
            String userFullName,
            boolean hasDefaultGroup
    );

    /**
     * Takes three arguments and no user full name, unlike the other two navigation calls.
     */
    @OneExecution
    void navigateToCreateNewGroupScreen(
            String email,
            long groupId,
            boolean defaultGroup
    );

    @OneExecution
    void openAccountManagement(String accountName);

    @AddToEndSingle
    void initView(boolean flag);

    @OneExecution
    void finishFlow();

    @OneExecution
    void finishWithSuccess(long groupId);
}
