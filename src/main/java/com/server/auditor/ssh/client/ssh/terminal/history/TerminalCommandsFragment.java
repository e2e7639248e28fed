/*
 * Hosts a two-page pager in the terminal side panel, page 0 for saved snippets and page 1 for
 * command history, tied to the host activity's tab layout. Callers set the history and history run
 * listener before onCreate, which hands them to the pages. Telnet connections disable the history
 * tab and lock the pager on snippets; SSH unlocks it. Between onCreateView and onDestroyView the
 * fragment listens on the event bus for action mode changes and session switches. It shows a
 * bottom switcher only when the current page has items and no action mode is shown.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.fragments.snippets.SnippetPickerFragment;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.ssh.terminal.TerminalRefreshEvent;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SnippetSelectListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.PanelConnectionInfo;
import com.server.auditor.ssh.client.tags.pager.TerminalPagerAdapter;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TerminalCommandsFragment extends Fragment implements ListFragmentCallbacks {

    private ScrollableViewPager viewPager;
    private PageChangeListener pageListener;

    private TabLayout tabLayout;
    /**
     * Filled in onCreate as snippets then history, which fixes the pager positions 0 and 1 used
     * throughout.
     */
    private List<ListFragmentCallbacks> pages;

    /**
     * True until the first onResume, which posts a single refresh event.
     */
    private boolean firstResume = true;
    private View sidePanelSwitcher;

    private SnippetSelectListener historyRunListener;
    private SnippetSelectListener snippetRunListener;

    private CommandHistoryFragment historyPage;
    private SnippetPickerFragment snippetsPage;

    private List<String> historyCommands;
    private ConnectionType connectionType;

    private void updateSwitcher() {
        // Treats the tab layout's first child as the strip of tab views and its last child as the
        // history tab; with fewer than two tabs or no connection type nothing changes, and types
        // other than telnet and ssh leave tab and scroll state as they were.
        if(tabLayout.getChildCount() > 0) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            if(tabs.getChildCount() > 1) {
                // check if we can select tab with commands

                final View tabView = tabs.getChildAt(tabs.getChildCount()-1);
                if(connectionType == null)
                    return;
                switch (connectionType) {
                    case telnet:
                        tabView.setEnabled(false);
                        viewPager.disableScroll();
                        // Jumps back to the snippets page so a telnet session is not left showing
                        // history.
                        viewPager.setCurrentItem(0, true);
                        break;
                    case ssh:
                        tabView.setEnabled(true);
                        viewPager.enableScroll();
                        break;
                }
            }
        }
    }

    /**
     * Takes effect only if called before onCreate, which copies the list to the history page.
     */
    public void setHistoryCommands(List<String> commands) {
        this.historyCommands = commands;
    }

    public void setConnectionType(ConnectionType connection) {
        connectionType = connection;
    }

    /**
     * Read in onCreate and handed to the history page, so it must be set before that.
     */
    public void setHistoryRunListener(SnippetSelectListener listener) {
        historyRunListener = listener;
    }

    /**
     * Read at click time through a lambda, so it may be set after onCreate but must be non-null by
     * the time a snippet is picked.
     */
    public void setSnippetRunListener(SnippetSelectListener listener) {
        snippetRunListener = listener;
    }

    /**
     * Added in onStart and removed in onStop, so page changes are tracked only while the fragment
     * is started.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // reset the history page on every page change
            if(historyPage != null) {
                historyPage.onPageDeselected();
            }

            updateSwitcherVisibility(position);

            // reset snippets search when the history page is selected
            if(position == 1) {
                snippetsPage.resetSearch();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Position 0 checks the snippets page and 1 the history page, showing the switcher only when
     * that page has items; any other position or a missing page leaves visibility unchanged. The
     * switcher view exists only after onCreateView.
     */
    public void updateSwitcherVisibility(int postision) {
        if(postision == 0 && snippetsPage != null) {
            if(snippetsPage.getItemCount() > 0) {
                sidePanelSwitcher.setVisibility(View.VISIBLE);
            } else {
                sidePanelSwitcher.setVisibility(View.GONE);
            }
        }

        if(postision == 1 && historyPage != null) {
            if(historyPage.getItemCount() > 0) {
                sidePanelSwitcher.setVisibility(View.VISIBLE);
            } else {
                sidePanelSwitcher.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean canScrollPages(int direction) {
        if(viewPager != null) {
            // False before the view exists.
            return viewPager.canScrollHorizontally(direction);
        }
        return false;
    }

    @Subscribe
    public void actionViewVisabilityObserver(ActionModeEvent event) {
        // A shown action mode hides the switcher; when it ends, visibility is recomputed for the
        // current page.
        if(event.isVisible()) {
            sidePanelSwitcher.setVisibility(View.GONE);
        } else {
            updateSwitcherVisibility(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pages = new ArrayList<>(2);

        snippetsPage = new SnippetPickerFragment();
        // The lambda reads the field on each click, so a listener set later still takes effect.
        snippetsPage.setSelector(item -> snippetRunListener.onSnippetClick(item));

        historyPage = new CommandHistoryFragment();
        historyPage.setSelectListener(historyRunListener);
        historyPage.setHistoryCommands(historyCommands);

        pages.add(snippetsPage);
        pages.add(historyPage);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Unregistered in onDestroyView, so events arrive only while a view exists.
        EventBusProvider.getInstance().register(this);

        View fragment = inflater.inflate(R.layout.commands_fragment, container, false);

        viewPager = (ScrollableViewPager) fragment.findViewById(R.id.commands_pager);

        TerminalPagerAdapter adapter = new TerminalPagerAdapter(getChildFragmentManager());
        adapter.setTabs(pages);

        viewPager.setAdapter(adapter);

        // The tab layout belongs to the host activity, not this fragment's layout, so the fragment
        // must be attached here.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        sidePanelSwitcher = fragment.findViewById(R.id.terminal_side_panel_bottom_switcher);
        SwitchCompat executionCheckbox = (SwitchCompat) fragment.findViewById(R.id.execution_switcher);

        AppSharedPreferences prefs = AppSettings.getInstance().getPreferences();

        // Mirrors the stored execute flag with the same true default executeScript uses, and
        // writes each change back with apply.
        executionCheckbox.setChecked(prefs.getBoolean("key_sidepanel_command_execute", true));
        executionCheckbox.setOnCheckedChangeListener((compoundButton, state) -> {
            prefs.edit().putBoolean("key_sidepanel_command_execute", state).apply();
        });

        // Runs after the tab layout is linked to the pager so the tab views it enables or disables
        // exist.
        updateSwitcher();

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // after the first open of the commands fragment
        if(firstResume) {
            firstResume = false;

            // Posting to the pager's queue sends the refresh event only after the current
            // main-thread work finishes.
            viewPager.post(() -> {
                EventBusProvider.getInstance().post(new TerminalRefreshEvent());
            });
        }
    }

    @Subscribe
    public void onSessionSwitched(PanelConnectionInfo panelInfo) {
        // update switcher on ssh session switching
        setConnectionType(panelInfo.getConnection().getType());
        updateSwitcher();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(viewPager != null) {
            pageListener = new PageChangeListener();
            viewPager.addOnPageChangeListener(pageListener);
        }

        // The shared tab layout is visible only while this fragment is started and is hidden again
        // in onStop.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        if(viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void refresh() {
        // Null checks let refresh be called before onCreate has created the pages.
        if(snippetsPage != null) {
            snippetsPage.refresh();
        }

        if(historyPage != null) {
            historyPage.refresh();
        }
    }

    @Override
    public void onPageDeselected() {
        // Unlike refresh, this expects onCreate to have run, since both pages are used without
        // checks.
        snippetsPage.resetSearch();
        historyPage.onPageDeselected();
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public boolean onPanelPositionSelected(int position) {
        // Only positions 0 and 1 exist; true means the pager was moved, false covers other
        // positions or a missing view.
        if (viewPager == null || position < 0 || position > 1) {
            return false;
        }
        viewPager.setCurrentItem(position);
        return true;
    }
}
