/*
 * Gives the whole process one instance of each shared service. Every val is a Kotlin lazy delegate
 * whose initializer is a factory object's INSTANCE, so the first read builds the object and every
 * later read returns it. With the default lazy mode the first build is synchronized, so concurrent
 * first reads still share one instance. @JvmStatic exposes each member as a static method for Java
 * callers, and the extra functions and computed vals only return the same cached objects under
 * other names.
 */
package com.server.auditor.ssh.client.app

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import com.server.auditor.ssh.client.navigation.NavigationController
import com.server.auditor.ssh.client.app.repo.AccountSettings
import com.server.auditor.ssh.client.app.repo.BellSettings
import com.server.auditor.ssh.client.app.repo.HostStore
import com.server.auditor.ssh.client.app.repo.IdentityStore
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore
import com.server.auditor.ssh.client.app.repo.SrpMigrationRepo
import com.server.auditor.ssh.client.app.repo.SyncManager
import com.server.auditor.ssh.client.app.repo.UpdatedAtSynchronizer
import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorDisableApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository
import com.server.auditor.ssh.client.help.EmailClientHelper
import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository
import com.server.auditor.ssh.client.repositories.WasDataSharedRepository
import com.server.auditor.ssh.client.sync.encryption.SessionManager2
import com.server.auditor.ssh.client.sync.encryption.BillingProvider
import com.server.auditor.ssh.client.sync.encryption.ExportManager

// The app's shared services, each made on first use: the Gson instance and the dispatchers.
object AppServices {

    @JvmStatic
    val gson: Gson by lazy(GsonFactory.INSTANCE)

    /**
     * Created once and shared by every caller of ioDispatcher, ioDispatcher() and
     * getIODispatcher().
     */
    @JvmStatic
    val ioDispatcher: ExecutorCoroutineDispatcher by lazy(IoExecutorFactory.INSTANCE)

    /**
     * A plain getter rather than a lazy value, so nothing is cached here and each read asks
     * Dispatchers.Main.
     */
    @JvmStatic
    val mainDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main

    /**
     * Java can call both gson() and the property's getGson(); both read the one lazy value.
     */
    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    fun ioDispatcher(): ExecutorCoroutineDispatcher = ioDispatcher

    @JvmStatic
    fun getIODispatcher(): ExecutorCoroutineDispatcher = ioDispatcher

    // The REST client factory keyed with the stored API key (ProviderHolder's appConfig).
    @JvmStatic
    val appConfig: SyncRestInterfaceFactory by lazy(ApiKeyHolderFactory.INSTANCE)

    @JvmStatic
    fun appConfig(): SyncRestInterfaceFactory = appConfig

    /**
     * Returns the same object as appConfig, so both names share one factory and one first-use
     * build.
     */
    @JvmStatic
    val syncRestInterfaceFactory: SyncRestInterfaceFactory
        get() = appConfig

    /**
     * Each lazy value is independent: reading one builds only its own object, so the order in
     * which services are first read decides when each factory runs.
     */
    @JvmStatic
    val accountSettings: AccountSettings by lazy(AccountSettingsFactory.INSTANCE)

    @JvmStatic
    val keyValueStore: BellSettings by lazy(KeyValueStoreFactory.INSTANCE)

    @JvmStatic
    fun keyValueStore(): BellSettings = keyValueStore

    @JvmStatic
    val timeSource: IdentityStore by lazy(TimeSourceFactory.INSTANCE)

    @JvmStatic
    fun timeSource(): IdentityStore = timeSource

    @JvmStatic
    val sessionRepository: UserProfileApiRepository by lazy(SessionStateFactory.INSTANCE)

    @JvmStatic
    fun sessionRepository(): UserProfileApiRepository = sessionRepository

    @JvmStatic
    val userProfileSaver: TwoFactorRegisterApiRepository by lazy(UserProfileViewModelFactory.INSTANCE)

    @JvmStatic
    val userProfileEditor: TwoFactorEnableApiRepository by lazy(UserProfileManagerFactory.INSTANCE)

    @JvmStatic
    val userProfileState: TwoFactorDisableApiRepository by lazy(UserProfileHelperFactory.INSTANCE)

    @JvmStatic
    val helpCenter: EmailClientHelper by lazy(HelpCenterFactory.INSTANCE)

    @JvmStatic
    fun helpCenter(): EmailClientHelper = helpCenter

    @JvmStatic
    val migrationRepository: SrpMigrationRepo by lazy(ApiClientFactory.INSTANCE)

    @JvmStatic
    val sessionService: WasDataSharedRepository by lazy(KeyValueRepositoryFactory.INSTANCE)

    @JvmStatic
    fun sessionService(): WasDataSharedRepository = sessionService

    @JvmStatic
    val scopedStore: IsFirstSyncDoneRepository by lazy(ScopedStoreFactory.INSTANCE)

    @JvmStatic
    val keyValueGsonStore: KeyValueGsonStore by lazy(KeyValueGsonStoreFactory.INSTANCE)

    @JvmStatic
    fun keyValueGsonStore(): KeyValueGsonStore = keyValueGsonStore

    @JvmStatic
    val syncRunner: HostStore by lazy(SyncRunnerFactory.INSTANCE)

    @JvmStatic
    fun syncRunner(): HostStore = syncRunner

    @JvmStatic
    val sessionManager: SessionManager2 by lazy(SessionManagerFactory.INSTANCE)

    @JvmStatic
    val syncHelper: BillingProvider by lazy(SyncServiceFactory.INSTANCE)

    /**
     * Built on its first read, and the factory runs on whichever thread makes that read.
     */
    @JvmStatic
    val navigationController: NavigationController by lazy(NavigationFactory.INSTANCE)

    @JvmStatic
    fun navigationController(): NavigationController = navigationController

    @JvmStatic
    val syncManager: SyncManager by lazy(SyncManagerFactory.INSTANCE)

    @JvmStatic
    val exportManager: ExportManager by lazy(ExportManagerFactory.INSTANCE)

    /**
     * Like every other lazy value here, once built it lives for the rest of the process; this
     * object has no way to drop or rebuild it.
     */
    @JvmStatic
    val localDataSource: UpdatedAtSynchronizer by lazy(LocalDataSourceFactory.INSTANCE)
}
