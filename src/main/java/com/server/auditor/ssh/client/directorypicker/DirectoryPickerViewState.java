package com.server.auditor.ssh.client.directorypicker;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class DirectoryPickerViewState extends MvpViewState<DirectoryPickerView> implements DirectoryPickerView {

    @Override
    public void sendResult(Host host) {
        // The command stores the host so that it can be replayed later through apply if no view is
        // attached now.
        SendResultCommand command = new SendResultCommand(host);
        // beforeApply runs before the view check, so the command is queued whether or not a screen
        // is attached.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, which leaves the one-shot result queued; the next view
        // that attaches receives it through apply.
        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.sendResult(host);
        }

        // Under the one-execution strategy this removes the command from the queue, so a view that
        // attaches later does not get the same result again.
        viewCommands.afterApply(command);
    }

    /**
     * The tag string passed to the base command is fixed; apply repeats the sendResult call with
     * the stored host during replay.
     */
    public class SendResultCommand extends ViewCommand<DirectoryPickerView> {
        public final Host host;

        SendResultCommand(Host host) {
            super("sendResultViaListener", OneExecutionStateStrategy.class);
            this.host = host;
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.sendResult(host);
        }
    }

    @Override
    public void openDocumentTreePicker() {
        OpenDocumentTreePickerCommand command = new OpenDocumentTreePickerCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.openDocumentTreePicker();
        }

        viewCommands.afterApply(command);
    }

    public class OpenDocumentTreePickerCommand extends ViewCommand<DirectoryPickerView> {
        OpenDocumentTreePickerCommand() {
            super("openDocumentTreePicker", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.openDocumentTreePicker();
        }
    }

    @Override
    public void initViews() {
        // Calling initViews again before any view attaches leaves a single InitViewsCommand in the
        // queue, so a new screen is set up once.
        InitViewsCommand command = new InitViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.initViews();
        }

        viewCommands.afterApply(command);
    }

    public class InitViewsCommand extends ViewCommand<DirectoryPickerView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void updateLastDirectoryItems(List<String> items) {
        UpdateLastDirectoryItemsCommand command = new UpdateLastDirectoryItemsCommand(items);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (DirectoryPickerView view : views) {
            view.updateLastDirectoryItems(items);
        }

        viewCommands.afterApply(command);
    }

    public class UpdateLastDirectoryItemsCommand extends ViewCommand<DirectoryPickerView> {
        public final List<String> items;

        UpdateLastDirectoryItemsCommand(List<String> items) {
            // Only the newest items command stays queued for replay; it keeps the caller's list
            // reference, so changes made to that list after this call appear when it is replayed.
            super("updateLastDirectoryItems", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.updateLastDirectoryItems(items);
        }
    }
}
