/*
 * Callback contract that reports one chosen identity id, or an array of ids along with an
 * includeSelf flag.
 */
package com.server.auditor.ssh.client.callbacks;

public interface IdentityActionListener {
    void selectIdentity(long identityId);
    void selectIdentities(long[] identitiesId, boolean includeSelf);
}
