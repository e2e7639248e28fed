/*
 * Password-entry screen that acts as a passive view for a presenter shared across the activity.
 * When its view is created, the fragment gets the activity-scoped NewCryptoViewModel, uses it as
 * the NewCryptoPresenter and registers itself. From then on the presenter drives the UI through
 * the view methods, and back, continue and forgot-password clicks go back to the presenter. The
 * fragment detaches itself when its view is destroyed, and each UI change waits until the fragment
 * is started.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

class NewCryptoEnterPasswordFragment :
    Fragment(R.layout.new_crypto_enter_password_fragment_layout),
    NewCryptoPresenter.PasswordView {

    private lateinit var presenter: NewCryptoPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the provider is scoped to the activity, the same instance outlives this
        // fragment's view and is returned to any fragment of that activity that requests it.
        val presenterViewModel = ViewModelProvider(requireActivity()).get(NewCryptoViewModel::class.java)
        presenter = presenterViewModel
        // Registration happens only once the view exists, because every view method below calls
        // requireView().
        presenter.attachPasswordView(this)
    }

    override fun onDestroyView() {
        // Detaching before super stops the presenter calling into this view after it is gone,
        // where requireView() would throw IllegalStateException.
        presenter.clearPasswordSetupView()
        super.onDestroyView()
    }

    // Each view update below is run as a block on the fragment's lifecycle scope.
    override fun initViews() {
        // launchWhenStarted suspends the block until the lifecycle reaches STARTED, so calls the
        // presenter makes during onViewCreated are held back rather than run early.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!
                .setOnClickListener { presenter.onPasswordFlowCancel() }
            val field = requireView().findViewById<TextView>(ViewIds.enter_password_field)!!
            // The watcher is given the fragment itself, not the field.
            field.addTextChangedListener(HexInputWatcher(
                this@NewCryptoEnterPasswordFragment))
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!
                .setOnClickListener { presenter.onContinueWithPassword() }
            requireView().findViewById<MaterialButton>(ViewIds.forgot_password_button)!!
                .setOnClickListener { presenter.onPasswordReset() }
        }
    }

    override fun preFillPassword(password: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.enter_password_field)!!.setText(password)
        }
    }

    override fun enableContinueButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.isEnabled = true
        }
    }

    override fun disablePasswordInput() {
        lifecycleScope.launchWhenStarted {
            // The enclosing TextInputLayout is disabled rather than the edit field, so both the
            // field and its decoration go inactive.
            requireView().findViewById<TextInputLayout>(ViewIds.enter_password_layout)!!.isEnabled = false
        }
    }

    override fun disableBackButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.isEnabled = false
        }
    }

    override fun showProgress() {
        lifecycleScope.launchWhenStarted {
            // The progress bar and its status label always change together, and hideProgress
            // mirrors this pair.
            requireView().findViewById<ProgressBar>(ViewIds.progress_view)!!.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.progress_status)!!.visibility = View.VISIBLE
        }
    }

    override fun focusInputAndTriggerKeyboard() {
        lifecycleScope.launchWhenStarted {
            // Focus is requested first because showSoftInput acts on the view that takes keyboard
            // input.
            requireView().findViewById<MaterialEditText>(ViewIds.enter_password_field)!!.requestFocus()
            val inputMM = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
            // show it.
            inputMM.showSoftInput(requireView().findViewById(ViewIds.enter_password_field), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun disableForgotButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.forgot_password_button)!!.isEnabled = false
        }
    }

    override fun disableContinueButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.continue_button)!!.isEnabled = false
        }
    }

    override fun enableBackButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!.isEnabled = true
        }
    }

    override fun showError(errorMessage: String) {
        lifecycleScope.launchWhenStarted {
            // The error text is made visible before its text is set, and hideError only hides it,
            // so the old message stays until the next showError.
            requireView().findViewById<AppCompatTextView>(ViewIds.error_text)!!.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.error_text)!!.text = errorMessage
        }
    }

    override fun hideError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.error_text)!!.visibility = View.GONE
        }
    }

    override fun enableForgotButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.forgot_password_button)!!.isEnabled = true
        }
    }

    override fun enablePasswordInput() {
        lifecycleScope.launchWhenStarted {
            // Like disablePasswordInput, this toggles the wrapper layout, so the pair must act on
            // the same view id.
            requireView().findViewById<TextInputLayout>(ViewIds.enter_password_layout)!!.isEnabled = true
        }
    }

    override fun hideProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressBar>(ViewIds.progress_view)!!.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(ViewIds.progress_status)!!.visibility = View.GONE
        }
    }
}
