package com.server.auditor.ssh.client.database.models.config.base;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/** The settings an SSH or Telnet configuration shares: port, colour scheme, font size, charset. */
public abstract class BaseRemoteConfigDBModel extends SyncableModel {

    protected Integer mPort;
    protected String mColorScheme;
    protected Integer mFontSize;
    protected String mCharset;

    protected BaseRemoteConfigDBModel() {
    }

    protected BaseRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        mPort = intOrNull(cursor, "port");
        int colorScheme = cursor.getColumnIndex("color_schema");
        mColorScheme = colorScheme == -1 ? null : cursor.getString(colorScheme);
        mFontSize = intOrNull(cursor, "font_size");
        int charset = cursor.getColumnIndex("charset");
        mCharset = charset == -1 ? null : cursor.getString(charset);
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
        values.put("port", mPort);
        values.put("color_schema", mColorScheme);
        values.put("font_size", mFontSize);
        values.put("charset", mCharset);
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
}
