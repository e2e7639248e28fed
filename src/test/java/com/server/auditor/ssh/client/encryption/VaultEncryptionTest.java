/*
 * Checks vault encryption at two levels: the crypto library's encrypted box opened by
 * AuthRequestFactory, and the Encryptor, which passes a model's annotated fields through a
 * StringCipher. vaultCipher joins the two: it encrypts with one key and decrypts with another
 * through AuthRequestFactory, with base64 in between, so a test can give it keys that don't match.
 * In Host, label and address carry LabelCrypto, content carries ContentCrypto with an UNCHANGED
 * fallback, and osName has no annotation. The tests show which fields change and what a field
 * becomes when it can't be decrypted.
 */
package com.server.auditor.ssh.client.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.server.auditor.ssh.client.app.repo.AuthRequestFactory;
import com.server.auditor.ssh.client.crypto.ContentCrypto;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;
import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The app is set to the plain android Application, so only the crypto classes and the library are
 * involved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VaultEncryptionTest {

    /** A host as the sync models mark it: label and address encrypted, the rest plain. */
    static final class Host {
        @LabelCrypto
        String label;
        @LabelCrypto
        String address;
        /**
         * When decryption fails this field is expected to keep the text it holds, while the
         * LabelCrypto fields become null, as the fallback test checks.
         */
        @ContentCrypto(decryptionFallback = DecryptionFallback.UNCHANGED)
        String content;
        /**
         * Without an annotation the Encryptor leaves this field as it is, in both directions.
         */
        String osName;
    }

    /** The vault key's cipher for the Encryptor: base64 of the secret box, opened by AuthRequestFactory. */
    private static StringCipher vaultCipher(byte[] encryptKey, byte[] decryptKey) {
        // The encrypt and decrypt keys are separate, so a test can seal with one key and try to
        // open with another.
        return new StringCipher() {
            @Override
            public String encrypt(String value) {
                // Encrypts the UTF-8 bytes into the library's box, then base64-encodes it so the
                // result fits a String field.
                byte[] box = Crypto.Systems.FromEncryptionKey(encryptKey).encrypt(value.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(box);
            }

            @Override
            public String decrypt(String encryptedValue) {
                // AuthRequestFactory returns null when it can't open the box, and that null is
                // passed on instead of being turned into text.
                byte[] plain = new AuthRequestFactory().decrypt(decryptKey, Base64.getDecoder().decode(encryptedValue));
                return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
            }
        };
    }

    @Test
    public void hostLabelEncryptedWithTheVaultKeyIsReadBack() {
        byte[] vaultKey = Utils.generateEncryptionKey();
        byte[] label = "prod-db-1".getBytes(StandardCharsets.UTF_8);

        byte[] cipherText = Crypto.Systems.FromEncryptionKey(vaultKey).encrypt(label);
        AuthRequestFactory factory = new AuthRequestFactory();

        // The version read from the ciphertext is pinned, so a change in the library's output
        // fails here before decryption is tried.
        assertEquals(4, Utils.getVersionFromCiphertext(cipherText));
        assertArrayEquals(label, factory.decrypt(vaultKey, cipherText));
        // A successful decrypt leaves the last error at 0; the next test expects a non-zero value
        // after each failure.
        assertEquals(0, factory.getLastError());
    }

    @Test
    public void wrongKeyOrChangedCipherTextIsRefused() {
        byte[] vaultKey = Utils.generateEncryptionKey();
        byte[] cipherText = Crypto.Systems.FromEncryptionKey(vaultKey)
                .encrypt("prod-db-1".getBytes(StandardCharsets.UTF_8));
        AuthRequestFactory factory = new AuthRequestFactory();

        // A newly generated key doesn't match the one used to encrypt, so decrypt returns null and
        // records an error.
        assertNull(factory.decrypt(Utils.generateEncryptionKey(), cipherText));
        assertNotEquals(0, factory.getLastError());

        // Flipping the lowest bit of the last byte makes the text unreadable even with the right
        // key.
        cipherText[cipherText.length - 1] ^= 1;
        assertNull(factory.decrypt(vaultKey, cipherText));
        assertNotEquals(0, factory.getLastError());
    }

    @Test
    public void encryptorEncryptsOnlyTheMarkedFieldsAndDecryptsThemBack() {
        byte[] vaultKey = Utils.generateEncryptionKey();
        // The same key encrypts and decrypts, and true turns encryption on.
        Encryptor encryptor = new Encryptor(vaultCipher(vaultKey, vaultKey), true);
        Host host = new Host();
        host.label = "prod-db-1";
        host.address = "10.0.0.5";
        host.content = "{\"port\":22}";
        host.osName = "linux";

        // The model is changed in place: the annotated fields are replaced by their base64 cipher
        // text.
        encryptor.encrypt(host, Host.class);

        assertNotEquals("prod-db-1", host.label);
        assertNotEquals("10.0.0.5", host.address);
        assertNotEquals("{\"port\":22}", host.content);
        assertEquals("linux", host.osName);

        // The decrypted values are read from the object that decrypt returns.
        Host decrypted = encryptor.decrypt(host, Host.class);

        assertEquals("prod-db-1", decrypted.label);
        assertEquals("10.0.0.5", decrypted.address);
        assertEquals("{\"port\":22}", decrypted.content);
    }

    @Test
    public void fieldsThatTheKeyCannotOpenTakeTheirFallback() {
        byte[] vaultKey = Utils.generateEncryptionKey();
        Encryptor encryptor = new Encryptor(vaultCipher(vaultKey, vaultKey), true);
        Host host = new Host();
        host.label = "prod-db-1";
        encryptor.encrypt(host, Host.class);
        String encryptedLabel = host.label;
        host.content = "plain, never encrypted";

        // The fields were encrypted with vaultKey, but this Encryptor decrypts with a new random
        // key, so nothing opens.
        new Encryptor(vaultCipher(vaultKey, Utils.generateEncryptionKey()), true).decrypt(host, Host.class);

        assertNotNull(encryptedLabel);
        // The label, which was encrypted, becomes null; content was never encrypted and keeps its
        // text because of its UNCHANGED fallback.
        assertNull(host.label);
        assertEquals("plain, never encrypted", host.content);
    }

    @Test
    public void withEncryptionOffTheModelPassesUnchanged() {
        Host host = new Host();
        host.label = "prod-db-1";

        // Only encrypt is called, and in vaultCipher encrypt uses only the first key, so the null
        // decrypt key is never reached; with the flag false the label stays plain.
        new Encryptor(vaultCipher(Utils.generateEncryptionKey(), null), false).encrypt(host, Host.class);

        assertEquals("prod-db-1", host.label);
    }
}
