/*
 * Sends an SSH config's settings as separate JSON fields on top of the base bulk fields: proxy,
 * startup snippet, ids, update time and shared flag. Only moshServerCommand and envVariables carry
 * @LabelCrypto, and only they are public and non-final, so they can be reassigned after
 * construction. The other five settings are final.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;

/** An SSH config of the v3 encryption schema: its settings as fields, the sensitive ones encrypted one by one. */
public final class SshConfigBulkV3 extends SshConfigBulk {

    @SerializedName("use_mosh")
    private final Boolean useMosh;

    @SerializedName("agent_forwarding")
    private final Boolean agentForwarding;

    @SerializedName("mosh_server_command")
    @LabelCrypto
    public String moshServerCommand;

    @SerializedName("env_variables")
    @LabelCrypto
    public String envVariables;

    @SerializedName("port")
    private final Integer port;

    @SerializedName("charset")
    private final String charset;

    @SerializedName("color_scheme")
    private final String colorScheme;

    /**
     * Argument order matters: the first seven fill this class, and the last six pass to
     * SshConfigBulk unchanged, with idOnServer as a primitive long and localId boxed.
     */
    public SshConfigBulkV3(Boolean useMosh, Boolean agentForwarding, String moshServerCommand,
                           String envVariables, Integer port, String charset, String colorScheme,
                           Object proxy, Object startupSnippet, Long localId, long idOnServer,
                           String updatedAt, boolean isShared) {
        super(proxy, startupSnippet, localId, idOnServer, updatedAt, isShared);
        this.useMosh = useMosh;
        this.agentForwarding = agentForwarding;
        this.moshServerCommand = moshServerCommand;
        this.envVariables = envVariables;
        this.port = port;
        this.charset = charset;
        this.colorScheme = colorScheme;
    }
}
