/*
 * Thin wrappers over android.util.Log that prefix every tag with "TransportRuntime." and format
 * messages with String.format; none of them writes to the LogHelper file.
 */
package unnamed;

import android.util.Log;

public final class TransportLogger {
   private TransportLogger() {
   }

   public static void debug(String tag, String msg) {
      Log.d(tagFor(tag), msg);
   }

   /**
    * Wrapping the argument in a new array keeps it as a single format argument even when it is
    * itself an Object[].
    */
   public static void debugFormat(String tag, String format, Object arg) {
      Log.d(tagFor(tag), String.format(format, new Object[]{arg}));
   }

   public static void debugFormatArgs(String tag, String format, Object... args) {
      Log.d(tagFor(tag), String.format(format, args));
   }

   public static void debugFormatPair(String tag, String format, Object arg1, Object arg2) {
      Log.d(tagFor(tag), String.format(format, new Object[]{arg1, arg2}));
   }

   public static void error(String tag, String msg, Throwable e) {
      Log.e(tagFor(tag), msg, e);
   }

   public static void info(String tag, String msg) {
      Log.i(tagFor(tag), msg);
   }

   private static String tagFor(String tag) {
      return CommonUtils.concat("TransportRuntime.", tag);
   }

   public static void warnFormat(String tag, String format, Object arg) {
      Log.w(tagFor(tag), String.format(format, new Object[]{arg}));
   }
}
