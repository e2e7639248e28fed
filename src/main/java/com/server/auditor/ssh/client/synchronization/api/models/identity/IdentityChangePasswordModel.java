/*
 * Holds one identity's username, label and password marked @LabelCrypto, with its visibility and
 * shared flags and server id, under a fixed set name for JSON output.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class IdentityChangePasswordModel implements Shareable {

    /**
     * Has a constant initializer, so every instance serializes set_name as identity_set.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "identity_set";

    @LabelCrypto
    @Expose
    @SerializedName("username")
    public String mUsername;

    @LabelCrypto
    @Expose
    @SerializedName("label")
    public String mLabel;

    @LabelCrypto
    @Expose
    @SerializedName("password")
    public String mPassword;

    @SerializedName("is_visible")
    private Boolean mIsVisible;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * The primitive idVisible is boxed into mIsVisible, so that field is never null here. isShared
     * is kept as given and may be null, and getShared returns it unchanged. remoteId becomes the
     * id key.
     */
    public IdentityChangePasswordModel(String username, String label, String password, boolean idVisible,
                                       long remoteId, Boolean isShared) {
        mUsername = username;
        mLabel = label;
        mPassword = password;
        mIsVisible = idVisible;

        this.isShared = isShared;
        mIdOnServer = remoteId;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
