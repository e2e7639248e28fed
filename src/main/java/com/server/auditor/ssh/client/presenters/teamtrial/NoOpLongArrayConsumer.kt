/*
 * Singleton function object that takes an array of Long and does nothing with it.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

internal object NoOpLongArrayConsumer : Function1<Array<Long>, Unit> {
    override fun invoke(it: Array<Long>) {
        // Result is intentionally ignored.
    }
}
