/*
 * Hosts the personal downgrade flow: it obtains DowngradeToPersonalViewModel, registers itself as
 * its view, and answers each contract callback by swapping a fragment into fragment_container or
 * by finishing with a result. Every screen change and finish runs through
 * lifecycleScope.launchWhenStarted, so it waits until the activity is started.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialContract

class DowngradeToPersonalActivity : TransparentStatusBarActivity(), TeamTrialContract.View {
    /**
     * Assigned in onCreate, so any use before onCreate would throw.
     */
    private lateinit var presenter: TeamTrialContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.downgrade_to_personal_activity_layout)
        // ViewModelProvider returns the same view model across recreation, so attachView runs on
        // every onCreate to point it at the current activity.
        presenter = ViewModelProvider(this)[DowngradeToPersonalViewModel::class.java]
        presenter.attachView(this)
    }

    fun showProgressView() {
        // Deferring until STARTED keeps the fragment commit from running while the activity is
        // stopped.
        lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SettingUpAccountFragment())
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit()
        }
    }

    fun showOfflineView() {
        lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, OfflineFragment())
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit()
        }
    }

    fun finishWithSuccess() {
        lifecycleScope.launchWhenStarted {
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    fun finishWithFail() {
        lifecycleScope.launchWhenStarted {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    fun showOopsView() {
        lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, OopsFragment())
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit()
        }
    }

    // The view model's calls, answered by this screen's steps: the downgrade started, done, failed
    // offline (or timed out), failed otherwise, or left by back.
    override fun showTrialExpired() = showProgressView()

    override fun showError() = finishWithSuccess()

    override fun showProgress() = showOfflineView()

    override fun hideProgress() = showOopsView()

    override fun showSuccess() = finishWithFail()

    // Back navigation is left to the presenter instead of the default behaviour.
    override fun onBackPressed() {
        lifecycleScope.launchWhenStarted {
            // super.onBackPressed is never called, so back closes the screen only if the presenter
            // later triggers a finish.
            presenter.onTrialClicked()
        }
    }
}
