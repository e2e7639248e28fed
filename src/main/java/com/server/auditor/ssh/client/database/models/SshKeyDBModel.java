/*
 * Holds an SSH key row (label, passphrase, private and public key, key type, creation time and
 * content) and maps it to and from database columns over the base sync columns. Through
 * LocalIdentifiable it also presents the key with the local row id, the label and the key type
 * standing for id, title and description. The need-update-content flag lives only in memory:
 * neither the Cursor constructor nor toContentValues touches it.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.keymanager.LocalIdentifiable;

public class SshKeyDBModel extends SyncableModel implements LocalIdentifiable {

    private String mLabel;
    private String mPassphrase;
    private String mPrivateKey;
    private String mPublicKey;
    private String mKeyType;
    private String mCreatedAt;
    private String mContent;
    /**
     * In memory only; it starts false for every instance, including one read from a cursor, and is
     * never saved.
     */
    private boolean mNeedUpdateContent;

    /**
     * The key type, creation time and content stay null, and the base fields keep their defaults.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String keyType, String createdAt) {
        this(label, passphrase, privateKey, publicKey);
        mKeyType = keyType;
        mCreatedAt = createdAt;
    }

    /**
     * Passes the given server id and status to the base with a null updated_at; the key type and
     * content are left null.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String createdAt, long idOnServer, int status) {
        super(idOnServer, null, status);
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
        mCreatedAt = createdAt;
    }

    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        mLabel = CursorValues.string(cursor, "label");
        mPassphrase = CursorValues.string(cursor, "passphrase");
        mPrivateKey = CursorValues.string(cursor, "private_key");
        mPublicKey = CursorValues.string(cursor, "public_key");
        mKeyType = CursorValues.string(cursor, "key_type");
        mCreatedAt = CursorValues.string(cursor, "created_at");
        mContent = CursorValues.string(cursor, "content");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("label", mLabel);
        values.put("passphrase", mPassphrase);
        values.put("private_key", mPrivateKey);
        values.put("public_key", mPublicKey);
        values.put("key_type", mKeyType);
        values.put("created_at", mCreatedAt);
        // Content is written as held, null included, so a key never given content saves null in
        // that column.
        values.put("content", mContent);
        return values;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(String publicKey) {
        mPublicKey = publicKey;
    }

    public String getKeyType() {
        return mKeyType;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isNeedUpdateContent() {
        return mNeedUpdateContent;
    }

    public void setNeedUpdateContent(boolean needUpdateContent) {
        mNeedUpdateContent = needUpdateContent;
    }

    public void setKeyType(String keyType) {
        mKeyType = keyType;
    }

    /** When the key was made ("yyyy-MM-dd HH:mm:ss"), as created_at keeps it. */
    public String getDateTime() {
        return mCreatedAt;
    }

    /**
     * Writes the same field that getCreatedAt, getDateTime and the created_at column use.
     */
    public void setDateTime(String dateTime) {
        mCreatedAt = dateTime;
    }

    /** The key as the key lists show it: its local id, the label as title, the key type as description. */
    @Override
    public long getLocalId() {
        return mId;
    }

    @Override
    public int getId() {
        // Narrows the long local id to an int, so ids above Integer.MAX_VALUE wrap around;
        // getLocalId keeps the full value.
        return (int) mId;
    }

    @Override
    public String getTitle() {
        return getLabel();
    }

    @Override
    public String getDescription() {
        // Null when the key type was never set, for example for a key built with the four-argument
        // constructor.
        return mKeyType;
    }

    /** The label, as the editors' key row shows a key. */
    @Override
    public String toString() {
        return getLabel();
    }
}
