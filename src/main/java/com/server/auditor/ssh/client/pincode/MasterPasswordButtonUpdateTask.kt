/*
 * Coroutine task that shows or hides the unlock-with-master-password button in a PinCodeFragment's
 * view; showing also attaches a click handler that asks the fragment's pinPresenter to
 * showPinEntry.
 */
package com.server.auditor.ssh.client.pincode

import android.view.View
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.ViewIds
import kotlinx.coroutines.CoroutineScope

class MasterPasswordButtonUpdateTask(private val visible: Boolean, private val fragment: PinCodeFragment) : suspend (CoroutineScope) -> Unit {

    private fun onUnlockWithMasterPasswordClicked(v: View) {
        fragment.pinPresenter.showPinEntry()
    }

    override suspend fun invoke(scope: CoroutineScope) {
        if (visible) {
            // Throws if the fragment has no view or the button is missing.
            fragment.view?.findViewById<MaterialButton>(ViewIds.unlock_with_master_password)!!.visibility = View.VISIBLE
            fragment.view?.findViewById<MaterialButton>(ViewIds.unlock_with_master_password)!!.setOnClickListener(this::onUnlockWithMasterPasswordClicked)
        } else {
            // INVISIBLE keeps the button's space, and any listener set earlier stays attached.
            fragment.view?.findViewById<MaterialButton>(ViewIds.unlock_with_master_password)!!.visibility = View.INVISIBLE
        }
    }

}
