package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.g0;
import androidx.lifecycle.r0;

import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection;

public final class PublicKeysViewModel extends r0 {
    private final g0<TeamMemberPublicKeyCollection> liveData = new g0<>();
}
