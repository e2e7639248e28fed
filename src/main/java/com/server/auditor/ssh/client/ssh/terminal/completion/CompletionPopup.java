/*
 * Shows the completion table in a PopupWindow placed next to the terminal cursor. The constructor
 * inflates the layout, colors it from the stored terminal style and binds the table's rows. show
 * records the cursor's horizontal pixel position, the popup height and the terminal view, then
 * hands off to positionPopup. positionPopup puts the popup under the cursor, or above it when it
 * would run into the extended keyboard strip. On first display it registers a global layout
 * listener, so later layout passes move the popup along with the cursor. show must run before
 * positionPopup can work, since terminalView is null until show sets it.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.valmenex.terminal.utils.TerminalGeometry;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorageHolder;

import app.terminal.emulator.TerminalEmulator;
import app.terminal.settings.TerminalSettings;

public class CompletionPopup {

    private PopupWindow popupWindow;
    private Activity activity;
    private CompletionTable table;
    /**
     * Last vertical screen position used. Each reposition compares against it, so update is called
     * only when the popup has to move up or down.
     */
    private int anchorY;
    /**
     * Pixel height estimated in show from the row count, not measured from the laid-out popup.
     */
    private int popupHeight;
    private int popupX;
    private float density;
    private TerminalView terminalView;


    public CompletionPopup(Activity context, CompletionTable completionTable) {
        activity = context;
        table = completionTable;
        // The theme must reach the table before bindTable below, because bindTable picks its
        // colors from it.
        String textStyle = AppStorageHolder.getInstance().getPreferences().getString("terminal_style_setting", "Material Light");
        table.setTheme(textStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.completion_popup_layout, null);

        LinearLayout tableRoot = (LinearLayout) rootLayout.findViewById(R.id.completion_window_root);

        LinearLayout popupLayout = new LinearLayout(activity);
        popupLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Any stored style other than the exact "Material Light" string gets the dark background.
        if (textStyle.equals("Material Light")) {
            tableRoot.setBackgroundResource(R.color.additional_keyboard_btn_pressed_color_light);
        } else {
            tableRoot.setBackgroundResource(R.color.additional_keyboard_background_color_dark);
        }

        // created with width 1, then switched to wrap content
        popupWindow  = new PopupWindow(
            popupLayout, 1, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        loadDensity(context);
        popupLayout.addView(rootLayout);

        TableLayout tableLayout = (TableLayout) tableRoot.findViewById(R.id.completion_table);
        table.bindTable(tableLayout);
    }

    /**
     * density turns the dp-based sizes used in positionPopup and show into pixels.
     */
    private void loadDensity(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        this.density = metrics.density;
    }

    private void addLayoutListener(){
        terminalView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass of the terminal, such as a resize when the soft keyboard opens,
                // re-runs positioning while the popup is visible.
                if (popupWindow != null && popupWindow.isShowing()) positionPopup();
            }
        });
    }

    private void positionPopup() {
        //get terminal position on screen
        Rect displayFrame = new Rect();

        terminalView.getGlobalVisibleRect(displayFrame);

        // Cursor coordinates are built in screen pixels: the visible frame top, plus the view's
        // top padding, plus the emulator's cursor row offset.
        int terminalContentTop = displayFrame.top + terminalView.getPaddingTop();

        //get size of row on terminal
        int cursorHeight = terminalView.getTerminalSession().getEmulator().getFontHeight();
        //get current cursor position on screen
        int cursorTop = terminalContentTop + terminalView.getTerminalSession().getEmulator().getCursorPixelY();
        int cursorBottom = cursorHeight + cursorTop;

        // extended keyboard widget height
        float extendedKeyboardHeight = 38 * density;

        //draw popup below the cursor, or above it when there is no room below
        int y = cursorBottom;
        // Example: frame bottom 1000 and density 3, so 114 px are reserved. With cursorTop 600,
        // cursorBottom 640 and popupHeight 297, 640 + 297 = 937 exceeds 886, so y becomes 600 -
        // 297 = 303 and the popup sits above the cursor.
        if (y + popupHeight > displayFrame.bottom - extendedKeyboardHeight) {
            y = cursorTop - popupHeight;
        }

        int margin = (int) activity.getResources().getDimension(R.dimen.popup_table_layout_margin);
        // When the popup is already showing at the same y, neither branch runs and no window call
        // is made.
        if (popupWindow.isShowing() && anchorY != y) {
            // -1 keeps the current size
            popupWindow.update(popupX - margin, y, -1, -1);
        } else if (!popupWindow.isShowing()) {
            // The x position is shifted left by the table layout margin.
            popupWindow.showAtLocation(terminalView, Gravity.NO_GRAVITY, popupX - margin, y);
            //ensure table owns focus
            table.requestTableFocus();
            // The listener is attached only on this path, when the popup goes from hidden to
            // showing.
            addLayoutListener();
        }

        anchorY = y;
    }

    public void dismiss() {
        // Does nothing when the popup is not showing.
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     *
     * @param maxVisibleItems int count of rows popup will display
     * @param terminalView instance of terminalView to extract parameters for positioning
     */
    public void show (int maxVisibleItems, TerminalView terminalView) {
        TerminalEmulator emulator = terminalView.getTerminalSession().getEmulator();
        TerminalSettings settings = emulator.getSettings();

        //Find out cursor position on screen to position completion popup
        this.popupX = TerminalGeometry.scale(emulator.getCursorPosition().x, settings.getCharWidth()) + terminalView.getPaddingLeft();

        //determine popup height including table margin between rows
        int rowHeight = (int) activity.getResources().getDimension(R.dimen.completion_list_item_height);
        // Example: row height 96 px, density 3 and three rows give 96*3 + 3*3 = 297 px. One dp per
        // row is added for the spacing between rows.
        this.popupHeight = (int) (rowHeight * maxVisibleItems + density * maxVisibleItems);
        this.terminalView = terminalView;

        // Width is reset to wrap content on each show, so the window sizes itself to the current
        // rows.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        positionPopup();

    }
}
