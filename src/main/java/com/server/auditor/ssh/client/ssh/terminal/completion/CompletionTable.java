/*
 * Drives a three-row TableLayout that shows completion candidates, highlights the typed prefix,
 * and passes row clicks and focus moves to the caller. setTheme must come before bindTable, which
 * resolves the colors and looks up the rows. refreshRows then fills one row per item in the shared
 * items list. Keyboard navigation uses focusNext, focusPrevious and clickFocused. A click on a row
 * reports its index to the ItemClickListener.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import java.util.List;

import app.completion.Candidate;

public class CompletionTable {

    /**
     * Shared with the caller; refreshRows reads the list as it stands at that moment.
     */
    private List<Candidate> items;
    private TableRow[] rows;
    private TextView[] texts;
    private TableLayout table;
    /**
     * Number of leading characters drawn bold in the highlight color.
     */
    private int prefixLength = 0;
    private String theme = "Material Light";
    private int textColor = 0;
    private int highlightColor = 0;

    private ItemClickListener listener;

    public CompletionTable(List<Candidate> items) {
        this.items = items;
    }

    private void notifyRowClick(int position, View row) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private void updateRow(int i) {
        Candidate item = getItem(i);
        Spannable spanText = new SpannableString(item.toString());
        // Example: a prefix of 3 on "git status" highlights "git". A candidate shorter than the
        // prefix gets no highlight.
        if (spanText.length() >= prefixLength) {
            spanText.setSpan(
                    new ForegroundColorSpan(highlightColor),
                    0, prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spanText.setSpan(
                    new StyleSpan(Typeface.BOLD), 0, prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        rows[i].setVisibility(View.VISIBLE);

        texts[i].setText(spanText);
        texts[i].setTextColor(textColor);


        // Candidates with a remote id replace the spanned text with a plain "Snippet: " label, so
        // they lose the prefix highlight.
        if (item.hasRemoteId()) {
            texts[i].setText(String.format("Snippet: %s", item.toString()));
        }

        // The index is captured in the lambda, so a click reports the item position, which equals
        // the row position.
        rows[i].setOnClickListener((View view) -> {
            notifyRowClick(i, view);
        });
    }

    public void clickFocused() {
        View focused = table.getFocusedChild();
        // performClick fires the row listener set in updateRow, so the item click listener
        // receives the focused item's index.
        if (focused != null) focused.performClick();
    }

    public Candidate getItem (int pos) {
        return items.get(pos);
    }

    public boolean hasFocusedChild() {
        return table.getFocusedChild() != null;
    }

    public void bindTable(TableLayout table) {
        if (theme.equals("Material Light")) {
            highlightColor = ContextCompat.getColor(table.getContext(), R.color.additional_keyboard_btn_text_color_light);
            textColor = ContextCompat.getColor(table.getContext(), R.color.palette_black_5);
        } else {
            highlightColor = ContextCompat.getColor(table.getContext(), R.color.additional_keyboard_btn_text_color_dark);
            // Both themes use the same body text color; only the highlight color differs.
            textColor = ContextCompat.getColor(table.getContext(), R.color.palette_black_5);
        }
        this.table = table;

        // Fixed at three rows, matching row1 to row3 in the layout.
        rows = new TableRow[3];
        texts = new TextView[3];

        rows[0] = (TableRow) this.table.findViewById(R.id.row1);
        rows[1] = (TableRow) this.table.findViewById(R.id.row2);
        rows[2] = (TableRow) this.table.findViewById(R.id.row3);

        texts[0] = (TextView) this.table.findViewById(R.id.row1_text1);
        texts[1] = (TextView) this.table.findViewById(R.id.row2_text1);
        texts[2] = (TextView) this.table.findViewById(R.id.row3_text1);

        this.table.requestFocus();
    }

    public void refreshRows () {

        for (TableRow r : rows) {
            r.setVisibility(View.GONE);
        }

        // Item i is drawn in row i, so items must hold at most three entries. Rows beyond the item
        // count stay hidden from the loop above.
        for ( int i = 0; i < items.size(); i++) {
            updateRow(i);
        }

        if (table.getFocusedChild() != null) table.requestFocus();
    }

    public void focusNext() {
        View focused = table.getFocusedChild();
        View next;
        // With nothing focused, both directions start at the first row. When focusSearch returns
        // null at an edge, focus stays where it is.
        if (focused == null) {
            next = table.getChildAt(0);
            next.requestFocus();
        } else {
            next = focused.focusSearch(View.FOCUS_DOWN);
            if (next != null) next.requestFocus();
        }
    }

    public void focusPrevious() {
        View focused = table.getFocusedChild();
        View next;
        if (focused == null) {
            next = table.getChildAt(0);
            next.requestFocus();
        } else {
            next = focused.focusSearch(View.FOCUS_UP);
            if (next != null) next.requestFocus();
        }
    }

    public void requestTableFocus() {
        table.requestFocus();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public void setPrefixLength(int prefix) {
        prefixLength = prefix;
    }

    public void setTheme (String textStyle) {
        theme = textStyle;
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
