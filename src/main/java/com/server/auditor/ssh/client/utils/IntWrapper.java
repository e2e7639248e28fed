/*
 * Holds one int set at construction; with no setter, the value never changes.
 */
package com.server.auditor.ssh.client.utils;

public class IntWrapper {
    private int value;

    public IntWrapper(int yourIntValue) {
        this.value = yourIntValue;
    }

    public int getValue() {
        return value;
    }
}
