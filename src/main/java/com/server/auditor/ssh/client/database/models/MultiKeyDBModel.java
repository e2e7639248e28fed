/*
 * Database model for a multi-key record whose name and username are kept encrypted in storage: the
 * Cursor constructor decrypts them with a DefaultCryptor and toContentValues encrypts them again.
 * Content is stored as plain text alongside the base SyncableModel columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.encryption.DefaultCryptor;
import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;

public final class MultiKeyDBModel extends SyncableModel {

    private String mContent;


    private String name;
    private String username;

    /**
     * Used in both directions, so the stored name and username columns hold ciphertext while the
     * fields in memory hold plain text.
     */
    private final StringCipher sCryptor = new DefaultCryptor();

    /**
     * Builds a record without content, so mContent stays null and toContentValues writes it as
     * null.
     */
    public MultiKeyDBModel(String name, String username, long id,
                           String updatedAt, int status) {
        super(id, updatedAt, status);
        this.name = name;
        this.username = username;
    }

    public MultiKeyDBModel(Cursor cursor) {
        super(cursor);
        mContent = CursorValues.string(cursor, "content");
        int nameColumn = cursor.getColumnIndex("name");
        int usernameColumn = cursor.getColumnIndex("username");

        // A NULL column is not passed to decrypt and leaves the field null.
        if (!cursor.isNull(nameColumn)) {
            name = sCryptor.decrypt(cursor.getString(nameColumn));
        }
        if (!cursor.isNull(usernameColumn)) {
            username = sCryptor.decrypt(cursor.getString(usernameColumn));
        }
    }

    public final String getName() {
        return name;
    }

    public final String getUsername() {
        return username;
    }

    public final void setName(String str) {
        name = str;
    }

    public final void setUsername(String str) {
        username = str;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("content", mContent);
        String str = name;
        // A null name or username is left out of the values, so an update keeps the stored column
        // instead of clearing it.
        if (str != null) {
            cv.put("name", sCryptor.encrypt(str));
        }
        String str2 = username;
        if (str2 != null) {
            cv.put("username", sCryptor.encrypt(str2));
        }
        return cv;
    }

    /** The item's content (v5) as the server last sent it; its unknown fields are kept when it is sent back. */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
