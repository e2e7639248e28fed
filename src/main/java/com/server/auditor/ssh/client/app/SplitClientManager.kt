package com.server.auditor.ssh.client.app

import android.text.TextUtils
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import r.d.a.a.m_2
import r.d.a.a.n_2
import r.d.a.a.q_2
import r.d.a.a.z.b
import r.d.a.a.z.c
import java.io.IOException
import java.net.URISyntaxException
import java.util.UUID
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

object SplitClientManager {
    private var splitClient: m_2? = null

    private fun clearSplitClient() {
        splitClient?.a()
        splitClient = null
    }

    fun getSplitClient(): m_2? {
        return splitClient
    }

    fun initSplitClient(goFurther: () -> Unit) {
        val initSplitManagerScope = CoroutineScope(SupervisorJob())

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
            val userId = sharedPreferences.getInt("user_profile_user_id", -1)

            var userKey =
                sharedPreferences.getString(TermiusApplication.ANONYMOUS_USER_KEY, "")
            if (userId != -1) {
                userKey = userId.toString()
            }

            if (TextUtils.isEmpty(userKey)) {
                userKey = UUID.randomUUID().toString()
                sharedPreferences
                    .edit()
                    .putString(TermiusApplication.ANONYMOUS_USER_KEY, userKey)
                    .apply()
            }

            val appContext = TermiusApplication.getTermiusAppContext()
            val splitAuthKey = appContext.getString(R.string.split_key)
            val splitConfig = n_2.g()
                .c(30)
                .b(3_000)
                .e(3_000)
                .a()

            z.a.a.a("Split user: %s", userKey)
            val splitUser = r.d.a.a.y.a(userKey, null)
            splitClient = try {
                q_2.a(splitAuthKey, splitUser, splitConfig, appContext)
                    .b()
            } catch (e: IOException) {
                z.a.a.d(e)
                ErrorReporter.logException(e)
                null
            } catch (e: InterruptedException) {
                z.a.a.d(e)
                ErrorReporter.logException(e)
                null
            } catch (e: TimeoutException) {
                z.a.a.d(e)
                ErrorReporter.logException(e)
                null
            } catch (e: URISyntaxException) {
                z.a.a.d(e)
                ErrorReporter.logException(e)
                null
            }

            if (splitClient != null) {
                if (splitClient!!.d()) {
                    z.a.a.a("Split isReady")
                    completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
                } else {
                    splitClient!!.b(b.SDK_READY, object : c() {
                        override fun a(client: m_2?) {

                        }

                        override fun b(client: m_2?) {
                            z.a.a.a("SplitEvent.SDK_READY")
                            completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
                        }

                    })
                    splitClient!!.b(b.SDK_READY_TIMED_OUT, object : c() {

                        override fun a(client: m_2?) {

                        }

                        override fun b(client: m_2?) {
                            z.a.a.a("SplitEvent.SDK_READY_TIMED_OUT")
                            completeInit(completeInitFlag, timeoutTrigger, goFurther, false)
                        }

                    })
                }
            }

            z.a.a.a("SplitInit time %d", System.currentTimeMillis() - initSplitTime)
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
        val wasExecutedAlready = completeInitFlag.getAndSet(true)
        if (!wasExecutedAlready) {
            z.a.a.a("Is timeout %b", isTimeout)
            timeoutTrigger.cancel()
            goFurther()
        }
    }
}
