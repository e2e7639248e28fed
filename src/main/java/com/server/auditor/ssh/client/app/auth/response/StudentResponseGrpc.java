/*
 * Holds an immutable student-status record: an active flag, two timestamps kept as strings, and a
 * login name. Each reference is checked non-null at construction and returned unchanged by the
 * getters. Equality, hashing and the text form cover all four fields.
 */
package com.server.auditor.ssh.client.app.auth.response;

import kotlin.jvm.internal.Intrinsics;

public final class StudentResponseGrpc {
    private final boolean isActive;
    private final String validUntil;
    private final String createdAt;
    private final String githubLogin;

    public StudentResponseGrpc(boolean isActive, String validUntil, String createdAt, String githubLogin) {
        // Throws with the name of the first null among the three strings before any field is
        // assigned; the flag is primitive and needs no check.
        Intrinsics.checkNotNullParameter(validUntil, "validUntil");
        Intrinsics.checkNotNullParameter(createdAt, "createdAt");
        Intrinsics.checkNotNullParameter(githubLogin, "githubLogin");
        this.isActive = isActive;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.githubLogin = githubLogin;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getGithubLogin() {
        return this.githubLogin;
    }

    public final String getValidUntil() {
        return this.validUntil;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StudentResponseGrpc)) {
            return false;
        }
        StudentResponseGrpc studentResponseGrpc = (StudentResponseGrpc) obj;
        // Compares the flag first, then the strings in declaration order, stopping at the first
        // difference.
        if (this.isActive != studentResponseGrpc.isActive || !Intrinsics.areEqual(this.validUntil, studentResponseGrpc.validUntil) || !Intrinsics.areEqual(this.createdAt, studentResponseGrpc.createdAt) || !Intrinsics.areEqual(this.githubLogin, studentResponseGrpc.githubLogin)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The flag seeds the fold as 1 or 0. Example: active true with all three strings "a" (hash
        // 97) gives ((1*31+97)*31+97)*31+97 = 126112.
        return ((((((this.isActive ? 1 : 0) * 31) + this.validUntil.hashCode()) * 31) + this.createdAt.hashCode()) * 31) + this.githubLogin.hashCode();
    }

    public String toString() {
        return "StudentResponseGrpc(isActive=" + this.isActive + ", validUntil=" + this.validUntil + ", createdAt=" + this.createdAt + ", githubLogin=" + this.githubLogin + ')';
    }
}
