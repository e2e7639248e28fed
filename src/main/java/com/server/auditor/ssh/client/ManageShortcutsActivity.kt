/*
 * Opens the shortcuts screen inside the app's main drawer layout, with the drawer locked closed
 * and the main window's floating buttons hidden. The saved theme is applied before
 * `super.onCreate` and `setContentView`. Next comes an up-arrow toolbar, and last a new
 * `ShortcutsFragment` is placed into `content_frame`.
 */
package com.server.auditor.ssh.client

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.shortcuts.ShortcutsFragment
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.ToolbarUtils

class ManageShortcutsActivity : SshBaseFragmentActivity() {
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ToolbarUtils.tintToolbar(
            toolbar,
            ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor)
        )
        setSupportActionBar(toolbar)
        // When the up arrow is chosen, the base class's `onOptionsItemSelected` sets
        // `RESULT_CANCELED` and finishes the activity.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before `super.onCreate` and before any layout is inflated, so whatever it
        // changes is already in place when the views are built.
        ThemeUtils.applyTheme(this, AppSettings.getInstance().themeId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.drawer_main)

        val drawer = findViewById<DrawerLayout>(ViewIds.drawer_layout)
        // Locking the drawer closed stops the user from swiping it open on this screen. The `!!`
        // throws if the layout has no view with this id.
        drawer!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // the main window's floating buttons offer nothing here: hidden, they leave the add button free
        findViewById<FloatingActionMenu>(R.id.floating_action_menu)!!.hideMenuButton(false)
        findViewById<FloatingActionButton>(R.id.floating_action_button)!!.hide(false)

        setupToolbar()

        // This runs on every `onCreate`, including recreation, so any fragment the system restored
        // in `content_frame` is replaced by a fresh one. No back-stack entry is added, so Back
        // finishes the activity.
        val shortcutsFragment = ShortcutsFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, shortcutsFragment)
            .commit()
    }
}
