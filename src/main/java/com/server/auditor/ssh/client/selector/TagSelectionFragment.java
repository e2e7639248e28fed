/*
 * Fragment that lists every tag not marked deleted, with the caller's preselected tags marked as
 * selected. A floating button opens a dialog that creates a tag. Swipe buttons on each row open an
 * edit dialog or delete the tag, its host links and the tag itself through the API layer. The
 * adapter holds the list every action changes. The listener from setInitialTags goes to the
 * adapter and is told about edits and deletions. setInitialTags must run before onCreateView,
 * which reads both the listener and the selection when it builds the adapter.
 */
package com.server.auditor.ssh.client.selector;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.tags.TagActionListener;
import com.server.auditor.ssh.client.tags.TagListAdapter;
import com.server.auditor.ssh.client.tags.TagSwipeCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagSelectionFragment extends Fragment implements TitleProvider {

    private FloatingActionButton addTagFab;
    /**
     * Tags to mark as selected when the view is built. Only setInitialTags fills it; nothing else
     * in this class changes it.
     */
    private final List<TagDBModel> selectedTags = new ArrayList<>();
    private View rootView;
    private RecyclerView tagsRecyclerView;
    private TagListAdapter adapter;
    private TagSelectionListener listener;

    //only letters & digits pattern
    private static final InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any character that is not a letter or digit rejects the whole inserted chunk by
            // returning "". Typing or pasting "ab-c" inserts nothing, while "abc" is kept because
            // returning null accepts the input.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * onTagEdited and onTagDeleted are called here after the change is sent through the API.
     */
    public interface TagSelectionListener {
        void onTagsChanged(List<TagDBModel> tags);

        void onTagEdited(TagDBModel tagDBModel);

        void onTagDeleted(TagDBModel tagDBModel);
    }

    /**
     * Returns false, which keeps the dialog open, only when the trimmed name is empty. A name
     * equal to an existing title, compared case-sensitively, reuses that tag and adds nothing.
     * Otherwise a new tag is created in the database, added to a copy of the adapter list, and
     * that copy replaces the adapter's list.
     */
    private boolean addTagFromText(EditText editText, TagListAdapter tagListAdapter) {
        List<TagDBModel> tags = new ArrayList<>(tagListAdapter.getTags());
        String tagName = editText.getText().toString().trim();
        if (TextUtils.isEmpty(tagName)) {
            editText.setError(
                    editText.getContext().getString(R.string.error_empty_tag_name));
            return false;
        } else {
            TagDBModel tag = null;
            for (TagDBModel listTag : tags) {
                if (listTag.getTitle().equals(tagName)) {
                    tag = listTag;
                    break;
                }
            }

            if (tag == null) {
                tag = createTag(tagName);
                tags.add(tag);
                tagListAdapter.setTags(tags);
            }

            // The options menu is rebuilt and the list redrawn whether the tag was new or already
            // existed.
            getActivity().invalidateOptionsMenu();
            tagListAdapter.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Stores the id the tag database returns for the insert. If the insert throws, a tag with the
     * same title is looked up in the database's delete-failed list instead. With no match, the new
     * tag is returned without its id having been set.
     */
    private TagDBModel createTag(String tagName) {

        TagDBModel tag = new TagDBModel(tagName);
        try {
            tag.setIdInDatabase(ServiceLocator.getInstance().getTagDb().add(tag));
        } catch (Exception e) {
            TagDBModel tagToReuse = reuseDeletedTag(tag);
            if (tagToReuse != null) {
                tag = tagToReuse;
            }
        }

        return tag;
    }

    private void onAddTagClicked(View view) {
        showCreateTagDialog(getActivity());
    }

    /**
     * Scans the delete-failed list for an equal title; because the loop never breaks, the last
     * match wins. The match gets status 1 and is returned. With no match the given tag comes back,
     * so the result is never null here.
     */
    private TagDBModel reuseDeletedTag(TagDBModel tag) {
        List<TagDBModel> tagsWhichWereDeleted = ServiceLocator.getInstance().getTagDb().getItemListDeleteFailed();
        for (TagDBModel tagElement : tagsWhichWereDeleted) {
            if (tag.getTitle().equals(tagElement.getTitle())) {
                tagElement.setStatus(1);
                tag = tagElement;
            }
        }
        return tag;
    }

    /**
     * Marks each preselected tag that indexOf finds in the adapter; tags not in the list, which
     * give index -1, are skipped.
     */
    private void selectPreselectedTags(List<TagDBModel> preselectedTags, TagListAdapter tagListAdapter) {
        for (TagDBModel preselectedTag : preselectedTags) {
            int index = tagListAdapter.indexOf(preselectedTag);
            if (index != -1) {
                tagListAdapter.getItem(index).setSelected(true);
            }
        }
        getActivity().invalidateOptionsMenu();
        tagListAdapter.notifyDataSetChanged();
    }

    /**
     * The builder gets a null listener for OK only so the button exists. The real listener is
     * attached after show(), because getButton returns null until the dialog has been shown.
     */
    private void showCreateTagDialog(Context context) {
        @SuppressLint("InflateParams") final View view = View.inflate(context, R.layout.edit_text_dialog, null);
        final EditText editText = view.findViewById(R.id.editTextDialog);
        editText.setHint(R.string.new_tag);
        editText.setFilters(new InputFilter[]{alphanumericFilter});
        editText.setSelection(editText.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(R.string.create_new_tag);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();

        //This overridden listener on positive button protect dialog from closing after click on it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only when addTagFromText accepts the name. On an empty
                // name it stays open, with the field's error shown.
                if (addTagFromText(editText, adapter)) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same dialog as creation, prefilled with the current title and with the cursor at its end.
     */
    private void showEditTagDialog(Context context, TagDBModel tag) {
        @SuppressLint("InflateParams") final View view = View.inflate(context, R.layout.edit_text_dialog, null);
        final EditText editText = view.findViewById(R.id.editTextDialog);
        editText.setHint(R.string.new_tag);
        editText.setFilters(new InputFilter[]{alphanumericFilter});
        editText.setText(tag.getTitle());
        editText.setSelection(editText.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(R.string.edit_tag);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();

        //This overridden listener protect dialog from closing after click on it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTag(editText, tag, adapter)) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    private void showOnlyOwnerEditAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage(R.string.alert_edit_only_owner)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Rejects an empty name, and any name equal to a title already in the list, compared
     * case-sensitively. On success, the title is changed on the model, sent with putItem, reported
     * to the listener, and the list is redrawn.
     */
    private boolean editTag(EditText editText, TagDBModel tagDbTag, TagListAdapter tagListAdapter) {
        List<TagDBModel> tags = new ArrayList<>(tagListAdapter.getTags());
        String tagName = editText.getText().toString().trim();
        if (TextUtils.isEmpty(tagName)) {
            editText.setError(
                    editText.getContext().getString(R.string.error_empty_tag_name));
            return false;
        } else {
            for (TagDBModel listTag : tags) {
                if (listTag.getTitle().equals(tagName)) {
                    editText.setError(
                            editText.getContext().getString(R.string.error_duplicate_tag_name));
                    return false;
                }
            }

            if (tagDbTag != null) {
                tagDbTag.setTitle(editText.getText().toString());
                ServiceLocator.getInstance().getTagApi().putItem(tagDbTag);
            }

            listener.onTagEdited(tagDbTag);

            tagListAdapter.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Must be called before onCreateView. It replaces the whole selection with the contents of
     * initialTags and stores the listener used by the adapter and by the edit and delete paths.
     */
    public void setInitialTags(TagSelectionListener listener, Collection<TagDBModel> initialTags) {
        this.listener = listener;
        this.selectedTags.clear();
        this.selectedTags.addAll(initialTags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modern_tag_manager, container, false);
        // This sets the input mode on the hosting activity's window, not on the fragment alone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        addTagFab = rootView.findViewById(R.id.tags_fab);
        tagsRecyclerView = rootView.findViewById(R.id.tags_recycler_view);
        List<TagDBModel> tags = ServiceLocator.getInstance().getTagDb().getItemListWhichNotDeleted();
        // The tags are copied into a fresh list, so the adapter and the add and delete paths
        // change their own list rather than the one the database call returned.
        final List<TagDBModel> tagsList = new ArrayList<>(tags.size());
        tagsList.addAll(tags);
        adapter = new TagListAdapter(tagsList, listener);

        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tagsRecyclerView.setAdapter(adapter);
        selectPreselectedTags(selectedTags, adapter);

        TagSwipeCallback tagSwipeCallback = new TagSwipeCallback(new TagActionListener() {
            @Override
            public void onDeleteClick(int position) {
                TagDBModel tag = adapter.getTags().get(position);
                if (tag != null) {
                    if (tag.isShared() && !AppSettings.getInstance().isTeamOwner())
                        showOnlyOwnerEditAlert();
                    else {
                        adapter.getTags().remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        //remove link TagHost on this tag
                        List<TagHostDBModel> tagHostDBModels = ServiceLocator.getInstance().getTagHostDb().getItemListWhichNotDeleted();
                        for (TagHostDBModel tagHostDBModel : tagHostDBModels) {
                            if (tagHostDBModel.getTagId() == tag.getIdInDatabase())
                                ServiceLocator.getInstance().getTagHostApi().deleteItem(tagHostDBModel);
                        }
                        ServiceLocator.getInstance().getTagApi().deleteItem(tag);
                        listener.onTagDeleted(tag);
                    }

                }
            }

            @Override
            public void onEditClick(int position) {
                // Same ownership rule as delete; a permitted edit opens the dialog for the tag at
                // that position.
                TagDBModel tag = adapter.getTags().get(position);
                if (tag != null) {
                    if (tag.isShared() && !AppSettings.getInstance().isTeamOwner())
                        showOnlyOwnerEditAlert();
                    else {
                        showEditTagDialog(getActivity(), adapter.getTags().get(position));
                    }

                }
            }
        });

        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(tagSwipeCallback);
        itemTouchHelper.attachToRecyclerView(tagsRecyclerView);

        // Draws the swipe action buttons on top of the list
        tagsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // RecyclerView calls onDraw on each draw pass of the list, before the item views are
            // drawn, so the swipe callback repaints its current buttons every frame.
            @Override
            public void onDraw(Canvas c, RecyclerView parent,
                          RecyclerView.State state) {
                tagSwipeCallback.drawCurrentButtons(c);
            }
        });

        addTagFab.setOnClickListener(this::onAddTagClicked);

        return rootView;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_tags;
    }
}
