/*
 * Abstract base for a session of a fixed type that can connect, disconnect, report whether it is
 * connected, give its logger and be disposed. Subclasses report state changes through the notify
 * methods. These call the state listener field when it is set and do nothing otherwise.
 */
package app.terminal.session3;

import app.terminal.core.session.model.type.SessionType;

public abstract class TerminalSession {

    private SessionType mSessionType;

    protected TerminalSession(SessionType type) {
        mSessionType = type;
    }

    public SessionType getSessionType() {
        return mSessionType;
    }

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    /**
     * Subclasses may assign this. Every notify method skips the call while it is null.
     */
    protected SessionStateListener mOnSessionTransportStateChanged;

    public abstract boolean isConnected();

    public abstract SessionLogger getLogger();

    public interface SessionStateListener {
        void onConnected();
        void onDisconnected();
        void onFail(Exception e);
    }

    protected void notifyOnConnected() {
        if (mOnSessionTransportStateChanged != null) {
            mOnSessionTransportStateChanged.onConnected();
        }
    }

    protected void notifyOnDisconnected() {
        if (mOnSessionTransportStateChanged != null) {
            mOnSessionTransportStateChanged.onDisconnected();
        }
    }

    protected void notifyOnFail(Exception e) {
        if (mOnSessionTransportStateChanged != null) {
            mOnSessionTransportStateChanged.onFail(e);
        }
    }

    public abstract void dispose();
}
