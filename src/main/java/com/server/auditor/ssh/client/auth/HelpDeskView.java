/*
 * Lists the commands the help desk presenter sends to its screen through Moxy; each annotation
 * picks how the generated view state keeps a command for views that attach later.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/** The help desk screen (HelpDeskPresenter): bug report, feature requests, documentation and links. */
public interface HelpDeskView extends MvpView {

    /**
     * Only the latest call is kept and replayed to a recreated screen.
     */
    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void showLoading(boolean isLoaded);

    /**
     * Delivered once, waiting for a view if none is attached, then dropped so a recreated screen
     * does not reopen it.
     */
    @OneExecution
    void openProductBoard(String jwtToken);

    @OneExecution
    void openUnauthorizedProductBoard();

    @OneExecution
    void openTeamFeatureRequest();

    @OneExecution
    void showBugReport(String applicationInfo);

    @OneExecution
    void openTermiusDocumentation();

    @OneExecution
    void openOpenSourcePage();

    @OneExecution
    void openChangelog();

    @OneExecution
    void showDefaultEmailClientError();

    @OneExecution
    void openShareLinkDialog();

    @OneExecution
    void openTermiusBlog();

    @OneExecution
    void openFacebookPage();

    @OneExecution
    void openTwitterPage();

    @OneExecution
    void showNetworkError();
}
