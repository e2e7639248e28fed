package com.server.auditor.ssh.client.subscription;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.g0;

public class SubscriptionViewModel extends ViewModel {
    private g0<Boolean> purchaseResult;

    public SubscriptionViewModel() {
        purchaseResult = new g0<Boolean>();
        purchaseResult.p(false);
    }

    public g0<Boolean> getPurchaseResult() {
        return purchaseResult;
    }
}
