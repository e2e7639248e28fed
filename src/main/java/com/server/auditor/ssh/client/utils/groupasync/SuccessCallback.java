/*
 * Single-method callback interface with no arguments; implementers act when onSuccess is called.
 */
package com.server.auditor.ssh.client.utils.groupasync;

public interface SuccessCallback {
    void onSuccess();
}
