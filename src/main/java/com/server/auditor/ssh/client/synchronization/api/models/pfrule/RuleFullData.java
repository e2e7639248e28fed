/*
 * Holds a port-forwarding rule as read back from the sync API. It has server and local ids,
 * creation and update times, a content string, and the separate type, hostname, host reference,
 * bound address, ports, label and shared flag. No constructor or setter is declared, so the
 * private fields are filled by reflection, as in Gson deserialization, and read through the
 * getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class RuleFullData implements Shareable, CryptoErrorInterface {

    /**
     * Primitive, so a missing id reads as 0, whereas the boxed mLocalId reads as null.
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
    @SerializedName("created_at")
    private String mCreatedAt;

    @Expose
    @SerializedName("pf_type")
    public String mType;

    @Expose
    @LabelCrypto
    @SerializedName("hostname")
    public String mHost;

    /**
     * Kept separate from mHost: the JSON key host holds a WithRecourseId object, while the key
     * hostname holds the mHost string.
     */
    @Expose
    @SerializedName("host")
    private WithRecourseId mHostId;

    @Expose
    @SerializedName("bound_address")
    private String mBoundAddress;

    /**
     * The ports are boxed, so their getters return null when the response omits them, and unboxing
     * that null into an int throws NullPointerException.
     */
    @Expose
    @SerializedName("local_port")
    private Integer mLocalPort;

    @Expose
    @SerializedName("remote_port")
    private Integer mRemotePort;

    /**
     * Unlike content, the label uses the UNCHANGED decryption fallback.
     */
    @ContentCrypto(decryptionFallback = DecryptionFallback.UNCHANGED)
    @SerializedName("label")
    public String mLabel;

    /**
     * Boxed, so getShared returns null when is_shared is absent or null in the response.
     */
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    public String getBoundAddress() {
        return mBoundAddress;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getHost() {
        return mHost;
    }

    public WithRecourseId getHostId() {
        return mHostId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public Integer getLocalPort() {
        return mLocalPort;
    }

    public Integer getRemotePort() {
        return mRemotePort;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getType() {
        return mType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

}
