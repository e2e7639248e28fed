/*
 * Shows a login screen inflated from activity_lucky_login and forwards its events to the
 * LoginPresenter held at activity scope. onViewCreated fetches the LoginRegistrationPresenter from
 * the activity's ViewModelProvider, stores it, and hands this fragment to onSyncKeysViewCreated.
 * The setup methods bind the sync switch to onSwitchSyncKeysAndPasswords and the login button to
 * onLoginAfterRegistration. Each handler reads the stored presenter and throws
 * UninitializedPropertyAccessException if onViewCreated has not assigned it yet.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.presenters.login.LoginPresenter;
import com.server.auditor.ssh.client.presenters.login.LoginRegistrationPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class LuckyLoginFragment extends Fragment implements LoginPresenter.LuckyLoginView {
    private LoginPresenter presenter;

    public LuckyLoginFragment() {
        super(R.layout.activity_lucky_login);
    }

    /**
     * Login button handler; it needs onViewCreated to have stored the presenter, otherwise it
     * throws UninitializedPropertyAccessException.
     */
    private static final void onLoginClicked(LuckyLoginFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        LoginPresenter presenter = fragment.presenter;
        if (presenter != null) {
            presenter.onLoginAfterRegistration();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    /**
     * Passes the switch's new checked state straight to the presenter, for both on and off.
     */
    private static final void onSyncSwitchChanged(LuckyLoginFragment fragment, CompoundButton compoundButton, boolean flag) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        LoginPresenter presenter = fragment.presenter;
        if (presenter != null) {
            presenter.onSwitchSyncKeysAndPasswords(flag);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void setupSyncSwitch() {
        // This must run while the fragment's view exists. If getView() is null, the cast yields
        // null and setting the listener throws NullPointerException.
        View rootView = getView();
        LuckyLoginFragment fragment = this;
        ((SwitchCompat) (rootView == null ? null : rootView.findViewById(ViewIds.syncSwitch))).setOnCheckedChangeListener((compoundButton, flag) -> { onSyncSwitchChanged(fragment, compoundButton, flag); });
    }

    @Override
    public void setupLoginButton() {
        // Same requirement as setupSyncSwitch: a null root view ends in NullPointerException.
        View rootView = getView();
        LuckyLoginFragment fragment = this;
        ((MaterialButton) (rootView == null ? null : rootView.findViewById(ViewIds.login_button))).setOnClickListener((view) -> { onLoginClicked(fragment, view); });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Scoping the provider to the activity returns one shared presenter instance to every
        // fragment of that activity that asks for this class.
        ViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(LoginRegistrationPresenter.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requireActivity()).get(LoginRegistrationViewModel::class.java)");
        LoginPresenter presenter = (LoginPresenter)viewModel;
        // The presenter is stored before onSyncKeysViewCreated is called, so the click and switch
        // handlers can reach it whenever they are bound.
        this.presenter = presenter;
        if (presenter != null) {
            presenter.onSyncKeysViewCreated(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }
}
