package com.server.auditor.ssh.client.database.models.config.base;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/** The settings an SSH or Telnet configuration shares: port, colour scheme, font size, charset. */
public abstract class BaseRemoteConfigDBModel extends SyncableModel {

    private String mContent;

    protected Integer mPort;
    protected String mColorScheme;
    protected Integer mFontSize;
    protected String mCharset;
    private Long mIdentityId;
    private boolean mNeedUpdateContent;
    private Boolean mIsCursorBlink;

    protected BaseRemoteConfigDBModel() {
    }

    protected BaseRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        int content = cursor.getColumnIndex("content");
        mContent = content == -1 ? null : cursor.getString(content);
        mPort = intOrNull(cursor, "port");
        int colorScheme = cursor.getColumnIndex("color_schema");
        mColorScheme = colorScheme == -1 ? null : cursor.getString(colorScheme);
        mFontSize = intOrNull(cursor, "font_size");
        int charset = cursor.getColumnIndex("charset");
        mCharset = charset == -1 ? null : cursor.getString(charset);
        mIdentityId = longOrNull(cursor, "identity_id");
    }

    protected static Integer intOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static Long longOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("port", mPort);
        values.put("color_schema", mColorScheme);
        values.put("font_size", mFontSize);
        values.put("charset", mCharset);
        values.put("identity_id", mIdentityId);
        return values;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * The identity kept on the configuration itself (identity_id), as older versions linked it; new
     * configurations link it through the ssh_config_identity and telnet_config_identity tables.
     */
    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }

    /** Whether the content must be written again (v5) before the item is sent; not stored. */
    public boolean isNeedUpdateContent() {
        return mNeedUpdateContent;
    }

    public void setNeedUpdateContent(boolean needUpdateContent) {
        mNeedUpdateContent = needUpdateContent;
    }

    /** Whether the cursor blinks; the schema has no column for it, so it is not stored. */
    public Boolean isCursorBlink() {
        return mIsCursorBlink;
    }

    public void setIsCursorBlink(Boolean isCursorBlink) {
        mIsCursorBlink = isCursorBlink;
    }
}
