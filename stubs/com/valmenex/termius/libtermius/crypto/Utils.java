// Stands in for the native libtermius crypto (com.valmenex.termius.libtermius.crypto.Utils), which is
// not here: key generation and the version byte of a cipher text, backed by BouncyCastle.
package com.valmenex.termius.libtermius.crypto;

import org.bouncycastle.math.ec.rfc7748.X25519;

import java.security.SecureRandom;

public final class Utils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    public static KeyPair generateKeyPair() {
        byte[] privateKey = new byte[X25519.SCALAR_SIZE];
        X25519.generatePrivateKey(RANDOM, privateKey);
        byte[] publicKey = new byte[X25519.POINT_SIZE];
        X25519.generatePublicKey(privateKey, 0, publicKey, 0);
        return new KeyPair(publicKey, privateKey);
    }

    public static byte[] generateEncryptionKey() {
        byte[] key = new byte[CryptoSystem.KEY_SIZE];
        RANDOM.nextBytes(key);
        return key;
    }

    /** The format version in the first byte of a cipher text (4 here), or -1 when there is none. */
    public static int getVersionFromCiphertext(byte[] cipherText) {
        if (cipherText == null || cipherText.length < 2) {
            return -1;
        }
        return cipherText[0];
    }
}
