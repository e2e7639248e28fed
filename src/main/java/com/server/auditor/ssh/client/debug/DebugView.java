/*
 * Moxy view contract for a debug screen: set the was-shared checkbox and initialise the screen's
 * views.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;

public interface DebugView extends MvpView {

    @AddToEndSingle
    void updateWasSharedFlagCheckbox(boolean wasShared);

    @AddToEndSingle
    void initViews();

}
