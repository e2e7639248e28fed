package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

// The main window's drawer icon, kept across re-creations: true while it shows the back arrow
// (a screen opened over the lists), false for the drawer's own icon.
public class DrawerViewModel extends ViewModel {

    private final MutableLiveData<Boolean> drawerIconState = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getDrawerIconState() {
        return drawerIconState;
    }
}
