/*
 * A fixed suggestion with an icon from a resource id and no connection. It matches every query, so
 * it stays visible while filtering.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import com.server.auditor.ssh.client.utils2.DrawableTinter;
import com.server.auditor.ssh.client.models.connections.Connection;

public class IconSuggestionItem extends SuggestionItem {

    private final int iconResId;
    private final String text;

    public IconSuggestionItem(String title, int iconResId, Integer textResId, String text) {
        // The title argument becomes the item's display text through the base class, while the
        // text argument is what getTitle returns.
        super(textResId, title);
        this.iconResId = iconResId;
        this.text = text;
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    public DrawableTinter getIcon() {
        // Builds a new tinter on each call.
        return new DrawableTinter(iconResId);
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
}
