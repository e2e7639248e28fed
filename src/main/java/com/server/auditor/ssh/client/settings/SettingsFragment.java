/*
 * Container for the settings screen. It inflates a scrolling layout with a background and, once
 * its view exists, places a FingerprintHelper preference fragment in the content frame as a child
 * fragment. The screen title comes from that fragment.
 */
package com.server.auditor.ssh.client.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

public class SettingsFragment extends BaseFragment implements TitleProvider {
    
    /**
     * One instance per fragment, reused whenever the view is recreated.
     */
    private final FingerprintHelper preferencesFragment = new FingerprintHelper();
    
    @Override
    public int getTitleResId() {
        return preferencesFragment.getTitleResId();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return wrapContentView(new FrameLayout(container.getContext()), R.layout.base_scroll_fragment_with_bg,
                R.dimen.layout_util_no_top_margin);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replace, not add, so a recreated view gets the fragment again rather than a second copy.
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame, preferencesFragment).commit();
    }
}
