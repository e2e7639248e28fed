/*
 * Holds a private LiveData of a team member public key collection, created empty with each
 * ViewModel.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection;

public final class PublicKeysViewModel extends ViewModel {
    private final MutableLiveData<TeamMemberPublicKeyCollection> liveData = new MutableLiveData<>();
}
