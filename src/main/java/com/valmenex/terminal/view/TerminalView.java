/*
 * Renders a terminal session's emulator buffer on an Android View and turns hardware keys,
 * soft-keyboard input, taps, swipes, pinches and long presses into terminal input. Key events go
 * from onKey to handleKeyDown, which sends special keys as terminal key codes through
 * handleKeyEvent and encodes every other key into characters that sendChars writes with the
 * current Ctrl/Alt state. Gesture callbacks from TerminalTouchListener and a GestureDetector reach
 * the swipe, tap and zoom methods, while copy mode sends touches to a TextSelectionController
 * instead. Size changes flow from onMeasure through updateSessionSize to resizeSession, which
 * computes rows and columns from the settings' cell metrics. A listener set after construction is
 * handed on to the swipe detector and, once a session exists, to the selection controller.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.valmenex.terminal.utils.TerminalGeometry;
import com.valmenex.terminal.utils.TerminalLinkFinder;
import com.valmenex.terminal.utils.TerminalLog;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.ssh.terminal.TerminalEvents;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;

import app.terminal.core.KeyCode;
import app.terminal.core.KeyEncoder;
import app.terminal.core.MouseEncoder;
import app.completion.CompletionController;
import app.terminal.type.TerminalType;
import app.terminal.emulator.EmulatorListener;
import app.terminal.emulator.TerminalEmulator;
import app.terminal.gesture.GestureHandler;
import app.terminal.gesture.TapCallback;
import app.terminal.gesture.TapGestureListener;
import app.terminal.gesture.TerminalTouchListener;
import app.selection.SelectionListener;
import app.selection.TextSelectionController;
import app.terminal.core.session.TerminalSession;
import app.terminal.settings.ColorScheme;
import app.terminal.settings.TerminalSettings;

/**
 * Provides a basic view that transforms keys and touch events into
 * appropriate characters, modifying them based on current modifiers pressed.
 */
public final class TerminalView extends View implements GestureHandler, View.OnKeyListener, EmulatorListener, TapCallback {

    /**
     * Single instance of the nested Companion holder; its private constructor means no other
     * instance can be made outside this class.
     */
    public static final Companion Companion = new Companion();

    /**
     * Read once at construction; changeFontSize multiplies the size bounds by it and divides the
     * new size by it before passing the value to the session.
     */
    private final float scaledDensity = this.getContext().getResources().getDisplayMetrics().scaledDensity;

    /**
     * True if the view is attached to a window.
     */
    private boolean attached = false;

    /**
     * When true, the characters of the next sendChars call are sent with Ctrl applied; sendChars
     * clears it afterwards unless ctrlLocked is set. Hardware Ctrl, the Ctrl key codes and
     * setUseCtrl all turn it on.
     */
    private boolean ctrlActive = false;
    /**
     * Same contract as ctrlActive for Alt: it applies to the next sendChars call and is cleared
     * afterwards unless altLocked is set. Left Alt on a hardware key event and setUseAlt turn it
     * on.
     */
    private boolean altActive = false;

    /**
     * True if Control modifier is active and should be latched.
     */
    private boolean ctrlLocked = false;

    /**
     * True if Alt modifier is active and should be latched.
     */
    private boolean altLocked = false;

    /**
     * Receives terminal status changes.
     */
    private TerminalViewListener listener;

    /**
     * Used to manage touch events.
     */
    private TerminalTouchListener swipeDetector;
    /**
     * Receives touches only outside copy mode; its TapGestureListener calls back into onSingleTap,
     * onDoubleTap and onLongPress of this view.
     */
    private GestureDetector gestureDetector;
    /**
     * While true, onTouchEvent hands touches to the selection controller and onDraw paints the
     * selection overlay. startSelection sets it; setCopyMode(false), sendText and a cancelled
     * selection clear it.
     */
    private boolean copyMode;
    /**
     * Starts false, so zoom ignores pinch gestures until setPinchEnabled(true) is called.
     */
    private boolean pinchEnabled;
    /**
     * Null until a session is first set; setTerminalSession builds a new controller each time it
     * is called.
     */
    private TextSelectionController selectionManager;

    /**
     * Each constructor finishes in initView, after super() has run and the field initialisers,
     * including scaledDensity, have been evaluated.
     */
    public TerminalView(Context context) {
        super(context);
        initView(context);
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TerminalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Only setMode reads this value: COPY_MODE and PASTE_MODE switch off the swipe detector, and
     * DEFAULT_MODE leaves it as it is.
     */
    public enum TerminalMode {
        DEFAULT_MODE,
        COPY_MODE,
        PASTE_MODE
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Used by changeFontSize when the settings report no text size.
     */
    private static final int DEFAULT_FONT_SIZE = 8;

    /**
     * MAX_FONT_SIZE and MIN_FONT_SIZE are scaled by scaledDensity before the comparison; with a
     * scaledDensity of 2.0 the allowed pixel sizes run from 4 to 144.
     */
    public static final int MAX_FONT_SIZE = 72;

    public static final int MIN_FONT_SIZE = 2;

    /**
     * Optional; when it is set, scrollLines shows its scrollbar after each scroll.
     */
    private TerminalScrollerView scrollerView;

    /**
     * When null, key, touch and mouse input is dropped, and the getters and helpers return their
     * default values.
     */
    private TerminalSession session;

    private TerminalSettings settings;

    /**
     * Resets both modifiers, installs default settings, then builds the touch and gesture
     * detectors. The detectors must exist before setOnTerminalStatusChangedListener or the swipe
     * setters are called, because those use swipeDetector without a null check.
     */
    private void initView(Context context) {
        this.resetModifiers();
        this.requestFocus();

        // settings has no initialiser, so during construction it is always null and a default
        // TerminalSettings is installed. setTerminalSettings then tries a resize, which does
        // nothing because there is no session yet.
        if (settings == null) {
            setTerminalSettings(new TerminalSettings());
        }
        // listener is still null at this point, so setOnTerminalStatusChangedListener later hands
        // the real listener over through setFeedback. The last argument is the row height in
        // pixels, the cell height times the display density.
        swipeDetector = new TerminalTouchListener(this, context, listener, getResources().getDisplayMetrics().density, (settings == null ? 0 : settings.getCellHeight()) * getResources().getDisplayMetrics().density);

        initGestureDetector();
        this.setOnTouchListener(swipeDetector);
        this.setFocusable(true);
        this.copyMode = false;
        this.setOnKeyListener(this);
    }

    /**
     * Clears both the one-shot flags and the latched flags, so no modifier carries over into a new
     * view.
     */
    private void resetModifiers() {
        this.ctrlActive = false;
        this.ctrlLocked = false;
        this.altActive = false;
        this.altLocked = false;
    }

    /**
     * Wires the tap listener back to this view as its TapCallback, so single, double and long taps
     * reach the overrides below.
     */
    private void initGestureDetector() {
        TapGestureListener tapListener = new TapGestureListener();
        tapListener.setCallback(this);
        this.gestureDetector = new GestureDetector(this.getContext(), tapListener);
    }

    /**
     * Call this after construction. swipeDetector always exists by then, but the selection
     * controller gets the listener only if a session has already created one; later controllers
     * receive it in their constructor.
     */
    public void setOnTerminalStatusChangedListener(TerminalViewListener listener) {
        this.listener = listener;
        if (selectionManager != null) {
            selectionManager.setTerminalListener(listener);
        }
        swipeDetector.setFeedback(this.listener);
    }

    /**
     * Builds a selection controller whose callback routes handle moves into scrollLines and, on
     * cancel, leaves copy mode. The colour scheme comes from the current emulator's style, so the
     * session must be assigned before this runs.
     */
    private void initSelectionManager() {
        SelectionListener selectionListener = new SelectionListener() {

            @Override
            public void onSelectionToggled(boolean activated) {
            }

            @Override
            public void onHandleMoved(int delta, boolean direction) {
                // Passes false as the last argument so that scrollLines does not forward the move
                // back into selectionManager.scrollByLines.
                scrollLines(delta, direction, false);
            }

            @Override
            public void onCancel() {
                // A cancelled selection leaves copy mode, forces a redraw so the overlay
                // disappears, and signals the listener through onBell.
                TerminalView.this.setCopyMode(false);
                TerminalView.this.invalidateView(true);
                if (TerminalView.this.listener != null) {
                    TerminalView.this.listener.onBell();
                }
            }
        };
        // Stays null when there is no session or emulator, and the controller is then built
        // without a scheme.
        ColorScheme colorScheme = null;
        if (this.session != null) {
            TerminalEmulator emulator = this.session.getEmulator();
            if (emulator != null) {
                colorScheme = emulator.getStyle();
            }
        }
        this.selectionManager = new TextSelectionController(this.getContext(), colorScheme, this.listener);
        if (this.selectionManager != null) {
            this.selectionManager.setCallback(selectionListener);
        }
    }

    /**
     * Passes the same line and top-row pair for both the new and old positions of onScrollChanged.
     */
    private void notifyScroll(int scrollToLine, int startTopRow) {
        if (this.listener != null) {
            listener.onScrollChanged(scrollToLine, startTopRow, scrollToLine, startTopRow);
        }
    }

    /**
     * A forced redraw uses postInvalidate, which Android allows from any thread; the other path
     * uses invalidate, which must run on the UI thread.
     */
    private void invalidateView(boolean isForced) {
        if (isForced) {
            this.postInvalidate();
        } else {
            this.invalidate();
        }
    }

    /**
     * Treats the keyboard as visible when the visible window frame is shorter than the display
     * below the frame's top. For example, a display height of 2000, a frame top of 50 and a frame
     * height of 1200 give 1200 < 1950, so it returns true; a null or zero-height frame returns
     * false.
     */
    private boolean isKeyboardVisible() {
        if (isInEditMode()) return false;

        int displayHeight = TerminalGeometry.getDisplaySize(getContext()).height();
        Rect rect = TerminalGeometry.getVisibleFrame(getContext());
        return rect != null && rect.height() != 0 && rect.height() < (displayHeight - rect.top);
    }

    /**
     * Reached through the emulator's onClose callback and passed on to the listener's onClose.
     */
    private void notifyStatusChanged() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    /**
     * With a listener, the scroll is reported to it; without one, a touch scroll only re-runs the
     * session resize.
     */
    private void handleTouchScroll(int scrollToLine, int startTopRow) {
        if (this.listener != null) {
            notifyScroll(scrollToLine, startTopRow);
        } else if (session != null) {
            this.resizeSession();
        }
    }

    private void handleLongPressEvent(MotionEvent event) {
        startSelection(event);
    }

    /**
     * Reports a change in a modifier's state to the listener as a key-input event carrying this
     * view.
     */
    private void notifyModifierKey(KeyCode keyCode, boolean isPressed) {
        if (this.listener != null) {
            this.listener.onKeyInput(this, keyCode, isPressed);
        }
    }

    /**
     * Sends the emulator's mouse tracking mode and the tapped column and row to the listener
     * through its onSizeChanged callback.
     */
    private void notifyMouseTap(int mouseMode, int xPosition, int yPosition) {
        if (this.listener != null) {
            this.listener.onSizeChanged(this, mouseMode, xPosition, yPosition);
        }
    }

    private void notifyUrlClick(ArrayList<String> urlLinks, MotionEvent event) {
        if (this.listener != null) {
            this.listener.onLinkClicked(this, urlLinks, event);
        }
    }

    /**
     * Decides from the settings' cursor style value which modifier combination counts as the app's
     * hotkey. Style 1 matches Ctrl alone (no Shift, no Alt), style 2 matches Ctrl+Shift without
     * Alt, and any other value or null never matches. For example, with style 2 Ctrl+Shift+Left
     * returns true, but with style 1 the same keys return false.
     */
    private boolean isCtrlShiftCombo(KeyEvent event) {
        Integer cursorStyle = this.settings == null ? null : this.settings.getCursorStyle();
        return cursorStyle == null || cursorStyle != 1 ?
                cursorStyle != null && cursorStyle == 2 && event.isCtrlPressed() && event.isShiftPressed() && !event.isAltPressed() :
                event.isCtrlPressed() && !event.isShiftPressed() && !event.isAltPressed();
    }

    /**
     * Runs after every measure pass. It returns early while detached, reports keyboard visibility
     * to the listener, and resizes the session when there is one.
     */
    private void updateSessionSize() {
        if (!this.attached) return;

        boolean visible = this.isKeyboardVisible();
        if (this.listener != null) {
            this.listener.onFocusChanged(this, visible);
        }
        if (!this.hasSession()) {
            return;
        }

        TerminalEmulator emulator = this.session == null ? null : this.session.getEmulator();
        // Drops a selection left over from before the resize unless copy mode is active, so an
        // ongoing copy keeps its selection.
        if (emulator != null && !emulator.isSelectionEmpty() && !this.copyMode) {
            emulator.clearSelection();
        }

        this.resizeSession();
    }

    private boolean hasSession() {
        return session != null;
    }

    /**
     * Sends every character with the current modifier flags, then clears any flag that is not
     * latched and reports the release. For example, after setUseCtrl(true, false), typing "c"
     * sends Ctrl+c and then turns Ctrl off; with locked set to true, Ctrl stays on for the next
     * key.
     */
    private void sendChars(char[] charArray) {
        for (char aCharArray : charArray) {
            // A missing session skips sending, but the modifiers below are still cleared.
            if (this.session == null) continue;
            this.session.sendModifiedChar(aCharArray, this.ctrlActive, this.altActive);
        }
        // Alt is released before Ctrl, and each release is reported only when that flag was
        // active.
        if (!this.altLocked && altActive) {
            this.altActive = false;
            this.notifyModifierKey(KeyCode.Key_Alt, false);
        }

        if (!this.ctrlLocked && ctrlActive) {
            this.ctrlActive = false;
            this.notifyModifierKey(KeyCode.Key_Ctrl, false);
        }
    }

    /**
     * Any key pressed in copy mode first clears the controller's selection; copyMode itself stays
     * set.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (copyMode) {
            if (selectionManager != null) {
                selectionManager.clearSelection();
            }
        }
        // Returning false for Back lets the framework handle it, for example to close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            // super.onKeyDown is evaluated before handleKeyDown, so both always run and the key
            // counts as handled if either of them handles it.
            boolean handledBySuper = super.onKeyDown(keyCode, event);
            return (this.handleKeyDown(keyCode, event) || handledBySuper);
        }
    }

    /**
     * Used by gestures and hotkeys: it clears any emulator selection and redraws before sending
     * the key, so the selection does not outlive new input.
     */
    private void sendKey(KeyCode keyCode) {
        if (this.session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (!emulator.isSelectionEmpty()) {
                emulator.clearSelection();
                this.invalidateView(true);
            }
            this.session.sendTerminalKey(keyCode);
        }
    }

    /**
     * Turns the emulator's mouse reporting on or off and redraws; without an emulator it does
     * nothing.
     */
    public void setSessionFlag(boolean withSession) {
        if ((this.session == null ? null : this.session.getEmulator()) != null) {
            if (this.session != null) {
                TerminalEmulator emulator = this.session.getEmulator();
                if (emulator != null) {
                    emulator.setMouseReporting(withSession);
                }
            }
            this.invalidateView(true);
        }
    }

    /**
     * Only activation is reported to the listener; setting Ctrl inactive here changes the flags
     * without a notification.
     */
    public void setUseCtrl(boolean isCtrlActive, boolean isCtrlLocked) {
        this.ctrlActive = isCtrlActive;
        this.ctrlLocked = isCtrlLocked;
        if (isCtrlActive) {
            this.notifyModifierKey(KeyCode.Key_Ctrl, isCtrlActive);
        }
    }

    /**
     * Mirrors setUseCtrl: only activation is reported.
     */
    public void setUseAlt(boolean isAltActive, boolean isAltLocked) {
        this.altActive = isAltActive;
        this.altLocked = isAltLocked;
        if (isAltActive) {
            this.notifyModifierKey(KeyCode.Key_Alt, isAltActive);
        }
    }

    /**
     * Entering copy mode needs a session. The controller is given the current cell metrics and
     * session before it sees the event, so the press maps to the right cell.
     */
    public void startSelection(MotionEvent e) {
        if (this.session == null) return;

        copyMode = true;
        if (selectionManager != null) {
            selectionManager.setCharSize(getTerminalSettings());
            selectionManager.setSession(getTerminalSession());
            selectionManager.onTouch(this, e);
        }
        invalidateView(true);
    }

    /**
     * The emulator sends change notifications only while the view is attached, and the same flag
     * also gates updateSessionSize.
     */
    public void setAttachedView(boolean isAttached) {
        if (this.hasSession()) {
            TerminalEmulator emulator = this.session == null ? null : this.session.getEmulator();
            if (emulator != null) {
                emulator.setNotifyChanges(isAttached);
            }
        }
        this.attached = isAttached;
    }

    /**
     * Passes the flag to the swipe detector's scroll switch.
     */
    public void setIsLongPressGranted(boolean isGranted) {
        swipeDetector.setScrollEnabled(isGranted);
    }

    /**
     * Gesture mode and the fallback are mutually exclusive: turning one on turns the other off.
     */
    public void setGestureMode(boolean isGestureMode) {
        swipeDetector.setReady(isGestureMode);
        swipeDetector.setFallbackEnabled(!isGestureMode);
    }

    /**
     * Changes the settings' pixel text size by delta when the result differs from the current size
     * and lies between MIN and MAX times scaledDensity. For example, with scaledDensity 2.0 a size
     * of 20 becomes 21, the session is resized, and setScrollPosition receives (int)(21 / 2.0) =
     * 10. When settings are null, the guard below rejects the change.
     */
    private void changeFontSize(int delta) {
        Integer fontSize = settings == null ? null : settings.getTextSize();
        if (fontSize == null) {
            fontSize = Integer.parseInt(String.valueOf(DEFAULT_FONT_SIZE));
        }
        int newFontSize = fontSize + delta;
        if (settings != null && newFontSize != fontSize
                && (newFontSize <= this.MAX_FONT_SIZE * scaledDensity && newFontSize >= this.MIN_FONT_SIZE * scaledDensity)) {
            settings.setTextSize(newFontSize);
            this.setTerminalSettings(settings);
            // Cell size follows text size, so rows and columns are recomputed right after the new
            // size is applied.
            resizeSession();

            if (session != null) {
                // Resets the session's completion state after the font change.
                CompletionController inputHandler = session.getInputHandler();
                if (inputHandler != null) {
                    inputHandler.reset();
                }
            }

            this.invalidateView(true);
            if (session != null) {
                session.setScrollPosition((int) (newFontSize / scaledDensity));
            }
            if (listener != null) {
                listener.onViewFocused(this);
            }
        }
    }

    /**
     * Changes the size by one pixel per call, within the bounds checked in changeFontSize.
     */
    public void zoomIn() {
        this.changeFontSize(1);
    }

    public void zoomOut() {
        this.changeFontSize(-1);
    }

    /**
     * Any scale of 1.0 or above counts as a zoom in, so each pinch callback changes the size by
     * exactly one pixel whatever its magnitude.
     */
    @Override
    public void zoom(float scale) {
        int zoom = scale >= 1.0f ? 1 : -1;
        if (pinchEnabled) {
            changeFontSize(zoom);
        }
    }

    public void setPinchEnabled(boolean set) {
        this.pinchEnabled = set;
    }

    /**
     * Copy and paste modes disable both the swipe detector's readiness and its fallback;
     * DEFAULT_MODE does not turn them back on.
     */
    public void setMode(TerminalMode newMode) {
        if (newMode == TerminalMode.COPY_MODE ||
                newMode == TerminalMode.PASTE_MODE) {
            swipeDetector.setReady(false);
            swipeDetector.setFallbackEnabled(false);
        }
    }

    public boolean isCopyMode() {
        return copyMode;
    }

    public void setCopyMode(boolean copyMode) {
        this.copyMode = copyMode;
    }

    /**
     * Handles only ACTION_DOWN and ACTION_MULTIPLE events and needs a session. It clears any
     * selection, captures the hardware modifiers, tries the special-key table, leaves system keys
     * to the framework and encodes everything else as characters.
     */
    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (!(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)) {
            return false;
        }
        if (!this.hasSession()) {
            return false;
        }

        TerminalEmulator emulator = this.session == null ? null : this.session.getEmulator();
        if (emulator != null && !emulator.isSelectionEmpty()) {
            emulator.clearSelection();
            this.invalidateView(true);
        }

        // Left and Right with the hotkeys setting's modifiers are the app's hotkeys (TerminalActivity's), not sent
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && isCtrlShiftCombo(event)) {
            return false;
        }
        // Hardware Ctrl or left Alt turns on the same flags the on-screen modifiers use, so
        // sendChars applies and then clears them.
        if (event.isCtrlPressed()) {
            ctrlActive = true;
        }
        if ((event.getMetaState() & KeyEvent.META_ALT_LEFT_ON) > 0) {
            altActive = true;
        }

        if (this.handleKeyEvent(event)) {
            return true;
        }
        // Keys the framework marks as system keys, such as volume keys, are left unhandled so
        // Android can act on them.
        if (event.isSystem()) {
            return false;
        }

        return this.processKey(keyCode, event);
    }

    /**
     * Resizes only when both dimensions are nonzero; getRows and getColumns return 1 when a cell
     * size is 0, so a zero comes only from a view smaller than one cell. It returns whatever
     * session.resize reports.
     */
    private boolean resizeSession() {
        int getRows = this.getRows();
        int getColumns = this.getColumns();
        boolean isResized = false;
        if (getRows != 0 && getColumns != 0 && this.hasSession()) {
            if (session != null) {
                isResized = session.resize(getRows, getColumns, getTerminalWidth(), getTerminalHeight());
            }
        }
        return isResized;
    }

    @Override
    public void requestRedraw() {
        this.invalidateView(true);
    }

    /**
     * Maps non-character keys to terminal key codes and returns true when the key was consumed.
     * The arrow, Home and End keys use their _APP variants while the emulator has application
     * cursor keys enabled.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        boolean consumeEvent = false;
        // False unless a session and emulator exist and the emulator reports application cursor
        // keys as true.
        boolean applicationKeypad = this.session != null &&
                (this.session == null ? null : this.session.getEmulator()) != null &&
                (session == null ? null : session.getEmulator().isApplicationCursorKeys()) != null &&
                session.getEmulator().isApplicationCursorKeys();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter is always consumed here, so it never reaches the character encoder.
                consumeEvent = fixCursorBug();
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                // A Ctrl key press only arms the modifier; the next character sent carries it.
                ctrlActive = true;
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
                // Sets Alt only when the meta state has some bit other than META_ALT_LEFT_ON; the
                // key itself is consumed either way.
                if ((event.getMetaState() & ~KeyEvent.META_ALT_LEFT_ON) > 0) {
                    altActive = true;
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_Esc);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                consumeEvent = true;
                if (applicationKeypad) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_UpArrow_APP);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_UpArrow);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                consumeEvent = true;
                if (applicationKeypad) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_DownArrow_APP);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_DownArrow);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                consumeEvent = true;
                if (applicationKeypad) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_LeftArrow_APP);
                    }
                } else if (!isCtrlShiftCombo(event)) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_LeftArrow);
                    }
                } else {
                    consumeEvent = false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                consumeEvent = true;
                if (applicationKeypad) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_RightArrow_APP);
                    }
                } else if (!isCtrlShiftCombo(event)) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_RightArrow);
                    }
                } else {
                    consumeEvent = false;
                }
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_Page_Up);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_Page_Down);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                consumeEvent = true;
                if (applicationKeypad) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_Home_APP);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_Home);
                    }
                }
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                consumeEvent = true;
                if (applicationKeypad) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_End_APP);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_End);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                consumeEvent = true;
                // With the backspace-as-Ctrl+H setting, Backspace is sent as the character H with
                // Ctrl applied instead of the BackSpace key code.
                boolean backspaceAsCtrlH = settings != null && settings.isBackspaceAsCtrlH();
                if (backspaceAsCtrlH) {
                    if (session != null) {
                        session.sendModifiedChar('H', true, false); // Ctrl+H
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_BackSpace);
                    }
                }
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_Delete);
                }
                consumeEvent = true;
                break;

            case KeyEvent.KEYCODE_F1:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_F1);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F2:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_F2);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F3:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_F3);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F4:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_F4);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F5:
                // F5 to F10 send VT100 codes when the session type is VT100 and xterm codes for
                // any other type, including when there is no session.
                if ((session == null ? null : session.getTerminalSessionType()) == TerminalType.VT100) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F5_VT100);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F5_XTERM);
                    }
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F6:
                if ((session == null ? null : session.getTerminalSessionType()) == TerminalType.VT100) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F6_VT100);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F6_XTERM);
                    }
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F7:
                if ((session == null ? null : session.getTerminalSessionType()) == TerminalType.VT100) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F7_VT100);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F7_XTERM);
                    }
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F8:
                if ((session == null ? null : session.getTerminalSessionType()) == TerminalType.VT100) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F8_VT100);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F8_XTERM);
                    }
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F9:
                if ((session == null ? null : session.getTerminalSessionType()) == TerminalType.VT100) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F9_VT100);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F9_XTERM);
                    }
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F10:
                if ((session == null ? null : session.getTerminalSessionType()) == TerminalType.VT100) {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F10_VT100);
                    }
                } else {
                    if (session != null) {
                        session.sendTerminalKey(KeyCode.Key_F10_XTERM);
                    }
                }
                consumeEvent = true;
                break;
            // F11 and F12 always use the xterm codes, whatever the session type.
            case KeyEvent.KEYCODE_F11:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_F11_XTERM);
                }
                consumeEvent = true;
                break;
            case KeyEvent.KEYCODE_F12:
                if (session != null) {
                    session.sendTerminalKey(KeyCode.Key_F12_XTERM);
                }
                consumeEvent = true;
                break;
        }

        // Stays false for keys not listed, so handleKeyDown goes on to encode them as characters.
        return consumeEvent;
    }

    /**
     * Sends a carriage return, followed by a line feed when the emulator asks for one.
     */
    private boolean fixCursorBug() {
        // The emulator's cursor-visible flag decides the line ending: CR then LF when it is true,
        // CR alone otherwise or without an emulator.
        boolean mouseTrackingAttached = (session == null ? null : session.getEmulator()) != null &&
                (session == null ? null : session.getEmulator()).isCursorVisible();
        if (mouseTrackingAttached) {
            if (session != null) {
                session.sendChar('\r');
            }
            if (mouseTrackingAttached) {
                if (session != null) {
                    session.sendChar('\n');
                }
            }
        } else {
            if (session != null) {
                session.sendChar('\r');
            }
        }
        // Always true, so Enter counts as handled even without a session.
        return true;
    }

    /**
     * Always reports the key as handled, even when encoding fails inside sendKeyChars.
     */
    private boolean processKey(int keyCode, KeyEvent event) {
        this.sendKeyChars(keyCode, event);
        return true;
    }

    private void sendKeyChars(int keyCode, KeyEvent event) {
        try {
            char[] codePoints;
            // An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole string in
            // getCharacters, and every character of it is sent; any other key is encoded to a
            // single character.
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                codePoints = event.getCharacters().toCharArray();
            } else {
                codePoints = new char[]{KeyEncoder.encode(keyCode, event)};
            }
            sendChars(codePoints);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Touch-scroll callback from the gesture handler; forwarded unchanged to handleTouchScroll.
     */
    @Override
    public void onScroll(int scrollToLine, int startTopRow) {
        handleTouchScroll(scrollToLine, startTopRow);
    }

    /**
     * Outside copy mode, touches feed the tap detector; in copy mode, the selection controller
     * gets each touch with fresh cell metrics and session. In both cases the result of the
     * superclass handler is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!copyMode) {
            gestureDetector.onTouchEvent(event);
        } else {
            if (!hasSession()) {
                // Without a session, copy-mode touches go straight to the default View handling
                // and nothing is redrawn.
                return super.onTouchEvent(event);
            }

            if (selectionManager != null && session != null) {
                if (selectionManager != null) {
                    selectionManager.setCharSize(settings);
                }
                if (selectionManager != null) {
                    selectionManager.setSession(session);
                }
                if (selectionManager != null) {
                    selectionManager.onTouch(this, event);
                }
            }
            this.invalidateView(false);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Resets the session's completion state, scrolls the selection too when copy mode is on and
     * selEndLine is true, then moves the emulator mark by selStartLine. selStartLeft chooses
     * moveMarkClamped over moveMark. It needs a session and returns at once without one.
     */
    public void scrollLines(int selStartLine, boolean selStartLeft, boolean selEndLine) {
        if (this.session == null) return;

        if (session.getInputHandler() != null) {
            session.getInputHandler().reset();
        }
        if (copyMode && selEndLine) {
            if (selectionManager != null) {
                selectionManager.scrollByLines(selStartLine, selStartLeft);
            }
        }
        if (selStartLeft) {
            session.getEmulator().moveMarkClamped(selStartLine);
        } else {
            session.getEmulator().moveMark(selStartLine);
        }
        if (scrollerView != null) {
            scrollerView.showScrollbar();
        }
        this.invalidateView(true);
    }

    /**
     * The scroll direction comes from the sign: a positive top uses the clamped move. When
     * terminal text events are enabled, the full emulator text is then posted on the event bus, or
     * an empty string when there is no text.
     */
    @Override
    public void scrollBy(int top, boolean bottom) {
        this.scrollLines(top, top > 0, bottom);
        if (AppSettings.getInstance().isTerminalTextEventsEnabled()) {
            TerminalEmulator emulator = session == null ? null : session.getEmulator();
            String text = "";
            if (emulator != null) {
                String emulatorText = emulator.getText();
                if (emulatorText != null) {
                    text = emulatorText;
                }
            }
            EventBus.getDefault().post(new TerminalEvents.TerminalTextEvent(text));
        }
    }

    /**
     * Encodes the mouse event with the emulator's current mouse protocol and sends it as text to
     * the session.
     */
    public void sendMouseReport(int mouseMode, int row, int column) {
        if (this.session != null) {
            int protocol = this.session.getEmulator().getMouseProtocol();
            String encodedMouseEvent = MouseEncoder.Encoder.encode(protocol, mouseMode, row, column);
            this.session.sendText(encodedMouseEvent);
        }
    }

    /**
     * Width available for cells: the measured width minus the left and right padding; it is 0
     * before the first measure.
     */
    public int getTerminalWidth() {
        return this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
    }

    /**
     * Height available for cells: the measured height minus the top and bottom padding.
     */
    public int getTerminalHeight() {
        return this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
    }

    /**
     * Number of text rows that fit into the view.
     */
    public int getRows() {
        // Integer division of the usable height by the cell height; for example, 610 pixels with
        // 20-pixel cells gives 30 rows. A cell height of 0 is logged and reported as 1 row so
        // callers never divide by zero.
        int cellHeight = settings == null ? 0 : settings.getCellHeight();
        if (cellHeight == 0) {
            TerminalLog.INSTANCE.logAction("Char height", String.valueOf(cellHeight));
            return 1;
        }
        int rows = (getTerminalHeight() / cellHeight);
        // Heavy padding can make the height negative, and that case is clamped to 0 rows, which
        // blocks resizeSession.
        return rows >= 0 ? rows : 0;
    }

    /**
     * Number of text columns that fit into the view.
     */
    public int getColumns() {
        // Integer division of the usable width by the average character width; for example, 1080
        // pixels with 12-pixel characters gives 90 columns. A width of 0 is logged and reported as
        // 1 column.
        int characterWidth = this.settings == null ? 0 : settings.getAverageWidth();
        if (characterWidth == 0) {
            TerminalLog.INSTANCE.logAction("Char width", String.valueOf(characterWidth));
            return 1;
        }
        return getTerminalWidth() / characterWidth;
    }

    /**
     * A double tap sends a Tab to the session and tells the listener through onPaste, passing the
     * label "Tab".
     */
    @Override
    public void onDoubleTap(MotionEvent e) {
        if (!this.hasSession()) {
            return;
        }

        if (session != null) {
            session.sendChar('\t');
            if (listener != null) {
                listener.onPaste("Tab");
            }
        }
    }

    /**
     * Converts the tap's pixel position into a column and a row, looks for URLs in that cell, and
     * reports either a link click or a mouse tap to the listener.
     */
    @Override
    public void onSingleTap(MotionEvent event) {
        int cursorColumn = (int) event.getX();
        cursorColumn = TerminalGeometry.roundColumn(cursorColumn, getColumns(), settings == null ? 0 : settings.getAverageWidth());

        int cursorRow = (int) event.getY();
        // The row from roundRow is shifted by one before the link lookup and the mouse report.
        cursorRow = TerminalGeometry.roundRow(cursorRow, getRows(), settings == null ? 0 : settings.getCellHeight()) + 1;

        if (session != null) {
            int mouseMode = session.getEmulator().getMouseTrackingMode();
            ArrayList<String> links = new TerminalLinkFinder(this.session).findUrlsAt(cursorColumn, cursorRow);

            // Only a cell with no links becomes a mouse tap; any link found takes priority.
            if (links.isEmpty()) {
                notifyMouseTap(mouseMode, cursorColumn, cursorRow);
                return;
            }
            notifyUrlClick(links, event);
        }
    }

    /**
     * A long press starts a selection only when the swipe detector currently allows taps.
     */
    @Override
    public void onLongPress(final MotionEvent event) {
        if (swipeDetector.isTapAllowed()) {
            handleLongPressEvent(event);
        }
    }

    /**
     * Boolean.TRUE.equals treats a missing session or emulator as normal cursor mode, and sendKey
     * then does nothing without a session.
     */
    @Override
    public void moveToHome() {
        Boolean applicationCursorKeys = null;
        if (session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (emulator != null) {
                applicationCursorKeys = emulator.isApplicationCursorKeys();
            }
        }
        if (Boolean.TRUE.equals(applicationCursorKeys)) {
            sendKey(KeyCode.Key_Home_APP);
        } else {
            sendKey(KeyCode.Key_Home);
        }
    }

    @Override
    public void moveToEnd() {
        Boolean applicationCursorKeys = null;
        if (session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (emulator != null) {
                applicationCursorKeys = emulator.isApplicationCursorKeys();
            }
        }
        if (Boolean.TRUE.equals(applicationCursorKeys)) {
            sendKey(KeyCode.Key_End_APP);
        } else {
            sendKey(KeyCode.Key_End);
        }
    }


    /**
     * Swipes map to arrow keys using the same cursor-mode choice as moveToHome, so a swipe acts
     * like the matching hardware arrow.
     */
    @Override
    public void swipeLeft() {
        Boolean applicationCursorKeys = null;
        if (session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (emulator != null) {
                applicationCursorKeys = emulator.isApplicationCursorKeys();
            }
        }
        if (Boolean.TRUE.equals(applicationCursorKeys)) {
            sendKey(KeyCode.Key_LeftArrow_APP);
        } else {
            sendKey(KeyCode.Key_LeftArrow);
        }
    }

    @Override
    public void swipeRight() {
        Boolean applicationCursorKeys = null;
        if (session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (emulator != null) {
                applicationCursorKeys = emulator.isApplicationCursorKeys();
            }
        }
        if (Boolean.TRUE.equals(applicationCursorKeys)) {
            sendKey(KeyCode.Key_RightArrow_APP);
        } else {
            sendKey(KeyCode.Key_RightArrow);
        }
    }

    @Override
    public void swipeUp() {
        Boolean applicationCursorKeys = null;
        if (session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (emulator != null) {
                applicationCursorKeys = emulator.isApplicationCursorKeys();
            }
        }
        if (Boolean.TRUE.equals(applicationCursorKeys)) {
            sendKey(KeyCode.Key_UpArrow_APP);
        } else {
            sendKey(KeyCode.Key_UpArrow);
        }
    }

    @Override
    public void swipeDown() {
        Boolean applicationCursorKeys = null;
        if (session != null) {
            TerminalEmulator emulator = session.getEmulator();
            if (emulator != null) {
                applicationCursorKeys = emulator.isApplicationCursorKeys();
            }
        }
        if (Boolean.TRUE.equals(applicationCursorKeys)) {
            sendKey(KeyCode.Key_DownArrow_APP);
        } else {
            sendKey(KeyCode.Key_DownArrow);
        }
    }

    /**
     * Page keys have no application-mode variants and are sent as they are.
     */
    @Override
    public void pageDown() {
        this.sendKey(KeyCode.Key_Page_Down);
    }

    @Override
    public void pageUp() {
        this.sendKey(KeyCode.Key_Page_Up);
    }

    /**
     * The size update runs after super.onMeasure, so getTerminalWidth and getTerminalHeight
     * already reflect the new measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.updateSessionSize();
    }

    /**
     * Draws the emulator buffer offset by the view's padding, then the selection overlay on top of
     * it while copy mode is active and a selection is in progress. Nothing is drawn in the layout
     * editor, without a session, or while either usable dimension is 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) return;

        TerminalSession emulatorSession = session;
        if (emulatorSession != null) {
            try {
                int height = getTerminalHeight();
                int width = getTerminalWidth();
                if (height == 0 || width == 0) {
                    return;
                }

                emulatorSession.getEmulator().drawBuffer(canvas, getPaddingTop(), getPaddingLeft());

                if (isCopyMode()) {
                    TextSelectionController selectionManager = getTerminalSelectionManager();
                    if (selectionManager != null && selectionManager.isSelecting()) {
                        TextSelectionController manager = getTerminalSelectionManager();
                        if (manager != null) {
                            manager.draw(canvas);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while drawing is logged and reported to the listener
                // through onCopy instead of crashing the draw pass.
                TerminalLog.INSTANCE.logException(e);
                if (listener != null) {
                    listener.onCopy();
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lets the view take focus from a touch, which the soft keyboard needs in order to target
        // it.
        this.setFocusableInTouchMode(true);
    }

    public TerminalSession getTerminalSession() {
        return this.session;
    }

    /**
     * Registers this view as the session's screen listener, makes change notifications follow the
     * current attached state, and applies the current settings to the emulator. It rebuilds the
     * selection controller last so the controller reads the new emulator's style.
     */
    public void setTerminalSession(TerminalSession session) {
        this.session = session;
        if (hasSession()) {
            if (session != null) {
                session.setScreenListener(this);
            }
            if (session != null) {
                TerminalEmulator emulator = session.getEmulator();
                if (emulator != null) {
                    emulator.setNotifyChanges(this.attached);
                }
            }
        }
        if ((session == null ? null : session.getEmulator()) != null) {
            session.getEmulator().setTextSize(settings);
        }
        // Runs even when the session is null, leaving a controller built without a colour scheme.
        this.initSelectionManager();
    }

    @Override
    public void onClose() {
        this.notifyStatusChanged();
    }

    public TerminalSettings getTerminalSettings() {
        return settings;
    }

    /**
     * Pushes the new settings to the emulator before resizing, so the resize uses the new cell
     * metrics.
     */
    public void setTerminalSettings(TerminalSettings settings) {
        this.settings = settings;
        if ((session == null ? null : session.getEmulator()) != null) {
            if (session != null) {
                session.getEmulator().setTextSize(this.settings);
            }
        }
        this.resizeSession();
    }

    public TextSelectionController getTerminalSelectionManager() {
        return selectionManager;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true tells Android this view accepts text input, so the soft keyboard can
        // attach to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the keyboard for no full-screen extract UI and no Enter action, so Enter arrives as
        // a key event.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ENTER_ACTION
                | EditorInfo.IME_ACTION_NONE;

        // The default input method is read from the system secure settings to pick the input type
        // below.
        String defaultInputMethod = Settings.Secure.getString(
                TermiusApplication.getInstance().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        // That one input method gets the plain text class; every other keyboard gets the
        // visible-password variation.
        if ("com.google.android.inputmethod.pinyin/.PinyinIME".equals(defaultInputMethod)) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        } else {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        outAttrs.privateImeOptions = "nm";

        // fullEditor is false, so text committed by the keyboard reaches this view as key events
        // and passes through the same onKey path as hardware keys.
        return new BaseInputConnection(TerminalView.this, false) {

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A delete request of 0 and 0 becomes a single Backspace; otherwise one DEL key
                // event is sent for each character before the cursor, for example three for (3,
                // 0), and afterLength is not used.
                if (afterLength == 0 && beforeLength == 0) {
                    return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }

                if (beforeLength > 0) {
                    for (int i = 0; i < beforeLength; i++) {
                        this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                }

                return true;
            }
        };
    }

    public TerminalScrollerView getTerminalScrollerView() {
        return scrollerView;
    }

    public void setTerminalScrollerView(TerminalScrollerView view) {
        this.scrollerView = view;
    }

    /**
     * Returns true when the emulator's mouse tracking mode is 0, 2 or 3, and false without a
     * session.
     */
    public boolean isAlternateScreen() {
        if (session == null) {
            return false;
        }
        int mouseTrackingMode = session.getEmulator().getMouseTrackingMode();
        return (mouseTrackingMode == 0
                || mouseTrackingMode == 2
                || mouseTrackingMode == 3);
    }

    /**
     * Passes the timer interval straight to the swipe detector; swipeDetector must already exist,
     * which initView guarantees.
     */
    public void setSwipeDetectorTimerTick(int timerTick) {
        swipeDetector.setTickInterval(timerTick);
    }

    /**
     * Reports the one-shot flag, which sendChars clears after use unless Alt is latched.
     */
    public boolean isAltActive() {
        return altActive;
    }

    public boolean isCtrlActive() {
        return ctrlActive;
    }

    /**
     * Leaves copy mode and redraws before sending, even when there is no session to receive the
     * text.
     */
    public void sendText(String text) {
        copyMode = false;
        this.invalidateView(true);
        if (session == null) {
            return;
        }
        session.sendText(text);
    }
}
