/*
 * Runs a terminal session over Telnet by passing connect, disconnect, resize and writes to a
 * TelnetClient. The channel callback installed in the constructor turns the client's events into
 * session notifications and copies received data to the stream given to setOutputStream. The
 * connected flag is changed only from those callbacks.
 */
package app.terminal.core.transport.telnet;

import com.valmenex.termius.libtermius.TelnetClient;
import com.valmenex.termius.libtermius.wrappers.options.TelnetChannelCallback;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;
import com.valmenex.terminal.utils.logging.ErrorReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;

/** A terminal session over Telnet: libtermius' TelnetClient reports through the TelnetOptions' callback. */
public class TelnetSession extends TerminalSessionBase {
    private final TelnetClient telnetClient;
    private final SessionLogger logger = new SessionLogger();
    private OutputStream outputStream;
    /**
     * Volatile so that a value written in a callback is seen by isConnected on any thread.
     */
    private volatile boolean connected;

    public TelnetSession(TransportType transportType, TelnetOptions telnetOptions) {
        super(transportType);
        // The callback goes into the options before the TelnetClient is built from the same
        // options.
        telnetOptions.setTelnetChannelCallback(new TelnetChannelCallback() {
            @Override
            public void onConnect() {
                connected = true;
                notifyOnConnected();
            }

            @Override
            public void onDisconnect() {
                connected = false;
                notifyOnDisconnected();
            }

            @Override
            public void onError(int errorType, int errorCode, String errorMessage) {
                // An error also clears connected. The error type and code are dropped, and only
                // the message reaches the listener, wrapped in an IOException.
                connected = false;
                notifyOnFail(new IOException(errorMessage));
            }

            @Override
            public void onData(byte[] data) {
                // Data that arrives before setOutputStream is called is discarded.
                if (outputStream == null) {
                    return;
                }
                try {
                    outputStream.write(data);
                    outputStream.flush();
                } catch (IOException e) {
                    // A failed write is only reported: that data is lost and the session stays up.
                    ErrorReporter.INSTANCE.logException(e);
                }
            }
        });
        telnetClient = new TelnetClient(telnetOptions);
    }

    @Override
    public void connect() {
        telnetClient.connect();
    }

    @Override
    public void disconnect() {
        telnetClient.disconnect();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public SessionLogger getLogger() {
        return logger;
    }

    @Override
    public void dispose() {
    }

    @Override
    protected boolean resizeImpl(int cols, int rows, int widthInPixels, int heightInPixels) {
        // Only the cell size is passed on and the pixel size is ignored; the result is whatever
        // the client's resize returns.
        return telnetClient.resize(cols, rows);
    }

    @Override
    public void write(byte[] data) {
        telnetClient.write(data);
    }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public OsType getOSType() {
        return OsType.Unknown;
    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType type) {
    }
}
