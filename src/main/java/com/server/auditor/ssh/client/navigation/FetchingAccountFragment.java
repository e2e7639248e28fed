/*
 * Shows a fixed loading layout and, once its view exists, takes the FetchingAccountViewModel
 * scoped to the host activity and keeps it as a FetchingAccountState. Because the provider is
 * keyed on the activity, this fragment shares that instance with the activity and any sibling
 * fragment that asks for the same class.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class FetchingAccountFragment extends Fragment {
    private FetchingAccountState viewModel;

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflating with attachToRoot false leaves attaching the view to the fragment manager,
        // while passing the parent still lets the root's layout params resolve.
        return inflater.inflate(R.layout.fetching_account_fragment_layout, parent, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // requireActivity throws IllegalStateException if the fragment is not attached at this
        // point.
        ViewModel baseViewModel = (new ViewModelProvider(requireActivity())).get(FetchingAccountViewModel.class);
        Intrinsics.checkNotNullExpressionValue(baseViewModel, "ViewModelProvider(requireActivity())[FetchingAccountViewModel::class.java]");
        viewModel = (FetchingAccountState) baseViewModel;
    }
}
