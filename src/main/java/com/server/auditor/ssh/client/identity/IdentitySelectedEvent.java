/*
 * Immutable event carrying an identity, posted on the event bus by the identity editor's save
 * step.
 */
package com.server.auditor.ssh.client.identity;

import com.server.auditor.ssh.client.models.Identity;

public final class IdentitySelectedEvent {
    public final Identity identity;

    public IdentitySelectedEvent(Identity identity) {
        this.identity = identity;
    }
}
