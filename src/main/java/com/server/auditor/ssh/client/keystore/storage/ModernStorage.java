/*
 * Implements SecureStorage's byte store with an AES-256 key that init creates once in the
 * AndroidKeyStore for GCM without padding. putBytes lets the cipher pick a fresh IV for every
 * write and stores it in front of the ciphertext. getBytes splits that record apart and decrypts
 * with the same IV, and GCM's 128-bit tag makes any change to the stored text fail decryption.
 * init must run first, since createCipher reads keyEntry.
 */
package com.server.auditor.ssh.client.keystore.storage;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Storage for Android M and above: each value is encrypted with an AES-GCM key kept in the
 * AndroidKeyStore and saved in the preferences as Base64 of [iv size][iv][encrypted data].
 */
public final class ModernStorage extends SecureStorage {
    private static final String ALIAS = "termius_secret_key_api23_v1";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    @NonNull
    private final KeyStore keyStore;
    @NonNull
    private final AppSharedPreferences repository;
    private KeyStore.SecretKeyEntry keyEntry;

    public ModernStorage(@NonNull KeyStore keyStore, @NonNull AppSharedPreferences keyValueRepository) {
        this.keyStore = keyStore;
        this.repository = keyValueRepository;
    }

    @Override
    @NonNull
    public AppSharedPreferences getRepository() {
        return repository;
    }

    @Override
    public void init() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException {
        // AES keys in the AndroidKeyStore need KeyGenParameterSpec, which exists only from Android
        // M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new IllegalStateException("AES cipher in AndroidKeyStore supports only on Android M and above.");
        }
        // The key is made only when the alias is missing, so earlier values stay readable.
        if (!keyStore.isKeyEntry(ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            generator.generateKey();
        }
        keyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(ALIAS, null);
        // A trial encrypt-mode init checks the key before any value is stored. Failures become the
        // unchecked KeyStorageException.
        try {
            createCipher(Cipher.ENCRYPT_MODE, null);
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("The storage key cannot encrypt: " + e.getMessage());
        }
    }

    @Override
    @NonNull
    public byte[] getBytes(@NonNull String key, @NonNull byte[] defaultValue) {
        String stored = repository.getString(CharBytesConverter.toPreferenceKey(key), "");
        // Missing and empty entries give defaultValue.
        if (stored == null || stored.length() == 0) {
            return defaultValue;
        }
        try {
            byte[] packed = Base64.decode(stored, Base64.NO_WRAP);
            // Record layout, for a 12-byte IV and a 5-byte value: byte 0 holds 12, bytes 1 to 12
            // hold the IV, and the remaining 21 bytes hold the 5 encrypted bytes plus the 16-byte
            // tag.
            int ivSize = packed[0];
            byte[] iv = Arrays.copyOfRange(packed, 1, 1 + ivSize);
            byte[] encrypted = Arrays.copyOfRange(packed, 1 + ivSize, packed.length);
            return createCipher(Cipher.DECRYPT_MODE, iv).doFinal(encrypted);
        } catch (Throwable th) {
            // Bad Base64, a short record, a wrong key or a tag mismatch all end here and give
            // defaultValue.
            return defaultValue;
        }
    }

    @Override
    public void remove(@NonNull String key) {
        repository.edit().remove(CharBytesConverter.toPreferenceKey(key)).apply();
    }

    @Override
    public void putBytes(@NonNull String key, @NonNull byte[] value) {
        try {
            // No IV is passed, so the keystore cipher generates a random one. Reading it back with
            // getIV is what lets getBytes decrypt later.
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, null);
            byte[] encrypted = cipher.doFinal(value);
            byte[] iv = cipher.getIV();
            byte[] packed = new byte[1 + iv.length + encrypted.length];
            // The IV length is written first so the reader need not assume a fixed IV size.
            packed[0] = (byte) iv.length;
            System.arraycopy(iv, 0, packed, 1, iv.length);
            System.arraycopy(encrypted, 0, packed, 1 + iv.length, encrypted.length);
            repository.edit().putString(CharBytesConverter.toPreferenceKey(key),
                    Base64.encodeToString(packed, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("Cannot encrypt the value: " + e.getMessage());
        }
    }

    /**
     * A null iv means encryption with a cipher-chosen IV. getBytes always passes the stored IV
     * together with a 128-bit tag length.
     */
    private Cipher createCipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if (iv == null) {
            cipher.init(mode, keyEntry.getSecretKey());
        } else {
            cipher.init(mode, keyEntry.getSecretKey(), new GCMParameterSpec(128, iv));
        }
        return cipher;
    }
}
