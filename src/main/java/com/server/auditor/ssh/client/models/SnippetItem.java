package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/** A snippet to run: its title, its script, its local id, and whether it is sent with a new line (by default it is). */
public class SnippetItem extends SerializedParcelable {

    private String mTitle;
    private String mScript;
    private final long mId;
    private boolean mExecute;
    private boolean mIsShared;
    private boolean mCloseAfterRun;

    public SnippetItem(String title, String script, long id) {
        mTitle = title;
        mScript = script;
        mId = id;
        mExecute = true;
    }

    public SnippetItem(String title, String script, long id, boolean execute) {
        this(title, script, id);
        mExecute = execute;
    }

    /** A script that no saved snippet holds. */
    public SnippetItem(String script, long id) {
        this(null, script, id);
    }

    public SnippetItem(SnippetItem other) {
        this(other.mTitle, other.mScript, other.mId, other.mExecute);
        mIsShared = other.mIsShared;
        mCloseAfterRun = other.mCloseAfterRun;
    }

    public SnippetItem(SnippetDBModel snippet) {
        this(snippet.getTitle(), snippet.getExpression(), snippet.getIdInDatabase());
        mIsShared = snippet.isShared();
        mCloseAfterRun = snippet.getCloseAfterRunDefault();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getScript() {
        return mScript;
    }

    public void setScript(String script) {
        mScript = script;
    }

    public long getId() {
        return mId;
    }

    /** Whether running the snippet closes its session once done (the snippet's default). */
    public boolean isCloseAfterRun() {
        return mCloseAfterRun;
    }

    public boolean isShared() {
        return mIsShared;
    }

    public boolean isExecute() {
        return mExecute;
    }

    public void setExecute(boolean execute) {
        mExecute = execute;
    }
}
