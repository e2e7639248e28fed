/*
 * Holds the SSH settings of a config item as Gson maps them to its JSON content: use of Mosh and
 * its server command, agent forwarding, environment variables as one string, port, charset, color
 * scheme and a version. Every setting except the version has a nullable object type, so a setting
 * that is not given stays null. The object cannot be changed once it is built.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.ssh.config;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class SshConfigContent {

    /**
     * Null means the setting is not given, which differs from false. getUseMosh returns the
     * Boolean as is, so unboxing it without a null check throws.
     */
    @SerializedName("use_mosh")
    private final Boolean useMosh;

    @SerializedName("agent_forwarding")
    private final Boolean agentForwarding;

    @SerializedName("mosh_server_command")
    private final String moshServerCommand;

    @SerializedName("env_variables")
    private final String envVariables;

    @SerializedName("port")
    private final Integer port;

    @SerializedName("charset")
    private final String charset;

    @SerializedName("color_scheme")
    private final String colorScheme;

    @SerializedName("version")
    private final int version;

    public SshConfigContent(Boolean useMosh, Boolean agentForwarding, String moshServerCommand, String envVariables, Integer port, String charset, String colorScheme, int version) {
        this.useMosh = useMosh;
        this.agentForwarding = agentForwarding;
        this.moshServerCommand = moshServerCommand;
        this.envVariables = envVariables;
        this.port = port;
        this.charset = charset;
        this.colorScheme = colorScheme;
        this.version = version;
    }

    /**
     * The seven-argument form for new content; it passes version 1 on.
     */
    public SshConfigContent(Boolean useMosh, Boolean agentForwarding, String moshServerCommand, String envVariables, Integer port, String charset, String colorScheme) {
        this(useMosh, agentForwarding, moshServerCommand, envVariables, port, charset, colorScheme, 1);
    }

    public Boolean getUseMosh() {
        return useMosh;
    }

    public Boolean getAgentForwarding() {
        return agentForwarding;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public String getEnvVariables() {
        return envVariables;
    }

    public Integer getPort() {
        return port;
    }

    public String getCharset() {
        return charset;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public int getVersion() {
        return version;
    }
}
