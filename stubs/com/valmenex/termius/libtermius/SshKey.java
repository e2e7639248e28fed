/*
 * Stand-in for libtermius' SshKey (the native libtermius is not here): a key pair as texts,
 * the private key in OpenSSH format and the public key as an authorized_keys line.
 * Types: 0 RSA, 1 DSA, 2 ECDSA, 3 Ed25519.
 */
package com.valmenex.termius.libtermius;

public class SshKey {
    public static final int TYPE_RSA = 0;
    public static final int TYPE_DSA = 1;
    public static final int TYPE_ECDSA = 2;
    public static final int TYPE_ED25519 = 3;

    private final int mType;
    private final String mPublicKey;
    private final String mPrivateKey;

    SshKey(int type, String publicKey, String privateKey) {
        mType = type;
        mPublicKey = publicKey;
        mPrivateKey = privateKey;
    }

    public int getType() {
        return mType;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }
}
