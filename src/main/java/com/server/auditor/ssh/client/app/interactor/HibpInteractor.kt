/*
 * Both checks decode the encoded password to its raw UTF-8 bytes and report only through
 * HibpCallback, in a fixed order. estimateStrength reports the strength, the warning and the
 * suggestions, and then, for a non-empty password, that a breach check may be offered. checkBreach
 * always brackets its work with onHibpCheckStarted and onHibpCheckFinished and reports breached,
 * not breached, error or cancelled. Only the network request is moved to networkDispatcher;
 * hashing and zxcvbn run in the caller's context.
 */
package com.server.auditor.ssh.client.app.interactor

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * The strength of a new account password (zxcvbn) and whether it is known from data breaches
 * (Have I Been Pwned: only the first five characters of the password's SHA-1 leave the device).
 */
class HibpInteractor(
    private val callback: HibpCallback,
    private val networkDispatcher: CoroutineDispatcher
) {

    suspend fun estimateStrength(encodedPassword: ByteArray, userInputs: List<String>) {
        val passwordBytes = decode(encodedPassword)
        // The String copy made for zxcvbn cannot be zeroed; only the decoded byte array is wiped.
        val password = String(passwordBytes, Charsets.UTF_8)
        passwordBytes.fill(0)
        val strength = Zxcvbn().measure(password, userInputs)
        callback.onPasswordStrength(strength)
        callback.onPasswordWarning(strength.feedback.getWarning(Locale.ENGLISH).orEmpty())
        callback.onPasswordSuggestions(strength.feedback.getSuggestions(Locale.ENGLISH).orEmpty())
        // An empty password still gets a strength result, but it never enables the breach check.
        if (password.isNotEmpty()) {
            callback.onHibpCheckAvailable()
        }
    }

    suspend fun checkBreach(encodedPassword: ByteArray) {
        callback.onHibpCheckStarted()
        try {
            val passwordBytes = decode(encodedPassword)
            val hash = CharBytesConverter.toHexString(
                MessageDigest.getInstance("SHA1").digest(passwordBytes)
            ).uppercase(Locale.ENGLISH)
            passwordBytes.fill(0)
            val response = withContext(networkDispatcher) {
                RetrofitHelper.getHaveIBeenPwnedRestInterface().requestHashes(hash.substring(0, 5)).execute()
            }
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                callback.onHibpCheckError()
            } else if (body.lineSequence().any { it.startsWith(hash.substring(5) + ":", ignoreCase = true) }) {
                callback.onPasswordBreached()
            } else {
                callback.onPasswordNotBreached()
            }
        } catch (e: CancellationException) {
            // Cancellation is reported and then rethrown, so the coroutine still ends as
            // cancelled, and finally still reports the finish.
            callback.onHibpCheckCancelled()
            throw e
        } catch (e: Exception) {
            callback.onHibpCheckError()
        } finally {
            callback.onHibpCheckFinished()
        }
    }

    // A password leaves its field encoded (the hex of its UTF-8 bytes, as bytes, see CharBytesConverter):
    // the strength and the breach check are of the password's own UTF-8 bytes.
    private fun decode(encodedPassword: ByteArray): ByteArray {
        // An odd-length input drops its last digit: 7 encoded bytes give 3 password bytes.
        val password = ByteArray(encodedPassword.size / 2)
        for (i in password.indices) {
            password[i] = ((Character.digit(encodedPassword[2 * i].toInt().toChar(), 16) shl 4) +
                    Character.digit(encodedPassword[2 * i + 1].toInt().toChar(), 16)).toByte()
        }
        return password
    }

    interface HibpCallback {
        fun onPasswordStrength(strength: Strength)
        fun onPasswordWarning(warning: String)
        fun onPasswordSuggestions(suggestion: List<String>)
        fun onHibpCheckAvailable()
        fun onHibpCheckStarted()
        fun onHibpCheckFinished()
        fun onHibpCheckCancelled()
        fun onHibpCheckError()
        fun onPasswordBreached()
        fun onPasswordNotBreached()
    }
}
