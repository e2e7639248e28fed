/*
 * Shared base for the keyboard's popup windows: it measures the screen, builds a PopupWindow
 * around an inflated layout with a grid, and places the popup above a pressed key. Subclasses call
 * setupPopup from their constructors and then fill gridView with their own adapter. While the
 * popup is open it forwards key events to the attached TerminalView and closes on Back. When it is
 * dismissed, the key that opened it is reset to its default state.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePopup {

    /**
     * Static, so every popup shares these values and each new popup's constructor overwrites them.
     */
    protected static float density;
    protected static int screenWidth;
    protected static int bottomLimit;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected GridView gridView;
    protected Context context;
    /**
     * Filled by subclasses; MoreKeysPopup replaces it with the list passed to its constructor.
     */
    protected List<String> keys;

    protected Point offset;
    /**
     * The key that opened the popup, which is reset when the popup is dismissed.
     */
    protected KeyTextView keyTextView;

    protected TerminalView terminalView;
    protected String terminalStyle;

    public BasePopup(Context context) {
        keys = new ArrayList<>();
        offset = new Point();
        this.context = context;
        loadTerminalStyle();
        initScreenMetrics();
    }

    private void loadTerminalStyle() {
        AppSharedPreferences prefs = AppSettings.getInstance().getSharedPreferences();
        terminalStyle = prefs.getString("terminal_style_setting", "Material Light");
    }

    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        Rect rect = new Rect();
        // The context must be an Activity, or this cast throws.
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Bottom of the visible window frame minus one 38 dp key height, e.g. 2000 px at density 2
        // gives 1924.
        bottomLimit = (int) (rect.bottom - 38 * density);
    }

    protected void setupPopup(int width, int height, int layoutId) {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setTouchable(true);
        // Subclasses switch this to INPUT_METHOD_NEEDED in show() before display.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Only the exact style "Material Light" selects the light background; any other value
        // selects the dark one.
        if(terminalStyle.equals("Material Light")) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.keyboard_popup_panel_trans_background_light));
        } else {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.keyboard_popup_panel_trans_background_dark));
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(layoutId, null);
        popupWindow.setContentView(contentView);

        // The layout passed in must contain grid_view_keys, because every subclass's setupKeys
        // uses gridView.
        gridView = (GridView) contentView.findViewById(R.id.grid_view_keys);

        setupDismissListener();

        // Makes the content view focusable in touch mode so the key listener below can receive key
        // events while the popup is open.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup but is still forwarded to the terminal below, and every
                // event is consumed because the method returns true.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                    dismissPopup();
                // Forward every key event to the terminal
                if(terminalView != null)
                    terminalView.dispatchKeyEvent(event);
                return true;
            }
        });
    }

    public void dismissPopup() {
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void setupDismissListener() {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(keyTextView != null) {
                    keyTextView.setDefaultInitial();
                }
            }
        });
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setTerminalView(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    public void show(View v) {
        // The view must be a KeyTextView, or this cast throws.
        keyTextView = (KeyTextView) v;
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        Rect targetRect = new Rect(position[0], position[1], position[0] + v.getWidth(), position[1] + v.getHeight());
        // Place the popup right above the pressed key
        offset.x = targetRect.left;
        // The popup's bottom edge meets the key's top edge, e.g. a key at y=1500 with a popup 228
        // px tall gives y=1272.
        offset.y = targetRect.top - popupWindow.getHeight();
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offset.x, offset.y);
    }
}
