package com.valmenex.termius.libtermius;

import com.valmenex.termius.libtermius.sftp.Sftp;

import java.util.Map;

public class SshClient {
    public static final int PORT_FORWARDING_LOCAL   = 0;
    public static final int PORT_FORWARDING_REMOTE  = 1;
    public static final int PORT_FORWARDING_DYNAMIC = 2;

    private long mObj = 0;

    public SshClient() {
        init();
    }

    private native void init();

    /**
     * Callbacks interface of `SshClient.sftp` method
     */
    public interface ISftpOptions {
        /**
         *
         * @param sftp SFTP session
         */
        void onReady(Sftp sftp);

        void onDisconnect();

        void onError(int error_message, int error_type, String error_info);
    }

    /**
     * This call is used to create SFTP session.
     *
     * @param optional options
     * @see ISftpOptions
     */
    public native void sftp(SshClient.ISftpOptions optional);

    /**
     * Callbacks interface of `SshClient.portForwarding` method
     */
    public interface IPortForwardingOptions {
        /**
         * PortForwading from `bind_address:port` to `host:host_port`
         * @return bind_address
         */
        public String  getBindAddress();

        /**
         * PortForwading from `bind_address:port` to `host:host_port`
         * @return port
         */
        public int     getPort();

        /**
         * PortForwading from `bind_address:port` to `host:host_port`
         * @return host
         */
        public String  getHost();

        /**
         * PortForwading from `bind_address:port` to `host:host_port`
         * @return host_port
         */
        public int     getHostPort();

        /**
         * @param forwarding port forwarding session instance
         * @see PortForwarding
         */
        public void onReady(PortForwarding forwarding);

        /**
         * Called if client is disconnected
         */
        public void onDisconnect();
    }


    /**
     * Starts port forwarding.
     *
     * @param type type of port forwarding, PORT_FORWARDING_LOCAL, PORT_FORWARDING_REMOTE or PORT_FORWARDING_DYNAMIC
     * @param options port forwarding options
     * @see IPortForwardingOptions
     */
    public native void portForwarding(int type, SshClient.IPortForwardingOptions options);


    /**
     * Callbacks of ssh agent authentication
     */
    public interface IAgentOptions {
        /**
         * Check auth protocol ssh agent enable.
         * If return `true` then ssh-agent is enabled.
         */
        public boolean        isEnabled();

        public void           onSignRequest(SignRequest request);

        public void           onPrompt(SshAgentPromptRequest request);

        public void           onComplete(boolean result);

        public SshAgentStorage getStorage();
    }

    /**
     * Callbacks interface of `SshClient.shell` method
     */
    public interface IShellOptions {
        /**
         * Session with remote terminal
         */
        public void              onReady(RemoteTerminal terminal);

        /**
         * Callbacks about disconnect events
         */
        public void              onDisconnect(int error_type);

        /**
         * Callbacks in case of new `data`
         */
        public void              onData(byte[] data);

        /**
         * Pty options
         * @see PtyOptions
         */
        public PtyOptions        getPtyOptions();

        /**
         * Callbacks of auth protocol ssh agent.
         */
        public IAgentOptions     getAgentOptions();
    }


    /**
     * This call is used to create interactive shell.
     *
     * @param options callbacks options
     * @see IShellOptions
     */
    public native void shell(SshClient.IShellOptions options);

    /**
     * Callbacks interface of `SshClient.interactiveExec` method
     */
    public interface IInteractiveExecOptions {
        /**
         * Executed command on remote server
         * @return command
         */
        public String getCommand();

        /**
         * The command channel is allocated pty as the shell channel
         * @return pty options
         */
        public PtyOptions getPtyOptions();

        /**
         * Wrap up of shell channel
         * @param terminal
         */
        public void onReady(RemoteTerminal terminal);

        /**
         * Called when client has been disconnected
         */
        public void onDisconnect();

        /**
         * Callback received data from the shell channel
         * @param data
         */
        public void onData(byte[] data);

        /**
         * Callbacks of auth protocol ssh agent.
         * @return ssh agent callbaks
         */
        public IAgentOptions    getAgentOptions();
    }

    /**
     * This call is used to execute a remote command with a pty.
     *
     * @param options interactive exec options
     * @see IInteractiveExecOptions
     */
    public native void interactiveExec(IInteractiveExecOptions options);

    /**
     * Callbacks interface of `SshClient.exec` method
     */
    public interface IExecOptions {
        /**
         * @return command executed on remote server
         */
        public String getCommand();

        public void onComplete(int exit_status, byte[] secret_buffer);

        public void onError(int error_type, int error_message, String error_info);

    }

    /**
     * This call is used to execute a remote command.
     *
     * @param options callbacks options
     * @see IExecOptions
     */
    public native void exec(SshClient.IExecOptions options);

    /**
     * Callbacks interface of `connect` method
     */
    public interface ISshOptions {
        /**
         * Remote ssh server hostname or ip address.
         * @return host
         */
        public String getHost();

        /**
         * Remote ssh server port, tcp.
         * @return port
         */
        public int getPort();

        /**
         * User name for authentication.
         * @return username
         */
        public String getUsername();

        public int getAddressType();


        public String[] getKnownhosts();

        public KnownhostAlias getKnownhostAlias();

        public int getKeepaliveInterval();

        public int  getKeepaliveWantReply();

        /**
         * A map containing the values to be set as environment variables.
         */
        public Map<String, String> getEnvironmentVariables();

        public void onKnownhostsRequest(KnownhostsRequest event);

        /**
         * Password authentication. Password argument.
         * @return password
         */
        public String getPassword();
        /**
         * Public key authentication. Public key argument.
         * @return public key
         */
        public String getPublicKey();

        /**
         * Private key authentication. Private key argument.
         * @return private key
         */
        public String getPrivateKey();

        /**
         * Private key authentication. Passphrase of private key argument.
         * @return passphrase
         */
        public String getPassphrase();

        /**
         * A callback for authentication requests
         * @param event
         */
        public void onSignRequest(SignRequest event);
        /**
         * A callback to allow keyboard interactive authentication.
         * @param request
         */
        public void onKeyboardInteractive(KeyboardInteractiveRequest request);

        public boolean autoDisconnect();

        /**
         * Reports authentication info
         */
        public void onAuthInfo(int authState, int isDebug);

        public void onError(int errCode, int errType, String errData);

        public void onConnect();

        public void onDisconnect();

        public void onDisconnectMessageReceived(int reason, String description, String language);
        public ProxyOptions getProxyOptions();

    }

    /**
     * This call is used to create SSH connection.
     * Callbacks from session are processed with `ISshOptions` callback object.
     *
     * @param options callbacks options
     * @see ISshOptions
     */
    public native void connect(ISshOptions options);

    public native void close();

    public native void dispose();

}
