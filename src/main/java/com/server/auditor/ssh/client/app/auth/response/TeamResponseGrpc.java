/*
 * Holds an immutable team record: numeric id, owner and owner name, an isOwner flag, member and
 * slot counts, the team name, a two-factor flag, a list of permission strings and an encryption
 * schema string. The constructor checks the references for null. It stores the counts with no
 * range check, so neither non-negative values nor membersCount not exceeding slotsCount is
 * enforced. All ten fields take part in equals, hashCode and toString, and encryptionSchema is
 * read only by those three.
 */
package com.server.auditor.ssh.client.app.auth.response;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TeamResponseGrpc {
    private final int id;
    private final String owner;
    private final String ownerName;
    private final boolean isOwner;
    private final int membersCount;
    private final int slotsCount;
    private final String name;
    private final boolean twoFactorAuth;
    /**
     * The list is stored by reference as passed. Equality and hashing go through List.equals and
     * List.hashCode, so two teams match only when their permissions hold equal strings in the same
     * order.
     */
    private final List<String> teamPermissions;
    private final String encryptionSchema;

    public TeamResponseGrpc(int id, String owner, String ownerName, boolean isOwner, int membersCount, int slotsCount, String name, boolean twoFactorAuth, List<String> teamPermissions, String encryptionSchema) {
        // Null checks run in declared order before any assignment; the four ints and two booleans
        // are primitives and need none.
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(ownerName, "ownerName");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(teamPermissions, "teamPermissions");
        Intrinsics.checkNotNullParameter(encryptionSchema, "encryptionSchema");
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.isOwner = isOwner;
        this.membersCount = membersCount;
        this.slotsCount = slotsCount;
        this.name = name;
        this.twoFactorAuth = twoFactorAuth;
        this.teamPermissions = teamPermissions;
        this.encryptionSchema = encryptionSchema;
    }

    public final int getId() {
        return this.id;
    }

    public final int getMembersCount() {
        return this.membersCount;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final String getOwnerName() {
        return this.ownerName;
    }

    public final int getSlotsCount() {
        return this.slotsCount;
    }

    public final List<String> getTeamPermissions() {
        return this.teamPermissions;
    }

    public final boolean isTwoFactorAuth() {
        return this.twoFactorAuth;
    }

    public final boolean isOwner() {
        return this.isOwner;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TeamResponseGrpc)) {
            return false;
        }
        TeamResponseGrpc teamResponseGrpc = (TeamResponseGrpc) obj;
        // Primitive comparisons are interleaved with string and list comparisons in declaration
        // order; evaluation stops at the first mismatch.
        if (this.id != teamResponseGrpc.id || !Intrinsics.areEqual(this.owner, teamResponseGrpc.owner) || !Intrinsics.areEqual(this.ownerName, teamResponseGrpc.ownerName) || this.isOwner != teamResponseGrpc.isOwner || this.membersCount != teamResponseGrpc.membersCount || this.slotsCount != teamResponseGrpc.slotsCount || !Intrinsics.areEqual(this.name, teamResponseGrpc.name) || this.twoFactorAuth != teamResponseGrpc.twoFactorAuth || !Intrinsics.areEqual(this.teamPermissions, teamResponseGrpc.teamPermissions) || !Intrinsics.areEqual(this.encryptionSchema, teamResponseGrpc.encryptionSchema)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The id seeds the fold directly, counts are added as raw ints and flags as 1 or 0.
        // Example: id 2 followed by owner "a" gives 2*31+97 = 159 before the next multiply. Large
        // values overflow and wrap without error.
        return (((((((((((((((((this.id * 31) + this.owner.hashCode()) * 31) + this.ownerName.hashCode()) * 31) + (this.isOwner ? 1 : 0)) * 31) + this.membersCount) * 31) + this.slotsCount) * 31) + this.name.hashCode()) * 31) + (this.twoFactorAuth ? 1 : 0)) * 31) + this.teamPermissions.hashCode()) * 31) + this.encryptionSchema.hashCode();
    }

    public String toString() {
        // Prints all ten fields in declaration order, the permission list through its own
        // toString.
        return "TeamResponseGrpc(id=" + this.id + ", owner=" + this.owner + ", ownerName=" + this.ownerName + ", isOwner=" + this.isOwner + ", membersCount=" + this.membersCount + ", slotsCount=" + this.slotsCount + ", name=" + this.name + ", twoFactorAuth=" + this.twoFactorAuth + ", teamPermissions=" + this.teamPermissions + ", encryptionSchema=" + this.encryptionSchema + ')';
    }
}
