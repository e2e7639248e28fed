/*
 * Hands a caller the stream that writes into a pseudo-terminal once it is open.
 */
package app.terminal.pty;

import java.io.FileOutputStream;

public interface FileStreamCallback {
    void onOutputStreamReady(FileOutputStream outputStream);
}
