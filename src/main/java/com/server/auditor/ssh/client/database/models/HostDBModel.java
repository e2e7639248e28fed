/*
 * Holds a host row: address, title, os name, the ids of its optional SSH, Telnet and local configs
 * and of its group, a backspace flag, two date strings, a use counter and the raw server content.
 * The cursor constructor reads each column through CursorValues, so missing columns become null.
 * toContentValues writes every field back on top of SyncableModel's columns. The operating system
 * is kept as free text in mOsName and turned into an OsType by testing each type in declaration
 * order.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import app.terminal.type.OsType;

public class HostDBModel extends SyncableModel {

    /**
     * Set only from a cursor or through setContent; the full constructor leaves it null.
     */
    private String mContent;

    private String mTitle;
    private String mOsName;
    private String mAddress;
    private Long mSshConfigId;
    private Long mTelnetConfigId;
    private Long mLocalConfigId;
    private Long mGroupId;
    private Boolean mBackspaceType;
    private String mInteractionDate;
    private String mRecentConnectionDate;
    private int mUseCounter;

    /**
     * Sets everything except content, the recent connection date and the use counter, which start
     * as null, null and 0.
     */
    public HostDBModel(String title, String osName, String address, Long sshConfigId, Long telnetConfigId,
                       Long localConfigId, Long groupId, Boolean backspaceType, String interactionDate) {
        mTitle = title;
        mOsName = osName;
        mAddress = address;
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mLocalConfigId = localConfigId;
        mGroupId = groupId;
        mBackspaceType = backspaceType;
        mInteractionDate = interactionDate;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        mTitle = CursorValues.string(cursor, "title");
        mOsName = CursorValues.string(cursor, "os_name");
        mAddress = CursorValues.string(cursor, "address");
        mSshConfigId = CursorValues.longValue(cursor, "ssh_config_id");
        mTelnetConfigId = CursorValues.longValue(cursor, "telnet_config_id");
        mLocalConfigId = CursorValues.longValue(cursor, "local_config_id");
        mGroupId = CursorValues.longValue(cursor, "group_id");
        // Stored as an integer; bool maps 0 to false, any other number to true and NULL to null,
        // giving three states.
        mBackspaceType = CursorValues.bool(cursor, "backspace_type");
        mInteractionDate = CursorValues.string(cursor, "interaction_date");
        mRecentConnectionDate = CursorValues.string(cursor, "recent_connection_date");
        Integer useCounter = CursorValues.integer(cursor, "use_counter");
        // A missing or NULL counter reads as 0, so the field can stay a primitive int.
        mUseCounter = useCounter == null ? 0 : useCounter;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("title", mTitle);
        values.put("os_name", mOsName);
        values.put("address", mAddress);
        values.put("ssh_config_id", mSshConfigId);
        values.put("telnet_config_id", mTelnetConfigId);
        values.put("local_config_id", mLocalConfigId);
        values.put("group_id", mGroupId);
        // A null backspace flag is written as NULL, matching the null that bool reads back.
        values.put("backspace_type", mBackspaceType);
        values.put("interaction_date", mInteractionDate);
        values.put("recent_connection_date", mRecentConnectionDate);
        values.put("use_counter", mUseCounter);
        return values;
    }

    /** The operating system read from the host's os name; Unknown where the name matches none. */
    public OsType getOsModelType() {
        if (mOsName != null) {
            // The first type whose match accepts the name is returned, so when two types accept
            // the same name, the one declared first wins.
            for (OsType type : OsType.values()) {
                if (type.match(mOsName)) {
                    return type;
                }
            }
        }
        // Both a null name and a name that no type accepts end here.
        return OsType.Unknown;
    }

    /** Keeps the operating system under its own name, as getOsModelType reads it back. */
    public void setOsModelType(OsType osModelType) {
        // The stored text becomes the constant's name(), which getOsModelType maps back only if
        // that type's match accepts it; a null argument throws NullPointerException.
        mOsName = osModelType.name();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getOsName() {
        return mOsName;
    }

    public void setOsName(String osName) {
        mOsName = osName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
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

    public Long getLocalConfigId() {
        return mLocalConfigId;
    }

    public void setLocalConfigId(Long localConfigId) {
        mLocalConfigId = localConfigId;
    }

    public Long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(Long groupId) {
        mGroupId = groupId;
    }

    /**
     * May be null when the column was absent or NULL, so unboxing the result needs a null check.
     */
    public Boolean getBackspaceType() {
        return mBackspaceType;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public void setInteractionDate(String interactionDate) {
        mInteractionDate = interactionDate;
    }

    public String getRecentConnectionDate() {
        return mRecentConnectionDate;
    }

    /**
     * Boxes the primitive counter, so the result is never null.
     */
    public Integer getUseCounter() {
        return mUseCounter;
    }

    public void setRecentConnectionDate(String recentConnectionDate) {
        mRecentConnectionDate = recentConnectionDate;
    }

    public void setUseCounter(int useCounter) {
        mUseCounter = useCounter;
    }

    /**
     * Each has-test only checks that an id is present; it does not look up whether that config row
     * exists.
     */
    public boolean hasSshConfig() {
        return mSshConfigId != null;
    }

    public boolean hasTelnetConfig() {
        return mTelnetConfigId != null;
    }

    public boolean hasLocalConfig() {
        return mLocalConfigId != null;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
