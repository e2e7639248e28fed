/*
 * Shows the result screen after snippets are shared: a progress wheel animates to completion, and
 * the screen can then show a check image and a success title and finish. The presenter is built
 * from the snippet ids in the navigation arguments. Each view method the presenter can call is
 * deferred with launchWhenStarted until the fragment is at least started. Back presses go to the
 * presenter through a callback added in onCreate and removed in onDestroy.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import com.facebook.drawee.view.SimpleDraweeView
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.presenters.sharing.ShareSnippetsSuccessPresenter
import com.server.auditor.ssh.client.snippetsharing.SharingResultView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ShareSnippetsSuccess : MvpAppCompatFragment(R.layout.share_snippets_successful), SharingResultView {

    private val args by NavArgsLazy(ShareSnippetsSuccessArgs::class) {
        ShareSnippetsSuccessArgumentsProvider(this)()
    }

    private val presenter by moxyPresenter { ShareSnippetsSuccessPresenter(args.snippetsIds) }
    private lateinit var callback: OnBackPressedCallback


    /**
     * Setting progress to 1 makes the wheel spin toward full. The callback receives each progress
     * step, and only when it reaches exactly 1 is the presenter told that the animation has
     * finished.
     */
    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(ViewIds.checking_progress)!!.apply {
                setSpinSpeed(3.33f)
                progress = 1f
                setCallback(ProgressWheel.ProgressCallback { newProgress ->
                    if (newProgress == 1f) {
                        presenter.onShareAnimationFinished()
                    }
                })
            }
        }
    }

    override fun showCheckImage() {
        lifecycleScope.launchWhenStarted {
            // The image is only made visible here, so it has to start hidden in the layout to
            // appear at this point.
            requireView().findViewById<SimpleDraweeView>(ViewIds.success_image)!!.apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun updateTitleSuccess() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.title)!!.apply {
                setText(R.string.snippet_sharing_successful)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        callback.isEnabled = true
    }

    override fun onDestroy() {
        callback.remove()
        super.onDestroy()
    }

    /**
     * Finishes the host activity, which ends the sharing flow from this screen.
     */
    override fun navigateDone() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }


    /**
     * Supplies the Bundle for NavArgsLazy and fails fast with IllegalStateException when the
     * fragment was created without arguments.
     */
    private class ShareSnippetsSuccessArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
        override fun invoke() = fragment.arguments
            ?: throw IllegalStateException("Fragment ${fragment} has null arguments")
    }

    companion object
}
