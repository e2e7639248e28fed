/*
 * Runs the phone-number step of a required two-factor setup as a Moxy view whose presenter is
 * built from the navigation token. User actions (back, confirm) go to the presenter, and the
 * presenter calls back into the view methods to show errors, toggle progress or navigate. Each
 * callback wraps its work in lifecycleScope.launchWhenStarted, so view lookups and navigation only
 * run while the fragment is started. The field is kept holding a "+", and any error shown is
 * cleared on the next text change.
 */
package com.server.auditor.ssh.client.navigation

import android.text.Editable
import android.text.Selection
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.RequireTwoFactorAuthPhoneNumberView
import com.server.auditor.ssh.client.presenters.RequireTwoFactorAuthPhoneNumberPresenter
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class RequireTwoFactorAuthPhoneNumberFragment :
    MvpAppCompatFragment(R.layout.require_two_factor_auth_phone_number_layout), RequireTwoFactorAuthPhoneNumberView {

    /**
     * Assigned only inside initView, so showCheckingProgress or hideCheckingProgress must not run
     * before that, or the lateinit access throws.
     */
    private lateinit var progressDialogBuilder: ProgressDialogHelper
    private val args: PhoneNumberFragmentArgs by navArgs()

    private val presenter: RequireTwoFactorAuthPhoneNumberPresenter
            by moxyPresenter {
                // The token from the navigation arguments is read when the presenter is first
                // created, so those arguments must already be set by then.
                RequireTwoFactorAuthPhoneNumberPresenter(args.token)
            }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            val backButton = requireView().findViewById<AppCompatImageView>(ViewIds.back_button)!!
            backButton.setOnClickListener {
                presenter.onBackPressed()
            }


            progressDialogBuilder = ProgressDialogHelper(resources.getString(R.string.please_waiting_dialog_title))

            initPhoneFieldValue()

            val colorAccent =
                ThemeUtils.resolveThemeColor(requireContext(), R.attr.colorAccent)

            val phoneNumberEditText = requireView().findViewById<MaterialEditText>(ViewIds.edit_text_phone)!!
            phoneNumberEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // The phone number field must always keep its "+" prefix
                    if (!s.toString().contains("+")) {
                        initPhoneFieldValue()
                    }
                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Typing undoes showPhoneRegistrationError: the error text is removed and the
                    // accent colour comes back.
                    lifecycleScope.launchWhenStarted {
                        val phoneNumberInputLayout =
                            requireView().findViewById<TextInputLayout>(ViewIds.phone_number_input_layout)!!
                        phoneNumberInputLayout.error = null
                        requireView().findViewById<MaterialEditText>(ViewIds.edit_text_phone)!!
                            .setPrimaryColor(colorAccent)
                    }
                }
            })

            val confirmButton = requireView().findViewById<MaterialButton>(ViewIds.confirm_button)!!
            confirmButton.setOnClickListener {
                // The raw field text, including its leading "+", is sent unchanged to the
                // presenter.
                presenter.onConfirmButtonClicked(
                    requireView().findViewById<MaterialEditText>(ViewIds.edit_text_phone)!!.text.toString()
                )
            }
        }
    }

    override fun showPhoneRegistrationError(errorMessage: String) {
        lifecycleScope.launchWhenStarted {
            val phoneNumberInputLayout =
                requireView().findViewById<TextInputLayout>(ViewIds.phone_number_input_layout)!!
            phoneNumberInputLayout.error = errorMessage
            val phoneNumberEditText = requireView().findViewById<MaterialEditText>(ViewIds.edit_text_phone)!!
            // The red colour goes with the error message, and both are reverted by the
            // onTextChanged handler above.
            phoneNumberEditText.setPrimaryColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.palette_red
                )
            )
        }
    }

    fun initPhoneFieldValue() {
        lifecycleScope.launchWhenStarted {
            val phoneNumberEditText = requireView().findViewById<MaterialEditText>(ViewIds.edit_text_phone)!!
            phoneNumberEditText.setText("+")
            // Moves the cursor to the end so typing appends after the prefix. With "+" the length
            // is 1, so the cursor sits at position 1.
            phoneNumberEditText.text?.length?.let {
                Selection.setSelection(phoneNumberEditText.text, it)
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun showEnterTokenScreen() {
        lifecycleScope.launchWhenStarted {
            // The same token received by this screen is forwarded to the token-entry destination.
            val direction = EnterPhoneNumberDirections.enterTokenAction(args.token)
            findNavController().navigate(direction)
        }
    }

    override fun showCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            progressDialogBuilder.show(requireContext())
        }
    }

    override fun hideCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            progressDialogBuilder.dismiss()
        }
    }

    companion object
}
