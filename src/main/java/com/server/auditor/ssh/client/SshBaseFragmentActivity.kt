/*
 * Provides base behaviour for the app's activities. `onCreate` loads the settings store into
 * `insensitiveKeyValueRepository`, which the hotkeys dialog and the closing-time event read, so
 * those must not run before `onCreate`. Key events go first to the `handleKeyEvent` hook. Back
 * pops the fragment back stack or finishes, and the up arrow finishes with `RESULT_CANCELED`.
 * Across the lifecycle, `onStart` posts a `KeyChooserStartEvent`, while `onStop` posts a
 * `SessionTimeoutEvent` and sends a broadcast when the app is no longer in the foreground or the
 * screen is not interactive.
 */
package com.server.auditor.ssh.client

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.sessions.events.KeyChooserStartEvent
import com.server.auditor.ssh.client.sessions.events.SessionTimeoutEvent
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.ui.layout.LayoutUtils
import com.server.auditor.ssh.client.utils.EventBus

abstract class SshBaseFragmentActivity : TransparentStatusBarActivity() {
    /**
     * This is `lateinit` and is assigned only in `onCreate` after `super.onCreate`. Reading it
     * earlier throws `UninitializedPropertyAccessException`.
     */
    protected lateinit var insensitiveKeyValueRepository: AppSharedPreferences

    private fun setWhiteBackground(contentRootView: View) {
        contentRootView.setBackgroundColor(ContextCompat.getColor(this, R.color.palette_white))
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Any key press (`ACTION_DOWN`) dismisses the dialog and is consumed. Key-up and other actions
     * return false and go on to normal handling.
     */
    private fun handleDialogKey(
        dialog: Dialog,
        v: View?,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            dialog.dismiss()
            return true
        }
        return false
    }

    /**
     * Subclasses get the event first. If `handleKeyEvent` returns true, the default dispatch to
     * views never sees it. The base hook returns false, so nothing is intercepted by default.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (handleKeyEvent(event)) true else super.dispatchKeyEvent(event)
    }

    protected fun attachContentView(
        parentView: View?,
        contentView: ViewGroup?
    ) {
        LayoutUtils.attachContentView(parentView, contentView)
    }

    open fun postClosingTimeEvent() {
        // A stored value of "30" becomes 30000L, and a missing key gives "-1", which becomes
        // -1000L. Because the `Int` is multiplied by `1000L`, the product is computed as a `Long`.
        // A non-numeric string throws `NumberFormatException`.
        val snappyString = insensitiveKeyValueRepository.getString("timeClosing", "-1")
        val snappy = snappyString!!.toInt() * 1000L
        EventBus.getInstance().post(SessionTimeoutEvent(snappy))
    }

    open fun postSessionStateEvent() {
        EventBus.getInstance().post(KeyChooserStartEvent())
    }

    /**
     * Back removes one fragment back-stack entry at a time and only closes the activity when the
     * stack is empty.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        insensitiveKeyValueRepository = AppSettings.getInstance().insensitiveKeyValueRepository
    }

    /**
     * This swaps in the shared toolbar container and inflates `resId` into its `content_frame`. It
     * then hands the inflated `rootContentView` (or null if absent) and the frame to
     * `LayoutUtils`.
     */
    protected open fun inflateContent(resId: Int) {
        setContentView(R.layout.toolbar_scroll_activity_container)
        val vgContent = findViewById<ViewGroup>(R.id.content_frame)
        View.inflate(this, resId, vgContent)
        val rootContent = findViewById<View>(R.id.rootContentView)
        if (rootContent != null) {
            // Only non-tablet devices get the white background; tablets keep whatever the layout
            // sets.
            if (!resources.getBoolean(R.bool.isTablet)) {
                setWhiteBackground(rootContent)
            }
        }
        val contentRoot = findViewById<View>(R.id.rootContentView)
        attachContentView(contentRoot, vgContent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as a cancel: the caller receives `RESULT_CANCELED` rather
        // than a result.
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        postSessionStateEvent()
    }

    override fun onStop() {
        super.onStop()
        // The event and broadcast fire only when the app has left the foreground or the screen is
        // off. Switching between the app's own activities, with the screen on, does neither.
        val powerManager =
            getSystemService(Context.POWER_SERVICE) as PowerManager
        val isInteractive = powerManager.isInteractive
        if (isInBackground(this) || !isInteractive) {
            postClosingTimeEvent()
            val sendConnections = Intent("action_send_connections")
            sendBroadcast(sendConnections)
        }
    }

    /**
     * The dialog shows "CTRL+SHIFT" only when the stored hotkey setting equals the use-ctrl-shift
     * value. A null, default or any other value shows "CTRL". Labels whose view is missing from
     * the layout are skipped by `?.`.
     */
    fun showHotkeysDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            dismissDialog(dialog,which)
        }
        val li = LayoutInflater.from(this)
        val root = li.inflate(R.layout.hotkeys_hint_dialog, null, false)
        builder.setView(root)

        val settingsHotkeys = getString(R.string.settings_key_hotkeys_settings)
        val defaultHotKeys = getString(R.string.settings_hotkeys_default_value)
        val hotKeysMode = getString(R.string.settings_hotkeys_use_ctrl_shift)
        val current = insensitiveKeyValueRepository.getString(settingsHotkeys, defaultHotKeys)
        val prefixName = if (current != null && current == hotKeysMode) {
            "CTRL+SHIFT"
        } else {
            "CTRL"
        }
        root.findViewById<TextView>(R.id.hotkey_meta_1)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_2)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_3)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_4)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_5)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_6)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_7)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_8)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_9)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_10)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_11)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_12)?.text = prefixName
        root.findViewById<TextView>(R.id.hotkey_meta_13)?.text = prefixName


        val dialog = builder.create()
        dialog.show()
        // The listener is attached to the dialog's content view after `show()`. See
        // `handleDialogKey` for which presses close it.
        root.setOnKeyListener { v, keyCode, event ->
            handleDialogKey(dialog, v, keyCode, event)
        }
    }

    protected open fun handleKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    companion object {
        /**
         * This returns true when the process list is null or when no process is both
         * `IMPORTANCE_FOREGROUND` and named exactly after the package. For example, a foreground
         * process named "<package>:sub" does not count.
         */
        fun isInBackground(activity: Activity): Boolean {
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses ?: return true
            val packageName = activity.packageName
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.processName == packageName
                ) {
                    return false
                }
            }
            return true
        }
    }
}
