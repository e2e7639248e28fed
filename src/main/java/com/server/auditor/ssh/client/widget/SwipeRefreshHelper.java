package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeUtils;

/** Gives the pull-to-refresh layouts of the lists the spinner colour of the app's theme. */
public final class SwipeRefreshHelper {
    private SwipeRefreshHelper() {
    }

    public static void setup(SwipeRefreshLayout layout) {
        layout.setColorSchemeColors(ThemeUtils.resolveThemeColor(layout.getContext(), R.attr.accentUIColor));
    }
}
