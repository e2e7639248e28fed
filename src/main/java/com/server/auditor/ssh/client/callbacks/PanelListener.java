/*
 * Callback contract for a panel's open and close events, plus a position selection that returns a
 * boolean.
 */
package com.server.auditor.ssh.client.callbacks;

public interface PanelListener {
    void onPanelOpened();
    void onPanelClosed();

    boolean onPanelPositionSelected(int position);
}
