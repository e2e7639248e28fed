package com.server.auditor.ssh.client.group.editor;

import u.e0.c.a;

public final class ResetHostCallback implements a {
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
