/*
 * Kotlin one-argument function object that holds a host form's editor state, host and tags. When
 * invoked, it passes them to the fragment's onRequestGroupSharing together with its argument cast
 * to Long[], then returns null.
 */
package com.server.auditor.ssh.client.host;

import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import com.server.auditor.ssh.client.group.editor.HostFormFragment;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class GroupSharingCallback implements Function1 {
    public final GroupEditorState $editorContext;
    public final Host $host;
    public final List $tags;
    public final HostFormFragment fragment;

    public GroupSharingCallback(HostFormFragment fragment, GroupEditorState editorContext, Host host, List tags) {
        this.fragment = fragment;
        this.$editorContext = editorContext;
        this.$host = host;
        this.$tags = tags;
    }

    @Override
    public final Object invoke(Object groupIds) {
        // An argument that is not a Long[] throws ClassCastException here.
        this.fragment.onRequestGroupSharing($editorContext, $host, $tags, (Long[])groupIds);
        return null;
    }
}
