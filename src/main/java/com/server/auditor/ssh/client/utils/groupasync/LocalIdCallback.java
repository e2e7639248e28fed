/*
 * Single-method callback interface: implementers receive one long id value through onLocalId.
 */
package com.server.auditor.ssh.client.utils.groupasync;

public interface LocalIdCallback {
    void onLocalId(long id);
}
