// Stands in for the native libtermius crypto (com.valmenex.termius.libtermius.crypto.KeyPair), which
// is not here: a Curve25519 key pair as raw 32-byte keys (see Crypto, backed by BouncyCastle).
package com.valmenex.termius.libtermius.crypto;

public final class KeyPair {
    private final byte[] publicKey;
    private final byte[] privateKey;

    public KeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
