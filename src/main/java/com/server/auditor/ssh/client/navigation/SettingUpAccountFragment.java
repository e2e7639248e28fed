/*
 * Screen that inflates the account-setup layout and, once its view exists, registers itself with
 * DowngradeToPersonalViewModel as the listener for the third step. The view model is scoped to the
 * host activity, so every fragment of that activity that asks for it gets the same instance and
 * shared state.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialContract;

public final class SettingUpAccountFragment extends Fragment implements TeamTrialContract.OnTrialStartListener {

    @Nullable
    private TeamTrialContract presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_up_account_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This assignment compiles only because DowngradeToPersonalViewModel implements
        // TeamTrialContract. The cast below then reaches a method specific to that class.
        TeamTrialContract viewModel = new ViewModelProvider(requireActivity())
                .get(DowngradeToPersonalViewModel.class);

        ((DowngradeToPersonalViewModel) viewModel).onThirdStepAction(this);

        // The field stays null until onViewCreated runs, so any use before then sees no presenter.
        this.presenter = viewModel;
    }

    @Override
    public void onTrialStart() {
    }
}
