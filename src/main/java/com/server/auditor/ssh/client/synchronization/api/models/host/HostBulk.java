/*
 * Carries one host for a bulk upload. The shared fields go to CommonBulkShareable, while the
 * config and group references stay as Object, so the builder can put an id or another reference
 * form in them and replace it later through the setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A host as a bulk request sends it: its settings and group by id (or a local reference). */
public class HostBulk extends CommonBulkShareable {

    @Expose
    @SerializedName("ssh_config")
    private Object sshConfig;
    @Expose
    @SerializedName("telnet_config")
    private Object telnetConfig;
    @Expose
    @SerializedName("group")
    private Object group;
    /**
     * Takes the references first, then localId and idOnServer; GroupBulk puts the ids first, so
     * check the argument order for each class.
     */
    public HostBulk(Object sshConfig, Object telnetConfig, Object group, Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.sshConfig = sshConfig;
        this.telnetConfig = telnetConfig;
        this.group = group;
    }

    public Object getSshConfig() {
        return sshConfig;
    }

    public void setSshConfig(Object sshConfig) {
        this.sshConfig = sshConfig;
    }
    public Object getTelnetConfig() {
        return telnetConfig;
    }

    public void setTelnetConfig(Object telnetConfig) {
        this.telnetConfig = telnetConfig;
    }
    public Object getGroup() {
        return group;
    }

    public void setGroup(Object group) {
        this.group = group;
    }
}
