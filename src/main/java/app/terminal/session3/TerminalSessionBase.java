/*
 * Base for terminal sessions over a transport such as SSH or Telnet, with the session type fixed
 * to Terminal. It sends connect, disconnect and fail notifications to its own TransportListener
 * instead of the inherited listener field. It adds metadata, pause and resume notifications. A
 * resize goes through resizeImpl and records the new pixel size only when the subclass reports
 * success. Changing the terminal type calls the subclass hook first, then stores the new type.
 */
package app.terminal.session3;

import java.io.OutputStream;
import java.util.List;

import app.terminal.listener.TransportListener;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;
import app.terminal.core.session.model.type.SessionType;

public abstract class TerminalSessionBase extends TerminalSession {

    private final TransportType mTransportType;
    /**
     * Stays VT100 until setTerminalSessionType is called.
     */
    private TerminalType mTerminalSessionType = TerminalType.VT100;
    /**
     * Sizes in pixels, not columns and rows. Both stay 0 until a resize succeeds.
     */
    private int mWidth, mHeight;
    private TransportListener mOnTransportStateChangedListener;

    protected TerminalSessionBase(TransportType transportType) {
        super(SessionType.Terminal);
        this.mTransportType = transportType;
    }

    protected abstract boolean resizeImpl(int cols, int rows, int widthInPixels, int heightInPixels);

    public abstract void write(byte[] data);

    public abstract void setOutputStream(OutputStream outputStream);

    public final int getHeight() {
        return mHeight;
    }

    public final TerminalType getTerminalSessionType() {
        return mTerminalSessionType;
    }

    public final TransportType getTransportType() {
        return mTransportType;
    }

    public final int getWidth() {
        return mWidth;
    }

    @Override
    protected void notifyOnConnected() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onConnected();
        }
    }

    @Override
    protected void notifyOnDisconnected() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onDisconnected();
        }
    }

    @Override
    protected void notifyOnFail(Exception e) {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onFail(e);
        }
    }

    protected void notifyOnMetadata() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onMetaDataReceived();
        }
    }

    protected void notifyOnPause() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onPause();
        }
    }

    protected void notifyOnResume() {
        if (mOnTransportStateChangedListener != null) {
            mOnTransportStateChangedListener.onResume();
        }
    }

    public abstract OsType getOSType();

    public abstract List<String> getHistoryCommands();

    public final void resize(int cols, int rows, int widthInPixels, int heightInPixels) {
        // When resizeImpl returns false, the stored size is left as it was. Columns and rows are
        // never stored here.
        if (resizeImpl(cols, rows, widthInPixels, heightInPixels)) {
            mWidth = widthInPixels;
            mHeight = heightInPixels;
        }
    }

    public final void setOnTransportStateChangedListener(TransportListener l) {
        mOnTransportStateChangedListener = l;
    }

    public final void setTerminalSessionType(TerminalType type) {
        // The hook runs before the field changes, so inside it getTerminalSessionType still
        // returns the old type. If the hook throws, the type is not updated.
        onTerminalSessionTypeUpdate(type);
        mTerminalSessionType = type;
    }

    protected abstract void onTerminalSessionTypeUpdate(TerminalType type);
}
