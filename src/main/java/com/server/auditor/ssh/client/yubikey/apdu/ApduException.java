/*
 * An IOException for a failed APDU exchange. It keeps the response data and the two-byte status
 * word, also split into high and low bytes, and shows the status as four hex digits in the
 * message.
 */
package com.server.auditor.ssh.client.yubikey.apdu;

import java.io.IOException;

public final class ApduException extends IOException {

    private final byte[] data;
    private final int statusWord;
    private final byte statusHigh;
    private final byte statusLow;

    public ApduException(byte[] data, int statusWord) {
        super(ApduException.formatMessage(statusWord));

        this.data = data;
        this.statusWord = statusWord;

        // Shifting right by 8 keeps the upper byte and the cast keeps the lower one. For example,
        // 0x1234 gives high 0x12, low 0x34 and the message "APDU Error: 1234".
        statusHigh = (byte) (statusWord >> 8);
        statusLow = (byte) statusWord;
    }

    private static String formatMessage(int statusWord) {
        return "APDU Error: " + String.format("%04x", statusWord);
    }
}
