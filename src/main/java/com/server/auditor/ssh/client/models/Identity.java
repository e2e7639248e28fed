package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.Serializable;

/** The credentials a connection signs in with: user name, password and/or key. */
public class Identity implements Serializable {

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private SshKeyDBModel mSshKey;
    private long mId = -1L;
    private boolean mIsVisible;
    private boolean mIsShared;
    private boolean mIsMultiKey;
    private String mGroupTitle;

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

    /** Sets the local id; null (a copy not saved yet) clears it. */
    public void setId(Long id) {
        mId = id == null ? -1L : id;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean isShared() {
        return mIsShared;
    }

    public void setShared(boolean shared) {
        mIsShared = shared;
    }

    /** Whether the connection signs in with the account's multi-key instead of a key of its own. */
    public boolean isMultiKey() {
        return mIsMultiKey;
    }

    public void setMultiKey(boolean multiKey) {
        mIsMultiKey = multiKey;
    }

    /** The title of the group whose settings the identity is inherited from, if any. */
    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitle = groupTitle;
    }

    /** What an identity signs in with. */
    public enum Type {
        PASSWORD("password"), KEY("key"), KEY_AND_PASSWORD("key and password"), NONE("none");

        private final String label;

        Type(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** Its kind, from what it holds: a password, an SSH key, both or neither. */
    public Type getType() {
        boolean hasPassword = mPassword != null && !mPassword.isEmpty();
        if (mSshKey != null) {
            return hasPassword ? Type.KEY_AND_PASSWORD : Type.KEY;
        }
        return hasPassword ? Type.PASSWORD : Type.NONE;
    }
}
