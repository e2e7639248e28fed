package com.server.auditor.ssh.client.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;

// Layout helpers of the screens.
public final class LayoutUtils {

    private LayoutUtils() {
    }

    // Puts a screen's content into its container: on a tablet the content keeps side margins and
    // the container's background shows around it; on a phone it fills the container.
    public static void attachContentView(View parentView, ViewGroup contentView) {
        if (parentView == null || contentView == null
                || !contentView.getResources().getBoolean(R.bool.isTablet)) {
            return;
        }
        int margin = contentView.getResources().getDimensionPixelSize(R.dimen.layout_util_tablet_side_margin);
        ViewGroup.LayoutParams params = parentView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margin, 0, margin, 0);
            parentView.setLayoutParams(params);
        }
    }

    // Gives the content its top margin (a dimension resource) and, on a tablet, its side margins.
    public static void applyLayoutMargins(View parentView, ViewGroup contentView, int topMarginResId) {
        if (contentView == null) {
            return;
        }
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin =
                    contentView.getResources().getDimensionPixelSize(topMarginResId);
            contentView.setLayoutParams(params);
        }
        attachContentView(contentView, contentView);
    }

    // The screen's padding at its bottom, so the floating button leaves the last item visible.
    public static void applyDefaultPadding(View view) {
        if (view == null) {
            return;
        }
        int bottom = view.getResources().getDimensionPixelSize(R.dimen.recycler_padding_bottom);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }
}
