/*
 * Hosts the terminal side panel: it inflates the panel layout, lets the injected SidePanelManager
 * wire up the drawer, and swaps child content fragments built by that manager into content_frame.
 * Back presses and suggestion clear and refresh calls go to the current content fragment. While
 * started it shows the activity's tab layout, and it hides it again on stop. setSidePanelManager
 * must be called before onCreateView and showPanel for the manager-dependent steps to run.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.PanelListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelManager;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelManager.PanelType;

public class SidePanelFragment extends Fragment
        implements PanelListener {

    private ListFragmentCallbacks contentFragment;
    private SidePanelManager sidePanelManager;
    private PanelType currentPanelType;

    private ActionBar actionBar;

    /**
     * With no panel shown yet, currentPanelType is null, so this shows the default panel. For an
     * unchanged type other than Sftp it does nothing.
     */
    public void reloadCurrentPanel(){
        showPanel(currentPanelType);
    }

    /**
     * Returns true only when a new content fragment was created and committed, and false when no
     * manager is set. Example: showing Snippets twice returns true then false, while Sftp returns
     * true both times.
     */
    public boolean showPanel(PanelType panel) {
        boolean isShownNewPanel = false;
        if (sidePanelManager == null) {
            timber.log.Timber.w("mSidePanelManager == null");
            return isShownNewPanel;
        }

        if (panel == null) {
            panel = sidePanelManager.getDefaultPanelType();
        }

        // The Sftp panel is recreated even when it is already shown
        if (panel != currentPanelType || panel == PanelType.Sftp || contentFragment == null) {
            contentFragment = sidePanelManager.createPanel(panel);
            currentPanelType = panel;

            // The manager's result is cast to Fragment, so every panel it returns must be a
            // Fragment.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, (Fragment) contentFragment)
                    .commit();
            // The width is reapplied after every swap, though it only changes on tablets.
            sidePanelManager.updatePanelWidth();
            isShownNewPanel = true;
            getActivity().invalidateOptionsMenu();

            if (actionBar != null) {
                actionBar.setTitle(getString(contentFragment.getTitleResId()));
                // On tablets the up arrow enabled by the drawer manager's toolbar setup is turned
                // off again, both here and in onCreateView.
                if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
            }
        }
        return isShownNewPanel;
    }

    public void setSidePanelManager(SidePanelManager manager) {
        sidePanelManager = manager;
    }

    @Override
    public boolean onBackPressed(int drawerGravity) {
        return contentFragment != null && contentFragment.onBackPressed(drawerGravity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_side_panel_layout, container, false);
        if (sidePanelManager != null) {
            // The container becomes the manager's sidePanelView, which is the view resized by
            // updatePanelWidth.
            sidePanelManager.setupView(container, view);
        }
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            if (getResources().getBoolean(R.bool.isTablet)) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        getActivity().invalidateOptionsMenu();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void clearSuggestions() {
        if (contentFragment != null) {
            contentFragment.clearSuggestions();
        }
    }

    @Override
    public void refreshSuggestions() {
        if (contentFragment != null) {
            contentFragment.refreshSuggestions();
        }
    }
}
