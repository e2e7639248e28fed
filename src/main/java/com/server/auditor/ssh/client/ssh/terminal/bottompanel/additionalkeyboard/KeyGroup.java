package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/**
 * Four keys of the extra-keys row shown together, as stored in the shortcuts table: the control
 * number orders the groups (each group 100 apart, a moved group takes a value between its neighbours).
 */
public class KeyGroup {
    private final long id;
    private final long index;
    private final String[] keys;
    private double controlNumber;

    public KeyGroup(long id, long index, String[] keys, double controlNumber) {
        this.id = id;
        this.index = index;
        this.keys = keys;
        this.controlNumber = controlNumber;
    }

    public long getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    public String[] getKeys() {
        return keys;
    }

    public double getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(double controlNumber) {
        this.controlNumber = controlNumber;
    }
}
