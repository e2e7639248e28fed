/*
 * Draws a divider drawable under each visible RecyclerView child, spanning the list's width inside
 * its left and right padding. No item offsets are reserved, so the divider is painted into the
 * space after each child's bottom margin, beneath the items.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class HistoryDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public HistoryDividerDecoration(Context context) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // E.g. a child ending at 100 with a bottom margin of 4 and a drawable 2 pixels tall
            // gets a divider from 104 to 106.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
