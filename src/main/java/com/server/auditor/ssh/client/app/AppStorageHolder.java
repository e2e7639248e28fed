package com.server.auditor.ssh.client.app;

import android.util.Base64;

import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vault keys of the signed-in account, in the app's secure storage (EncryptionHelper's key store):
 * <ul>
 * <li>the personal key pair ({@link #withChecksum} the public key, read by {@link #getIv()};
 * {@link #withCipherText} the private key, read by {@link #getChecksum()} and {@link #getKeyBytes()});</li>
 * <li>the personal encryption key as it is encrypted for that pair ({@link #withIv}, read by
 * {@link #getRawKey()} and {@link #getEncryptedData()}), and the private key encrypted under the
 * password ({@link #setEncryptedPrivateKey}): with the public key they are the personal key set;</li>
 * <li>the team key as it is encrypted for the member ({@link #withSalt}, read by {@link #getSalt()} and
 * {@link #getEncryptedMaster()}) and the public key it was encrypted with ({@link #withMac}, read by
 * {@link #getPublicKey()});</li>
 * <li>the AES and HMAC keys derived from the password for the legacy crypto ({@link #withPasswordKey},
 * {@link #withHmacKey}).</li>
 * </ul>
 * Names are those AppSettings clears on sign-out (hex of the names).
 */
public final class AppStorageHolder implements SecureKeyStore {

    private static final String PERSONAL_PUBLIC_KEY = "706572736F6E616C5F7075626C69635F6B6579"; // personal_public_key
    private static final String PERSONAL_PRIVATE_KEY = "706572736F6E616C5F707269766174655F6B6579"; // personal_private_key
    // personal_remote_encryption_key
    private static final String PERSONAL_ENCRYPTED_KEY = "706572736F6E616C5F72656D6F74655F656E6372797074696F6E5F6B6579";
    // personal_private_key_encrypted
    private static final String PERSONAL_ENCRYPTED_PRIVATE_KEY = "706572736F6E616C5F707269766174655F6B65795F656E63727970746564";
    // team_remote_encryption_key
    private static final String TEAM_ENCRYPTED_KEY = "7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579";
    private static final String TEAM_PUBLIC_KEY = "7465616D5F6F776E65725F7075626C69635F6B6579"; // team_owner_public_key
    private static final String AES_KEY = "72656D6F74655F7365637265745F6B6579"; // remote_secret_key
    private static final String HMAC_KEY = "72656D6F74655F686D61635F7365637265745F6B6579"; // remote_hmac_secret_key
    private static final String PREF_KEYS_RESYNC = "encryption_keys_resync";

    private static volatile AppStorageHolder instance;

    private final AppSettings settings;

    private AppStorageHolder(AppSettings settings) {
        this.settings = settings;
    }

    public static AppStorageHolder getInstance() {
        AppSettings settings = AppSettings.getInstance();
        AppStorageHolder holder = instance;
        if (holder == null || holder.settings != settings) {
            holder = new AppStorageHolder(settings);
            instance = holder;
        }
        return holder;
    }

    /** The app's default preferences (the terminal style...). */
    public AppSharedPreferences getPreferences() {
        return settings.getPreferences();
    }

    private SecureStorage storage() {
        return settings.getSecureStorage();
    }

    private byte[] read(String key) {
        byte[] value = storage().getBytes(key, new byte[0]);
        return value.length == 0 ? null : value;
    }

    private AppStorageHolder write(String key, byte[] value) {
        if (value == null || value.length == 0) {
            storage().remove(key);
        } else {
            storage().putBytes(key, value);
        }
        return this;
    }

    private SecretKey readKey(String key, String algorithm) {
        byte[] value = read(key);
        return value == null ? null : new SecretKeySpec(value, algorithm);
    }

    @Override
    public SecretKey getAesKey() {
        return readKey(AES_KEY, "AES");
    }

    @Override
    public SecretKey getMasterKey() {
        return getAesKey();
    }

    @Override
    public SecretKey getSessionKey() {
        return getAesKey();
    }

    @Override
    public SecretKey getHmacKey() {
        return readKey(HMAC_KEY, "HmacSHA256");
    }

    @Override
    public SecureKeyStore withPasswordKey(SecretKey passwordKey) {
        return write(AES_KEY, passwordKey == null ? null : passwordKey.getEncoded());
    }

    @Override
    public SecureKeyStore withHmacKey(SecretKey hmacKey) {
        return write(HMAC_KEY, hmacKey == null ? null : hmacKey.getEncoded());
    }

    @Override
    public byte[] getIv() {
        return read(PERSONAL_PUBLIC_KEY);
    }

    @Override
    public byte[] getChecksum() {
        return read(PERSONAL_PRIVATE_KEY);
    }

    @Override
    public byte[] getKeyBytes() {
        return read(PERSONAL_PRIVATE_KEY);
    }

    @Override
    public byte[] getRawKey() {
        return read(PERSONAL_ENCRYPTED_KEY);
    }

    @Override
    public byte[] getEncryptedData() {
        return read(PERSONAL_ENCRYPTED_KEY);
    }

    @Override
    public byte[] getSalt() {
        return read(TEAM_ENCRYPTED_KEY);
    }

    @Override
    public byte[] getEncryptedMaster() {
        return read(TEAM_ENCRYPTED_KEY);
    }

    @Override
    public byte[] getPublicKey() {
        return read(TEAM_PUBLIC_KEY);
    }

    @Override
    public SecureKeyStore withChecksum(byte[] checksum) {
        return write(PERSONAL_PUBLIC_KEY, checksum);
    }

    @Override
    public SecureKeyStore withCipherText(byte[] cipher) {
        return write(PERSONAL_PRIVATE_KEY, cipher);
    }

    @Override
    public SecureKeyStore withIv(byte[] iv) {
        return write(PERSONAL_ENCRYPTED_KEY, iv);
    }

    @Override
    public SecureKeyStore withSalt(byte[] salt) {
        return write(TEAM_ENCRYPTED_KEY, salt);
    }

    @Override
    public SecureKeyStore withMac(byte[] mac) {
        return write(TEAM_PUBLIC_KEY, mac);
    }

    @Override
    public void setEncryptedPrivateKey(String encryptedPrivateKey) {
        write(PERSONAL_ENCRYPTED_PRIVATE_KEY,
                encryptedPrivateKey == null ? null : encryptedPrivateKey.getBytes(StandardCharsets.UTF_8));
    }

    // The personal key set as the server keeps it (Base64 of each part), or null while a part is missing.
    @Override
    public EncryptedPersonalKeySet getPersonalKeySet() {
        byte[] publicKey = getIv();
        byte[] encryptedKey = getRawKey();
        byte[] encryptedPrivateKey = read(PERSONAL_ENCRYPTED_PRIVATE_KEY);
        if (publicKey == null || encryptedKey == null || encryptedPrivateKey == null) {
            return null;
        }
        return new EncryptedPersonalKeySet(null, new String(encryptedPrivateKey, StandardCharsets.UTF_8),
                Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(publicKey, Base64.NO_WRAP), null);
    }

    @Override
    public ApiKey getApiKey() {
        return ApiKeyStorage.INSTANCE.readApiKey(storage());
    }

    @Override
    public String getToken() {
        ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getKey();
    }

    @Override
    public String getUsername() {
        ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getUsername();
    }

    @Override
    public String getHost() {
        return AppSettings.getApiBaseUrl();
    }

    // A member of a team, as sync stored the account: the team key is then needed.
    @Override
    public boolean isTeamMember() {
        return settings.hasTeam();
    }

    // The owner of the team, who makes the team key.
    @Override
    public boolean isSynced() {
        return settings.isTeamOwner();
    }

    @Override
    public boolean isEnabled() {
        return settings.isEncryptionEnabled();
    }

    @Override
    public boolean isUnlocked() {
        return getAesKey() != null && getHmacKey() != null;
    }

    // The keys must be made or fetched again (none stored, or the server refused the API key).
    @Override
    public SecureKeyStore withSyncEnabled(boolean enabled) {
        settings.getInsensitiveKeyValueRepository().edit().putBoolean(PREF_KEYS_RESYNC, enabled).apply();
        return this;
    }

    // The keys are kept under the app's secure storage alone: no passphrase of its own.
    @Override
    public void setPassphrase(String passphrase) {
    }
}
