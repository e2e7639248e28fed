/*
 * Shows the S3 buckets available to the stored AWS credentials in a swipe-to-refresh grid, and
 * passes a tapped bucket to a selection listener. The fragment is the view for a BucketsPresenter
 * obtained from a ViewModelProvider. onResume reads the access key, secret key and region from an
 * activity-scoped AwsCredentialsViewModel and submits them. The presenter answers through
 * showProgress, showBuckets, showEmpty or showNetworkUnreachable. onViewCreated wires the refresh
 * layout and the recycler by looking them up in the tree that onCreateView inflated. Choosing to
 * forget credentials in the menu clears the shared view model and swaps in the credentials form.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.ui.EmptyHintController
import com.server.auditor.ssh.client.ui.GridColumnAdjuster
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper

class S3BucketsFragment2 : Fragment(), BucketsView.Callbacks, HostGroupItemCallback {
    private lateinit var s3BucketsPresenter: BucketsView
    private lateinit var adapter: BucketsAdapter
    private lateinit var awsCredentialsViewModel: AwsCredentialsViewModel

    /**
     * Set only through newInstance; every use is null-safe, so taps do nothing when no listener
     * was given. The same listener is handed to the credentials form in replaceContent.
     */
    private var bucketListener: HostListFragment.BucketSelectionListener?= null
    private val emptyStateController = EmptyHintController()
    private val recyclerController = GridColumnAdjuster()
    private val emptyLayoutRes = R.layout.buckets_empty_layout

    /**
     * A swipe asks the presenter to reload; the spinner is cleared later, when the presenter calls
     * showBuckets or showEmpty.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        s3BucketsPresenter.reload()
    }

    /**
     * Replaces whatever sits in R.id.container with a fresh credentials form, passing on the same
     * listener so a bucket picked after credentials are re-entered still reaches it.
     */
    private fun replaceContent() {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container, AwsCredentialsFragment.newInstance(bucketListener))
            .commit()
    }

    private fun setupRecyclerView() {
        val horizontalSpace = resources.getDimensionPixelSize(R.dimen.horizontal_space_grid)
        val verticalSpace = resources.getDimensionPixelSize(R.dimen.vertical_space_grid)
        // Adds the grid spacing on each view creation, because setupRecyclerView runs from
        // onViewCreated.
        view!!.findViewById<RecyclerView>(ViewIds.recycler_view)!!.addItemDecoration(SpacingItemDecoration(horizontalSpace, verticalSpace))
        val paddingInDp = resources.getDimension(R.dimen.recycler_padding_right_left).toInt()
        view!!.findViewById<RecyclerView>(ViewIds.recycler_view)!!.setPadding(
            paddingInDp,
            paddingInDp, paddingInDp, paddingInDp
        )
        // The adapter gets this fragment as its item callback, so taps on a cell arrive at
        // onItemClick.
        adapter = BucketsAdapter(this)
        // Paired with detach in onDestroyView, so the column adjuster lives exactly as long as
        // this view.
        recyclerController.attach(activity, view?.findViewById<RecyclerView>(ViewIds.recycler_view)!!)
        view!!.findViewById<RecyclerView>(ViewIds.recycler_view)!!.itemAnimator = DefaultItemAnimator()
        val recyclerView = view!!.findViewById<RecyclerView>(ViewIds.recycler_view)!!
        recyclerView.adapter = adapter
    }

    override fun showProgress() {
        // Hides the empty hint while loading so it does not show beneath the spinner.
        emptyStateController.update(false, null)
        view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = true
    }

    override fun showNetworkUnreachable() {
        Toast.makeText(context, R.string.network_is_unreachable, Toast.LENGTH_SHORT).show()
    }

    override fun onItemClick(position: Int, checkedChangeListener: CheckedChangeListener) {
        // position indexes adapter.items, which holds only BucketItem entries filled by
        // showBuckets; the listener receives the wrapped HostBucketWrapper.
        bucketListener?.onBucketSelected((adapter.items[position] as BucketsAdapter.BucketItem).wrapper)
    }

    override fun showEmpty() {
        // Drops old rows so a reload that finds nothing does not keep showing earlier buckets.
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        emptyStateController.update(true, null)
        view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
    }

    override fun showBuckets(buckets: List<HostBucketWrapper>) {
        // Rebuilds the list wholesale: for example, three wrappers give exactly three BucketItem
        // rows, replacing any previous ones, and notifyDataSetChanged redraws them all.
        adapter.items.clear()
        for (bucket in buckets) {
            adapter.items.add(BucketsAdapter.BucketItem(bucket))
        }

        adapter.notifyDataSetChanged()
        emptyStateController.update(false, null)
        view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is scoped to this fragment, and setView points it at the current fragment
        // instance.
        s3BucketsPresenter = ViewModelProvider(this).get(BucketsPresenter::class.java)
        s3BucketsPresenter.setView(this)
        // The credentials view model is scoped to the host activity, so any fragment of the same
        // activity sees the same keys and region.
        activity?.let { hostActivity ->
            awsCredentialsViewModel = ViewModelProvider(hostActivity).get(AwsCredentialsViewModel::class.java)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.grid_view_layout, container, false)
        val contentFrame = rootView.findViewById<View>(R.id.content_frame)!! as FrameLayout
        // The recycler layout is inflated into content_frame; its empty_view_container then
        // receives the buckets empty layout.
        val layoutInflater = inflater.inflate(R.layout.known_hosts_recycler_fragment, contentFrame) as ViewGroup
        val emptyContainer = layoutInflater.findViewById<View>(R.id.empty_view_container)!! as ViewGroup?
        if (emptyLayoutRes != 0 && emptyContainer != null) {
            val emptyView = inflater.inflate(emptyLayoutRes, emptyContainer)
            // The controller owns this empty view; its update(true/false, …) calls elsewhere show
            // or hide it.
            emptyStateController.bindView(emptyView)
            emptyStateController.setTextResId(R.string.empty_hint_s3_buckets)
        }
        return rootView
    }

    override fun onDestroyView() {
        recyclerController.detach()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.forget_aws_credentials -> {
                // The item is consumed at once. Only on confirmation are the credentials cleared
                // and the form shown, in that order, so the form starts without the old values.
                AwsCredentialsCleaner.showForgetCredentialsDialog(activity) { dialog, _ ->
                    dialog.dismiss()
                    awsCredentialsViewModel.clearCredentials()
                    replaceContent()
                }
                true
            }
            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen submits the credentials again. If any
        // of the three values is null, nothing is requested and the spinner is left alone.
        val accessKey = awsCredentialsViewModel.accessKey.getValue()
        val secretKey = awsCredentialsViewModel.secretKey.getValue()
        val regionName = awsCredentialsViewModel.regionName.getValue()

        if (accessKey != null && secretKey != null && regionName != null) {
            s3BucketsPresenter.submitCredentials(
                accessKey,
                secretKey,
                regionName
            )
            view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the recycler counts as a swipeable child for the refresh gesture.
        SwipeRefreshHelper.setup(this.view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!)
        this.view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.setSwipeableChildren(R.id.recycler_view)
        this.view!!.findViewById<MultiSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.setOnRefreshListener(refreshListener)

        setupRecyclerView()
    }

    /**
     * Touches and long clicks are not consumed; only a plain click acts on a bucket.
     */
    override fun onItemTouch(position: Int, touchPoint: Point, checkedChangeListener: CheckedChangeListener): Boolean = false

    override fun onItemLongClick(position: Int, checkedChangeListener: CheckedChangeListener): Boolean = false

    companion object {
        /**
         * The listener is assigned directly on the new instance rather than stored in fragment
         * arguments.
         */
        fun newInstance(listener: HostListFragment.BucketSelectionListener?) = S3BucketsFragment2().apply {
            bucketListener = listener
        }
    }
}
