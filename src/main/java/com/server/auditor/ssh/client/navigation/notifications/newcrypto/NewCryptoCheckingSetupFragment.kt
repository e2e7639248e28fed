/*
 * Shows the progress of a crypto setup check and lets the user cancel it. The fragment takes the
 * activity-scoped NewCryptoViewModel as its presenter and registers itself as the stale-devices
 * view once its view exists. After that it only reacts to presenter calls: initViews starts the
 * spinner, and the other callbacks reveal the success mark, hide the cancel button and fill the
 * wheel.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.button.MaterialButton
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

class NewCryptoCheckingSetupFragment :
    Fragment(R.layout.new_crypto_checking_setup), NewCryptoPresenter.StaleDevicesView {
    private lateinit var presenter: NewCryptoPresenter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares presenter state with anything else in
        // the activity that asks for the same view model.
        presenter = ViewModelProvider(requireActivity()).get(NewCryptoViewModel::class.java)
        // Attached after the view exists because every callback calls requireView, which throws
        // without one.
        presenter.attachStaleDevicesView(this)
    }

    override fun initViews() {
        // Each callback defers its view work with launchWhenStarted, so calls made while the
        // fragment is below STARTED wait instead of touching views early.
        lifecycleScope.launchWhenStarted {
            val doItLaterButton = requireView().findViewById<MaterialButton>(ViewIds.do_it_later_button)!!
            doItLaterButton.setOnClickListener {
                presenter.onCheckingSetupCancel()
            }
            // The success image starts hidden and the wheel spins until showSuccessCheckMark and
            // animateFullProgress run.
            requireView().findViewById<SimpleDraweeView>(ViewIds.success_image)!!.visibility = View.GONE
            requireView().findViewById<ProgressWheel>(ViewIds.checking_progress)!!.spin()
        }
    }

    override fun showSuccessCheckMark() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<SimpleDraweeView>(ViewIds.success_image)!!.visibility = View.VISIBLE
        }
    }

    override fun hideDoItLaterButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.do_it_later_button)!!.visibility = View.GONE
        }
    }

    override fun animateFullProgress() {
        lifecycleScope.launchWhenStarted {
            val progressWheel = requireView().findViewById<ProgressWheel>(ViewIds.checking_progress)!!
            // A progress of 1.0 is the top of the wheel's range, so the wheel ends full.
            progressWheel.setSpinSpeed(1.0f)
            requireView().findViewById<ProgressWheel>(ViewIds.checking_progress)!!
                .setProgress(1.0f)
        }
    }
}
