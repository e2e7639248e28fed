/*
 * Base screen for choosing an import target, shared by subclasses that add their own content.
 * onCreateView inflates a common layout holding a parent-group editor and a tags editor, wires
 * both to one shared GroupEditorState, and then lets the subclass add its views through
 * inflateContent. After the view exists, onViewCreated copies the state's parent group and tags
 * into the two editors. Because the editor fields are only filled during onCreateView,
 * onViewCreated depends on that call having run first.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

public abstract class CloudImportFragment<T> extends BaseFragment implements TitleProvider {

    private ParentGroupEditorLayout parentGroupEditor;
    private TagsEditorLayout tagsEditor;

    protected String defaultGroupName = "Default group";
    protected String defaultTags = "Default tags";

    /**
     * One state object shared by both editors and read back in onViewCreated, so changes to it in
     * a subclass before the view is created show up in the editors.
     */
    protected GroupEditorState editModel = new GroupEditorState();

    /**
     * Looks the progress view up in the host activity, not in this fragment's layout, so it needs
     * an attached activity that contains that id.
     */
    protected void setProgressVisible(boolean value) {
        getActivity().findViewById(R.id.progress).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    protected abstract void inflateContent(LayoutInflater inflater, View rootView);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.cloud_import_fragment,
                                         container,
                                         false
        );

        // Editors are bound before the subclass adds content, so inflateContent can already rely
        // on them being set.
        initEditors(rootView);
        inflateContent(inflater, rootView);

        // The subclass content is already in rootView here; the wrapped view is what the framework
        // shows.
        return wrapContentView(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Host model is set before the group and tags are pushed, so both editors work against the
        // same state they were initialised from.
        parentGroupEditor.setHostEditModel(editModel);
        parentGroupEditor.setParentGroup(editModel.parentGroup);
        tagsEditor.setTagsInView(editModel.tags);
    }

    private void initEditors(View rootView) {
        parentGroupEditor = rootView.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.attachDependencies(getFragmentManager(), null, null);
        // A group id of 0 means the group is not stored yet.
        parentGroupEditor.setCurrentGroupId(
                editModel.parentGroup != null && editModel.parentGroup.getIdInDatabase() != 0L
                        ? Long.valueOf(editModel.parentGroup.getIdInDatabase())
                        : null
        );
        tagsEditor = rootView.findViewById(R.id.tags_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(editModel);
    }
}
