/*
 * Drives a screen that generates an SSH key from a title, a passphrase and a chosen key type, size
 * and round count. The choices live in the nested ViewModel's LiveData, and observers registered
 * in onCreate redraw the type, size and rounds fields whenever those values change, so popup menus
 * and text watchers only write to the ViewModel. The Generate menu item validates the title and
 * asks for confirmation when a key with that title already exists. It then launches one coroutine
 * that shows a progress dialog, runs the generation on a single worker thread and finishes the
 * activity on the main thread. A toggle masks or reveals the passphrase, going through the PIN
 * screen first when a lock is set.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valmenex.terminal.transport.ssh.keys.SshKeyType
import com.valmenex.terminal.utils.TerminalLog
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.pincode.PinLockManager
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.utils.PopupMenuHelper
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.ToolbarUtils
import com.server.auditor.ssh.client.utils.dialog.RepeatDialog
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class SshKeyGenActivity : SshBaseFragmentActivity() {

    companion object

    private lateinit var progressDialog: ProgressDialog

    /**
     * Handle of the current generation coroutine; null until the first launch, and
     * isKeyGenerationRunning reads its isActive to refuse a second start.
     */
    private var keyGenJob: Job? = null

    private val job = SupervisorJob()
    /**
     * Main-thread scope under a SupervisorJob, so the coroutine body touches views and the dialog
     * directly; only the withContext call leaves the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    // Key generation runs on its own single background thread
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    private lateinit var popupMenuHelper: PopupMenuHelper

    private lateinit var sshKeyGenViewModel: SshKeyGenViewModel

    /**
     * The popup anchors to the size label and routes the picked item to onDsaKeySizeSelected.
     */
    private fun showDsaKeySizePopup() =
            popupMenuHelper.showPopupMenu(R.menu.dsa_key_size_popup_menu, findViewById(R.id.ssh_key_size_label), ::onDsaKeySizeSelected)

    /**
     * Writing keySize triggers the observer set up in onCreate, which updates the size text; an
     * unknown id leaves the size unchanged but still reports the click as handled.
     */
    private fun onDsaKeySizeSelected(item: MenuItem) : Boolean {
        when (item.itemId) {
            R.id.dsa_key_size_1024 -> sshKeyGenViewModel.keySize.value = 1024
            R.id.dsa_key_size_2048 -> sshKeyGenViewModel.keySize.value = 2048
            R.id.dsa_key_size_4096 -> sshKeyGenViewModel.keySize.value = 4096
        }
        return true
    }

    private fun showEcdsaKeySizePopup() =
            popupMenuHelper.showPopupMenu(R.menu.ecdsa_key_size_popup_menu, findViewById(R.id.ssh_key_size_label), ::onEcdsaKeySizeSelected)

    /**
     * Same flow as the DSA handler with the three ECDSA sizes 256, 384 and 521; a null item throws
     * at the double-bang.
     */
    private fun onEcdsaKeySizeSelected(item: MenuItem?) : Boolean {
        when (item!!.itemId) {
            R.id.ecdsa_key_size_256 -> sshKeyGenViewModel.keySize.value = 256
            R.id.ecdsa_key_size_384 -> sshKeyGenViewModel.keySize.value = 384
            R.id.ecdsa_key_size_521 -> sshKeyGenViewModel.keySize.value = 521
        }
        return true
    }

    /**
     * Collects the form state at the moment of the click; the passphrase is stored on the
     * ViewModel first and then read back as password.
     */
    private fun generateKey() {
        sshKeyGenViewModel.passphrase = findViewById<MaterialEditText>(R.id.generate_passphrase)!!.text.toString()
        val title = findViewById<MaterialEditText>(R.id.title_gen_key)!!.text.toString()
        val isPassphraseSaved = findViewById<CheckBox>(R.id.check_box_save_passphrase)!!.isChecked
        val password = sshKeyGenViewModel.passphrase
        // These fallbacks apply only when the LiveData holds null; the ViewModel's init sets all
        // three, so normally the observed values are used.
        val keySize = sshKeyGenViewModel.keySize.value ?: 4096
        val keyType = sshKeyGenViewModel.keyType.value ?: SshKeyType.RSA
        val roundsCount = sshKeyGenViewModel.rounds.value ?: 100

        // Storing the Job here is what keeps isKeyGenerationRunning true until the task returns.
        keyGenJob = launchKeyGeneration(title, password, keySize, keyType, roundsCount, isPassphraseSaved)
    }

    private fun launchKeyGeneration(title: String, passphrase: String?, keySize: Int, keyType: SshKeyType,
                                    rounds: Int, isPassphraseSaved: Boolean): Job {
        // Runs on Dispatchers.Main, so the dialog is shown before the worker starts and the result
        // is handled back on the main thread.
        return scope.launch() {
            showProgressDialog()
            // GenerateKeyTask is the block run on the single worker thread; its Boolean result
            // picks the branch below, true meaning the key was created.
            val result = withContext(dispatcher,
                    GenerateKeyTask(title, passphrase, keySize, keyType, rounds, isPassphraseSaved))
            if (result) {
                // Setting the result, finishing and the refresh broadcast happen only while the
                // dialog is still showing; onStop dismisses it, so a result that arrives while the
                // screen is stopped leaves the activity open.
                if (isProgressDialogShowing()) {
                    progressDialog.cancel()
                    this@SshKeyGenActivity.setResult(RESULT_OK)
                    finish()
                    // Sent through LocalBroadcastManager, so only receivers registered in this app
                    // process for this action get it.
                    val intent = Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS")
                    LocalBroadcastManager.getInstance(this@SshKeyGenActivity).sendBroadcast(intent)
                }
            } else {
                if (isProgressDialogShowing()) {
                    progressDialog.cancel()
                    this@SshKeyGenActivity.setResult(RESULT_CANCELED)
                    finish()
                }
                // The failure toast is shown whether or not the dialog was still up.
                Toast.makeText(this@SshKeyGenActivity, R.string.key_generation_has_been_failed,
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Used by the duplicate-title dialog; confirming goes through startKeyGeneration, so the
     * running-job check still applies.
     */
    private fun createSaveConfirmListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialogInterface, i -> startKeyGeneration() }
    }

    private fun setupInputListeners() {
        // The save-passphrase box and the rounds field depend on a passphrase: an empty one
        // disables the box and hides rounds, a non-empty one enables the box and shows rounds only
        // for ED25519.
        findViewById<MaterialEditText>(R.id.generate_passphrase)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val isNotEmpty = !TextUtils.isEmpty(editable)
                findViewById<CheckBox>(R.id.check_box_save_passphrase)!!.isEnabled = isNotEmpty
                val inputLayout = findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout)!!
                val flags = when (isNotEmpty) {
                    true -> {
                        if (sshKeyGenViewModel.keyType.value == SshKeyType.ED25519) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    else -> View.GONE
                }
                inputLayout.visibility = flags
            }
        })

        val manager = PinLockManager()
        val storage = AppSettings.getInstance().keyValueStorage

        // Read once at setup, so the toggle does not see a lock that is added or removed while
        // this screen is open.
        val hasPinLock = manager.hasAnyLock(storage)
        findViewById<ToggleButton>(R.id.pass_lock_button)!!.setOnClickListener { pinButton ->
            pinButton as ToggleButton
            // Checking the toggle reveals the passphrase; with a lock set, the toggle is reset to
            // unchecked, and only onActivityResult with request code 100 and RESULT_OK checks it
            // again and unmasks the text.
            if (pinButton.isChecked) {
                if (hasPinLock) {
                    val intent = Intent(this, PinScreenActivity::class.java)
                    intent.action = "pin_screen_action_confirm_4"
                    pinButton.isChecked = false

                    startActivityForResult(intent, 100)
                } else {
                    // Theme index 0 uses the blue drawables and every other index the green ones;
                    // the same choice repeats for the lock icon below and in onActivityResult.
                    if (AppSettings.getInstance().themeIndex == 0) {
                        findViewById<ToggleButton>(R.id.pass_lock_button)!!
                                .setBackgroundResource(R.drawable.btn_pass_unlock_blue)
                    } else {
                        findViewById<ToggleButton>(R.id.pass_lock_button)!!
                                .setBackgroundResource(R.drawable.btn_pass_unlock_green)
                    }

                    // A null transformation method shows the passphrase as plain text.
                    findViewById<MaterialEditText>(R.id.generate_passphrase)!!.transformationMethod = null
                }
            } else {
                if (AppSettings.getInstance().themeIndex == 0) {
                    findViewById<ToggleButton>(R.id.pass_lock_button)!!
                            .setBackgroundResource(R.drawable.btn_pass_lock_blue)
                } else {
                    findViewById<ToggleButton>(R.id.pass_lock_button)!!
                            .setBackgroundResource(R.drawable.btn_pass_lock_green)
                }

                findViewById<MaterialEditText>(R.id.generate_passphrase)!!.transformationMethod =
                        PasswordTransformationMethod()
            }

        }



        findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //nop
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //nop
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    // Accepts only non-empty digit strings; toIntOrNull returns null for values
                    // past Int.MAX_VALUE, such as 99999999999, so those edits are dropped and
                    // rounds keeps its last value.
                    if (TextUtils.isDigitsOnly(editable) && editable.isNotEmpty()) {
                        val integer = editable.toString().toIntOrNull()
                        if (integer != null) {
                            // Comparing first stops a loop with the rounds observer, which writes
                            // the text back only when it differs: typing 250 sets rounds to 250
                            // once, and the echo changes nothing.
                            if (sshKeyGenViewModel.rounds.value != integer) {
                                sshKeyGenViewModel.rounds.value = integer
                            }
                        }
                    }
                }
            }
        })

        // LiveData also delivers the current value when the activity starts, which fills the field
        // with 100 on a fresh ViewModel.
        sshKeyGenViewModel.rounds.observe(this) { integer ->
            updateRoundsText(integer)
        }
    }

    /**
     * A null value becomes the text "null" through toString; the text is rewritten only when it
     * differs, which avoids moving the cursor during typing.
     */
    private fun updateRoundsText(integer: Int?) {
        val roundsTextString = integer.toString()
        val roundsText = findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text)!!

        if (roundsText.text.toString() != roundsTextString) {
            roundsText.setText(roundsTextString)
        }
    }

    /**
     * Sets the icon's initial alpha, then keeps it in step with every edit to the title.
     */
    private fun setupSaveMenuItem(item: MenuItem) {
        updateSaveItemAlpha(item)
        findViewById<MaterialEditText>(R.id.title_gen_key)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveItemAlpha(item)
            }
        })
    }

    private fun setupKeyTypeSelector() {
        popupMenuHelper = PopupMenuHelper(this)
        findViewById<RelativeLayout>(R.id.ssh_key_type_layout)!!.setOnClickListener { onKeyTypeClick() }
    }

    private fun onKeyTypeClick() =
            showKeyTypePopup()

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setTitle(R.string.key_generator)
            setDisplayHomeAsUpEnabled(true)
        }
        ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(this,
                R.attr.toolbarElementColor))
    }

    /**
     * False when no job was ever launched, or when the last one completed or was cancelled.
     */
    private fun isKeyGenerationRunning(): Boolean =
            keyGenJob?.isActive ?: false

    private fun isProgressDialogShowing(): Boolean =
            progressDialog.isShowing

    private fun showKeyTypePopup() =
            popupMenuHelper.showPopupMenu(R.menu.key_type_popup_menu, findViewById(R.id.ssh_key_type_label), ::onKeyTypeSelected)

    /**
     * Each type also resets the size to its default: DSA and RSA 4096, ECDSA 521, ED25519 256. The
     * type is set first, so its observer briefly draws the old size before the keySize observer
     * replaces it.
     */
    private fun onKeyTypeSelected(item: MenuItem) : Boolean {
        when (item.itemId) {
            R.id.dsa_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.DSA
                sshKeyGenViewModel.keySize.value = 4096
            }
            R.id.ecdsa_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.ECDSA
                sshKeyGenViewModel.keySize.value = 521
            }
            R.id.ed25519_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.ED25519
                sshKeyGenViewModel.keySize.value = 256
            }
            R.id.rsa_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.RSA
                sshKeyGenViewModel.keySize.value = 4096
            }
        }
        return true
    }

    private fun onKeyTypeChanged(keyType: SshKeyType) {
        updateKeyTypeUi(keyType)
    }

    private fun onKeySizeChanged(size: Int?) {
        findViewById<TextView>(R.id.ssh_key_size_value)!!.text = size.toString()
    }

    private fun showRsaKeySizePopup() =
            popupMenuHelper.showPopupMenu(R.menu.rsa_key_size_popup_menu, findViewById(R.id.ssh_key_size_label), ::onRsaKeySizeSelected)

    private fun onRsaKeySizeSelected(item: MenuItem?) : Boolean {
        when (item!!.itemId) {
            R.id.rsa_key_size_1024 -> sshKeyGenViewModel.keySize.value = 1024
            R.id.rsa_key_size_2048 -> sshKeyGenViewModel.keySize.value = 2048
            R.id.rsa_key_size_4096 -> sshKeyGenViewModel.keySize.value = 4096
        }
        return true
    }

    /**
     * Cannot be cancelled by back press or outside touch, so the dialog stays up until
     * launchKeyGeneration cancels it or onStop dismisses it.
     */
    private fun showProgressDialog() {
        progressDialog.setTitle(resources.getString(R.string.title_progressdialog_key_gen))
        progressDialog.setMessage(resources.getString(R.string.progressdialog_key_gen))
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
    }

    /**
     * Single entry point for both direct and confirmed starts; while a job is active, only a toast
     * is shown.
     */
    private fun startKeyGeneration() {
        if (isKeyGenerationRunning()) {
            Toast.makeText(this, getString(R.string.toast_alreay_generate),
                    Toast.LENGTH_LONG).show()
        } else generateKey()
    }

    /**
     * First makes the size row visible and hides rounds, then each branch adjusts; each
     * non-ED25519 type rebinds the size click to its own popup, replacing the previous listener.
     */
    private fun updateKeyTypeUi(keyType: SshKeyType) {
        val sizeLayout = findViewById<RelativeLayout>(R.id.ssh_key_size_layout)!!
        sizeLayout.visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout)!!.visibility = View.GONE
        findViewById<TextView>(R.id.ssh_key_type_value)!!.text = keyType.toString()

        when (keyType) {
            SshKeyType.RSA -> sizeLayout.setOnClickListener { onRsaKeySizeClick(it) }
            SshKeyType.DSA -> sizeLayout.setOnClickListener { onDsaKeySizeClick(it) }
            // ED25519 has a fixed size, so the size row is hidden and gets no click listener;
            // rounds shows only with a non-empty passphrase, matching the passphrase watcher.
            SshKeyType.ED25519 -> {
                sizeLayout.setOnClickListener(null)
                sizeLayout.visibility = View.GONE
                findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout)!!.visibility =
                        when (TextUtils.isEmpty(findViewById<MaterialEditText>(R.id.generate_passphrase)!!.text)) {
                            true -> View.GONE
                            false -> View.VISIBLE
                        }
            }
            SshKeyType.ECDSA -> sizeLayout.setOnClickListener { onEcdsaKeySizeClick(it) }
            else -> TerminalLog.logException(IllegalArgumentException("Key type has unexpected value"))
        }
        // Written from the ViewModel's current size, which at this point may still hold the
        // previous type's value.
        findViewById<TextView>(R.id.ssh_key_size_value)!!.text = sshKeyGenViewModel.keySize.value.toString()
    }

    private fun onRsaKeySizeClick(view: View) =
            showRsaKeySizePopup()

    private fun onDsaKeySizeClick(view: View) =
            showDsaKeySizePopup()

    private fun onEcdsaKeySizeClick(view: View) =
            showEcdsaKeySizePopup()

    /**
     * Full alpha when the title has text and half otherwise, both taken from integer resources;
     * the icon must not be null.
     */
    private fun updateSaveItemAlpha(item: MenuItem?) {
        if (!TextUtils.isEmpty(findViewById<MaterialEditText>(R.id.title_gen_key)!!.text))
            item!!.icon!!.alpha = resources.getInteger(R.integer.save_item_alpha_100)
        else item!!.icon!!.alpha = resources.getInteger(R.integer.save_item_alpha_50)
    }

    /**
     * Sets or clears the required-field error on the title layout as a side effect, so a later
     * valid check removes an earlier error.
     */
    private fun validateTitle(): Boolean {
        val title = findViewById<MaterialEditText>(R.id.title_gen_key)!!.text
        return if (title == null || title.isEmpty()) {
            findViewById<TextInputLayout>(R.id.title_gen_key_layout)!!.error = getString(R.string.required_field)
            false
        } else {
            findViewById<TextInputLayout>(R.id.title_gen_key_layout)!!.error = null
            true
        }
    }

    /**
     * Only request 100, the PIN confirmation from the passphrase toggle, with RESULT_OK reveals
     * the passphrase; a cancelled PIN screen leaves the toggle unchecked and the text masked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK) {
            findViewById<ToggleButton>(R.id.pass_lock_button)!!.isChecked = true

            if (AppSettings.getInstance().themeIndex == 0) {
                findViewById<ToggleButton>(R.id.pass_lock_button)!!
                        .setBackgroundResource(R.drawable.btn_pass_unlock_blue)
            } else {
                findViewById<ToggleButton>(R.id.pass_lock_button)!!
                        .setBackgroundResource(R.drawable.btn_pass_unlock_green)
            }

            findViewById<MaterialEditText>(R.id.generate_passphrase)!!.transformationMethod = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        if (AppSettings.getInstance().isFlagSecure) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
        }
        inflateContent(R.layout.ssh_key_gen_layout)
        // The ViewModel is scoped to this activity and survives configuration changes, so the
        // chosen type, size and rounds persist across rotation.
        sshKeyGenViewModel = ViewModelProvider(this).get(SshKeyGenViewModel::class.java)
        setupToolbar()
        setupInputListeners()
        setupKeyTypeSelector()
        progressDialog = ProgressDialog(this)
        findViewById<CheckBox>(R.id.check_box_save_passphrase)!!.isChecked = false
        // Registered after all view listeners exist; LiveData replays current values on start, so
        // a fresh ViewModel first draws ED25519 with size 256.
        sshKeyGenViewModel.keyType.observe(this) { onKeyTypeChanged(it) }
        sshKeyGenViewModel.keySize.observe(this) { onKeySizeChanged(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The unsynced menu, when present, is inflated first so the generate menu's item comes
        // last, which is the item getItem(size - 1) picks.
        if (AppSettings.getInstance().hasUnsyncedData()) menuInflater.inflate(R.menu.unsynced_menu,
                menu)
        menuInflater.inflate(R.menu.generate_key_menu, menu)
        setupSaveMenuItem(menu!!.getItem(menu.size() - 1))
        ThemeUtils.tintMenuIcons(menu, false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.generate -> {
                if (validateTitle()) {
                    val sshKeyDb = ServiceLocator.getInstance().getSshKeyDb()!!
                    // A title that already names a stored key needs confirmation through
                    // RepeatDialog before generation starts.
                    if (sshKeyDb.isSshKeyExists(findViewById<MaterialEditText>(R.id.title_gen_key)!!.text.toString())) {
                        RepeatDialog.showRepeatDialog(this, createSaveConfirmListener())
                    } else startKeyGeneration()
                }
                true
            }
            R.id.unsynced_data -> {
                val format = getString(R.string.unsynced_title)
                // Fills the format's placeholder with the word key.
                val title = String.format(format, "key")
                UnsyncedDataDialog(this, title, item).show()
                // After opening the dialog, the icon is swapped and dimmed to half alpha.
                item.setIcon(R.drawable.ic_unsynced_attention)
                item.getIcon()!!.alpha = getResources().getInteger(R.integer.save_item_alpha_50)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Shows the dialog again when the screen returns while generation is still running, since
        // onStop dismissed it.
        if (isKeyGenerationRunning()) progressDialog.show()
    }

    override fun onStop() {
        super.onStop()
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    /**
     * Holds form state across activity recreation; passphrase is a plain field, while type, size
     * and rounds are LiveData so the activity can observe them.
     */
    class SshKeyGenViewModel : ViewModel() {

        var passphrase: String? = null

        val keyType = MutableLiveData<SshKeyType>()
        val keySize = MutableLiveData<Int>()
        val rounds = MutableLiveData<Int>()

        /**
         * Defaults of ED25519, size 256 and 100 rounds; these are the values the screen shows
         * first.
         */
        init {
            keyType.value = SshKeyType.ED25519
            keySize.value = 256
            rounds.value = 100
        }
    }
}
