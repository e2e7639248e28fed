/*
 * Adapts the inherited snippet list so it is used for picking a snippet. Loaded entries pass
 * through filterTopLevel before they reach the base class, so only entries with view type 0 are
 * shown. A click looks up the snippet at that position and passes it to the listener given through
 * setSelector. Touch, panel and action-mode callbacks do nothing or return false, and refresh
 * reloads the data. onCreateView pads the inherited recycler view, and onPause hides the
 * activity's floating menu button.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.selector.SelectListFragment.ItemListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class SnippetPickerFragment extends SnippetListFragment implements ListFragmentCallbacks {
    /**
     * Receives the picked snippet; it is set from outside through setSelector.
     */
    private ItemListener<SnippetItem> selector;


    /**
     * Keeps entries in their original order and drops every entry whose view type is not 0. For
     * view types [0, 1, 0, 0], three entries remain.
     */
    private List<SnippetItemsAdapter.ListEntry> filterTopLevel(List<SnippetItemsAdapter.ListEntry> entries) {
        List<SnippetItemsAdapter.ListEntry> levels = new ArrayList<>();

        for (SnippetItemsAdapter.ListEntry entry:entries){
            if(entry.getViewType() == 0) {
                levels.add(entry);
            }
        }

        return levels;
    }

    @Override
    public boolean onItemTouch(int position, Point point, CheckedChangeListener listener) {
        // Returning false leaves touches unhandled here, so no checked-state change is triggered.
        return false;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        // setSelector must have run before the first click, since the listener is called directly.
        selector.onItemSelected(getSnippetAt(position));
    }

    public void setSelector(ItemListener<SnippetItem> selector) {
        this.selector = selector;
    }

    // A page of the terminal's side panel (TerminalCommandsFragment), beside the command history.
    public int getItemCount() {
        // Reports the adapter's count, so it reflects whatever the last load passed to the base
        // class.
        return adapter.getItemCount();
    }

    @Override
    public void refresh() {
        // Reuses the inherited reload, whose results come back through onLoadFinished and are
        // filtered again.
        reloadData();
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public boolean onPanelPositionSelected(int position) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // the list shows the main window's floating menu; the editor it goes back to offers none
    @Override
    public void onPause() {
        // The view is looked up in the whole activity, not in this fragment's view, and may be
        // absent there, which is why there is a null check.
        FloatingActionMenu floatingMenu = requireActivity().findViewById(R.id.floating_action_menu);
        if (floatingMenu != null) {
            // Passing false hides the button without animating it.
            floatingMenu.hideMenuButton(false);
        }
        super.onPause();
    }


    @Override
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getDimension returns pixels as a float, and the cast truncates them, so 16.75 becomes
        // 16.
        int padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // This must run after super.onCreateView, which has to have set up recyclerView already.
        recyclerView.setPadding(padding, paddingTop, padding, paddingBottom);
        return view;
    }

    @Override
    
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false stops action mode from starting, so the base list's multi-select never
        // appears here.
        return false;
    }

    @Override
    
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<List<SnippetItemsAdapter.ListEntry>> loader, List<SnippetItemsAdapter.ListEntry> data) {
        // Filtering happens before the base class sees the data, so the adapter only ever holds
        // entries with view type 0.
        super.onLoadFinished(loader, filterTopLevel(data));
    }
}
