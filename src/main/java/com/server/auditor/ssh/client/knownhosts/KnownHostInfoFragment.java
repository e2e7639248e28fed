/*
 * Shows one known host passed in the fragment arguments: its address without square brackets, its
 * key, and a list of the saved hosts whose address matches the host part of that entry. Create the
 * fragment through newInstance, because onCreateView reads the KnownHost back from the arguments
 * and throws if it is missing. onCreateView also fills the hosts field, so a tapped list position
 * indexes straight into it and the hosting activity opens a session for that host. A false flag is
 * posted on the event bus while the view exists, and a true flag when the view is destroyed.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListAdapter;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

public class KnownHostInfoFragment extends BaseFragment implements TitleProvider, HostGroupItemCallback {
    /**
     * Bundle key that newInstance writes the KnownHost under and that onCreateView reads it back
     * from.
     */
    private static final String KNOWN_HOST_KEY = "known_host_key";

    protected GridColumnAdjuster emptyStateHelper = new GridColumnAdjuster();
    /**
     * Saved hosts that match this known host, in the same order as the list items built from them,
     * so a click position maps one to one onto this list.
     */
    private List<Host> hosts = new ArrayList<>();

    /**
     * Stores the model as a parcelable argument, so it survives fragment recreation; a fragment
     * created any other way has no model for onCreateView.
     */
    public static KnownHostInfoFragment newInstance(KnownHost model) {
        Bundle args = new Bundle();
        args.putParcelable(KNOWN_HOST_KEY, model);
        KnownHostInfoFragment fragment = new KnownHostInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * HostListAdapter is built from items, which mirror hosts one to one, so hosts.get(position)
     * is the tapped host.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener itemView) {
        ((SshNavigationDrawerActivity) getActivity()).openHostSession(hosts.get(position));
    }

    /**
     * Returning false leaves long presses unhandled; this list has no selection mode.
     */
    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener itemView) {
        return false;
    }

    /**
     * Touches are not consumed either, for the same reason as long presses.
     */
    @Override
    public boolean onItemTouch(int position, Point point, CheckedChangeListener itemView) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.known_host_info_fragment, container, false);
        KnownHost model = getArguments().getParcelable(KNOWN_HOST_KEY);

        if (model == null) {
            throw new IllegalArgumentException("KnownHost may not be null");
        }

        TextView titleOfKnownHost = rootView.findViewById(R.id.editForTitleOfKnownHost);
        TextView keyOfKnownHost = rootView.findViewById(R.id.editForKnownHostKey);

        // Only the brackets are dropped and the port is kept, e.g. "[example.org]:2222" is shown
        // as "example.org:2222".
        titleOfKnownHost.setText(model.getHost().replace("[", "").replace("]", ""));
        keyOfKnownHost.setText(model.getKey());

        // Host part of the "[host]:port" form, without brackets
        String host = model.getHost().split(":")[0].replace("[", "").replace("]", "");
        // Every saved host is compared by exact string equality with the stripped host part, e.g.
        // "[example.org]:2222" gives "example.org", which matches only hosts whose address is
        // exactly "example.org".
        List<Host> hostsInHosts = ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter();
        // Cleared first, so recreating the view does not append the same matches a second time.
        hosts.clear();
        for (Host baseModel : hostsInHosts) {
            if (host.equals(baseModel.getHost())) {
                hosts.add(baseModel);
                // Runs only for a match, so the hosts section is made visible only when at least
                // one saved host shares the address.
                rootView.findViewById(R.id.hostsLayout).setVisibility(View.VISIBLE);
            }
        }

        List<HostListItem> items = new ArrayList<>();
        for (Host entity : hosts) {
            items.add(new HostListItem(entity));
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.known_hosts_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        HostListAdapter adapter = new HostListAdapter(items, this);
        recyclerView.setAdapter(adapter);

        // Paired with detach in onDestroyView.
        emptyStateHelper.attach(getActivity(), recyclerView);

        // Paired with the true flag posted in onDestroyView, so the flag is false exactly while
        // this view exists.
        EventBus.getInstance().post(new BooleanFlag(false));
        return wrapContentView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        emptyStateHelper.detach();
        EventBus.getInstance().post(new BooleanFlag(true));
    }

    @Override
    public int getTitleResId() {
        return R.string.known_hosts_title;
    }
}
