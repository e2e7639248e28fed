/*
 * Shows the chain as one header line of host names joined by ❯ and ending in the target address,
 * and lets a picker add hosts to it. Callers build it with newInstance, set the listener, then
 * show it. onCreateView wires the picker, Clear and Done to the one ChainingHost held in a field,
 * and showChain redraws the header after each change. That object is changed in place, so a
 * ChainingHost passed in already holds the edits before Done reports it.
 */
package com.server.auditor.ssh.client.ui.chaining;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.ChainingHostPicker;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the chain of hosts that a connection to {@code host} goes through: each picked host is
 * added at the end of the chain (the edited host itself cannot be part of its own chain);
 * Done hands the chain to the listener and goes back.
 */
public class ChainingHostDialog extends BaseFragment implements TitleProvider {

    public interface OnChainingHostSelectedListener {
        void onChainingHostSelected(ChainingHost chainingHost);
    }

    /**
     * The target address, always shown last in the header after the chained hosts.
     */
    private String host;
    private ChainingHost chainingHost;
    /**
     * The host being edited, whose id addHost refuses; null means no host is refused.
     */
    private Host editedHost;
    private OnChainingHostSelectedListener listener;
    private TextView headerText;

    public static ChainingHostDialog newInstance(String host, ChainingHost chainingHost, Host editedHost) {
        ChainingHostDialog dialog = new ChainingHostDialog();
        dialog.host = host;
        dialog.chainingHost = chainingHost;
        dialog.editedHost = editedHost;
        return dialog;
    }

    public void setOnChainingHostSelectedListener(OnChainingHostSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chaining_host_dialog, container, false);
        headerText = view.findViewById(R.id.chain_header_text);
        // With no chain given, an empty one is made so Clear, Done and addHost can use it without
        // null checks, and Done then reports this new object.
        if (chainingHost == null) {
            chainingHost = new ChainingHost();
        }
        ViewGroup pickerContainer = view.findViewById(R.id.chain_picker_container);
        ChainingHostPicker picker = new ChainingHostPicker(requireContext(), getParentFragmentManager(),
                R.id.content_frame, this::addHost);
        picker.inflateInto(pickerContainer);
        view.findViewById(R.id.chain_clear_button).setOnClickListener(v -> {
            chainingHost.setHostList(new ArrayList<>());
            showChain();
        });
        view.findViewById(R.id.chain_done_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onChainingHostSelected(chainingHost);
            }
            // Leaves the screen whether or not a listener was set.
            getParentFragmentManager().popBackStack();
        });
        showChain();
        return wrapContentView(view);
    }

    private void addHost(Host picked) {
        // A null pick or the edited host changes nothing; any other host is appended even if it is
        // already in the chain, so picking A twice gives "A ❯ A ❯ host".
        if (picked == null || (editedHost != null && editedHost.getId() == picked.getId())) {
            return;
        }
        // Builds a new list from the current one, so the list object returned by getHostList is
        // not modified, then hands the new list to setHostList.
        List<Host> hosts = chainingHost.getHostList() != null
                ? new ArrayList<>(chainingHost.getHostList()) : new ArrayList<>();
        hosts.add(picked);
        chainingHost.setHostList(hosts);
        showChain();
    }

    private void showChain() {
        // headerText stays null until onCreateView sets it, so before then there is nothing to
        // redraw.
        if (headerText == null) {
            return;
        }
        List<Host> hosts = chainingHost.getHostList();
        StringBuilder builder = new StringBuilder();
        if (hosts != null) {
            for (Host chained : hosts) {
                builder.append(chained.getHeaderText()).append(" ❯ ");
            }
        }
        builder.append(host);
        headerText.setText(builder);
    }

    @Override
    public int getTitleResId() {
        return R.string.chaining_hosts_title;
    }
}
