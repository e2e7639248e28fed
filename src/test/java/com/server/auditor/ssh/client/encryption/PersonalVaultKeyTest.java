package com.server.auditor.ssh.client.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.server.auditor.ssh.client.app.AppStorageHolder;
import com.server.auditor.ssh.client.crypto.LabelCrypto;
import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.KeyPair;
import com.valmenex.termius.libtermius.crypto.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A synced host label goes through the personal vault key as sync does it: the Encryptor with
 * ApiKeyRequestFactory over EncryptionHelper, whose key pair and encrypted personal key are in
 * the app's key store (AppStorageHolder), as key generation leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalVaultKeyTest {

    static final class Host {
        @LabelCrypto
        String label;
        String osName;
    }

    // Stores a new personal key set as EncryptionHelper's key generation does: the pair and the
    // personal encryption key encrypted for it.
    private static void storePersonalKeys() {
        KeyPair pair = Utils.generateKeyPair();
        byte[] personalKey = Utils.generateEncryptionKey();
        byte[] encryptedKey = Crypto.Systems.FromKeyPair(pair).encrypt(personalKey);
        AppStorageHolder.getInstance().withIv(encryptedKey);
        AppStorageHolder.getInstance().withCipherText(pair.getPrivateKey());
        AppStorageHolder.getInstance().withChecksum(pair.getPublicKey());
    }

    @Test
    public void hostLabelEncryptedWithThePersonalKeyIsReadBack() {
        storePersonalKeys();
        Encryptor encryptor = new Encryptor(new ApiKeyRequestFactory(new EncryptionHelper()), true);
        Host host = new Host();
        host.label = "prod-db-1";
        host.osName = "linux";

        encryptor.encrypt(host, Host.class);
        assertNotEquals("prod-db-1", host.label);
        assertEquals("linux", host.osName);

        assertEquals("prod-db-1", encryptor.decrypt(host, Host.class).label);
    }

    @Test
    public void labelOfAnotherKeyIsRefused() {
        storePersonalKeys();
        Encryptor encryptor = new Encryptor(new ApiKeyRequestFactory(new EncryptionHelper()), true);
        Host host = new Host();
        host.label = "prod-db-1";
        encryptor.encrypt(host, Host.class);

        storePersonalKeys();
        assertNull(encryptor.decrypt(host, Host.class).label);
    }
}
