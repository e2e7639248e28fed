/*
 * Shows the session's commands in a list and sends a tapped command to the select listener, or
 * adds it to a selection. The host gives the listener and the command list through the setters.
 * onActivityCreated starts loader 0, which reads historyCommands when it loads, and refresh
 * restarts that same loader so a newer list is picked up. onLoadFinished passes the loaded items
 * to the adapter. The adapter keeps the selection, and while anything is selected a tap changes
 * the selection instead of sending.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SnippetSelectListener;

import java.util.List;

/**
 * The history page of the terminal's side panel: the commands typed in this session (once each,
 * HistoryLoader), a click runs one again through the select listener; a long click selects.
 */
public class CommandHistoryFragment extends Fragment implements ListFragmentCallbacks,
        LoaderManager.LoaderCallbacks<List<SnippetItem>> {

    /** Where the history loader takes the session's commands from. */
    public interface HistoryCommandSource {
        List<String> getCommands();
    }

    /**
     * The adapter is built with the fragment, not with its view, so it outlives each RecyclerView
     * that onCreateView creates and keeps its items and selection.
     */
    private final HistoryAdapter adapter = new HistoryAdapter(this::onIndexSelected, this::onIndexLongClick);
    private SnippetSelectListener selectListener;
    /**
     * This is null until setHistoryCommands is called. The loader's lambda reads it when a load
     * runs, so the value it holds at that moment is what gets shown.
     */
    private List<String> historyCommands;

    public void setSelectListener(SnippetSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setHistoryCommands(List<String> historyCommands) {
        this.historyCommands = historyCommands;
    }

    /**
     * Counts the adapter's items, so this is 0 until the first load has finished.
     */
    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * While at least one item is selected, a tap toggles that position. Otherwise the item goes to
     * the listener, and with no listener the tap does nothing.
     */
    private void onIndexSelected(int position) {
        if (adapter.getSelectedCount() > 0) {
            adapter.toggleSelection(position);
            adapter.notifyDataSetChanged();
        } else if (selectListener != null) {
            selectListener.onSnippetClick(adapter.getItem(position));
        }
    }

    /**
     * Returns true to report the long click to the adapter as handled.
     */
    private boolean onIndexLongClick(int position) {
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a RecyclerView.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.command_history_fragment, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new HistoryDividerDecoration(getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is the one refresh restarts. If a loader with this id already exists, initLoader
        // reuses it.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<List<SnippetItem>> onCreateLoader(int id, Bundle args) {
        // This passes a lambda, not the list, so each load reads the current field.
        return new HistoryLoader(requireContext(), () -> historyCommands);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<SnippetItem>> loader, List<SnippetItem> data) {
        // The loaded items replace the old ones, and the whole list is redrawn.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<SnippetItem>> loader) {
    }

    @Override
    public void refresh() {
        // Restarts only while attached, because LoaderManager needs an added fragment. The first
        // load comes from onActivityCreated anyway.
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    /** Leaving the page ends the selection. */
    @Override
    public void onPageDeselected() {
        // Redraws only when there was a selection to clear.
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public boolean onPanelPositionSelected(int position) {
        // Returns false because no panel position is handled by this page.
        return false;
    }
}
