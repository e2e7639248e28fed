/*
 * Coroutine task that shows or hides the dot at one index of a PinCodeFragment; hiding makes only
 * the image INVISIBLE, so its slot and its underline stay on screen.
 */
package com.server.auditor.ssh.client.pincode

import android.view.View
import kotlinx.coroutines.CoroutineScope

class DotStateUpdateTask(
    private val index: Int,
    private val fragment: PinCodeFragment,
    private val visible : Boolean) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Skipped when the index is out of range or the two lists differ in length.
        if ((index < fragment.dotImages.size) &&
            (fragment.dotImages.size == fragment.dotUnderlines.size)) {
            if (visible) {
                fragment.dotImages[index].visibility = View.VISIBLE
                fragment.dotUnderlines[index].visibility = View.VISIBLE
            } else {
                fragment.dotImages[index].visibility = View.INVISIBLE
                fragment.dotUnderlines[index].visibility = View.VISIBLE
            }
        }
    }

}
