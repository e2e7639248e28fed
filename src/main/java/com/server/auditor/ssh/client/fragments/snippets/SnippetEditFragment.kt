/*
 * Lets the user create a new snippet or edit an existing one (title, script text and a
 * close-after-run switch), along with the list of default hosts linked to it. The snippet passed
 * to createInstance travels through the fragment arguments to onCreate. onCreate decides between
 * edit and create mode and starts loading the existing host links in the background. onViewCreated
 * wires the views, and onStart copies the snippet into the fields. save writes the snippet through
 * the API, compares the edited host links with the stored ones to decide which to delete and which
 * to add, then closes the screen, starts a full sync and posts an event.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment
import com.server.auditor.ssh.client.identity.BaseSelectFragment
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.callbacks.TitleProvider
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator
import com.valmenex.terminal.utils.logging.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SnippetEditFragment : AbstractEditorFragment(), TitleProvider {

    /**
     * Stays null in create mode; it is set only for a passed model whose idInDatabase is above 0,
     * and many branches below switch on it.
     */
    private var snippet: SnippetDBModel? = null
    /**
     * Working copy of the snippet's host links. The picker dialog and the clear button change it,
     * and save compares it against the database rows.
     */
    private val snippetHostDBModelList: MutableList<SnippetHostDBModel> =
        mutableListOf()

    /**
     * Assigned in onViewCreated, so validateRequiredField must not run before the view exists.
     */
    private lateinit var scriptValidationManager: FieldValidator

    companion object {
        /**
         * Passing null leaves arguments unset, so onCreate finds nothing and the fragment opens in
         * create mode.
         */
        @JvmStatic
        fun createInstance(snippet: SnippetDBModel?) =
            SnippetEditFragment().apply {
                snippet?.let {
                    val arg = Bundle().apply {
                        putParcelable("bundle_snippet_key", it)
                    }
                    arguments = arg
                }
            }
    }

    private fun initScriptValidationManager() {
        scriptValidationManager = FieldValidator(
            requireView().findViewById<MaterialEditText>(ViewIds.editForSnippetScript)!!
        )
    }

    /**
     * The create-in choice appears only for a new snippet, and only when sync is enabled and the
     * user is premium. Otherwise the layout keeps its inflated visibility. The spinner is reset to
     * position 0, which buildSnippetModel treats as shared.
     */
    private fun showCreateInControls() {
        // Do not show controls for existing snippet
        if (snippet != null) return
        // Do not show controls if sync is disabled
        if (!AppSettings.getInstance().isSyncEnabled) {
            return
        }
        // Do not show controls if not premium
        if (!AppSettings.getInstance().isPremium) {
            return
        }
        requireView().findViewById<LinearLayoutCompat>(ViewIds.create_in_layout)!!.visibility =
            View.VISIBLE

        val spinner = requireView().findViewById<AppCompatSpinner>(ViewIds.create_in_spinner)!!
        spinner.setSelection(0)
        val title = requireView().findViewById<AppCompatTextView>(ViewIds.create_in_title)!!
        title.setText(R.string.create_in_snippets)
    }

    /**
     * Runs on every onStart, copying the stored values into the fields whenever a snippet is set.
     * The hosts label is refreshed even in create mode, so it always matches the in-memory list.
     */
    private fun fillFieldsFromSnippet() {
        snippet?.let {
            requireView().findViewById<MaterialEditText>(ViewIds.editForTitleOfSnippet)!!.setText(
                it.title
            )
            requireView().findViewById<MaterialEditText>(ViewIds.editForSnippetScript)!!.setText(
                it.expression
            )
            requireView().findViewById<SwitchCompat>(ViewIds.close_after_run_default)!!.isChecked =
                it.closeAfterRunDefault
        }
        refreshHostsPicker()
    }

    /**
     * Builds a filter such as "snippet_id=7 and status!=2" for idInDatabase 7, and reads the rows
     * on the IO dispatcher. The rows are appended rather than replacing the list, so any entries
     * already present are kept.
     */
    private suspend fun initSnippetHostList(snippetDBModel: SnippetDBModel) {
        val snippetHostDB = ServiceLocator.getInstance().snippetHostDb
        snippetHostDBModelList.addAll(
            withContext(Dispatchers.IO) {
                snippetHostDB.getItemList(
                    String.format(
                        "%s=%s and %s!=%s",
                        "snippet_id",
                        snippetDBModel.idInDatabase,
                        "status",
                        2
                    )
                )
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            val model = this.getParcelable<SnippetDBModel>("bundle_snippet_key")
            // A model without a positive local id is ignored, so the screen stays in create mode.
            if (model != null && model.idInDatabase > 0) {
                lifecycleScope.launch {
                    initSnippetHostList(model)
                    // The load can finish before the view exists. In that case the label is filled
                    // later by fillFieldsFromSnippet in onStart, and touching requireView here
                    // would throw.
                    if (view != null) refreshHostsPicker()
                }
                // Assigned after launch returns, so getTitleResId and the other mode checks see
                // edit mode even while the host load is still running.
                snippet = model
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated layout goes through the parent editor's wrapContentView rather than being
        // returned directly.
        return wrapContentView(inflater.inflate(R.layout.snippet_edit, container, false))
    }

    override fun onStart() {
        super.onStart()
        fillFieldsFromSnippet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(ViewIds.default_hosts_picker_layout)!!
            .setOnClickListener { view -> onHostsPickerClicked(view) }

        initScriptValidationManager()
        showCreateInControls()
        BaseSelectFragment.hideFloatingButtons(requireActivity())
    }

    /**
     * A shared snippet can be saved only by a premium user; for everyone else save shows an alert
     * and stops.
     */
    private fun isReadOnlyShared(): Boolean {
        val shared = snippet?.isShared ?: false
        return shared && AppSettings.getInstance().isPremium.not()
    }

    private fun onHostsPickerClicked(view: View) {
        showHostsPickerDialog()
    }

    /**
     * The title and script are trimmed. In edit mode the server id, update time, local id and
     * shared flag are copied from the loaded snippet, so the update targets the same record.
     */
    private fun buildSnippetModel(): SnippetDBModel {
        val dbModel = SnippetDBModel(
            requireView().findViewById<MaterialEditText>(ViewIds.editForTitleOfSnippet)!!.text.toString().trim(),
            requireView().findViewById<MaterialEditText>(ViewIds.editForSnippetScript)!!.text.toString().trim(),
            requireView().findViewById<SwitchCompat>(ViewIds.close_after_run_default)!!.isChecked
        )
        snippet?.run {
            // Only on edit state
            dbModel.idOnServer = this.idOnServer
            dbModel.updatedAtTime = this.updatedAtTime
            dbModel.idInDatabase = this.idInDatabase
            dbModel.isShared = this.isShared
        }
        // Only on create state
        if (snippet == null) {
            if (AppSettings.getInstance().isPremium && AppSettings.getInstance().isSyncEnabled) {
                if (requireView().findViewById<AppCompatSpinner>(ViewIds.create_in_spinner)!!.selectedItemPosition == 0) {
                    dbModel.isShared =
                        requireView().findViewById<AppCompatSpinner>(ViewIds.create_in_spinner)!!.selectedItemPosition == 0
                }
            }
        }
        return dbModel
    }

    /**
     * Counts the snippets that are not deleted at the moment of the call. Any exception is only
     * reported, so a failure here never stops the save.
     */
    private fun trackSnippetCreation(isShared: Boolean) {
        try {
            val snippetsCount = ServiceLocator.getInstance().snippetDb
                .itemListWhichNotDeleted.size
            AnalyticsTracker.getInstance().trackSnippetCreation(snippetsCount, isShared)
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    /**
     * Only a truly empty script disables saving. A script of spaces passes this check but is
     * trimmed to empty in buildSnippetModel.
     */
    override fun isSaveDisabled(): Boolean {
        return requireView().findViewById<MaterialEditText>(ViewIds.editForSnippetScript)!!.text.isNullOrEmpty()
    }

    override fun bindListeners() {
        // Each edit to the script invalidates the options menu, so the save state is rebuilt from
        // isSaveDisabled. The share button is enabled only while its layout is visible, and only
        // when the text is non-empty. launchWhenStarted defers this work until the fragment is
        // started.
        requireView().findViewById<MaterialEditText>(ViewIds.editForSnippetScript)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                lifecycleScope.launchWhenStarted {
                    activity?.invalidateOptionsMenu()
                    if (requireView().findViewById<ConstraintLayout>(ViewIds.share_snippet_button_layout)!!.visibility == View.VISIBLE) {
                        requireView().findViewById<MaterialButton>(ViewIds.share_snippet_button)!!.isEnabled =
                            !TextUtils.isEmpty(s)
                    }
                }
            }
        })
    }

    override fun save() {

        if (isReadOnlyShared()) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.alert_edit_only_owner)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return
        }

        // Validation runs before anything is written, so an empty script never reaches the API.
        if (!validateRequiredField()) return
        val model = buildSnippetModel()
        if (snippet == null) {
            // The id returned for a new snippet is stamped onto every pending host link, so the
            // links posted below point at the new record.
            val snippetId = ServiceLocator.getInstance().snippetApi.postItem(model)
            snippetHostDBModelList.forEach { it.snippetId = snippetId }
            trackSnippetCreation(model.isShared)
        } else {
            ServiceLocator.getInstance().snippetApi.putItem(model)
        }

        val snippetHostApiAdapter = ServiceLocator.getInstance().snippetHostApi
        val snippet = SnippetItem(model)
        val snippetHostDbAdapter = ServiceLocator.getInstance().snippetHostDb

        // Uses the same filter as initSnippetHostList, keyed by the id of the saved item.
        val search = String.format(
            "%s=%s and %s!=%s",
            "snippet_id",
            snippet.id,
            "status",
            2
        )

        val snippetHostDBModelsFromDB = snippetHostDbAdapter.getItemList(search)

        // The two set differences use the equals of SnippetHostDBModel. For example, stored links
        // {A, B} and an edited list {B, C} give one deletion (A) and one insertion (C), while B is
        // left untouched.
        val hostIdsToRemove: MutableList<SnippetHostDBModel> =
            ArrayList(snippetHostDBModelsFromDB)
        hostIdsToRemove.removeAll(snippetHostDBModelList)

        val hostIdsToAdd: MutableList<SnippetHostDBModel> =
            ArrayList(snippetHostDBModelList)
        hostIdsToAdd.removeAll(snippetHostDBModelsFromDB)

        hostIdsToRemove.forEach {
            snippetHostApiAdapter.deleteItem(it)
        }

        hostIdsToAdd.forEach {
            snippetHostApiAdapter.postItem(it)
        }

        // The editor leaves the back stack first. Then a full sync is started and listeners
        // receive the saved item through the event bus.
        activity?.supportFragmentManager?.popBackStack()
        ServiceLocator.getInstance().syncServiceHelper.startFullSync()

        EventBus.getInstance().post(SnippetHolder(SnippetItem(model)))
    }

    private fun validateRequiredField(): Boolean {
        // The field counts as valid only when its text is non-null and not empty; otherwise it is
        // marked with the required-field message.
        return scriptValidationManager.validate(R.string.required_field) {
            it?.isNotEmpty() == true
        }
    }

    override fun getTitleResId(): Int {
        return if (snippet == null) R.string.snippet_new
        else R.string.snippet_edit
    }

    /**
     * Callback through which DefaultHostsPickerFragment returns the hosts the user chose.
     */
    interface HostsSelectedListener {
        fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>)
    }

    /**
     * The picker is added over content_frame with a back-stack entry, and it receives the snippet
     * (when editing) and the current link list. On selection the callback replaces the list
     * contents in place, redraws the label and pops the picker.
     */
    private fun showHostsPickerDialog() {
        val snippetHostsPickerHolder = DefaultHostsPickerFragment()
        snippet?.let {
            snippetHostsPickerHolder.setSnippet(SnippetItem(it))
        }
        snippetHostsPickerHolder.setHostModels(snippetHostDBModelList)
        snippetHostsPickerHolder.setListener(object : HostsSelectedListener {
            override fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel>) {
                this@SnippetEditFragment.snippetHostDBModelList.apply {
                    clear()
                    addAll(snippetHostDBModelList)
                }
                refreshHostsPicker()
                this@SnippetEditFragment.activity?.supportFragmentManager?.popBackStack()
            }
        })
        activity?.supportFragmentManager?.beginTransaction()
            ?.add(R.id.content_frame, snippetHostsPickerHolder)
            ?.addToBackStack(null)
            ?.commit()
    }

    private fun refreshHostsPicker() {
        requireView().findViewById<LinearLayout>(ViewIds.default_hosts_picker_layout)!!
            .findViewById<TextView>(ViewIds.default_hosts_picker)!!.text = null
        val newText = StringBuilder()
        for (snippetHostDBModel in snippetHostDBModelList) {
            val hostId = snippetHostDBModel.hostId
            val host = ServiceLocator.getInstance().syncManager.getHostById(hostId)
            if (host != null) {
                if (newText.isNotEmpty()) newText.append(", ")
                if (!TextUtils.isEmpty(host.alias)) {
                    newText.append(host.alias)
                } else {
                    newText.append(host.host)
                }
            }
        }

        // A non-empty list gives the clear button the green circle background. That background is
        // not reset when the list is empty.
        if (snippetHostDBModelList.size != 0) {
            (requireView().findViewById<LinearLayout>(ViewIds.default_hosts_picker_layout)!!
                .findViewById<AppCompatImageButton>(ViewIds.clear_defaults_image_button)!!).background =
                requireView().findViewById<LinearLayout>(
                    ViewIds.default_hosts_picker_layout
                )!!
                    .context.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.circle_btn_selector_green
                        )
                    }
        }

        // The clear button and its click handler are shown only while links exist; otherwise the
        // button layout is removed from the layout.
        if (snippetHostDBModelList.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(
                ViewIds.default_hosts_picker_layout
            )!!
                .findViewById<RelativeLayout>(ViewIds.clear_defaults_button_layout)!!.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.default_hosts_picker_layout)!!
                .findViewById<AppCompatImageButton>(ViewIds.clear_defaults_image_button)!!
                .setOnClickListener { view -> clearDefaultHosts(view) }
        } else {
            requireView().findViewById<LinearLayout>(
                ViewIds.default_hosts_picker_layout
            )!!
                .findViewById<RelativeLayout>(ViewIds.clear_defaults_button_layout)!!.visibility =
                View.GONE
        }
        requireView().findViewById<LinearLayout>(ViewIds.default_hosts_picker_layout)!!
            .findViewById<TextView>(ViewIds.default_hosts_picker)!!.text = newText.toString()
    }

    /**
     * Clears only the in-memory list and the label. The stored links are deleted on the next save,
     * when the comparison finds them missing from the list.
     */
    private fun clearDefaultHosts(view: View) {
        requireView().findViewById<LinearLayout>(
            ViewIds.default_hosts_picker_layout
        )!!
            .findViewById<RelativeLayout>(ViewIds.clear_defaults_button_layout)!!.visibility =
            View.GONE
        snippetHostDBModelList.clear()
        requireView().findViewById<LinearLayout>(ViewIds.default_hosts_picker_layout)!!
            .findViewById<TextView>(ViewIds.default_hosts_picker)!!.text = null
    }
}
