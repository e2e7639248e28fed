package com.server.auditor.ssh.client.navigation.updater;

import androidx.appcompat.app.ActionBar;

import com.server.auditor.ssh.client.callbacks.TitleProvider;

// Keeps the main window's action bar in step with the screen attached under it: its title.
public class NavigationUpdater {

    private final ActionBar actionBar;

    public NavigationUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void attachFragment(TitleProvider titleProvider) {
        if (actionBar == null || titleProvider == null) {
            return;
        }
        int titleResId = titleProvider.getTitleResId();
        if (titleResId != 0) {
            actionBar.setTitle(titleResId);
        }
    }
}
