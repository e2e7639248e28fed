/*
 * Creates a shared group in an in-memory cache first and persists it to the database later,
 * reporting each stage through Callback2. createSharedGroup replaces whatever the cache held with
 * one new group flagged as shared, and saveInMemoryGroup takes the cache's first group and writes
 * it through GroupDBRepository, so the expected order is create, then save.
 */
package com.server.auditor.ssh.client.interactors.sharing;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.repositories.GroupDBRepository;
import com.server.auditor.ssh.client.repositories.group.GroupCache;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class GroupSharer {
    private static final Companion companion = new Companion(null);

    private final GroupCache groupInMemoryRepository;
    private final GroupDBRepository groupDBRepository;
    private final GroupSharer.Callback2 callback;

    public interface Callback2 {
        void onGroupSaved();

        void onSharedGroupCreated(GroupDBModel sharedGroup);
    }

    public GroupSharer(GroupCache inMemoryRepository, GroupDBRepository groupDBRepository, GroupSharer.Callback2 callback) {
        Intrinsics.checkNotNullParameter(inMemoryRepository, "groupInMemoryRepository");
        Intrinsics.checkNotNullParameter(groupDBRepository, "groupDBRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.groupInMemoryRepository = inMemoryRepository;
        this.groupDBRepository = groupDBRepository;
        this.callback = callback;
    }

    public final Object saveInMemoryGroup(Continuation<? super Unit> $completion) {
        // An empty cache gives null here, and then nothing is written and onGroupSaved is not
        // called.
        GroupDBModel gm = CollectionsKt.firstOrNull(this.groupInMemoryRepository.getGroups());
        if (gm != null) {
            this.groupDBRepository.addGroup(gm);
            this.callback.onGroupSaved();
        }
        return Unit.INSTANCE;
    }

    public final Object createSharedGroup(Continuation<? super Unit> $completion) {
        GroupDBModel newSharedGroup = new GroupDBModel("Shared Group");
        newSharedGroup.setShared(true);
        // Clearing before adding leaves the new group as the only entry, so the first-element
        // lookup in saveInMemoryGroup finds it rather than an older group.
        this.groupInMemoryRepository.clearGroups();
        this.groupInMemoryRepository.addGroup(newSharedGroup);
        this.callback.onSharedGroupCreated(newSharedGroup);
        return Unit.INSTANCE;
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
