/*
 * Closes streams and turns any IOException into a logged report and a boolean result, so callers
 * need no try blocks.
 */
package com.valmenex.terminal.utils;

import com.valmenex.terminal.utils.logging.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static boolean closeInput(InputStream is) {
        if (is != null) {
            try {
                is.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.INSTANCE.logException(e);
                return false;
            }
        }
        // A null stream gives false, the same result as a failed close.
        return false;
    }

    public static boolean flushAndClose(OutputStream os) {
        // Same as closeOutput with forceFlush true: the stream is flushed before it is closed.
        return StreamUtils.closeOutput(os, true);
    }

    public static boolean closeOutput(OutputStream os, boolean forceFlush) {
        if (os != null) {
            try {
                if (forceFlush) os.flush();
                os.close();
            } catch (IOException e) {
                // A failed flush or close gets one more close attempt. If that second close
                // succeeds, the result is true even though the first step failed.
                try {
                    os.close();
                    return true;
                } catch (IOException ei) {
                    ei.printStackTrace();
                    ErrorReporter.INSTANCE.logException(ei);
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
