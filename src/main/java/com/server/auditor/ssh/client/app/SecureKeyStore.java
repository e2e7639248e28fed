/*
 * Declares the contract for a store of encryption material and account data: AES, master, HMAC and
 * session keys, raw byte fields such as salt, IV and checksum, plus token, username, host, API key
 * and state flags.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;

import javax.crypto.SecretKey;

public interface SecureKeyStore {
    SecretKey getAesKey();

    byte[] getChecksum();

    byte[] getEncryptedData();

    byte[] getEncryptedMaster();

    byte[] getIv();

    byte[] getKeyBytes();

    SecretKey getMasterKey();

    SecretKey getHmacKey();

    byte[] getPublicKey();

    byte[] getRawKey();

    byte[] getSalt();

    SecretKey getSessionKey();

    String getToken();

    String getUsername();

    String getHost();

    ApiKey getApiKey();

    boolean isEnabled();

    boolean isSynced();

    boolean isUnlocked();

    /**
     * Each with method returns a SecureKeyStore so updates can be chained; whether that is the
     * same store or a new one is left to the implementation.
     */
    SecureKeyStore withChecksum(byte[] checksum);

    SecureKeyStore withCipherText(byte[] cipher);

    SecureKeyStore withHmacKey(SecretKey hmacKey);

    SecureKeyStore withIv(byte[] iv);

    SecureKeyStore withMac(byte[] mac);

    SecureKeyStore withPasswordKey(SecretKey passwordKey);

    /**
     * This setter and setEncryptedPrivateKey return nothing, so they cannot be chained like the
     * with methods.
     */
    void setPassphrase(String passphrase);

    SecureKeyStore withSalt(byte[] salt);

    SecureKeyStore withSyncEnabled(boolean enabled);

    boolean isTeamMember();

    void setEncryptedPrivateKey(String encryptedPrivateKey);

    EncryptedPersonalKeySet getPersonalKeySet();
}
