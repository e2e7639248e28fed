/*
 * Runs one snippet across several terminals and tracks it until every run ends. The arguments pick
 * the route: with "running_hosts", each host is loaded, missing SSH settings are filled from its
 * group, and a snippet session is started whose callback registers the new session id; otherwise
 * the script is typed into the listed open sessions. For runs created with "add_extension", a
 * handler polls every 500 ms while the fragment is resumed. checkCompletedSessions marks finished
 * sessions and disconnects them, and handleCompletion then reveals the done button, retitles the
 * action bar and plays sounds. Cancel and back go through a dialog that either closes the activity
 * or disconnects unfinished sessions.
 */
package com.server.auditor.ssh.client.connections;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.repositories.HostLoader;
import com.server.auditor.ssh.client.sessions.storage.SnippetExecutionResult;
import com.server.auditor.ssh.client.terminal.SessionStatusListener;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.terminal.core.session.TerminalSession;

public class SnippetExecutionFragment extends ConnectionsFragment {

    /**
     * Snippet being run, read from the "snippet_item" argument in onCreateView and read again in
     * handleCompletion.
     */
    private SnippetItem snippetItem;

    /**
     * Ids of the tracked sessions, in the order they were loaded or started. The completion test
     * compares completedIds.size() against this list's size.
     */
    private List<Integer> sessionIds = new ArrayList<>();
    /**
     * Subset of sessionIds that has finished. An id is added once and never removed, so no session
     * is disconnected or counted twice.
     */
    private List<Integer> completedIds = new ArrayList<>();

    /**
     * Kept parallel to sessionIds and returned by getActiveConnections, so the inherited list
     * shows exactly the tracked sessions.
     */
    private List<ActiveConnection> activeConnections = new ArrayList<>();

    /**
     * Host ids requested through "running_hosts", used as the "of N" total in the summary. It
     * includes hosts that runOnHosts skips, and it is empty on the open-session route.
     */
    private ArrayList<Integer> runningHostIds;

    /**
     * Set when runOnHosts starts. On the open-session route it keeps its default of 0, so
     * isTimeoutElapsed is always true there.
     */
    private long startTimeMillis;

    /**
     * Built with the no-argument constructor, so its posts run on the looper of the thread that
     * created the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Non-null while a poll is scheduled. pollStatus reposts this same object, and cancelPolling
     * or a finished run sets it back to null.
     */
    private Runnable pollRunnable;

    private TextView summaryStatus;
    private ViewSwitcher buttonsSwitcher;
    private View doneButton;

    /**
     * Set by cancelExecution. It makes handleCompletion title the run as cancelled and blocks the
     * success sound.
     */
    private boolean cancelled;

    /**
     * Counts completed sessions whose recorded exit code is not 0. For example, 3 requested hosts
     * with 2 completed and one of them exiting with 1 gives "2 of 3 completed, 1 error"; two
     * failures give "errors". A session completed without a live terminal and still at exit code
     * -1 also counts as an error here.
     */
    private void updateSummaryStatus() {
        int errorCount = 0;
        for (Integer id : sessionIds) {
            SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(id);
            if (completedIds.contains(id) && result != null && (result.getExitCode() != 0)) {
                errorCount++;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append(completedIds.size());
        builder.append(" of ");
        builder.append(runningHostIds.size());
        builder.append(" completed");
        if (errorCount > 0) {
            builder.append(", ").append(errorCount).append(" error");
            if (errorCount > 1) {
                builder.append("s");
            }
        }

        summaryStatus.setText(builder.toString());
    }

    private void loadActiveConnections() {
        if ((getArguments() != null) && getArguments().containsKey("active_connections")) {
            // When execute is set, a newline follows the script so the shell runs it. Without it
            // the script is only typed at the prompt.
            String text = snippetItem.isExecute() ? "\n" : "";
            ArrayList<Integer> sessionIds = getArguments().getIntegerArrayList("active_connections");
            if (sessionIds != null) {
                for (Integer id : sessionIds) {
                    ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(id);
                    // Ids with no active connection are dropped entirely, so they neither appear
                    // in the list nor count toward completion.
                    if (activeConnection != null) {
                        this.sessionIds.add(id);
                        this.activeConnections.add(activeConnection);
                        TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
                        if (session != null) {
                            session.sendText(snippetItem.getScript() + text);
                        }
                    }
                }
            }
        }
    }

    /**
     * Disconnects every unfinished session that still has a terminal, then runs one check pass.
     * The completion handler is called with the error flag, so the error sound plays. Afterwards
     * the title is set to cancelled and the activity finishes, whatever the outcome.
     */
    private void cancelExecution() {
        for (Integer id : sessionIds) {
            if (!completedIds.contains(id) && (SessionManager.getInstance().getTerminalSession(id) != null)) {
                SessionManager.getInstance().disconnectTerminalSession(id);
            }
        }

        cancelled = true;
        checkCompletedSessions();
        if (handleCompletion(true)) {
            pollRunnable = null;
        }

        if (snippetItem != null) {
            String title = snippetItem.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = snippetItem.getScript();
            }

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(String.format(Locale.ENGLISH, "'%s' cancelled", title));
            }
        }

        closeFragment(null);
    }

    // The success sound is only played for runs lasting at least 15 seconds
    private boolean isTimeoutElapsed() {
        return Calendar.getInstance().getTimeInMillis() - startTimeMillis >= 15000;
    }

    // Returns false if a session finished with an error during this pass
    private boolean checkCompletedSessions() {
        boolean result = true;
        for (Integer id : sessionIds) {
            if (!completedIds.contains(id)) {
                SnippetExecutionResult status = SessionManager.getInstance().getSnippetExecutionResult(id);
                TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
                // A live terminal with an emulator and a result: exit code -1 means the script is
                // still running. Any other code marks the session done and disconnects it, and a
                // non-zero code counts as a failure.
                if ((session != null) && (session.getEmulator() != null) && (status != null)) {
                    int exitCode = status.getExitCode();
                    if (exitCode != -1) {
                        completedIds.add(id);
                        SessionManager.getInstance().disconnectTerminalSession(id);
                        refreshConnections();
                        if (exitCode != 0) {
                            result = false;
                        }
                    }
                } else if (status != null) {
                    completedIds.add(id);
                    refreshConnections();
                    result = false;
                }
            }
            // Runs once per tracked id inside the loop, so with no tracked sessions the summary
            // text is never refreshed here.
            updateSummaryStatus();
        }
        return result;
    }

    /**
     * Finishes the whole host activity. The View parameter only lets this method serve directly as
     * a click listener.
     */
    private void closeFragment(@Nullable View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Plays the error sound whenever withError is true, even if the run goes on. The run counts as
     * finished when every tracked session has completed or the fragment is not visible; with no
     * tracked sessions this holds at once (0 >= 0). A finished run reveals the done button,
     * retitles the action bar and may play the success sound. It returns true so callers drop the
     * poll.
     */
    private boolean handleCompletion(boolean withError) {
        if (withError) {
            playRingtone("/raw/error");
        }

        if (!isVisible() || (completedIds.size() >= sessionIds.size())) {
            switchToButtons();

            if (getArguments().containsKey("snippet_item")) {
                snippetItem = getArguments().getParcelable("snippet_item");
                if (snippetItem != null) {
                    String title = snippetItem.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = snippetItem.getScript();
                    }

                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        String format = cancelled ? "'%s' cancelled" : "'%s' completed";
                        actionBar.setTitle(String.format(Locale.ENGLISH, format, title));
                    }
                }
                // Besides the time check, the success sound needs an error-free pass and a run
                // that was not cancelled.
                if (!withError && !cancelled && isTimeoutElapsed()) {
                    playRingtone("/raw/success");
                }
            }

            return true;
        }
        return false;
    }

    private void setupBottomPanel(LayoutInflater inflater, ViewGroup rootView) {
        // Attaching to rootView makes inflate return rootView itself, so the lookups below search
        // the whole bottom panel container.
        View view = inflater.inflate(R.layout.snippet_processing_action_panel,
                rootView, true);

        summaryStatus = view.findViewById(R.id.snippet_summary_status);

        buttonsSwitcher = view.findViewById(R.id.buttons_switcher);
        View cancelButton = view.findViewById(R.id.cancel_snippet_execution);
        // Cancel stops nothing by itself; it opens the dialog, whose choice goes to
        // onDialogAction.
        cancelButton.setOnClickListener(v -> showActionsDialog(v));
        doneButton = view.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(this::closeFragment);
    }

    private void startPolling() {
        // Removing any pending poll first keeps repeated onResume calls from running two polling
        // loops.
        cancelPolling();
        pollRunnable = () -> pollStatus();
        handler.postDelayed(pollRunnable, 500);
    }

    private void pollStatus() {
        // Each pass checks the sessions, then reschedules itself 500 ms later until
        // handleCompletion reports the run finished.
        if (handleCompletion(!checkCompletedSessions())) {
            pollRunnable = null;
        } else {
            handler.postDelayed(pollRunnable, 500);
        }
    }

    private void onDialogAction(View view, int actionId) {
        // Action 0 closes the activity and leaves the sessions running, 1 cancels the run, and any
        // other id does nothing.
        switch (actionId) {
            case 0:
                closeFragment(view);
                break;

            case 1:
                cancelExecution();
                break;
        }
    }

    /**
     * Session-start callback passed from runOnHosts. The new id joins sessionIds, so completion
     * now waits for it as well.
     */
    private void addRunningHost(int sessionId) {
        sessionIds.add(sessionId);
        activeConnections.add(SessionManager.getInstance().getActiveConnection(sessionId));
    }

    /**
     * Builds a run in already-open sessions. "add_extension" is not set, so nothing is polled and
     * the summary line stays hidden.
     */
    public static SnippetExecutionFragment newInstance(SnippetItem item, ArrayList<Integer> activeConnectionsIds) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("active_connections", activeConnectionsIds);
        args.putParcelable("snippet_item", item);
        SnippetExecutionFragment fragment = new SnippetExecutionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a run on new sessions for the given host ids. addExtension appends " ; exit" to the
     * script and turns on polling and the summary line.
     */
    public static SnippetExecutionFragment newInstanceWithExtension(SnippetItem item, boolean addExtension,
                                                                    ArrayList<Integer> runningHosts) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("running_hosts", runningHosts);
        args.putParcelable("snippet_item", item);
        args.putBoolean("add_extension", addExtension);
        SnippetExecutionFragment fragment = new SnippetExecutionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        // Only unfinished sessions whose terminal still exists are opened. Connection ids are
        // narrowed to int to match the session id lists.
        if (!completedIds.contains((int) connections.get(position).connection.getId())) {
            int id = (int) connections.get(position).connection.getId();
            if (SessionManager.getInstance().getTerminalSession(id) != null) {
                TerminalConnectionManager.openActiveTerminalSession(getContext(), id);
            }
        }
    }

    private Ringtone ringtone;

    private void playRingtone(String resourcePath) {
        // Stops an earlier sound that is still playing, so two sounds never overlap.
        if ((ringtone != null) && ringtone.isPlaying()) {
            ringtone.stop();
        }

        String DEFAULT_RINGTONE_URI = ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + getActivity().getPackageName()
                + resourcePath;
        ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(DEFAULT_RINGTONE_URI));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void switchToButtons() {
        // The switcher holds the cancel and done controls. showNext runs only while done is the
        // hidden next view, so repeated calls stay on done.
        if ((buttonsSwitcher != null) && buttonsSwitcher.getNextView().equals(doneButton)) {
            buttonsSwitcher.showNext();
        }
    }

    @Override
    protected List<ActiveConnection> getActiveConnections() {
        return activeConnections;
    }

    @Override
    protected TerminalItemsAdapter createAdapter() {
        return super.createAdapter();
    }

    @Override
    public void onActiveItemClick(int position) {
        super.onActiveItemClick(position);
        // After the base handling, one check pass runs so that a finished session is registered
        // even when no poll is scheduled.
        if (handleCompletion(!checkCompletedSessions())) {
            pollRunnable = null;
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    @Override
    public boolean onItemLongPress(int position, Point relativePoint, CheckedChangeListener checkChangeListener) {
        return false;
    }

    private void runSnippetOnHost(Host host, SessionStatusListener callback) {
        // Works on a copy, so appending " ; exit" does not change the shared snippetItem from one
        // host to the next.
        SnippetItem snippetItem = new SnippetItem(this.snippetItem);

        if ((getArguments() != null) && getArguments().getBoolean("add_extension", false)) {
            // The trailing exit makes the remote shell end after the script.
            snippetItem.setScript(snippetItem.getScript() + " ; exit");
        }

        // The snippet is set as the session's startup snippet, with the terminal kept hidden.
        host.getSafeSshProperties().setStartupSnippet(snippetItem);
        host.getSafeSshProperties().setNeedShowTerminal(false);

        Context context = getActivity();
        if (context != null) {
            TerminalConnectionManager.startSnippetTerminalSession(context.getApplicationContext(),
                    host, callback, true);
        }
    }

    private void showActionsDialog(@Nullable View view) {
        Context context = getContext();
        // Returns quietly when the fragment is detached, since the dialog has no context to use.
        if (context == null) {
            return;
        }

        new CloseSnippetRunDialog(context,
                actionId -> onDialogAction(view, actionId)).show();
    }

    private void runOnHosts(List<Integer> hostIds) {
        HostLoader loader = ServiceLocator.getInstance().getSyncManager();
        // Records the start time for the success-sound check and plays the trigger sound before
        // any session starts.
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        playRingtone("/raw/trigger_snippet_run");

        for (Integer id : hostIds) {
            Host host = loader.getHost(id.longValue());
            if (host != null) {
                // A host without its own SSH settings takes its group's defaults, but only if it
                // belongs to a saved group (id not 0) that has an SSH config.
                if (host.getSshProperties() == null) {
                    long groupId = host.getGroup().getIdInDatabase();
                    if (groupId != 0) {
                        GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
                        if ((group != null) && (group.getSshConfigId() != null)) {
                            GroupSshConfigs.applyGroupSshDefaults(host);
                        }
                    }
                }

                // Hosts still lacking SSH settings are skipped silently. They remain in the
                // summary total but never complete.
                if (host.getSshProperties() != null) {
                    runSnippetOnHost(host, sessionId -> addRunningHost(sessionId));
                }
            }
        }
    }

    private void cancelPolling() {
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only runs built with "add_extension" poll. onPause stops the loop, so no checks happen
        // while paused.
        if ((getArguments() != null) && getArguments().getBoolean("add_extension", false)) {
            startPolling();
        }
    }

    @Override
    public void onPause() {
        cancelPolling();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new BooleanFlag(false));

        View parent = super.onCreateView(inflater, container, savedInstanceState);
        parent.findViewById(R.id.quick_connect_cli_layout).setVisibility(View.GONE);

        int padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        // The bottom padding reuses the top padding dimension.
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        boolean showUp = (getArguments() != null) && getArguments().getBoolean("add_extension", false);
        recyclerView.setPadding(padding, topPadding, padding, bottomPadding);
        // Extra top padding is shown only for host-based runs.
        adapter.setShowTopPadding(showUp);
        // The bottom panel is built only when a "snippet_item" argument exists; otherwise
        // summaryStatus and the buttons stay null.
        if (getArguments().containsKey("snippet_item")) {
            snippetItem = getArguments().getParcelable("snippet_item");
            setupBottomPanel(inflater, (ViewGroup) parent.findViewById(R.id.terminals_container_bottom_panel));
            if (!showUp) {
                summaryStatus.setVisibility(View.GONE);
            }
        }
        return parent;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem closeAllItem = menu.findItem(R.id.close_all_connections);
        if (closeAllItem != null) {
            // The close-all action is hidden while a snippet runs.
            closeAllItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item the base class does not handle, such as the close icon in the action bar, goes
        // through the back handling. The item is always reported as handled.
        if (!super.onOptionsItemSelected(item)) {
            onBackPressedAction();
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (snippetItem != null) {
            String title = snippetItem.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = snippetItem.getScript();
            }

            final String finalTitle = title;

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The title and close icon are applied in a runnable posted to the recycler view
            // rather than immediately.
            recyclerView.post(() -> {
                if (actionBar != null) {
                    actionBar.setTitle(String.format(Locale.ENGLISH, "Running '%s'", finalTitle));
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDefaultDisplayHomeAsUpEnabled(true);

                    int theme = AppSettings.getInstance().getThemeType();
                    // Theme type 0 gets the black close icon; every other theme gets the white
                    // one.
                    if (theme == 0) {
                        actionBar.setHomeAsUpIndicator(R.drawable.close_black);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.drawable.close_white);
                    }
                }
            });
        }

        // "running_hosts" starts new sessions on those hosts; without it the script goes to the
        // sessions listed in "active_connections".
        if ((getArguments() != null) && getArguments().containsKey("running_hosts")) {
            runningHostIds = getArguments().getIntegerArrayList("running_hosts");
            if (runningHostIds == null) {
                runningHostIds = new ArrayList<>();
            }
            runOnHosts(runningHostIds);
        } else {
            runningHostIds = new ArrayList<>();
            loadActiveConnections();
        }
    }

    public void onBackPressedAction() {
        if (!isVisible()) {
            return;
        }

        // While the done button is still hidden the run is in progress, so back asks through the
        // dialog. Once done shows, back closes directly.
        if ((buttonsSwitcher != null) && buttonsSwitcher.getNextView().equals(doneButton)) {
            showActionsDialog(null);
        } else {
            closeFragment(null);
        }
    }
}
