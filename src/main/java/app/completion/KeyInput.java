package app.completion;

import app.terminal.screen.ScreenElement;

/**
 * Implementors of this interface are used to provide last typed text and key count.
 */
public interface KeyInput {
    /**
     * Returns buffer of pressed keys
     *
     * @return all pressed keys combined to single {@link ScreenElement} buffer
     */
    ScreenElement[] getKeys();

    /**
     * Returns the number of typed keys
     *
     * @return key count
     */
    int getKeyCount();
}
