/*
 * Works the same as the error variant: when run, it passes a message built from the helper's
 * current statusMessage to the failure callback.
 */
package com.server.auditor.ssh.client.encryption

import kotlinx.coroutines.CoroutineScope

internal class GenerateEncryptionFailureSuspend(
    private val failCallback: EncryptionHelper.ErrorCallback,
    private val helper: EncryptionHelper
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        failCallback.onError("Error at the step ${helper.statusMessage}.")
    }
}
