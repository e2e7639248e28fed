/*
 * A hint row that shows the given text with the part after the prefix in italics and the prefix
 * highlighted. isHint makes the adapter draw it with the hint layout, and matches keeps it in
 * every filtered list.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.server.auditor.ssh.client.utils2.DrawableTinter;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.TextHighlighter;

class PrefixSuggestionItem extends SuggestionItem {

    private final String prefix;

    PrefixSuggestionItem(String text, int textResId, String prefix) {
        super(textResId, "");

        Spannable suggestionWithSpan = new SpannableString(text);

        // Example: text ls -la with prefix ls puts the characters from index 2 to the end in
        // italics. Text that does not start with the prefix gets no italics.
        if (text.startsWith(prefix)) {
            suggestionWithSpan.setSpan(new StyleSpan(Typeface.ITALIC), prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The prefix is the only highlight token, so the highlighting follows the prefix and not
        // the tokens the adapter passes in.
        setText(TextHighlighter.joinAndHighlight(new String[]{prefix}, "", 1, suggestionWithSpan));

        this.prefix = prefix;
    }

    @Override
    public String getTitle() {
        return prefix;
    }

    @Override
    public CharSequence getHighlightedTitle(String[] tokens) {
        return getText();
    }

    @Override
    public boolean matches(String constraint) {
        return true;
    }

    @Override
    public Connection getConnection() {
        return null;
    }

    @Override
    public CharSequence getSubtitle(String[] tokens, boolean showAlias) {
        return "";
    }

    @Override
    public DrawableTinter getIcon() {
        return null;
    }

    @Override
    public boolean isHint() {
        return true;
    }
}
