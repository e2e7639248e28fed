/*
 * Immutable value with an id, a name, a username and a type, built by Factory.create from a
 * MultiKeyDBModel and a team name. The model's database id becomes the id, the team name becomes
 * the name, a null model username becomes an empty string, and the type is fixed to "ECDSA".
 * equals and hashCode both cover all four fields, so two groups match only when every field
 * matches.
 */
package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KeyGroup {
    private final long id;
    private final String name;
    private final String username;
    private final String type;

    /**
     * The one shared Factory, created in the static initializer below; callers reach create
     * through KeyGroup.factory.
     */
    public static final Factory factory;

    static {
        Factory factory2 = new Factory(null);
        factory = factory2;
    }

    /**
     * All three strings must be non-null; checkNotNullParameter throws on null, so later code
     * never null-checks these fields.
     */
    public KeyGroup(long id, String name, String username, String type) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.name = name;
        this.username = username;
        this.type = type;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Takes a marker argument it ignores and only delegates to the private constructor, which
         * lets the static initializer build the instance by passing null.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Example: a model with id 7 and a null username under team "Ops" gives KeyGroup(7, "Ops",
         * "", "ECDSA"); the team name is used and the model's own label is never read.
         */
        public final KeyGroup create(MultiKeyDBModel dbModel, String teamName) {
            Intrinsics.checkNotNullParameter(dbModel, "dbModel");
            Intrinsics.checkNotNullParameter(teamName, "teamName");
            String username = dbModel.getUsername();
            return new KeyGroup(dbModel.getIdInDatabase(), teamName, username != null ? username : "", "ECDSA");
        }
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUsername() {
        return this.username;
    }

    // The key-group list header shows the team name as title and the user name under it.
    public final String getTitle() {
        return this.name;
    }

    /**
     * May be an empty string, because create replaces a missing model username with "".
     */
    public final String getDescription() {
        return this.username;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyGroup)) {
            return false;
        }
        KeyGroup otherSshMultiKeyItem = (KeyGroup) other;
        if (this.id != otherSshMultiKeyItem.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, otherSshMultiKeyItem.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, otherSshMultiKeyItem.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, otherSshMultiKeyItem.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 in the same order equals compares them, so equal
        // groups always hash the same; no null guard is needed because the constructor rejects
        // null strings.
        return (((((Long.hashCode(this.id) * 31) + this.name.hashCode()) * 31) + this.username.hashCode()) * 31) + this.type.hashCode();
    }

    @Override
    public String toString() {
        // The text is labelled SshMultiKeyItem rather than KeyGroup.
        return "SshMultiKeyItem(id=" + this.id + ", name=" + this.name + ", username=" + this.username + ", type=" + this.type + ')';
    }
}
