package com.server.auditor.ssh.client.encryption;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;

import java.nio.charset.StandardCharsets;

/**
 * The cipher of the team vault key: what sync sends of a shared item is sealed with the team key
 * ({@link EncryptionHelper#encryptWithTeamKey}) and sent as Base64. A text that cannot be encrypted or
 * decrypted with it throws, so that {@link Encryptor} applies the field's fallback.
 */
public final class TrialPlanProvider implements StringCipher {

    private final EncryptionHelper encryptionHelper;

    public TrialPlanProvider(EncryptionHelper encryptionHelper) {
        this.encryptionHelper = encryptionHelper;
    }

    @NonNull
    @Override
    public String encrypt(@NonNull String value) {
        byte[] sealed = encryptionHelper.encryptWithTeamKey(value.getBytes(StandardCharsets.UTF_8));
        if (sealed == null) {
            throw new IllegalStateException("The team key cannot encrypt");
        }
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    @NonNull
    @Override
    public String decrypt(@NonNull String encryptedValue) {
        byte[] plain = encryptionHelper.decryptWithTeamKey(Base64.decode(encryptedValue, Base64.DEFAULT));
        if (plain == null) {
            throw new IllegalStateException("The team key cannot decrypt");
        }
        return new String(plain, StandardCharsets.UTF_8);
    }
}
