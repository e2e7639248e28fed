package com.server.auditor.ssh.client.group.editor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * What a host or group editor holds while the user edits it, shared by the editor's sections.
 * {@code id} is -1 for an item that is not saved yet; {@code shared} holds the backspace type
 * (as the host and group editors fill it), the local terminal editor its host's sharing; {@code parentAlias} the
 * local path of a local terminal.
 */
public class GroupEditorState {
    public long id = -1L;
    public String title;
    public String alias;
    public String parentAlias;
    public GroupDBModel parentGroup;
    public Boolean shared = false;
    public boolean sharedFlag;
    public List<TagDBModel> tags = new ArrayList<>();
    public SshProperties sshProperties;
    public TelnetProperties telnetProperties;
    public LocalProperties localProperties;
    public ChainingHost chainingHost;
}
