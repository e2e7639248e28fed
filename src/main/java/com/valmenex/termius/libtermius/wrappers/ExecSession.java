/*
 * Exec-type session that forwards its transport's metadata, connect, disconnect and failure events
 * to the BaseSession notify methods through one listener registered in the constructor. A connect
 * failure reported by the base class is sent through that same listener, so it is logged and
 * notified like a transport failure. Command history and OS type are read straight from the
 * transport.
 */
package com.valmenex.termius.libtermius.wrappers;

import java.util.List;

import app.terminal.listener.MetaDataListener;
import app.terminal.type.OsType;
import app.terminal.session.base.BaseSession;
import app.terminal.core.session.model.type.SessionType;

/**
 * Exec session entity
 */
public class ExecSession extends BaseSession<ExecSessionTransport> {

    private MetaDataListener mOnExecSessionTransportStateChanged = new MetaDataListener() {
        @Override
        public void onMetaData() {
            notifyOnMetadataUpdate();
        }

        @Override
        public void onConnected() {
            notifyOnConnect();
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnect();
        }

        @Override
        public void onFail(Exception e) {
            // The message is logged to the session logger before listeners hear of the failure.
            getSessionLogger().error(e.getMessage());
            notifyFailed(e);
        }
    };

    public ExecSession(ExecSessionTransport transport) {
        super(SessionType.Exec, transport);
        mTransport = transport;
        mTransport.setOnExecSessionTransportStateChangedListerner(mOnExecSessionTransportStateChanged);
    }

    @Override
    protected void onConnectProcessingFailed(Exception e) {
        mOnExecSessionTransportStateChanged.onFail(e);
    }

    @Override
    protected void onConnectProcessingSuccessful() {

    }

    @Override
    protected void onDisconnectProcessingSuccessful() {

    }

    public List<String> getHistoryCommands() {
        return mTransport.getHistoryCommands();
    }

    public OsType getOSType() {
        return mTransport.getOSType();
    }
}
