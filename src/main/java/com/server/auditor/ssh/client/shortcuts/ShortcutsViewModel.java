package com.server.auditor.ssh.client.shortcuts;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.g0;

public class ShortcutsViewModel extends ViewModel {

    private g0<Boolean> promoted = new g0<>();

    public g0<Boolean> getPromoted() {
        return promoted;
    }
}
