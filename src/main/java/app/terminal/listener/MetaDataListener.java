/*
 * Session state listener that is also told when metadata arrives.
 */
package app.terminal.listener;

import app.terminal.session3.TerminalSession.SessionStateListener;

public interface MetaDataListener extends SessionStateListener {
    void onMetaData();
}
