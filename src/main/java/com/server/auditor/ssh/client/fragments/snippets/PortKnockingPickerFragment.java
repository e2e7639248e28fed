/*
 * Screen that lets the user pick destination hosts for a port-knocking item. It hosts
 * PortKnockingTargetFragment as a child and keeps a bottom container for the run button. The child
 * receives the run button from the inflated executorView and reports action-mode start and
 * dismissal back here, which shows or hides that container. setPortKnockingItem must be called
 * before onViewCreated, because the item is handed to the child there.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.PortKnockingItem;

public class PortKnockingPickerFragment extends Fragment implements SnippetActionModeListener, TitleProvider {

    private ViewGroup actionContainer;
    private ViewGroup executorView;
    private PortKnockingItem portKnockingItem;

    public void setPortKnockingItem(PortKnockingItem portKnockingItem) {
        this.portKnockingItem = portKnockingItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.port_knocking_picker, container, false);
    }

    @Override
    public void onDismiss() {
        // Clearing every child empties the container, so the checks that follow end by hiding it.
        actionContainer.removeAllViews();
        if (actionContainer.getChildCount() > 0) {
            actionContainer.removeView(executorView);
        }
        if (actionContainer.getChildCount() == 0) {
            actionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionContainer = view.findViewById(R.id.port_knocking_action_container);
        // The executor view is inflated first but not yet attached, because the child needs its
        // run button before it is added. The view is attached only when action mode starts.
        executorView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.button_port_knocking_executor_layout, actionContainer, false);
        PortKnockingTargetFragment actionModeFragment = new PortKnockingTargetFragment();
        actionModeFragment.setActionListener(this);
        actionModeFragment.setPortKnockingItem(portKnockingItem);
        actionModeFragment.setRunButton(executorView.findViewById(R.id.run_port_knocking));
        getChildFragmentManager().beginTransaction().add(R.id.port_knocking_host_picker_container, actionModeFragment).commit();
    }

    @Override
    public void onActionModeStart() {
        if (actionContainer.findViewById(R.id.bottom_snippet_container) == null) {
            actionContainer.setVisibility(View.VISIBLE);
            actionContainer.addView(executorView);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_destination;
    }
}
