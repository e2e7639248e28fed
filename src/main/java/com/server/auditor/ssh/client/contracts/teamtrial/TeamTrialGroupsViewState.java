/*
 * Records each presenter call as a Moxy command and forwards it to every attached view, so a view
 * that attaches later is replayed what it missed. Both methods follow the same steps. Each builds
 * a command and lets the queue apply the command's strategy in beforeApply. It returns early when
 * no view is attached. Otherwise it calls each view and then lets afterApply finish the strategy.
 * The list command stays queued and is replaced by the next call; the close command is dropped
 * once it has been delivered.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialGroupsViewState extends MvpViewState<TeamTrialGroupsView> implements TeamTrialGroupsView {

    @Override
    public void initView(List<GroupItem> values) {
        InitViewCommand initViewCommand = new InitViewCommand(values);
        // beforeApply runs before the no-view check, which is what keeps a call made while
        // detached for later replay; moving it below the early return would lose such calls.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialGroupsView view : views) {
            view.initView(values);
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        viewCommands.beforeApply(closeScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamTrialGroupsView view : views) {
            view.closeScreen();
        }
        viewCommands.afterApply(closeScreenCommand);
    }

    public class InitViewCommand extends ViewCommand<TeamTrialGroupsView> {

        public final List<GroupItem> values;

        InitViewCommand(List<GroupItem> values) {
            // AddToEndSingle replaces the earlier queued initView command, so after initView(a)
            // then initView(b) a reattaching view gets only b.
            super("initView", AddToEndSingleStrategy.class);
            this.values = values;
        }

        @Override
        public void apply(TeamTrialGroupsView view) {
            view.initView(values);
        }
    }

    public class CloseScreenCommand extends ViewCommand<TeamTrialGroupsView> {

        CloseScreenCommand() {
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialGroupsView view) {
            view.closeScreen();
        }
    }
}
