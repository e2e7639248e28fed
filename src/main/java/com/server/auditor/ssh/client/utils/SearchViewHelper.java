/*
 * Builds a SearchView for a menu item and recolors its inner views. The constructor installs the
 * view as the item's action view and collapses the item if it was already expanded, so it starts
 * closed. Listeners and colors are applied later through the other methods, which reach the inner
 * widgets with ViewFinder.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class SearchViewHelper {
    private MenuItemImpl menuItem;
    private SearchView searchView;

    public SearchViewHelper(Context context, MenuItemImpl menuItem) {
        searchView = new SearchView(context);
        this.menuItem = menuItem;
        this.menuItem.setActionView(searchView);
        searchView.setQueryHint("Search...");
        if (this.menuItem.isActionViewExpanded()) {
            this.menuItem.collapseActionView();
        }
    }

    public void applyHintTextColor() {
        // Resolves search_text_color from the search view's own theme and passes the resulting
        // color value to applyColors.
        int searchTextColor = ThemeUtils.resolveThemeColor(searchView.getContext(), R.attr.search_text_color);
        applyColors(searchTextColor);
    }

    public void setExpandListener(MenuItem.OnActionExpandListener expandListener) {
        menuItem.setOnActionExpandListener(expandListener);
    }

    public void setQueryTextListener(SearchView.OnQueryTextListener textListener) {
        searchView.setOnQueryTextListener(textListener);
    }

    /**
     * colorId is a color value, not a resource id, since it goes straight to setTextColor. Image
     * views get black in theme 0 and white in any other theme. Every TextView, including EditText
     * subclasses, gets colorId.
     */
    public void applyColors(int colorId) {
        int theme = AppSettings.getInstance().getColorTheme();
        int linkTextColor = theme == 0 ? Color.BLACK : Color.WHITE;
        for (EditText text : ViewFinder.findViewsByClass(searchView, EditText.class)) {

        }

        for (ImageView text : ViewFinder.findViewsByClass(searchView, ImageView.class)) {
            text.setColorFilter(linkTextColor, PorterDuff.Mode.SRC_ATOP);
        }

        for (TextView text : ViewFinder.findViewsByClass(searchView, TextView.class)) {
            text.setTextColor(colorId);
        }
    }
}
