/*
 * Adapts a one-argument Kotlin function into a call to the fragment's handleSaveResult. It passes
 * the sync manager and group captured at construction plus the argument cast to Boolean. invoke
 * always returns null, and a non-Boolean argument makes the cast throw.
 */
package com.server.auditor.ssh.client.group.editor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.utils.groupasync.GroupSyncManager;

import kotlin.jvm.functions.Function1;

public final class SharingResultCallback implements Function1 {
    public final GroupSyncManager callback;
    public final GroupDBModel group;
    public final GroupEditorFragment fragment;

    public SharingResultCallback(final GroupEditorFragment fragment,
                             final GroupSyncManager callback,
                             final GroupDBModel group) {
        this.fragment = fragment;
        this.callback = callback;
        this.group = group;
    }

    @Override
    public final Object invoke(Object p1) {
        this.fragment.handleSaveResult(this.callback, this.group, ((Boolean) p1));
        return null;
    }
}
