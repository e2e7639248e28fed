package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.repo.BellSettings;
import com.server.auditor.ssh.client.app.repo.HostStore;
import com.server.auditor.ssh.client.app.repo.IdentityStore;
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore;
import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository;
import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The in-app notifications state of the main window: the messages of the notifications list (the
 * rooted-device warning and the account's notifications, cached and brought up to date from the
 * server) and the bell's dot ("critical" for the rooted-device warning, "medium" for an unseen notification or when the
 * server asked to show the bell, "" for none). SyncPanelViewHolder observes it, the sync calls showBell(), a logout
 * calls clearBackStack().
 */
public final class NavigationController {

    private static final String DOT_MEDIUM = "medium";

    private final KeyValueGsonStore notificationsCache;
    private final HostStore notificationsSource;
    private final IdentityStore warningBuilder;
    private final BellSettings bellSettings;
    private final Executor refresher = Executors.newSingleThreadExecutor();

    private final MutableLiveData<InAppMessageContainer> trialStateLiveData = new MutableLiveData<>();

    public NavigationController(KeyValueGsonStore notificationsCache, HostStore notificationsSource,
                                IdentityStore warningBuilder, BellSettings bellSettings,
                                AvoAnalyticsTracker analyticsTracker,
                                UserProfileApiRepository userProfileApiRepository,
                                AppSettings appSettings) {
        this.notificationsCache = notificationsCache;
        this.notificationsSource = notificationsSource;
        this.warningBuilder = warningBuilder;
        this.bellSettings = bellSettings;
    }

    // The current messages, brought up to date on each call: the cached ones at once, then the server's.
    public LiveData<InAppMessageContainer> getTrialStateLiveData() {
        trialStateLiveData.postValue(buildState());
        refresher.execute(this::refresh);
        return trialStateLiveData;
    }

    // The account's notifications from the server replace the cached ones.
    private void refresh() {
        HostStore.ItemsCache fetched = notificationsSource.requestItemsBlocking();
        if (fetched != null) {
            notificationsCache.save(fetched);
            trialStateLiveData.postValue(buildState());
        }
    }

    private List<HostStore.Item> cachedItems() {
        KeyValueGsonStore.Result<HostStore.ItemsCache> cached = notificationsCache.load();
        if (cached instanceof KeyValueGsonStore.Result.Success) {
            return ((KeyValueGsonStore.Result.Success<HostStore.ItemsCache>) cached).getValue().getItems();
        }
        return new ArrayList<>();
    }

    // The server asked to show the bell (its flag is stored already): show the dot.
    public void showBell() {
        bellSettings.setShowBell(true);
        trialStateLiveData.postValue(buildState());
    }

    // The account is gone: forget its cached notifications and the bell.
    public void clearBackStack() {
        notificationsCache.save(new HostStore.ItemsCache(null, new ArrayList<>()));
        bellSettings.setShowBell(false);
        trialStateLiveData.postValue(new InAppMessageContainer(false, "", new ArrayList<>()));
    }

    // The rooted-device warning, then the cached notifications; an unseen one shows the dot.
    private InAppMessageContainer buildState() {
        InAppMessageContainer warning = warningBuilder.buildWarning();
        List<InAppMessageModel> messages = new ArrayList<>(warning.getInAppMessages());
        boolean unseen = false;
        for (HostStore.Item item : cachedItems()) {
            messages.add(new InAppMessageModel(item.getId(), item.getForceToDoAction(), item.isDismissible(),
                    item.isSeen(), item.getType(), item.getCreatedAt(), item.getTitle(), item.getBody(),
                    item.getButtonName(), item.getAction()));
            unseen |= !item.isSeen();
        }
        String dotType = warning.getDotType();
        if (dotType.isEmpty() && (unseen || bellSettings.isShowBell())) {
            dotType = DOT_MEDIUM;
        }
        return new InAppMessageContainer(warning.isSyncing(), dotType, messages);
    }
}
