/*
 * Inflates the lock screen layout and, once the view exists, gets the activity-scoped
 * PinScreenViewModel and attaches itself to it as the host.
 */
package com.server.auditor.ssh.client.pincode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

public final class PinScreenFragment extends Fragment implements PinScreenContract.PinScreenHost {
    private PinScreenContract pinPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.termius_is_under_attack_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = requireActivity();
        // Because the view model is scoped to the activity, fragments of the same activity share
        // one instance.
        ViewModel viewModel = new ViewModelProvider(activity).get(PinScreenViewModel.class);

        // The view model must implement PinScreenContract; otherwise this cast throws a
        // ClassCastException.
        PinScreenContract presenter = (PinScreenContract) viewModel;
        this.pinPresenter = presenter;

        presenter.attachHost(this);
    }
}
