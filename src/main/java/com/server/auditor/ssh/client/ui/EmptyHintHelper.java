/*
 * Drives the empty-state views of a grid: a container, a hint text inside it, an optional "no team
 * snippets" text and an optional search-result line. bindView takes the container and looks up the
 * hint and team-snippets views in it; the hint string and search line are supplied through
 * setters. updateVisibility shows the container only when the list is empty and no query is typed,
 * applies the same rule to the team-snippets text when asked to, and then refreshes the texts. The
 * hint gets its first "+" drawn as an icon, and the search line colours the query green over a
 * theme-dependent base colour.
 */
package com.server.auditor.ssh.client.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public final class EmptyHintHelper {

    /**
     * Format string for the search line, filled with the query text.
     */
    private final int emptyHintResId = R.string.empty_hint_search;

    /**
     * May stay null; then the grid hint keeps whatever text it had.
     */
    private Integer hintResId;
    private TextView searchTextView;
    private TextView gridHintView;
    private TextView noTeamSnippetsView;
    private View rootView;

    public final Integer getHintResId() {
        return this.hintResId;
    }

    /**
     * A null view clears only the container; the hint and team-snippets views found by an earlier
     * call stay in place.
     */
    public final void bindView(@Nullable View view) {
        if (view != null) {
            this.gridHintView = view.findViewById(R.id.grid_empty_hint);
            // Goes through the setter, so a later setNoTeamSnippetsView call replaces this lookup.
            this.setNoTeamSnippetsView((TextView) view.findViewById(R.id.no_team_snippets_text));
        }

        this.rootView = view;

    }

    public final void setHintResId(@Nullable Integer hintResId) {
        this.hintResId = hintResId;
    }

    public final void setSearchView(@Nullable TextView searchTextView) {
        this.searchTextView = searchTextView;
    }

    public final void setNoTeamSnippetsView(@Nullable TextView noTeamSnippetsView) {
        this.noTeamSnippetsView = noTeamSnippetsView;
    }

    public final void updateVisibility(boolean isEmpty, boolean hasNoTeamSnippetsView, @Nullable String queryText) {
        View rootView = this.rootView;
        if (rootView != null) {
            // Hidden when there are items or a query is typed; for example, an empty list with
            // query "ab" hides it.
            if (!isEmpty || !TextUtils.isEmpty((CharSequence) queryText)) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
            }

            // Texts are only refreshed while a container is bound, so the search line is untouched
            // otherwise.
            this.applyText(isEmpty, queryText);
        }

        // This block runs whether or not a container is bound; passing false always hides the
        // team-snippets text.
        if (hasNoTeamSnippetsView) {
            TextView noTeamSnippetsView = this.noTeamSnippetsView;
            if (noTeamSnippetsView != null) {
                if (!isEmpty || !TextUtils.isEmpty((CharSequence) queryText)) {
                    noTeamSnippetsView.setVisibility(View.GONE);
                } else {
                    noTeamSnippetsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            TextView noTeamSnippetsView2 = this.noTeamSnippetsView;
            if (noTeamSnippetsView2 != null) {
                noTeamSnippetsView2.setVisibility(View.GONE);
            }
        }

    }

    private void applyText(boolean isEmpty, String queryText) {
        TextView gridHintView = this.gridHintView;
        // With a query present the hint is left unchanged.
        if (gridHintView != null && TextUtils.isEmpty((CharSequence) queryText)) {
            Integer textResId = this.getHintResId();
            if (textResId != null) {
                int resId = textResId.intValue();
                SpannableString spannableString = new SpannableString(gridHintView.getContext().getString(resId));
                // Show the "+" of the hint as a plus icon.
                if (spannableString.toString().contains("+")) {
                    // Only the first "+" is swapped; in "Tap + to add" it sits at index 4, so the
                    // icon covers [4, 5). The value 1 is ImageSpan's baseline alignment.
                    int foundPlusIndex = spannableString.toString().indexOf("+");
                    spannableString.setSpan(new ImageSpan(gridHintView.getContext(), R.drawable.ic_green_plus_small_padding, 1), foundPlusIndex, foundPlusIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                gridHintView.setText((CharSequence) spannableString, TextView.BufferType.SPANNABLE);
            }
        }

        TextView searchTextView = this.searchTextView;
        if (searchTextView != null) {
            if (!TextUtils.isEmpty((CharSequence) queryText) && isEmpty) {
                searchTextView.setVisibility(View.VISIBLE);
                SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(searchTextView.getContext().getString(this.emptyHintResId, queryText));
                // The query is highlighted from after the first quote up to the last character.
                int indexOf = spanStringBuilder.toString().indexOf('\'') + 1;
                // For a formatted text such as "No match 'ab'", the quote at 9 gives start 10 and
                // end 12, so "ab" is green and the closing quote keeps the base colour. With no
                // quote the start becomes 0.
                int end = spanStringBuilder.length() - 1;
                ForegroundColorSpan searchQueryForegroundSpan = new ForegroundColorSpan(ContextCompat.getColor(searchTextView.getContext(), R.color.palette_green));
                ForegroundColorSpan whiteStringForegroundSpan;
                // Theme type 0 uses black base text, any other value white.
                if (AppSettings.getInstance().getThemeType() == 0) {
                    whiteStringForegroundSpan = new ForegroundColorSpan(ContextCompat.getColor(searchTextView.getContext(), R.color.palette_black));
                } else {
                    whiteStringForegroundSpan = new ForegroundColorSpan(ContextCompat.getColor(searchTextView.getContext(), R.color.palette_white));
                }

                spanStringBuilder.setSpan(whiteStringForegroundSpan, 0, spanStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Set after the base span so the green colour wins over the query range.
                spanStringBuilder.setSpan(searchQueryForegroundSpan, indexOf, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                searchTextView.setText((CharSequence) spanStringBuilder, TextView.BufferType.SPANNABLE);
            } else {
                searchTextView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shared instance of a nested class that has no members.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {

        }
    }

}
