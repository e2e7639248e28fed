/*
 * Looks up the snippet whose label equals the localized multikey public-key export snippet name
 * and returns it, or null; the scope argument is not used.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import kotlinx.coroutines.CoroutineScope

internal class FindExistingSnippetTask(
    private val fragment: EditSshMultiKey
) : suspend (CoroutineScope) -> SnippetDBModel? {

    override suspend fun invoke(scope: CoroutineScope): SnippetDBModel? =
        ServiceLocator.getInstance().snippetDb
            .getDBItemByLabel(fragment.getString(R.string.multikey_edit_public_keys_exporting_snippet_name))
}
