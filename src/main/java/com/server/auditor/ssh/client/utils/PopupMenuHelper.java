/*
 * Shows popup menus styled by the app's chosen color theme. The stored context is wrapped with the
 * theme from AppSettings on each call, so a theme change applies to the next popup.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.server.auditor.ssh.client.app.AppSettings;

public class PopupMenuHelper {
    private Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    public void showPopupMenu(int menuRes, View source, PopupMenu.OnMenuItemClickListener itemClickListener) {
        int theme = AppSettings.getInstance().getColorTheme();
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, theme);

        // Gravity.TOP aligns the popup with the top of the anchor view. The menu is inflated and
        // the listener attached before show, so the items exist when the popup appears.
        PopupMenu popup = new PopupMenu(wrapper, source, Gravity.TOP);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuRes, popup.getMenu());
        popup.setOnMenuItemClickListener(itemClickListener);
        popup.show();
    }
}
