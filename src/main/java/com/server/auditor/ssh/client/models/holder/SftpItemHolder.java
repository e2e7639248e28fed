/*
 * Binds SFTP file entries into list rows. The constructor looks up three extra footer text views
 * and makes them visible. bindItem picks the icon and header text from the entry's name and type.
 * bindFooters either fills the footer row from the model's numbered parts or hides the whole
 * footer container.
 */
package com.server.auditor.ssh.client.models.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.searchview.FileIconProvider;
import com.server.auditor.ssh.client.transfer.SftpTransferController;
import com.server.auditor.ssh.client.ui.holders.BaseHostViewHolder;

import app.sftp.model.SftpFileModel;

public class SftpItemHolder extends BaseHostViewHolder<SftpFileModel> {
    public SftpItemHolder(View itemView, HostGroupItemCallback callback) {
        super(itemView, callback);
        footer1Text = itemView.findViewById(R.id.footer1_text);
        footer1Text.setVisibility(View.VISIBLE);
        footer2Text = itemView.findViewById(R.id.footer2_text);
        footer2Text.setVisibility(View.VISIBLE);
        footer3Text = itemView.findViewById(R.id.footer3_text);
        footer3Text.setVisibility(View.VISIBLE);
    }

    private TextView footer1Text;
    private TextView footer2Text;
    private TextView footer3Text;


    @Override
    protected void bindItem(SftpFileModel model, boolean isItemMenuEnabled) {
        // Symlinks get the folder icon just like directories; any other entry is given an icon
        // looked up from its file name.
        if(model.isDirectory() || model.isSymlink()) {
            getIconImage().setImageResource(R.drawable.ic_folder_sftp);
        } else {
            int iconId = FileIconProvider.getIconResource(itemView.getContext(), model.getName());
            getIconImage().setImageResource(iconId);
        }

        // The "." entry replaces the icon chosen above with a sync drawable and shows a refresh
        // label instead of its name; ".." and every other name are shown unchanged.
        switch (model.getName()){
            case ".":
                getIconImage().setImageResource(android.R.drawable.ic_popup_sync);
                getHeaderText().setText(R.string.refresh);
                break;
            case "..":
                getHeaderText().setText(model.getName());
                break;
            default:
                getHeaderText().setText(model.getName());
                break;
        }
        // Middle ellipsis keeps both the start and the end of a long name, including its
        // extension, visible.
        getHeaderText().setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    public void bindFooters(SftpFileModel model, boolean isFooterEnabled, boolean isViewActionsEnabled) {
        // The footer shows only when it is enabled and part 0 is non-empty; otherwise its parent
        // container is set to GONE so the row takes no footer space.
        if (isFooterEnabled && !TextUtils.isEmpty(model.getPart(0))) {
            ((View) getFooterText().getParent()).setVisibility(View.VISIBLE);
            getFooterText().setText(model.getPart(0));
            footer1Text.setText(model.getPart(1));
            long longSize  = 0;
            try {
                // Part 2 is read as a byte count, and any parse failure, including a null part,
                // leaves the count at 0. For example, "2048" is formatted by the transfer
                // controller, while "abc" gives 0.
                longSize = Long.parseLong(model.getPart(2));
            }catch (Exception exc){
                // size stays 0 when the part is not a number
            }
            // A zero size and an unparseable size both produce an empty size label rather than
            // "0".
            if(longSize != 0) {
                footer2Text.setText(
                        SftpTransferController.formatFileSize(
                                longSize, true));
            }else
                footer2Text.setText("");

            footer3Text.setText(model.getPart(3));
        } else {
            ((View) getFooterText().getParent()).setVisibility(View.GONE);
        }

        // Focus is requested whenever view actions are enabled, whether or not the footer is
        // shown.
        if (isViewActionsEnabled) {
            itemView.requestFocus();
        }
    }
}
