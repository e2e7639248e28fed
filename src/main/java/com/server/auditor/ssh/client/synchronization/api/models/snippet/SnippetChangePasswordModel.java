/*
 * Carries one snippet for a change-password request: label, script, auto_close, server id, shared
 * flag and a set name fixed to snippet_set. The constructor fills each field once, and the getters
 * return them unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class SnippetChangePasswordModel implements Shareable {
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;
    @SerializedName("label")
    @LabelCrypto
    public String label;
    @SerializedName("script")
    @LabelCrypto
    public String script;
    @SerializedName("auto_close")
    private Boolean autoClose;
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    @Expose
    @SerializedName("set_name")
    private final String mSetName;

    public SnippetChangePasswordModel(final String label, final String script,
                                      final Boolean autoClose, final long id,
                                      final Boolean isShared) {
        // The set name is fixed here, so each instance built through this constructor reports
        // snippet_set.
        mSetName = "snippet_set";
        this.label = label;
        this.script = script;
        this.autoClose = autoClose;
        this.isShared = isShared;
        mIdOnServer = id;
    }

    public Boolean getAutoClose() {
        return autoClose;
    }

    public long getIdOnServer() {
        return mIdOnServer;
    }

    public String getLabel() {
        return label;
    }

    public String getScript() {
        return script;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
