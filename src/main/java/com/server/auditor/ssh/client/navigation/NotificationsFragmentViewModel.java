/*
 * Holds the notifications list's state as LiveData that the attached view observes, and turns the
 * in-app message container into rows. The first load subscribes one observer for the ViewModel's
 * life. Each emission rebuilds the whole row list, updates the empty flag and clears both progress
 * flags. Ids the view reports as shown are remembered, so later emissions keep those rows seen. A
 * click looks its row up in the current list and sends the view to the migration or to a survey.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The notifications list's presenter: the in-app messages of the NavigationController as rows,
 * refreshed on resume and on pull; a message's button routes it (the new-crypto migration), a
 * survey's emoji opens the survey with that rating.
 */
public final class NotificationsFragmentViewModel extends ViewModel implements NotificationsPresenter {

    /**
     * Compared with equals against a row's action: only rows carrying exactly this string can open
     * the migration.
     */
    static final String MIGRATE_TO_NEW_CRYPTO_ACTION = "termius-message://migrate-to-new-crypto";

    private final MutableLiveData<List<NotificationItem>> items = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Boolean> isRefreshing = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isUpdating = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isEmpty = new MutableLiveData<>(true);
    /**
     * Filled by onItemsUpdated and never cleared, so it lasts for this ViewModel's life only and a
     * row stays seen across reloads.
     */
    private final Set<Integer> seenIds = new HashSet<>();

    private LiveData<InAppMessageContainer> messages;
    private final Observer<InAppMessageContainer> messagesObserver = this::onMessagesChanged;
    private View2 view;

    @Override
    public void attachView(View2 view) {
        this.view = view;
        view.setUpViews();
        view.observeItems(items);
        view.observeRefreshing(isRefreshing);
        view.observeUpdating(isUpdating);
        view.observeEmpty(isEmpty);
    }

    @Override
    public void onResume() {
        // The update progress stays on until onMessagesChanged clears it; onRefreshRequested does
        // the same with the pull flag.
        isUpdating.setValue(true);
        loadMessages();
    }

    @Override
    public void onRefreshRequested() {
        isRefreshing.setValue(true);
        loadMessages();
    }

    // The rows are on screen: they count as seen from now on.
    @Override
    public void onItemsUpdated(List<NotificationItem> shownItems) {
        for (NotificationItem item : shownItems) {
            seenIds.add(item.getId());
        }
    }

    @Override
    public void onActionClicked(int notificationItemId, Integer action) {
        if (view == null) {
            return;
        }
        // The click is matched against the list last published, so an id that is no longer in it
        // does nothing.
        List<NotificationItem> current = items.getValue();
        if (current == null) {
            return;
        }
        // The first row whose id meets a case wins. For example, a survey row with id 5 clicked
        // with action 4 calls openSurvey(5, 4, title, description), while a null action opens
        // nothing.
        for (NotificationItem item : current) {
            // the move to the new crypto, while it is offered (NewCryptoMigrationRouter asks the same)
            if (item.getId() == notificationItemId
                    && MIGRATE_TO_NEW_CRYPTO_ACTION.equals(item.getAction())
                    && AppSettings.getInstance().isNewCryptoMigrationAvailable()) {
                view.openNewCrypto(notificationItemId);
                return;
            }
            if (item.getId() == notificationItemId && item.isSurvey() && action != null) {
                view.openSurvey(notificationItemId, action, item.getTitle(), item.getDescription());
                return;
            }
        }
    }

    private void loadMessages() {
        // Subscribes only on the first load and keeps the LiveData so that onCleared can remove
        // the observer. observeForever is not tied to a lifecycle, so the observer would otherwise
        // outlive the ViewModel.
        if (messages == null) {
            messages = AppServices.INSTANCE.navigationController().getTrialStateLiveData();
            messages.observeForever(messagesObserver);
        } else {
            AppServices.INSTANCE.navigationController().getTrialStateLiveData();
        }
    }

    private void onMessagesChanged(InAppMessageContainer container) {
        List<NotificationItem> rows = new ArrayList<>();
        if (container != null) {
            for (InAppMessageModel message : container.getInAppMessages()) {
                NotificationItem item = NotificationItem.fromMessage(message);
                // For example, with seenIds {3}, an unseen message 3 is rebuilt from its own
                // fields with true in place of its flag, while an unseen message 4 stays as built.
                if (!item.isSeen() && seenIds.contains(item.getId())) {
                    item = new NotificationItem(item.getId(), item.getTitle(), item.getDescription(),
                            item.getTime(), item.getButtonText(), true, item.getAction());
                }
                rows.add(item);
            }
        }
        // A null container publishes an empty list, so isEmpty turns true.
        items.setValue(rows);
        isEmpty.setValue(rows.isEmpty());
        isUpdating.setValue(false);
        isRefreshing.setValue(false);
    }

    @Override
    protected void onCleared() {
        if (messages != null) {
            messages.removeObserver(messagesObserver);
        }
        view = null;
    }
}
