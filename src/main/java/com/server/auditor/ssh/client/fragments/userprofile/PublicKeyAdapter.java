/*
 * Shows each team member's public key status as a RecyclerView list. Each row gets the member's
 * user, a status text and, when no key has arrived yet, the notification icon. Rows are inflated
 * from member_public_key_layout into plain PublicKeyViewHolder instances and filled in
 * onBindViewHolder from the list given to the constructor.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PublicKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's own list rather than a copy, so changes made by the caller or through
     * getPublicKeys appear once the adapter is notified.
     */
    private final ArrayList<TeamMemberPublicKey> publicKeys;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "p0");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.member_public_key_layout, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(p0.context).inflate(\n                R.layout.member_public_key_layout,\n                p0,\n                false\n            )");
        return new PublicKeyViewHolder(view);
    }

    public final ArrayList<TeamMemberPublicKey> getPublicKeys() {
        return this.publicKeys;
    }

    @Override
    public int getItemCount() {
        return this.publicKeys.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        String status;
        Intrinsics.checkNotNullParameter(holder, "p0");
        ((AppCompatTextView) holder.itemView.findViewById(ViewIds.member_email)).setText(this.publicKeys.get(i).getUser());
        ((ImageView) holder.itemView.findViewById(ViewIds.send_notification_email)).setVisibility(8);
        AppCompatTextView appCompatTextView = (AppCompatTextView) holder.itemView.findViewById(ViewIds.status_text);
        // A missing key is checked before the team-key flag, so a member with no key reads
        // "Waiting for a public key" and gets the icon (0 is View.VISIBLE) whatever the flag says.
        if (this.publicKeys.get(i).getPublicKey() == null) {
            ((ImageView) holder.itemView.findViewById(ViewIds.send_notification_email)).setVisibility(0);
            status = "Waiting for a public key";
        } else if (this.publicKeys.get(i).getHasTeamKey()) {
            status = "Approved";
        } else if (!this.publicKeys.get(i).getHasTeamKey()) {
            status = "Confirm public key";
        } else {
            ((ImageView) holder.itemView.findViewById(ViewIds.send_notification_email)).setVisibility(0);
            status = "Not initialized properly";
        }
        appCompatTextView.setText(status);
    }

    public PublicKeyAdapter(ArrayList<TeamMemberPublicKey> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.publicKeys = items;
    }

    // Bit 0 of the mask means the list was left out and an empty one is used.
    public PublicKeyAdapter(ArrayList list, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new ArrayList() : list);
    }
}
