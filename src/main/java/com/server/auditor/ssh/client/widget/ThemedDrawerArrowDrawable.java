package com.server.auditor.ssh.client.widget;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The main window's drawer icon, in the colours of the theme's drawerArrowStyle: the three bars of
 * the drawer, or the back arrow while a screen is open over the lists (DrawerViewModel's state).
 */
public class ThemedDrawerArrowDrawable extends DrawerArrowDrawable {

    public ThemedDrawerArrowDrawable(Context context) {
        super(context);
    }

    /** true shows the back arrow, false (or none) the drawer's bars. */
    public void applyState(Boolean showsArrow) {
        setProgress(Boolean.TRUE.equals(showsArrow) ? 1f : 0f);
    }
}
