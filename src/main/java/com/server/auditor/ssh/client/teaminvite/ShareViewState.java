/*
 * Moxy view state for the share screen. Each call becomes a command, passes through its strategy's
 * beforeApply, is forwarded to every attached view, and then goes through afterApply. The queue
 * survives view detach and is replayed on attach: AddToEndSingle commands, such as the button
 * states, list and initViews, keep only the latest call per tag, while the two navigation commands
 * are OneExecution and are removed once run. When no view is attached, afterApply is skipped, so
 * even one-shot commands wait for the next view.
 */
package com.server.auditor.ssh.client.teaminvite;

import android.util.LongSparseArray;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ShareViewState extends MvpViewState<ShareView> implements ShareView {

    @Override
    public void enableShareButton() {
        EnableShareButtonCommand enableShareButtonCommand = new EnableShareButtonCommand();
        // Enable and disable use separate tags, so both may be queued; the one called last sits at
        // the end and decides the button state after replay. For example, enable then disable
        // replays as enable, disable, leaving the button disabled.
        viewCommands.beforeApply(enableShareButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (ShareView view : views) {
            view.enableShareButton();
        }

        viewCommands.afterApply(enableShareButtonCommand);
    }

    @Override
    public void disableShareButton() {
        DisableShareButtonCommand disableShareButtonCommand = new DisableShareButtonCommand();
        viewCommands.beforeApply(disableShareButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (ShareView view : views) {
            view.disableShareButton();
        }

        viewCommands.afterApply(disableShareButtonCommand);
    }

    @Override
    public void navigateShare(long[] hostsIds) {
        // The command holds the caller's array reference, not a copy, so apply passes the same
        // array.
        ShareNavigateShareCommand shareNavigateShareCommand = new ShareNavigateShareCommand(hostsIds);
        viewCommands.beforeApply(shareNavigateShareCommand);

        // A share navigation requested with no view attached stays queued and fires once on the
        // next attach.
        if (hasNotView()) {
            return;
        }

        for (ShareView view : views) {
            view.navigateShare(hostsIds);
        }

        // OneExecutionStateStrategy drops the command here, so it never replays.
        viewCommands.afterApply(shareNavigateShareCommand);
    }

    @Override
    public void updateList(List<GroupItem> items) {
        // Only the newest group list survives in the queue, since each call replaces the earlier
        // one with the same tag.
        ShareUpdateListCommand shareUpdateListCommand = new ShareUpdateListCommand(items);
        viewCommands.beforeApply(shareUpdateListCommand);

        if (hasNotView()) {
            return;
        }

        for (ShareView view : views) {
            view.updateList(items);
        }

        viewCommands.afterApply(shareUpdateListCommand);
    }

    @Override
    public void navigateBack() {
        // Same one-shot handling as navigateShare, so going back happens once.
        ShareNavigateBackCommand shareNavigateBackCommand = new ShareNavigateBackCommand();
        viewCommands.beforeApply(shareNavigateBackCommand);

        if (hasNotView()) {
            return;
        }

        for (ShareView view : views) {
            view.navigateBack();
        }

        viewCommands.afterApply(shareNavigateBackCommand);
    }

    @Override
    public void initViews(LongSparseArray<Boolean> popupMenuStates) {
        // The popup-menu states are kept by reference, and replay hands the same sparse array to
        // the new view.
        ShareInitViewsCommand shareInitViewsCommand = new ShareInitViewsCommand(popupMenuStates);
        viewCommands.beforeApply(shareInitViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (ShareView view : views) {
            view.initViews(popupMenuStates);
        }

        viewCommands.afterApply(shareInitViewsCommand);
    }

    public class EnableShareButtonCommand extends ViewCommand<ShareView> {

        EnableShareButtonCommand() {
            super("enableShareButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ShareView mvpView) {
            mvpView.enableShareButton();
        }
    }

    public class DisableShareButtonCommand extends ViewCommand<ShareView> {

        DisableShareButtonCommand() {
            super("disableShareButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ShareView mvpView) {
            mvpView.disableShareButton();
        }
    }

    public class ShareNavigateShareCommand extends ViewCommand<ShareView> {

        public final long[] ids;

        ShareNavigateShareCommand(long[] ids) {
            // OneExecution tag; changing the strategy to AddToEndSingle would repeat the
            // navigation whenever a view reattached.
            super("navigateShare", OneExecutionStateStrategy.class);
            this.ids = ids;
        }

        @Override
        public void apply(ShareView mvpView) {
            mvpView.navigateShare(this.ids);
        }
    }

    public class ShareUpdateListCommand extends ViewCommand<ShareView> {

        /**
         * The group list from the latest updateList call, kept for replay.
         */
        public final List<GroupItem> groups;

        ShareUpdateListCommand(List<GroupItem> groups) {
            super("updateList", AddToEndSingleStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(ShareView mvpView) {
            mvpView.updateList(this.groups);
        }
    }

    public class ShareNavigateBackCommand extends ViewCommand<ShareView> {

        ShareNavigateBackCommand() {
            // One-shot, so a restored view is not popped again.
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ShareView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class ShareInitViewsCommand extends ViewCommand<ShareView> {

        /**
         * Popup-menu states keyed by long id, passed unchanged to initViews on replay.
         */
        public final LongSparseArray<Boolean> states;

        ShareInitViewsCommand(LongSparseArray<Boolean> states) {
            super("initViews", AddToEndSingleStrategy.class);
            this.states = states;
        }

        @Override
        public void apply(ShareView mvpView) {
            mvpView.initViews(this.states);
        }
    }
}
