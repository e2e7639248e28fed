package com.server.auditor.ssh.client.history;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.g0;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.connections.Connection;

public final class HistoryViewModel extends ViewModel {
    private final g0<String> aliasLiveData = new g0<String>();
    private final g0<CharSequence> titleLiveData = new g0<CharSequence>();
    private final g0<String> statusLiveData = new g0<String>();
    private final g0<String> relativeDateLiveData = new g0<String>();
    private final g0<String> historyTimeLiveData = new g0<String>();
    private final g0<String> errorLiveData = new g0<String>();

    public HistoryViewModel() {}

    public final g0<CharSequence> getTitleLiveData() {
        return this.titleLiveData;
    }

    public final g0<String> getHistoryTimeLiveData() {
        return this.historyTimeLiveData;
    }

    public final g0<String> getAliasLiveData() {
        return this.aliasLiveData;
    }

    public final g0<String> getErrorLiveData() {
        return this.errorLiveData;
    }

    public final g0<String> getRelativeDateLiveData() {
        return this.relativeDateLiveData;
    }

    public final g0<String> getStatusLiveData() {
        return this.statusLiveData;
    }

    public final void loadHistoryDetails(@NonNull Context context, Connection item) {
        Bundle args = ConnectionHistoryHelper.buildHistoryArgs(context, item);
        this.titleLiveData.m(args.getCharSequence("history_item_title", ""));
        g0<String> statusLiveData = this.statusLiveData;
        Enum<?> status;
        status = (item != null ? item.getConnectionStatus() : null);
        String statusText = status != null ? status.toString() : null;
        statusLiveData.m(statusText == null ? ConnectionStatus.unknown.toString() : statusText);
        this.relativeDateLiveData.m(args.getString("relative_date", ""));
        this.historyTimeLiveData.m(args.getString("history_time", ""));
        this.errorLiveData.m(item != null ? item.getErrorMessage() : null);
    }
}
