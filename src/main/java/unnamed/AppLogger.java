/*
 * Static logging facade over android.util.Log. The public methods pick a priority (3 debug, 4
 * info, 5 warn, 6 error, matching the Log constants), and all of them route through log. log
 * formats the text, appends any throwable's stack trace and prints the result under
 * ImageLoader.TAG. Two volatile flags control output: loggingEnabled gates every call, and
 * debugEnabled also gates debug.
 */
package unnamed;

import android.util.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class AppLogger {
    private static final String MESSAGE_FORMAT = "%1$s\n%2$s";
    private static volatile boolean debugEnabled = false;
    private static volatile boolean loggingEnabled = true;

    private AppLogger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void debug(String message, Object... params) {
        if (debugEnabled) {
            log(3, null, message, params);
        }
    }

    public static void info(String message, Object... params) {
        log(4, null, message, params);
    }

    public static void warn(String message, Object... params) {
        log(5, null, message, params);
    }

    public static void logError(String message, Object... params) {
        log(6, null, message, params);
    }

    public static void logThrowable(Throwable throwable) {
        log(6, throwable, null);
    }

    public static void logException(Throwable throwable, String message, Object... params) {
        log(6, throwable, message, params);
    }

    @Deprecated
    public static void enableLogging() {
        setLoggingEnabled(true);
    }

    @Deprecated
    public static void disableLogging() {
        setLoggingEnabled(false);
    }

    private static void log(int priority, Throwable throwable, String message, Object... params) {
        if (loggingEnabled) {
            // String.format runs only when arguments are given, so a message that holds a literal
            // % but has no arguments is printed unchanged.
            if (params.length > 0) {
                message = String.format(message, params);
            }
            if (throwable != null) {
                // logThrowable passes a null message, so the throwable's own message is used, and
                // the stack trace is then appended below it.
                if (message == null) {
                    message = throwable.getMessage();
                }
                message = String.format(MESSAGE_FORMAT, new Object[]{message, Log.getStackTraceString(throwable)});
            }
            Log.println(priority, ImageLoader.TAG, message);
        }
    }
}
