/*
 * A terminal session that does nothing: connect, disconnect, write, resize and dispose have no
 * effect, it never reports being connected, and it reports an Android OS.
 */
package app.terminal.core.transport.session;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;

public class EmptyTerminalSession extends TerminalSessionBase {
    public EmptyTerminalSession(TransportType transportType) {
        super(transportType);
    }

    @Override
    public void connect() throws Exception {

    }

    @Override
    public void disconnect() throws Exception {

    }

    @Override
    public List<String> getHistoryCommands() {
        // A fresh empty list on each call, so adding to the result changes nothing that later
        // calls see.
        return new ArrayList<>();
    }

    @Override
    public SessionLogger getLogger() {
        // A new logger on every call, so entries logged through one returned logger are not found
        // through the next.
        return new SessionLogger();
    }

    @Override
    public OsType getOSType() {
        return OsType.Android;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    protected boolean resizeImpl(int width, int height, int widthPixel, int heightPixel) {
        // Reports false for every size, while the PTY session returns true.
        return false;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void setOutputStream(OutputStream stream) {

    }

    @Override
    public void write(byte[] data) {

    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType terminalType) {

    }
}
