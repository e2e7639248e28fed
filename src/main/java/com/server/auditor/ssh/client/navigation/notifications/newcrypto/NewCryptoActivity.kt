package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity

// The screen that holds the migration to the new encryption, opened from the notifications list (extra
// "action_id": the notification's action) and from the in-app message link. The flow starts by asking the
// user's current password; its screens share the NewCryptoViewModel of this activity, which leads this
// main view from screen to screen.
class NewCryptoActivity : TransparentStatusBarActivity(), NewCryptoPresenter.MainView {

    private lateinit var presenter: NewCryptoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_crypto_activity)
        presenter = ViewModelProvider(this).get(NewCryptoViewModel::class.java)
        presenter.attachMainView(this, AppSettings.getInstance().userId ?: 0)
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewResumed()
    }

    override fun onBackPressed() {
        presenter.navigateToScreen()
    }

    // The screens of this build: the password prompt and the check of the setup after the migration.
    override fun showScreen(screen: NewCryptoNavigation, replace: Boolean) {
        when (screen) {
            NewCryptoNavigation.Back ->
                if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
            NewCryptoNavigation.Cancel -> finish()
            NewCryptoNavigation.Initial, NewCryptoNavigation.Start, NewCryptoNavigation.PasswordPrompt ->
                show(NewCryptoEnterPasswordFragment(), replace)
            // the migration's final sync ran: the check of the setup starts (and shows its screen)
            NewCryptoNavigation.SyncStarted -> presenter.onSetupFinished()
            else -> show(NewCryptoCheckingSetupFragment(), replace)
        }
    }

    override fun openSettings() {
        finish()
    }

    override fun refreshScreen() {
    }

    override fun closeScreen() {
        finish()
    }

    private fun show(fragment: Fragment, replace: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.new_crypto_container, fragment)
        if (!replace) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }
}
