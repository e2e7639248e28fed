/*
 * Collects session log messages with their priority and forwards each to an optional listener and
 * to Timber. getLogText returns the whole log as newline-joined text. The last error message is
 * kept apart as the reason a session failed.
 */
package app.terminal.session3;

import android.util.Log;
import android.util.Pair;

import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class SessionLogger {

    /**
     * A copy-on-write list lets getLogText iterate while other threads append, without a
     * ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<Pair<Integer, String>> messages = new CopyOnWriteArrayList<>();

    public interface LogListener {
        void onMessage(Pair<Integer, String> message);
    }

    protected LogListener listener;

    public String getLogText() {
        StringBuilder b = new StringBuilder();
        for (Pair<Integer, String> e : messages) {
            b.append(e.second).append("\n");
        }
        return b.toString();
    }

    public void logMessage(int priority, String message) {
        Pair<Integer, String> data = new Pair<Integer, String>(priority, message);
        // The listener sees the message before it is stored, so getLogText called from inside the
        // callback does not include it yet.
        if (listener != null) listener.onMessage(data);
        messages.add(data);
        Timber.d("Level: %d; Message: %s", priority, message);
    }

    public void log(String message) {
        logMessage(0, message);
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void setLogListener(LogListener listener) {
        setListener(listener);
    }

    /**
     * volatile, so a thread reading the error sees the latest value another thread logged.
     */
    private volatile String errorMessage;

    /** Logs an error; the last one is kept as the reason the session failed. */
    public void logError(String message) {
        errorMessage = message;
        logMessage(Log.ERROR, message);
    }

    public void error(String message) {
        logError(message);
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
