package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

/** What the screens in the main window ask of it. */
public interface ContainerListener {

    /** Opens or closes the navigation drawer; true when it is open afterwards. */
    boolean toggleNavigationDrawer();

    View getViewById(int id);

    String getStringResource(int resId);

    /** Shows the screen at the given drawer position; returns its title. */
    String selectFragmentAt(int index);

    void clearPendingQuickConnect();

    /** Opens the user's profile; returns its title. */
    String openUserProfile();
}
