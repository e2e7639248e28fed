/*
 * Holds a team member's email and a failed flag. Equality, hash code and the string form are all
 * built from both fields.
 */
package com.server.auditor.ssh.client.models.teams;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TeamMember {
    
    private boolean failed;
    
    private String email;
    
    public TeamMember() {
        // Mask 3 has both low bits set, so failed becomes false and the null email is replaced
        // with "". The email therefore stays non-null, which hashCode relies on.
        this(false, null, 3, null);
    }
    
    public TeamMember(boolean failed, String email) {
        Intrinsics.checkNotNullParameter(email, "email");
        this.failed = failed;
        this.email = email;
    }
    
    public TeamMember(boolean failed, String email, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 selects the default for failed and bit 2 the default for email. For example, mask
        // 2 keeps the given failed value but uses "".
        this((defaultsMask & 1) != 0 ? false : failed, (defaultsMask & 2) != 0 ? "" : email);
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TeamMember)) {
            return false;
        }
        TeamMember tmp = (TeamMember) other;
        if (failed != tmp.failed) {
            return false;
        }
        if (!Intrinsics.areEqual(email, tmp.email)) {
            return false;
        }
        return true;
    }
    
    public String getEmail() {
        return email;
    }
    
    @Override
    public int hashCode() {
        // Computes (failed ? 1 : 0) * 31 + email.hashCode(). For example, failed true with email
        // "" gives 31.
        int result = failed ? 1 : 0;
        result *= 31;
        int emailHash = email.hashCode();
        result += emailHash;
        return result;
    }
    
    @Override
    public String toString() {
        return ("MemberItem(isFailed=" + failed + ", email=") + email + ")";
    }
    
}
