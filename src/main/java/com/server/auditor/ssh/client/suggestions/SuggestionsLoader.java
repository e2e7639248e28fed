/*
 * Loads suggestion data off the main thread for the fragment. It reads stored hosts and the
 * non-deleted connection history, builds the full list with SuggestionsBuilder and the recent
 * section with RecentHostsList, and returns both in a Result. The last result is cached. A
 * restarted loader delivers it at once, and forces a new load only when content has changed or
 * nothing is cached; reset drops the cache.
 */
package com.server.auditor.ssh.client.suggestions;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.ui.suggestions.item.SuggestionItem;
import com.server.auditor.ssh.client.history.ConnectionHistoryHelper;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

class SuggestionsLoader extends AsyncTaskLoader<SuggestionsLoader.Result> {
    /**
     * Pairs the full suggestion list with the recent list. It stores the given lists without
     * copying them.
     */
    class Result {
        public Result(List<SuggestionItem> suggestions, List<SuggestionItem> recent) {
            this.suggestions = suggestions;
            this.recent = recent;
        }

        public List<SuggestionItem> getRecent() {
            return recent;
        }

        public List<SuggestionItem> getSuggestions() {
            return suggestions;
        }

        private final List<SuggestionItem> suggestions;
        private final List<SuggestionItem> recent;
    }

    /**
     * Both lists are cleared and refilled on every load, and each Result refers to these same
     * lists. That is why the fragment copies them in updateItems before adding to them.
     */
    private final List<SuggestionItem> items = new ArrayList<>();
    private final List<SuggestionItem> recentItems = new ArrayList<>();
    private Result currentResult;

    SuggestionsLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(SuggestionsLoader.Result data) {
        // Results that arrive after reset are dropped. Otherwise they are cached, and passed on
        // only while the loader is started.
        if (isReset()) return;

        currentResult = data;

        if (isStarted())
            super.deliverResult(data);

    }

    @Override
    public SuggestionsLoader.Result loadInBackground() {
        List<Host> hosts = ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter();

        List<UsedHost> hostsHistory = ConnectionHistoryHelper.toUsedHosts(ServiceLocator.getInstance().getHistoryApi().getItemListWhichNotDeleted());
        SuggestionsBuilder builder = new SuggestionsBuilder(hosts, hostsHistory);

        items.clear();
        items.addAll(builder.getItems());

        List<Host> isFrequent = builder.getFrequentHosts();

        RecentHostsList recentHostsList = new RecentHostsList(hosts, hostsHistory, isFrequent);
        recentItems.clear();
        recentItems.addAll(recentHostsList.getItems());

        // Caching here lets onStartLoading redeliver without reloading.
        currentResult = new Result(items, recentItems);
        return currentResult;
    }

    @Override
    protected void onReset() {
        // Cancels any running load, then forgets the cached result so the next start loads fresh
        // data.
        onStopLoading();
        if (currentResult != null) {
            currentResult = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (currentResult != null) {
            deliverResult(currentResult);
        }

        // takeContentChanged also clears the flag. A load is forced when content changed or there
        // is no cached result.
        boolean changed = takeContentChanged();
        if (changed || currentResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
