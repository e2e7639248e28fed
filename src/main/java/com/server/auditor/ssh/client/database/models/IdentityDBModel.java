/*
 * Holds one identity row (title, username, password, an optional key link by local id, and
 * visibility) and moves it between the database and memory. The Cursor constructor reads the
 * columns, and toContentValues writes them back under the same names, on top of the sync columns
 * from SyncableModel. convertToIdentity builds the in-memory Identity that connections use and
 * looks up the linked key while doing so. A new identity keeps the base defaults (local id 0,
 * server id -1, changed locally) until a save or a sync sets them.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.models.Identity;

public class IdentityDBModel extends SyncableModel {

    private String mContent;

    private String mTitle;
    private String mUsername;
    private String mPassword;
    /**
     * Local id of the linked key row, or null when the identity has no key; convertToIdentity
     * looks the key up by it.
     */
    private Long mSshKeyId;
    private boolean mIsVisible;

    public IdentityDBModel() {
    }

    /**
     * Leaves mSshKeyId and mContent null, so a row saved from here has no key link and no content
     * until they are set.
     */
    public IdentityDBModel(String username, String password, String title, boolean isVisible) {
        mUsername = username;
        mPassword = password;
        mTitle = title;
        mIsVisible = isVisible;
    }

    public IdentityDBModel(String username, String password, String title, Long sshKeyId, boolean isVisible) {
        this(username, password, title, isVisible);
        mSshKeyId = sshKeyId;
    }

    /**
     * Reads the row at the cursor's current position; the base constructor throws if the cursor
     * has no _id column.
     */
    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        mTitle = CursorValues.string(cursor, "title");
        mUsername = CursorValues.string(cursor, "username");
        mPassword = CursorValues.string(cursor, "password");
        mSshKeyId = CursorValues.longValue(cursor, "ssh_key_id");
        Boolean visible = CursorValues.bool(cursor, "is_visible");
        // A null from CursorValues.bool is taken as false, so the primitive field is never unboxed
        // from null.
        mIsVisible = visible != null && visible;
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the base values, so each save also writes id_on_server, updated_at, status
        // and is_shared; the keys here must match those the Cursor constructor reads, or a round
        // trip loses the field.
        ContentValues values = super.toContentValues();
        values.put("content", mContent);
        values.put("title", mTitle);
        values.put("username", mUsername);
        values.put("password", mPassword);
        values.put("ssh_key_id", mSshKeyId);
        values.put("is_visible", mIsVisible);
        return values;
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

    public Long getSshKeyId() {
        return mSshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        mSshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    /** The identity a connection signs in with, with its key read from the vault. */
    public Identity convertToIdentity() {
        // With no key id, no lookup runs and the Identity gets a null key; otherwise each call
        // reads the key row again through the content resolver, on the calling thread.
        SshKeyDBModel sshKey = mSshKeyId == null ? null
                : new SshKeyDBAdapter(TermiusApplication.getAppContext().getContentResolver()).getItemByLocalId(mSshKeyId);
        Identity identity = new Identity(mTitle, mUsername, mPassword, sshKey, mId, mIsVisible);
        // The shared flag is not among the Identity constructor's arguments, so it is copied over
        // separately.
        identity.setShared(mIsShared);
        return identity;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
