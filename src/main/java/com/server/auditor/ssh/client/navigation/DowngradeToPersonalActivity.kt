package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialContract

class DowngradeToPersonalActivity : TransparentStatusBarActivity(), TeamTrialContract.View2 {
    private lateinit var presenter: TeamTrialContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.downgrade_to_personal_activity_layout)
        presenter = ViewModelProvider(this)[DowngradeToPersonalViewModel::class.java]
        presenter.attachView(this)
    }

    override fun showProgressView() {
        lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SettingUpAccountFragment())
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit()
        }
    }

    override fun showOfflineView() {
        lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, OfflineFragment())
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit()
        }
    }

    override fun finishWithSuccess() {
        lifecycleScope.launchWhenStarted {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun finishWithFail() {
        lifecycleScope.launchWhenStarted {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun showOopsView() {
        lifecycleScope.launchWhenStarted {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, OopsFragment())
                .setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit()
        }
    }

    // Back navigation is left to the presenter instead of the default behaviour.
    override fun onBackPressed() {
        lifecycleScope.launchWhenStarted {
            presenter.onTrialClicked()
        }
    }
}
