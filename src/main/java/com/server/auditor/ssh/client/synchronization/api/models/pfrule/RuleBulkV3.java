/*
 * Models one port-forwarding rule for bulk sync with its fields kept separate: type, bound
 * address, local and remote ports, hostname and label. It also carries a parent reference, ids, an
 * update time and a shared flag, all of which are passed to RuleBulk. The three constructors all
 * end in the eleven-argument one, which calls super first and then sets the rule fields. The bound
 * address and both ports are final and read through getters, while the other fields are public and
 * mutable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RuleBulkV3 extends RuleBulk {

    /**
     * The label uses ContentCrypto with the UNCHANGED decryption fallback, while host uses
     * LabelCrypto; their JSON keys are label and hostname.
     */
    @ContentCrypto(decryptionFallback = DecryptionFallback.UNCHANGED)
    @SerializedName("label")
    public String label;

    @LabelCrypto
    @SerializedName("hostname")
    public String host;

    /**
     * Final with no setter, so the bound address and both ports change only through the
     * constructor or reflective deserialization.
     */
    @SerializedName("bound_address")
    private final String boundAddress;

    /**
     * Ports are boxed Integers, so null means a port is absent; the no-argument constructor leaves
     * both null.
     */
    @SerializedName("local_port")
    private final Integer localPort;

    @SerializedName("remote_port")
    private final Integer remotePort;

    @SerializedName("pf_type")
    public String type;

    /**
     * Arguments follow the order type, boundAddress, ports, host, label, which differs from
     * RuleChangePasswordModel, whose constructor starts with label. Several of these are Strings,
     * so swapping two of them still compiles.
     */
    public RuleBulkV3(
            String type,
            String boundAddress,
            Integer localPort,
            Integer remotePort,
            String host,
            String label,
            Object parent, long idOnServer, long localId, String updatedAt, boolean isShared) {

        super(parent, idOnServer, localId, updatedAt, isShared);
        this.type = type;
        this.boundAddress = boundAddress;
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.host = host;
        this.label = label;
    }

    // Default-arguments constructor: each set bit in defaultsMask replaces the matching argument with its default.
    public RuleBulkV3(String type, String boundAddress, Integer localPort, Integer remotePort, String host,
            String label, Object parent, long idOnServer, long localId, String updatedAt, boolean isShared,
            int defaultsMask, DefaultConstructorMarker marker) {
        // Eleven mask bits run from type at 0x1 to isShared at 0x400. For example, mask 0x180 sets
        // idOnServer and localId to 0, and 0x40 sets parent to null.
        this((defaultsMask & 1) != 0 ? null : type, (defaultsMask & 2) != 0 ? null : boundAddress,
                (defaultsMask & 4) != 0 ? null : localPort, (defaultsMask & 8) != 0 ? null : remotePort,
                (defaultsMask & 0x10) != 0 ? null : host, (defaultsMask & 0x20) != 0 ? null : label,
                (defaultsMask & 0x40) != 0 ? null : parent, (defaultsMask & 0x80) != 0 ? 0L : idOnServer,
                (defaultsMask & 0x100) != 0 ? 0L : localId,
                (defaultsMask & 0x200) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (defaultsMask & 0x400) != 0 ? false : isShared);
    }

    /**
     * Gives deserializers an instance in which every absent rule field is null, the ids are zero,
     * the update time is the default and isShared is false.
     */
    public RuleBulkV3() {
        this(null, null, null, null, null, null, null, 0, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }

    public final String getBoundAddress() {
        return boundAddress;
    }

    public final Integer getLocalPort() {
        return localPort;
    }

    public final Integer getRemotePort() {
        return remotePort;
    }
}
