package com.server.auditor.ssh.client.app.interactor.screenshots

import com.server.auditor.ssh.client.app.time.TimeProvider
import com.server.auditor.ssh.client.keystore.storage.SecureStorage
import com.valmenex.terminal.utils.TerminalLog

/**
 * The screenshot timer of the security settings: screenshots are blocked unless the user allowed them
 * for a while. Kept in the secure storage: the timer value chosen (minutes), the end of the allowance
 * in elapsed real time and in wall-clock time (a restart resets the elapsed clock), and the block.
 */
class LockTimer(
    private val storage: SecureStorage,
    private val errorReporter: TerminalLog,
    private val timeProvider: TimeProvider
) {

    fun getTimerValue(): String = read(TIMER_VALUE)

    fun getAllowUntilElapsedTime(): String = read(ALLOW_UNTIL_ELAPSED)

    fun getAllowUntilSystemTime(): String = read(ALLOW_UNTIL_SYSTEM)

    // Blocked when the user blocked them, never allowed them, or the allowance ended by the wall clock.
    fun isScreenShotsBlocked(): Boolean {
        if (read(BLOCKED) == "1" || getTimerValue().isEmpty()) {
            return true
        }
        val until = try {
            getAllowUntilSystemTime().toLong()
        } catch (e: NumberFormatException) {
            errorReporter.logException(e)
            0L
        }
        return timeProvider.currentTimeMillis() >= until
    }

    fun blockScreenShots() {
        write(BLOCKED, "1")
        storage.remove(TIMER_VALUE)
        storage.remove(ALLOW_UNTIL_ELAPSED)
        storage.remove(ALLOW_UNTIL_SYSTEM)
    }

    fun allowScreenShots(timerValue: String, allowUntilElapsed: Long, lockedUntilSystemTime: Long) {
        write(TIMER_VALUE, timerValue)
        write(ALLOW_UNTIL_ELAPSED, allowUntilElapsed.toString())
        write(ALLOW_UNTIL_SYSTEM, lockedUntilSystemTime.toString())
        storage.remove(BLOCKED)
    }

    private fun read(key: String): String = String(storage.getBytes(key, ByteArray(0)), Charsets.UTF_8)

    private fun write(key: String, value: String) = storage.putBytes(key, value.toByteArray(Charsets.UTF_8))

    companion object {
        private const val TIMER_VALUE = "73637265656E73686F74735F74696D65725F76616C7565" // screenshots_timer_value
        // screenshots_allow_until_elapsed
        private const val ALLOW_UNTIL_ELAPSED = "73637265656E73686F74735F616C6C6F775F756E74696C5F656C6170736564"
        // screenshots_allow_until_system
        private const val ALLOW_UNTIL_SYSTEM = "73637265656E73686F74735F616C6C6F775F756E74696C5F73797374656D"
        private const val BLOCKED = "73637265656E73686F74735F626C6F636B6564" // screenshots_blocked
    }
}
