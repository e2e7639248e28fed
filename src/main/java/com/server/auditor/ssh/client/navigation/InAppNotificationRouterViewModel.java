/*
 * The constructor subscribes a MediatorLiveData to the controller's message LiveData. On each
 * change, onMessagesChanged picks the first forced, unhandled message that has an action and posts
 * it as a NotificationAction. Handled ids are stored as strings in a preference string set;
 * markNotificationHandled adds to it, and isNotificationHandled reads it fresh on every check.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * InAppNotificationRouterActivity's source: of the NavigationController's in-app messages, the first
 * one that forces its action and was not handled yet, as a NotificationAction for the activity's
 * router. A routed message is marked handled (kept in the preferences), so it is routed only once.
 */
public final class InAppNotificationRouterViewModel extends ViewModel {

    private static final String HANDLED_IDS_KEY = "in_app_notifications_handled";

    private final MediatorLiveData<NotificationAction> notificationAction = new MediatorLiveData<>();

    public InAppNotificationRouterViewModel() {
        // getTrialStateLiveData also starts a server refresh, so building this view model triggers
        // one; onMessagesChanged then runs for each newer value while notificationAction has an
        // active observer.
        notificationAction.addSource(AppServices.INSTANCE.navigationController().getTrialStateLiveData(),
                this::onMessagesChanged);
    }

    public LiveData<NotificationAction> getNotificationAction() {
        return notificationAction;
    }

    public boolean isNotificationHandled(int id) {
        return readHandledIds().contains(String.valueOf(id));
    }

    public void markNotificationHandled(int id) {
        // A copy is edited and written back instead of changing the set that was read; handled
        // {"3"} plus id 7, for example, is written as {"3","7"}.
        Set<String> handled = new HashSet<>(readHandledIds());
        handled.add(String.valueOf(id));
        preferences().edit().putStringSet(HANDLED_IDS_KEY, handled).apply();
    }

    private void onMessagesChanged(InAppMessageContainer container) {
        // With no value yet there is nothing to route.
        if (container == null) {
            return;
        }
        for (InAppMessageModel message : container.getInAppMessages()) {
            if (message.isForceToDoAction() && message.getAction() != null
                    && !isNotificationHandled(message.getId())) {
                notificationAction.setValue(new NotificationAction(message.getId(), message.getAction()));
                // Only the first match is posted per change; later forced messages wait for a
                // following update.
                return;
            }
        }
    }

    private Set<String> readHandledIds() {
        Set<String> handled = preferences().getStringSet(HANDLED_IDS_KEY, null);
        // A missing key counts as no handled ids.
        return handled == null ? new HashSet<>() : handled;
    }

    private static AppSharedPreferences preferences() {
        return AppSettings.getInstance().getPreferences();
    }
}
