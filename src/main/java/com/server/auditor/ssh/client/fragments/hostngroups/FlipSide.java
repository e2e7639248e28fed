/*
 * Two card sides, each holding the child index returned by getViewFlipperChildIndex: 0 for FRONT,
 * 1 for BACK.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

enum FlipSide {
    FRONT(0),
    BACK(1);

    private final int viewFlipperChildIndex;

    FlipSide(int viewFlipperChildIndex) {
        this.viewFlipperChildIndex = viewFlipperChildIndex;
    }

    public final int getViewFlipperChildIndex() {
        return viewFlipperChildIndex;
    }
}
