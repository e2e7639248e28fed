/*
 * Runs one port knocking item against several hosts at once and shows each host's progress in a
 * grid. newInstance stores the host ids and the item. onCreateView builds the grid, the bottom
 * panel and the title, and onViewCreated resolves the ids to hosts and starts one
 * TerminalConnectionManager.portKnocking run per host. Each run's KnockListener writes into that
 * host's HostRunState, which is held in the list the adapter draws from. After each finish or
 * cancel, updateProgress recounts the states and, once none is running, shows the done button and
 * a completed title. Cancelling a card, cancelling all or destroying the view cancels the jobs
 * still running.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.knocking.PortKnocker;
import com.server.auditor.ssh.client.knocking.Protocol;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.repositories.HostLoader;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.Job;

public class PortKnockingRunFragment extends Fragment implements TitleProvider, HostGroupItemCallback {
    private PortKnockingItem portKnockingItem;
    private TextView summaryStatus;
    private ViewSwitcher buttonsSwitcher;
    private View doneButton;

    /**
     * Shared with the adapter by reference; loadHosts and the knock callbacks change it and then
     * notify the adapter.
     */
    private List<PortKnockingHostsAdapter.HostRunState> hostStates = new ArrayList<>();
    private List<Long> hostIds;
    private RecyclerView recyclerView;
    private GridColumnAdjuster knockingHelper = new GridColumnAdjuster();
    private PortKnockingHostsAdapter adapter;
    private boolean running = false;

    /**
     * Only running states are touched; each is marked failed before its job is cancelled, so it
     * counts as an error in the summary.
     */
    private void cancelAll(View view) {
        for (PortKnockingHostsAdapter.HostRunState state: hostStates) {
            if (state.isRunning()) {
                state.setRunning(false);
                state.setSucceeded(false);

                state.getJob().cancel(null);
            }
        }

        adapter.notifyDataSetChanged();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        // Posts updateProgress to the recycler view's message queue, so the recount runs later on
        // the UI thread rather than inside the caller.
        recyclerView.post(() -> updateProgress());
    }

    private void closeBackStack(View view) {
        // Done closes the screen by popping the activity's fragment back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void addActionPanel(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot true, inflate returns parent, so the lookups below search the whole
        // panel container.
        View snippetActionView = inflater.inflate(R.layout.snippet_processing_action_panel, parent, true);

        summaryStatus = (TextView)snippetActionView.findViewById(R.id.snippet_summary_status);
        buttonsSwitcher = (ViewSwitcher)snippetActionView.findViewById(R.id.buttons_switcher);

        Button cancel = (Button)snippetActionView.findViewById(R.id.cancel_snippet_execution);
        cancel.setText(R.string.port_knocking_cancel_all);
        // Cancel all and done share one ViewSwitcher; updateProgress flips it to done when every
        // host has finished.
        cancel.setOnClickListener(this::cancelAll);

        doneButton = snippetActionView.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(this::closeBackStack);
    }

    private void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpacing, verticalSpacing));

        // The adapter receives hostStates itself, so the cards and the summary count the same
        // objects.
        adapter = new PortKnockingHostsAdapter(hostStates, this);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * A state counts as completed whenever it is not running, and as an error when it also did not
     * succeed. Example: five hosts, three finished, one of them failed, gives "3 of 5 completed, 1
     * error".
     */
    private void updateProgress() {
        int total = hostStates.size();
        int completed = 0;
        int errors = 0;
        for (PortKnockingHostsAdapter.HostRunState state: hostStates) {
            if (!state.isRunning()) {
                completed++;
                if (!state.isSucceeded()) {
                    errors++;
                }
            }
        }

        updateStatusText(total, completed, errors);

        if (total == completed) {
            // ViewSwitcher cycles through its children, so showNext is called only while done is
            // the next view; a later call with done already showing won't flip back to cancel.
            if (buttonsSwitcher.getNextView().equals(doneButton)) {
                buttonsSwitcher.showNext();
            }

            String text = String.valueOf(completed - errors);
            updateCompletedTitle();
        }
    }

    /**
     * Fields are set directly rather than through arguments. Both must be non-null before the view
     * is created, because loadHosts iterates hostIds and onCreateView reads the item's title.
     */
    public static PortKnockingRunFragment newInstance(List<Long> hostIds, PortKnockingItem portKnockingItem) {
        PortKnockingRunFragment runFragment = new PortKnockingRunFragment();
        runFragment.hostIds = hostIds;
        runFragment.portKnockingItem = portKnockingItem;

        return runFragment;
    }

    private void updateCompletedTitle() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            String format = String.format(Locale.ENGLISH, "'%s' completed", portKnockingItem.getTitle());
            actionBar.setTitle(format);
        }
    }

    /**
     * Builds text such as "2 of 4 completed"; with errors it appends ", 1 error" or, from two on,
     * ", 2 errors".
     */
    private void updateStatusText(int total, int completed, int errors) {
        StringBuilder builder = new StringBuilder();
        builder.append(completed).append(" of ").append(total).append(" completed");
        if (errors > 0) {
            builder.append(", ").append(errors).append(" error");
            if (errors > 1) {
                builder.append("s");
            }
        }

        summaryStatus.setText(builder.toString());
    }

    @Override
    public boolean onItemTouch(int position, Point touchPoint, CheckedChangeListener checkBoxListener) {
        return false;
    }

    /**
     * Reached through the card's info view. A succeeded host opens a terminal session, a running
     * host has its job cancelled and is marked failed, and a failed host does nothing. The
     * position indexes hostStates directly, which holds because the adapter draws from the same
     * list.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener checkBoxListener) {
        PortKnockingHostsAdapter.HostRunState hostRunState = hostStates.get(position);

        if (!hostRunState.isRunning()) {
            if (hostRunState.isSucceeded()) {
                TerminalConnectionManager.startTerminalSession(getActivity(), hostRunState.host);
            }
        } else {
            hostRunState.setRunning(false);
            hostRunState.setSucceeded(false);

            hostRunState.getJob().cancel(null);

            adapter.notifyDataSetChanged();
            scheduleProgressUpdate();
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkBoxListener) {
        return false;
    }

    @Override
    public int getTitleResId() {
        // No title resource; the action bar title is set directly in onCreateView and
        // updateCompletedTitle.
        return 0;
    }

    /**
     * Hides the activity's floating action menu and button without animation; each is looked up by
     * id and skipped when absent.
     */
    protected void setupFloatingActions() {
        FloatingActionMenu fmAdd =
                (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (fmAdd != null) {
            fmAdd.removeAllMenuButtons();
            fmAdd.hideMenuButton(false);
        }

        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
    }

    public void loadHosts() {
        HostLoader loader = ServiceLocator.getInstance().getSyncManager();
        // Cleared first so a repeated call adds no duplicate states; ids with no host are skipped,
        // so hostStates can be shorter than hostIds.
        hostStates.clear();
        for(Long id: hostIds) {
            Host host = loader.getHost(id);
            if (host == null) {
                continue;
            }

            PortKnockingHostsAdapter.HostRunState state = new PortKnockingHostsAdapter.HostRunState(host);
            hostStates.add(state);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared so no activity
        // items appear here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = (FrameLayout)view.findViewById(R.id.content_frame);
        // Inflated into contentFrame; the returned view is contentFrame itself, so the action
        // panel container is found inside it.
        View listWrapperView = inflater.inflate(R.layout.swipable_recycler_fragment_with_action_panel,
                contentFrame);

        // Must run before onViewCreated, whose loadHosts and knock callbacks use the adapter
        // created here.
        setupRecycler(view);
        setupFloatingActions();

        ViewGroup actionPanelContainer = (ViewGroup)listWrapperView.findViewById(R.id.terminals_container_bottom_panel);
        addActionPanel(inflater, actionPanelContainer);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            String format = String.format(Locale.ENGLISH, "Running '%s'", portKnockingItem.getTitle());
            actionBar.setTitle(format);
        }

        knockingHelper.attach(getActivity(), recyclerView);
        return view;
    }

    @Override
    public void onDestroyView() {
        knockingHelper.detach();

        // Cancels the job of every state still running when the view goes away; finished states
        // are skipped.
        for(PortKnockingHostsAdapter.HostRunState state: hostStates) {
            if (!state.isRunning()) {
                continue;
            }

            Job childJob = state.getJob();
            childJob.cancel(null);
        }

        super.onDestroyView();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hosts must be loaded before the loop, so each one has a HostRunState to update.
        loadHosts();

        for (PortKnockingHostsAdapter.HostRunState runState: hostStates) {
            Host host = runState.host;
            AnalyticsTracker.getInstance().trackConnection(host, "PortKnocking");

            // runState is captured per iteration, so each listener updates only its own host's
            // state.
            TerminalConnectionManager.portKnocking(host, portKnockingItem.getScript(), new PortKnocker.KnockListener() {
                @Override
                public void onJobStarted(Job childJob) {
                    super.onJobStarted(childJob);
                    runState.setRunning(true);
                    // The job is kept so the card tap, cancel all and onDestroyView can cancel
                    // this host's run.
                    runState.setJob(childJob);

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onKnocked(Protocol protocol, int knocked, int total) {
                    super.onKnocked(protocol, knocked, total);
                    runState.setRunning(true);
                    // The counts feed the running card's footer: knocked 2 of total 5 shows
                    // "Knocked 2 from 5".
                    runState.setKnockedCount(knocked);
                    runState.setTotalCount(total);

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    // A failed run ends as not running and not succeeded, which the summary counts
                    // as an error.
                    runState.setRunning(false);
                    runState.setSucceeded(false);

                    adapter.notifyDataSetChanged();
                    scheduleProgressUpdate();
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    runState.setRunning(false);
                    // Success turns the card's info view into the connect action.
                    runState.setSucceeded(true);

                    adapter.notifyDataSetChanged();
                    scheduleProgressUpdate();
                }
            });
        }

        // The initial summary reads "0 of N completed", N being the number of hosts found.
        updateStatusText(hostStates.size(), 0, 0);
    }
}
