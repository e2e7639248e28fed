/*
 * Decides when the app shows the PIN screen, using a lock flag and timestamps kept in
 * SecureStorage. A lock counts as set when the PIN, six-digit PIN or pattern entry holds something
 * other than its hashed "disabled" marker or its empty placeholder. enforceLock may first start a
 * sync, then either raises the flag and launches PinScreenActivity, or clears the flag and records
 * the unlock time. updateUnlockTime and clearDisabledLock refresh that time only while the flag is
 * clear.
 */
package com.server.auditor.ssh.client.pincode

import android.content.Context
import android.content.Intent
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.keystore.HashUtils
import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import com.server.auditor.ssh.client.utils.checkOnline
import okhttp3.internal.toLongOrDefault

class PinLockManager {

    companion object {
        private const val KEY_PIN_CODE = "70696E5F73637265656E5F696E74656E745F636F6465"
        private const val KEY_PIN_CODE_6_LENGTH = "365F6C656E6774685F70696E5F636F6465"
        private const val KEY_LOCK_PATTERN = "70696E5F73637265656E5F6C6F636B5F636F6465"
        private const val KEY_LOCK_SCREEN = "6170705F6C6F636B6564"
        private const val KEY_LAST_UNLOCK = "6170705F756E6C6F636B5F74696D65"
        private const val KEY_ATTEMPT_TIMEOUT = "70696E5F636F64655F74696D65"

        /**
         * Fallbacks that clearDisabledLock passes when reading an entry, so a missing entry is
         * compared against these bytes, not a stored value.
         */
        private val DEFAULT_PIN_INTENT_VALUE = byteArrayOf(
            0xFF.toByte(),
            0xFE.toByte(),
            0xFD.toByte()
        )
        /**
         * Placeholders passed as defaults by the has* checks, which then treat them as no lock, so
         * a missing entry means unset.
         */
        private val EMPTY_PIN_INTENT_VALUE = byteArrayOf(
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte()
        )
        private val DEFAULT_PIN_6_LENGTH_VALUE = byteArrayOf(
            0xFF.toByte(),
            0xFE.toByte(),
            0xFD.toByte(),
            0xFD.toByte(),
            0xFE.toByte(),
            0xFF.toByte()
        )
        private val EMPTY_PIN_6_LENGTH_VALUE = byteArrayOf(
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte()
        )
        private val DEFAULT_LOCK_PATTERN_VALUE = byteArrayOf(
            0xFE.toByte(),
            0xFF.toByte(),
            0xFD.toByte()
        )
        private val EMPTY_LOCK_PATTERN_VALUE =
            byteArrayOf(
                0xFE.toByte(),
                0xFE.toByte(),
                0xFE.toByte(),
                0xFE.toByte(),
                0xFD.toByte()
            )

        /** No lock set: the disabled codes that hasAnyLock and the security settings compare against. */
        @JvmStatic
        fun storeDisabledLocks(keyValueStorage: SecureStorage) {
            keyValueStorage.putBytes(KEY_PIN_CODE, HashUtils.getSHA256("disabled_pin_code").toByteArray())
            keyValueStorage.putBytes(
                KEY_PIN_CODE_6_LENGTH,
                HashUtils.getSHA256("disabled_pin_code_6_length").toByteArray()
            )
            keyValueStorage.putBytes(KEY_LOCK_PATTERN, HashUtils.getSHA1("disabled_lock_pattern").toByteArray())
        }

        /**
         * Writes the lock flag as false and stores the wall-clock time as the last unlock, which
         * later enforceLock calls measure their grace window from.
         */
        private fun markLocked(keyValueStorage: SecureStorage) {
            val lockedState = PinCodeHelper.writeFlag(false, KEY_LOCK_SCREEN)
            keyValueStorage.putBytes(KEY_LOCK_SCREEN, lockedState.toByteArray())
            val unlockTimeState = System.currentTimeMillis().toString()
            keyValueStorage.putBytes(KEY_LAST_UNLOCK, unlockTimeState.toByteArray())
        }

        /**
         * Raises the lock flag before starting the activity from the application context.
         * FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context, and
         * CLEAR_TOP clears any activities above an existing instance.
         */
        private fun launchPinScreen(keyValueStorage: SecureStorage, context: Context) {
            val lockedState = PinCodeHelper.writeFlag(true, KEY_LOCK_SCREEN)
            keyValueStorage.putBytes(KEY_LOCK_SCREEN, lockedState.toByteArray())
            val intent = Intent(context.applicationContext, PinScreenActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                action = "pin_screen_action_enter"
            }
            context.applicationContext.startActivity(intent)
        }
    }

    fun enforceLock(context: Context) {
        val keyValueStorage = AppSettings.getInstance().keyValueStorage
        val currentTime = System.currentTimeMillis()
        // The value is parsed as a Long and turned back into text, so a non-numeric entry becomes
        // "0".
        val attemptsState =
            String(keyValueStorage.getBytes(KEY_ATTEMPT_TIMEOUT, "0".toByteArray())).toLongOrDefault(0L)
                .toString()
        val secureSettingsState = PinCodeHelper.writeFlag(true, KEY_LOCK_SCREEN)
        // A missing flag defaults to the written "true" form, so absence reads as locked.
        var lastTryUnlock = PinCodeHelper.readFlag(String(
            keyValueStorage.getBytes(
                KEY_LOCK_SCREEN, secureSettingsState.toByteArray()
            )
        ),
            KEY_LOCK_SCREEN,
            true
        )
        val lastUnlockState =
            String(keyValueStorage.getBytes(KEY_LAST_UNLOCK, "0".toByteArray())).toLongOrDefault(0L)
        // For example, attemptsState "5" and a last unlock at T give a grace window ending at T +
        // 300000 ms.
        val timeToUnlock = lastUnlockState + attemptsState.toInt() * 60000L
        // The sync runs whatever the lock decision is, and offline only posts "offline" to
        // connectivityLiveData.
        if (AppSettings.getInstance().isLoggedIn && AppSettings.getInstance().isSyncEnabled) {
            checkOnline { online ->
                if (online) {
                    ServiceLocator.getInstance().syncServiceHelper.startProfileAndBulkSync()
                } else {
                    AppSettings.getInstance().connectivityLiveData.postValue("offline")
                }
            }
        }

        // The screen is skipped only when all three hold: the flag is clear, no lock is requested
        // through TermiusApplication, and the time is before timeToUnlock. Otherwise it is shown
        // if a lock exists and attemptsState is not "31". Every other branch calls markLocked.
        if (!(!lastTryUnlock && !TermiusApplication.isLockRequested() && currentTime < timeToUnlock)) {
            if (hasAnyLock(keyValueStorage)) {
                if (attemptsState != "31") {
                    launchPinScreen(keyValueStorage, context)
                } else {
                    markLocked(keyValueStorage)
                }
            } else {
                markLocked(keyValueStorage)
            }
        } else {
            markLocked(keyValueStorage)
        }
    }

    fun hasAnyLock(keyValueStorage: SecureStorage): Boolean {
        return hasPinCode(keyValueStorage) || hasSixDigitPin(keyValueStorage) || hasLockPattern(
            keyValueStorage
        )
    }

    /**
     * The pattern marker is a SHA-1 hash and the PIN markers are SHA-256, matching what
     * storeDisabledLocks writes.
     */
    private fun hasLockPattern(keyValueStorage: SecureStorage): Boolean {
        val value =
            keyValueStorage.getBytes(KEY_LOCK_PATTERN, EMPTY_LOCK_PATTERN_VALUE)
        return !(value.contentEquals(
            HashUtils.getSHA1("disabled_lock_pattern")
                .toByteArray()
        ) || value.contentEquals(EMPTY_LOCK_PATTERN_VALUE))
    }

    private fun hasPinCode(keyValueStorage: SecureStorage): Boolean {
        val value =
            keyValueStorage.getBytes(KEY_PIN_CODE, EMPTY_PIN_INTENT_VALUE)
        return !(value.contentEquals(
            HashUtils.getSHA256("disabled_pin_code")
                .toByteArray()
        ) || value.contentEquals(EMPTY_PIN_INTENT_VALUE))
    }

    private fun hasSixDigitPin(keyValueStorage: SecureStorage): Boolean {
        val value =
            keyValueStorage.getBytes(KEY_PIN_CODE_6_LENGTH, EMPTY_PIN_6_LENGTH_VALUE)
        return !(value.contentEquals(
            HashUtils.getSHA256("disabled_pin_code_6_length")
                .toByteArray()
        ) || value.contentEquals(EMPTY_PIN_6_LENGTH_VALUE))
    }

    /**
     * With the flag clear, only the last unlock time is refreshed. With it raised, enforceLock
     * runs in full and may launch the screen.
     */
    fun updateUnlockTime(context: Context) {
        val keyValueStorage = AppSettings.getInstance().keyValueStorage
        val secureSettingsState = PinCodeHelper.writeFlag(true, KEY_LOCK_SCREEN)
        if (!PinCodeHelper.readFlag(String(keyValueStorage.getBytes(KEY_LOCK_SCREEN, secureSettingsState.toByteArray())), KEY_LOCK_SCREEN, true)
        ) {
            val unlockTimeState = System.currentTimeMillis().toString()
            keyValueStorage.putBytes(KEY_LAST_UNLOCK, unlockTimeState.toByteArray())
        } else {
            enforceLock(context)
        }
    }

    /**
     * Returns early only when all three entries hold their disabled markers. A missing entry reads
     * as its DEFAULT_ fallback and does not match a marker, so the method goes on. Unlike
     * updateUnlockTime, it never calls enforceLock.
     */
    fun clearDisabledLock(context: Context) {
        val keyValueStorage = AppSettings.getInstance().keyValueStorage
        val pinCodeBytes =
            keyValueStorage.getBytes(KEY_PIN_CODE, DEFAULT_PIN_INTENT_VALUE)
        val lockDisabled =
            pinCodeBytes.contentEquals(HashUtils.getSHA256("disabled_pin_code").toByteArray())
        if (lockDisabled) {
            val pin6Length =
                keyValueStorage.getBytes(KEY_PIN_CODE_6_LENGTH, DEFAULT_PIN_6_LENGTH_VALUE)
            val lockDisabled6 =
                pin6Length.contentEquals(
                    HashUtils.getSHA256("disabled_pin_code_6_length").toByteArray()
                )
            if (lockDisabled6) {
                val pattern =
                    keyValueStorage.getBytes(KEY_LOCK_PATTERN, DEFAULT_LOCK_PATTERN_VALUE)
                val patternDisabled =
                    pattern.contentEquals(HashUtils.getSHA1("disabled_lock_pattern").toByteArray())
                // Every lock type is disabled: nothing to record.
                if (patternDisabled) {
                    return
                }
            }
        }
        // This is the same flag read as in updateUnlockTime, where absence counts as locked, so
        // the time is stored only when the flag is explicitly clear.
        val secureSettingsState = PinCodeHelper.writeFlag(true, KEY_LOCK_SCREEN)
        if (!PinCodeHelper.readFlag(String(keyValueStorage.getBytes(KEY_LOCK_SCREEN, secureSettingsState.toByteArray())), KEY_LOCK_SCREEN, true)
        ) {
            val unlockTimeState = System.currentTimeMillis().toString()
            keyValueStorage.putBytes(KEY_LAST_UNLOCK, unlockTimeState.toByteArray())
        }
    }
}
