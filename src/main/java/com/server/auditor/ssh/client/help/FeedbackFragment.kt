/*
 * Each tap goes to the presenter, which is made by HelpDeskPresenterFactory and answers through
 * the HelpDeskView calls below. The fragment only turns those calls into intents, dialogs and
 * toasts. initViews binds each row to one presenter action. External pages open in an outside app,
 * while links and the support page go through the activity-scoped view model. When no app can
 * handle a request, a dialog is shown instead.
 */
package com.server.auditor.ssh.client.help

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.HelpDeskView
import com.server.auditor.ssh.client.callbacks.TitleProvider
import com.server.auditor.ssh.client.presenters.HelpDeskPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The main window's help: a bug report by e-mail (with the device and app info), the feature-request
 * board (the account's own page when signed in), the documentation, the changelog, the licences and
 * the product's pages. The board and the licences open in the main window (its HelpViewModel).
 */
class FeedbackFragment : MvpAppCompatFragment(R.layout.feedback_fragment_layout), HelpDeskView, TitleProvider {

    private val presenter: HelpDeskPresenter by moxyPresenter(factory = HelpDeskPresenterFactory)

    /**
     * A getter, not a stored property: each use asks the activity's ViewModelProvider, which
     * returns the same activity-scoped HelpViewModel, typed here as HelpPresenter.
     */
    private val helpPresenter: HelpPresenter
        get() = ViewModelProvider(requireActivity()).get(HelpViewModel::class.java)

    override fun getTitleResId(): Int = R.string.drawer_feedback

    override fun initViews() {
        onClick(ViewIds.bug_report_title) { presenter.reportBugButtonClicked() }
        onClick(ViewIds.feature_request_title) { presenter.requestFeatureButtonClicked() }
        onClick(ViewIds.documentation_title) { presenter.termiusDocumentationButtonClicked() }
        onClick(ViewIds.changelog_title) { presenter.changelogButtonClicked() }
        onClick(R.id.open_source_title) { presenter.openSourceButtonClicked() }
        onClick(ViewIds.medium_blog_btn) { presenter.termiusBlogOnMediumButtonClicked() }
        onClick(ViewIds.facebook_btn) { presenter.followUsOnFacebookButtonClicked() }
        onClick(ViewIds.twitter_btn) { presenter.followUsOnTwitterButtonClicked() }
    }

    private fun onClick(id: Int, action: () -> Unit) {
        // Usable only once the view exists; requireView or the !! throws otherwise.
        requireView().findViewById<View>(id)!!.setOnClickListener { action() }
    }

    // The feature request waits for the board's address.
    override fun showLoading(isLoaded: Boolean) {
        // Only the feature-request row is toggled; the other rows stay usable.
        requireView().findViewById<View>(ViewIds.feature_request_title)!!.isEnabled = isLoaded
    }

    override fun openProductBoard(jwtToken: String) {
        // The token is URI-encoded before it goes into the link template, so characters such as +
        // or / stay part of the value.
        helpPresenter.openLink(getString(R.string.helpdesk_link_authorized_feature_request, Uri.encode(jwtToken)))
    }

    override fun openUnauthorizedProductBoard() {
        helpPresenter.openLink(getString(R.string.helpdesk_link_unauthorized_feature_request))
    }

    override fun openTeamFeatureRequest() {
        helpPresenter.openLink(getString(R.string.helpdesk_link_team_feature_request))
    }

    override fun openOpenSourcePage() {
        helpPresenter.openSupport()
    }

    override fun showBugReport(applicationInfo: String) {
        // The prefix and the support address are parsed as one URI; the subject and the app info
        // travel as extras.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(
            getString(R.string.helpdesk_mailto_prefix) + getString(R.string.helpdesk_support_email)))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.helpdesk_bug_report_subject))
            .putExtra(Intent.EXTRA_TEXT, applicationInfo)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            presenter.onUnableToShowDefaultEmailClient()
        }
    }

    // No e-mail app: the support address may be copied instead.
    override fun showDefaultEmailClientError() {
        val address = getString(R.string.helpdesk_support_email)
        // The copy button hands both the clipboard label and the address to the presenter; cancel
        // only closes the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.helpdesk_no_email_client_found_dialog_title)
            .setMessage(address)
            .setPositiveButton(R.string.helpdesk_no_email_client_found_copy_button_title) { _, _ ->
                presenter.copySupportEmailToClipBoard(getString(R.string.helpdesk_clipboard_label), address)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun openTermiusDocumentation() = openPage(R.string.helpdesk_link_documentation)

    override fun openChangelog() = openPage(R.string.helpdesk_link_changelog)

    override fun openTermiusBlog() = openPage(R.string.helpdesk_link_blog)

    override fun openFacebookPage() = openPage(R.string.helpdesk_link_facebook)

    override fun openTwitterPage() = openPage(R.string.helpdesk_link_twitter)

    override fun openShareLinkDialog() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.termius_web_site))
        // A null title gives the chooser no custom heading.
        startActivity(Intent.createChooser(share, null))
    }

    override fun showNetworkError() {
        Toast.makeText(requireContext(), R.string.login_registration_network_error, Toast.LENGTH_LONG).show()
    }

    private fun openPage(address: Int) {
        val link = getString(address)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // A handler is looked up first rather than catching the exception; with none, the link
        // itself is shown so the user sees where it leads.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(link)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
