package com.server.auditor.ssh.client;

/**
 * The attribute sets that custom views read with obtainStyledAttributes, in the order of their
 * indexes: IdentityEditorLayout reads index 0 (keyLayoutVisible) and 1 (identityLayoutVisible).
 */
public final class Styleables {

    public static final int[] IdentityEditorLayout = {
            R.attr.identityEditorKeyVisible,
            R.attr.identityEditorRowVisible
    };

    private Styleables() {
    }
}
