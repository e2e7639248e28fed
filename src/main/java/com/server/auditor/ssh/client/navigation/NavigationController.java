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

/**
 * The in-app notifications state of the main window: the messages of the notifications list and
 * the bell's dot ("critical" for the rooted-device warning, "medium" when the server asked to show
 * the bell, "" for none). SyncPanelViewHolder observes it, the sync calls showBell(), a logout
 * calls clearBackStack().
 */
public final class NavigationController {

    private static final String DOT_MEDIUM = "medium";

    private final KeyValueGsonStore notificationsCache;
    private final IdentityStore warningBuilder;
    private final BellSettings bellSettings;

    private final MutableLiveData<InAppMessageContainer> trialStateLiveData = new MutableLiveData<>();

    public NavigationController(KeyValueGsonStore notificationsCache, HostStore notificationsSource,
                                IdentityStore warningBuilder, BellSettings bellSettings,
                                AvoAnalyticsTracker analyticsTracker,
                                UserProfileApiRepository userProfileApiRepository,
                                AppSettings appSettings) {
        this.notificationsCache = notificationsCache;
        this.warningBuilder = warningBuilder;
        this.bellSettings = bellSettings;
    }

    // The current messages, brought up to date on each call.
    public LiveData<InAppMessageContainer> getTrialStateLiveData() {
        trialStateLiveData.postValue(buildState());
        return trialStateLiveData;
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

    private InAppMessageContainer buildState() {
        InAppMessageContainer warning = warningBuilder.buildWarning();
        if (warning.getDotType().isEmpty() && bellSettings.isShowBell()) {
            return new InAppMessageContainer(warning.isSyncing(), DOT_MEDIUM, warning.getInAppMessages());
        }
        return warning;
    }
}
