package com.server.auditor.ssh.client;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's ViewSwitcher, as on a device: Robolectric's ShadowViewAnimator keeps the shown child in a field of its
 * own, which the real getNextView does not read (it always gave the second child). The next view is the child
 * that is not shown.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher switcher;

    @Implementation
    protected View getNextView() {
        return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
