/*
 * Holds the settings of a local shell host (colour scheme, font size, charset, shell path and
 * arguments, startup snippet) and maps them to and from database columns on top of the base sync
 * columns. Every one of these columns is required when reading, since each is looked up with
 * getColumnIndexOrThrow. Nullable columns stay null in memory rather than becoming 0.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/** The settings of a local shell host; its arguments are kept comma separated. */
public class LocalConfigDBModel extends SyncableModel {

    private String mColorScheme;
    private Integer mFontSize;
    private String mCharset;
    private String mLocalShellPath;
    /**
     * The shell arguments split on commas. An argument that itself contains a comma does not
     * survive a round trip: "a,b" saved as one argument reads back as two.
     */
    private String[] mLocalShellArgc;
    private Long mStartupSnippetId;

    public LocalConfigDBModel() {
    }

    public LocalConfigDBModel(Cursor cursor) {
        super(cursor);
        mColorScheme = cursor.getString(cursor.getColumnIndexOrThrow("color_schema"));
        int fontSize = cursor.getColumnIndexOrThrow("font_size");
        // isNull is checked first so that a missing size stays null instead of reading as 0.
        mFontSize = cursor.isNull(fontSize) ? null : cursor.getInt(fontSize);
        mCharset = cursor.getString(cursor.getColumnIndexOrThrow("charset"));
        mLocalShellPath = cursor.getString(cursor.getColumnIndexOrThrow("local_shell_path"));
        String argc = cursor.getString(cursor.getColumnIndexOrThrow("local_shell_argc"));
        // split drops trailing empty strings: "-l,," reads back as ["-l"], while "-l,,x" keeps the
        // empty middle one and gives ["-l", "", "x"].
        mLocalShellArgc = TextUtils.isEmpty(argc) ? null : argc.split(",");
        int snippet = cursor.getColumnIndexOrThrow("start_up_snippet_id");
        mStartupSnippetId = cursor.isNull(snippet) ? null : cursor.getLong(snippet);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("color_schema", mColorScheme);
        values.put("font_size", mFontSize);
        values.put("charset", mCharset);
        values.put("local_shell_path", mLocalShellPath);
        // A null array is stored as null, and an empty array joins to "", which reads back as
        // null, so both end up null after a round trip.
        values.put("local_shell_argc", mLocalShellArgc == null ? null : TextUtils.join(",", mLocalShellArgc));
        values.put("start_up_snippet_id", mStartupSnippetId);
        return values;
    }

    /**
     * Returns the local id boxed as a Long; it is never null, and it is 0 while the row is not
     * saved.
     */
    public Long getId() {
        return mId;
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

    public String getLocalShellPath() {
        return mLocalShellPath;
    }

    public void setLocalShellPath(String localShellPath) {
        mLocalShellPath = localShellPath;
    }

    public String[] getLocalShellArgc() {
        return mLocalShellArgc;
    }

    public void setLocalShellArgc(String[] localShellArgc) {
        mLocalShellArgc = localShellArgc;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        mStartupSnippetId = startupSnippetId;
    }
}
