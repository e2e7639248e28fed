/*
 * Scroll listener that asks for another page of history when the grid nears its end. It calls
 * onLoadMore at most once, then waits until the item count grows or finishLoading clears the
 * loading flag.
 */
package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.ServiceLocator;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * A load starts when the first visible position plus this value passes the total item count.
     */
    private int threshold = 5;
    private int previousTotal = 0;
    private volatile boolean loading = true;

    private GridLayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A list that shrank resets the baseline; an empty list keeps loading blocked until items
        // arrive.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // With 20 items and position 16 first visible, 16 + 5 = 21 > 20, so a load starts. The
        // count passed to onLoadMore is the full size of the last-connection cache, not the
        // adapter's item count.
        if (!loading && firstVisibleItem + threshold > totalItemCount) {
            loading = true;
            onLoadMore(ServiceLocator.getInstance().getLastConnectionCacheDb().getFullItemsList().size());
            previousTotal = layoutManager.getItemCount();
        }
    }

    public void finishLoading() {
        loading = false;
    }

    public abstract boolean onLoadMore(int totalItemsCount);
}
