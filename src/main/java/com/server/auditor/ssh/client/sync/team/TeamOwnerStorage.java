/*
 * Reports from app preferences whether the user is a team owner, as a boxed Boolean returned
 * without suspending.
 */
package com.server.auditor.ssh.client.sync.team;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;

public final class TeamOwnerStorage {
    private final AppSharedPreferences keyValueRepository;

    public TeamOwnerStorage(AppSharedPreferences insensitiveKeyValueRepository) {
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    public final Object isTeamOwner(Continuation<? super Boolean> continuation) {
        // An absent key reads as false, so a user whose flag was never stored counts as not an
        // owner.
        return Boxing.boxBoolean(keyValueRepository.getBoolean("key_is_team_owner", false));
    }
}
