package com.server.auditor.ssh.client.pincode

import android.view.View
import kotlinx.coroutines.CoroutineScope

class DotStateUpdateTask(
    private val index: Int,
    private val fragment: PinCodeFragment,
    private val visible : Boolean) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if ((index < fragment.dotArray.size) &&
            (fragment.dotArray.size == fragment.underlineArray.size)) {
            if (visible) {
                fragment.dotArray[index].visibility = View.VISIBLE
                fragment.underlineArray[index].visibility = View.VISIBLE
            } else {
                fragment.dotArray[index].visibility = View.INVISIBLE
                fragment.underlineArray[index].visibility = View.VISIBLE
            }
        }
    }

}
