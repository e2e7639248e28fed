/*
 * Hosts the account-fetching flow in a single fragment container, with a view model acting as
 * presenter. onCreate attaches this activity as the presenter's view. The presenter then drives
 * the screen by asking it to show the sync, login or create-account fragment, or to finish with a
 * result. Account text from the presenter's LiveData and back presses are routed back to the
 * presenter, so the activity keeps no flow state of its own.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

public final class FetchingAccountActivity extends TransparentStatusBarActivity implements FetchingAccountState.View {

    /**
     * Obtained in onCreate from ViewModelProvider, so it survives configuration changes. Any use
     * before onCreate has run throws.
     */
    private FetchingAccountState presenter;

    @Override
    public void finishCancelled() {
        // 0 is RESULT_CANCELED; finishWithSuccess sends RESULT_OK (-1) to the launching screen.
        setResult(0);
        finish();
    }

    @Override
    public void finishWithSuccess() {
        setResult(-1);
        finish();
    }

    @Override
    public void observeAccountText(LiveData<String> liveData) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(liveData, "liveData");
        // Observing with this activity as lifecycle owner stops updates once it is destroyed. Each
        // text value goes straight back to the presenter.
        liveData.observe(this, new Observer<String>() {
            @Override
            public final void onChanged(String text) {
                FetchingAccountState fetchingAccountState = FetchingAccountActivity.this.presenter;
                if (fetchingAccountState != null) {
                    fetchingAccountState.onAccountTextChanged(text);
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        FetchingAccountState fetchingAccountState = this.presenter;
        if (fetchingAccountState != null) {
            fetchingAccountState.handleBackPressed();
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set before attachView, so fragment_container already exists if the
        // presenter shows a fragment at once.
        setContentView(R.layout.fetching_account_activity_layout);
        ViewModel viewModel = new ViewModelProvider(this).get(FetchingAccountViewModel.class);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this)[FetchingAccountViewModel::class.java]");
        FetchingAccountState fetchingAccountState = (FetchingAccountState) viewModel;
        this.presenter = fetchingAccountState;
        if (fetchingAccountState != null) {
            fetchingAccountState.attachView(this);
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    @Override
    public void showCreateAccount() {
        // replace swaps out whichever fragment is shown, and no back-stack entry is added.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FetchingCreateAccountFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    public void showLoginFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FetchingLoginFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    public void showSyncFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FetchingAccountFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }
}
