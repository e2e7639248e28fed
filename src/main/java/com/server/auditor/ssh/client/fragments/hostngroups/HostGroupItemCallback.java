/*
 * Callbacks for click, long-click and touch on an item identified by an int tag.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Point;

public interface HostGroupItemCallback {

    void onItemClick(int tag, CheckedChangeListener view);
    boolean onItemLongClick(int tag, CheckedChangeListener view);
    boolean onItemTouch(int tag, Point point, CheckedChangeListener view);
}
