/*
 * The fragment holds no lock logic. LockPatternView reports drawing events to it, it passes them
 * to the activity-scoped PinScreenViewModel, and the view model calls back through
 * PinScreenContract.PatternScreen to change the grid and the texts. Because it takes the view
 * model from the activity's ViewModelProvider, it shares the instance whose unlock result
 * PinScreenActivity observes.
 */
package com.server.auditor.ssh.client.pincode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import java.util.Collections;
import java.util.List;

/**
 * The pattern lock of PinScreenActivity: the pattern is drawn to set it (twice) or to unlock; the
 * drawn cells go to PinScreenViewModel, which says what the screen shows.
 */
public final class PatternLockFragment extends Fragment
        implements PinScreenContract.PatternScreen, LockPatternView.OnPatternListener {

    private PinScreenContract pinPresenter;
    private LockPatternView patternView;
    private TextView messageText;
    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pattern_lock_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before the view model is attached, because
        // openPatternSettings immediately calls setPatternEnabled and showPatternMessage on this
        // screen.
        patternView = view.findViewById(R.id.lock_pattern_view);
        messageText = view.findViewById(R.id.textInPinScreen);
        errorText = view.findViewById(R.id.error_text);
        patternView.setOnPatternListener(this);
        pinPresenter = new ViewModelProvider(requireActivity()).get(PinScreenViewModel.class);
        pinPresenter.openPatternSettings(this);
    }

    @Override
    public void onPatternCleared() {
        // No cells are passed on: the view model only hides the last error, so an empty list is
        // enough.
        pinPresenter.onPatternCleared(Collections.emptyList());
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The view model compares the finished pattern with the stored one or, while a new pattern
        // is being set, keeps it for the second drawing.
        pinPresenter.showPatternDrawn(pattern);
    }

    @Override
    public void clearPattern() {
        patternView.clearPattern();
    }

    @Override
    public void hidePatternError() {
        // INVISIBLE rather than GONE keeps the error's space, so hiding it does not shift the
        // grid.
        errorText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPatternCompleted() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDrawn(LockPatternView.DisplayMode displayMode) {
        patternView.setDisplayMode(displayMode);
    }

    @Override
    public void onPatternStart() {
        // Each new drawing starts from an empty grid, dropping any cells still shown from the last
        // try.
        patternView.clearPattern();
    }

    @Override
    public void setPatternEnabled(boolean enabled) {
        patternView.setEnabled(enabled);
    }

    @Override
    public void setPatternInteractive(boolean interactive) {
        patternView.setClickable(interactive);
    }

    @Override
    public void setPatternTactile(boolean enabled) {
        patternView.setHapticFeedbackEnabled(enabled);
    }

    @Override
    public void setPatternVisible(boolean visible) {
        // INVISIBLE keeps the grid's space in the layout, so hiding it does not move the texts
        // around it.
        patternView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPatternAttempts(int attemptsRemaining) {
        // The remaining count is written as a bare number into the message line and replaces the
        // message shown there.
        showPatternMessage(String.valueOf(attemptsRemaining));
    }

    @Override
    public void showPatternError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPatternMessage(String message) {
        messageText.setText(message);
    }
}
