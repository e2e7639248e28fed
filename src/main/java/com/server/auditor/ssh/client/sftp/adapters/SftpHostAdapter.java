package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.models.holder.SftpItemHolder;

import java.util.List;

import app.sftp.model.SftpFileModel;

/**
 * The files of the current SFTP directory. Reads the fragment's own entry list; its rows (SftpItemHolder) show
 * the file details when the SFTP preferences ask for them, and hand clicks and long clicks to the fragment
 * (HostGroupItemCallback) with the item's position.
 */
public class SftpHostAdapter extends SelectableRecyclerAdapter<SftpItemHolder> {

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
    public SftpItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SftpItemHolder(inflater.inflate(R.layout.sftp_file_item, parent, false), callback);
    }

    @Override
    public void onBindViewHolder(SftpItemHolder holder, int position) {
        if (position == 0) firstItemPending = false;
        SftpFileModel entry = entries.get(position);
        holder.bind(entry, isSelected(position));
        holder.bindFooters(entry, AppSettings.getInstance().getPreferences().getBoolean("more_info_for_files", true), false);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
