/*
 * Debug screen that connects one checkbox and five buttons to DebugPanelPresenter and shows the
 * stored was-shared flag. Moxy creates the presenter, whose first view attach calls initViews and
 * then pushes the flag through updateWasSharedFlagCheckbox. Both calls wait for launchWhenStarted,
 * so views are looked up only once the fragment is started and its layout exists.
 */
package com.server.auditor.ssh.client.debug

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class DebugPanelFragment : MvpAppCompatFragment(R.layout.debug_panel_fragment_layout), DebugView {

    /**
     * Created and kept by Moxy, so one presenter outlives recreated fragment instances.
     */
    val presenter by moxyPresenter { DebugPanelPresenter() }

    override fun initViews() {
        with(lifecycleScope) {
            launchWhenStarted {
                (view?.findViewById<View>(ViewIds.was_groups_shared) as AppCompatCheckBox).apply {
                    // Fires on user taps and also when updateWasSharedFlagCheckbox changes
                    // isChecked, so programmatic updates go back through the presenter too.
                    setOnCheckedChangeListener { _, isChecked ->
                        presenter.updateWasSharedFlag(isChecked)
                    }
                }
                (view?.findViewById<View>(ViewIds.remove_was_shared_flag_button) as MaterialButton).apply {
                    setOnClickListener {
                        presenter.removeWasSharedFlag()
                    }
                }
                (view?.findViewById<View>(ViewIds.unshare_everything) as MaterialButton).apply {
                    setOnClickListener {
                        presenter.onUnshareEverythingClicked()
                    }
                }
                (view?.findViewById<View>(ViewIds.remember_last_review_date) as MaterialButton).apply {
                    setOnClickListener {
                        presenter.onRememberLastReviewDateClicked()
                    }
                }
                (view?.findViewById<View>(ViewIds.reset_last_review_date) as MaterialButton).apply {
                    setOnClickListener {
                        presenter.onResetLastReviewDateClicked()
                    }
                }
                (view?.findViewById<View>(ViewIds.set_rooted) as MaterialButton).apply {
                    setOnClickListener {
                        presenter.onSetRootedPressed()
                    }
                }
            }
        }
    }

    override fun updateWasSharedFlagCheckbox(value: Boolean) {
        // A value pushed before the fragment is started is queued and applied once it reaches
        // STARTED.
        lifecycleScope.launchWhenStarted {
            (view?.findViewById<View>(ViewIds.was_groups_shared) as AppCompatCheckBox).apply {
                isChecked = value
            }
        }
    }
}
