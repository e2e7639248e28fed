/*
 * Hosts a host picker for port knocking. onViewCreated creates a SnippetTargetsFragment in
 * PortKnocking picker mode, hands it the host models, snippet and save listener set earlier
 * through the setters, and adds it as a child fragment. The child reports action mode back through
 * this class, which shows or hides a separate panel holding the run button. The setters must be
 * called before the view is created, because onViewCreated reads their values only once.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

public class DefaultHostsPickerFragment extends Fragment implements SnippetActionModeListener, TitleProvider {
    private SnippetEditFragment.HostsSelectedListener listener;
    private List<SnippetHostDBModel> hostModels;
    private ViewGroup container;
    private ViewGroup actionView;

    private SnippetItem snippet;

    public void setListener(SnippetEditFragment.HostsSelectedListener listener) {
        this.listener = listener;
    }

    public void setHostModels(List<SnippetHostDBModel> hostModels) {
        this.hostModels = hostModels;
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.snippet_default_hosts_picker, container,false);
    }

    @Override
    public void onDismiss() {
        // Emptying the container also takes actionView out; actionView itself is kept for the next
        // action mode start.
        container.removeAllViews();
        if (container.getChildCount() > 0) {
            container.removeView(actionView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view.findViewById(R.id.port_knocking_action_container);

        // Inflated once with attachToRoot false, so it gets the container's layout params but is
        // only added when action mode starts.
        actionView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.button_set_default_hosts_layout, container, false);

        SnippetTargetsFragment fragment = new SnippetTargetsFragment();
        fragment.setPickerType(HostGroupsBaseFragment.HostPickerType.PortKnocking);

        fragment.setSnippetHostModels(hostModels);

        // Without a snippet the child gets only the host models.
        if (snippet != null) {
            fragment.setSnippetItem(snippet);
        }
        fragment.setActionModeListener(this);
        fragment.setSaveCallback(listener);
        // The run button comes from actionView, which may not be on screen yet; the child receives
        // it here regardless.
        fragment.setTargetsButton((Button) actionView.findViewById(R.id.run_port_knocking));

        getChildFragmentManager().beginTransaction().add(R.id.port_knocking_host_picker_container, fragment).commit();
    }

    @Override
    public void onActionModeStart() {
        // Adds the panel only if no view with the bottom_snippet_container id is in the container
        // yet; ViewGroup.addView throws if actionView already has a parent.
        if (container.findViewById(R.id.bottom_snippet_container) == null) {
            container.addView(actionView);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }
}
