/*
 * Shows a screen that asks for a two-factor token, as a Moxy MVP view. The presenter gets the
 * token from the navigation arguments and drives the screen through the AuthyView callbacks: set
 * up the views, show or hide progress, show errors and navigate. Click handlers send user input
 * back to the presenter. Each callback does its work inside lifecycleScope.launch, so it runs on
 * the fragment's lifecycle coroutine scope. Views are looked up by id from requireView on every
 * access, so they are only reachable while the fragment has a view.
 */
package com.server.auditor.ssh.client.navigation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.AuthyView
import com.server.auditor.ssh.client.presenters.RequireTwoFactorAuthTokenPresenter
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper
import kotlinx.coroutines.launch
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class RequireTwoFactorAuthTokenFragment :
    MvpAppCompatFragment(R.layout.require_two_factor_auth_token_layout), AuthyView {

    private val args by navArgs<RequireTwoFactorAuthTokenFragmentArgs>()

    /**
     * Assigned only in initView, so showing or hiding progress before initView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressDialogBuilder: ProgressDialogHelper

    /**
     * moxyPresenter builds the presenter from this lambda, which reads the token argument passed
     * in by navigation.
     */
    private val presenter by moxyPresenter { RequireTwoFactorAuthTokenPresenter(args.token) }

    /**
     * Sets the error text and turns the field red; the text watcher added in initView undoes both
     * on the next edit.
     */
    override fun showAuthyTokenError(errorMessage: String) {
        lifecycleScope.launch {
            token_input_layout.error = errorMessage
            edit_text_authy_token.setPrimaryColor(
                ContextCompat.getColor(requireContext(), R.color.palette_red)
            )
        }
    }

    /**
     * Finishes the whole hosting activity instead of just leaving this fragment.
     */
    override fun exitToAppScreen() {
        lifecycleScope.launch {
            requireActivity().finish()
        }
    }

    override fun openHowToFindLink() {
        lifecycleScope.launch {
            val intent = Intent(Intent.ACTION_VIEW)
            val url = requireActivity().getString(R.string.two_auth_instructions_link)
            intent.data = Uri.parse(url)
            // Runs only when the fragment's context is a FragmentActivity; otherwise the link
            // click does nothing.
            if (context is FragmentActivity) {
                val packageManager = requireActivity().packageManager
                // resolveActivity returns null when no installed app handles ACTION_VIEW for the
                // URL, so the URL is shown in a dialog instead.
                if (intent.resolveActivity(packageManager) != null) {
                    requireActivity().startActivity(intent)
                } else {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(url)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
        }
    }

    /**
     * Goes back one destination in the navigation graph.
     */
    override fun navigateUp() {
        lifecycleScope.launch {
            findNavController().navigateUp()
        }
    }

    override fun showCheckingProgress() {
        lifecycleScope.launch {
            progressDialogBuilder.show(requireContext())
        }
    }

    override fun hideCheckingProgress() {
        lifecycleScope.launch {
            progressDialogBuilder.dismiss()
        }
    }

    /**
     * Sets up the views in response to the presenter. It must run before any progress call,
     * because it creates the progress helper.
     */
    override fun initView() {
        lifecycleScope.launch {
            back_button.setOnClickListener(::onBackClick)

            val linkTitleString = requireActivity().getString(R.string.two_auth_how_to_find_link_text)
            // The string holds HTML markup, which is rendered as styled text for the link.
            HtmlCompat.fromHtml(linkTitleString, HtmlCompat.FROM_HTML_MODE_LEGACY).apply {
                authy_token_link.setText(this)
            }

            progressDialogBuilder =
                ProgressDialogHelper(resources.getString(R.string.please_waiting_dialog_title))

            // Resolved once here so the text watcher can restore the normal colour after an error.
            val accentColor = ThemeUtils.resolveThemeColor(
                requireContext(),
                R.attr.colorAccent
            )

            // Editing the token clears the error state shown for a rejected token
            edit_text_authy_token.addTextChangedListener(
                object :
                    SimpleTextWatcher() {
                    // Fires on every change, including deletions, so any edit clears the current
                    // error.
                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                        token_input_layout.error = null
                        edit_text_authy_token.setPrimaryColor(accentColor)
                    }

                })

            authy_token_link.setOnClickListener(::onTextLinkClick)
            confirm_button.setOnClickListener(::onConfirmClick)
        }
    }

    private fun onBackClick(view: View) {
        presenter.onBackPressed()
    }

    private fun onTextLinkClick(view: View) {
        presenter.onHowToFindLinkClicked()
    }

    private fun onConfirmClick(view: View) {
        // Sends the raw field text without trimming, so an empty field reaches the presenter as an
        // empty string.
        presenter.onConfirmedButtonClicked(edit_text_authy_token.text.toString())
    }
}

// Views of the layout, read as kotlinx.android.synthetic read them
private val RequireTwoFactorAuthTokenFragment.token_input_layout: TextInputLayout get() = requireView().findViewById(R.id.token_input_layout)!!
/**
 * Each access calls requireView, which throws if the view does not exist yet; !! throws if the id
 * is missing from the layout.
 */
private val RequireTwoFactorAuthTokenFragment.edit_text_authy_token: MaterialEditText get() = requireView().findViewById(R.id.edit_text_authy_token)!!
private val RequireTwoFactorAuthTokenFragment.back_button: View get() = requireView().findViewById(R.id.back_button)!!
private val RequireTwoFactorAuthTokenFragment.authy_token_link: TextView get() = requireView().findViewById(R.id.authy_token_link)!!
private val RequireTwoFactorAuthTokenFragment.confirm_button: View get() = requireView().findViewById(R.id.confirm_button)!!
