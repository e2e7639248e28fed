/*
 * A Moxy view for the password step. The confirm button encodes the field's text and passes the
 * bytes to the presenter, which answers through showLoading/hideLoading, showError or showSuccess.
 * showSuccess moves to the phone-number step with the token, and closeScreen navigates up. Every
 * view call is deferred with launchWhenStarted, so views are looked up only while the fragment is
 * started.
 */
package com.server.auditor.ssh.client.navigation

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPasswordView
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.presenters.RequireTwoFactorAuthPasswordPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.util.Arrays

// The two-factor set-up's password step: the account's password gets the security token that the phone
// and code steps hand on (EnterPasswordFragmentDirections).
class EnterPasswordFragment :
    MvpAppCompatFragment(R.layout.require_two_factor_auth_password_layout), RequireTwoFactorAuthPasswordView {

    private val presenter by moxyPresenter { RequireTwoFactorAuthPasswordPresenter() }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.back_button)!!
                .setOnClickListener { presenter.onBackPressed() }
            requireView().findViewById<View>(R.id.confirm_button)!!
                .setOnClickListener { presenter.onConfirmButtonClicked(encodedPassword()) }
        }
    }

    // The password as the app hands it on: the hex of its bytes, as bytes; the copies are wiped.
    private fun encodedPassword(): ByteArray {
        val text = requireView().findViewById<TextView>(R.id.enter_password_field)!!.text
        // Copying into a CharArray of the field's length gives a buffer that can be zeroed
        // afterwards; the text "ab", for example, fills two chars.
        val chars = CharArray(text.length)
        text.toString().toCharArray(chars)
        val bytes = CharBytesConverter.charsToBytes(chars)
        val hexChars = CharBytesConverter.bytesToHexChars(bytes)
        // The hex characters are turned back into bytes, and that array is what the presenter
        // receives.
        val encoded = CharBytesConverter.charsToBytes(hexChars)
        // Only the three intermediate buffers are zeroed; the returned array is left intact for
        // the caller.
        Arrays.fill(chars, 0.toChar())
        Arrays.fill(bytes, 0.toByte())
        Arrays.fill(hexChars, 0.toChar())
        return encoded
    }

    override fun closeScreen() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun showLoading() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.progress)!!.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.progress)!!.visibility = View.GONE
        }
    }

    override fun showSuccess(token: String) {
        lifecycleScope.launchWhenStarted {
            // The token becomes the navigation argument of the phone-number step.
            findNavController().navigate(EnterPasswordFragmentDirections.actionToEnterPhoneNumber(token))
        }
    }

    override fun showError(message: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextInputLayout>(R.id.enter_password_layout)!!.error = message
        }
    }
}
