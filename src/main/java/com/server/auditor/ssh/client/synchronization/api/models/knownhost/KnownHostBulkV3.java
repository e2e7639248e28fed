/*
 * Models one known-host record for bulk sync as separate hostname and public-key strings, which
 * Gson writes under the keys hostnames and key. The record's server id, local id, update time and
 * shared flag are held by the KnownHostBulk superclass. Every constructor ends in the six-argument
 * one, which passes the common fields to super before it sets the two strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class KnownHostBulkV3 extends KnownHostBulk {

    /**
     * Both strings carry LabelCrypto, and the JSON key is the plural hostnames even though the
     * field holds a single String.
     */
    @LabelCrypto
    @SerializedName("hostnames")
    public String hostname;

    @LabelCrypto
    @SerializedName("key")
    public String publicKey;

    public KnownHostBulkV3(String hostname, String publicKey, long idOnServer, long localId, String updatedAt, boolean isShared) {
        super(idOnServer, localId, updatedAt, isShared);
        this.hostname = hostname;
        this.publicKey = publicKey;
    }

    // Default-arguments constructor: each set bit in defaultsMask replaces the matching argument with its default.
    public KnownHostBulkV3(String hostname, String publicKey, long idOnServer, long localId, String updatedAt,
            boolean isShared, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 0x12 (bits 2 and 0x10) sets publicKey to null and takes updatedAt from the
        // CommonBulkShareable default, keeping every other argument; the marker argument is never
        // read.
        this((defaultsMask & 1) != 0 ? null : hostname, (defaultsMask & 2) != 0 ? null : publicKey,
                (defaultsMask & 4) != 0 ? 0L : idOnServer, (defaultsMask & 8) != 0 ? 0L : localId,
                (defaultsMask & 0x10) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (defaultsMask & 0x20) != 0 ? false : isShared);
    }

    /**
     * Gives deserializers an empty instance; any field missing from the JSON keeps null, zero, the
     * default update time or false.
     */
    public KnownHostBulkV3() {
        this(null, null, 0, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }

}
