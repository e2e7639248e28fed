package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.proxy.Proxy;

public class SshProperties extends ConnectionRemoteProperties {

    private Proxy mProxy;
    private Boolean mUseMosh;
    private String mMoshServerCommand;
    private String mEnvironmentVariables;
    private Boolean mUseAgentForwarding;
    private Boolean mIsPortForwarding;
    private Integer mHostChainSessionId;

    public SshProperties() {
    }

    public SshProperties(SshProperties other) {
        this(other.mPort, other.mColorScheme, other.mFontSize, other.mCharset, other.mIdentity, other.mDbId,
                other.mStartupSnippet, other.mProxy, other.mUseMosh, other.mMoshServerCommand,
                other.mEnvironmentVariables, other.mUseAgentForwarding);
        mIsPortForwarding = other.mIsPortForwarding;
        mNeedShowTerminal = other.mNeedShowTerminal;
    }

    /** Settings typed for one connection (quick connect, a known or discovered host): no saved config. */
    public SshProperties(Integer port, String colorScheme, Integer fontSize, String charset, Identity identity,
                         Boolean useMosh, String moshServerCommand) {
        this(port, colorScheme, fontSize, charset, identity, null, null, null, useMosh, moshServerCommand, null, null);
    }

    public SshProperties(Integer port, String colorScheme, Integer fontSize, String charset, Identity identity,
                         Long dbId, SnippetItem startupSnippet, Proxy proxy, Boolean useMosh,
                         String moshServerCommand, String environmentVariables, Boolean useAgentForwarding) {
        super(dbId, colorScheme, fontSize, charset, port, identity);
        mStartupSnippet = startupSnippet;
        mProxy = proxy;
        mUseMosh = useMosh;
        mMoshServerCommand = moshServerCommand;
        mEnvironmentVariables = environmentVariables;
        mUseAgentForwarding = useAgentForwarding;
    }

    @Override
    protected int getDefaultPort() {
        return 22;
    }

    /** Whether the connection only carries a port forwarding rule (no terminal); null where never set. */
    /** The session of the host chain the connection goes through, while it is open; not saved. */
    public Integer getHostChainSessionId() {
        return mHostChainSessionId;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        mHostChainSessionId = hostChainSessionId;
    }

    public Boolean isIsPortForwarding() {
        return mIsPortForwarding;
    }

    public void setPortForwarding(boolean portForwarding) {
        mIsPortForwarding = portForwarding;
    }

    /**
     * Takes from the settings of the host's group what it does not set itself: besides the look,
     * the port, the identity, the proxy, the startup snippet and the environment variables.
     */
    @Override
    public void patchConfig(SshProperties group) {
        super.patchConfig(group);
        if (mPort == null || mPort == 0) {
            mPort = group.getPort();
        }
        if (mIdentity == null) {
            mIdentity = group.getIdentity();
        }
        if (mProxy == null) {
            mProxy = group.getProxy();
        }
        if (mStartupSnippet == null) {
            mStartupSnippet = group.getStartupSnippet();
        }
        if (mEnvironmentVariables == null) {
            mEnvironmentVariables = group.getEnvironmentVariables();
        }
    }

    public Long getSshConfigId() {
        return mDbId;
    }

    public SshKeyDBModel getSshKey() {
        return mIdentity == null ? null : mIdentity.getSshKey();
    }

    public Proxy getProxy() {
        return mProxy;
    }

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    /** Mosh is off unless the settings turn it on. */
    public boolean isUseMosh() {
        return mUseMosh != null && mUseMosh;
    }

    public void setUseMosh(Boolean useMosh) {
        mUseMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        mMoshServerCommand = moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    /** Off unless set: never null. */
    public Boolean isUseAgentForwarding() {
        return mUseAgentForwarding != null && mUseAgentForwarding;
    }

    public void setUseAgentForwarding(Boolean useAgentForwarding) {
        mUseAgentForwarding = useAgentForwarding;
    }

    /*
     * Settings of older versions (keep-alive packets, strict host key check, timeout, key-only
     * sign-in) that these settings do not hold: null, so a saved configuration keeps its defaults.
     */
    public Integer getKeepAlivePackages() {
        return null;
    }

    public Boolean isStrictCheckHostKey() {
        return null;
    }

    public Integer getTimeout() {
        return null;
    }

    public Boolean isUseSshKey() {
        return null;
    }

    /**
     * The row these settings are saved as: the proxy and the startup snippet by their local ids,
     * if they are saved ones; the identity is linked through ssh_config_identity.
     */
    public SshRemoteConfigDBModel toDBModel() {
        SshRemoteConfigDBModel model = fillDBModel(new SshRemoteConfigDBModel());
        model.setStartupSnippetId(mStartupSnippet == null || mStartupSnippet.getId() <= 0 ? null : mStartupSnippet.getId());
        model.setProxyId(mProxy == null ? null : mProxy.getId());
        model.setUseMosh(mUseMosh);
        model.setMoshServerCommand(mMoshServerCommand);
        model.setEnvironmentVariables(mEnvironmentVariables);
        model.setUseAgentForwarding(mUseAgentForwarding);
        model.setIsPortForwarding(mIsPortForwarding);
        return model;
    }
}
