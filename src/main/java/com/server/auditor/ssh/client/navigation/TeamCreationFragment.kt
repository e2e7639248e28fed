/*
 * Collects a manager's email for team creation and passes it to the host activity through
 * NavigationUrlListener.onUrlOpened. The email lives in a TeamCreationViewModel scoped to the
 * activity, so it outlasts recreation of this fragment; the field is filled from it and a text
 * watcher writes edits back. The send button and the keyboard action forward the stored email only
 * when the field is non-empty, while the "responsible" option replaces it with the stored API
 * key's username. onCreateView must run before any handler, since it sets the view model and the
 * listener they use.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.utils.SimpleTextWatcher

class TeamCreationFragment : Fragment() {

    companion object

    /**
     * Assigned in onCreateView only when an activity is attached; every handler reads it
     * afterwards.
     */
    private lateinit var viewModel: TeamCreationViewModel
    private var teamCreationInterface: NavigationUrlListener? = null

    /**
     * Returning true consumes the action. A non-null key event that is not ACTION_DOWN is passed
     * through, so a hardware enter key's release does not send a second time.
     */
    private fun onEmailEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        if(keyEvent != null && keyEvent.action != KeyEvent.ACTION_DOWN)
            return false

        // React only to "done"-style actions or a plain enter key
        if((i and EditorInfo.IME_ACTION_DONE) == 0 && i != EditorInfo.IME_NULL)
            return false

        textView.clearFocus()

        // Reads the field rather than viewModel.email; the watcher keeps the two equal.
        val emailText = requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!.text
        if((emailText == null) || (emailText.isEmpty()))
            // An empty field still consumes the action, but nothing is sent.
            return true

        teamCreationInterface?.onUrlOpened(viewModel.email)
        return true
    }

    private fun onSendInviteClick(view: View) {
        val emailText = requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!.text
        if((emailText == null) || (emailText.isEmpty()))
            return

        teamCreationInterface?.onUrlOpened(viewModel.email)
    }

    private fun onIAmResponsibleClick(view: View) {
        // Falls back to an empty string when there is no API key or username, and the email is
        // forwarded anyway.
        viewModel.email = AppSettings.getInstance().getApiKey()?.getUsername() ?: ""
        teamCreationInterface?.onUrlOpened(viewModel.email)
    }

    private fun onBackClick(view: View) {
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity?.also {
            viewModel = ViewModelProvider(it).get(TeamCreationViewModel::class.java)
        }

        // A host activity that does not implement NavigationUrlListener fails here, before the
        // layout is inflated.
        if(activity is NavigationUrlListener) {
            teamCreationInterface = activity as NavigationUrlListener
        } else {
            throw IllegalStateException("Incorrect using of fragment, activity has no implemented the TeamCreationInterface")
        }

        return inflater.inflate(R.layout.create_new_team_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field is seeded before the watcher is attached, so seeding does not write back to
        // the view model.
        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!.setText(viewModel.email)

        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Writing only on a real change skips redundant assignments to the view model.
                if (editable?.toString() != viewModel.email)
                    viewModel.email = editable?.toString() ?: ""
            }
        })

        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!.setOnEditorActionListener { textView, i, keyEvent ->
            onEmailEditorAction(textView, i, keyEvent)
        }

        requireView().findViewById<MaterialButton>(ViewIds.send_invite_button)!!.setOnClickListener { view ->
            onSendInviteClick(view)
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.i_am_responsible_button)!!.setOnClickListener { view ->
            onIAmResponsibleClick(view)
        }

        requireView().findViewById<ImageView>(ViewIds.back_button)!!.setOnClickListener { view ->
            onBackClick(view)
        }
    }
}
