/*
 * Gson model of a complete tag record: LabelCrypto label, ContentCrypto content, update time,
 * sharing flag, server id and local id, each read through a getter. Only the local id has a
 * setter, so a caller can attach a database id after the record is parsed.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class TagFullData implements Shareable, CryptoErrorInterface {

    @LabelCrypto
    @SerializedName("label")
    public String label;
    @ContentCrypto
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    /**
     * Server id is a primitive int, so a record without "id" reads back as 0.
     */
    @Expose
    @SerializedName("id")
    private int mId;
    /**
     * Local id is a boxed Long and stays null unless the JSON has "local_id" or setLocalId is
     * called.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public String getContent() {
        return content;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getLabel() {
        return label;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setLocalId(Long localId) {
        mLocalId = localId;
    }
}
