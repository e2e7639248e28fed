package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;

import java.util.List;

import app.sftp.model.SftpFileModel;

/**
 * The files of the current SFTP directory. Reads the fragment's own entry list; clicks and long
 * clicks go to the fragment (HostGroupItemCallback) with the item's position.
 */
public class SftpHostAdapter extends SelectableRecyclerAdapter<SftpHostAdapter.FileViewHolder> {

    private final List<SftpFileModel> entries;
    private final HostGroupItemCallback callback;
    private final LayoutInflater inflater;
    private boolean firstItemPending;

    public SftpHostAdapter(Context context, List<SftpFileModel> entries, HostGroupItemCallback callback) {
        this.entries = entries;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    public SftpFileModel getItem(int position) {
        return entries.get(position);
    }

    /** The list was replaced: drop the selected positions that no longer hold an entry. */
    public void removeStaleSelections() {
        for (int position : getSelectedPositions()) {
            if (position >= entries.size()) {
                toggleSelection(position);
            }
        }
    }

    /** The first item ("..") is drawn once the new list arrives. */
    public void setFirstItemPending(boolean firstItemPending) {
        this.firstItemPending = firstItemPending;
    }

    public void setAnimDuration(long duration) {
        setAnimationDuration(duration);
    }

    /** Nothing of this list listens to the preferences. */
    public void unregisterPrefListener() {
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sftp_file_item, parent, false);
        FileViewHolder holder = new FileViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) callback.onItemClick(position, holder);
        });
        itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && callback.onItemLongClick(position, holder);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (position == 0) firstItemPending = false;
        SftpFileModel entry = entries.get(position);
        holder.nameView.setText(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        holder.checkBox.setChecked(isSelected(position));
        holder.checkBox.setVisibility(getSelectedCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder implements com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener {
        final TextView nameView;
        final CheckBox checkBox;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.sftp_file_name);
            checkBox = itemView.findViewById(R.id.sftp_file_checkbox);
        }

        @Override
        public void onResult(boolean isChecked, long uid) {
            checkBox.setChecked(isChecked);
        }
    }
}
