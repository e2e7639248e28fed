/*
 * Holds a shared "promoted" flag as LiveData; its value stays null until someone sets it.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class ShortcutsViewModel extends ViewModel {

    private MutableLiveData<Boolean> promoted = new MutableLiveData<>();

    public MutableLiveData<Boolean> getPromoted() {
        return promoted;
    }
}
