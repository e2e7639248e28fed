/*
 * Shows a web page in a WebView, driven by a ProductBoardPresenter obtained as a ViewModel.
 * onViewCreated reads the address and attaches this fragment as the presenter's view. The
 * presenter then calls back to install the client, load the URL and report loading, loaded or
 * error states. Each callback posts its UI change through launchWhenStarted, so the view is
 * touched only while the fragment is at least started, and earlier requests wait until then. Page
 * states switch between the loading layout, the WebView and the network error layout.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.github.clans.fab.FloatingActionMenu
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.callbacks.TitleProvider

class ProductBoardWebViewFragment : Fragment(R.layout.product_board_layout), TitleProvider,
    ProductBoardPresenter.ProductBoardView {

    override fun getTitleResId(): Int {
        return R.string.helpdesk_web_view_title
    }

    private lateinit var presenter: ProductBoardPresenter

    override fun hideError() {
        // Acts on the host activity's floating action menu, not on this fragment's layout,
        // removing its buttons before hiding it.
        lifecycleScope.launchWhenStarted {
            // Hide the floating action menu
            activity?.findViewById<FloatingActionMenu>(R.id.floating_action_menu)?.apply {
                this.removeAllMenuButtons()
                this.hideMenuButton(false)
            }
        }
    }

    override fun showLoading() {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<ProgressWheel>(R.id.progress_wheel)!!.spin()
        }
    }

    override fun onPageLoaded() {
        lifecycleScope.launchWhenStarted {
            val loadingLayout = view?.findViewById<ConstraintLayout>(R.id.loading_layout)

            loadingLayout!!.visibility = View.GONE
            view?.findViewById<WebView>(R.id.product_board_web_view)!!.visibility = View.VISIBLE
        }
    }

    override fun setWebViewClient2(webClient: WebViewClient) {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<WebView>(R.id.product_board_web_view)!!.webViewClient = webClient
            // JavaScript is enabled together with installing the client, so pages loaded
            // afterwards can run scripts.
            view?.findViewById<WebView>(R.id.product_board_web_view)!!.settings.javaScriptEnabled = true
        }
    }

    override fun loadUrl2(address: String) {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<WebView>(R.id.product_board_web_view)!!.loadUrl(address)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val defaultUrl = getString(R.string.helpdesk_link_unauthorized_feature_request)
        // The default URL applies when the key is missing. An empty string is used only when the
        // fragment has no arguments at all.
        val productBoardAddress = arguments?.getString(
            "productBoardAddress", defaultUrl
        ) ?: ""

        // Scoped to this fragment, so the same ProductBoardViewModel is returned across
        // configuration recreations and used through the presenter interface.
        presenter = ViewModelProvider(this).get(ProductBoardViewModel::class.java)
        presenter.attachView(this, productBoardAddress)
    }

    override fun onPageError() {
        lifecycleScope.launchWhenStarted {
            // Replaces the failed page with the helpdesk_empty_url address before the loading
            // layout is hidden and the error layout is shown.
            view?.findViewById<WebView>(R.id.product_board_web_view)!!.loadUrl(getString(R.string.helpdesk_empty_url))

            val loadingLayout = view?.findViewById<ConstraintLayout>(R.id.loading_layout)
            loadingLayout!!.visibility = View.GONE

            val networkErrorLayout = view?.findViewById<ConstraintLayout>(R.id.network_error_layout)
            networkErrorLayout!!.visibility = View.VISIBLE
        }
    }
}
