// Stands in for the native libtermius crypto (com.valmenex.termius.libtermius.crypto.CryptoSystem),
// which is not here. Backed by BouncyCastle: a secret box (XSalsa20-Poly1305, as NaCl's
// crypto_secretbox) under a 32-byte key, or a box (X25519 with an ephemeral key, then the secret box)
// for a key pair. Cipher texts start with the version 4 and the kind (1 secret box, 2 box).
// Errors are not thrown: encrypt/decrypt answer null and getLastError() is not 0.
package com.valmenex.termius.libtermius.crypto;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Arrays;

import java.security.SecureRandom;

public final class CryptoSystem {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_INIT = 1;
    public static final int ERROR_ENCRYPT = 2;
    public static final int ERROR_DECRYPT = 3;
    public static final int ERROR_DISPOSED = 4;

    static final int KEY_SIZE = 32;
    static final byte VERSION = 4;
    static final byte KIND_SECRET_BOX = 1;
    static final byte KIND_BOX = 2;
    private static final int NONCE_SIZE = 24;
    private static final int TAG_SIZE = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The secret-box key, or null for a box system. */
    private byte[] secretKey;
    /** The key pair of a box system. */
    private KeyPair keyPair;
    private boolean disposed;
    private int lastError;

    static CryptoSystem forSecretKey(byte[] key) {
        CryptoSystem system = new CryptoSystem();
        if (key == null || key.length != KEY_SIZE) {
            system.lastError = ERROR_INIT;
        } else {
            system.secretKey = key.clone();
        }
        return system;
    }

    static CryptoSystem forKeyPair(KeyPair pair) {
        CryptoSystem system = new CryptoSystem();
        if (pair == null || pair.getPublicKey() == null || pair.getPublicKey().length != X25519.POINT_SIZE
                || (pair.getPrivateKey() != null && pair.getPrivateKey().length != X25519.SCALAR_SIZE)) {
            system.lastError = ERROR_INIT;
        } else {
            system.keyPair = pair;
        }
        return system;
    }

    static CryptoSystem failed() {
        CryptoSystem system = new CryptoSystem();
        system.lastError = ERROR_INIT;
        return system;
    }

    private CryptoSystem() {
    }

    public byte[] encrypt(byte[] message) {
        if (!ready() || message == null) {
            return fail(ERROR_ENCRYPT);
        }
        lastError = ERROR_NONE;
        if (secretKey != null) {
            return join(new byte[]{VERSION, KIND_SECRET_BOX}, secretBox(secretKey, message));
        }
        byte[] ephemeralPrivate = new byte[X25519.SCALAR_SIZE];
        X25519.generatePrivateKey(RANDOM, ephemeralPrivate);
        byte[] ephemeralPublic = new byte[X25519.POINT_SIZE];
        X25519.generatePublicKey(ephemeralPrivate, 0, ephemeralPublic, 0);
        byte[] key = boxKey(ephemeralPrivate, keyPair.getPublicKey(), ephemeralPublic, keyPair.getPublicKey());
        Arrays.fill(ephemeralPrivate, (byte) 0);
        if (key == null) {
            return fail(ERROR_ENCRYPT);
        }
        byte[] sealed = secretBox(key, message);
        Arrays.fill(key, (byte) 0);
        return join(new byte[]{VERSION, KIND_BOX}, join(ephemeralPublic, sealed));
    }

    public byte[] decrypt(byte[] cipherText) {
        if (!ready() || cipherText == null || cipherText.length < 2 || cipherText[0] != VERSION) {
            return fail(ERROR_DECRYPT);
        }
        byte[] body = Arrays.copyOfRange(cipherText, 2, cipherText.length);
        byte[] result;
        if (secretKey != null && cipherText[1] == KIND_SECRET_BOX) {
            result = secretBoxOpen(secretKey, body);
        } else if (keyPair != null && keyPair.getPrivateKey() != null && cipherText[1] == KIND_BOX
                && body.length > X25519.POINT_SIZE) {
            byte[] ephemeralPublic = Arrays.copyOfRange(body, 0, X25519.POINT_SIZE);
            byte[] ownPublic = new byte[X25519.POINT_SIZE];
            X25519.generatePublicKey(keyPair.getPrivateKey(), 0, ownPublic, 0);
            byte[] key = boxKey(keyPair.getPrivateKey(), ephemeralPublic, ephemeralPublic, ownPublic);
            result = key == null ? null
                    : secretBoxOpen(key, Arrays.copyOfRange(body, X25519.POINT_SIZE, body.length));
        } else {
            result = null;
        }
        if (result == null) {
            return fail(ERROR_DECRYPT);
        }
        lastError = ERROR_NONE;
        return result;
    }

    public int getLastError() {
        return lastError;
    }

    public int getLastErrorAndDispose() {
        int error = lastError;
        dispose();
        return error;
    }

    public void dispose() {
        if (secretKey != null) {
            Arrays.fill(secretKey, (byte) 0);
        }
        secretKey = null;
        keyPair = null;
        disposed = true;
    }

    private boolean ready() {
        if (disposed) {
            lastError = ERROR_DISPOSED;
            return false;
        }
        return secretKey != null || keyPair != null;
    }

    private byte[] fail(int error) {
        if (lastError != ERROR_DISPOSED && lastError != ERROR_INIT) {
            lastError = error;
        }
        return null;
    }

    /** The shared secret of X25519, hashed with both public keys of the exchange. */
    private static byte[] boxKey(byte[] privateKey, byte[] peerPublic, byte[] ephemeralPublic, byte[] recipientPublic) {
        byte[] shared = new byte[X25519.POINT_SIZE];
        if (!X25519.calculateAgreement(privateKey, 0, peerPublic, 0, shared, 0)) {
            return null;
        }
        SHA256Digest digest = new SHA256Digest();
        digest.update(shared, 0, shared.length);
        digest.update(ephemeralPublic, 0, ephemeralPublic.length);
        digest.update(recipientPublic, 0, recipientPublic.length);
        byte[] key = new byte[KEY_SIZE];
        digest.doFinal(key, 0);
        Arrays.fill(shared, (byte) 0);
        return key;
    }

    /** nonce | tag | cipher text, as NaCl's crypto_secretbox_easy. */
    static byte[] secretBox(byte[] key, byte[] message) {
        byte[] nonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(nonce);
        XSalsa20Engine cipher = new XSalsa20Engine();
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        byte[] macKey = new byte[32];
        cipher.processBytes(new byte[32], 0, 32, macKey, 0);
        byte[] out = new byte[NONCE_SIZE + TAG_SIZE + message.length];
        System.arraycopy(nonce, 0, out, 0, NONCE_SIZE);
        cipher.processBytes(message, 0, message.length, out, NONCE_SIZE + TAG_SIZE);
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(macKey));
        mac.update(out, NONCE_SIZE + TAG_SIZE, message.length);
        mac.doFinal(out, NONCE_SIZE);
        Arrays.fill(macKey, (byte) 0);
        return out;
    }

    static byte[] secretBoxOpen(byte[] key, byte[] box) {
        if (box.length < NONCE_SIZE + TAG_SIZE) {
            return null;
        }
        XSalsa20Engine cipher = new XSalsa20Engine();
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), Arrays.copyOfRange(box, 0, NONCE_SIZE)));
        byte[] macKey = new byte[32];
        cipher.processBytes(new byte[32], 0, 32, macKey, 0);
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(macKey));
        int length = box.length - NONCE_SIZE - TAG_SIZE;
        mac.update(box, NONCE_SIZE + TAG_SIZE, length);
        byte[] tag = new byte[TAG_SIZE];
        mac.doFinal(tag, 0);
        Arrays.fill(macKey, (byte) 0);
        if (!Arrays.constantTimeAreEqual(tag, Arrays.copyOfRange(box, NONCE_SIZE, NONCE_SIZE + TAG_SIZE))) {
            return null;
        }
        byte[] message = new byte[length];
        cipher.processBytes(box, NONCE_SIZE + TAG_SIZE, length, message, 0);
        return message;
    }

    private static byte[] join(byte[] a, byte[] b) {
        return Arrays.concatenate(a, b);
    }
}
