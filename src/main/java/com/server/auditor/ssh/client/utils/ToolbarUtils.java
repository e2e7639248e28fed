/*
 * Recolors a Toolbar's text and icons with one color, leaving the unsynced-data menu item as it
 * is. The work is posted to the toolbar so it runs in a later UI-thread pass, when child views
 * such as menu items can exist. Text views get the color directly, and icons get a SRC_ATOP color
 * filter, which paints the color over opaque pixels while keeping their alpha.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;

import timber.log.Timber;

public final class ToolbarUtils {

    public static void tintToolbar(final Toolbar toolbar, final int color) {
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Running inside post defers the loop until the toolbar's queued work has run, so children
        // added during setup are included.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Set all toolbar textViews to "color"
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View innerView = toolbar.getChildAt(i);
                    // A child can match more than one instanceof check, and each matching branch
                    // applies.
                    if (innerView instanceof TextView) {
                        ((TextView) innerView).setTextColor(color);
                    }
                    if (innerView instanceof ImageButton) {
                        ((ImageButton) innerView).getDrawable().setColorFilter(colorFilter);
                    }
                    if (innerView instanceof ActionMenuView) {
                        for (int j = 0; j < ((ActionMenuView) innerView).getChildCount(); j++) {
                            final View innerInnerView = ((ActionMenuView)innerView).getChildAt(j);
                            Timber.d("--- innerView: %s", innerInnerView.toString());
                            // The menu item with id unsynced_data keeps its own colors.
                            if (innerInnerView.getId() != R.id.unsynced_data) {
                                if (innerInnerView instanceof ActionMenuItemView) {
                                    final ActionMenuItemView itemView = ((ActionMenuItemView) innerInnerView);
                                    // getCompoundDrawables returns four slots (start, top, end,
                                    // bottom), and empty slots are null, hence the check.
                                    int drawableCount = itemView.getCompoundDrawables().length;
                                    for (int k = 0; k < drawableCount; k++) {
                                        if (itemView.getCompoundDrawables()[k] != null) {
                                            final int finalK = k;
                                            // Each non-null drawable is tinted in another post on
                                            // the item view. The array is fetched again at run
                                            // time, and k is copied to finalK because the
                                            // anonymous Runnable can only capture effectively
                                            // final values.
                                            innerInnerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((ActionMenuItemView) innerInnerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Refreshes drawable state after all text colors and filters have been set.
                toolbar.refreshDrawableState();
            }
        });
    }
}
