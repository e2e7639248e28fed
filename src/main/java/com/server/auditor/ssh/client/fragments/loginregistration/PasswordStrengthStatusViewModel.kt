/*
 * Rates password strength and checks the password against the Have I Been Pwned range API. Text
 * set through setPasswordInput goes through switchMap into a one-shot flow. That flow runs zxcvbn
 * on the default dispatcher, with the words from setUserInputs as extra dictionary entries, and
 * publishes the result on passwordStrength. Breach checks run separately: each start cancels the
 * previous job, hashes the password with SHA-1 on a single-thread executor and passes a status
 * code to the callback on the main thread. onCleared tears down the jobs and the executor.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.valmenex.terminal.utils.logging.ErrorReporter
import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.encryption.CharBytesConverter
import com.server.auditor.ssh.client.synchronization.HaveIBeenPwnedRestInterface
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import java.security.MessageDigest
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import logging.core.AppLogger

class PasswordStrengthStatusViewModel : ViewModel() {
    private var breachCheckJob: Job? = null
    private val supervisorJob: Job = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(supervisorJob + Dispatchers.Main)
    /**
     * A single thread makes breach requests run one at a time, off the main thread; it is closed
     * in onCleared.
     */
    private val breachCheckDispatcher: ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val passwordInput: MutableLiveData<String> = MutableLiveData()
    private var userInputs: List<String> = emptyList<String>()
    /**
     * switchMap drops the previous source on each new input, so only the latest password's
     * strength is published; the value is null if measuring throws.
     */
    val passwordStrength: LiveData<Strength?> = Transformations.switchMap(
        passwordInput
    ) { input: String ->
        getMeasurePasswordStrength(input).asLiveData()
    }

    init {
        // Seeding an empty string means the first observer receives a strength computed for empty
        // input.
        passwordInput.value = ""
    }

    override fun onCleared() {
        breachCheckJob?.cancel()
        // Cancelling the supervisor stops the coroutines in scope before the executor they use is
        // closed.
        supervisorJob.cancel()
        breachCheckDispatcher.close()
        super.onCleared()
    }

    fun cancelBreachChecking() {
        breachCheckJob?.cancel()
        breachCheckJob = null
    }

    fun setPasswordInput(input: String) {
        passwordInput.value = input
    }

    fun setUserInputs(sanitizedInput: List<String>) {
        // Takes effect only on the next measurement and does not re-run the current one.
        userInputs = sanitizedInput
    }

    fun startPasswordBreachChecking(input: String, callback: (Int) -> Unit) {
        breachCheckJob?.cancel()
        breachCheckJob = scope.launch { 
            if (!isActive) return@launch 
            val passwordState = withContext(breachCheckDispatcher) {
                requestHaveIBeenPwned(input)
            }
            // Checked again after the request, so a check that is cancelled or replaced while
            // waiting never reaches the callback, which runs on Main.
            if (!isActive) return@launch 
            callback(passwordState)
        }
    }

    private fun getMeasurePasswordStrength(
        input: String
    ): Flow<Strength?> = flow {
        coroutineScope { 
            emit(value = measurePasswordStrength(input)) 
        }
    }

    private suspend fun measurePasswordStrength(input: String): Strength? {
        return withContext(context = Dispatchers.Default) {
            var strength: Strength? = null
            try {
                // Only the first 100 characters are rated, so a 150-character input is measured on
                // its first 100.
                val password: String = if (input.length > 100) input.substring(0, 100) else input
                val zxcvbn: Zxcvbn = Zxcvbn()
                strength = zxcvbn.measure(password, userInputs) 
            } catch (exception: NumberFormatException) {
                AppLogger.d(exception) 
            } catch (exception: Exception) {
                AppLogger.d(exception) 
                ErrorReporter.logException(exception) 
            }
            return@withContext strength
        }
    }

    private suspend fun requestHaveIBeenPwned(input: String): Int {
        return withContext(context = breachCheckDispatcher) {
            // Stays -1 for empty input or when any Throwable is caught, which keeps it apart from
            // the 0 and 1 status codes.
            var result: Int = -1 
            try {
                if (input.isNotEmpty()) {
                    val haveIBeenPwnedRest: HaveIBeenPwnedRestInterface = RetrofitHelper.getHaveIBeenPwnedRestInterface()
                    val sha1: MessageDigest = MessageDigest.getInstance("SHA1")
                    val hash: String = CharBytesConverter.toHexString(sha1.digest(input.toByteArray()))
                    // Only the hash prefix is sent; the suffix is looked up in the returned list
                    val first5: String = hash.substring(0, 5)
                    val response: Response<String?> = haveIBeenPwnedRest.requestHashes(first5)
                        .execute() 
                    result = if (response.isSuccessful) {
                        val body: String? = response.body() 
                        if (body?.contains(hash.substring(6)) == true) {
                            PASSWORD_STATUS_BREACHED
                        } else PASSWORD_STATUS_UNKNOWN 
                    } else {
                        PASSWORD_STATUS_UNKNOWN 
                    }
                }
            } catch (exception: Throwable) {
                ErrorReporter.logException(exception) 
            }
            return@withContext result
        }
    }

    companion object {
        private const val PASSWORD_STATUS_UNKNOWN: Int = 0
        private const val PASSWORD_STATUS_BREACHED: Int = 1
    }
}
