/*
 * Holds the selected host, a pending suggestion action and a progress flag as LiveData for any
 * screen using this view model. Only the getters and the clear and reset methods write or read
 * them here.
 */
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
        // Starts progress at false, so getProgressVisible returns false instead of null before any
        // update. LiveData.setValue, like the clear methods, must run on the main thread.
        progressVisible.setValue(false);
    }

    public void clearSelectedHost() {
        selectedHost.setValue(null);
    }

    public void clearPendingAction() {
        pendingAction.setValue(null);
    }

    public void resetProgress() {
        progressVisible.setValue(false);
    }

    public Host getSelectedHost() {
        return selectedHost.getValue();
    }

    public SuggestionItem getPendingAction() {
        return pendingAction.getValue();
    }

    public Boolean getProgressVisible() {
        return progressVisible.getValue();
    }
}
