/*
 * Pairs help-screen logic with a view that actually opens support or a link.
 */
package com.server.auditor.ssh.client.help;

public interface HelpPresenter {
    void attachView(HelpPresenter.HelpView view);

    void openSupport();

    void openLink(String address);

    interface HelpView {
        void openSupport();

        void openLink(String address);
    }
}
