/*
 * Holds one non-null string from an auth response as an immutable value. Equality, hash and text
 * form all come from that string alone, so two instances with the same string are interchangeable.
 */
package com.server.auditor.ssh.client.app.auth.response;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureToggles {
    // the account's encryption schema name ("v3", "v5"), as the REST FeatureTogglesResponse keeps it
    private final String toggles;

    public FeatureToggles(String toggles) {
        // A null argument fails here with an exception, so the other methods never need a null
        // check.
        Intrinsics.checkNotNullParameter(toggles, "toggles");
        this.toggles = toggles;
    }

    public final String getToggles() {
        return this.toggles;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof FeatureToggles) && Intrinsics.areEqual(this.toggles, ((FeatureToggles) obj).toggles);
    }

    public int hashCode() {
        return this.toggles.hashCode();
    }

    public String toString() {
        return "FeatureToggles(toggles=" + this.toggles + ")";
    }
}
