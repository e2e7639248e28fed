/*
 * Telnet config payload that sends port, charset and color scheme as separate exposed JSON fields
 * next to the shared bulk fields. All three are final, set once in the constructor and only read
 * through getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CommonBulkShareable;

public final class TelnetConfigBulkV3 extends TelnetConfigBulk {

    @Expose
    @SerializedName("charset")
    private final String charset;

    @Expose
    @SerializedName("color_scheme")
    private final String colorScheme;

    @Expose
    @SerializedName("port")
    private final Integer port;

    /**
     * idOnServer is a primitive long here and is boxed when passed up, so this payload can't carry
     * a null server id.
     */
    public TelnetConfigBulkV3(Integer port, String charset, String colorScheme, long idOnServer,
                              long localId, String updatedTime, boolean isShared) {
        super(idOnServer, localId, updatedTime, isShared);
        this.port = port;
        this.charset = charset;
        this.colorScheme = colorScheme;
    }

    /**
     * Produces an unshared payload with null port, charset and color scheme, both ids 0, and
     * CommonBulkShareable's default update time.
     */
    public TelnetConfigBulkV3() {
        this(null, null, null, 0, 0,
                CommonBulkShareable.Companion.getDefaultUpdatedAt(), false);
    }

    public final String getCharset() {
        return charset;
    }

    public final String getColorScheme() {
        return colorScheme;
    }

    public final Integer getPort() {
        return port;
    }
}
