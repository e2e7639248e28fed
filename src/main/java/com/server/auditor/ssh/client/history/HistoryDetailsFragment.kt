/*
 * Shows the details of one connection history entry and lets the user reconnect to it, save it as
 * a host, or delete it. The entry arrives as a Parcelable in the arguments built by newInstance
 * and is read in onCreateView. onViewCreated then fills the fixed rows straight from the entry and
 * binds the rest to LiveData on HistoryViewModel. Reconnecting spins the toolbar action and
 * disables the other menu items until an event-bus event shows the connection has left the
 * connecting state; the fragment listens on the bus only between onStart and onStop. When the
 * connect event for the shown id arrives, the screen is popped off the back stack.
 */
package com.server.auditor.ssh.client.history

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import com.server.auditor.ssh.client.callbacks.TitleProvider
import com.server.auditor.ssh.client.session.events.SessionConnectedEvent
import com.server.auditor.ssh.client.ui.BooleanFlag
import com.server.auditor.ssh.client.ui.base.BaseFragment
import com.server.auditor.ssh.client.utils.AppVersion
import com.server.auditor.ssh.client.utils.EventBusProvider
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoTracker
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout
import org.greenrobot.eventbus.Subscribe

/**
 * The state shared across callbacks is currentUsedHost and hostId. onViewCreated and the menu
 * actions read them, and onTerminalSessionStarted and the bus handlers read or rewrite hostId.
 */
class HistoryDetailsFragment : BaseFragment(), TitleProvider {

    /**
     * Scoped to this fragment in onCreate; it feeds every LiveData-backed row observed in
     * onViewCreated.
     */
    private lateinit var historyItemViewModel: HistoryViewModel
    /**
     * The custom action view made in setupReconnectAction; it stays null until the options menu is
     * built, so callers use null-safe access.
     */
    private var reconnectView: ImageView? = null
    private var addToHostItem: MenuItem? = null
    private var deleteItem: MenuItem? = null
    /**
     * Set in onCreateView only when the arguments hold CONNECTION_BUNDLE, and read by
     * onViewCreated, reconnect and deleteHost, so the fragment must be made through newInstance.
     */
    private lateinit var currentUsedHost: UsedHost
    /**
     * Starts as 0, is set from the entry's id, and is replaced by the new session id in
     * onTerminalSessionStarted; onSessionConnected ignores events while it is not positive.
     */
    private var hostId: Long = 0
    /**
     * Loaded in onCreate with an infinite repeat count, so it spins until clearAnimation is
     * called.
     */
    private lateinit var reconnectRotation: Animation

    /**
     * Records HISTORY as the host creation origin, then signals the caller through the
     * ResultReceiver given to newInstance with result code 0 and no data. Returning true marks the
     * menu event as handled.
     */
    private fun addToHost(): Boolean {
        AnalyticsTracker.getInstance().trackHostCreationOrigin(AvoTracker.HostCreationOrigin.HISTORY)
        val resultReceiverBundle = requireArguments().getParcelable<ResultReceiver>(RESULT_RECEIVER_BUNDLE)
        resultReceiverBundle?.send(0, null)
        return true
    }

    /**
     * Does nothing while the fragment is detached. The callback hands the new session id to
     * onTerminalSessionStarted, which reloads the details and rebinds hostId.
     */
    private fun reconnect() {
        val activity = activity
        if (activity != null) {
            TerminalConnectionManager.startTerminalSession(activity, currentUsedHost) { id -> onTerminalSessionStarted(this, id) }
        }
    }

    /**
     * Hands the confirmation and removal to ConnectionHistoryHelper and returns true so the menu
     * event is consumed.
     */
    private fun deleteHost(): Boolean {
        ConnectionHistoryHelper.showDeleteDialog(this, currentUsedHost)
        return true
    }

    /**
     * SSH with mosh enabled gives the R.string.mosh text; plain SSH, local and telnet give the
     * enum constant's toString. Any other type gives null, and onViewCreated treats null as a
     * reason to hide the protocol row.
     */
    private fun getProtocolName(usedHost: UsedHost): String? {
        var protocolName: String? = null
        when (usedHost.type) {
            ConnectionType.ssh -> protocolName =
                if (usedHost.safeSshProperties.isUseMosh) getString(R.string.mosh) else ConnectionType.ssh.toString()
            ConnectionType.local, ConnectionType.telnet -> protocolName = usedHost.type.toString()
            else -> {}
        }
        return protocolName
    }

    /**
     * Swaps the reconnect item for an ImageView action view so it can be animated, and copies the
     * item's icon into it. Clicks on an action view do not reach onOptionsItemSelected, so the
     * listener is attached here. The add and delete items are cached so the reconnect flow can
     * disable and re-enable them.
     */
    private fun setupReconnectAction(menu: Menu) {
        val reconnectItem = menu.findItem(R.id.reconnect)
        addToHostItem = menu.findItem(R.id.add_to_host)
        deleteItem = menu.findItem(R.id.delete)
        reconnectItem.setActionView(R.layout.reconnect_image_view)
        reconnectView = reconnectItem.actionView as ImageView
        reconnectView!!.setImageDrawable(reconnectItem.icon)
        reconnectView!!.setOnClickListener { v -> onReconnectClick(v) }
        ThemeUtils.tintMenuIcons(menu, false)
    }

    /**
     * The listener is removed before reconnecting, so more taps cannot start a second session
     * while the first is pending. resetReconnectButton undoes each of these steps.
     */
    private fun onReconnectClick(v: View) {
        v.startAnimation(reconnectRotation)
        reconnectView?.setOnClickListener(null)
        addToHostItem?.isEnabled = false
        deleteItem?.isEnabled = false
        reconnect()
    }

    /**
     * Called from the bus handlers once the active connection's status is no longer connecting.
     */
    private fun resetReconnectButton() {
        reconnectView?.clearAnimation()
        reconnectView?.setOnClickListener { v -> onReconnectClick(v) }
        addToHostItem?.isEnabled = true
        deleteItem?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        if (activity != null) {
            historyItemViewModel =
                ViewModelProvider(this).get(HistoryViewModel::class.java)
            reconnectRotation = AnimationUtils.loadAnimation(activity, R.anim.rotate_reconnect)
            reconnectRotation.repeatCount = Animation.INFINITE
        }
        // Without this, onCreateOptionsMenu is never called and the reconnect action is never set
        // up.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connection_editor_menu, menu)
        setupReconnectAction(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Posts BooleanFlag(false) here and BooleanFlag(true) in onDestroyView, so subscribers see
        // false for as long as this view exists.
        super.onCreateView(inflater, container, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            val usedHost: UsedHost? = bundle.getParcelable(CONNECTION_BUNDLE)
            if (usedHost != null) {
                currentUsedHost = usedHost
                hostId = usedHost.id.toLong()
            }
        }

        val rootView: View = inflater.inflate(R.layout.history_details_fragment, container, false)

        EventBusProvider.get().post(BooleanFlag(false))
        return wrapContentView(rootView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusProvider.get().post(BooleanFlag(true))
    }

    /**
     * Runs on any history change and looks up the active connection by hostId; nothing happens if
     * no session exists for that id. The button is reset only after the status leaves connecting,
     * so a reconnect in progress keeps spinning while the details still refresh.
     */
    @Subscribe
    fun onHistoryUpdated(event: HistoryChangedEvent) {
        val activeConnection =
            SessionManager.getInstance().getActiveConnection(hostId.toInt())
        if (activeConnection != null) {
            if (activeConnection.connectionStatus !== ConnectionStatus.connecting) {
                resetReconnectButton()
            }
            historyItemViewModel.loadHistoryDetails(
                TermiusApplication.getTermiusAppContext(),
                activeConnection
            )
        }
    }

    /**
     * Reconnect is not handled here because its action view consumes its own clicks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.add_to_host) {
            addToHost()
        } else if (id == R.id.delete) {
            deleteHost()
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Acts only on the event for the shown id. For example, while hostId is still 0 every event is
     * ignored. It refreshes the same way onHistoryUpdated does and then closes this screen.
     */
    @Subscribe
    fun onSessionConnected(event: SessionConnectedEvent) {
        if (hostId > 0 && hostId == event.connectionId.toLong()) {
            val activeConnection =
                SessionManager.getInstance().getActiveConnection(hostId.toInt())
            if (activeConnection != null) {
                if (activeConnection.connectionStatus !== ConnectionStatus.connecting) {
                    resetReconnectButton()
                }
                historyItemViewModel.loadHistoryDetails(
                    TermiusApplication.getTermiusAppContext(),
                    activeConnection
                )
            }

            // Leave the details screen once the reconnected session is up
            val fragmentManager = requireActivity().supportFragmentManager
            // The immediate pop runs the back-stack transaction synchronously inside the event
            // callback.
            fragmentManager.popBackStackImmediate()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the @Subscribe handlers fire only while the
        // fragment is started.
        EventBusProvider.get().register(this)
    }

    override fun onStop() {
        EventBusProvider.get().unregister(this)
        // Stops the spin and restores the click listener, so the action view can be tapped again
        // when the screen returns.
        if (reconnectView != null) {
            reconnectView!!.setOnClickListener { v -> onReconnectClick(v) }
            reconnectView!!.clearAnimation()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = TermiusApplication.getTermiusAppContext()
        // Loads the stored entry first; a later reconnect reloads the details with the live
        // connection instead.
        historyItemViewModel.loadHistoryDetails(context, currentUsedHost)
        val environmentIsEmpty: Boolean =
            TextUtils.isEmpty(currentUsedHost.safeSshProperties.environmentVariables)
        if (!environmentIsEmpty) {
            // Parses the stored variables into pairs and joins them as name=value lines. For
            // example, pairs (A,1) and (B,2) yield "A=1\nB=2". If parsing yields no pairs,
            // aliasLiveData is left unchanged.
            val stringBuilder = StringBuilder()
            val sequenceAsPair: List<Pair<String, String>> =
                EnvironmentVariablesEditorLayout.parseVariables(currentUsedHost.safeSshProperties.environmentVariables)
            for (pair in sequenceAsPair) {
                if (stringBuilder.isNotEmpty()) stringBuilder.append("\n")
                stringBuilder.append(pair.first)
                stringBuilder.append("=")
                stringBuilder.append(pair.second)
            }
            if (!TextUtils.isEmpty(stringBuilder)) historyItemViewModel.aliasLiveData.setValue(
                stringBuilder.toString()
            )
        } else historyItemViewModel.aliasLiveData.setValue(null)

        // SSH and telnet fill remoteProperties and local fills localProperties. Any other type
        // leaves both null, which hides every type-specific row below.
        var remoteProperties: ConnectionRemoteProperties? = null
        var localProperties: LocalProperties? = null
        when (currentUsedHost.type) {
            ConnectionType.ssh -> remoteProperties = currentUsedHost.sshProperties
            ConnectionType.telnet -> remoteProperties = currentUsedHost.telnetProperties
            ConnectionType.local -> {
                localProperties = currentUsedHost.localProperties
            }
            else -> {}
        }
        if (localProperties == null) requireView().findViewById<LinearLayout>(
            ViewIds.local_properties_path_layout
        )!!.visibility = View.GONE
        else {
            requireView().findViewById<LinearLayout>(ViewIds.local_properties_path_layout)!!.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.local_properties_path_value)!!.text =
                localProperties.localPath
        }

        // Reads safeSshProperties whatever the connection type, so the mosh row shows whenever
        // that flag is set.
        if (currentUsedHost.safeSshProperties.isUseMosh) {
            requireView().findViewById<LinearLayout>(ViewIds.mosh_command_layout)!!.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.mosh_command_value)!!.text =
                currentUsedHost.safeSshProperties.moshServerCommand
        } else requireView().findViewById<LinearLayout>(ViewIds.mosh_command_layout)!!.visibility =
            View.GONE
        // Observers use the view lifecycle owner, so they stop after onDestroyView. The values set
        // above are still delivered, because LiveData sends its latest value to a newly active
        // observer. aliasLiveData drives the environment variables row and titleLiveData drives
        // the alias row.
        historyItemViewModel.aliasLiveData.observe(getViewLifecycleOwner(),
            { title: String? -> showEnvironmentVariables(this, title) })
        historyItemViewModel.titleLiveData.observe(getViewLifecycleOwner(),
            { title: CharSequence? -> showAlias(this, title) })
        historyItemViewModel.errorLiveData.observe(getViewLifecycleOwner(),
            { title: String? -> showErrorMessage(this, title) })
        historyItemViewModel.statusLiveData.observe(getViewLifecycleOwner(),
            { title: String? -> showStatus(this, title) })
        historyItemViewModel.historyTimeLiveData.observe(getViewLifecycleOwner(),
            { title: String? -> showConnectionTime(this, title) })
        historyItemViewModel.relativeDateLiveData.observe(getViewLifecycleOwner(),
            { title: String? -> showRelativeDate(this, title) })

        // The host address row is hidden for local connections and for an empty host.
        if (currentUsedHost.type !== ConnectionType.local) {
            if (!TextUtils.isEmpty(currentUsedHost.host)) {
                requireView().findViewById<LinearLayout>(ViewIds.host_address_layout)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.host_address_value)!!.text =
                    currentUsedHost.host
            } else requireView().findViewById<LinearLayout>(ViewIds.host_address_layout)!!.visibility =
                View.GONE
        } else requireView().findViewById<LinearLayout>(ViewIds.host_address_layout)!!.visibility =
            View.GONE
        val protocolName: String? = getProtocolName(currentUsedHost)
        if (protocolName.isNullOrEmpty()) requireView().findViewById<LinearLayout>(ViewIds.protocol_name_layout)!!.visibility =
            View.GONE
        else {
            requireView().findViewById<LinearLayout>(ViewIds.protocol_name_layout)!!.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.protocol_name_value)!!.text = protocolName
        }
        // The port, username, password and proxy rows depend on remoteProperties; the else branch
        // hides all four together.
        if (remoteProperties != null) {
            requireView().findViewById<LinearLayout>(ViewIds.port_layout)!!.visibility =
                View.VISIBLE
            // portOrDefaultValue is shown, so the row has a value even when no explicit port is
            // stored.
            requireView().findViewById<TextView>(ViewIds.port_value)!!.text =
                remoteProperties.portOrDefaultValue.toString()

            val username = remoteProperties.user
            if (username.isNullOrEmpty()) requireView().findViewById<LinearLayout>(ViewIds.username_layout)!!.visibility =
                View.GONE
            else {
                requireView().findViewById<LinearLayout>(ViewIds.username_layout)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.username_value)!!.text =
                    remoteProperties.user
            }
            val password = remoteProperties.password
            if (password.isNullOrEmpty()) requireView().findViewById<LinearLayout>(ViewIds.password_layout)!!.visibility =
                View.GONE
            else {
                requireView().findViewById<LinearLayout>(ViewIds.password_layout)!!.visibility =
                    View.VISIBLE
                // The password passes through AppVersion.maskString before it is shown.
                requireView().findViewById<TextView>(ViewIds.password_mutated_value)!!.text =
                    AppVersion.maskString(remoteProperties.password)
            }
            if (remoteProperties.proxy != null) {
                requireView().findViewById<LinearLayout>(ViewIds.proxy_layout)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.proxy_value)!!.text =
                    remoteProperties.proxy.toString()
            } else requireView().findViewById<LinearLayout>(ViewIds.proxy_layout)!!.visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.port_layout)!!.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.username_layout)!!.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.password_layout)!!.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.proxy_layout)!!.visibility =
                View.GONE
        }
    }

    /**
     * TitleProvider hook; the title is a fixed string resource whatever the entry is.
     */
    override fun getTitleResId(): Int {
        return R.string.connect_to
    }

    companion object {
        /**
         * The argument keys written by attachArguments and read back in onCreateView and
         * addToHost.
         */
        private const val CONNECTION_BUNDLE = "connection_bundle"
        private const val RESULT_RECEIVER_BUNDLE = "result_receiver_bundle"

        /**
         * Replaces any existing arguments on the fragment with a new Bundle holding both
         * Parcelables, and returns the same instance.
         */
        private fun attachArguments(
            fragment: Fragment,
            usedHost: UsedHost,
            resultReceiver: ResultReceiver
        ): Fragment {
            val args = Bundle()
            args.putParcelable(CONNECTION_BUNDLE, usedHost)
            args.putParcelable(RESULT_RECEIVER_BUNDLE, resultReceiver)
            fragment.arguments = args
            return fragment
        }

        /**
         * The supported constructor path, since onCreateView and addToHost both rely on these two
         * arguments.
         */
        fun newInstance(usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment {
            return attachArguments(
                HistoryDetailsFragment(),
                usedHost,
                resultReceiver
            )
        }

        /**
         * Reloads the details from the live session with the new id, then rebinds hostId so
         * onSessionConnected and onHistoryUpdated match events for that session.
         */
        private fun onTerminalSessionStarted(fragment: HistoryDetailsFragment, id: Int) {
            fragment.historyItemViewModel.loadHistoryDetails(
                TermiusApplication.getTermiusAppContext(),
                SessionManager.getInstance().getActiveConnection(id)
            )
            fragment.hostId = id.toLong()
        }

        /**
         * These helpers follow one pattern: a null or empty value hides the row's layout, and any
         * other value shows the layout and sets its text.
         */
        private fun showEnvironmentVariables(fragment: HistoryDetailsFragment, data: String?) {
            if (data.isNullOrEmpty()) fragment.requireView()
                .findViewById<LinearLayout>(ViewIds.environment_variables_layout)!!.visibility =
                View.GONE
            else {
                fragment.requireView()
                    .findViewById<LinearLayout>(ViewIds.environment_variables_layout)!!.visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(ViewIds.environment_variables_value)!!.text =
                    data
            }
        }

        /**
         * Unlike the row helpers, this one always sets the text; a null value just clears it.
         */
        private fun showAlias(fragment: HistoryDetailsFragment, data: CharSequence?) {
            fragment.requireView().findViewById<TextView>(ViewIds.alias_value)!!.text = data
        }

        private fun showErrorMessage(fragment: HistoryDetailsFragment, data: String?) {
            if (data.isNullOrEmpty()) fragment.requireView()
                .findViewById<LinearLayout>(ViewIds.error_message_layout)!!.visibility = View.GONE
            else {
                fragment.requireView()
                    .findViewById<LinearLayout>(ViewIds.error_message_layout)!!.visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(ViewIds.error_message_value)!!.text =
                    data
            }
        }

        /**
         * Always sets the text like showAlias; there is no layout to hide.
         */
        private fun showStatus(fragment: HistoryDetailsFragment, data: String?) {
            fragment.requireView().findViewById<TextView>(ViewIds.status_value)!!.text = data
        }

        private fun showConnectionTime(fragment: HistoryDetailsFragment, data: String?) {
            if (data.isNullOrEmpty()) fragment.requireView()
                .findViewById<LinearLayout>(ViewIds.connection_time_layout)!!.visibility = View.GONE
            else {
                fragment.requireView()
                    .findViewById<LinearLayout>(ViewIds.connection_time_layout)!!.visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(ViewIds.connection_time_value)!!.text =
                    data
            }
        }

        private fun showRelativeDate(fragment: HistoryDetailsFragment, data: String?) {
            if (data.isNullOrEmpty()) fragment.requireView()
                .findViewById<LinearLayout>(ViewIds.relative_date_layout)!!.visibility = View.GONE
            else {
                fragment.requireView()
                    .findViewById<LinearLayout>(ViewIds.relative_date_layout)!!.visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(ViewIds.relative_date_value)!!.text =
                    data
            }
        }
    }
}
