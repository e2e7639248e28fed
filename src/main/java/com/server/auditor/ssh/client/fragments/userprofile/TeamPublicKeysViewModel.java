package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.g0;
import androidx.lifecycle.r0;

import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection;

public final class TeamPublicKeysViewModel extends r0 {
    private final g0<TeamMemberPublicKeyCollection> teamKeys = new g0<>();

    public final g0<TeamMemberPublicKeyCollection> getTeamKeys() {
        return this.teamKeys;
    }
}
