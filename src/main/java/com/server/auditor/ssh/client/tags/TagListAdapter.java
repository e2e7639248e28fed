/*
 * RecyclerView adapter that lists tags, each with a selection mark. Tapping a row flips the mark
 * and the tag's selected flag, then hands the whole list to the selection listener. The
 * constructor keeps a reference to the caller's list rather than a copy, so taps and setTags
 * change that same list.
 */
package com.server.auditor.ssh.client.tags;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.selector.TagSelectionFragment;

import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {

    private List<TagDBModel> tags;
    private TagSelectionFragment.TagSelectionListener listener;

    public TagListAdapter(List<TagDBModel> tags, TagSelectionFragment.TagSelectionListener listener) {
        this.tags = tags;
        this.listener = listener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        return new TagViewHolder(layoutInflater.inflate(R.layout.modern_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        final TagDBModel tag = tags.get(position);

        holder.titleView.setText(tag.getTitle());

        // The icon is set from the model's flag on every bind, so a recycled holder does not carry
        // another tag's mark.
        if (tag.isSelected()) {
            holder.selectionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        }

        holder.rootView.setOnClickListener(v -> toggleSelection(holder, tag, v));
    }

    private void toggleSelection(TagViewHolder holder, TagDBModel tag, View view) {
        // The current icon visibility, set from isSelected at bind time, decides the new state;
        // the icon and the model flag are changed together so the two stay in step.
        if (holder.selectionIcon.getVisibility() == View.VISIBLE) {
            holder.selectionIcon.setVisibility(View.INVISIBLE);

            tag.setSelected(false);
        } else {
            holder.selectionIcon.setVisibility(View.VISIBLE);

            tag.setSelected(true);
        }

        // The listener receives the full list, not just the toggled tag, after each tap.
        listener.onTagsChanged(tags);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public TagDBModel getItem(int index) {
        return tags.get(index);
    }

    /**
     * Linear search using equals; returns -1 when no tag matches.
     */
    public int indexOf(TagDBModel t) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).equals(t))
                return i;
        }

        return -1;
    }

    public List<TagDBModel> getTags() {
        return tags;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView selectionIcon;

        public TagViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.tag_title);
            selectionIcon = rootView.findViewById(R.id.selection_icon);
        }
    }

    public void setTags(List<TagDBModel> tags) {
        // Refills the existing list in place rather than swapping the reference, then redraws
        // every row.
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }
}
