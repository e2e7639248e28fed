/*
 * Wraps the error strings of a minimal-version error. Data-class defaults compare arrays by
 * reference, so equals and hashCode compare contents instead.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

data class MinimalVersionErrorModel(
        val error: Array<String>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MinimalVersionErrorModel

        if (!error.contentEquals(other.error)) return false

        return true
    }

    override fun hashCode(): Int {
        return error.contentHashCode()
    }

    override fun toString(): String {
        // Yields only the first message, not the whole array.
        return error[0]
    }
}
