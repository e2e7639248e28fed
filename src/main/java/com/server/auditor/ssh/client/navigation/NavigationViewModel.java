package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.models.Host;

public class NavigationViewModel extends ViewModel {

    private MutableLiveData<Host> selectedHost = new MutableLiveData<>();
    private MutableLiveData<SuggestionItem> pendingAction = new MutableLiveData<>();
    private MutableLiveData<Boolean> progressVisible = new MutableLiveData<>();

    public NavigationViewModel() {
        progressVisible.p(false);
    }

    public void clearSelectedHost() {
        selectedHost.p(null);
    }

    public void clearPendingAction() {
        pendingAction.p(null);
    }

    public void resetProgress() {
        progressVisible.p(false);
    }

    public Host getSelectedHost() {
        return selectedHost.f();
    }

    public SuggestionItem getPendingAction() {
        return pendingAction.f();
    }

    public Boolean getProgressVisible() {
        return progressVisible.f();
    }
}
