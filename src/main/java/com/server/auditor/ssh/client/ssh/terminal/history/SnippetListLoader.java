package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

class SnippetListLoader extends androidx.loader.content.AsyncTaskLoader<List<SnippetItem>> {

    private List<SnippetItem> cachedData;

    SnippetListLoader(Context context) {
        super(context);
    }

    @Override
    public void f(List<SnippetItem> data) {
        if(k()) {
            return;
        }

        cachedData = data;

        if(l()) {
            super.f(data);
        }
    }

    @Override
    protected void q() {
        s();

        if(cachedData != null) {
            cachedData = null;
        }
    }

    @Override
    protected void r() {
        if(cachedData != null) {
            f(cachedData);
        }

        if(y() || cachedData == null) {
            h();
        }
    }

    @Override
    protected void s() {
        b();
    }
}
