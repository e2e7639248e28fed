/*
 * Carries one host record in the version-3 bulk shape. Label and address travel as separate JSON
 * keys marked @LabelCrypto, next to the OS name, interaction date and backspace type. The group,
 * identity and SSH config references and the shared sync metadata are handed to HostBulk through
 * the full constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public final class HostBulkV3 extends HostBulk {

    @SerializedName("label")
    @LabelCrypto
    public String label;

    @SerializedName("address")
    @LabelCrypto
    public String address;

    @SerializedName("os_name")
    private String osName;

    /**
     * Set only through a constructor and has no setter, unlike osName.
     */
    @SerializedName("interaction_date")
    private final String interactionDate;

    @SerializedName("backspace")
    private final String backspaceType;

    public String getBackspaceType() {
        return backspaceType;
    }

    public String getInteractionDate() {
        return interactionDate;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public HostBulkV3(String label, String address, String osName, String interactionDate,
                      String backspaceType, Object groupId, Object identityId, Object sshConfigId,
                      Long localId, long idOnServer, String updatedAt, boolean isShared) {
        super(groupId, identityId, sshConfigId, localId, idOnServer, updatedAt, isShared);
        this.label = label;
        this.address = address;
        this.osName = osName;
        this.interactionDate = interactionDate;
        this.backspaceType = backspaceType;
    }

    /**
     * Chains to the full constructor with every reference and field null, idOnServer 0, the shared
     * default updatedAt and not shared, so the object starts with no server id.
     */
    public HostBulkV3() {
        this(null, null, null, null, null, null,
                null, null, null, 0L, CommonBulkShareable.Companion.getDefaultUpdatedAt(),
                false);
    }
}
