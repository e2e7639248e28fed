/*
 * Carries an edited host's state, the host, its tags and the host ids until the group ids arrive.
 * invoke casts its single argument to Long[] and passes all five values to the fragment's
 * onRequestGroupSharingWithIds, then returns null as its result.
 */
package com.server.auditor.ssh.client.group.editor;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** The onMoveChainRequired of an edited host: the chained hosts go to the sharing screen first. */
public final class UpdateHostCallback implements Function1 {
    public final GroupEditorState $editorContext;
    public final Host $host;
    public final List $tags;
    public final Long[] $hostIds;
    public final HostFormFragment fragment;

    public UpdateHostCallback(HostFormFragment fragment, GroupEditorState editorContext, Host host, List tags, Long[] hostIds) {
        this.fragment = fragment;
        this.$editorContext = editorContext;
        this.$host = host;
        this.$tags = tags;
        this.$hostIds = hostIds;
    }

    @Override
    public final Object invoke(Object groupIds) {
        // An argument that is not a Long[] throws ClassCastException here.
        this.fragment.onRequestGroupSharingWithIds($editorContext, $host, $tags, $hostIds, (Long[]) groupIds);
        return null;
    }
}
