/*
 * A ViewFlipper that acts as a Checkable and shows its front or back child according to the
 * checked state, swivelling between them when the state changes. Both animations share the
 * width-based pivot and a listener that switches the displayed child.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.Checkable
import android.widget.ViewFlipper
import com.server.auditor.ssh.client.R

class SwivelCheckView(context: Context, attrs: AttributeSet) : ViewFlipper(context, attrs),
    Checkable {
    private var checked = false

    /**
     * Read each time it is called, so it follows the current width, e.g. 48 px gives a pivot of
     * 24.
     */
    private val pivotProvider = {
        width * 0.5f
    }

    private val sideListener = fun (side: FlipSide) {
        setDisplaySide(side)
    }

    private fun setDisplaySide(side: FlipSide) {
        if (displayedChild != side.viewFlipperChildIndex) {
            displayedChild = side.viewFlipperChildIndex
        }
    }

    /**
     * These run before the init block inflates the children, but they only capture the two
     * lambdas.
     */
    private val toBackAnimation: Animation = SwivelAnimations.createToBackAnimation(pivotProvider, sideListener)
    private val toFrontAnimation: Animation = SwivelAnimations.createToFrontAnimation(pivotProvider, sideListener)

    init {
        View.inflate(context, R.layout.merge_swivel_check, this)
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    /**
     * Without animation the side is set directly, even when the state is unchanged.
     */
    fun setChecked(checked: Boolean, animated: Boolean = true) {
        if (animated) {
            isChecked = checked
        } else {
            setDisplaySide(if (checked) FlipSide.BACK else FlipSide.FRONT)
            this.checked = checked
        }
    }

    /**
     * The flag is set before the animation starts, so isChecked reports the new state while it
     * plays.
     */
    override fun setChecked(checked: Boolean) {
        if (checked == this.checked) {
            return
        }
        if (checked) {
            this.checked = true
            startAnimation(toBackAnimation)
        } else {
            this.checked = false
            startAnimation(toFrontAnimation)
        }
    }
}
