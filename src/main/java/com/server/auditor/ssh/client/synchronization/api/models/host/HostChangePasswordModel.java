/*
 * Gson writes this host with a fixed "set_name" of "host_set", its server id, label, address and
 * sharing flag, and an optional nested SSH config that holds only its environment variables.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

/** A host as the old (pre-SRP) password change sends it again: its label and address, and its config's environment variables. */
public class HostChangePasswordModel implements Shareable {

    /**
     * Final with an initializer, so every instance built by the constructor writes the same set
     * name.
     */
    @SerializedName("set_name")
    @Expose
    private final String mSetName = "host_set";

    @SerializedName("id")
    @Expose
    private long mIdOnServer;

    @SerializedName("label")
    @LabelCrypto
    public String label;

    @SerializedName("address")
    @LabelCrypto
    public String address;

    /**
     * The constructor leaves this null, so it has to be assigned directly before serializing if
     * the config is to be sent.
     */
    @SerializedName("ssh_config")
    @Expose
    @LabelCrypto
    public SshConfig mSshConfig;

    @SerializedName("is_shared")
    @Expose
    private Boolean isShared;

    public HostChangePasswordModel(String label, String address, long idOnServer, Boolean isShared) {
        this.label = label;
        this.address = address;
        this.mIdOnServer = idOnServer;
        this.isShared = isShared;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public static class SshConfig {

        @SerializedName("env_variables")
        @Expose
        @LabelCrypto
        public String mEnvVariables;

        public SshConfig(String envVariables) {
            mEnvVariables = envVariables;
        }
    }
}
