package app.terminal.core;

import java.util.Locale;

/** Mouse reports as the host asked for them (DECSET 1000-1003, with the 1005 / 1015 / 1006 encodings). */
public final class MouseEncoder {
    private MouseEncoder() {
    }

    public static final class Encoder {
        private Encoder() {
        }

        /**
         * @param protocol 0 = X10 bytes, 1 = UTF-8 coordinates (1005), 2 = decimal (urxvt, 1015), 3 = SGR (1006)
         * @param button   the button code: 0 left, 1 middle, 2 right, 3 release, 64/65 wheel up/down
         * @param row      the cell's row, from 0
         * @param column   the cell's column, from 0
         */
        public static String encode(int protocol, int button, int row, int column) {
            int x = column + 1;
            int y = row + 1;
            switch (protocol) {
                case 3:
                    if (button == 3) {
                        return String.format(Locale.US, "\u001b[<0;%d;%dm", x, y);
                    }
                    return String.format(Locale.US, "\u001b[<%d;%d;%dM", button, x, y);
                case 2:
                    return String.format(Locale.US, "\u001b[%d;%d;%dM", button + 32, x, y);
                case 1:
                    return "\u001b[M" + (char) (button + 32) + (char) (x + 32) + (char) (y + 32);
                default:
                    // X10 coordinates are single bytes: beyond 223 they cannot be told
                    return "\u001b[M" + (char) (button + 32) + (char) Math.min(x + 32, 255)
                            + (char) Math.min(y + 32, 255);
            }
        }
    }
}
