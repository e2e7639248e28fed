/*
 * Maps the app's numeric color theme from AppSettings (0 white, 1 dark) onto styles, text colors
 * and menu tints, and resolves theme attributes into color values or resource ids. applyTheme
 * treats any other value as dark. The text and tint helpers leave other values untouched, except
 * updateMenuItemColor, which treats them as dark.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class ThemeUtils {

    /**
     * resolveRefs true follows attribute references to the final value, and data holds the color
     * for color attributes. A null context yields 0.
     */
    public static int resolveThemeColor(Context context, final int attribute) {
        if (context != null) {
            TypedValue typedValue = new TypedValue();

            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(attribute, typedValue, true);
            return typedValue.data;
        }
        return 0;
    }

    /**
     * Same lookup, but returns the referenced resource id instead of the data value. A null
     * context yields 0.
     */
    public static int resolveThemeResourceId(Context context, final int attribute) {
        if (context != null) {
            TypedValue typedValue = new TypedValue();

            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(attribute, typedValue, true);
            return typedValue.resourceId;
        }
        return 0;
    }

    /**
     * Theme 0 gets light grey 1 and theme 1 gets light grey 2; other values leave the view's color
     * as it is.
     */
    public static void setTextColorForTheme(android.content.Context context, TextView textView) {
        switch (AppSettings.getInstance().getColorTheme()) {
            case 0:
                textView.setTextColor(ContextCompat.getColor(context, R.color.palette_light_grey_1));
                break;
            case 1:
                textView.setTextColor(ContextCompat.getColor(context, R.color.palette_light_grey_2));
                break;
        }
    }

    /**
     * Context.setTheme affects only views inflated afterwards, so this must run before the content
     * view is set. Any value other than 0 selects TermiusDark.
     */
    public static void applyTheme(Context context, int theme) {
        switch (theme) {
            case 0:
                context.setTheme(R.style.TermiusWhite);
                break;
            case 1:
                context.setTheme(R.style.TermiusDark);
                break;
            default:
                context.setTheme(R.style.TermiusDark);
                break;
        }
    }

    /**
     * Items with no icon return early. Otherwise the icon is tinted black for theme 0 and white
     * for theme 1.
     */
    public static void tintMenuItemIcon(MenuItem item, boolean result) {
        if (item.getIcon() == null) {
            return;
        }
        switch (AppSettings.getInstance().getColorTheme()) {
            case 0:
                if (result) {
                    item.getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                } else {
                    item.getIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
                break;
            case 1:
                item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    /**
     * Disabled items get a gray icon and title. Enabled ones get black in theme 0 and white
     * otherwise. The title is rewrapped in a SpannableString with one color span covering its full
     * length.
     */
    public static void updateMenuItemColor(MenuItem menuItem) {
        if (!menuItem.isEnabled()) {
            menuItem.getIcon().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            SpannableString spanString = new SpannableString(menuItem.getTitle());
            spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), 0);
            menuItem.setTitle(spanString);
        } else {
            boolean isWhiteTheme = AppSettings.getInstance().getColorTheme() == 0;
            int color = isWhiteTheme ? Color.BLACK : Color.WHITE;
            menuItem.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            SpannableString spanString = new SpannableString(menuItem.getTitle());
            spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
            menuItem.setTitle(spanString);
        }
    }

    /**
     * Walks only the menu's top-level items and skips unsynced_data so that item keeps its own
     * icon color. nightModeOn is passed through as tintMenuItemIcon's result flag.
     */
    public static void tintMenuIcons(Menu menu, boolean nightModeOn) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.unsynced_data) {
                continue;
            }

            ThemeUtils.tintMenuItemIcon(item, nightModeOn);
        }
    }

    /**
     * Display name for a theme value; anything other than 0 or 1 gives "Unknown".
     */
    public static String getThemeName(int currentTheme) {
        switch (currentTheme) {
            case 0:
                return "White";
            case 1:
                return "Dark";
            default:
                return "Unknown";
        }
    }
}
