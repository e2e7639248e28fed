/*
 * Holds a group row: the raw server content, the title, the parent group id and optional SSH and
 * Telnet config ids. The cursor constructor reads these and toContentValues writes them on top of
 * SyncableModel's columns. Beside them, the model carries values that are never read from or
 * written to the table: the parent group model, the SSH and Telnet properties and a nested host
 * count. These stay unset until a caller fills them through their setters.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class GroupDBModel extends SyncableModel {

    /**
     * Neither plain constructor sets this, so a new group writes a null content until setContent
     * is called.
     */
    private String mContent;

    private String mTitle;
    private Long mParentGroupId;
    private Long mSshConfigId;
    private Long mTelnetConfigId;

    private GroupDBModel mParentGroupDBModel;
    private SshProperties mSshConfig;
    private TelnetProperties mTelnetConfig;
    private int mCountAllNestedHosts;

    public GroupDBModel(String title) {
        // A top-level group with no parent and no SSH or Telnet config of its own.
        this(title, null, null, null);
    }

    /**
     * Any of the ids may be null, and the title is kept as given, null included.
     */
    public GroupDBModel(String title, Long parentGroupId, Long sshConfigId, Long telnetConfigId) {
        mTitle = title;
        mParentGroupId = parentGroupId;
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
    }

    public GroupDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        mTitle = CursorValues.string(cursor, "title");
        // A null id means no parent or no config; CursorValues turns an absent or NULL column into
        // null rather than 0.
        mParentGroupId = CursorValues.longValue(cursor, "parent_group_id");
        mSshConfigId = CursorValues.longValue(cursor, "ssh_config_id");
        mTelnetConfigId = CursorValues.longValue(cursor, "telnet_config_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("title", mTitle);
        // ContentValues.put with a null Long stores NULL, so clearing an id through its setter
        // clears the column on save.
        values.put("parent_group_id", mParentGroupId);
        values.put("ssh_config_id", mSshConfigId);
        values.put("telnet_config_id", mTelnetConfigId);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Long getParentGroupId() {
        return mParentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        mParentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        mTelnetConfigId = telnetConfigId;
    }

    public GroupDBModel getParentGroupDBModel() {
        return mParentGroupDBModel;
    }

    public void setParentGroupDBModel(GroupDBModel parentGroupDBModel) {
        mParentGroupDBModel = parentGroupDBModel;
    }

    public SshProperties getSshConfig() {
        return mSshConfig;
    }

    public void setSshConfig(SshProperties sshConfig) {
        mSshConfig = sshConfig;
    }

    public TelnetProperties getTelnetConfig() {
        return mTelnetConfig;
    }

    public void setTelnetConfig(TelnetProperties telnetConfig) {
        mTelnetConfig = telnetConfig;
    }

    public int getCountAllNestedHosts() {
        return mCountAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        mCountAllNestedHosts = countAllNestedHosts;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
