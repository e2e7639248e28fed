/*
 * Editor row that shows and picks the chain of jump hosts for an SSH host. The current
 * ChainingHost appears as its header text. Tapping opens ChainingHostDialog in the shared content
 * frame, and the dialog's selection callback stores the result and refreshes the text. Click
 * handling depends on premium status: with active premium a tap opens the selector, otherwise taps
 * start onboarding and the button looks inactive. setHost, setFragmentManager and setEditedHost
 * supply what the dialog needs and must be called before the first tap.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.ui.chaining.ChainingHostDialog;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public class ChainingHostsEditorLayout extends ConstraintLayout {

    private Context context;
    private ConstraintLayout chainingLayout;
    private AppCompatTextView chainingHostsText;
    private ImageButton chainingButton;
    private FragmentManager fragmentManager;
    private ChainingHost chainingHost;
    private String host;
    private Host editedHost;

    public ChainingHostsEditorLayout(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        this.context = context;

        initViews();
    }

    private void onLayoutClick(View view) {
        openHostSelector();
    }

    private void onButtonClick(View view) {
        openHostSelector();
    }

    /**
     * Target of the dialog's selection callback; it has the same effect as setChainingHost.
     */
    private void updateChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
        displayChainingHost(chainingHost);
    }

    /**
     * Builds the click handlers afresh on each run, so setEnabled(true) can restore them after
     * setEnabled(false) removed them.
     */
    private void updatePremiumState() {
        TextView premiumTitleView = chainingLayout.findViewById(R.id.premium_title);
        if (AppSettings.getInstance().isPremiumAvailable() && AppSettings.getInstance().isPremiumActive()) {
            premiumTitleView.setVisibility(GONE);
            chainingLayout.setOnClickListener(view -> onLayoutClick(view));
            chainingButton.setOnClickListener(view -> onButtonClick(view));
            chainingButton.setEnabled(true);
        } else {
            premiumTitleView.setVisibility(VISIBLE);
            final TypedArray attributes = chainingHostsText.getContext().obtainStyledAttributes(
                    new int[]{R.attr.clickableLayoutDescriptionColor});
            chainingHostsText.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();

            chainingButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            // Both the button and the row start onboarding with request code 102. The view's
            // context is cast to Activity, so this editor must be hosted in an Activity.
            chainingButton.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 102));
            chainingLayout.setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 102));
            chainingButton.setEnabled(false);
        }
    }

    private void openHostSelector() {
        // With no host string set, the tap does nothing.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // Created lazily so the dialog always gets a non-null chain to edit.
        if (chainingHost == null) {
            chainingHost = new ChainingHost();
        }

        ChainingHostDialog fragment = ChainingHostDialog.newInstance(host, chainingHost, editedHost);
        fragment.setOnChainingHostSelectedListener(chainingHost -> this.updateChainingHost(chainingHost));
        // Replaces the content_frame container and adds the change to the back stack, so Back
        // returns to this editor.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    private void displayChainingHost(ChainingHost chainingHost) {
        // For null the text is cleared, while the tag keeps any earlier ChainingHost.
        if (chainingHost != null) {
            chainingHostsText.setText(chainingHost.getHeader());
            chainingHostsText.setTag(chainingHost);
        } else {
            chainingHostsText.setText("");
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        chainingLayout = (ConstraintLayout) inflater.inflate(R.layout.chaining_hosts_editor_item_layout, this);
        chainingHostsText = chainingLayout.findViewById(R.id.ssh_chaining_hosts_text_view);
        chainingButton = chainingLayout.findViewById(R.id.ssh_chaining_hosts_button);

        updatePremiumState();
    }

    public void setChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
        displayChainingHost(chainingHost);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling re-runs the premium check to restore the listeners; disabling drops them so
        // taps do nothing.
        if (enabled) {
            updatePremiumState();
        } else {
            chainingLayout.setOnClickListener(null);
            chainingButton.setOnClickListener(null);
        }
        chainingHostsText.setEnabled(enabled);
        // Runs after updatePremiumState, so the button's final enabled state is always the
        // argument, including for non-premium users.
        chainingButton.setEnabled(enabled);
    }

    public void setHost(String host) {
        this.host = host;
    }

    private void onInheritedLayoutClick(View view) {
        openHostSelector();
    }

    private void onInheritedButtonClick(View view) {
        openHostSelector();
    }

    /**
     * Switches the row to the active look and to clicks that open the selector, without checking
     * premium status. If any of the views was not found, nothing changes.
     */
    public void enableEditorControls() {
        TextView premiumTitleView = this.chainingLayout.findViewById(R.id.premium_title);

        if (premiumTitleView != null && this.chainingButton != null && this.chainingLayout != null) {
            premiumTitleView.setVisibility(GONE);
            this.chainingButton.setBackgroundResource(ThemeUtils.resolveThemeResourceId(context, R.attr.circleButtonBackground));
            this.chainingLayout.setOnClickListener(view -> onInheritedLayoutClick(view));
            this.chainingButton.setOnClickListener(view -> onInheritedButtonClick(view));
            this.chainingButton.setEnabled(true);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setEditedHost(Host editedHost) {
        this.editedHost = editedHost;
    }
}
