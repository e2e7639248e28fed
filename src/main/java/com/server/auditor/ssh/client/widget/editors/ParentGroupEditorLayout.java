/*
 * Picks the parent group of a group being edited, shows that group's full path and pushes the
 * choice into the other editors. It loads the non-deleted groups once at construction and is
 * enabled only if there is at least one. Clicking the row, the text or the chooser button opens a
 * group chooser fragment in the content frame. A pick or a detach goes through setParentGroup,
 * which updates the label, the GroupEditorState, the SSH and telnet editors and the applied
 * listener. setHostEditModel and attachDependencies must be called before the user can open the
 * chooser or change the group.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupChooserFragment;
import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import com.server.auditor.ssh.client.hostedit.SshPropertiesEditor;
import com.server.auditor.ssh.client.hostedit.TelnetEditorFragment;

import java.util.ArrayList;
import java.util.List;

public class ParentGroupEditorLayout extends LinearLayout {

    private Context context;
    private GroupEditorState hostEditModel;
    private GroupSelectionListener appliedListener;
    private FragmentManager fragmentManager;
    private SshPropertiesEditor editorListener;
    private TelnetEditorFragment sharingListener;
    private List<GroupDBModel> groups;
    /**
     * Passed to the chooser as its first argument; null until setCurrentGroupId is called.
     */
    private Long currentGroupId = null;
    /**
     * Passed through to the chooser; true unless setHideShared changes it.
     */
    private boolean hideShared = true;
    private LinearLayout rootLayout;
    private ImageButton chooserButton;
    private ImageButton detachButton;
    private AppCompatTextView groupTextView;
    private AppCompatTextView groupHintView;
    private View underlineView;

    public ParentGroupEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.parent_group_item_layout, this);
        chooserButton = rootLayout.findViewById(R.id.group_chooser_image_button);
        detachButton = rootLayout.findViewById(R.id.detach_group_button);
        groupTextView = rootLayout.findViewById(R.id.group_text_view);
        groupHintView = rootLayout.findViewById(R.id.group_hint_text_view);
        underlineView = rootLayout.findViewById(R.id.group_underline);

        // A snapshot taken once; groups added later are not seen by collectAncestors or by the
        // enabled check.
        groups = ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted();
        boolean hasGroups = groups.size() > 0;
        // With no groups the row gets no click listeners, so the chooser cannot be opened.
        setEnabled(hasGroups);
    }

    private void onRootClick(View v) {
        openGroupChooser();
    }

    private void onChooserClick(View v) {
        openGroupChooser();
    }

    private void onDetachClick(View v) {
        clearParentGroup();
    }

    private void onTextClick(View v) {
        openGroupChooser();
    }

    private void clearParentGroup() {
        setParentGroup(null);
    }

    private void onGroupPicked(GroupDBModel groupDBModel) {
        setParentGroup(groupDBModel);
        this.fragmentManager.popBackStack();
    }

    /**
     * Builds the path from the root group down to child by prepending each ancestor. Example: A
     * (id 1) holds B (id 2, parent 1); collecting for B first gives [B], then finds A and prepends
     * it, giving [A, B].
     */
    private void collectAncestors(GroupDBModel child, List<GroupDBModel> result) {
        if (groups == null) {
            return;
        }

        if (child == null) {
            return;
        }

        result.add(0, child);
        for (GroupDBModel groupDBModel : groups) {
            // A top-level group has a null parent id, so the loop matches nothing and the
            // recursion ends.
            if (child.getParentGroupId() == null) {
                continue;
            }
            if (groupDBModel.getIdInDatabase() == child.getParentGroupId()) {
                collectAncestors(groupDBModel, result);
            }
        }
    }

    private void openGroupChooser() {
        Long hostGroupId = null;
        SyncableModel parentGroup = hostEditModel.parentGroup;
        // A parent whose database id is 0 is passed to the chooser as no group.
        if (parentGroup != null && parentGroup.getIdInDatabase() != 0L) {
            hostGroupId = hostEditModel.parentGroup.getIdInDatabase();
        }

        GroupChooserFragment groupChooserFragment = GroupChooserFragment.newInstance(currentGroupId, hostGroupId, hideShared, false);
        // The picked group is applied in onGroupPicked, which also pops the back stack entry this
        // transaction adds.
        groupChooserFragment.setOnGroupSelectedListener(this::onGroupPicked);

        this.fragmentManager.beginTransaction()
                .replace(R.id.content_frame, groupChooserFragment)
                .addToBackStack(null)
                .commit();
    }

    public void attachDependencies(FragmentManager fragmentManager,
                                   SshPropertiesEditor sshPropertiesEditor,
                                   TelnetEditorFragment telnetEditorFragment) {
        this.fragmentManager = fragmentManager;
        this.editorListener = sshPropertiesEditor;
        this.sharingListener = telnetEditorFragment;
    }

    public void setCurrentGroupId(Long groupId) {
        this.currentGroupId = groupId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Listeners are removed, not just disabled, so taps on a disabled row do nothing at all.
        if (enabled) {
            rootLayout.setOnClickListener(v -> onRootClick(v));
            chooserButton.setOnClickListener(v -> onChooserClick(v));
            detachButton.setOnClickListener(v -> onDetachClick(v));
            groupTextView.setOnClickListener(v -> onTextClick(v));
        } else {
            rootLayout.setOnClickListener(null);
            chooserButton.setOnClickListener(null);
            detachButton.setOnClickListener(null);
            groupTextView.setOnClickListener(null);
        }

        chooserButton.setEnabled(enabled);
        detachButton.setEnabled(enabled);
        groupTextView.setEnabled(enabled);
        groupHintView.setEnabled(enabled);
        underlineView.setEnabled(enabled);
    }

    public void setHideShared(boolean hideShared) {
        this.hideShared = hideShared;
    }

    public void setHostEditModel(GroupEditorState hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setOnGroupAppliedListener(GroupSelectionListener appliedListener) {
        this.appliedListener = appliedListener;
    }

    public void setParentGroup(GroupDBModel parentGroup) {
        if (groupTextView != null) {
            // The tag keeps the selected model itself alongside the displayed path text.
            groupTextView.setTag(parentGroup);
            if (parentGroup == null) {
                // Without a group only the chooser button shows; with one, the detach button
                // replaces it.
                groupTextView.setText("");
                chooserButton.setVisibility(VISIBLE);
                detachButton.setVisibility(GONE);
            } else {
                List<GroupDBModel> hierarchy = new ArrayList<>();
                collectAncestors(parentGroup, hierarchy);

                // Joins the titles root first with " ❯ ". For the A/B example the text is "A ❯ B".
                StringBuffer sb = new StringBuffer();
                for (GroupDBModel model : hierarchy) {
                    if (sb.length() != 0) {
                        sb.append(" ❯ ");
                    }
                    sb.append(model.getTitle());
                }
                groupTextView.setText(sb);
                chooserButton.setVisibility(GONE);
                detachButton.setVisibility(VISIBLE);
            }
        }

        // hostEditModel is dereferenced unconditionally, so setHostEditModel must come first.
        this.hostEditModel.parentGroup = parentGroup;

        // Editors are updated only after attachDependencies supplied both listeners; until then
        // only the label, the model and the applied listener change.
        if (this.context != null && this.editorListener != null && this.sharingListener != null) {
            editorListener.mergeGroupProperties(parentGroup);
            sharingListener.loadGroupProperties(parentGroup);
            boolean sharedProps = (parentGroup != null) && (parentGroup.isShared());
            // Identity editors are refreshed when either the new parent group or the edited group
            // itself is shared, and reset otherwise. A null parent counts as not shared.
            boolean shared = sharedProps || hostEditModel.sharedFlag;
            if (shared) {
                editorListener.refreshIdentity();
                sharingListener.refreshIdentity();
            } else {
                editorListener.resetIdentityEditor();
                sharingListener.resetIdentityEditor();
            }
        }

        // The listener runs last and also receives null when the group is cleared.
        if (appliedListener != null) {
            appliedListener.onGroupSelected(parentGroup);
        }
    }
}
