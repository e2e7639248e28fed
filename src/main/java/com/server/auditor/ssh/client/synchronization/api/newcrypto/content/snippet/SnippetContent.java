/*
 * Holds a snippet's label, script text, auto-close flag and version as Gson maps them to the
 * item's JSON content. The fields are set once by a constructor and read through getters.
 */
package com.server.auditor.ssh.client.synchronization.api.newcrypto.content.snippet;

import com.google.gson.annotations.SerializedName;

/** The fields of the item inside its encrypted content (v5), under the names of its v3 bulk form. */
public final class SnippetContent {

    @SerializedName("label")
    private final String label;

    @SerializedName("script")
    private final String script;

    /**
     * The flag is a Boolean rather than a boolean, so it can be absent (null), and callers must
     * handle three states.
     */
    @SerializedName("auto_close")
    private final Boolean autoClose;

    @SerializedName("version")
    private final int version;

    public SnippetContent(String label, String script, Boolean autoClose, int version) {
        this.label = label;
        this.script = script;
        this.autoClose = autoClose;
        this.version = version;
    }

    /**
     * Stores version 1 for newly built content.
     */
    public SnippetContent(String label, String script, Boolean autoClose) {
        this(label, script, autoClose, 1);
    }

    public String getLabel() {
        return label;
    }

    public String getScript() {
        return script;
    }

    public Boolean getAutoClose() {
        return autoClose;
    }

    public int getVersion() {
        return version;
    }
}
