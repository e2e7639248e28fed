/*
 * Lists the team members' public keys in a pull-to-refresh RecyclerView. onViewCreated wires the
 * adapter, the swipe listener and an observer on the view model's teamKeys LiveData. onResume and
 * each swipe call requestMemberPublicKeys. That method turns the spinner on, fetches the
 * collection through SyncApiClient on a new single-thread dispatcher and posts it to teamKeys. The
 * observer then replaces the adapter's list on the main thread. The spinner is switched off on the
 * main thread after success, after failure and when there is no API key.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.encryption.SyncApiClient
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class TeamKeyManagementFragment : Fragment() {

    /**
     * Assigned in onViewCreated, which runs before onResume, so it is set by the time
     * requestMemberPublicKeys uses it.
     */
    private lateinit var viewModel: TeamPublicKeysViewModel


    private fun setupToolbar() {
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.title = "Team public keys"
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!
            .setNavigationIcon(R.drawable.arrow_left_float_light)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(ViewIds.toolbar))
    }

    private fun onRefreshRequested() {
        requestMemberPublicKeys()
    }

    private fun updateKeyList(
        adapter: PublicKeyAdapter,
        memberPublicKeyCollection: TeamMemberPublicKeyCollection?
    ) {
        // The list is replaced, not merged: a refresh returning 3 keys after one returning 5
        // leaves exactly 3 rows.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout)!!.isRefreshing =
            false
        adapter.publicKeys.clear()
        adapter.publicKeys.addAll(memberPublicKeyCollection!!.objects)
        adapter.notifyDataSetChanged()
    }

    private fun requestMemberPublicKeys() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout)!!.isRefreshing =
            true


        // Each request gets its own single-thread dispatcher, closed in invokeOnCompletion once
        // the coroutine finishes, so the thread lasts only as long as that request.
        val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
        val scope = CoroutineScope(dispatcher + SupervisorJob())
        scope.launch {

            // Without an API key no network call is made and only the spinner is reset.
            val apiKey = AppSettings.getInstance().getApiKey()
            if (apiKey == null) {
                // Views may only be touched on the main thread, and view? skips the update if the
                // view was destroyed while waiting.
                withContext(Dispatchers.Main) {
                    view?.findViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout)?.isRefreshing =
                        false
                }
            } else {
                try {
                    val syncApiClient = SyncApiClient()
                    syncApiClient.apiKey = apiKey

                    val teamMemberPublicKeyCollection =
                        syncApiClient.requestTeamMemberPublicKeys()
                    // postValue hands the result to the main thread, where the observer passes it
                    // to updateKeyList.
                    viewModel.teamKeys.postValue(teamMemberPublicKeyCollection)

                } catch (e: Exception) {
                    // Any exception from the client is only logged, and the list keeps its
                    // previous contents.
                    timber.log.Timber.e(e)
                } finally {
                    // finally resets the spinner whether the request succeeded or threw.
                    withContext(Dispatchers.Main) {
                        view?.findViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout)?.isRefreshing =
                            false
                    }

                }
            }
        }.invokeOnCompletion { dispatcher.close() }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.team_key_management_fragment, container, false)
    }

    /**
     * Reloads the keys every time the screen becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        requestMemberPublicKeys()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(TeamPublicKeysViewModel::class.java)
        setupToolbar()
        val adapter = PublicKeyAdapter(ArrayList())
        requireView().findViewById<RecyclerView>(ViewIds.keys_recycler)!!.adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.keys_recycler)!!.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.keys_swipe_refresh_layout)!!
            .setOnRefreshListener { onRefreshRequested() }

        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed and
        // updateKeyList's requireView calls run only while a view exists.
        viewModel.teamKeys.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer { memberPublicKeysCollection ->
                updateKeyList(adapter, memberPublicKeysCollection)
            })
    }


}
