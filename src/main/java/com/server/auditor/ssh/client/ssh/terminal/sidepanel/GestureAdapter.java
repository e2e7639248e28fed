/*
 * No-op base for GestureDetector.OnGestureListener: every callback it implements returns false or
 * does nothing, so subclasses override only what they need. onSingleTapUp is left for each
 * subclass to implement.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class GestureAdapter implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) { return false; }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) { return false; }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) { return false; }

    @Override
    public void onShowPress(MotionEvent e) {}

}
