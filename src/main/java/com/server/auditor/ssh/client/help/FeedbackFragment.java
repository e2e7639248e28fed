package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.ui.base.BaseFragment;

// The main window's Feedback item: asks the window's HelpViewModel to open the feature-request board or the licences.
public class FeedbackFragment extends BaseFragment implements TitleProvider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment_layout, container, false);
        HelpPresenter helpPresenter = new ViewModelProvider(requireActivity()).get(HelpViewModel.class);
        view.findViewById(R.id.feature_request_title).setOnClickListener(
                v -> helpPresenter.openLink(getString(R.string.helpdesk_link_unauthorized_feature_request)));
        view.findViewById(R.id.open_source_title).setOnClickListener(v -> helpPresenter.openSupport());
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_feedback;
    }
}
