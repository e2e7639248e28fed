/*
 * Reads an SSH config from a server answer. It can hold the single @ContentCrypto content string
 * and the individual settings side by side: port, charset, color scheme, mosh and agent flags, and
 * two @LabelCrypto strings. Identity, proxy and startup snippet arrive as WithRecourseId
 * references. Gson fills everything, and only setLocalId and setPort change an instance
 * afterwards.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/** An SSH config as the server returns it in a bulk answer. */
public class SshConfigFullData implements Shareable, CryptoErrorInterface {

    @ContentCrypto
    @SerializedName("content")
    public String content;

    /**
     * Boxed, so an absent "port" stays null rather than 0; setPort can overwrite it after parsing.
     */
    @SerializedName("port")
    private Integer mPort;

    @SerializedName("charset")
    private String mCharset;

    @SerializedName("color_scheme")
    private String mColorScheme;

    @SerializedName("use_mosh")
    private Boolean mUseMosh;

    @SerializedName("agent_forwarding")
    private Boolean mUseAgentForwarding;

    /**
     * Public with no getter: callers read and write this field and mEnvVariables directly.
     */
    @LabelCrypto
    @SerializedName("mosh_server_command")
    public String mMoshServerCommand;

    @LabelCrypto
    @SerializedName("env_variables")
    public String mEnvVariables;

    /**
     * Each of the three references is null when its key is missing from the answer.
     */
    @SerializedName("identity")
    private WithRecourseId mIdentityId;

    @SerializedName("proxycommand")
    private WithRecourseId mProxyId;

    @SerializedName("startup_snippet")
    private WithRecourseId mStartupSnippetId;

    /**
     * Primitive int, so a missing "id" reads as 0.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("local_id")
    private Long mLocalId;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * A missing "is_shared" leaves false, and getShared boxes it, so it never returns null.
     */
    @SerializedName("is_shared")
    private boolean mIsShared;

    public String getContent() {
        return content;
    }

    public Integer getPort() {
        return mPort;
    }

    public String getCharset() {
        return mCharset;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public Boolean getUseMosh() {
        return mUseMosh;
    }

    public Boolean getUseAgentForwarding() {
        return mUseAgentForwarding;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }

    public WithRecourseId getProxyId() {
        return mProxyId;
    }

    public WithRecourseId getStartupSnippetId() {
        return mStartupSnippetId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public Boolean getShared() {
        return mIsShared;
    }

    public void setLocalId(Long mLocalId) {
        this.mLocalId = mLocalId;
    }

    public void setPort(Integer mPort) {
        this.mPort = mPort;
    }
}
