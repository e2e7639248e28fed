/*
 * Implements SecureStorage's byte store with an RSA key pair that init creates once in the
 * AndroidKeyStore and then loads into keyEntry. putBytes encrypts with the certificate's public
 * key and getBytes decrypts with the private key, both through createCipher, so init must run
 * before any read or write. Entries live in the preferences under the name
 * CharBytesConverter.toPreferenceKey gives, and reading, writing and removing all use that same
 * mapping.
 */
package com.server.auditor.ssh.client.keystore.storage;

import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Storage for Android below M: each value is encrypted with an RSA key pair kept in the
 * AndroidKeyStore and saved in the preferences as Base64.
 */
public final class LegacyStorage extends SecureStorage {
    private static final String ALIAS = "termius_secret_key_pair_api21_v1";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    @NonNull
    private final KeyStore keyStore;
    @NonNull
    private final AppSharedPreferences repository;
    /**
     * Set only by init and read by createCipher, so it is null until init has run.
     */
    private KeyStore.PrivateKeyEntry keyEntry;

    public LegacyStorage(@NonNull KeyStore keyStore, @NonNull AppSharedPreferences keyValueRepository) {
        this.keyStore = keyStore;
        this.repository = keyValueRepository;
    }

    @Override
    @NonNull
    public AppSharedPreferences getRepository() {
        return repository;
    }

    /**
     * The deprecation warning comes from KeyPairGeneratorSpec, the key pair spec used before
     * Android M.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void init() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException {
        // The key pair is made only when the alias is missing, so values saved earlier stay
        // readable across launches.
        if (!keyStore.isKeyEntry(ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            GregorianCalendar startDate = new GregorianCalendar();
            GregorianCalendar endDate = new GregorianCalendar();
            endDate.add(Calendar.YEAR, 20);
            // A 3072-bit RSA pair with a self-signed certificate valid from now for 20 years.
            generator.initialize(new KeyPairGeneratorSpec.Builder(TermiusApplication.getTermiusAppContext())
                    .setAlias(ALIAS)
                    .setSubject(new X500Principal("CN=" + ALIAS))
                    .setKeySize(3072)
                    .setStartDate(startDate.getTime())
                    .setEndDate(endDate.getTime())
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .build());
            generator.genKeyPair();
        }
        keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);
        // A trial encrypt-mode cipher proves the loaded key works. A failure becomes
        // KeyStorageException, which is unchecked since the throws clause does not list it.
        try {
            createCipher(Cipher.ENCRYPT_MODE);
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("The storage key cannot encrypt: " + e.getMessage());
        }
    }

    @Override
    @NonNull
    public byte[] getBytes(@NonNull String key, @NonNull byte[] defaultValue) {
        String stored = repository.getString(CharBytesConverter.toPreferenceKey(key), "");
        // Missing and empty entries both give defaultValue.
        if (stored == null || stored.length() == 0) {
            return defaultValue;
        }
        try {
            // Bad Base64, a wrong key or any other failure during decryption also gives
            // defaultValue instead of an exception.
            return createCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP));
        } catch (Throwable th) {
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
            // With PKCS#1 v1.5 padding a 3072-bit key takes at most 373 bytes (384 minus 11). A
            // longer value fails here and ends as KeyStorageException.
            byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE).doFinal(value);
            repository.edit().putString(CharBytesConverter.toPreferenceKey(key),
                    Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new KeyStorageException("Cannot encrypt the value: " + e.getMessage());
        }
    }

    /**
     * Encryption needs only the public key taken from the certificate, and decryption needs the
     * private key.
     */
    private Cipher createCipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if (mode == Cipher.ENCRYPT_MODE) {
            cipher.init(mode, keyEntry.getCertificate().getPublicKey());
        } else {
            cipher.init(mode, keyEntry.getPrivateKey());
        }
        return cipher;
    }
}
