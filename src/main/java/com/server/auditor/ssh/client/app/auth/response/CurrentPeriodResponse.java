/*
 * Holds a required from/until pair of strings, both rejected when null, with value equality and
 * hashing over the pair.
 */
package com.server.auditor.ssh.client.app.auth.response;

public final class CurrentPeriodResponse {
    private final String from;
    private final String until;


    public CurrentPeriodResponse(String from, String until) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(from, "from");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(until, "until");
        this.from = from;
        this.until = until;
    }


    public final String getFrom() {
        return this.from;
    }

    public final String getUntil() {
        return this.until;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CurrentPeriodResponse)) {
            return false;
        }
        CurrentPeriodResponse other = (CurrentPeriodResponse) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.from, other.from) && kotlin.jvm.internal.Intrinsics.areEqual(this.until, other.until);
    }

    public int hashCode() {
        // Both fields are non-null by construction, so no null test is needed. Example: from "a"
        // (97) and until "b" (98) give 97 * 31 + 98 = 3105.
        return (this.from.hashCode() * 31) + this.until.hashCode();
    }

    public String toString() {
        return "CurrentPeriodReponseGrpc(from=" + this.from + ", until=" + this.until + ")";
    }
}
