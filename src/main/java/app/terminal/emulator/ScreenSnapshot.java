/*
 * Bundles the screen's height, width and cell grid as one value. The constructor and setters store
 * exactly what they are given, including the array itself, and nothing checks that the grid
 * matches the stored size.
 */
package app.terminal.emulator;

import app.terminal.screen.ScreenElement;

/** The visible cells of the emulator's screen at one moment, with its size. */
final class ScreenSnapshot {
    private int height;
    private int width;
    private ScreenElement[][] cells;

    ScreenSnapshot(int height, int width, ScreenElement[][] cells) {
        this.height = height;
        this.width = width;
        this.cells = cells;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    ScreenElement[][] getCells() {
        return cells;
    }

    void setCells(ScreenElement[][] cells) {
        this.cells = cells;
    }
}
