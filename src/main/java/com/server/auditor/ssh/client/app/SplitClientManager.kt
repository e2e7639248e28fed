/*
 * Builds a Split SDK client keyed to the current user and runs the caller's continuation only
 * once, when the SDK reports ready or timed out, or when a local three-second timer fires,
 * whichever comes first. The ready path, the timeout-event path and the timer share one
 * AtomicBoolean, and the first one to arrive cancels the timer. The user key is the stored profile
 * user id if there is one, else a stored anonymous key, else a new UUID that is then saved.
 */
package com.server.auditor.ssh.client.app

import android.text.TextUtils
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.split.android.client.SplitClient
import io.split.android.client.SplitClientConfig
import io.split.android.client.SplitFactoryBuilder
import io.split.android.client.events.SplitEvent
import io.split.android.client.events.SplitEventTask
import java.io.IOException
import java.net.URISyntaxException
import java.util.UUID
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object SplitClientManager {
    /**
     * Holds the one client handed out by getSplitClient; each init call destroys it and replaces
     * it.
     */
    private var splitClient: SplitClient? = null

    private fun clearSplitClient() {
        splitClient?.destroy()
        splitClient = null
    }

    fun getSplitClient(): SplitClient? {
        return splitClient
    }

    fun initSplitClient(goFurther: () -> Unit) {
        // The scope is not tied to any lifecycle, and only the timer coroutine runs in it.
        val initSplitManagerScope = CoroutineScope(SupervisorJob())

        // lateinit because the timer coroutine refers to its own Job; it reads it only after the
        // 3000 ms delay, by which time the assignment has finished.
        lateinit var timeoutTrigger: Job
        val completeInitFlag = AtomicBoolean(false)
        // Goes on without waiting any longer if the client is not ready within three seconds
        timeoutTrigger = initSplitManagerScope.launch {
            delay(3000)
            completeInit(completeInitFlag, timeoutTrigger, goFurther, true)
        }

        clearSplitClient()
        if (splitClient == null) {
            val initSplitTime = System.currentTimeMillis()

            val sharedPreferences = AppSettings.getInstance().insensitiveKeyValueRepository
            // -1 marks that no profile user id is stored.
            val userId = sharedPreferences.getInt("user_profile_user_id", -1)

            var userKey =
                sharedPreferences.getString(TermiusApplication.ANONYMOUS_USER_KEY, "")
            // A stored user id wins over any anonymous key; for example, id 42 gives the key "42".
            if (userId != -1) {
                userKey = userId.toString()
            }

            // Empty when there is no user id and no anonymous key was saved; the new UUID is
            // persisted so later launches reuse the same key.
            if (TextUtils.isEmpty(userKey)) {
                userKey = UUID.randomUUID().toString()
                sharedPreferences
                    .edit()
                    .putString(TermiusApplication.ANONYMOUS_USER_KEY, userKey)
                    .apply()
            }

            val appContext = TermiusApplication.getTermiusAppContext()
            val splitAuthKey = appContext.getString(R.string.split_key)
            // The connection and readiness limits are 3000 ms, the same length as the local timer.
            val splitConfig = SplitClientConfig.builder()
                .featuresRefreshRate(30)
                .connectionTimeout(3_000)
                .ready(3_000)
                .build()

            timber.log.Timber.d("Split user: %s", userKey)
            val splitUser = io.split.android.client.api.Key(userKey, null)
            // If any of the four caught exceptions occurs, the client stays null, no events are
            // registered, and only the timer calls goFurther.
            splitClient = try {
                SplitFactoryBuilder.build(splitAuthKey, splitUser, splitConfig, appContext)
                    .client()
            } catch (e: IOException) {
                timber.log.Timber.e(e)
                ErrorReporter.logException(e)
                null
            } catch (e: InterruptedException) {
                timber.log.Timber.e(e)
                ErrorReporter.logException(e)
                null
            } catch (e: TimeoutException) {
                timber.log.Timber.e(e)
                ErrorReporter.logException(e)
                null
            } catch (e: URISyntaxException) {
                timber.log.Timber.e(e)
                ErrorReporter.logException(e)
                null
            }

            if (splitClient != null) {
                // An already-ready client continues at once without registering listeners.
                if (splitClient!!.isReady()) {
                    timber.log.Timber.d("Split isReady")
                    completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
                } else {
                    // Completion runs from the view callback; the other callback is left empty.
                    splitClient!!.on(SplitEvent.SDK_READY, object : SplitEventTask() {
                        override fun onPostExecution(client: SplitClient?) {

                        }

                        override fun onPostExecutionView(client: SplitClient?) {
                            timber.log.Timber.d("SplitEvent.SDK_READY")
                            completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
                        }

                    })
                    // The SDK's own readiness timeout also continues, but passes isTimeout false,
                    // so only the local timer logs true.
                    splitClient!!.on(SplitEvent.SDK_READY_TIMED_OUT, object : SplitEventTask() {

                        override fun onPostExecution(client: SplitClient?) {

                        }

                        override fun onPostExecutionView(client: SplitClient?) {
                            timber.log.Timber.d("SplitEvent.SDK_READY_TIMED_OUT")
                            completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
                        }

                    })
                }
            }

            // Measures only the synchronous setup, not the wait for readiness.
            timber.log.Timber.d("SplitInit time %d", System.currentTimeMillis() - initSplitTime)
        } else {
            completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
        }
    }

    private fun completeInit(
        completeInitFlag: AtomicBoolean,
        timeoutTrigger: Job,
        goFurther: () -> Unit,
        isTimeout: Boolean,
    ) {
        completeInitOnce(completeInitFlag, timeoutTrigger, goFurther, isTimeout)
    }

    internal fun completeInitOnce(
        completeInitFlag: AtomicBoolean,
        timeoutTrigger: Job,
        goFurther: () -> Unit,
        isTimeout: Boolean,
    ) {
        // getAndSet checks and marks in one atomic step, so a ready event racing the timer cannot
        // run goFurther twice.
        val wasExecutedAlready = completeInitFlag.getAndSet(true)
        if (!wasExecutedAlready) {
            timber.log.Timber.d("Is timeout %b", isTimeout)
            // Stops a pending timer; when the timer itself is the caller, cancelling its own Job
            // here has no further effect.
            timeoutTrigger.cancel()
            goFurther()
        }
    }
}
