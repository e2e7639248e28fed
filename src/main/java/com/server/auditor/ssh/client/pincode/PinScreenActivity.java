/*
 * The activity hosts the lock fragments and turns view model events into window actions. It hands
 * its intent action to the activity-scoped PinScreenViewModel and finishes with RESULT_OK when
 * unlocked turns true. It also swaps in the master password fragment or starts a BiometricPrompt
 * when asked, and sends key presses to the view model first.
 */
package com.server.auditor.ssh.client.pincode;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

/**
 * The lock screen: PinLockManager starts it with "pin_screen_action_enter", the settings and the
 * key screens with the set/confirm/disable actions and wait for RESULT_OK. It shows the master password
 * entry and the fingerprint prompt when its view model asks for them.
 */
public class PinScreenActivity extends AppCompatActivity {

    private PinScreenViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_screen_activity_layout);
        viewModel = new ViewModelProvider(this).get(PinScreenViewModel.class);
        // setAction runs before any fragment is added, because the action decides the PIN length
        // and whether the pattern grid is shown; a null action keeps the enter default.
        viewModel.setAction(getIntent().getAction());
        viewModel.getUnlocked().observe(this, unlocked -> {
            // Only a true value closes the screen with RESULT_OK.
            if (Boolean.TRUE.equals(unlocked)) {
                setResult(RESULT_OK);
                finish();
            }
        });
        viewModel.getMasterPasswordEntry().observe(this, shown -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new MasterPasswordUnlockFragment())
                .commit());
        viewModel.getFingerprintPrompt().observe(this, callback ->
                new BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback)
                        .authenticate(new BiometricPrompt.PromptInfo.Builder()
                                .setTitle(getString(R.string.requesting_fingerprint))
                                .setNegativeButtonText(getString(R.string.cancel))
                                .build()));
        // A fresh fragment is added only on first creation; after a configuration change the
        // fragment manager has already restored the one that was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,
                            viewModel.isPatternScreen() ? new PatternLockFragment() : new PinCodeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view model consumes Back only for the enter action; every other key, and Back for
        // the other actions, goes to the default handling.
        return viewModel.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
