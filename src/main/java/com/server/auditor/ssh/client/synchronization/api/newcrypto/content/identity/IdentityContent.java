/*
 * Holds an identity's label, user name, password and visibility flag plus a version number. All of
 * them are final and read through getters, so an instance never changes after construction.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.identity;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class IdentityContent {

    @SerializedName("label")
    private final String label;

    @SerializedName("username")
    private final String username;

    @SerializedName("password")
    private final String password;

    @SerializedName("is_visible")
    private final Boolean isVisible;

    /**
     * A plain int that the caller supplies, or 1 when the four-argument constructor is used.
     */
    @SerializedName("version")
    private final int version;

    public IdentityContent(String label, String username, String password, Boolean isVisible, int version) {
        this.label = label;
        this.username = username;
        this.password = password;
        this.isVisible = isVisible;
        this.version = version;
    }

    /**
     * Delegates with version 1, so new IdentityContent("a", "b", "c", true).getVersion() returns
     * 1.
     */
    public IdentityContent(String label, String username, String password, Boolean isVisible) {
        this(label, username, password, isVisible, 1);
    }

    public String getLabel() {
        return label;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the boxed flag as stored, which is null when the caller passed null.
     */
    public Boolean getVisible() {
        return isVisible;
    }

    public int getVersion() {
        return version;
    }
}
