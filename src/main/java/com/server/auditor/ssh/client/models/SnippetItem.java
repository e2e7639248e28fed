package com.server.auditor.ssh.client.models;

public class SnippetItem {

    private String mTitle;
    private String mScript;
    private final long mId;
    private boolean mExecute;

    public SnippetItem(String title, String script, long id) {
        mTitle = title;
        mScript = script;
        mId = id;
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

    public boolean isExecute() {
        return mExecute;
    }

    public void setExecute(boolean execute) {
        mExecute = execute;
    }
}
