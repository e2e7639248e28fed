/*
 * Lists identities for the user to pick one, building on BaseSelectFragment for loading, selection
 * and the empty state. Once data has loaded, it takes the activity's floating action button and
 * wires it to open a screen for creating a new identity. Action mode and long-press are turned
 * off, so items can only be selected. The button field stays unset until onDataLoaded runs, so
 * showAddButton, hideAddButton and onPause rely on that callback having come first.
 */
package com.server.auditor.ssh.client.identity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

public class SelectIdentityFragment extends BaseSelectFragment {

    /**
     * Belongs to the host activity's layout, not this fragment's view; assigned in setupAddButton.
     */
    private FloatingActionButton addButton;

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        setupAddButton();
    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    protected void onRefreshEnd() {

    }

    @Override
    protected void onSelectionStart() {

    }

    @Override
    protected void onSelectionEnd() {

    }

    @Override
    protected void onListScrolled() {

    }

    @Override
    protected void onEmptyStateShown() {

    }

    @Override
    protected void onEmptyStateHidden() {

    }

    @Override
    protected void showAddButton() {
        addButton.show(true);
    }

    @Override
    protected void hideAddButton() {
        addButton.hide(true);
    }

    @Override
    protected List<Identity> getIdentities(String query) {
        // Hands back a new ArrayList holding the same items, so callers can change the list
        // without touching the one the base class returned.
        final List<Identity> identities = super.getIdentities(query);
        return new ArrayList<>(identities);
    }

    @Override
    public int getTitleResId() {
        return R.string.select_identity;
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.empty_hint_ssh_identities;
    }

    @Override
    protected IdentityListAdapter.ListItem getSearchFilter() {
        return null;
    }

    @Override
    protected IdentityListAdapter.ListItem getSortFilter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // getDimension gives pixels as a float and the cast drops the fraction, so 12.7 becomes
        // 12; one value serves both left and right.
        int paddingLeftRight = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout may not contain this view, so the lookup can return null and is checked.
        TextView emptyTitle = (TextView) view.findViewById(R.id.empty_title);
        if (emptyTitle != null) {
            emptyTitle.setText(R.string.identity_select_empty_title);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu mode_menu) {
        // Returning false here stops any action mode from starting, so multi-select menus never
        // appear.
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
    public boolean onItemLongClick(int position, Point point, CheckedChangeListener listener) {
        return false;
    }

    @Override
    public void onItemSelected(int position, CheckedChangeListener listener) {
        super.onItemSelected(position, listener);
    }

    @Override
    public void onPause() {
        // Hidden without animation because the fragment is leaving the screen.
        addButton.hide(false);
        super.onPause();
    }

    protected void setupAddButton() {
        // Fetched through getActivity(), so the fragment must be attached when this runs.
        addButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        addButton.setOnClickListener(this::openCreateIdentity);
        // Shown without animation so it appears as soon as the list data is ready.
        addButton.show(false);
    }

    /**
     * The parameter matches View.OnClickListener so the method can be passed as
     * this::openCreateIdentity.
     */
    private void openCreateIdentity(View addFAB) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new CreateIdentityFragment())
                .addToBackStack(null)
                .commit();
    }
}
