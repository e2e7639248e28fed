/*
 * Supplies an SSH client with connection parameters and handles the callbacks it raises while
 * connecting. The constructor takes the host, port, credentials and private key from a Connection
 * and its SshProperties, converting PuTTY keys first. Password, keyboard-interactive, host-key,
 * failure and success events open an info activity through the controller. The user's answers come
 * back through the nested ResultReceiver on the main thread, which calls the one Acceptor
 * registered by the latest prompt, or the result and connect listeners.
 * setOnClientStateChangedListener must be called before onConnect, onDisconnect or onError,
 * because those callbacks use the listener without a null check.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.valmenex.terminal.transport.ssh.prompt.callback.Acceptor;
import com.valmenex.terminal.transport.ssh.listeners.ClientStateListener;
import com.valmenex.termius.libtermius.KeyboardInteractiveRequest;
import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.KnownhostAlias;
import com.valmenex.termius.libtermius.KnownhostsRequest;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.SignRequest;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.SshPrompt;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.LibTermiusInfoActivityController;
import com.valmenex.termius.libtermius.wrappers.LibTermiusSshClient;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import app.terminal.session.base.BaseSession;
import logging.core.AppLogger;

import java.util.Map;

/**
 * Implements the options interface of SshClient: the getters feed the client and the on* methods
 * receive its events. The same object also serves as the parent of the info activity requests that
 * it builds.
 */
public class SshOptions implements SshClient.ISshOptions {

    public static final String EXTRA_IDENTITY = "identity";
    public static final String EXTRA_PASSPHRASE = "passphrase";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_FAILED_SESSION_ID = "failed_session_id";

    /**
     * Result codes that onReceiveResult switches on; the info activity must send these same
     * integers for its answers to take effect.
     */
    public static final int RESULT_CODE_ACCEPT_CONNECTION = 1;
    public static final int RESULT_CODE_DECLINE_CONNECTION = 2;
    public static final int RESULT_CODE_SET_PASSWORD = 3;
    public static final int RESULT_CODE_SET_PASSPHRASE = 4;
    public static final int RESULT_CODE_SET_USERNAME = 5;
    public static final int RESULT_CODE_RETRY_CONNECTION = 6;
    public static final int RESULT_CODE_CLOSE_DIALOG = 7;
    public static final int RESULT_CODE_SET_KEYBOARD_INTERACTIVE = 8;
    public static final int RESULT_CODE_CLOSE_CANCELED_DIALOG = 9;
    public static final int RESULT_CODE_CONNECTION_TYPE_SELECTED = 10;
    public static final int RESULT_CODE_HOST_CHAIN_CONNECTED = 11;
    /**
     * Extras read when RESULT_CODE_CONNECTION_TYPE_SELECTED arrives: the type name string and the
     * mosh flag.
     */
    public static final String EXTRA_CONNECTION_TYPE = "connection_type";
    public static final String EXTRA_SSH_USE_MOSH = "use_mosh";

    /**
     * Extras read as ints when RESULT_CODE_HOST_CHAIN_CONNECTED arrives.
     */
    public static final String EXTRA_HOST_CHAIN_SESSION_ID = "host_chain_session_id";
    public static final String EXTRA_HOST_CHAIN_LAST_PORT = "host_chain_last_port";

    /**
     * Compared with request.getCheckResult() in onKnownhostsRequest. Only a match continues
     * without asking the user; every other value opens a yes/no dialog.
     */
    static final int KNOWNHOST_CHECK_MATCH = 0;
    static final int KNOWNHOST_CHECK_MISMATCH = 1;
    static final int KNOWNHOST_CHECK_NOTFOUND = 2;
    static final int KNOWNHOST_CHECK_FAILURE = 3;
    /**
     * Credentials start as empty strings and are overwritten only when the connection carries
     * SshProperties.
     */
    private String mUsername = "";
    private String mPassword = "";
    private String mPrivateKey = "";
    private String mPassphrase = "";

    private String mHostAddress = "";
    /**
     * These stay null until a setter or, for the origin fields, an ActiveConnection in the
     * constructor fills them.
     */
    private String mHostChainKnownHost = null;
    private String originHostAddress = null;
    private String originPort = null;
    private Integer mHostChainSessionId = null;

    /**
     * Volatile, so a write from one thread is seen by reads on other threads; each prompt method
     * resets it to false.
     */
    private volatile boolean mIsAccepted;
    /**
     * Substrings matched case-insensitively against server prompts in showRequest.
     */
    private static final String PROMPT_PASSWORD = "Password";
    private static final String PROMPT_YUBIKEY_PAM = "YubiKey";
    private static final String PROMPT_VERIFICATION_CODE = "Verification code";

    /**
     * Holds the last keyboard-interactive answer sent with RESULT_CODE_SET_KEYBOARD_INTERACTIVE;
     * the prompt acceptors read it when accept() runs.
     */
    private volatile String mKeyboardInteractive = "";
    /**
     * State of the current keyboard-interactive round: the server prompts, one answer slot per
     * prompt, and the index of the next prompt to answer. onKeyboardInteractive resets all three.
     */
    private SshPrompt[] mPrompts;
    private String[] mAnswers;
    private int mPromptIndex;
    /**
     * Once true, onKnownhostsRequest cancels at once and onFailed does nothing; the decline and
     * cancel results set it.
     */
    private volatile boolean mIsCanceled = false;
    private boolean mIsConnected = false;
    private boolean mIsAuthenticated = false;

    /**
     * Both default to 0 until the setters change them, and are handed to the client through the
     * keepalive getters.
     */
    private int mKeepAliveInterval = 0;
    private int mKeepAliveWantReply = 0;

    /**
     * The default SSH port, used until the properties or setPort supply another one.
     */
    private int mPort = 22;
    private BaseSession mSession = null;
    private ProxyOptions mProxyOptions = null;

    private Connection mConnection;
    private LibTermiusSshClient mOptionsListener;
    private LibTermiusInfoReceiver mInfoReceiver;
    private Host mCurrentHost;
    private ClientStateListener mOnClientStateChanged;
    private LibTermiusInfoActivityController mInfoActivityController;
    private LibTermiusConnectListener mConnectListener;
    private Map<String, String> mEnvironmentVariables;
    private int mSessionId;
    private boolean mIsTerminalSession;
    private boolean mIsShowLogs;

    public SshOptions(
            Connection connection,
            LibTermiusResultListener resultListener,
            LibTermiusInfoActivityController controller,
            int sessionId,
            boolean isTerminal,
            boolean isShowLogs) {
        // The connection is required: its host is read below even when it has no SSH properties.
        mConnection = connection;
        mSessionId = sessionId;
        // The receiver is created here so that every prompt method can register an Acceptor with
        // it.
        mInfoReceiver = new LibTermiusInfoReceiver(this, resultListener);
        mInfoActivityController = controller;
        mIsTerminalSession = isTerminal;
        mIsShowLogs = isShowLogs;
        mHostAddress = mConnection.getHost();

        // For an ActiveConnection the meta host and port become the known-host alias returned by
        // getKnownhostAlias.
        if (mConnection instanceof ActiveConnection) {
            ActiveConnection portForwardingConnection = (ActiveConnection) mConnection;
            originHostAddress = portForwardingConnection.getMetaHostAddress();
            originPort = portForwardingConnection.getMetaPort();
        }

        SshProperties sshProperties = mConnection.getSshProperties();

        // Without properties the credentials remain empty strings and the port remains 22.
        if (sshProperties == null) return;

        SshKeyDBModel identity = sshProperties.getSshKey();
        mUsername = sshProperties.getUser();
        mPassword = sshProperties.getPassword();
        // A null port falls back to 22, for example when the host entry has no port set.
        mPort = sshProperties.getPort() == null ? 22 : sshProperties.getPort();

        if (identity != null) {
            // A PuTTY-format key is converted by Keygen, using the identity's passphrase, and only
            // the resulting private key is kept; keys in other formats are stored as they are.
            if (Keygen.checkPrivateKeyIsPuttyKey(identity.getPrivateKey())){
                mPrivateKey = Keygen.generateSshKeyFromPuttyKey(identity.getPrivateKey(), identity.getPassphrase(), true).getPrivateKey();
            } else {
                mPrivateKey = identity.getPrivateKey();
            }
            // The passphrase is kept even when the key was converted above.
            mPassphrase = identity.getPassphrase();
        }
    }

    @Override
    public int getAddressType() {
        return 0;
    }

    @Override
    public boolean autoDisconnect() {
        return true;
    }

    @Override
    public Map<String, String> getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    @Override
    public String getHost() {
        return mHostAddress;
    }

    public String getHostChainKnownHost() {
        return mHostChainKnownHost;
    }

    /**
     * Returns an alias only when both the origin host and origin port are set; if either is
     * missing it returns null.
     */
    @Override
    public KnownhostAlias getKnownhostAlias() {
        if (originHostAddress != null && originPort != null) {
            return new KnownhostAlias(originHostAddress, originPort);
        }

        return null;
    }

    /**
     * Fetched from the ServiceLocator on each call rather than cached.
     */
    @Override
    public String[] getKnownhosts() {
        return ServiceLocator.getInstance().getKnownHostEntries();
    }

    public String getOriginHost() {
        return originHostAddress;
    }

    public String getOriginPort() {
        return originPort;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public String getPassphrase() {
        return mPassphrase;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public String getPrivateKey() {
        return mPrivateKey;
    }

    /**
     * Only logs and reports the reason code; the connection state flags are left alone.
     */
    @Override
    public void onDisconnectMessageReceived(int reason, String message, String language) {
        AppLogger.log("---> Reason: %s, Message: %s, Language: %s", reason, message, language);
        AnalyticsTracker.getInstance().trackDisconnectReason(reason);
    }

    @Override
    public int getPort() {
        return mPort;
    }

    /**
     * Marks the session as both connected and authenticated. The client-state listener must
     * already be set; the options listener is optional.
     */
    @Override
    public void onConnect() {
        mIsConnected = true;
        mIsAuthenticated = true;
        mOnClientStateChanged.onConnected();
        if (mOptionsListener != null) {
            mOptionsListener.onConnected();
        }
    }

    /**
     * Clears only mIsConnected, so isAuthenticated stays true after a disconnect.
     */
    @Override
    public void onDisconnect() {
        mIsConnected = false;
        mOnClientStateChanged.onDisconnected();
        if (mOptionsListener != null) {
            mOptionsListener.onDisconnected();
        }
    }

    /**
     * Packs the error type, code and message into one exception for the state listener. The
     * options listener hears a disconnect, but mIsConnected is not changed.
     */
    @Override
    public void onError(int type, int code, String message) {
        mOnClientStateChanged.onFailed(new Exception("Disconnected with the message: " + message + "\n\n" +
                "error type: " + type + "\n" +
                "error code: " + code));

        if (mOptionsListener != null) {
            mOptionsListener.onDisconnected();
        }
    }

    /**
     * Returns the controller's runOpener result, which onSuccess uses to decide whether the open
     * dialog has taken over the success action.
     */
    private boolean openInfoActivity(String action, String text) {
        LibTermiusInfoActivityController.InfoActivityRequest request = new LibTermiusInfoActivityController.InfoActivityRequest(
                action, text, mIsTerminalSession, mIsShowLogs, this);

        AppLogger.log("--- mInfoActivityController: %s", mInfoActivityController);
        return mInfoActivityController.runOpener(request);
    }

    @Override
    public void onAuthInfo(int type, int length) {

    }

    /**
     * Called when the server asks for keyboard-interactive input. Each prompt is
     * either answered with the stored password or shown to the user; the request
     * is then resolved with the answer or cancelled.
     */
    @Override
    public void onKeyboardInteractive(KeyboardInteractiveRequest request) {
        SshPrompt[] prompts = request.getPrompts();

        // A round with no prompts is resolved at once with an empty answer array, leaving the
        // stored round state untouched.
        if (prompts.length == 0) {
            request.resolve(new String[0]);
            return;
        }
        // Answers are gathered one prompt at a time: answerPrompt stores each answer and moves to
        // the next prompt. For example, prompts "Password:" then "Verification code:" are answered
        // with the stored password first, and the second answer comes from a dialog.
        mPrompts = prompts;
        mAnswers = new String[prompts.length];
        mPromptIndex = 0;
        showRequest(prompts[0].getText(), request);
    }

    /**
     * Picks a branch by case-insensitive substring match, checked in order. A prompt containing
     * both "password" and "verification code" therefore takes the password branch.
     */
    private void showRequest(String prompt, KeyboardInteractiveRequest request) {
        if (prompt.toLowerCase().contains(PROMPT_PASSWORD.toLowerCase())) {
            // With no stored password a dialog is shown. accept() then reads whatever mPassword
            // holds at that moment, which is expected to have been set by
            // RESULT_CODE_SET_PASSWORD.
            if (TextUtils.isEmpty(getPassword())) {
                onPromptPassword("Password: ", new Acceptor() {
                    @Override
                    public void accept() {
                        String password = SshOptions.this.getPassword();

                        //Password is cleared after usage
                        mPassword = "";
                        answerPrompt(password, request);
                    }

                    @Override
                    public void decline() {
                        request.cancel();
                    }
                });

            } else {
                String password = getPassword();
                //Password is cleared after usage
                mPassword = "";
                answerPrompt(password, request);
            }
        } else if (prompt.toLowerCase().contains(PROMPT_VERIFICATION_CODE.toLowerCase())) {
            onPromptKeyboardInteractive("Verification code: ", new Acceptor() {
                @Override
                public void accept() {
                    answerPrompt(SshOptions.this.mKeyboardInteractive, request);
                }

                @Override
                public void decline() {
                    request.cancel();
                }
            });

        } else if (prompt.isEmpty()) {
            if (TextUtils.isEmpty(getPassword())) {
                onPromptKeyboardInteractive(prompt, new Acceptor() {
                    @Override
                    public void accept() {
                        answerPrompt(SshOptions.this.mKeyboardInteractive, request);
                    }

                    @Override
                    public void decline() {
                        request.cancel();
                    }
                });
            } else {
                String password = getPassword();
                //Password is cleared after usage
                mPassword = "";
                answerPrompt(password, request);
            }
        } else {
            onPromptKeyboardInteractive(prompt, new Acceptor() {
                @Override
                public void accept() {
                    answerPrompt(SshOptions.this.mKeyboardInteractive, request);
                }

                @Override
                public void decline() {
                    request.cancel();
                }
            });
        }
    }

    /**
     * Stores the answer at the current index and advances it. With three prompts, the third answer
     * makes the index 3, which equals the array length, so the request is resolved with all three
     * answers. Otherwise it shows the next prompt.
     */
    private void answerPrompt(String answer, KeyboardInteractiveRequest request) {
        mAnswers[mPromptIndex++] = answer;
        if (mPromptIndex < mAnswers.length) {
            showRequest(mPrompts[mPromptIndex].getText(), request);
        } else {
            request.resolve(mAnswers);
        }
    }

    /**
     * Called when the host key has to be checked against the known hosts. Any
     * result other than a match is shown to the user for confirmation.
     */
    @Override
    public void onKnownhostsRequest(final KnownhostsRequest request) {
        AppLogger.log("onKnownHostRequest %s", mHostAddress);
        // After a cancel, the info activity is closed and the request cancelled without checking
        // the key.
        if (mIsCanceled) {
            unlock();
            if (request != null) {
                request.cancel();
            }
            return;
        }

        final String publicKey = request.getPublicKey();
        final String fingerprint = request.getFingerprint();

        // Without a public key there is nothing to store, so the failure dialog is shown and the
        // request cancelled.
        if (publicKey != null) {
            int checkResult = request.getCheckResult();
            // A match breaks out and needs no resolve call here. For other results, mismatch and
            // not-found are tracked separately. A failure result gets no analytics event but is
            // still prompted.
            switch (checkResult) {
                case KNOWNHOST_CHECK_MATCH:
                    break;
                default:
                    switch (checkResult) {
                        case KNOWNHOST_CHECK_MISMATCH:
                            AnalyticsTracker.getInstance().trackFingerprintEvent(AvoTracker.ConnectionProperty.FINGERPRINT_CHANGED);
                            break;

                        case KNOWNHOST_CHECK_NOTFOUND:
                            AnalyticsTracker.getInstance().trackFingerprintEvent(AvoTracker.ConnectionProperty.NEW_FINGERPRINT);
                            break;
                    }

                    String message = getMessageForFingerprintRequest(request);
                    onPromptYesNo(message, new Acceptor() {
                        @Override
                        public void accept() {
                            // The key is read again and mIsCanceled checked again, because the
                            // user may have cancelled while the dialog was open.
                            String publicKey = request.getPublicKey();

                            if (publicKey != null && !mIsCanceled) {
                                // The key is stored under the request's alias when one is given,
                                // and only then is the request resolved.
                                addPublicKeyToKnownHosts(publicKey, request.getKnownhostAlias());
                                request.resolve();
                            } else {
                                onFailed("Could not get host's public key.\n" +
                                        "It seems that connection has already refused.\n\n" +
                                        "Fingerprint is: " + fingerprint);
                                request.cancel();
                            }
                        }

                        @Override
                        public void decline() {
                            request.cancel();
                        }
                    });
                    break;
            }
        } else {
            onFailed("Could not get host's public key.\n\n" +
                    "Fingerprint is: " + request.getFingerprint());
            request.cancel();
        }
    }

    private void addPublicKeyToKnownHosts(String publicKey, KnownhostAlias knownhostAlias) {
        // The entry name always uses the bracketed form, port 22 included. For example, host
        // example.com with port 2222 gives "[example.com]:2222" with the trimmed key.
        String key = publicKey.trim();
        String host = getHost();
        String port = String.valueOf(getPort());
        if (knownhostAlias != null) {
            host = knownhostAlias.getHost();
            port = knownhostAlias.getPort();
        }

        String hostPort = String.format("[%s]:%s", host, port);
        KnownHostsDBModel knownHost = new KnownHostsDBModel(hostPort, key);
        KnownHostsUtils.addKnownHost(knownHost);
    }

    /**
     * The shown host is the alias host when the request has an alias; otherwise it is getHost().
     * The message also names the key type and the fingerprint.
     */
    private String getMessageForFingerprintRequest(KnownhostsRequest request) {
        String message;
        KnownhostAlias knownhostAlias = request.getKnownhostAlias();
        String hostWithoutPort = knownhostAlias == null ? getHost() : knownhostAlias.getHost();
        message = "The authenticity of host '" + hostWithoutPort + "' can't be established.\n";
        String hostPublicKeyType = request.getKeyType();
        message += hostPublicKeyType + " key fingerprint is " + request.getFingerprint() + ".\n" +
                "Continue to proceed with connection and add this host to Known Hosts.";

        return message;
    }

    @Override
    public void onSignRequest(SignRequest request) {

    }

/* ---- LibTermius callbacks ---- */

    public void onPromptUsername() {
        // Shows the alias, or the host when the alias is empty. No Acceptor is registered; the
        // chosen identity returns as RESULT_CODE_SET_USERNAME to the result listener.
        String alias = mConnection.getAlias();
        openInfoActivity("action_prompt_username", TextUtils.isEmpty(alias) ? mConnection.getHost() : alias);
    }

    /**
     * Registering the acceptor replaces any earlier one, so an accept or decline result always
     * reaches the most recent prompt.
     */
    public void onPromptPassword(String message, Acceptor acceptor) {
        this.setAccepted(false);
        mInfoReceiver.addAcceptor(acceptor);
        openInfoActivity("action_prompt_password", message);
    }

    /**
     * No Acceptor is registered here; the passphrase returns as RESULT_CODE_SET_PASSPHRASE to the
     * result listener.
     */
    public void onPromptPassphrase(String message) {
        openInfoActivity("action_prompt_passphrase", message);
    }

    public void onPromptYesNo(String message, Acceptor acceptor) {
        this.setAccepted(false);
        if (mInfoReceiver != null) {
            mInfoReceiver.addAcceptor(acceptor);
        }

        openInfoActivity("action_prompt_yes_no", message);
    }

    protected void onPromptKeyboardInteractive(String message, Acceptor acceptor) {
        this.setAccepted(false);
        mInfoReceiver.addAcceptor(acceptor);
        openInfoActivity("action_prompt_keyboard_interactive", message);
    }

    public void onPromptConnectionType() {
        openInfoActivity("action_prompt_connection_type", null);
    }

    public void onPromptHostChain(ChainingHost currentHost) {
        // Builds the request directly so that the chain host can be passed along; the opener's
        // return value is not used.
        LibTermiusInfoActivityController.InfoActivityRequest request = new LibTermiusInfoActivityController.InfoActivityRequest(
                "action_prompt_host_chain", "", mIsTerminalSession,
                mIsShowLogs, this, currentHost);
        mInfoActivityController.runOpener(request);
    }

    public void showConnectionLogs() {
        openInfoActivity("show_connection_logs", null);
    }


    public void onFailed(String message) {
        // Nothing is shown or tracked after a cancel. Later checks override earlier ones, so the
        // tag priority rises from SSH, Telnet and Local, through Mosh, PortForwarding and Snippet,
        // up to SFTP. For example, mosh with port forwarding is tracked as "PortForwarding".
        if (!isCanceled()) {
            SshProperties sshProperties = mConnection.getSafeSshProperties();
            ConnectionType connectionType = mConnection.getType();
            String tag = "SSH";

            if (connectionType == ConnectionType.telnet) tag = "Telnet";
            else if (connectionType == ConnectionType.local) tag = "Local";

            if (sshProperties.isUseMosh()) {
                tag = "Mosh";
            }

            if (sshProperties.isIsPortForwarding() != null
                    && sshProperties.isIsPortForwarding()
            ) {
                tag = "PortForwarding";
            }

            if (sshProperties.getStartupSnippet() != null
                    && sshProperties.getStartupSnippet().isCloseAfterRun()
            ) {
                tag = "Snippet";
            }

            if (mOptionsListener != null
                    && mOptionsListener.getSftpOptions() != null) {
                tag = "SFTP";
            }

            AnalyticsTracker.getInstance().trackFailedConnection(mConnection, tag);
            openInfoActivity("action_failed", message);
        }
    }

    public void onSuccess() {
        // The listener is read once into a local, so both checks below use the same value.
        LibTermiusConnectListener connectListener = mConnectListener;
        if (mConnection.getSafeSshProperties().isIsPortForwarding() != null
                && mConnection.getSafeSshProperties().isIsPortForwarding()) {
            AnalyticsTracker.getInstance().trackConnectionFeature(mConnection,
                    AvoTracker.ConnectionFeature.PORT_FORWARDING.toString());
        }

        // With no listener and no open keyboard-interactive activity, there is no one to tell.
        if (connectListener == null && !KeyboardInteractiveRequestActivity.sIsOpened) {
            return;
        }

        // Notify the listener directly unless the open info dialog takes the success action
        if ((!KeyboardInteractiveRequestActivity.sIsOpened || !openInfoActivity("action_success", ""))
                && connectListener != null) {
            connectListener.onConnect();
            unlock();
        }
    }

    /**
     * Closes the info activity through the controller; the cancel, success and close-dialog paths
     * all end here.
     */
    public void unlock() {
        AppLogger.log("--- LibTermius KnownHostRequest unlock");
        mInfoActivityController.close();
    }

/* ------ Getters / Setters ------ */

    public Connection getConnection() {
        return mConnection;
    }

    public Host getCurrentHost() {
        return mCurrentHost;
    }

    /**
     * Returned as a plain ResultReceiver; results sent to it reach onReceiveResult on the main
     * thread.
     */
    public ResultReceiver getInfoReceiver() {
        return mInfoReceiver;
    }

    public BaseSession getSession() {
        return mSession;

    }

    public void setSession(BaseSession session) {
        mSession = session;
    }

    @Override
    public int getKeepaliveInterval() {
        return mKeepAliveInterval;
    }

    @Override
    public int getKeepaliveWantReply() {
        return mKeepAliveWantReply;
    }

    @Override
    public ProxyOptions getProxyOptions() {
        return mProxyOptions;
    }

    /**
     * Always null, even when a private key is set.
     */
    @Override
    public String getPublicKey() {
        return null;
    }

    /**
     * Set by onConnect and cleared by onDisconnect.
     */
    public boolean isConnected() {
        return mIsConnected;
    }

    public boolean isAuthenticated() {
        return mIsAuthenticated;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setCanceled(boolean value) {
        mIsCanceled = value;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public final boolean isAccepted() {
        return mIsAccepted;
    }

    public final void setAccepted(boolean isAccepted) {
        mIsAccepted = isAccepted;
    }

    public final void setKeyboardInteractive(String keyboardInteractive) {
        mKeyboardInteractive = keyboardInteractive;
    }

    public final String getKeyboardInteractive() {
        return mKeyboardInteractive;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public LibTermiusConnectListener getConnectListener() {
        return mConnectListener;
    }

    /**
     * Also hands the listener to the receiver, which calls it on RESULT_CODE_CLOSE_DIALOG. Using
     * this setter keeps both copies the same.
     */
    public void setConnectListener(LibTermiusConnectListener connectListener) {
        mConnectListener = connectListener;
        mInfoReceiver.setConnectListener(connectListener);
    }

    public void setHostAddress(String address) {
        mHostAddress = address;
    }

    /**
     * When non-null, RESULT_CODE_CLOSE_DIALOG leaves the info activity open and only notifies the
     * connect listener.
     */
    public void setHostChainSessionId(Integer hostChainSessionId) {
        mHostChainSessionId = hostChainSessionId;

    }

    public void setHostChainKnownHost(String knownHost) {
        mHostChainKnownHost = knownHost;
    }

    public void setOriginHost(String host) {
        originHostAddress = host;
    }

    public void setOriginPort(String port) {
        originPort = port;
    }

    public Integer getHostChainSessionId() {
        return mHostChainSessionId;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        mKeepAliveInterval = keepAliveInterval;
    }

    public void setKeepAliveWantReply(int keepAliveWantReply) {
        mKeepAliveWantReply = keepAliveWantReply;
    }

    /**
     * Must be set before the client reports connect, disconnect or error, because those callbacks
     * use the listener without a null check.
     */
    public void setOnClientStateChangedListener(ClientStateListener listener) {
        mOnClientStateChanged = listener;
    }

    public void setOptionsListener(LibTermiusSshClient optionsListener) {
        mOptionsListener = optionsListener;
    }

    public void setProxyOptions(ProxyOptions proxyOptions) {
        mProxyOptions = proxyOptions;
    }

    public void setCurrentHost(Host currentHost) {
        mCurrentHost = currentHost;
    }

    /**
     * Turns results from the info activity into calls on the parent options, the registered
     * Acceptor and the listeners. It holds only one Acceptor at a time.
     */
    private final class LibTermiusInfoReceiver extends ResultReceiver {

        private Acceptor mAcceptor;
        private SshOptions mParent;
        private LibTermiusResultListener mResultListener;
        private LibTermiusConnectListener mConnectListener;

        /**
         * Results are delivered on the main thread.
         */
        public LibTermiusInfoReceiver(SshOptions parent,
                                      LibTermiusResultListener resultListener) {
            // Binding the Handler to the main looper makes onReceiveResult run on the main thread.
            super(new Handler(Looper.getMainLooper()));

            mParent = parent;
            mResultListener = resultListener;
        }

        /**
         * Overwrites the previous acceptor; it is not cleared after use.
         */
        public void addAcceptor(Acceptor acceptor) {
            mAcceptor = acceptor;
        }

        public void setConnectListener(LibTermiusConnectListener connectListener) {
            mConnectListener = connectListener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only the keys are logged, the values may hold passwords
            AppLogger.log("--- ResultData: %s", resultData != null ? resultData.keySet() : null);
            // ACCEPT and DECLINE call the registered acceptor. The SET_PASSWORD and
            // SET_KEYBOARD_INTERACTIVE results only store a value, which the next accept then
            // reads.
            switch (resultCode) {
                case RESULT_CODE_ACCEPT_CONNECTION:
                    mAcceptor.accept();
                    break;
                case RESULT_CODE_SET_KEYBOARD_INTERACTIVE:
                    mParent.setKeyboardInteractive(resultData.getString(EXTRA_PASSWORD));
                    break;
                case RESULT_CODE_SET_PASSWORD:
                    mParent.setPassword(resultData.getString(EXTRA_PASSWORD));
                    break;
                case RESULT_CODE_SET_PASSPHRASE:
                    mResultListener.onSetPassphrase(resultData.getString(EXTRA_PASSPHRASE));
                    break;
                case RESULT_CODE_SET_USERNAME:
                    Identity identity = (Identity) resultData.getSerializable(EXTRA_IDENTITY);
                    mResultListener.onSetIdentity(identity);
                    break;
                case RESULT_CODE_RETRY_CONNECTION:
                    mResultListener.onRetry(resultData.getInt(EXTRA_FAILED_SESSION_ID));
                    break;
                // Credentials are cleared and the canceled flag is set before decline runs. After
                // that, onFailed stays silent and later host-key requests are cancelled.
                case RESULT_CODE_DECLINE_CONNECTION:
                    mParent.setKeyboardInteractive(null);
                    mParent.setPassphrase(null);
                    mParent.setPassword(null);
                    mParent.setCanceled(true);
                    mAcceptor.decline();
                    break;
                // Outside a host chain, the info activity is closed before the connect listener is
                // notified.
                case RESULT_CODE_CLOSE_DIALOG:
                    if (SshOptions.this.getHostChainSessionId() == null) {
                        unlock();
                    }
                    if (mConnectListener != null) {
                        mConnectListener.onConnect();
                    }
                    break;
                // Tracks the cancel under the connection type's name, clears the credentials,
                // tells the result listener and closes the info activity.
                case RESULT_CODE_CLOSE_CANCELED_DIALOG:
                    ConnectionType connectionType = mConnection.getType();
                    AnalyticsTracker.getInstance().trackConnectionCanceled(mConnection, connectionType.name());
                    mParent.setCanceled(true);
                    mParent.setKeyboardInteractive(null);
                    mParent.setPassphrase(null);
                    mParent.setPassword(null);
                    mResultListener.onCancel();
                    unlock();
                    break;
                // A missing or unknown type name falls back to ssh, and a missing mosh extra reads
                // as false.
                case RESULT_CODE_CONNECTION_TYPE_SELECTED:
                    String connectionTypeString = resultData.getString(EXTRA_CONNECTION_TYPE);
                    boolean useMosh = resultData.getBoolean(EXTRA_SSH_USE_MOSH, false);
                    ConnectionType type;

                    if (ConnectionType.ssh.name().equals(connectionTypeString)) {
                        type = ConnectionType.ssh;
                    } else if (ConnectionType.telnet.name().equals(connectionTypeString)) {
                        type = ConnectionType.telnet;
                    } else {
                        type = ConnectionType.ssh;
                    }

                    mResultListener.onConnectionTypeSelected(type, useMosh);
                    break;
                // A missing extra reads as 0, because Bundle.getInt returns 0 for absent keys.
                case RESULT_CODE_HOST_CHAIN_CONNECTED:
                    mResultListener.onChainConnected(
                            resultData.getInt(EXTRA_HOST_CHAIN_SESSION_ID),
                            resultData.getInt(EXTRA_HOST_CHAIN_LAST_PORT)
                    );
                    break;
                // Unknown result codes are ignored.
                default:
                    break;
            }
        }
    }
/* ------ Interfaces ------ */

    public interface LibTermiusResultListener {
        void onConnectionTypeSelected(ConnectionType type, boolean isUseMosh);

        void onChainConnected(Integer currentSessionId, int lastPort);

        void onCancel();

        void onRetry(Integer sessionId);

        void onSetIdentity(Identity identity);

        void onSetPassphrase(String passphrase);
    }

    /**
     * Called from onSuccess or from RESULT_CODE_CLOSE_DIALOG once the connection can proceed.
     */
    public interface LibTermiusConnectListener {
        void onConnect();
    }
}
