/*
 * Holds a known-host record as read back from the sync API: server id, local id, update time, a
 * single content string alongside separate hostname and key strings, and the shared flag. No
 * constructor or setter is declared. The private fields are therefore filled only by reflection,
 * as in Gson deserialization, and are read through the getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class KnownHostFullData implements Shareable, CryptoErrorInterface {

    /**
     * Primitive int, so a response without an id gives 0 rather than null; mLocalId is boxed and
     * stays null when the id is absent.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @ContentCrypto
    @SerializedName("content")
    public String content;

    @Expose
    @LabelCrypto
    @SerializedName("hostnames")
    public String mHostname;

    @Expose
    @LabelCrypto
    @SerializedName("key")
    public String mPublicKey;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    public String getContent() {
        return content;
    }

    public String getHostname() {
        return mHostname;
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

}
