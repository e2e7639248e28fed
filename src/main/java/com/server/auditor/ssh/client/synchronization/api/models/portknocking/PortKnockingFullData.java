/*
 * Models one port-knocking record with every field either bulk shape can carry: the older label
 * and knocking strings and the newer content string. It also holds the server id, local id, update
 * time, shared flag and linked host. Gson fills each field by its JSON name, and every method only
 * reads a field, so the class holds no logic of its own.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class PortKnockingFullData implements Shareable, CryptoErrorInterface {
    @SerializedName("label")
    @LabelCrypto
    public String label;
    @SerializedName("knocking")
    @LabelCrypto
    public String knocking;
    @SerializedName("content")
    @ContentCrypto
    public String content;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    /**
     * id is a primitive int, so a payload without it leaves 0, whereas localId is a Long and stays
     * null.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("local_id")
    private Long localId;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("host")
    private WithRecourseId host;

    public String getContent() {
        return content;
    }

    public WithRecourseId getHost() {
        return host;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getKnocking() {
        return knocking;
    }

    public String getLabel() {
        return label;
    }

    public Long getLocalId() {
        return localId;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the same updated_at value as getUpdatedAt.
     */
    public String getUpdatedTime() {
        return updatedAt;
    }
}
