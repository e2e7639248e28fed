/*
 * Stands between the help desk presenter and its screens as a Moxy view state: each HelpDeskView
 * call wraps its arguments in a ViewCommand, records it in viewCommands, calls every attached view
 * directly, and then lets the command's strategy settle whether it stays queued. When a view
 * attaches later, the queued commands are replayed in order through their apply methods, which is
 * why each command keeps its arguments in final fields. The strategy class given to each command's
 * constructor decides this: AddToEndSingle keeps the newest command of its class, OneExecution
 * removes a command once it has run.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class HelpDeskViewState extends MvpViewState<HelpDeskView> implements HelpDeskView {

    /**
     * No arguments, so replaying it only calls initViews again.
     */
    public class InitViewsCommand extends ViewCommand<HelpDeskView> {

        InitViewsCommand() {
            // The first argument is the command's tag, the interface method name; AddToEndSingle
            // removes any queued command of this class before adding the new one.
            super("initViews", AddToEndSingleStrategy.class);
        }

        /**
         * Used only on replay to a view that attaches; the live path below calls the views without
         * it.
         */
        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void initViews() {
        InitViewsCommand command = new InitViewsCommand();
        // Recorded before the view check, so a call made while no screen is attached still reaches
        // the next one.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, which for a OneExecution command means it stays queued
        // for the next attach.
        if (hasNotView()) return;

        // Calls each attached view directly rather than through command.apply.
        for (HelpDeskView view : views) {
            view.initViews();
        }

        // For AddToEndSingle this keeps the command, so a recreated screen is initialized again.
        viewCommands.afterApply(command);
    }

    public class ShowLoadingCommand extends ViewCommand<HelpDeskView> {
        /**
         * Stored so replay can restore the last loading state.
         */
        public final boolean isLoaded;

        ShowLoadingCommand(boolean isLoaded) {
            // Only the newest value survives: showLoading(true) then showLoading(false) leaves one
            // queued command with isLoaded false.
            super("showLoading", AddToEndSingleStrategy.class);
            this.isLoaded = isLoaded;
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.showLoading(isLoaded);
        }
    }

    @Override
    public void showLoading(boolean isLoaded) {
        ShowLoadingCommand command = new ShowLoadingCommand(isLoaded);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.showLoading(isLoaded);
        }

        viewCommands.afterApply(command);
    }

    public class OpenProductBoardCommand extends ViewCommand<HelpDeskView> {
        /**
         * The token stays in the command until a view receives it, including while none is
         * attached.
         */
        public final String jwtToken;

        OpenProductBoardCommand(String jwtToken) {
            // OneExecution: beforeApply appends the command and afterApply removes it, so the
            // board opens once per call.
            super("openProductBoard", OneExecutionStateStrategy.class);
            this.jwtToken = jwtToken;
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openProductBoard(jwtToken);
        }
    }

    @Override
    public void openProductBoard(String jwtToken) {
        OpenProductBoardCommand command = new OpenProductBoardCommand(jwtToken);
        viewCommands.beforeApply(command);

        // With no view, the board opens on the next attach and the command is then dropped.
        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openProductBoard(jwtToken);
        }

        // Removing it here keeps a later reattach from opening the board a second time.
        viewCommands.afterApply(command);
    }

    public class OpenUnauthorizedProductBoardCommand extends ViewCommand<HelpDeskView> {

        OpenUnauthorizedProductBoardCommand() {
            super("openUnauthorizedProductBoard", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openUnauthorizedProductBoard();
        }
    }

    @Override
    public void openUnauthorizedProductBoard() {
        OpenUnauthorizedProductBoardCommand command = new OpenUnauthorizedProductBoardCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openUnauthorizedProductBoard();
        }

        viewCommands.afterApply(command);
    }

    public class OpenTeamFeatureRequestCommand extends ViewCommand<HelpDeskView> {

        OpenTeamFeatureRequestCommand() {
            // Calls are not merged: two calls made while no view is attached open the request page
            // twice on attach.
            super("openTeamFeatureRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openTeamFeatureRequest();
        }
    }

    @Override
    public void openTeamFeatureRequest() {
        OpenTeamFeatureRequestCommand command = new OpenTeamFeatureRequestCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openTeamFeatureRequest();
        }

        viewCommands.afterApply(command);
    }

    public class ShowBugReportCommand extends ViewCommand<HelpDeskView> {
        /**
         * Kept as passed, a null included, and handed to the view unchanged.
         */
        public final String applicationInfo;

        ShowBugReportCommand(String applicationInfo) {
            super("showBugReport", OneExecutionStateStrategy.class);
            this.applicationInfo = applicationInfo;
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.showBugReport(applicationInfo);
        }
    }

    @Override
    public void showBugReport(String applicationInfo) {
        // The view gets the same applicationInfo reference the presenter passed.
        ShowBugReportCommand command = new ShowBugReportCommand(applicationInfo);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.showBugReport(applicationInfo);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replay follows call order, so this runs after any earlier command still queued.
     */
    public class OpenTermiusDocumentationCommand extends ViewCommand<HelpDeskView> {

        OpenTermiusDocumentationCommand() {
            super("openTermiusDocumentation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openTermiusDocumentation();
        }
    }

    @Override
    public void openTermiusDocumentation() {
        OpenTermiusDocumentationCommand command = new OpenTermiusDocumentationCommand();
        viewCommands.beforeApply(command);

        // If detached, documentation opens on the next attach instead of being lost.
        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openTermiusDocumentation();
        }

        viewCommands.afterApply(command);
    }

    public class OpenOpenSourcePageCommand extends ViewCommand<HelpDeskView> {

        OpenOpenSourcePageCommand() {
            super("openOpenSourcePage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openOpenSourcePage();
        }
    }

    @Override
    public void openOpenSourcePage() {
        OpenOpenSourcePageCommand command = new OpenOpenSourcePageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openOpenSourcePage();
        }

        viewCommands.afterApply(command);
    }

    public class OpenChangelogCommand extends ViewCommand<HelpDeskView> {

        OpenChangelogCommand() {
            super("openChangelog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openChangelog();
        }
    }

    @Override
    public void openChangelog() {
        OpenChangelogCommand command = new OpenChangelogCommand();
        viewCommands.beforeApply(command);

        // The changelog takes the same one-time path: queued while detached, dropped after
        // running.
        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openChangelog();
        }

        viewCommands.afterApply(command);
    }

    public class ShowDefaultEmailClientErrorCommand extends ViewCommand<HelpDeskView> {

        ShowDefaultEmailClientErrorCommand() {
            // An error notice is OneExecution too: once shown, a recreated screen does not show it
            // again.
            super("showDefaultEmailClientError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.showDefaultEmailClientError();
        }
    }

    @Override
    public void showDefaultEmailClientError() {
        ShowDefaultEmailClientErrorCommand command = new ShowDefaultEmailClientErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.showDefaultEmailClientError();
        }

        viewCommands.afterApply(command);
    }

    public class OpenShareLinkDialogCommand extends ViewCommand<HelpDeskView> {

        OpenShareLinkDialogCommand() {
            // Like the links, the share dialog is not reopened when a screen reattaches after it
            // ran.
            super("openShareLinkDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openShareLinkDialog();
        }
    }

    @Override
    public void openShareLinkDialog() {
        OpenShareLinkDialogCommand command = new OpenShareLinkDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openShareLinkDialog();
        }

        viewCommands.afterApply(command);
    }

    public class OpenTermiusBlogCommand extends ViewCommand<HelpDeskView> {

        OpenTermiusBlogCommand() {
            super("openTermiusBlog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openTermiusBlog();
        }
    }

    @Override
    public void openTermiusBlog() {
        OpenTermiusBlogCommand command = new OpenTermiusBlogCommand();
        viewCommands.beforeApply(command);

        // Blog, social pages and the network notice below repeat this shape; only the tag and the
        // view method change.
        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openTermiusBlog();
        }

        viewCommands.afterApply(command);
    }

    public class OpenFacebookPageCommand extends ViewCommand<HelpDeskView> {

        OpenFacebookPageCommand() {
            super("openFacebookPage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openFacebookPage();
        }
    }

    @Override
    public void openFacebookPage() {
        OpenFacebookPageCommand command = new OpenFacebookPageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openFacebookPage();
        }

        viewCommands.afterApply(command);
    }

    public class OpenTwitterPageCommand extends ViewCommand<HelpDeskView> {

        OpenTwitterPageCommand() {
            super("openTwitterPage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.openTwitterPage();
        }
    }

    @Override
    public void openTwitterPage() {
        OpenTwitterPageCommand command = new OpenTwitterPageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.openTwitterPage();
        }

        viewCommands.afterApply(command);
    }

    public class ShowNetworkErrorCommand extends ViewCommand<HelpDeskView> {

        ShowNetworkErrorCommand() {
            // Several failures while detached queue several notices, all shown in order on attach.
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(HelpDeskView mvpView) {
            mvpView.showNetworkError();
        }
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (HelpDeskView view : views) {
            view.showNetworkError();
        }

        // Last step of every method here; a method that returned early at the view check never
        // reaches it.
        viewCommands.afterApply(command);
    }
}
