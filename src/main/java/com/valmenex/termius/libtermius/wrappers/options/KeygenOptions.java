package com.valmenex.termius.libtermius.wrappers.options;

/**
 * What Keygen.generateSshKey makes: the key type (0 RSA, 1 DSA, 2 ECDSA, 3 Ed25519), its size
 * in bits or its named curve, the KDF rounds, whether the public key comes too, and the
 * encoding (2: encrypted with the password).
 */
public class KeygenOptions {
    private int keyType;
    private int bits;
    private String curve;
    private int rounds;
    private boolean includePublicKey;
    private int encoding;
    private String password;

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public String getCurve() {
        return curve;
    }

    public void setCurve(String curve) {
        this.curve = curve;
    }

    public int getRounds() {
        return rounds;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public boolean getIncludePublicKey() {
        return includePublicKey;
    }

    public void setIncludePublicKey(boolean includePublicKey) {
        this.includePublicKey = includePublicKey;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
