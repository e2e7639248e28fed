package app.terminal.core.session.common.listener.state;

/** Hears the state of a session (BaseSession): connected, disconnected, failed, new metadata, paused, resumed. */
public interface SessionStateListener {
    void onConnect();

    void onDisconnect();

    void onFailed(Exception exception);

    void onMetadataUpdate();

    void onPause();

    void onResume();
}
