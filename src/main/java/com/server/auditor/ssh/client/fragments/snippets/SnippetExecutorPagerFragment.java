/*
 * Hosts a two-page pager for choosing where a snippet runs: page 0 is the execution fragment and
 * page 1 is the target selection fragment. Both children share one run/restore button view and one
 * close-after-run switch, which are inflated once and moved in and out of a bottom panel as pages
 * change or an action mode starts or ends. setExecutionListener must be called before
 * onCreateView, since binding hands its current value to the children. onStart attaches the page
 * listener and resets to page 0, and onStop detaches it.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.connections.SnippetTargetSelectionFragment;

import java.util.ArrayList;
import java.util.List;

public final class SnippetExecutorPagerFragment extends Fragment implements TitleProvider {

    private ViewPager viewPager;
    /**
     * Created with the pager and kept for its lifetime, so setSnippet can reach the same instances
     * the adapter later shows.
     */
    private final SnippetHostsFragment executionFragment = new SnippetHostsFragment();
    private final SnippetTargetSelectionFragment selectionFragment = new SnippetTargetSelectionFragment();
    private TabLayout tabLayout;
    private View switchView;
    private View buttonView;
    private LinearLayout bottomContainer;
    private PageChangeListener pageChangeListener = new PageChangeListener();
    private ExecutionListener executionListener;
    private BottomPanelListener bottomPanelListener = new BottomPanelListener();

    private class BottomPanelListener implements SnippetActionModeListener {

        @Override
        public void onDismiss() {
            // The panel is hidden only once it is empty, so on page 0 the switch keeps it visible
            // after the buttons are removed.
            if (bottomContainer.getChildCount() > 0) {
                bottomContainer.removeView(buttonView);
            }

            if (bottomContainer.getChildCount() == 0) {
                bottomContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActionModeStart() {
            // The button view is added only when no view with this id is found in the panel, so a
            // repeated start does not add it a second time.
            if (bottomContainer.findViewById(R.id.bottom_snippet_container) == null) {
                bottomContainer.setVisibility(View.VISIBLE);
                bottomContainer.addView(buttonView);
            }
        }
    }


    private void bindExecutionControls() {
        executionFragment.setListener(bottomPanelListener);
        // The switch is looked up in switchView, which is inflated only once, so the child keeps a
        // working reference even while the switch is detached from the panel.
        executionFragment.setCloseAfterRunSwitch((SwitchCompat) switchView.findViewById(R.id.execution_switcher));
        executionFragment.setButtons((Button) buttonView.findViewById(R.id.run_snippet),
                (Button) buttonView.findViewById(R.id.restore_previous_selection));
        executionFragment.setRunCallback(executionListener);
    }

    private void setupTabs() {
        tabLayout = ((TabLayout) getActivity().findViewById(R.id.tabLayout));
        tabLayout.setupWithViewPager(viewPager);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                // Page 1 empties the panel, so returning to page 0 puts the switch back at index
                // 0, above any buttons added later.
                if (switchView.getParent() == null) {
                    bottomContainer.addView(switchView, 0);
                }
                bottomContainer.setVisibility(View.VISIBLE);
                selectionFragment.finishSelection();

                // Hands the run and restore buttons back to the execution fragment, because page 1
                // took over the run button.
                executionFragment.setButtons((Button) buttonView.findViewById(R.id.run_snippet),
                        (Button) buttonView.findViewById(R.id.restore_previous_selection));
            } else {
                // Leaving page 0 collapses its action view and drops its saved selection. The
                // panel is then emptied and hidden, and the run button passes to the selection
                // fragment.
                executionFragment.collapseActionView();

                bottomContainer.removeAllViews();
                bottomContainer.setVisibility(View.GONE);
                executionFragment.clearSavedSelection();
                selectionFragment.setRunButton((Button) buttonView.findViewById(R.id.run_snippet));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void bindSelectionControls() {
        selectionFragment.setListener(bottomPanelListener);
        selectionFragment.setRunButton((Button) buttonView.findViewById(R.id.run_snippet));
        selectionFragment.setCallback(executionListener);
    }

    private void setupPager(View root, LayoutInflater layoutInflater) {
        bottomContainer = (LinearLayout)root.findViewById(R.id.container_bottom_panel);
        // Inflated against the container for layout params but not attached, so both views can be
        // added and removed later.
        switchView = layoutInflater.inflate(R.layout.switch_executor_layout, bottomContainer, false);
        buttonView = layoutInflater.inflate(R.layout.button_snippet_executor_layout, bottomContainer, false);
        // Only the switch starts in the panel; the button view is added when an action mode
        // starts.
        bottomContainer.addView(switchView);

        bindSelectionControls();
        bindExecutionControls();

        // The list order sets page positions, and onPageSelected treats index 0 as the execution
        // page.
        List<Fragment> fragments = new ArrayList();
        fragments.add(executionFragment);
        fragments.add(selectionFragment);

        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        SnippetPagerAdapter adapter = new SnippetPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * Binding copies this value into both children during onCreateView, so a call made after that
     * does not reach them.
     */
    public void setExecutionListener(ExecutionListener executionListener) {
        this.executionListener = executionListener;
    }

    public void setSnippet(SnippetItem snippetItem) {
        selectionFragment.setSnippetItem(snippetItem);
        executionFragment.setSnippet(snippetItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.view_pager_fragment, container, false);

        setupPager(view, inflater);
        // The tab layout belongs to the activity, not this fragment's view, so onStart and onStop
        // show and hide it.
        setupTabs();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        tabLayout.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is added before this call, so a page change made here reaches it.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onStop() {
        super.onStop();

        tabLayout.setVisibility(View.GONE);
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    public interface ExecutionListener {
        void onSelectionChanged(boolean selected, ArrayList<Integer> hostIds);
        void onHostsSelected(ArrayList<Integer> hostIds);
    }

}
