/*
 * Shows a list of invited member emails, each with a result message and a ProgressWheel whose
 * colour and motion follow the item's progressType. The adapter owns an ArrayList that callers
 * reach through getItems and change directly. The adapter never calls a notify method itself, so
 * whoever changes the list must tell the RecyclerView. Stable ids come from each item's itemId, so
 * those ids must be unique within the list.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.navigation.InviteMemberViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InviteMemberAdapter extends RecyclerView.Adapter<InviteMemberViewHolder> {
    public static final Companion Companion = new Companion(null);
    private final ArrayList<InviteMemberItem> items = new ArrayList<>();
    private InviteMemberViewHolder lastHolder;

    public InviteMemberAdapter() {
        setHasStableIds(true); //has stable id
    }

    /**
     * Returns the live list, not a copy: additions, removals and item updates made through it show
     * up on the next bind.
     */
    public final ArrayList<InviteMemberItem> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(InviteMemberViewHolder holder, int position) {
        InviteMemberItem inviteMemberItem = this.items.get(position);
        InviteMemberItem inviteMemberItem2 = inviteMemberItem;
        ((AppCompatTextView) holder.itemView.findViewById(ViewIds.member_email)).setText(inviteMemberItem2.getEmail());
        ((AppCompatTextView) holder.itemView.findViewById(ViewIds.result_message)).setText(inviteMemberItem2.getMessage());
        // A progressType of 0 makes the wheel spin in blue, 1 fills it at once in red, and 2 fills
        // it at once in green. Any other value sets only the two texts and leaves the wheel
        // untouched.
        int progressType = inviteMemberItem2.getProgressType();
        if (progressType != 0) {
            if (progressType != 1) {
                if (progressType == 2) {
                    // The colour is looked up through the application context from
                    // TermiusApplication, not through the holder's own view context.
                    Context context = TermiusApplication.getAppContext();
                    ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).setBarColor(ContextCompat.getColor(context, R.color.palette_green));
                    ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).setInstantProgress(1.0f);
                }
            } else {
                Context context = TermiusApplication.getAppContext();
                ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).setBarColor(ContextCompat.getColor(context, R.color.palette_red));
                ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).setInstantProgress(1.0f);
            }
        } else {
            Context context = TermiusApplication.getAppContext();
            ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).setBarColor(ContextCompat.getColor(context, R.color.palette_blue));
            ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).spin();
        }
    }

    @Override
    public InviteMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.invite_member_with_progress_item_layout,
                parent,
                false
        );
        InviteMemberViewHolder inviteMemberViewHolder = new InviteMemberViewHolder(view);
        lastHolder = inviteMemberViewHolder;
        return inviteMemberViewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Needed because the constructor turns on stable ids: RecyclerView matches rows across data
     * changes by this id, so two items with the same itemId would be treated as one row.
     */
    @Override
    public long getItemId(int i) {
        return this.items.get(i).getItemId();
    }

    /**
     * Has no members; the constructor taking a DefaultConstructorMarker only forwards to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
