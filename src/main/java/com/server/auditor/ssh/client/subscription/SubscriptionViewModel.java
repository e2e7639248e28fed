/*
 * Holds a purchase flag that is false at creation and set to true after a purchase.
 * ViewModelProvider shares one instance per activity.
 */
package com.server.auditor.ssh.client.subscription;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class SubscriptionViewModel extends ViewModel {
    private MutableLiveData<Boolean> purchaseResult;

    public SubscriptionViewModel() {
        purchaseResult = new MutableLiveData<Boolean>();
        // setValue must run on the main thread, as LiveData requires.
        purchaseResult.setValue(false);
    }

    public MutableLiveData<Boolean> getPurchaseResult() {
        return purchaseResult;
    }
}
