package com.server.auditor.ssh.client.models.properties;

/** Settings every kind of connection has: its config's local id, colour scheme, font size and charset. */
public abstract class ConnectionProperties {

    protected Long mDbId;
    protected String mColorScheme;
    protected Integer mFontSize;
    protected String mCharset;

    protected ConnectionProperties() {
    }

    protected ConnectionProperties(Long dbId, String colorScheme, Integer fontSize, String charset) {
        mDbId = dbId;
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mCharset = charset;
    }

    public Long getDbId() {
        return mDbId;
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

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }
}
