package app.terminal.emulator;

/** Hears what the emulator does to its screen: a change to redraw, a bell, a new size. */
public interface EmulatorListener {
    void onChanged();

    void onBell();

    void onScreenResized(int columns, int rows);
}
