package app.terminal.emulator;

/** Replies to device status requests (DSR). */
final class StatusReports {
    /** CSI 0 n: the terminal is ready, no malfunction. */
    static final byte[] DEVICE_OK = {27, '[', '0', 'n'};

    private StatusReports() {
    }
}
