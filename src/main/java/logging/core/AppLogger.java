/*
 * Static front over Timber, so callers log without holding a logger. The methods differ only in
 * level. log, logFormat, logMessage, d and debug go to debug; i, info and logInfo go to info; warn
 * goes to warning; error and logException go to error. Format arguments pass to Timber unchanged.
 */
package logging.core;

import timber.log.Timber;

// The app's log: one class for every package that imports an AppLogger; it writes through Timber.
public final class AppLogger {

    /**
     * Private, so the class is never instantiated and serves only through its static methods.
     */
    private AppLogger() {
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logFormat(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logMessage(String message) {
        Timber.d(message);
    }

    public static void d(Throwable throwable) {
        Timber.d(throwable);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void logInfo(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }
}
