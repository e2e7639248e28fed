/*
 * Fragment for unlocking with a master password that acts as the PinNavigation view for an
 * activity-scoped PinScreenViewModel. Once its view exists, it fetches the view model and
 * registers itself through openSecurityOptions, and the presenter then drives the screen through
 * the override methods. Each override launches on lifecycleScope, which runs on the main thread,
 * before it touches views. Each one asserts that the looked-up view is non-null, so a call while
 * the fragment has no view throws inside that coroutine. PasswordInputWatcher feeds the typed text
 * back to the presenter.
 */
package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import kotlinx.coroutines.launch

class MasterPasswordUnlockFragment : Fragment(), PinScreenContract.PinNavigation {

    override fun enablePasswordInputField() {
        lifecycleScope.launch {
            val passwordField = view?.findViewById<MaterialEditText>(ViewIds.password_edit_field)
            passwordField!!.isEnabled = true
        }
    }

    override fun disableUnlockButton() {
        lifecycleScope.launch {
            val unlockButton = view?.findViewById<MaterialButton>(ViewIds.unlock_button)
            unlockButton!!.isEnabled = false
        }
    }

    override fun hideRequestProgress() {
        lifecycleScope.launch {
            view?.findViewById<ProgressBar>(ViewIds.progress_request)!!.visibility = View.GONE
            view?.findViewById<AppCompatTextView>(ViewIds.request_status)!!.visibility = View.GONE
        }
    }

    override fun enableUnlockButton() {
        lifecycleScope.launch {
            val unlockButton = view?.findViewById<MaterialButton>(ViewIds.unlock_button)
            unlockButton!!.isEnabled = true
        }
    }

    override fun initViews() {
        lifecycleScope.launch {
            // Needs the view to exist, or the casts fail; each call adds another
            // PasswordInputWatcher to the field.
            val unlockButton = view?.findViewById<MaterialButton>(ViewIds.unlock_button) as Button
            unlockButton.setOnClickListener(this@MasterPasswordUnlockFragment::onUnlockButtonClicked)
            val passwordField = view?.findViewById<View>(ViewIds.password_edit_field) as TextView
            passwordField.addTextChangedListener(PasswordInputWatcher(this@MasterPasswordUnlockFragment))
        }
    }

    private fun onUnlockButtonClicked(view: View) {
        pinPresenter.showPinMismatch()
    }

    override fun hideAuthorizationError() {
        lifecycleScope.launch {
            view?.findViewById<AppCompatTextView>(ViewIds.error_text)!!.text = ""
            view?.findViewById<AppCompatTextView>(ViewIds.error_text)!!.visibility = View.GONE
        }
    }

    override fun showRequestProgress(status: String) {
        lifecycleScope.launch {
            view?.findViewById<ProgressBar>(ViewIds.progress_request)!!.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(ViewIds.request_status)!!.visibility = View.VISIBLE
            // The status string is shown beside the spinner, and hideRequestProgress hides both
            // again.
            view?.findViewById<AppCompatTextView>(ViewIds.request_status)!!.text = status
        }
    }

    /**
     * Set in onViewCreated; any override or click that reaches the presenter before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var pinPresenter : PinScreenContract

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.master_password_unlock_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so every fragment of the same activity that obtains
        // PinScreenViewModel this way shares one instance.
        pinPresenter = ViewModelProvider(requireActivity()).get(PinScreenViewModel::class.java)
        pinPresenter.openSecurityOptions(this)
    }

    override fun showAuthorizationError(message: String) {
        lifecycleScope.launch {
            view?.findViewById<AppCompatTextView>(ViewIds.error_text)!!.text = message
            view?.findViewById<AppCompatTextView>(ViewIds.error_text)!!.visibility = View.VISIBLE
        }
    }

    override fun disablePasswordInputField() {
        lifecycleScope.launch {
            val passwordField = view?.findViewById<MaterialEditText>(ViewIds.password_edit_field)
            passwordField!!.isEnabled = false
        }
    }

}
