package com.server.auditor.ssh.client.ui.common;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

/**
 * A screen of the terminal's side panel that opens connections (quick connect): its content
 * stands on the panel's background; the panel asks it to refresh or clear its suggestions.
 */
public abstract class BaseConnectionFragment extends BaseFragment {

    public abstract void clearSuggestions();

    public abstract void refreshSuggestions();

    /** The back key in the panel of the given session; true when the screen handled it. */
    public abstract boolean onBackPressed(int session);

    protected View wrapWithBackground(View view) {
        return wrapContentView(view, R.layout.base_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    public void onPanelOpened() {
        refreshSuggestions();
    }

    public void onPanelClosed() {
    }

    public boolean onPanelPositionSelected(int position) {
        return false;
    }
}
