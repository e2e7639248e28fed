/*
 * Stand-in for libtermius' KnownhostsRequest (the native libtermius is not here): the server's
 * host key, checked against the app's known hosts (getCheckResult: 0 match, 1 mismatch,
 * 2 not found, 3 failure); the app accepts it with resolve() or refuses it with cancel().
 */
package com.valmenex.termius.libtermius;

public class KnownhostsRequest extends PendingRequest {
    public static final int CHECK_MATCH = 0;
    public static final int CHECK_MISMATCH = 1;
    public static final int CHECK_NOTFOUND = 2;
    public static final int CHECK_FAILURE = 3;

    private final String mPublicKey;
    private final String mKeyType;
    private final String mFingerprint;
    private final int mCheckResult;
    private final KnownhostAlias mKnownhostAlias;

    KnownhostsRequest(String publicKey, String keyType, String fingerprint, int checkResult,
                      KnownhostAlias knownhostAlias) {
        mPublicKey = publicKey;
        mKeyType = keyType;
        mFingerprint = fingerprint;
        mCheckResult = checkResult;
        mKnownhostAlias = knownhostAlias;
    }

    /** The host key as a known hosts line holds it: "type base64". */
    public String getPublicKey() {
        return mPublicKey;
    }

    public String getKeyType() {
        return mKeyType;
    }

    public String getFingerprint() {
        return mFingerprint;
    }

    public int getCheckResult() {
        return mCheckResult;
    }

    public KnownhostAlias getKnownhostAlias() {
        return mKnownhostAlias;
    }

    public void resolve() {
        answer(true);
    }
}
