/*
 * Offers three ways to handle local data on a screen inflated from team_login_activity_layout, and
 * forwards each choice to the LoginPresenter held at activity scope. onViewCreated fetches the
 * LoginRegistrationPresenter from the activity's ViewModelProvider, stores it, and passes this
 * fragment to detachLoginView. setupButtons binds three buttons. Adding data calls
 * onMergeLocalData and dismissing calls onLogoutKeepingLocalData. Deleting first shows a
 * confirmation dialog, whose positive button calls onReplaceLocalData. Every handler that reaches
 * the presenter throws UninitializedPropertyAccessException if onViewCreated has not stored it
 * yet.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.presenters.login.LoginPresenter;
import com.server.auditor.ssh.client.presenters.login.LoginRegistrationPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class TeamLoginFragment extends Fragment implements LoginPresenter.TeamLoginView {
    private LoginPresenter presenter;

    public TeamLoginFragment() {
        super(R.layout.team_login_activity_layout);
    }

    /**
     * Calls the presenter at once, with no confirmation step, unlike the delete button.
     */
    private static final void onAddDataClicked(TeamLoginFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        LoginPresenter presenter = fragment.presenter;
        if (presenter != null) {
            presenter.onMergeLocalData();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    /**
     * Does not touch the presenter; the replace call waits for the dialog's positive button.
     */
    private static final void onDeleteDataClicked(TeamLoginFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showDeleteConfirmDialog();
    }

    /**
     * Logs out through the presenter while keeping local data; it needs the presenter stored by
     * onViewCreated.
     */
    private static final void onDismissClicked(TeamLoginFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        LoginPresenter presenter = fragment.presenter;
        if (presenter != null) {
            presenter.onLogoutKeepingLocalData();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    /**
     * The dialog is cancelable, so cancelling it, like the negative button, closes it without
     * calling the presenter.
     */
    private final void showDeleteConfirmDialog() {
        final TeamLoginFragment fragment = this;
        (new AlertDialog.Builder(this.requireActivity())).setTitle(R.string.team_subscription_login_delete_dialog_title).setMessage(R.string.team_subscription_login_delete_dialog_message).setCancelable(true).setPositiveButton(17039370, (dialog, which) -> { onDeleteConfirmed(fragment, (DialogInterface)dialog, which); }).setNegativeButton(17039360, (dialog, which) -> { onDeleteCancelled((DialogInterface)dialog, which); }).create().show();
    }

    /**
     * Reached only from the positive button; the dialog and button index are not inspected before
     * onReplaceLocalData is called.
     */
    private static final void onDeleteConfirmed(TeamLoginFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        LoginPresenter presenter = fragment.presenter;
        if (presenter != null) {
            presenter.onReplaceLocalData();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    /**
     * Only dismisses the dialog; no presenter call is made.
     */
    private static final void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void setupButtons() {
        TeamLoginFragment fragment = this;
        // Each lookup re-reads getView(). A null view makes the cast null and setOnClickListener
        // throw NullPointerException, so this must run while the view exists.
        View rootView = getView();
        ((MaterialButton) (rootView == null ? null : rootView.findViewById(ViewIds.add_data_to_team_account))).setOnClickListener((view) -> { onAddDataClicked(fragment, view); });
        rootView = getView();
        ((MaterialButton) (rootView == null ? null : rootView.findViewById(ViewIds.delete_data_from_device))).setOnClickListener((view) -> { onDeleteDataClicked(fragment, view); });
        rootView = getView();
        ((MaterialButton) (rootView == null ? null : rootView.findViewById(ViewIds.dismiss_team_login))).setOnClickListener((view) -> { onDismissClicked(fragment, view); });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Scoping the provider to the activity returns the same presenter instance that other
        // fragments of this activity get for this class.
        ViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(LoginRegistrationPresenter.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requireActivity()).get(LoginRegistrationViewModel::class.java)");
        LoginPresenter presenter = (LoginPresenter)viewModel;
        this.presenter = presenter;
        if (presenter != null) {
            // The presenter is stored before this call, so the button handlers can reach it once
            // they are bound.
            presenter.detachLoginView(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }
}
