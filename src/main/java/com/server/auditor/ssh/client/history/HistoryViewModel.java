/*
 * Holds LiveData for the detail screen of one history entry. loadHistoryDetails builds display
 * strings through ConnectionHistoryHelper.buildHistoryArgs and posts each one, plus the status and
 * the error message, to its own LiveData. Views observe those values through the getters. Every
 * value is set with postValue, so the method may run off the main thread and observers still
 * receive the values on it.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.connections.Connection;

public final class HistoryViewModel extends ViewModel {
    private final MutableLiveData<String> aliasLiveData = new MutableLiveData<String>();
    private final MutableLiveData<CharSequence> titleLiveData = new MutableLiveData<CharSequence>();
    private final MutableLiveData<String> statusLiveData = new MutableLiveData<String>();
    private final MutableLiveData<String> relativeDateLiveData = new MutableLiveData<String>();
    private final MutableLiveData<String> historyTimeLiveData = new MutableLiveData<String>();
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<String>();

    public HistoryViewModel() {}

    public final MutableLiveData<CharSequence> getTitleLiveData() {
        return this.titleLiveData;
    }

    public final MutableLiveData<String> getHistoryTimeLiveData() {
        return this.historyTimeLiveData;
    }

    public final MutableLiveData<String> getAliasLiveData() {
        return this.aliasLiveData;
    }

    public final MutableLiveData<String> getErrorLiveData() {
        return this.errorLiveData;
    }

    public final MutableLiveData<String> getRelativeDateLiveData() {
        return this.relativeDateLiveData;
    }

    public final MutableLiveData<String> getStatusLiveData() {
        return this.statusLiveData;
    }

    public final void loadHistoryDetails(@NonNull Context context, Connection item) {
        Bundle args = ConnectionHistoryHelper.buildHistoryArgs(context, item);
        // These keys must match the ones written by buildHistoryArgs; a missing key yields the
        // empty default.
        this.titleLiveData.postValue(args.getCharSequence("history_item_title", ""));
        MutableLiveData<String> statusLiveData = this.statusLiveData;
        Enum<?> status;
        // A missing status is shown as the name of ConnectionStatus.unknown, which is "unknown".
        status = (item != null ? item.getConnectionStatus() : null);
        String statusText = status != null ? status.toString() : null;
        statusLiveData.postValue(statusText == null ? ConnectionStatus.unknown.toString() : statusText);
        this.relativeDateLiveData.postValue(args.getString("relative_date", ""));
        this.historyTimeLiveData.postValue(args.getString("history_time", ""));
        // The error may be posted as null, which replaces any earlier message.
        this.errorLiveData.postValue(item != null ? item.getErrorMessage() : null);
    }
}
