/*
 * Holds a SubscriptionPresenter in LiveData that starts as null and is exposed directly, so
 * observers and writers share the same instance.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;

public class NotificationStatusViewModel extends ViewModel {
    private MutableLiveData<SubscriptionPresenter> statusLiveData = new MutableLiveData<>();

    public NotificationStatusViewModel() {
        // setValue must run on the main thread, so this view model has to be constructed there.
        resetStatus();
    }

    private void resetStatus() {
        statusLiveData.setValue(null);
    }

    public MutableLiveData<SubscriptionPresenter> getStatusLiveData() {
        return statusLiveData;
    }
}
