/*
 * Moxy view state for the sharing step. Each call is wrapped in a command, queued by its strategy,
 * and forwarded to attached views. showInfiniteProgress is AddToEndSingle, so it stays queued and
 * a reattached view shows the progress again, while the two navigation commands are OneExecution
 * and are removed after running. If no view is attached, the method returns before afterApply, so
 * even one-shot navigation waits in the queue until a view attaches.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingViewState extends MvpViewState<SharingView> implements SharingView {

    @Override
    public void showInfiniteProgress() {
        SharingShowInfiniteProgressCommand sharingShowInfiniteProgressCommand = new SharingShowInfiniteProgressCommand();
        // beforeApply replaces any earlier progress command; nothing here ever hides the progress,
        // so it replays on every attach.
        viewCommands.beforeApply(sharingShowInfiniteProgressCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingView view : views) {
            view.showInfiniteProgress();
        }

        viewCommands.afterApply(sharingShowInfiniteProgressCommand);
    }

    @Override
    public void navigateInvitationScreen(long[] hostsIds) {
        // The host id array is stored by reference and passed unchanged when the command is
        // applied.
        SharingNavigateInvitationScreenCommand sharingNavigateInvitationScreenCommand = new SharingNavigateInvitationScreenCommand(hostsIds);
        viewCommands.beforeApply(sharingNavigateInvitationScreenCommand);

        // Skipping afterApply keeps the command queued, so a navigation requested while detached
        // still happens on the next attach.
        if (hasNotView()) {
            return;
        }

        for (SharingView view : views) {
            view.navigateInvitationScreen(hostsIds);
        }

        // OneExecutionStateStrategy removes the command here, after the views have navigated.
        viewCommands.afterApply(sharingNavigateInvitationScreenCommand);
    }

    @Override
    public void navigateGroupsAreSharedScreen(long[] hostsIds, TeamMemberItemList info) {
        // Both the ids and the member list are kept in the command, so a delayed delivery passes
        // the same objects the presenter gave.
        SharingNavigateGroupsAreSharedScreenCommand sharingNavigateGroupsAreSharedScreenCommand = new SharingNavigateGroupsAreSharedScreenCommand(hostsIds, info);
        viewCommands.beforeApply(sharingNavigateGroupsAreSharedScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingView view : views) {
            view.navigateGroupsAreSharedScreen(hostsIds, info);
        }

        viewCommands.afterApply(sharingNavigateGroupsAreSharedScreenCommand);
    }

    public class SharingShowInfiniteProgressCommand extends ViewCommand<SharingView> {

        SharingShowInfiniteProgressCommand() {
            super("showInfiniteProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingView mvpView) {
            mvpView.showInfiniteProgress();
        }
    }

    public class SharingNavigateInvitationScreenCommand extends ViewCommand<SharingView> {

        public final long[] ids;

        SharingNavigateInvitationScreenCommand(long[] ids) {
            // One-shot strategy, matching the OneExecution annotation on the interface method.
            super("navigateInvitationScreen", OneExecutionStateStrategy.class);
            this.ids = ids;
        }

        @Override
        public void apply(SharingView mvpView) {
            mvpView.navigateInvitationScreen(this.ids);
        }
    }

    public class SharingNavigateGroupsAreSharedScreenCommand extends ViewCommand<SharingView> {

        /**
         * Host ids and team member info from the call, replayed together in the same argument
         * order.
         */
        public final long[] ids;
        public final TeamMemberItemList info;

        SharingNavigateGroupsAreSharedScreenCommand(long[] ids, TeamMemberItemList info) {
            super("navigateGroupsAreSharedScreen", OneExecutionStateStrategy.class);
            this.ids = ids;
            this.info = info;
        }

        @Override
        public void apply(SharingView mvpView) {
            mvpView.navigateGroupsAreSharedScreen(this.ids, this.info);
        }
    }
}
