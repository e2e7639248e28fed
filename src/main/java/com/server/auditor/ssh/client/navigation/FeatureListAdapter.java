/*
 * A RecyclerView adapter over a list of FeatureItem made by its three factories. Each item's type
 * picks the layout in onCreateViewHolder and what onBindViewHolder fills. Headers set only the
 * title, the basic card binds nothing, and feature rows set title and subtitle and are dimmed when
 * inactive. The list is kept by reference, so whoever changes it must also notify the adapter.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

// The list of TermiusPremiumFeaturesListActivity: section headers, the card of the basic (free) features,
// and one row per premium feature (shown dimmed when the plan that gives it is not active).
public class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.ItemHolder> {

    /**
     * getItemViewType returns an item's type unchanged, so these constants also serve as
     * RecyclerView view-type ids.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BASIC = 1;
    private static final int TYPE_FEATURE = 2;

    /**
     * An immutable row model; the private constructor leaves the static factories as the only way
     * to build one, so each type gets a consistent set of fields.
     */
    public static final class FeatureItem {
        final int type;
        final String title;
        final String subtitle;
        final boolean active;

        private FeatureItem(int type, String title, String subtitle, boolean active) {
            this.type = type;
            this.title = title;
            this.subtitle = subtitle;
            this.active = active;
        }

        public static FeatureItem header(String title) {
            // Headers are created as active; only feature rows read the flag.
            return new FeatureItem(TYPE_HEADER, title, null, true);
        }

        public static FeatureItem basicFeatures() {
            return new FeatureItem(TYPE_BASIC, null, null, true);
        }

        public static FeatureItem feature(String title, String subtitle, boolean active) {
            return new FeatureItem(TYPE_FEATURE, title, subtitle, active);
        }
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<FeatureItem> items;

    public FeatureListAdapter(List<FeatureItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type that is neither header nor basic falls back to the feature layout.
        int layout = viewType == TYPE_HEADER ? R.layout.premium_feature_header_item
                : viewType == TYPE_BASIC ? R.layout.premium_basic_features_item
                : R.layout.premium_feature_item;
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        FeatureItem item = items.get(position);
        if (item.type == TYPE_BASIC) {
            // The basic card's layout holds all of its content, so nothing is bound.
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.premium_title)).setText(item.title);
        if (item.type == TYPE_FEATURE) {
            ((TextView) holder.itemView.findViewById(R.id.feature_subtitle)).setText(item.subtitle);
            // Holders are reused between feature rows, so alpha is set in both cases: 1 for an
            // active feature, 0.5 for an inactive one.
            holder.itemView.setAlpha(item.active ? 1f : 0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
