/*
 * Editor row for a connection's startup snippet. It shows the connection's own snippet as text, or
 * a snippet inherited from a group as a hint, and lets premium users attach one through a picker
 * fragment or detach it. A pick flows from openSnippetPicker through the picker's selector
 * callback into onSnippetPicked, which writes the choice into the ConnectionProperties given by
 * setConfig and pops the picker off the back stack. Detaching clears that snippet and, when a
 * group is set, falls back to the group's resolved snippet through setMergeStartupSnippet.
 * setConfig and setFragmentManagerAndGroup must be called before the user interacts, because the
 * picker and the write path use those fields without null checks.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetPickerFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;

public class SnippetEditorLayout extends ConstraintLayout {
    private ConstraintLayout rootLayout;
    private ConstraintLayout snippetLayout;
    private TextView snippetFieldLabel;
    private TextView premiumTitle;

    private ImageButton attachButton;
    private ImageButton detachButton;
    private RelativeLayout flipAnimationLayout;
    private AppCompatTextView snippetTextView;
    private LinearLayout inheritedTitleLayout;
    private TextView inheritedTitle;
    private FragmentManager fragmentManager;
    /**
     * Receives every non-inherited snippet write. A connection's own snippet here takes precedence
     * over any group snippet in setMergeStartupSnippet.
     */
    private ConnectionProperties connectionProperties;
    /**
     * Group whose resolved SSH config supplies the inherited snippet and the title shown beside
     * it. It may be null.
     */
    private GroupDBModel groupModel;
    /**
     * Kept for inflating the layout and for resolving theme attributes in showPremiumState.
     */
    private final Context context;

    public SnippetEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SnippetEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Replaces the content_frame container with a fresh picker and adds the transaction to the
     * back stack, so onSnippetPicked can return with popBackStack. Needs fragmentManager from
     * setFragmentManagerAndGroup.
     */
    protected void openSnippetPicker(){
        SnippetPickerFragment nextFragment = new SnippetPickerFragment();
        Bundle arguments = new Bundle();
        nextFragment.setArguments(arguments);
        nextFragment.setSelector(SnippetEditorLayout.this::onSnippetPicked);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, nextFragment)
                .addToBackStack(null)
                .commit();
    }

    private void onSnippetPicked(SnippetItem snippetItem){
        // A picked snippet becomes the connection's own, so it is stored in connectionProperties
        // and the buttons flip with animation.
        setStartupSnippet(snippetItem, false, true, "");
        fragmentManager.popBackStack();
    }

    public <T extends ConnectionProperties> void setConfig(T config){
        this.connectionProperties = config;
    }

    /**
     * Passes the enabled state on to the child views, because ViewGroup.setEnabled does not do so
     * itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        attachButton.setEnabled(enabled);
        detachButton.setEnabled(enabled);

        snippetFieldLabel.setEnabled(enabled);
        snippetLayout.setEnabled(enabled);
        snippetTextView.setEnabled(enabled);
    }

    /**
     * Shows a group snippet only when the connection has none of its own; otherwise it returns
     * without changing anything. The group's title is passed along, or an empty string when there
     * is no group, in which case no inherited label appears. A null inheritedSnippet takes the
     * clearing path of setStartupSnippet: hint and label are cleared, nothing is stored, and the
     * buttons stay as they are.
     */
    public void setMergeStartupSnippet(SnippetItem inheritedSnippet) {
        if (connectionProperties != null && connectionProperties.getStartupSnippet() != null) {
            return;
        }

        if (connectionProperties == null || connectionProperties.getStartupSnippet() == null) {
            setStartupSnippet(inheritedSnippet, true, false,
                    groupModel != null ? groupModel.getTitle() : "");
        }
    }

    /**
     * For an inherited, non-null model only the hint and the optional group label change, and the
     * method returns before touching connectionProperties or the buttons. Every other case clears
     * the hint and label, stores the model unless it is inherited, sets or clears the text, and
     * updates the buttons. For example, detaching calls (null, false, true, ""), which stores
     * null, empties the text and plays the flip back.
     */
    public void setStartupSnippet(SnippetItem model, boolean inheritedSnippet, boolean needAnimation, String title) {
        if (inheritedSnippet && model != null) {
            snippetTextView.setHint(model.getTitle());
            if (!TextUtils.isEmpty(title)) {
                showInheritedTitle(title);
            }
            return;
        }

        snippetTextView.setHint("");
        hideInheritedTitle();

        if (!inheritedSnippet) {
            // connectionProperties is not null-checked here, so setConfig must have been called
            // first.
            connectionProperties.setStartupSnippet(model);
        }

        if (model != null) {
            snippetTextView.setText(model.getTitle());
            // The model is also kept as the view's tag.
            snippetTextView.setTag(model);
        } else {
            snippetTextView.setText("");
        }

        animateSnippetButtons(model, needAnimation);

    }

    private void loadGroupStartupSnippet(){
        // Resolves the group's SSH properties by database id and offers their snippet as an
        // inherited one. This is only reached when groupModel is non-null.
        setMergeStartupSnippet(GroupSshConfigs.resolveGroupSshProperties(groupModel.getIdInDatabase()).getStartupSnippet());
    }

    /**
     * Without animation, only a non-null model changes visibility: detach is shown and attach
     * hidden, while a null model leaves both as they are. With animation, a FlipAnimation between
     * the two buttons runs on their container, with swapViews called first when the model is null.
     */
    private void animateSnippetButtons(SnippetItem model, boolean needAnimation){
        if (!needAnimation){
            if (model != null){
                attachButton.setVisibility(GONE);
                detachButton.setVisibility(VISIBLE);
            }
        } else {
            FlipAnimation flipAnimation = new FlipAnimation(attachButton, detachButton);
            if (model == null){
                flipAnimation.swapViews();
            }
            flipAnimationLayout.startAnimation(flipAnimation);
        }
    }

    private void showInheritedTitle(String title){
        inheritedTitle.setText(title);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private void hideInheritedTitle(){
        inheritedTitleLayout.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // rootLayout is this same object.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.snippet_editor_item_layout, this);

        inheritedTitleLayout = (LinearLayout) rootLayout.findViewById(R.id.inherited_title_snippet_layout);
        inheritedTitle = (TextView) rootLayout.findViewById(R.id.inherited_snippet_title);

        snippetLayout = (ConstraintLayout) rootLayout.findViewById(R.id.ssh_snippet_layout);
        snippetFieldLabel = (TextView) rootLayout.findViewById(R.id.snippet_field_label);
        snippetTextView = (AppCompatTextView) rootLayout.findViewById(R.id.ssh_snippet_text_view);
        premiumTitle = (TextView) rootLayout.findViewById(R.id.premium_title);

        flipAnimationLayout = (RelativeLayout) rootLayout.findViewById(R.id.ssh_flip_animation_snippet_layout);
        attachButton = (ImageButton) rootLayout.findViewById(R.id.ssh_attach_snippet_button);
        detachButton = (ImageButton) rootLayout.findViewById(R.id.ssh_detach_snippet_button);

        // Users not logged in or without an active premium get the premium label, a themed label
        // hint colour, and an inactive attach button that starts OnboardingActivity. The snippet
        // row and the detach button get no listeners in this case.
        if (!AppSettings.getInstance().isLoggedIn() || !AppSettings.getInstance().isPremiumActive()) {
            premiumTitle.setVisibility(VISIBLE);
            TypedArray styledAttributes = snippetFieldLabel.getContext()
                    .obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            snippetFieldLabel.setHintTextColor(styledAttributes.getInt(0, Color.TRANSPARENT));
            // Returned right after the single colour is read, as TypedArray instances must be
            // recycled.
            styledAttributes.recycle();
            attachButton.setBackgroundResource(R.drawable.circle_btn_inactive);
            attachButton.setOnClickListener(v ->
                    OnboardingActivity.start((Activity) v.getContext(), 100));
        } else {
            premiumTitle.setVisibility(GONE);

            // One listener serves the row and both buttons and dispatches on the view id.
            SnippetButtonClickListener clickListener = new SnippetButtonClickListener();
            snippetLayout.setOnClickListener(clickListener);
            attachButton.setOnClickListener(clickListener);
            detachButton.setOnClickListener(clickListener);
        }
    }

    private class SnippetButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The row and the attach button both open the picker; any other id is ignored.
            switch (v.getId()){
                case R.id.ssh_attach_snippet_button:
                case R.id.ssh_snippet_layout:
                    openSnippetPicker();
                    break;
                case R.id.ssh_detach_snippet_button:
                    // Clears the own snippet first, so setMergeStartupSnippet sees none and shows
                    // the group's snippet as a hint with the group title beside it.
                    setStartupSnippet(null, false, true, "");
                    if (groupModel != null) {
                        loadGroupStartupSnippet();
                    }
                    break;
            }
        }
    }

    /**
     * Must be called before any click that opens the picker. A null group turns off the fallback
     * to a group snippet after detaching.
     */
    public void setFragmentManagerAndGroup(FragmentManager fragmentManager, GroupDBModel groupModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupModel;
    }

    /**
     * Switches an already built row to the premium state without inflating it again. It hides the
     * premium label, restores the themed attach background and installs the same listener setup as
     * the premium branch of initViews.
     */
    public void showPremiumState() {
        premiumTitle.setVisibility(GONE);
        attachButton.setBackgroundResource(ThemeUtils.resolveThemeResourceId(context, R.attr.circleButtonBackground));

        SnippetButtonClickListener clickListener = new SnippetButtonClickListener();
        snippetLayout.setOnClickListener(clickListener);
        attachButton.setOnClickListener(clickListener);
        detachButton.setOnClickListener(clickListener);
    }
}
