/*
 * Stand-in for libtermius' SshAgentStorage (the native libtermius is not here): the keys that a
 * forwarded SSH agent offers to the servers, kept in memory while the app's sessions run.
 */
package com.valmenex.termius.libtermius;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public class SshAgentStorage {
    public static final int EVENT_KEY_ADDED = 0;
    public static final int EVENT_CLEARED = 2;

    private final SshAgentStorageObserver mObserver;
    private final List<KeyPair> mKeys = new ArrayList<>();

    public SshAgentStorage(SshAgentStorageObserver observer) {
        mObserver = observer;
    }

    /** Adds a private key (any format Keygen reads; the passphrase may be null); false if it cannot be read. */
    public boolean addKey(String publicKey, String privateKey, String passphrase) {
        KeyPair keyPair = Keygen.loadKeyPair(privateKey, passphrase);
        if (keyPair == null) {
            return false;
        }
        synchronized (mKeys) {
            mKeys.add(keyPair);
        }
        if (mObserver != null) {
            mObserver.onStateChanged(EVENT_KEY_ADDED);
        }
        return true;
    }

    List<KeyPair> getKeys() {
        synchronized (mKeys) {
            return new ArrayList<>(mKeys);
        }
    }

    public void dispose() {
        synchronized (mKeys) {
            mKeys.clear();
        }
        if (mObserver != null) {
            mObserver.onStateChanged(EVENT_CLEARED);
        }
    }
}
