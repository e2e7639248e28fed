package com.server.auditor.ssh.client.app

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import com.server.auditor.ssh.client.navigation.NavigationController
import com.server.auditor.ssh.client.app.repo.AccountSettings
import com.server.auditor.ssh.client.app.repo.BellSettings
import com.server.auditor.ssh.client.app.repo.HostStore
import com.server.auditor.ssh.client.app.repo.IdentityStore
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore
import com.server.auditor.ssh.client.app.repo.SrpMigrationRepo
import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorDisableApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository
import com.server.auditor.ssh.client.help.EmailClientHelper
import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository
import com.server.auditor.ssh.client.repositories.WasDataSharedRepository
import com.server.auditor.ssh.client.sync.encryption.SessionManager2
import com.server.auditor.ssh.client.sync.encryption.BillingProvider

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

    @JvmStatic
    val navigationController: NavigationController by lazy(NavigationFactory.INSTANCE)

    @JvmStatic
    fun navigationController(): NavigationController = navigationController
}
