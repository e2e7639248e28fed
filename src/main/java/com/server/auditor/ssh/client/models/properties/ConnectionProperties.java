package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.io.Serializable;

/**
 * Settings every kind of connection has: its config's local id, colour scheme, font size, charset
 * and the snippet run at start (none for Telnet).
 */
public abstract class ConnectionProperties implements Serializable {

    protected Long mDbId;
    protected String mColorScheme;
    protected Integer mFontSize;
    protected String mCharset;
    protected SnippetItem mStartupSnippet;
    protected boolean mNeedShowTerminal = true;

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

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public SnippetItem getStartupSnippet() {
        return mStartupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        mStartupSnippet = startupSnippet;
    }

    /** Whether the terminal screen opens once connected (not for a snippet run in the background). */
    public boolean isNeedShowTerminal() {
        return mNeedShowTerminal;
    }

    public void setNeedShowTerminal(boolean needShowTerminal) {
        mNeedShowTerminal = needShowTerminal;
    }

    /** Takes from the settings of the host's group the colour scheme, font size and charset it does not set itself. */
    public void patchConfig(SshProperties group) {
        if (mColorScheme == null) {
            mColorScheme = group.getColorScheme();
        }
        if (mFontSize == null) {
            mFontSize = group.getFontSize();
        }
        if (mCharset == null) {
            mCharset = group.getCharset();
        }
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }
}
