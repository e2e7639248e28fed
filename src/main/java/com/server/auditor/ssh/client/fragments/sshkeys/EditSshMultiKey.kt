/*
 * Shows a multi-key for editing or viewing and lists, per team member, which of their devices have
 * reported a public key. When the view is created, the fetcher is started, and its results come
 * back through the view callbacks this fragment implements. Each result is flattened into a typed
 * item list that the private adapter inflates row by row. The fetched result is also bound to two
 * buttons, one that copies authorized keys and one that creates or updates an exporting snippet.
 * Saving passes the username field and the `editable` flag to the interactor, and both the saved
 * and the failed callbacks pop the back stack.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valmenex.terminal.utils.TerminalLog
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment
import com.server.auditor.ssh.client.callbacks.TitleProvider
import com.server.auditor.ssh.client.keymanager.KeyGroup
import com.server.auditor.ssh.client.presenters.PublicKeyFetcher
import com.server.auditor.ssh.client.presenters.SnippetExportPresenter
import com.server.auditor.ssh.client.interactors.team.MultiKeyEditInteractor
import com.server.auditor.ssh.client.repositories.MultiKeyUsernameUpdater
import com.server.auditor.ssh.client.repositories.RequestTeamPublicKeysRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKey
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyDevice
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyUser
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.utils.DateFormatter
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Works as the view for three presenters at once. `setMultiKey` must be called before the view is
 * created, because `onViewCreated` reads `multiKey.name` and a lateinit read before assignment
 * throws.
 */
class EditSshMultiKey : AbstractEditorFragment(),
    TitleProvider,
    PublicKeyFetcher.PublicKeyFetchView,
    MultiKeyEditInteractor.MultiKeyEditCallback,
    SnippetExportPresenter.SnippetExportView {

    internal lateinit var multiKey: KeyGroup
    /**
     * Built when the fragment object is constructed, with the fragment itself as the callback
     * target, so its callbacks can arrive before the view exists. They are wrapped in
     * `launchWhenStarted` for that reason.
     */
    internal val fetcher = PublicKeyFetcher(
        RequestTeamPublicKeysRepository(
            AppServices.appConfig,
            AppServices.ioDispatcher
        ),
        this
    )
    /**
     * Handles saving username changes. Its success and failure come back through `onMultiKeySaved`
     * and `onSaveFailed`.
     */
    internal val exportPresenter = MultiKeyEditInteractor(
        MultiKeyUsernameUpdater(
            ServiceLocator.getInstance().multiKeyDb,
            ServiceLocator.getInstance().multiKeyApi
        ),
        AnalyticsTracker.getInstance(),
        ServiceLocator.getInstance().syncServiceHelper,
        Dispatchers.IO,
        this
    )
    /**
     * Serves both the clipboard copy and the snippet export. It reports back through
     * `onAuthorizedKeysBufferReady` and the two snippet callbacks.
     */
    internal val snippetPresenter = SnippetExportPresenter(
        ServiceLocator.getInstance().snippetSync,
        AnalyticsTracker.getInstance(),
        this
    )
    /**
     * Assigned in `onViewCreated`. `renderPublicKeys` relies on it being set, and the fetch that
     * leads there is launched only after the assignment.
     */
    private lateinit var publicKeysAdapter: PublicKeysAdapter
    /**
     * Set from the team-account flag in `onCreate`. It decides whether the save menu item and the
     * editable username field show, and it is passed to `saveMultiKeyChanges`.
     */
    internal var editable = false

    /**
     * Appends rows to the adapter without clearing it, so the caller owns the outer header, the
     * footer and the clearing. For each user it adds a header, the user's devices separated by
     * user dividers, and a user footer, with a full divider between users. Devices are matched to
     * users by `userId`, and keys are matched to devices by `deviceId`.
     */
    private fun buildPublicKeyItems(
        users: List<TeamPublicKeyUser>,
        devices: List<TeamPublicKeyDevice>,
        keys: List<TeamPublicKey>
    ) {
        // Compared with each user's email so that the signed-in account's row gets the "me" label.
        val username = AppSettings.getInstance().apiKey?.username ?: ""
        users.forEachIndexed { index, user ->
            val userDevices = devices.filter { device -> device.userId == user.id }
            val userKeys = keys.filter { key ->
                userDevices.map { device -> device.id }.contains(key.deviceId)
            }
            // Counts the matched keys whose public key is present. Example: a user with 3 devices
            // and keys for 2 of them, one of which has a null public key, gets status 1 and
            // deviceCount 3, and the header wheel then shows 1/3.
            val reportingDevices = userKeys.filter { key -> key.publicKey != null }.size
            val userName = if (user.email == username) {
                getString(R.string.multikey_edit_public_keys_username_me, user.email)
            } else user.email
            publicKeysAdapter.items.add(
                PublicKeyItem.UserHeader(
                    name = userName,
                    status = reportingDevices,
                    deviceCount = userDevices.size
                )
            )
            // Users with no devices get no divider rows, so their header runs straight into their
            // footer.
            if (userDevices.isNotEmpty()) {
                publicKeysAdapter.items.add(
                    PublicKeyItem.UserDividerItem
                )
                publicKeysAdapter.items.add(
                    PublicKeyItem.UserDividerItem
                )
            }
            userDevices.forEachIndexed { deviceIndex, device ->
                val deviceKey = userKeys.firstOrNull { key -> key.deviceId == device.id }
                val deviceName = device.name
                val deviceDate = deviceKey?.generatedAt
                // A missing or null key shows the pending text. A key with a parsable
                // `generatedAt` shows the date, and anything else shows an empty string.
                val dateString = when {
                    deviceKey?.publicKey == null -> getString(R.string.multikey_edit_public_keys_pending_status)
                    deviceDate != null -> {
                        val date = DateFormatter.parseUtcIso(deviceDate)
                        if (date != null) {
                            // `DATE_FORMAT` is shared by all instances, so its time zone is set to
                            // UTC before every format call.
                            DATE_FORMAT.timeZone = TimeZone.getTimeZone("UTC")
                            DATE_FORMAT.format(date)
                        } else ""
                    }
                    else -> ""
                }
                publicKeysAdapter.items.add(
                    PublicKeyItem.UserDevice(
                        name = deviceName,
                        date = dateString,
                        // -1 marks a device whose public key is still pending
                        status = if (deviceKey == null || deviceKey.publicKey == null) -1 else 0
                    )
                )
                // Puts a divider between devices only, never after the last one. Example: 3
                // devices give device, divider, device, divider, device.
                if (deviceIndex < userDevices.lastIndex) {
                    publicKeysAdapter.items.add(
                        PublicKeyItem.UserDividerItem
                    )
                }
            }
            publicKeysAdapter.items.add(
                PublicKeyItem.UserFooterItem
            )
            // Same rule one level up: a full divider goes between users and not after the last
            // one.
            if (index < users.lastIndex) {
                publicKeysAdapter.items.add(
                    PublicKeyItem.DividerItem
                )
            }
        }
    }

    /**
     * Deferred until the fragment is started. The presenter answers through
     * `onAuthorizedKeysBufferReady`.
     */
    internal fun copyAuthorizedKeysToClipboard(devices: TeamPublicKeysByDevices) {
        lifecycleScope.launchWhenStarted {
            snippetPresenter.copyAuthorizedKeys(devices)
        }
    }

    /**
     * Both strings are resolved here and passed to the presenter, which reports back through
     * `onExportingSnippetCreated` or `onExportingSnippetUpdated`.
     */
    internal fun createExportingSnippet(devices: TeamPublicKeysByDevices) {
        lifecycleScope.launchWhenStarted {
            val name = getString(R.string.multikey_script_export_key)
            val description = getString(R.string.multikey_edit_public_keys_exporting_snippet_name)
            snippetPresenter.exportSnippet(name, description, devices)
        }
    }

    /**
     * Anchored to the scroll content view. It shows a fixed message for the short duration.
     */
    internal fun showCopiedToBufferSnackbar() {
        Snackbar.make(
            requireView().findViewById<View>(ViewIds.scroll_content)!!,
            R.string.multikey_edit_public_keys_copied_to_buffer,
            Snackbar.LENGTH_SHORT
        ).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.palette_white))
            setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.palette_dark_grey_5))
        }.show()
    }

    /**
     * Same styling as the copied-to-buffer snackbar, but it takes any text and stays for the long
     * duration.
     */
    internal fun showSnackbar(message: String) {
        Snackbar.make(
            requireView().findViewById<View>(ViewIds.scroll_content)!!,
            message,
            Snackbar.LENGTH_LONG
        ).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.palette_white))
            setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.palette_dark_grey_5))
        }.show()
    }

    /**
     * Rebuilds the whole list on every call: it clears the items, adds the header, the per-user
     * rows and the footer, then calls `notifyDataSetChanged`. It does this because item IDs are
     * positions and no diffing is done. The recycler is made visible only after the first render.
     */
    internal fun renderPublicKeys(devices: TeamPublicKeysByDevices) {
        val users = devices.users
        val deviceList = devices.devices
        val publicKey = devices.publicKey

        publicKeysAdapter.items.clear()
        publicKeysAdapter.items.add(PublicKeyItem.HeaderItem)
        buildPublicKeyItems(
            users = users,
            devices = deviceList,
            keys = publicKey
        )
        publicKeysAdapter.items.add(PublicKeyItem.FooterItem)

        publicKeysAdapter.notifyDataSetChanged()

        requireView().findViewById<RecyclerView>(ViewIds.keys_recycler)!!.visibility = View.VISIBLE
    }

    /**
     * A null text in the field becomes an empty username before it is sent. The interactor decides
     * what to do with it based on `editable`.
     */
    override fun save() {
        lifecycleScope.launchWhenStarted {
            val username = requireView()
                .findViewById<TextInputEditText>(ViewIds.username_input_field)!!
                .text
                ?.toString()
                ?: ""
            exportPresenter.saveMultiKeyChanges(
                multiKey.id,
                username,
                editable
            )
        }
    }

    /**
     * Once a snippet exists, the button label switches to "update", matching the check made when
     * keys are received.
     */
    override fun onExportingSnippetCreated() {
        lifecycleScope.launchWhenStarted {
            val text = getString(R.string.multikey_edit_public_keys_exporting_snippet_created)
            showSnackbar(text)
            requireView().findViewById<MaterialButton>(
                ViewIds.create_exporting_snippet
            )!!.setText(
                R.string.multikey_edit_public_keys_update_exporting_snippet
            )
        }
    }

    /**
     * Failure and success both leave the screen the same way, by popping the back stack.
     */
    override fun onSaveFailed() {
        lifecycleScope.launchWhenStarted {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Hides the loading indicator, then renders the rows, then checks for an existing snippet on
     * the IO dispatcher before wiring the buttons. Both click listeners capture this `result`, so
     * a later fetch must call here again to rebind them to new data.
     */
    override fun onReceivePublicKeys(result: TeamPublicKeysByDevices) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(
                ViewIds.fetching_keys_indicator
            )!!.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(
                ViewIds.fetching_keys_indicator_label
            )!!.visibility = View.GONE
            renderPublicKeys(result)
            // An already existing exporting snippet switches the button to "update"
            val snippet = withContext(Dispatchers.IO, FindExistingSnippetTask(this@EditSshMultiKey))
            if (snippet != null) {
                requireView().findViewById<MaterialButton>(
                    ViewIds.create_exporting_snippet
                )!!.setText(R.string.multikey_edit_public_keys_update_exporting_snippet)
            }
            with(requireView()) {
                findViewById<MaterialButton>(ViewIds.create_exporting_snippet)!!.setOnClickListener {
                    createExportingSnippet(result)
                }
                findViewById<MaterialButton>(ViewIds.copy_exporting_public_keys)!!.setOnClickListener {
                    copyAuthorizedKeysToClipboard(result)
                }
                findViewById<MaterialButton>(ViewIds.copy_exporting_public_keys)!!.visibility =
                    View.VISIBLE
                findViewById<MaterialButton>(ViewIds.create_exporting_snippet)!!.visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Must be called before `onViewCreated` runs. See the note on the class.
     */
    fun setMultiKey(multiKey: KeyGroup) {
        this.multiKey = multiKey
    }

    override fun onMultiKeySaved() {
        lifecycleScope.launchWhenStarted {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * `editable` is set here, before `onCreateOptionsMenu` and `onViewCreated` read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editable = AppSettings.getInstance().isTeamAccount

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Non-team accounts get no save action, which matches the read-only username view they
        // see.
        menu.findItem(R.id.save)
            .isVisible = editable
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated layout is passed through `wrapContentView`, and the result of that call is
        // returned as the fragment's view.
        return wrapContentView(inflater.inflate(R.layout.multikey_editor, container, false))
    }

    /**
     * Shows exactly one of the two username groups depending on `editable`, and fills it with the
     * multi-key's name. It then sets up the recycler and starts the fetch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val username = multiKey.name
        if (editable) {
            requireView().findViewById<Group>(ViewIds.username_editor_fields)!!.visibility =
                View.VISIBLE
            requireView().findViewById<Group>(ViewIds.username_viewer_fields)!!.visibility =
                View.GONE
            requireView().findViewById<TextInputEditText>(
                ViewIds.username_input_field
            )!!.setText(username)
        } else {
            requireView().findViewById<Group>(ViewIds.username_editor_fields)!!.visibility =
                View.GONE
            requireView().findViewById<Group>(ViewIds.username_viewer_fields)!!.visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(
                ViewIds.username_viewer_value
            )!!.text = username
        }

        publicKeysAdapter = PublicKeysAdapter()
        requireView().findViewById<RecyclerView>(
            ViewIds.keys_recycler
        )!!.adapter = publicKeysAdapter
        requireView().findViewById<RecyclerView>(
            ViewIds.keys_recycler
        )!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(
            ViewIds.keys_recycler
        )!!.itemAnimator = DefaultItemAnimator()

        // Uses a plain `launch` rather than `launchWhenStarted`, so the indicator is shown and the
        // fetch starts as soon as the view exists. Results are handled by `onReceivePublicKeys` or
        // `onError`.
        lifecycleScope.launch {
            requireView().findViewById<ProgressWheel>(
                ViewIds.fetching_keys_indicator
            )!!.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(
                ViewIds.fetching_keys_indicator_label
            )!!.visibility = View.VISIBLE
            fetcher.fetchPublicKeys()
        }
    }

    /**
     * The clipboard lookup is cast as nullable. If it comes back null, nothing is copied, but the
     * copied snackbar is still shown.
     */
    override fun onAuthorizedKeysBufferReady(bufferToCopy: CharSequence) {
        lifecycleScope.launchWhenStarted {
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", bufferToCopy)
            clipboard?.setPrimaryClip(clip)
            showCopiedToBufferSnackbar()
        }
    }

    /**
     * Logs right away, while the view changes wait until the fragment is started. On error both
     * export buttons are hidden and the error message is shown instead of the list.
     */
    override fun onError() {
        TerminalLog.logError("Request public keys finished with the error.")
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(
                ViewIds.fetching_keys_indicator
            )!!.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(
                ViewIds.fetching_keys_indicator_label
            )!!.visibility = View.GONE

            requireView().findViewById<AppCompatTextView>(
                ViewIds.error_fetching_keys_message
            )!!.visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(
                ViewIds.copy_exporting_public_keys
            )!!.visibility = View.GONE
            requireView().findViewById<MaterialButton>(
                ViewIds.create_exporting_snippet
            )!!.visibility = View.GONE
        }
    }

    override fun onExportingSnippetUpdated() {
        lifecycleScope.launchWhenStarted {
            val text = getString(R.string.multikey_edit_public_keys_exporting_snippet_updated)
            showSnackbar(text)
        }
    }

    override fun isSaveDisabled() = false

    override fun bindListeners() {
    }

    override fun getTitleResId() = R.string.multikey_edit_screen_title

    companion object {
        /**
         * Uses the English locale so that month names do not change with the device language. The
         * time zone is set at each use in `buildPublicKeyItems`.
         */
        private val DATE_FORMAT = SimpleDateFormat("MMM dd, yyy", Locale.ENGLISH)
    }

    /**
     * Each subtype carries a fixed `viewType` that `onCreateViewHolder` maps to a layout. A new
     * row kind needs a new number here and a new branch there. The object subtypes are static
     * rows; only `UserHeader` and `UserDevice` carry data to bind.
     */
    private sealed class PublicKeyItem(val viewType: Int) {
        val timestamp = System.currentTimeMillis()
        object HeaderItem : PublicKeyItem(0)
        object DividerItem : PublicKeyItem(1)
        object FooterItem : PublicKeyItem(6)
        object UserFooterItem : PublicKeyItem(5)
        object UserDividerItem : PublicKeyItem(4)
        data class UserHeader(
            val name: String,
            val deviceCount: Int,
            val status: Int
        ) : PublicKeyItem(2)

        /**
         * `status` is -1 when the key is pending and 0 otherwise. `bindDeviceItem` picks the text
         * color from it.
         */
        data class UserDevice(
            val name: String,
            val date: String,
            val status: Int
        ) : PublicKeyItem(3)
    }

    private class PublicKeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds a plain mutable list that the fragment fills directly and then refreshes with
     * `notifyDataSetChanged`.
     */
    private class PublicKeysAdapter : RecyclerView.Adapter<PublicKeyViewHolder>() {

        val items = ArrayList<PublicKeyItem>()

        init {
            // Stable IDs are turned on, but `getItemId` returns the position, so an ID identifies
            // a slot rather than a specific row.
            setHasStableIds(true)
        }

        override fun getItemViewType(position: Int): Int = items[position].viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicKeyViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Each `viewType` from 0 to 6 has its own layout, and any other value falls back to
            // the divider layout.
            val view = when (viewType) {
                0 -> inflater.inflate(R.layout.public_key_list_header, parent, false)
                1 -> inflater.inflate(R.layout.public_key_list_divider, parent, false)
                2 -> inflater.inflate(R.layout.public_key_list_user_header, parent, false)
                3 -> inflater.inflate(R.layout.public_key_list_user_device, parent, false)
                4 -> inflater.inflate(R.layout.public_key_list_user_divider, parent, false)
                5 -> inflater.inflate(R.layout.public_key_list_user_footer, parent, false)
                6 -> inflater.inflate(R.layout.public_key_list_footer, parent, false)
                else -> inflater.inflate(R.layout.public_key_list_divider, parent, false)
            }

            return PublicKeyViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Static rows need no binding. Header, divider and footer layouts are shown exactly as
         * inflated.
         */
        override fun onBindViewHolder(holder: PublicKeyViewHolder, position: Int) {
            val item = items[position]
            when (item) {
                is PublicKeyItem.UserHeader -> bindUserItem(holder, item)
                is PublicKeyItem.UserDevice -> bindDeviceItem(holder, item)
                else -> {}
            }
        }

        /**
         * The wheel shows the fraction of devices with a reported key. When every device has
         * reported and there is at least one device, the wheel is swapped for the success icon.
         * Example: status 2 with deviceCount 2 shows the icon, and status 1 with deviceCount 3
         * shows the wheel at about 0.33.
         */
        private fun bindUserItem(
            holder: PublicKeyViewHolder,
            item: PublicKeyItem.UserHeader
        ) = with(holder.itemView) {
            findViewById<AppCompatTextView>(ViewIds.username)!!.setText(item.name)

            findViewById<AppCompatTextView>(ViewIds.device_count)!!.text =
                item.deviceCount.toString()
            findViewById<ProgressWheel>(ViewIds.status_wheel)!!.setLinearProgress(true)
            findViewById<ProgressWheel>(ViewIds.status_wheel)!!.setInstantProgress(
                if (item.deviceCount > 0) {
                    calculateProgress(item.deviceCount.toFloat(), item.status.toFloat())
                } else {
                    0.0f
                }
            )
            if (item.deviceCount == 0 || item.deviceCount != item.status) {
                findViewById<ProgressWheel>(ViewIds.status_wheel)!!.visibility =
                    View.VISIBLE
                findViewById<AppCompatImageView>(ViewIds.status_success)!!.visibility =
                    View.GONE
            } else {
                findViewById<ProgressWheel>(ViewIds.status_wheel)!!.visibility =
                    View.GONE
                findViewById<AppCompatImageView>(ViewIds.status_success)!!.visibility =
                    View.VISIBLE
            }
        }

        /**
         * Both text views get the same theme color, pending or active. The color is set on both
         * branches because recycled views keep whatever color they were given before.
         */
        private fun bindDeviceItem(
            holder: PublicKeyViewHolder,
            item: PublicKeyItem.UserDevice
        ) = with(holder.itemView) {
            findViewById<AppCompatTextView>(ViewIds.device_name)!!.text = item.name
            findViewById<AppCompatTextView>(ViewIds.status_text)!!.text = item.date
            if (item.status == -1) {
                val color = ThemeUtils.resolveThemeColor(
                    context,
                    R.attr.public_keys_list_user_device_pending_color
                )
                findViewById<AppCompatTextView>(ViewIds.device_name)!!
                    .setTextColor(color)
                findViewById<AppCompatTextView>(ViewIds.status_text)!!
                    .setTextColor(color)
            } else {
                val color = ThemeUtils.resolveThemeColor(
                    context,
                    R.attr.public_keys_list_user_device_active_color
                )
                findViewById<AppCompatTextView>(ViewIds.device_name)!!
                    .setTextColor(color)
                findViewById<AppCompatTextView>(ViewIds.status_text)!!
                    .setTextColor(color)
            }
        }

        /**
         * Returns `progress / maxProgress`. Callers must pass a nonzero maximum, which
         * `bindUserItem` checks before calling.
         */
        private fun calculateProgress(maxProgress: Float, progress: Float): Float =
            progress.div(maxProgress)

    }
}
