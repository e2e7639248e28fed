/*
 * Shows the screen that confirms a group was shared. The activity-scoped GroupSharingViewModel
 * comes from onCreate. onViewCreated passes this fragment to showGroupSummary as a
 * GroupSharedListener, and showSharingGroup then draws a one-row list with the group marked as
 * shared. It also wires the done button to onSharingFinished. showSharingGroup reads getView(), so
 * it must run after the view exists.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.ArrayList;

public final class GroupSharingSuccessFragment extends Fragment implements GroupSharedListener {
    private GroupSharingViewModel groupSharingViewModel;

    /**
     * Each call adds another spacing decoration to the list, so this expects one call per view.
     */
    private void setupSharedGroupList(GroupDBModel groupDBModel) {
        ArrayList<ListItem> listItems = new ArrayList<>();
        // Changes the passed model itself, so the row draws as shared and anyone holding the same
        // object sees shared set to true.
        groupDBModel.setShared(true);
        listItems.add(new GroupItem(groupDBModel));
        int spacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        HostsAdapter hostsAdapter = new HostsAdapter(listItems);
        ((RecyclerView)getView().findViewById(ViewIds.group_list_view)).addItemDecoration(new SpacingItemDecoration(0, spacing));
        ((RecyclerView)getView().findViewById(ViewIds.group_list_view)).setLayoutManager(new LinearLayoutManager(requireActivity()));
        ((RecyclerView)getView().findViewById(ViewIds.group_list_view)).setAdapter(hostsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupSharingViewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_sharing_success_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands this fragment to the view model as the listener that will get the shared group.
        groupSharingViewModel.showGroupSummary(this);
    }

    @Override
    public void showSharingGroup(GroupDBModel sharingGroup) {
        setupSharedGroupList(sharingGroup);
        getView().findViewById(ViewIds.done_button).setOnClickListener(v -> groupSharingViewModel.onSharingFinished());
    }
}
