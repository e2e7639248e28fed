/*
 * Both factories build the same animation and differ only in which side it reports. The switched
 * flag makes the side listener fire once per run: at the first frame past half way, or at the end
 * if no such frame ran.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * The swivel of [SwivelCheckView]: the view turns about its vertical axis (through the x that
 * pivotProvider gives); at half way, edge-on, the side listener shows the other side, which
 * then turns on to face the user.
 */
internal object SwivelAnimations {

    /**
     * Each half of the swivel takes 150 ms.
     */
    private const val DURATION_MS = 300L

    fun createToBackAnimation(pivotProvider: () -> Float, sideListener: (FlipSide) -> Unit): Animation =
        SwivelAnimation(pivotProvider, sideListener, FlipSide.BACK)

    fun createToFrontAnimation(pivotProvider: () -> Float, sideListener: (FlipSide) -> Unit): Animation =
        SwivelAnimation(pivotProvider, sideListener, FlipSide.FRONT)

    private class SwivelAnimation(
        private val pivotProvider: () -> Float,
        private val sideListener: (FlipSide) -> Unit,
        private val target: FlipSide
    ) : Animation() {
        private val camera = Camera()
        // It is reset when each run starts, so a reused animation reports its side again.
        private var switched = false

        init {
            duration = DURATION_MS
            setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    switched = false
                }

                // onAnimationEnd also runs when no frame reached half way, so the side still
                // switches.
                override fun onAnimationEnd(animation: Animation) {
                    if (!switched) {
                        switched = true
                        sideListener(target)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime >= 0.5f && !switched) {
                switched = true
                sideListener(target)
            }
            // At 0.25 the angle is 45°, and at 0.5 it is -90°. At 0.75 it is -45°, and at 1 it is
            // 0°. The first side turns away to edge-on, and the new side comes in from the
            // opposite edge, so it faces the user unmirrored at the end.
            val degrees = if (interpolatedTime < 0.5f) 180f * interpolatedTime else 180f * (interpolatedTime - 1f)
            // The pivot is read on every frame, so it follows changes in the view's size.
            val pivotX = pivotProvider()
            val matrix = t.matrix
            camera.save()
            camera.rotateY(degrees)
            camera.getMatrix(matrix)
            camera.restore()
            // Shifting by -pivotX before and +pivotX after the rotation moves the axis from x=0 to
            // the vertical line at pivotX.
            matrix.preTranslate(-pivotX, 0f)
            matrix.postTranslate(pivotX, 0f)
        }
    }
}
