/*
 * Holds a local shell's settings on top of the common look settings and turns them into the
 * database row. The shell's arguments are kept as one space-separated string: getLocalArgv splits
 * it for use, and toDBModel writes that array into the row.
 */
package com.server.auditor.ssh.client.models.properties;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

/** Settings of a local shell: its path, its arguments (kept space separated) and a startup snippet. */
public class LocalProperties extends ConnectionProperties {

    private String mLocalPath;
    /**
     * One string with arguments separated by single spaces; UsedHost builds it from a stored
     * comma-joined value by turning each comma into a space.
     */
    private String mLocalArgv;

    public LocalProperties() {
    }

    public LocalProperties(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * The seven-argument constructor leaves mNeedShowTerminal at true, so the copy sets it
     * afterwards to keep a false value.
     */
    public LocalProperties(LocalProperties other) {
        this(other.mDbId, other.mColorScheme, other.mFontSize, other.mCharset, other.mStartupSnippet,
                other.mLocalPath, other.mLocalArgv);
        mNeedShowTerminal = other.mNeedShowTerminal;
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

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * Splits on each single space: "-l -i" gives ["-l", "-i"], while null or "" gives an empty
     * array instead of [""].
     */
    public String[] getLocalArgv() {
        return TextUtils.isEmpty(mLocalArgv) ? new String[0] : mLocalArgv.split(" ");
    }

    /** The row these settings are saved as; the startup snippet by its local id, if it is a saved one. */
    public LocalConfigDBModel toDBModel() {
        LocalConfigDBModel model = new LocalConfigDBModel();
        if (mDbId != null) {
            model.setIdInDatabase(mDbId);
        }
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        model.setLocalShellPath(mLocalPath);
        // Stores null rather than an empty array when there are no arguments.
        model.setLocalShellArgc(TextUtils.isEmpty(mLocalArgv) ? null : getLocalArgv());
        // Only a positive id links a saved snippet; UsedHost builds history snippets with id -1,
        // so those are left unlinked here.
        model.setStartupSnippetId(mStartupSnippet == null || mStartupSnippet.getId() <= 0 ? null : mStartupSnippet.getId());
        return model;
    }
}
