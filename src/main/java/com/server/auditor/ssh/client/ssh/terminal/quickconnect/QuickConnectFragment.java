/*
 * Adapts the quick-connect screen to run inside the terminal side panel. It turns the
 * keyboard-on-resume off, forces the toolbar on and ignores connection-state posts. On its first
 * resume it shows the initial progress view and posts a TerminalRefreshEvent. While started it
 * hides the activity's tab layout, and after suggestions are cleared it moves focus back to the
 * input field.
 */
package com.server.auditor.ssh.client.ssh.terminal.quickconnect;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalRefreshEvent;
import com.server.auditor.ssh.client.utils.EventBus;

public class QuickConnectFragment extends com.server.auditor.ssh.client.quickconnect.QuickConnectFragment {

    /**
     * Cleared after the first onResume, so the progress view and refresh event happen once per
     * fragment instance.
     */
    private boolean firstResume = true;

    @Override
    protected boolean isKeyboardOnResume() {
        super.isKeyboardOnResume();
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        super.isToolbarEnabled();
        return true;
    }

    @Override
    protected void postConnectionState(boolean connected) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            getView().findViewById(R.id.quick_connect_initial_progress_view).setVisibility(View.VISIBLE);
            EventBus.getInstance().post(new TerminalRefreshEvent());
        }
        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        super.onStop();
    }


    @Override
    public void clearSuggestions() {
        super.clearSuggestions();
        if (quickConnectEditText != null) {
            quickConnectEditText.requestFocus();
        }
    }
}
