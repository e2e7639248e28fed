package com.server.auditor.ssh.client.app

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// The app's shared services, each made on first use: the Gson instance and the dispatchers.
object AppServices {

    @JvmStatic
    val gson: Gson by lazy(GsonFactory.INSTANCE)

    @JvmStatic
    val ioDispatcher: CoroutineDispatcher by lazy(IoExecutorFactory.INSTANCE)

    @JvmStatic
    val mainDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main

    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    fun ioDispatcher(): CoroutineDispatcher = ioDispatcher

    @JvmStatic
    fun getIODispatcher(): CoroutineDispatcher = ioDispatcher
}
