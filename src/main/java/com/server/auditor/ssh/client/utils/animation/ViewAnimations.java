/*
 * Animates a view's layout height between zero and a given height with a ValueAnimator, redrawing
 * the enclosing section and parent on every frame so they follow the change. expandAndShow starts
 * the view at zero height and visible, then grows it; collapseAndHide shrinks it and, once the
 * animation ends, hides it. Both go through animateHeight, which owns the per-frame update.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a help picture inside a form: the picture grows from nothing to its height
 * (or shrinks away and is hidden), and its section and the form around it follow.
 */
public final class ViewAnimations {
    private ViewAnimations() {
    }

    public static void expandAndShow(View view, ViewGroup section, ViewGroup parent, int height, long duration) {
        // Height goes to zero before the view is made visible, so its first drawn frame is empty
        // rather than full size.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, section, parent, 0, height, duration, null);
    }

    public static void collapseAndHide(View view, ViewGroup section, ViewGroup parent, int height, long duration) {
        animateHeight(view, section, parent, height, 0, duration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding waits for the end, and the height is then put back to its full value, so
                // the layout params no longer hold the last animated value of zero.
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = height;
            }
        });
    }

    private static void animateHeight(View view, ViewGroup section, ViewGroup parent, int from, int to,
                                      long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
            section.invalidate();
            parent.invalidate();
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
