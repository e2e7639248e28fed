package com.server.auditor.ssh.client.encryption;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;

import java.nio.charset.StandardCharsets;

/**
 * The cipher of the personal vault key: what sync sends of a personal item (labels, contents, history)
 * is sealed with the account's personal key set ({@link EncryptionHelper#encryptForMember}) and sent
 * as Base64. A text that cannot be encrypted or decrypted with it (no key, another key, a changed
 * cipher text) throws, so that {@link Encryptor} applies the field's fallback.
 */
public final class ApiKeyRequestFactory implements StringCipher {

    private final EncryptionHelper encryptionHelper;

    public ApiKeyRequestFactory(EncryptionHelper encryptionHelper) {
        this.encryptionHelper = encryptionHelper;
    }

    @NonNull
    @Override
    public String encrypt(@NonNull String value) {
        byte[] sealed = encryptionHelper.encryptForMember(value.getBytes(StandardCharsets.UTF_8));
        if (sealed == null) {
            throw new IllegalStateException("The personal key cannot encrypt");
        }
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    @NonNull
    @Override
    public String decrypt(@NonNull String encryptedValue) {
        byte[] plain = encryptionHelper.decryptForMember(Base64.decode(encryptedValue, Base64.DEFAULT));
        if (plain == null) {
            throw new IllegalStateException("The personal key cannot decrypt");
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** A history command as sent by sync, or null when the personal key cannot open it (the entry is skipped). */
    @Nullable
    public String decryptCommand(@Nullable String encryptedCommand) {
        if (encryptedCommand == null) {
            return null;
        }
        try {
            return decrypt(encryptedCommand);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
