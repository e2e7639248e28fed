/*
 * Gson model of a complete telnet config record: ContentCrypto content, port, charset, color
 * scheme, identity reference, update time, sharing flag, server id and local id, each read through
 * a getter. Port, charset, color scheme and local id also have setters, so callers can fill or
 * replace them after parsing. The other fields only change through Gson.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class TelnetConfigFullData implements Shareable, CryptoErrorInterface {
    @ContentCrypto
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("port")
    private Integer mPort;
    @Expose
    @SerializedName("charset")
    private String mCharset;
    @Expose
    @SerializedName("color_scheme")
    private String mColorScheme;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    /**
     * Primitive int, so a record without "id" reads back as 0 rather than null.
     */
    @Expose
    @SerializedName("id")
    private int mId;
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;
    /**
     * The identity is a nested WithRecourseId object rather than a bare number, and it stays null
     * when the JSON has no "identity".
     */
    @Expose
    @SerializedName("identity")
    private WithRecourseId mIdentityId;

    public String getCharset() {
        return mCharset;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }


    public Long getLocalId() {
        return mLocalId;
    }

    public Integer getPort() {
        return mPort;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }


    /**
     * This setter and the ones below overwrite values that Gson otherwise fills only from the
     * matching JSON keys.
     */
    public void setCharset(String charset) {
        mCharset = charset;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }


    /**
     * Local id is a boxed Long, so passing null clears it.
     */
    public void setLocalId(Long localid) {
        mLocalId = localid;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

}
