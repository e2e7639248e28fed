package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/** The credentials a connection signs in with: user name, password and/or key. */
public class Identity {

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private SshKeyDBModel mSshKey;
    private long mId = -1L;
    private boolean mIsVisible;

    public Identity() {
    }

    public Identity(String username, String password, SshKeyDBModel sshKey, boolean isVisible) {
        this(null, username, password, sshKey, -1L, isVisible);
    }

    public Identity(String title, String username, String password, SshKeyDBModel sshKey, long id,
                    boolean isVisible) {
        mTitle = title;
        mUsername = username;
        mPassword = password;
        mSshKey = sshKey;
        mId = id;
        mIsVisible = isVisible;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public SshKeyDBModel getSshKey() {
        return mSshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        mSshKey = sshKey;
    }

    public long getId() {
        return mId;
    }

    public boolean isVisible() {
        return mIsVisible;
    }
}
