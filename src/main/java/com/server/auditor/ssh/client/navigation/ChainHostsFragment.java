/*
 * Lists hosts and handles a learn-more link for one step of a flow owned by its activity. The view
 * model decides which hosts to show and calls back into showHosts, since the fragment hands itself
 * over as the HostsListView once its view exists.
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
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

// The sharing info step of GroupSharingActivity: the hosts whose chains the sharing concerns, and the learn-more link.
public final class ChainHostsFragment extends Fragment implements HostsListView {

    private GroupSharingViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this step shares one view model instance with the activity
        // and with its other fragments.
        viewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chain_hosts_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.chain_hosts_learn_more_link).setOnClickListener(v -> viewModel.openLearnMoreLink());
        // Has to run after the view is inflated, because showHosts calls requireView, which throws
        // IllegalStateException when no view exists.
        viewModel.showHostsList(this);
    }

    @Override
    public void showHosts(GroupDBModel sharingGroup, List<? extends Host> hosts) {
        // Wraps each host in a HostListItem in the same order.
        List<ListItem> items = new ArrayList<>();
        for (Host host : hosts) {
            items.add(new HostListItem(host));
        }
        RecyclerView list = requireView().findViewById(R.id.hosts_list_view);
        // A new layout manager and adapter on each call, so a repeated call replaces the whole
        // list.
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new HostsAdapter(items));
    }
}
