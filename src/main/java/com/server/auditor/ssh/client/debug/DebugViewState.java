/*
 * Moxy view state for DebugView. Each call wraps itself in a command and registers it with the
 * command queue. It then forwards the call to every attached view and marks the command applied.
 * Views that attach later are brought up to date by replaying the queue.
 */
package com.server.auditor.ssh.client.debug;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

public class DebugViewState extends MvpViewState<DebugView> implements DebugView {
    @Override
    public void updateWasSharedFlagCheckbox(boolean wasShared) {
        UpdateWasSharedFlagCommand updateWasSharedFlagCheckboxCommand = new UpdateWasSharedFlagCommand(wasShared);
        // The command is registered before the attach check, so with no view attached it stays
        // pending and is replayed once a view attaches.
        viewCommands.beforeApply(updateWasSharedFlagCheckboxCommand);

        if (hasNotView())
            return;

        for (DebugView view : views)
            view.updateWasSharedFlagCheckbox(wasShared);

        viewCommands.afterApply(updateWasSharedFlagCheckboxCommand);
    }

    @Override
    public void initViews() {
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView())
            return;

        for (DebugView view : views)
            view.initViews();

        viewCommands.afterApply(initViewsCommand);
    }

    public class UpdateWasSharedFlagCommand extends ViewCommand<DebugView> {
        public final boolean wasShared;

        UpdateWasSharedFlagCommand(boolean wasShared) {
            // The tag and the AddToEndSingle strategy keep at most one queued command per tag, so
            // a newer checkbox value replaces an older one.
            super("updateWasSharedFlagCheckbox", AddToEndSingleStrategy.class);
            this.wasShared = wasShared;
        }

        @Override
        public void apply(DebugView mvpView) {
            mvpView.updateWasSharedFlagCheckbox(this.wasShared);
        }
    }

    public class InitViewsCommand extends ViewCommand<DebugView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DebugView mvpView) {
            mvpView.initViews();
        }
    }
}
