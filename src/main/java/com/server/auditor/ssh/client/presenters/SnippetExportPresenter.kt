/*
 * Both exports start from authorizedKeys, which cleans the device keys. Copying joins them one per
 * line, and exporting wraps each key in a shell test. The export then stores the script under the
 * given name, creating or updating the snippet with that label.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.repositories.SnippetRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

// The team devices' public keys of the multi-key screen, as authorized_keys lines: copied to the clipboard, or
// kept as a snippet that appends the missing ones to ~/.ssh/authorized_keys on a host (created once under its
// name, then updated).
class SnippetExportPresenter(
    private val snippetRepository: SnippetRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val view: SnippetExportView
) {

    interface SnippetExportView {
        fun onExportingSnippetCreated()
        fun onExportingSnippetUpdated()
        fun onAuthorizedKeysBufferReady(bufferToCopy: CharSequence)
    }

    private fun authorizedKeys(devices: TeamPublicKeysByDevices): List<String> =
        devices.publicKey.mapNotNull { it.publicKey?.trim() }.filter { it.isNotEmpty() }.distinct()

    suspend fun copyAuthorizedKeys(devices: TeamPublicKeysByDevices) {
        view.onAuthorizedKeysBufferReady(authorizedKeys(devices).joinToString("\n"))
    }

    suspend fun exportSnippet(name: String, description: String, devices: TeamPublicKeysByDevices) {
        // Even with no keys, the script still creates ~/.ssh and an empty authorized_keys.
        val script = StringBuilder("mkdir -p ~/.ssh && chmod 700 ~/.ssh && touch ~/.ssh/authorized_keys")
        for (key in authorizedKeys(devices)) {
            // Each single quote becomes '\'' so the key stays one shell word: a'b is written as
            // 'a'\''b'.
            val quoted = "'" + key.replace("'", "'\\''") + "'"
            // grep -qxF matches the whole line literally, so a key that is already present is not
            // appended twice.
            script.append(" && (grep -qxF ").append(quoted).append(" ~/.ssh/authorized_keys || echo ")
                .append(quoted).append(" >> ~/.ssh/authorized_keys)")
        }
        // The label lookup uses the given name, so an export under the same name overwrites the
        // expression and content of that snippet.
        val existing = snippetRepository.getSnippetByLabel(name)
        if (existing == null) {
            val snippet = SnippetDBModel(name, script.toString())
            snippet.content = description
            snippetRepository.postSnippet(snippet)
            view.onExportingSnippetCreated()
        } else {
            existing.expression = script.toString()
            existing.content = description
            snippetRepository.putSnippet(existing)
            view.onExportingSnippetUpdated()
        }
    }
}
