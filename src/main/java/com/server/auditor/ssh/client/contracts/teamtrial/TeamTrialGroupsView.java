/*
 * Contract a presenter uses to drive the trial groups screen: the group list is kept for replay
 * when a view reattaches, while closing the screen fires once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialGroupsView extends MvpView {

    @AddToEndSingle
    void initView(List<GroupItem> values);

    @OneExecution
    void closeScreen();
}
