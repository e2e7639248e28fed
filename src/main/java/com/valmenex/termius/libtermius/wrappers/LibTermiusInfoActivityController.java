/*
 * Queues requests for the keyboard-interactive dialog so that one is handled at a time, matching
 * requests by session id. runOpener decides whether a request counts. It performs the request at
 * once when the queue is empty or its head has the same session, and otherwise appends it. close()
 * drops the head and performs the next request, which stays at the head until the following
 * close(). performTask either starts a host chain through SessionManager or launches
 * KeyboardInteractiveRequestActivity.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmenex.termius.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

public class LibTermiusInfoActivityController {

    private Queue<InfoActivityRequest> mRequestQueue = new ConcurrentLinkedQueue<>();

    /**
     * Carries what the dialog needs. A non-null chaining host sends the request down the chain
     * path instead of opening the dialog.
     */
    public static class InfoActivityRequest {

        private boolean mIsTerminalSession;

        private boolean mIsShowLogs;

        private String mAction;
        private String mMessage;
        private SshOptions mSshOptions;
        private ChainingHost mChainingHost;

        public InfoActivityRequest(String action, String message, boolean isTerminalSession, boolean isShowLogs, SshOptions sshOptions) {
            mAction = action;
            mMessage = message;
            mSshOptions = sshOptions;
            mIsTerminalSession = isTerminalSession;
            mIsShowLogs = isShowLogs;
        }

        public InfoActivityRequest(String action, String message, boolean isTerminalSession, boolean isShowLogs, SshOptions sshOptions, ChainingHost chainingHost) {
            this(action, message, isTerminalSession, isShowLogs, sshOptions);
            this.mChainingHost = chainingHost;
        }

        public String getAction() {
            return mAction;
        }

        public ChainingHost getChainingHost () {
            return mChainingHost;
        }

        public Integer getHostChainSessionId() {
            return mSshOptions.getHostChainSessionId();
        }

        public String getMessage() {
            return mMessage;
        }

        public SshOptions getSshOptions() {
            return mSshOptions;
        }

        public boolean isShowLogs() {
            return mIsShowLogs;
        }

        public boolean isTerminalSession() {
            return mIsTerminalSession;
        }

        @Override
        public String toString() {
            return "InfoActivityRequest{" +
                    "mAction='" + mAction + '\'' +
                    ", mMessage='" + mMessage + '\'' +
                    ", mSshOptions=" + mSshOptions +
                    ", mIsTerminalSession=" + mIsTerminalSession +
                    ", mIsShowLogs=" + mIsShowLogs +
                    '}';
        }
    }

    private void performChain(InfoActivityRequest sshKeyRequest) {
        List<Host> hostList = sshKeyRequest.mChainingHost.getHostList();
        SessionManager.getInstance().connectHostChainSession(hostList, sshKeyRequest);
    }

    /**
     * Returns silently when there is no application context. The same data goes into both the
     * intent extras and the static sDialogInfo. hostChainSessionId is only added when it is
     * non-null. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an application context.
     */
    private void performTask(InfoActivityRequest sshKeyRequest) {
        Context context = TermiusApplication.getAppContext();

        if (context == null) {
            return;
        }
        if (sshKeyRequest.mChainingHost != null) {
            performChain(sshKeyRequest);
            return;
        }
        Intent startActivityIntent = new Intent(context, KeyboardInteractiveRequestActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("message", sshKeyRequest.mMessage);
        bundle.putBoolean("isTerminalSession", sshKeyRequest.mIsTerminalSession);
        bundle.putBoolean("isShowLogs", sshKeyRequest.mIsShowLogs);
        if (sshKeyRequest.getHostChainSessionId() != null) {
            bundle.putInt("hostChainSessionId", sshKeyRequest.getHostChainSessionId());
        }
        bundle.putParcelable("extra_host_id", sshKeyRequest.mSshOptions.getConnection());
        bundle.putInt("extra_session_id", sshKeyRequest.mSshOptions.getSessionId());
        bundle.putParcelable("handler", sshKeyRequest.mSshOptions.getInfoReceiver());
        bundle.putParcelable("chaining_host", sshKeyRequest.mSshOptions.getCurrentHost());
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.setAction(sshKeyRequest.mAction);
        startActivityIntent.putExtras(bundle);
        ConnectionDialogInfo info = new ConnectionDialogInfo(
                sshKeyRequest.mSshOptions.getConnection(), sshKeyRequest.mSshOptions.getSessionId(), sshKeyRequest.mSshOptions.getCurrentHost(), sshKeyRequest.mAction, sshKeyRequest.mMessage, sshKeyRequest.mIsTerminalSession, sshKeyRequest.mIsShowLogs, sshKeyRequest.getHostChainSessionId() != null, sshKeyRequest.mSshOptions.getInfoReceiver()
        );
        KeyboardInteractiveRequestActivity.sDialogInfo = info;
        Timber.d("--- Start KeyboardRequestActivity");
        context.startActivity(startActivityIntent);
    }

    /**
     * The head is the request being handled. It is removed, and the new head is performed but kept
     * in the queue. On an empty queue nothing happens.
     */
    public synchronized void close() {
        mRequestQueue.poll();
        InfoActivityRequest sshKeyRequest = mRequestQueue.peek();
        if (sshKeyRequest != null) {
            performTask(sshKeyRequest);
        }
    }

    /**
     * Example with a queue of [A, session 1]. An "action_success" request for session 2 has no
     * queued match, so it returns false and is ignored. Any other request for session 2 is
     * appended behind A and returns true. A request for session 1 is performed at once and not
     * appended.
     */
    public boolean runOpener(InfoActivityRequest sshKeyRequest) {
        Timber.d("--- runOpener with request: %s", sshKeyRequest);
        boolean result = true;

        if (sshKeyRequest.mAction.equals("action_success")) {
            result = false;

            Iterator<InfoActivityRequest> iterator = mRequestQueue.iterator();
            while (iterator.hasNext()) {
                InfoActivityRequest next = iterator.next();

                if (next.mSshOptions.getSessionId() == sshKeyRequest.mSshOptions.getSessionId()) {
                    result = true;
                    break;
                }
            }
        }

        if (result) {
            InfoActivityRequest topRequest = mRequestQueue.peek();
            // On an empty queue the request becomes the head, so a later close() removes it.
            if (topRequest == null) {
                topRequest = sshKeyRequest;
                mRequestQueue.add(sshKeyRequest);
            }
            if (topRequest.mSshOptions.getSessionId() != sshKeyRequest.mSshOptions.getSessionId()) {
                mRequestQueue.add(sshKeyRequest);
            } else {
                this.performTask(sshKeyRequest);
            }
        }
        return result;

    }
}
