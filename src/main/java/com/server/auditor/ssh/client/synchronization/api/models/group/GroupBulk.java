/*
 * Carries one group for a bulk upload. The shared fields go to CommonBulkShareable through the
 * constructor, while the three references are held as Object, so each can take whatever form the
 * request needs and can be swapped later through the setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

/** A group as a bulk request sends it: its settings and parent group by id (or a local reference). */
public class GroupBulk extends CommonBulkShareable {

    @Expose
    @SerializedName("ssh_config")
    private Object sshConfig;
    @Expose
    @SerializedName("telnet_config")
    private Object telnetConfig;
    @Expose
    @SerializedName("parent_group")
    private Object parentGroup;
    /**
     * Takes localId and idOnServer first and the references after; HostBulk takes its references
     * first, so callers must not mix up the two orders.
     */
    public GroupBulk(Long localId, long idOnServer, Object sshConfig, Object telnetConfig, Object parentGroup, String updatedAt, boolean isShared) {
        super(localId, idOnServer, updatedAt, isShared);
        this.sshConfig = sshConfig;
        this.telnetConfig = telnetConfig;
        this.parentGroup = parentGroup;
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
    public Object getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(Object parentGroup) {
        this.parentGroup = parentGroup;
    }
}
