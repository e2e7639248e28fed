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
}
