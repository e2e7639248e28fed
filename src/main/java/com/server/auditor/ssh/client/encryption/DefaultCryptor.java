package com.server.auditor.ssh.client.encryption;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app keeps on the device only (multi-key names and user names, passwords moved
 * from the old data scheme) with a key of this device: AES-256-GCM under a random key made on first
 * use and kept in the app's secure storage. A cipher text is Base64 of the 12-byte IV followed by
 * the sealed bytes. A value that is no such cipher text (written before it was encrypted, or under
 * another device's key) is given back as it is.
 */
public final class DefaultCryptor implements StringCipher {

    /** "local_data_key" */
    private static final String KEY_NAME = "6C6F63616C5F646174615F6B6579";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecureStorage storage;

    public DefaultCryptor() {
        this(AppSettings.getInstance().getSecureStorage());
    }

    public DefaultCryptor(SecureStorage storage) {
        this.storage = storage;
    }

    private synchronized SecretKeySpec key() {
        byte[] key = storage.getBytes(KEY_NAME, new byte[0]);
        if (key.length != 32) {
            key = new byte[32];
            new SecureRandom().nextBytes(key);
            storage.putBytes(KEY_NAME, key);
        }
        return new SecretKeySpec(key, "AES");
    }

    @NonNull
    @Override
    public String encrypt(@NonNull String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    public String decrypt(@NonNull String encryptedValue) {
        try {
            byte[] in = Base64.decode(encryptedValue, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return encryptedValue;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return encryptedValue;
        }
    }
}
