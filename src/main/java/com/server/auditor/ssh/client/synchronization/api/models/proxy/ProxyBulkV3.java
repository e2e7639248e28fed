/*
 * Holds one proxy record in the older bulk shape, with type, hostname and port as separate JSON
 * fields, of which only hostname is tagged @LabelCrypto. Both argument constructors lead into the
 * eight-argument one, which passes local id, server id, identity, update time and the shared flag
 * to ProxyBulk. Port and type are private with getters and setters, while hostname is a public
 * field.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProxyBulkV3 extends ProxyBulk {
    @SerializedName("hostname")
    @LabelCrypto
    public String hostname;
    @SerializedName("port")
    private Integer port;
    @SerializedName("type")
    private String type;

    // Kotlin default-arguments constructor: each set bit of mask selects the default value.
    public ProxyBulkV3(String type, String hostname, Integer port, Object identity, Long localId, long id,
                       String updatedAt, boolean shared, int mask, DefaultConstructorMarker marker) {
        // Mask bits by parameter: 1 type, 2 hostname, 4 port, 8 identity, 0x10 localId, 0x20 id,
        // 0x40 updatedAt, 0x80 shared. Because localId is a Long here, its default is null. With
        // mask 0x06, hostname and port become null and the other arguments pass through.
        this((mask & 1) != 0 ? null : type, (mask & 2) != 0 ? null : hostname, (mask & 4) != 0 ? null : port,
                (mask & 8) != 0 ? null : identity, (mask & 0x10) == 0 ? localId : null, (mask & 0x20) != 0 ? 0L : id,
                (mask & 0x40) != 0 ? CommonBulkShareable.Companion.getDefaultUpdatedAt() : updatedAt,
                (mask & 0x80) != 0 ? false : shared);
    }

    public final Integer getPort() {
        return this.port;
    }

    public final String getType() {
        return this.type;
    }

    public final void setPort(Integer port) {
        this.port = port;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public ProxyBulkV3(String type, String hostname, Integer port, 
                       Object identity, Long localId, long id, String updatedAt, boolean shared) {
        // ProxyBulk takes localId first and identity third, which differs from this constructor's
        // own parameter order, so arguments must be placed by position with care.
        super(localId, id, identity, updatedAt, shared);
        this.type = type;
        this.hostname = hostname;
        this.port = port;
    }

    /**
     * localId defaults to null here, not to 0 as in the port-knocking bulk models.
     */
    public ProxyBulkV3() {
        this(null, null, null, null,
                null, 0, CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }
}
