package app.terminal.core;

/** Receives what the emulator sends back to the host (replies, key bytes) and its size changes. */
public interface TerminalListener {
    void sendData(byte[] data);

    void onSizeChanged(int rows, int columns);
}
