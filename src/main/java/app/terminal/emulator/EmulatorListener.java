package app.terminal.emulator;

/**
 * Hears what the emulator does to its screen: a change to redraw, a bell, a new size; and what the
 * view showing it is asked to do (redraw, scroll, the session closed).
 */
public interface EmulatorListener {
    default void onChanged() {
        requestRedraw();
    }

    default void onBell() {
        onClose();
    }

    default void onScreenResized(int columns, int rows) {
    }

    void requestRedraw();

    void onScroll(int scrollToLine, int startTopRow);

    void onClose();
}
