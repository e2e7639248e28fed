/*
 * Callback that hands a loaded javax.crypto SecretKey to its receiver.
 */
package com.server.auditor.ssh.client.keystore.callbacks;

import javax.crypto.SecretKey;

public interface SecretKeyCallback {
    void onKeyLoaded(SecretKey secretKey);
}
