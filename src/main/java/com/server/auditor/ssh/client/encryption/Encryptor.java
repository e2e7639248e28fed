/*
 * Walks a model's class and its superclasses by reflection and rewrites, in place, each non-null
 * String field carrying either crypto annotation through the cipher. encrypt turns plain text into
 * cipher text and decrypt does the reverse. Cipher failures are caught field by field, so one bad
 * field does not stop the others. Both methods change the given object and return that same
 * object.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;

import java.lang.reflect.Field;

/**
 * Encrypts and decrypts, in place, the String fields of a sync model that are marked
 * {@link LabelCrypto} or {@link ContentCrypto}, with the cipher of the vault key (personal or team).
 * With encryption off the model passes unchanged. A field that cannot be decrypted takes the
 * annotation's fallback: null, or its text unchanged.
 */
public final class Encryptor {
    private final StringCipher cipher;
    private final boolean encryptionEnabled;

    public Encryptor(StringCipher cipher, boolean encryptionEnabled) {
        this.cipher = cipher;
        this.encryptionEnabled = encryptionEnabled;
    }

    public <T> T encrypt(T model, Class<T> type) {
        if (model == null || !encryptionEnabled) {
            return model;
        }
        // The walk starts at the given type, not at model.getClass(), so fields declared only in a
        // subclass of type are not visited. Each class up to Object is visited because
        // getDeclaredFields lists the fields of one class only.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isEncrypted(field)) {
                    String value = read(field, model);
                    // A null field stays null and is never passed to the cipher.
                    if (value != null) {
                        write(field, model, cipher.encrypt(value));
                    }
                }
            }
        }
        return model;
    }

    public <T> T decrypt(T model, Class<T> type) {
        if (model == null || !encryptionEnabled) {
            return model;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isEncrypted(field)) {
                    String value = read(field, model);
                    if (value != null) {
                        write(field, model, decryptOrFallback(field, value));
                    }
                }
            }
        }
        return model;
    }

    /**
     * Any RuntimeException from the cipher, such as the vault ciphers' IllegalStateException or an
     * IllegalArgumentException from bad Base64, counts the same as a null result.
     */
    private String decryptOrFallback(Field field, String value) {
        String plain;
        try {
            plain = cipher.decrypt(value);
        } catch (RuntimeException e) {
            plain = null;
        }
        if (plain != null) {
            return plain;
        }
        // With UNCHANGED, a field that fails to decrypt keeps its cipher text; with any other
        // fallback it becomes null.
        return fallback(field) == DecryptionFallback.UNCHANGED ? value : null;
    }

    private static DecryptionFallback fallback(Field field) {
        LabelCrypto label = field.getAnnotation(LabelCrypto.class);
        if (label != null) {
            return label.decryptionFallback();
        }
        // This is reached only for fields that isEncrypted accepted, so ContentCrypto is present
        // here. When a field has both annotations, the fallback of LabelCrypto wins.
        return field.getAnnotation(ContentCrypto.class).decryptionFallback();
    }

    private static boolean isEncrypted(Field field) {
        // A field of any other type is skipped even when it is annotated.
        return field.getType() == String.class
                && (field.isAnnotationPresent(LabelCrypto.class) || field.isAnnotationPresent(ContentCrypto.class));
    }

    private static String read(Field field, Object model) {
        try {
            // This lets private fields be read; an access failure is rethrown unchecked.
            field.setAccessible(true);
            return (String) field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object model, String value) {
        try {
            field.setAccessible(true);
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
