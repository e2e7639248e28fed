/*
 * Shows the hint for an empty list and, while a search returns nothing, a line echoing the query.
 * bindView stores the container and finds the hint text inside it, setTextResId picks the hint
 * string and setSearchView adds an optional search-result line. update decides visibility: the
 * container shows only for an empty list with no query, and the search line only for an empty list
 * with a query. Text is rebuilt on every update, with the first "+" of the hint drawn as an icon
 * and the query coloured green over a theme-dependent base colour.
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

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class EmptyHintController {

    private View container;
    private TextView hintView;
    private TextView searchTextView;
    /**
     * Starts at 0, which is not a string id, so it must be set before update runs with an empty
     * query.
     */
    private int textResId;
    private final int defaultTextResId = R.string.empty_hint_search;

    public void bindView(View view) {
        container = view;
        hintView = view.findViewById(R.id.empty_hint);
    }

    public void setTextResId(int resId) {
        textResId = resId;
    }

    public void setSearchView(TextView searchView) {
        searchTextView = searchView;
    }

    public void update(boolean isEmpty, String queryText) {
        // Without bindView nothing happens here, not even the search line, since applyText is only
        // reached through this branch.
        if (container != null) {
            if (isEmpty && TextUtils.isEmpty(queryText)) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
            // Runs for both visibility outcomes so the search line is shown or hidden even when
            // the container is hidden.
            applyText(isEmpty, queryText);
        }
    }

    private void applyText(boolean isEmpty, String queryText) {
        if (hintView != null) {
            // With a query present the hint text is left as it was; only the search line changes.
            if (TextUtils.isEmpty(queryText)) {
                SpannableString searchString = new SpannableString(hintView.getContext().getString(textResId));
                // Show the "+" of the hint as a plus icon.
                if (searchString.toString().contains("+")) {
                    // Only the first "+" is replaced; for "Tap + to add" the index is 4 and the
                    // icon covers [4, 5). The value 1 is ImageSpan's baseline alignment.
                    int foundPlusIndex = searchString.toString().indexOf("+");
                    searchString.setSpan(
                            new ImageSpan(hintView.getContext(), R.drawable.ic_green_plus_small_padding, 1),
                            foundPlusIndex,
                            foundPlusIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                hintView.setText(searchString);
            }
        }

        if (searchTextView != null) {
            if (!TextUtils.isEmpty(queryText) && isEmpty) {
                searchTextView.setVisibility(View.VISIBLE);
                // The query is passed as the format argument of the search string resource.
                SpannableStringBuilder builder = new SpannableStringBuilder(searchTextView.getContext().getString(R.string.empty_hint_search, queryText));
                // The query is highlighted from after the first quote up to the last character.
                int start = builder.toString().indexOf('\'') + 1;
                // For a formatted text such as "No match 'ab'", the quote at index 9 gives start
                // 10 and end 12, colouring "ab" but not the closing quote. Without any quote,
                // indexOf gives -1, so start is 0 and all but the last character is coloured.
                int end = builder.length() - 1;
                ForegroundColorSpan searchQueryForegroundSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(
                                searchTextView.getContext(),
                                R.color.palette_green)
                );

                ForegroundColorSpan whiteStringForegroundSpan;
                // Theme type 0 gets black base text; any other value gets white.
                if (AppSettings.getInstance().getThemeType() == 0) {
                    whiteStringForegroundSpan = new ForegroundColorSpan(
                            ContextCompat.getColor(
                                    searchTextView.getContext(),
                                    R.color.palette_black)
                    );
                } else {
                    whiteStringForegroundSpan = new ForegroundColorSpan(
                            ContextCompat.getColor(
                                    searchTextView.getContext(),
                                    R.color.palette_white)
                    );
                }

                // The base colour covers the whole text and is set before the query colour, so the
                // green span applied later wins over the query range.
                builder.setSpan(
                        whiteStringForegroundSpan,
                        0,
                        builder.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );

                builder.setSpan(
                        searchQueryForegroundSpan,
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );

                searchTextView.setText(builder);
            } else {
                // Hidden whenever the list has items or the query is empty.
                searchTextView.setVisibility(View.GONE);
            }
        }
    }
}
