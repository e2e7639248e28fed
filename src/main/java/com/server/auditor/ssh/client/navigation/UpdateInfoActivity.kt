package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.AppUpdateView
import com.server.auditor.ssh.client.presenters.UpdateInfoPresenter
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

// Opened by the main window when the server says this version is out of date (sync result 490): the user
// updates the app (from Google Play, or the web site without Play services) or logs out.
class UpdateInfoActivity : MvpAppCompatActivity(), AppUpdateView {

    private val presenter by moxyPresenter { UpdateInfoPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_info_activity_layout)
    }

    override fun initView() {
        findViewById<View>(R.id.update_info_install_button)!!.setOnClickListener { presenter.onInstallUpdateButtonClicked() }
        findViewById<View>(R.id.update_info_logout_button)!!.setOnClickListener { presenter.onLogoutButtonClicked() }
    }

    override fun openGooglePlayForUpdating() {
        openLink("market://details?id=$packageName")
    }

    override fun openTermiusAndroidWebSite() {
        openLink(getString(R.string.termius_web_site))
    }

    override fun onClickLogout() {
        startActivity(Intent(this, UnsyncedLogoutActivity::class.java))
    }

    private fun openLink(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
}
