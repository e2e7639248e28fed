/*
 * Callback that receives a session status code as an int.
 */
package com.server.auditor.ssh.client.terminal;

public interface SessionStatusListener {
    void onValue(int sessionStatus);
}
