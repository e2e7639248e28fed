/*
 * Uses a Camera to rotate its target in 3D about the vertical line through its centre, switching
 * which of two views is visible halfway through. initialize stores that centre from the target's
 * size. applyTransformation turns the interpolated time into an angle on each frame. swapViews
 * reverses both the pair and the direction, so one instance can flip back and forth.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis: the first view shows until the card stands edge-on,
 * then the second. Started on the parent that holds both views; swapViews turns it the other way.
 */
public class FlipAnimation extends Animation {
    private static final long DEFAULT_DURATION = 300L;

    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(DEFAULT_DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void swapViews() {
        forward = !forward;
        View from = fromView;
        fromView = toView;
        toView = from;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Going forward, time 0.25 gives -45 degrees. At 0.5 the angle jumps from -90 to +90, both
        // edge-on. Time 0.75 gives 135 - 180 = -45, negated to 45, and the angle reaches 0 at the
        // end.
        float degrees = (float) (180.0 * interpolatedTime);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        // save and restore keep the camera's rotation from adding up across frames.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the centre to the origin before the rotation and back after it, so the card turns
        // about its middle rather than its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
