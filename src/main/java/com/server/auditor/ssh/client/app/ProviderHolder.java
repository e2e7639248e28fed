/*
 * Holds one lazily built instance per dependency, each created by a zero-argument factory
 * singleton the first time its getter is called and reused afterwards. Getters return
 * Lazy.getValue() cast to the type that caller expects, so a factory producing another type fails
 * with ClassCastException only on first access. The dispatcher, scoped-store and session-service
 * lazies use the library's default synchronized mode; all the others are created with
 * LazyThreadSafetyMode.NONE. The shown factories read shared parts from AppServices.INSTANCE, not
 * from these getters.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.repo.AccountSettings;
import com.server.auditor.ssh.client.app.repo.BellSettings;
import com.server.auditor.ssh.client.app.repo.HostStore;
import com.server.auditor.ssh.client.app.repo.IdentityStore;
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore;
import com.server.auditor.ssh.client.app.repo.SrpMigrationRepo;
import com.server.auditor.ssh.client.app.repo.SyncManager;
import com.server.auditor.ssh.client.app.repo.UpdatedAtSynchronizer;
import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorDisableApiRepository;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorEnableApiRepository;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorRegisterApiRepository;
import com.server.auditor.ssh.client.help.EmailClientHelper;
import com.server.auditor.ssh.client.navigation.NavigationController;
import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository;
import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;
import com.server.auditor.ssh.client.sync.encryption.BillingProvider;
import com.server.auditor.ssh.client.sync.encryption.ExportManager;
import com.server.auditor.ssh.client.sync.encryption.SessionManager2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

// Lazily created app-wide dependencies.
public final class ProviderHolder {

    /**
     * Static initializers run in textual order, so INSTANCE and the two dispatcher lazies are set
     * before the static block assigns the remaining delegates.
     */
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    /**
     * Default lazy mode is synchronized, so concurrent first calls to ioDispatcher() create only
     * one executor and one thread.
     */
    private static final Lazy ioDispatcher$delegate = LazyKt.lazy(IoExecutorFactory.INSTANCE);

    /**
     * Also synchronized; the factory is named for a single-thread dispatcher, and the getter casts
     * the result to ExecutorCoroutineDispatcher.
     */
    private static final Lazy mainDispatcher$delegate = LazyKt.lazy(SingleThreadDispatcherFactory.INSTANCE);

    /**
     * Assigned in the static block below, under the NONE mode.
     */
    private static final Lazy navigationController$delegate;
    private static final Lazy navigationRouter$delegate;
    private static final Lazy helpCenter$delegate;
    private static final Lazy keyValueGsonStore$delegate;
    private static final Lazy timeSource$delegate;
    private static final Lazy syncRunner$delegate;
    private static final Lazy sessionRepository$delegate;
    private static final Lazy appConfig$delegate;
    private static final Lazy keyValueStore$delegate;
    private static final Lazy syncRepository$delegate;
    private static final Lazy exportManager$delegate;
    private static final Lazy syncHelper$delegate;
    private static final Lazy userProfileSaver$delegate;
    private static final Lazy userProfileEditor$delegate;
    private static final Lazy userProfileState$delegate;
    private static final Lazy syncManager$delegate;
    private static final Lazy localDataSource$delegate;
    private static final Lazy sessionManager$delegate;
    private static final Lazy apiClient$delegate;
    private static final Lazy gson$delegate;
    private static final Lazy scopedStore$delegate;
    private static final Lazy sessionService$delegate;

    private ProviderHolder() {
    }

    /**
     * The first call runs IoExecutorFactory.invoke and caches the result; later calls return that
     * same dispatcher.
     */
    public final ExecutorCoroutineDispatcher ioDispatcher() {
        return (ExecutorCoroutineDispatcher) ioDispatcher$delegate.getValue();
    }

    public final ExecutorCoroutineDispatcher mainDispatcher() {
        return (ExecutorCoroutineDispatcher) mainDispatcher$delegate.getValue();
    }

    public final NavigationController navigationController() {
        return (NavigationController) navigationController$delegate.getValue();
    }

    /**
     * Built by NavigationRouterFactory; it is a different object from keyValueGsonStore(), even
     * though both factories build a store the same way.
     */
    public final KeyValueGsonStore navigationRouter() {
        return (KeyValueGsonStore) navigationRouter$delegate.getValue();
    }

    public final EmailClientHelper helpCenter() {
        return (EmailClientHelper) helpCenter$delegate.getValue();
    }

    public final KeyValueGsonStore keyValueGsonStore() {
        return (KeyValueGsonStore) keyValueGsonStore$delegate.getValue();
    }

    /**
     * Despite the getter name, TimeSourceFactory fills this lazy with an IdentityStore wired to
     * the debug-flag and clock functions.
     */
    public final IdentityStore timeSource() {
        return (IdentityStore) timeSource$delegate.getValue();
    }

    public final HostStore syncRunner() {
        return (HostStore) syncRunner$delegate.getValue();
    }

    public final UserProfileApiRepository sessionRepository() {
        return (UserProfileApiRepository) sessionRepository$delegate.getValue();
    }

    /**
     * Returns whatever ApiKeyHolderFactory produces, cast to SyncRestInterfaceFactory.
     */
    public final SyncRestInterfaceFactory appConfig() {
        return (SyncRestInterfaceFactory) appConfig$delegate.getValue();
    }

    public final BellSettings keyValueStore() {
        return (BellSettings) keyValueStore$delegate.getValue();
    }

    public final AccountSettings syncRepository() {
        return (AccountSettings) syncRepository$delegate.getValue();
    }

    public final ExportManager exportManager() {
        return (ExportManager) exportManager$delegate.getValue();
    }

    public final BillingProvider syncHelper() {
        return (BillingProvider) syncHelper$delegate.getValue();
    }

    public final TwoFactorRegisterApiRepository userProfileSaver() {
        return (TwoFactorRegisterApiRepository) userProfileSaver$delegate.getValue();
    }

    public final TwoFactorEnableApiRepository userProfileEditor() {
        return (TwoFactorEnableApiRepository) userProfileEditor$delegate.getValue();
    }

    public final TwoFactorDisableApiRepository userProfileState() {
        return (TwoFactorDisableApiRepository) userProfileState$delegate.getValue();
    }

    /**
     * SyncManagerFactory reads the encryption setting once, so the cached SyncManager keeps the
     * value seen at first access.
     */
    public final SyncManager syncManager() {
        return (SyncManager) syncManager$delegate.getValue();
    }

    public final UpdatedAtSynchronizer localDataSource() {
        return (UpdatedAtSynchronizer) localDataSource$delegate.getValue();
    }

    public final SessionManager2 sessionManager() {
        return (SessionManager2) sessionManager$delegate.getValue();
    }

    /**
     * Built by ApiClientFactory as an SrpMigrationRepo.
     */
    public final SrpMigrationRepo apiClient() {
        return (SrpMigrationRepo) apiClient$delegate.getValue();
    }

    public final Gson gson() {
        return (Gson) gson$delegate.getValue();
    }

    public final IsFirstSyncDoneRepository scopedStore() {
        return (IsFirstSyncDoneRepository) scopedStore$delegate.getValue();
    }

    public final WasDataSharedRepository sessionService() {
        return (WasDataSharedRepository) sessionService$delegate.getValue();
    }

    static {
        // NONE skips locking: if two threads first read the same getter at once, its factory may
        // run twice or yield an undefined result, so the first access to these must happen on one
        // thread.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
        navigationController$delegate = LazyKt.lazy(mode, NavigationFactory.INSTANCE);
        navigationRouter$delegate = LazyKt.lazy(mode, NavigationRouterFactory.INSTANCE);
        helpCenter$delegate = LazyKt.lazy(mode, HelpCenterFactory.INSTANCE);
        keyValueGsonStore$delegate = LazyKt.lazy(mode, KeyValueGsonStoreFactory.INSTANCE);
        timeSource$delegate = LazyKt.lazy(mode, TimeSourceFactory.INSTANCE);
        syncRunner$delegate = LazyKt.lazy(mode, SyncRunnerFactory.INSTANCE);
        sessionRepository$delegate = LazyKt.lazy(mode, SessionStateFactory.INSTANCE);
        appConfig$delegate = LazyKt.lazy(mode, ApiKeyHolderFactory.INSTANCE);
        keyValueStore$delegate = LazyKt.lazy(mode, KeyValueStoreFactory.INSTANCE);
        syncRepository$delegate = LazyKt.lazy(mode, AccountSettingsFactory.INSTANCE);
        exportManager$delegate = LazyKt.lazy(mode, ExportManagerFactory.INSTANCE);
        syncHelper$delegate = LazyKt.lazy(mode, SyncServiceFactory.INSTANCE);
        userProfileSaver$delegate = LazyKt.lazy(mode, UserProfileViewModelFactory.INSTANCE);
        userProfileEditor$delegate = LazyKt.lazy(mode, UserProfileManagerFactory.INSTANCE);
        userProfileState$delegate = LazyKt.lazy(mode, UserProfileHelperFactory.INSTANCE);
        syncManager$delegate = LazyKt.lazy(mode, SyncManagerFactory.INSTANCE);
        localDataSource$delegate = LazyKt.lazy(mode, LocalDataSourceFactory.INSTANCE);
        sessionManager$delegate = LazyKt.lazy(mode, SessionManagerFactory.INSTANCE);
        apiClient$delegate = LazyKt.lazy(mode, ApiClientFactory.INSTANCE);
        // The default-configured Gson from GsonFactory.
        gson$delegate = LazyKt.lazy(mode, GsonFactory.INSTANCE);
        // The last two lazies use the synchronized default mode, so they may be first read from
        // any thread.
        scopedStore$delegate = LazyKt.lazy(ScopedStoreFactory.INSTANCE);
        sessionService$delegate = LazyKt.lazy(KeyValueRepositoryFactory.INSTANCE);
    }
}
