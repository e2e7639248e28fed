package com.server.auditor.ssh.client

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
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
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtils.applyTheme(this, AppSettings.getInstance().themeId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.drawer_main)

        val drawer = findViewById<DrawerLayout>(ViewIds.drawer_layout)
        drawer!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        setupToolbar()

        val shortcutsFragment = ShortcutsFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, shortcutsFragment)
            .commit()
    }
}
