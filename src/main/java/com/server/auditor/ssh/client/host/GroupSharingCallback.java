package com.server.auditor.ssh.client.host;

import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class GroupSharingCallback implements Function1 {
    public final GroupEditorState $editorContext;
    public final Host $host;
    public final List $tags;
    public final DuplicateHostFragment fragment;

    public GroupSharingCallback(DuplicateHostFragment fragment, GroupEditorState editorContext, Host host, List tags) {
        this.fragment = fragment;
        this.$editorContext = editorContext;
        this.$host = host;
        this.$tags = tags;
    }

    @Override
    public final Object invoke(Object groupIds) {
        this.fragment.onGroupsSelected($editorContext, $host, $tags, (Long[])groupIds);
        return null;
    }
}
