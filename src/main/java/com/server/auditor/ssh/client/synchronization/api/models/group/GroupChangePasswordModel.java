/*
 * Describes one group for a password change request: a fixed set name of group_set, the server id,
 * the label and shared flag, and optionally an ssh_config that holds only environment variables.
 * The constructor reads those variables from the locally stored SSH config when it runs, so the
 * model keeps the value read at that moment.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class GroupChangePasswordModel implements Shareable {

    @SerializedName("set_name")
    @Expose
    private final String mSetName = "group_set";

    @SerializedName("id")
    @Expose
    private long mIdOnServer;

    @SerializedName("label")
    @LabelCrypto
    public String label;

    @SerializedName("ssh_config")
    @Expose
    @LabelCrypto
    public SshConfig mSshConfig;

    @SerializedName("is_shared")
    @Expose
    private Boolean isShared;

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public GroupChangePasswordModel(){
    }

    public GroupChangePasswordModel(String label, boolean isShared, long idOnServer, Long oldEnvConfigId){
        this.label = label;
        this.isShared = isShared;
        // With a null id, or when no config is found by local id, mSshConfig stays null.
        if (oldEnvConfigId!=null){
            SshRemoteConfigDBModel config = ServiceLocator.getInstance().getSshConfigDb()
                    .getItemByLocalId(oldEnvConfigId);
            if (config != null) {
                mSshConfig = new SshConfig(config.getEnvironmentVariables());
            }
        }
        mIdOnServer = idOnServer;
    }

    /**
     * Wraps only the env_variables value so that it serializes nested under ssh_config.
     */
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
