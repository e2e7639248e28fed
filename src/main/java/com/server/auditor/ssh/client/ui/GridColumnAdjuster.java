/*
 * Keeps a RecyclerView grid's column count matched to its width. attach registers a layout-change
 * listener; each layout change posts a call that divides the current width by a fixed column
 * width, builds a new GridLayoutManager with that many columns, installs it, refreshes the adapter
 * and reports it to the callback. The last width handled is remembered, so layouts that keep the
 * width do not rebuild anything. Items whose adapter view type is negative span the full row.
 * detach removes the listener and resets the remembered width, so a later attach recomputes the
 * columns.
 */
package com.server.auditor.ssh.client.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class GridColumnAdjuster {

    private RecyclerView recyclerView;
    private ColumnsChangedListener callback;
    private GridLayoutManager layoutManager;
    private View.OnLayoutChangeListener layoutListener;
    /**
     * Width in pixels that the current layout manager was built for; 0 means none handled yet.
     */
    private int lastWidth = 0;

    public interface ColumnsChangedListener {
        void onColumnsChanged(GridLayoutManager layoutManager);
    }

    /**
     * Null until the first width change has been handled.
     */
    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    private void scheduleAdjust(Activity activity, int columnWidth) {
        adjustColumns(activity, columnWidth);
    }

    private void onLayoutChanged(Activity activity,
                                 int columnWidth,
                                 View v,
                                 int left,
                                 int top,
                                 int right,
                                 int bottom,
                                 int oldLeft,
                                 int oldTop,
                                 int oldRight,
                                 int oldBottom) {
        if (recyclerView != null) {
            // The adjustment runs later from the view's message queue instead of inside the
            // listener call, and is skipped if detach has already cleared the view.
            recyclerView.post(() -> scheduleAdjust(activity, columnWidth));
        }
    }

    private void adjustColumns(Activity activity, int columnWidth) {
        if (recyclerView == null) {
            return;
        }
        int currentWidth = recyclerView.getWidth();
        // Layout passes that keep the width, such as content changes, return here without building
        // a new manager.
        if (currentWidth == lastWidth) {
            return;
        }

        // Integer division: width 1080 with column 320 gives 3; width 200 gives 0, raised to 1
        // below. columnWidth must be above zero.
        int spanCount = currentWidth / columnWidth;
        if (spanCount < 1) spanCount = 1;

        layoutManager = new GridLayoutManager(activity, spanCount);
        final int finalSpanCount = spanCount;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Items with a negative view type take the whole row.
            @Override
            public int getSpanSize(int position) {
                // Positions past the adapter's item count, or with no adapter, get a span size of
                // 0.
                if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > position) {
                    return recyclerView.getAdapter().getItemViewType(position) < 0
                            ? finalSpanCount
                            : 1;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Expects an adapter to be set on the grid by the time its width first changes.
        recyclerView.getAdapter().notifyDataSetChanged();
        // Stored only after the new manager is installed, so the same width is not rebuilt again.
        lastWidth = currentWidth;
        if (callback != null) {
            callback.onColumnsChanged(layoutManager);
        }
    }

    public void attach(Activity activity, RecyclerView grid) {
        // Default column width comes from a dimension resource, converted to whole pixels.
        int columnWidth = activity.getResources().getDimensionPixelSize(R.dimen.host_column_width);
        attachWithColumnWidth(activity, grid, columnWidth);
    }

    public void attachWithColumnWidth(Activity activity, RecyclerView grid, int columnWidth) {
        recyclerView = grid;
        // Kept in a field so detach can remove this exact listener instance.
        layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(activity, columnWidth, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        // Calling attach again before detach adds another listener, and only the newest one stays
        // removable through detach.
        recyclerView.addOnLayoutChangeListener(layoutListener);
    }

    public void detach() {
        if (layoutListener != null && recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(layoutListener);
        }
        if (layoutListener != null) layoutListener = null;
        if (recyclerView != null) recyclerView = null;
        // Reset so that re-attaching at the same width still builds a layout manager.
        lastWidth = 0;
    }

    public void setCallback(ColumnsChangedListener callback) {
        this.callback = callback;
    }
}
