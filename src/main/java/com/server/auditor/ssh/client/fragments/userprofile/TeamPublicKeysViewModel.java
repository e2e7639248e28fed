/*
 * Exposes one MutableLiveData of the team member public key collection, so callers can both
 * observe and set it, and it starts with no value.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection;

public final class TeamPublicKeysViewModel extends ViewModel {
    private final MutableLiveData<TeamMemberPublicKeyCollection> teamKeys = new MutableLiveData<>();

    public final MutableLiveData<TeamMemberPublicKeyCollection> getTeamKeys() {
        return this.teamKeys;
    }
}
