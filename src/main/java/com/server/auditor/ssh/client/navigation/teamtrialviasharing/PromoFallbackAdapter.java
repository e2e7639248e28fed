/*
 * Shows the same three promo titles and messages as the onboarding cards, in the same card layout.
 * Only position 0 sets an image, taken from a theme attribute. Positions 1 and 2 set only the
 * title and message and leave the image view alone. getItemCount keeps the list at three, and any
 * other position throws IllegalArgumentException.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public final class PromoFallbackAdapter extends RecyclerView.Adapter<PromoViewHolder> {
    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        switch (position) {
            // The first card's image is resolved from a theme attribute of the holder's context,
            // so it changes with the active theme.
            case 0:
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.card_title)).setText(R.string.create_team_promo_first_panel_title);
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.card_message)).setText(R.string.create_team_promo_first_panel_message);
                ((SimpleDraweeView) holder.itemView.findViewById(ViewIds.image)).setActualImageResource(
                        ThemeUtils.resolveThemeResourceId(holder.itemView.getContext(),
                                R.attr.create_team_tablet_promo_item_promo_second_image));
                break;
            case 1:
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.card_title)).setText(R.string.create_team_promo_second_panel_title);
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.card_message)).setText(R.string.create_team_promo_second_panel_message);
                break;
            case 2:
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.card_title)).setText(R.string.create_team_promo_third_panel_title);
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.card_message)).setText(R.string.create_team_promo_third_panel_message);
                break;
            default:
                // Reached only if the item count grows beyond the three positions handled above.
                throw new IllegalArgumentException();

        }
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false, because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.team_trial_via_sharing_onboarding_card_layout,
                parent,
                false
        );
        return new PromoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return 3; // Three cards of promo
    }
}
