/*
 * A fragment pager adapter serves a replaceable list of pages, with titles by position.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SnippetPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>(2);

    SnippetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Replaces all pages in the given collection's order.
     */
    void setFragments(Collection<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is "Hosts"; every other position is titled "Terminals".
        if (position == 0) {
            return "Hosts";
        } else {
            return "Terminals";
        }
    }
}
