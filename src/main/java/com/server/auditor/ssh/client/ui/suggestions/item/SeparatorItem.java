/*
 * A section header item that carries only a text resource id and a text. matches returns false and
 * isSeparator returns true, so the adapter draws it as a header row. Its content getters throw
 * because the header path reads only the resource id.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import com.server.auditor.ssh.client.utils2.DrawableTinter;
import com.server.auditor.ssh.client.models.connections.Connection;

public class SeparatorItem extends SuggestionItem {

    public SeparatorItem(int textResId, String s) {
        super(textResId, s);
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Connection getConnection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getSubtitle(String[] tokens, boolean showAlias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrawableTinter getIcon() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getHighlightedTitle(String[] tokens) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean matches(String constraint) {
        return false;
    }

    @Override
    public boolean isSeparator() {
        return true;
    }
}
