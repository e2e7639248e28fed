/*
 * Confirmation screen shown after a team invitation is sent. It reads the email from the
 * TeamCreationViewModel scoped to the activity, shows it in white on its own line under a fixed
 * message, and wires the close and return buttons. Both buttons set the activity result and finish
 * the activity. The view model is looked up in onCreateView only when an activity is present, and
 * onViewCreated throws if it was never set.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class TeamInvitationSentFragment extends Fragment {
    private TeamCreationViewModel viewModel;

    /**
     * Close reports RESULT_CANCELED (0) before finishing; the activity is read again for each
     * call, and a detached fragment skips both calls.
     */
    private static final void onCloseClick(TeamInvitationSentFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.setResult(0);
        }
        activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Return reports RESULT_OK (-1), which lets the caller tell it apart from close.
     */
    private static final void onReturnClick(TeamInvitationSentFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.setResult(-1);
        }
        activity = this$0.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // With no activity the field stays null, and onViewCreated then fails with an
        // uninitialised-property exception.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final ViewModel viewModel = new ViewModelProvider(activity).get(TeamCreationViewModel.class);
            Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(it).get(TeamCreationViewModel::class.java)");
            this.viewModel = (TeamCreationViewModel) viewModel;
        }
        return inflater.inflate(R.layout.team_invitation_sent_fragment_layout, parent, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        SpannableStringBuilder cta = new SpannableStringBuilder(getString(R.string.we_ve_sent_instructions_to));
        cta.append("\n");
        // The colour starts after the newline, so only the email is white. For a 20-character
        // message, the range starts at 21, and a 13-character email ends it at 34.
        int colorBegin = cta.length();
        TeamCreationViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            cta.append(viewModel.getEmail());

            int colorEnd = cta.length();
            cta.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(
                            view.getContext(), R.color.palette_white)),
                    colorBegin, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // getView returns the view just created here, so these lookups find the layout's
            // widgets.
            View view2 = this.getView();
            ((AppCompatTextView) (view2 == null ? null : view2.findViewById(ViewIds.we_ve_sent_instructions)))
                    .setText(cta, TextView.BufferType.SPANNABLE);

            final TeamInvitationSentFragment fragment = this;
            View closeRoot = getView();
            ((ImageView) (closeRoot == null ? null : closeRoot.findViewById(ViewIds.close_button)))
                    .setOnClickListener((v) -> onCloseClick(fragment, v));
            View returnRoot = getView();
            ((MaterialButton) (returnRoot == null ? null : returnRoot.findViewById(ViewIds.return_to_termius_button)))
                    .setOnClickListener((v) -> onReturnClick(fragment, v));
        } else {
            // Reached only when onCreateView ran without an activity.
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }
}
