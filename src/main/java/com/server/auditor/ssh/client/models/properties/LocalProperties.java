package com.server.auditor.ssh.client.models.properties;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.SnippetItem;

/** Settings of a local shell: its path, its arguments (kept space separated) and a startup snippet. */
public class LocalProperties extends ConnectionProperties {

    private String mLocalPath;
    private String mLocalArgv;

    public LocalProperties() {
    }

    public LocalProperties(String localPath) {
        mLocalPath = localPath;
    }

    public LocalProperties(LocalProperties other) {
        this(other.mDbId, other.mColorScheme, other.mFontSize, other.mCharset, other.mStartupSnippet,
                other.mLocalPath, other.mLocalArgv);
    }

    public LocalProperties(Long dbId, String colorScheme, Integer fontSize, String charset,
                           SnippetItem startupSnippet, String localPath, String localArgv) {
        super(dbId, colorScheme, fontSize, charset);
        mStartupSnippet = startupSnippet;
        mLocalPath = localPath;
        mLocalArgv = localArgv;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String[] getLocalArgv() {
        return TextUtils.isEmpty(mLocalArgv) ? new String[0] : mLocalArgv.split(" ");
    }
}
