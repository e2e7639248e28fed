/*
 * Base for byte storage keyed by strings and backed by an AppSharedPreferences repository.
 * Subclasses implement the reads, writes and removal, and init may throw key store errors.
 * getBytes2, getBytesOrDefault and removeKey only forward to getBytes and remove.
 */
package com.server.auditor.ssh.client.keystore.storage;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

public abstract class SecureStorage {

    public abstract AppSharedPreferences getRepository();

    /**
     * StorageFactory calls this right after it builds an instance and before returning it.
     */
    public abstract void init() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException;

    public abstract byte[] getBytes(String key, byte[] defaultValue);

    public abstract void remove(String key);

    public abstract void putBytes(String key, byte[] value);

    public byte[] getBytes2(String key, byte[] defaultValue) {
        return getBytes(key, defaultValue);
    }

    public byte[] getBytesOrDefault(String key, byte[] defaultValue) {
        return getBytes(key, defaultValue);
    }

    public void removeKey(String key) {
        remove(key);
    }
}
