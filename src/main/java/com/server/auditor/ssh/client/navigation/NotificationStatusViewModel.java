package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.g0;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;

public class NotificationStatusViewModel extends ViewModel {
    private g0<SubscriptionPresenter> statusLiveData = new g0<>();

    public NotificationStatusViewModel() {
        resetStatus();
    }

    private void resetStatus() {
        statusLiveData.p(null);
    }

    public g0<SubscriptionPresenter> getStatusLiveData() {
        return statusLiveData;
    }
}
