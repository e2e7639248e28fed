/*
 * Shows three tabs, Local, Hosts and S3 Buckets, in a ViewPager linked to the activity's
 * TabLayout. Each tab is a child fragment built from the listeners given to newInstance. The page
 * list is rebuilt on each onCreateView. A page-change listener is added in onResume and removed in
 * onPause. On each page selection it reports opening the last tab to analytics and gives the
 * options menu only to the selected page.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.storage.picker.pages.LocalPickerFragment;
import com.server.auditor.ssh.client.aws.buckets.S3BucketsFragment;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class HostPickerPagerFragment extends Fragment implements TitleProvider {

    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;

    // Titles match the page order set in onCreateView by index. The last index is treated as the
    // buckets tab.
    private final String[] tabTitles = {"Local", "Hosts", "S3 Buckets"};

    // Serves pages from a prepared list, so getItem returns the same fragment objects each time
    // instead of making new ones.
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] tabTitles;
        private final List<Fragment> fragments;

        public TabPagerAdapter(
            FragmentManager fm, List<Fragment> fragments, String[] tabTitles) {
            super(fm);
            this.fragments = fragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A page index with no matching title gets an empty string.
            if (position < tabTitles.length) {
                return tabTitles[position];
            } else {
                return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private final List<Fragment> fragments = new ArrayList<>(3);

    private HostListFragment.HostUpdateListener hostUpdateListener;
    private HostListFragment.HostSelectionListener hostSelectionListener;
    private HostListFragment.BucketSelectionListener bucketSelectionListener;

    private TabPagerAdapter pagerAdapter;

    private void updateOptionsMenu(int position) {
        // Only the selected page keeps an options menu. Position 1 gives Local false, Hosts true
        // and S3 Buckets false, then invalidateOptionsMenu rebuilds the menu.
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            pagerAdapter.getItem(i).setHasOptionsMenu(i == position);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    // Listeners are kept in fields; the arguments bundle is left empty.
    public static HostPickerPagerFragment newInstance(
        HostListFragment.HostUpdateListener updateListener,
        HostListFragment.HostSelectionListener hostListener,
        HostListFragment.BucketSelectionListener bucketListener) {
        Bundle args = new Bundle();
        HostPickerPagerFragment fragment = new HostPickerPagerFragment();
        fragment.setArguments(args);
        fragment.hostSelectionListener = hostListener;
        fragment.bucketSelectionListener = bucketListener;
        fragment.hostUpdateListener = updateListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager_host_picker_fragment, container, false);
        viewPager = v.findViewById(R.id.view_pager);

        // Clearing first stops a repeated onCreateView from adding the pages twice. The add order
        // sets each page's tab position.
        fragments.clear();
        fragments.add(LocalPickerFragment.newInstance(hostUpdateListener));
        fragments.add(HostListFragment.newInstance(hostSelectionListener));
        fragments.add(S3BucketsFragment.FACTORY.create(bucketSelectionListener));

        pagerAdapter = new TabPagerAdapter(
            getChildFragmentManager(), fragments, tabTitles);

        viewPager.setAdapter(pagerAdapter);

        Activity activity = requireActivity();
        // The TabLayout is looked up in the activity, not in this fragment's view, so the activity
        // layout must contain R.id.tabLayout.
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so only one listener is attached per resume.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the activity's tab strip again on every resume.
        requireActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three titles this matches position 2, the S3 Buckets tab.
                if (position == tabTitles.length - 1) {
                    AnalyticsTracker.getInstance().reportBucketsTabOpened();
                }
                updateOptionsMenu(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageScrollStateChanged(int i) {}
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }
}
