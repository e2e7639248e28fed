/*
 * Pager adapter that serves tab objects as fragments and titles each page from its tab's string
 * resource.
 */
package com.server.auditor.ssh.client.tags.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that shows one tab per list fragment
 */

public class TerminalPagerAdapter extends FragmentStatePagerAdapter {

    private List<ListFragmentCallbacks> tabs = new ArrayList<>(2);

    public TerminalPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title string is looked up through the application context's resources using the
        // tab's resource id.
        return TermiusApplication.getAppContext()
                .getResources()
                .getString(tabs.get(position).getTitleResId());
    }

    @Override
    public Fragment getItem(int position) {
        // Every tab must also be a Fragment, or this cast throws ClassCastException.
        return (Fragment) tabs.get(position);
    }

    public void setTabs(List<ListFragmentCallbacks> tabs) {
        // Stores the list itself, not a copy, and does not notify the pager.
        this.tabs = tabs;
    }

}
