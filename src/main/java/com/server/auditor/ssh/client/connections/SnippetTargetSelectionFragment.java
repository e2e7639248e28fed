/*
 * Lets the user pick open connections as targets for a snippet and hands on their ids. Tapping a
 * row starts the inherited action mode and toggles that row's selection. Each change refreshes the
 * mode title and the run button text, and clearing the last selection ends the mode. The run
 * button marks the snippet for execution, collects the selected connection ids and passes them to
 * the execution callback. The run button, listener, callback and snippet must be set through their
 * setters before use, because the action-mode methods call them without null checks.
 */
package com.server.auditor.ssh.client.connections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.snippets.SnippetActionModeListener;
import com.server.auditor.ssh.client.fragments.snippets.SnippetExecutorPagerFragment;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SnippetTargetSelectionFragment extends ConnectionsFragment {

    private Button runButton;
    private SnippetExecutorPagerFragment.ExecutionListener callback;
    private SnippetActionModeListener listener;
    private SnippetItem snippetItem;
    private ViewSwitcher buttonsSwitcher;

    private void dismissListener() {
        listener.onDismiss();
    }

    private void onRunClick(View view) {
        runSnippetOnSelected();
    }

    private void runSnippetOnSelected() {
        // Setting execute makes the execution screen send a newline after the script, so the
        // script runs.
        snippetItem.setExecute(true);

        ArrayList<Integer> selectedHostIds = new ArrayList<>();
        // Selected positions map to connection ids narrowed to int; rows with a null connection
        // are skipped.
        for (int position : adapter.getSelectedPositions()) {
            BaseConnection connection = connections.get(position).connection;
            if (connection != null) {
                selectedHostIds.add((int) connection.getId());
            }
        }

        callback.onHostsSelected(selectedHostIds);
        // Ending the action mode afterwards triggers onDestroyActionMode and, with it, the delayed
        // dismiss notice.
        actionHelper.finishActionMode();
    }

    @Override
    public int getContextMenuRes() {
        return 0;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        // The first tap opens selection mode without needing a long press.
        if (!actionHelper.isActive()) {
            actionHelper.startActionMode((AppCompatActivity) getActivity(), this);
        }
        adapter.setAnimationDuration(300);
        adapter.toggleSelection(position);
        checkedChangeListener.onResult(adapter.isSelected(position), adapter.getAnimationDuration());
        // Clearing the last selection ends the mode. Otherwise, invalidate runs
        // onPrepareActionMode again to update the title and button text.
        if (adapter.getSelectedCount() == 0) {
            actionHelper.getActionMode().finish();
        } else {
            actionHelper.getActionMode().invalidate();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.active_connections_fragment;
    }

    public void finishSelection() {
        actionHelper.finishActionMode();
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        // The button's parent must be a ViewSwitcher; any other parent fails the cast.
        buttonsSwitcher = (ViewSwitcher) runButton.getParent();
        this.runButton.setOnClickListener(this::onRunClick);
    }

    public void setListener(SnippetActionModeListener listener) {
        this.listener = listener;
    }

    public void setCallback(SnippetExecutorPagerFragment.ExecutionListener callback) {
        this.callback = callback;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any action item ends the mode and pops the back stack.
        mode.finish();
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Brings the run button into view when it is the switcher's hidden next child.
        if ((buttonsSwitcher != null) && (buttonsSwitcher.getNextView() == runButton)) {
            buttonsSwitcher.showNext();
        }
        listener.onActionModeStart();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.close_all_connections).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new BooleanFlag(false));

        View parent = super.onCreateView(inflater, container, savedInstanceState);
        parent.findViewById(R.id.quick_connect_cli_layout).setVisibility(View.GONE);

        int padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(padding, topPadding, padding, bottomPadding);
        adapter.setShowBottomPadding(false);
        return parent;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // The listener hears of the dismissal 200 ms after the mode ends.
        getView().postDelayed(() -> dismissListener(), 200);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        int count = selectedPositions.size();
        mode.setTitle(getString(R.string.d_selected, selectedPositions.size()));
        // A count of exactly 1 uses the singular string and any other count the plural; both are
        // filled with the snippet title and the count.
        if (count == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target), snippetItem.getTitle(), count));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets), snippetItem.getTitle(), count));
        }
        ThemeUtils.tintMenuIcons(menu, true);
        // Reports the menu as updated only when a snippet is set.
        return snippetItem != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts the true flag, pairing with the false flag posted in onCreateView.
        EventBus.getInstance().post(new BooleanFlag(true));
    }
}
