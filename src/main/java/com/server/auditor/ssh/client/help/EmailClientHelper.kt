/*
 * Gets the system clipboard from the wrapped Context and builds labeled plain-text clip entries
 * for copying.
 */
package com.server.auditor.ssh.client.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class EmailClientHelper(private val context: Context) {
    fun getClipboardManager(): ClipboardManager {
        // The cast assumes the clipboard service lookup returns a ClipboardManager.
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun createClipData(label: String, text: String): ClipData {
        return ClipData.newPlainText(label, text)
    }
}
