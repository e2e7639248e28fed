/*
 * Adapts a no-argument Kotlin function so that invoking it calls onBackStackPopped on the stored
 * fragment and returns null.
 */
package com.server.auditor.ssh.client.group.editor;

import kotlin.jvm.functions.Function0;

public final class ResetHostCallback implements Function0 {
    public final GroupEditorFragment fragment;

    public ResetHostCallback(final GroupEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.onBackStackPopped();
        return null;
    }
}
