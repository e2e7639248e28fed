/*
 * Editor row for the tags of the item being edited: a chip view shows TagDBModel objects, and a
 * chooser button opens a TagSelectionFragment. The fragment's callbacks rename, remove or replace
 * entries in the tag list held by the GroupEditorState from setHostEditModel. setTagsInView fills
 * the chips, and getTagsList reads them back, storing any unsaved tag through the tag API.
 * setFragmentManager and setHostEditModel must be called before the chooser is used, since both
 * fields are used without null checks. A static helper loads a connection's stored tags from the
 * local tag tables.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import com.server.auditor.ssh.client.selector.TagSelectionFragment;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;
import com.server.auditor.ssh.client.widget.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsEditorLayout extends LinearLayout{
    private AppCompatTextView hintTextView;
    private ImageButton chooserButton;
    private TagChipsCompletionView tagsCompletionView;
    private final Context context;
    private GroupEditorState hostEditModel;
    private FragmentManager fragmentManager;

    public TagsEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        chooserButton.setEnabled(enabled);
        tagsCompletionView.setEnabled(enabled);
        hintTextView.setEnabled(enabled);
    }

    public void setHostEditModel(GroupEditorState hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    /**
     * Uses List.remove(Object), so only the first element equal to model is removed, and nothing
     * happens if there is none.
     */
    private void removeTag(TagDBModel model) {
        hostEditModel.tags.remove(model);
    }

    /**
     * Reads the tag-host link rows whose host_id equals the connection's id and whose status is
     * not 2, then loads each linked tag by its local id. For connection id 5 the selection is
     * host_id=5 AND status!=2. The result is sorted by TagDBModel's natural order, and no links
     * give an empty list.
     */
    public static List<TagDBModel> getTagsForConnection(Connection connection) {
        List<TagHostDBModel> tagHostDBModels = ServiceLocator.getInstance().getTagHostDb().getItemList(String.format("%s=%s AND %s!=%s",
                "host_id",
                connection.getId(),
                "status",
                2));

        List<TagDBModel> tagDBModels = new ArrayList<>();
        for (TagHostDBModel tagHostDBModel : tagHostDBModels) {
            TagDBModel tagDBModelByLocalId = ServiceLocator.getInstance().getTagDb().getItemByLocalId(tagHostDBModel.getTagId());
            tagDBModels.add(tagDBModelByLocalId);
        }

        Collections.sort(tagDBModels);

        return tagDBModels;
    }

    private class TagsButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            openTagsPicker();
        }
    }

    /**
     * Each call builds a new listener that routes the picker's edit, delete and change events to
     * updateTag, removeTag and setSelectedTags.
     */
    private TagSelectionFragment.TagSelectionListener getOnChangeTagsListener() {
        return new TagSelectionFragment.TagSelectionListener() {
            @Override
            public void onTagEdited(TagDBModel tagDBModel) {
                updateTag(tagDBModel);
            }

            @Override
            public void onTagDeleted(TagDBModel tagDBModel) {
                removeTag(tagDBModel);
            }

            @Override
            public void onTagsChanged(List<TagDBModel> tagDBModels) {
                setSelectedTags(tagDBModels);
            }
        };
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tags_editor_item_layout, this);

        chooserButton = (ImageButton) view.findViewById(R.id.tag_chooser_image_button);
        hintTextView = (AppCompatTextView) view.findViewById(R.id.tag_hint_text_view);
        tagsCompletionView = (TagChipsCompletionView) view.findViewById(R.id.tags_chips_multi_auto_complete);

        // The adapter starts with an empty list, so no suggestions are offered while typing.
        ArrayAdapter<TagDBModel> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.tag_chip_item_layout, new ArrayList<>());
        tagsCompletionView.setAdapter(arrayAdapter);

        TagsButtonClickListener clickListener = new TagsButtonClickListener();
        chooserButton.setOnClickListener(clickListener);
        // Duplicate tokens are disallowed, and clicking a chip uses the Delete click style.
        tagsCompletionView.allowDuplicates(false);
        tagsCompletionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
    }

    private void openTagsPicker(){
        // Reading the chips first also stores any new typed-in tags, so the picker starts with
        // database-backed models.
        List<TagDBModel> oldTagsList = getTagsList();

        TagSelectionFragment fragment = new TagSelectionFragment();
        fragment.setInitialTags(getOnChangeTagsListener(), oldTagsList);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Matches by database id and copies the title onto every match; a tag not in the list is
     * ignored.
     */
    private void updateTag(TagDBModel tagDBModel) {
        for (TagDBModel innerTagDBModel : hostEditModel.tags) {
            if (innerTagDBModel.getIdInDatabase() == tagDBModel.getIdInDatabase()) {
                innerTagDBModel.setTitle(tagDBModel.getTitle());
            }
        }
    }

    /**
     * Keeps only the models flagged as selected, in their original order, and makes that the
     * editor model's list. The chip view is not touched here.
     */
    private void setSelectedTags(List<TagDBModel> tagDBModels) {
        List<TagDBModel> selectedTagDBModels = new ArrayList<>();
        for (TagDBModel tagDBModel : tagDBModels) {
            if (tagDBModel.isSelected()) {
                selectedTagDBModels.add(tagDBModel);
            }
        }

        setTags(selectedTagDBModels);
    }

    /**
     * Removes every current chip, walking a copy so the removals don't disturb the list being
     * walked, then adds each given tag. A null list only clears the chips. A tag whose addObject
     * throws is skipped, and the rest are still added.
     */
    public void setTagsInView(List<TagDBModel> tagsList){
        List<Object> currentTags = new ArrayList<>(tagsCompletionView.getObjects());
        for (Object tag : currentTags) {
            tagsCompletionView.removeObject(tag);
        }

        if (tagsList != null) {
            for (TagDBModel tag : tagsList) {
                try {
                    tagsCompletionView.addObject(tag);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public List<TagDBModel> getTagsList(){
        // Completes any text still being typed so it is part of the objects read next.
        tagsCompletionView.performCompletion();
        List<Object> objects = tagsCompletionView.getObjects();

        List<TagDBModel> tags = new ArrayList<>();
        if (objects != null) {
            // The objects are cast to TagDBModel without checking each element's type.
            for (TagDBModel object : (List<TagDBModel>) (List<?>) objects) {
                // Chips titled default_empty_tag are left out of the result.
                if (!object.getTitle().equals("default_empty_tag")) {
                    // Unsaved tags are matched by title or stored as new ones
                    if (object.getIdInDatabase() <= 0){
                        object.setSelected(true);
                        // Example: a typed chip "web" with id 0 is replaced by the stored "web"
                        // model if one exists. Otherwise it is posted through the tag API and
                        // reloaded by the local id that comes back.
                        TagDBModel dbItem = ServiceLocator.getInstance().getTagDb().getDBItemByLabel(object.getTitle());
                        if (dbItem == null) {
                            long tagId = ServiceLocator.getInstance().getTagApi().postItem(object);
                            object = ServiceLocator.getInstance().getTagDb().getItemByLocalId(tagId);
                        } else {
                            object = dbItem;
                        }
                    }
                    tags.add(object);
                }
            }
        }
        return tags;
    }

    /**
     * Unlike getTagsList, returns the chip objects as they are, skipping anything that isn't a
     * TagDBModel and storing nothing. objects is not null-checked here.
     */
    public List<TagDBModel> getTagsListNew(){
        tagsCompletionView.performCompletion();
        List<Object> objects = tagsCompletionView.getObjects();

        List<TagDBModel> tags = new ArrayList<>();
        for (Object object : objects){
            if (object instanceof TagDBModel) {
                tags.add((TagDBModel) object);
            }
        }

        return tags;
    }

    /**
     * Stores the given list itself as the editor model's tags, so later changes to that list show
     * up in hostEditModel.
     */
    public void setTags(List<TagDBModel> tags) {
        hostEditModel.tags = tags;
    }
}
