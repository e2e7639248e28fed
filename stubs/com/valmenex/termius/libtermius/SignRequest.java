/*
 * Stand-in for libtermius' SignRequest (the native libtermius is not here): a request to sign
 * data with a key that is not held in memory; the app answers with resolve(signature) or cancel().
 */
package com.valmenex.termius.libtermius;

public class SignRequest extends PendingRequest {
    private final byte[] mData;
    private volatile byte[] mSignature;

    SignRequest(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public void resolve(byte[] signature) {
        mSignature = signature;
        answer(true);
    }

    byte[] getSignature() {
        return mSignature;
    }
}
