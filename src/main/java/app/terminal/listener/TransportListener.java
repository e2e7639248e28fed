/*
 * Session state listener that also gets metadata, pause and resume notifications from
 * TerminalSessionBase.
 */
package app.terminal.listener;

import app.terminal.session3.TerminalSession.SessionStateListener;

public interface TransportListener extends SessionStateListener {
    void onMetaDataReceived();
    void onPause();
    void onResume();
}
