/*
 * Defines the contract between the notifications screen and its presenter. View2 lists what the
 * presenter can ask of the view: setup, LiveData to observe, and opening the survey or new-crypto
 * screens. The outer methods carry lifecycle, refresh, item-update and action-click events back.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface NotificationsPresenter {

    interface View2 {
        void setUpViews();

        void observeItems(LiveData<List<NotificationItem>> items);

        void observeRefreshing(LiveData<Boolean> isRefreshing);

        void observeUpdating(LiveData<Boolean> isUpdating);

        void observeEmpty(LiveData<Boolean> isEmpty);

        void openSurvey(int notificationItemId, int selectedEmojiPosition, String title, String description);

        void openNewCrypto(int notificationItemId);
    }

    void onResume();

    void attachView(View2 view);

    void onRefreshRequested();

    void onItemsUpdated(List<NotificationItem> items);

    void onActionClicked(int notificationItemId, Integer action);
}
