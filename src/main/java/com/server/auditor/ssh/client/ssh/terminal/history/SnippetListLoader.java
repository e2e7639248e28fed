/*
 * Caches the last loaded snippet list so a restarted loader hands it back at once instead of
 * reloading; subclasses supply only loadInBackground.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

abstract class SnippetListLoader extends androidx.loader.content.AsyncTaskLoader<List<SnippetItem>> {

    private List<SnippetItem> cachedData;

    SnippetListLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<SnippetItem> data) {
        // Results that arrive after a reset are dropped and not cached.
        if(isReset()) {
            return;
        }

        // The result is cached even while stopped, and onStartLoading delivers it when loading
        // starts again.
        cachedData = data;

        if(isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if(cachedData != null) {
            cachedData = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if(cachedData != null) {
            deliverResult(cachedData);
        }

        // A new load runs when content changed while stopped or nothing is cached yet; otherwise
        // the cached list delivered above is all the caller gets.
        if(takeContentChanged() || cachedData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
