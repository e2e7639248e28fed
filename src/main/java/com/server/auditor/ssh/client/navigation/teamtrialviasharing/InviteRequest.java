/*
 * Immutable request body pairing an email with a role. Gson writes the two fields under the names
 * "email" and "role" given by the SerializedName annotations. equals and hashCode use both fields,
 * so two requests with the same email and role compare equal.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class InviteRequest {
    @SerializedName("email")
    private final String email;
    @SerializedName("role")
    private final String role;

    public InviteRequest(String email, String role) {
        this.email = email;
        this.role = role;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InviteRequest)) {
            return false;
        }
        InviteRequest inviteRequest = (InviteRequest) obj;
        if (!Intrinsics.areEqual(email, inviteRequest.email)) {
            return false;
        }
        if (!Intrinsics.areEqual(role, inviteRequest.role)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (email.hashCode() * 31) + role.hashCode();
    }

    @Override
    public String toString() {
        return "InviteRequest(email=" + email + ", role=" + role + ')';
    }
}
