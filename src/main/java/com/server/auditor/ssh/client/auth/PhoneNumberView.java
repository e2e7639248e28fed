/*
 * Declares what the presenter can tell the phone-number screen: open the entry screen with a
 * number, report a check error, toggle progress, initialise and navigate up.
 */
package com.server.auditor.ssh.client.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface PhoneNumberView extends MvpView {

    @OneExecution
    void showEnterPhoneNumberScreen(String phoneNumber);

    @OneExecution
    void showCheckingError(String error);

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void showCheckingProgress();

    @OneExecution
    void hideCheckingProgress();

}
