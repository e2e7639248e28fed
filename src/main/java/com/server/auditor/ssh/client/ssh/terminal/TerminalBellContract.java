/*
 * Contract for storing a bell volume and attaching a view notified through onAttached.
 */
package com.server.auditor.ssh.client.ssh.terminal;

public interface TerminalBellContract {

    void setBellVolume(float bellVolume);

    float getBellVolume();

    void attach(BellView view);

    interface BellView {
        void onAttached();
    }
}
