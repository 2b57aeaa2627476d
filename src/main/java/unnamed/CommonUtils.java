/*
 * Static helpers, none of which keep state: scaling arithmetic, shortcuts for building strings,
 * logging wrappers and reading a Parcel. String helpers follow Java concatenation rules, so null
 * arguments appear as the text "null". The append helpers change the builder they are given.
 */
package unnamed;

import android.os.Parcel;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.measurement.internal.zzfv;

import java.io.File;
import java.util.List;

public class CommonUtils {
    /**
     * For example, value 10, offset 2, scale 0.5 and base 1 give (10 - 2) * 0.5 + 1 = 5.
     */
    public static float scaleOffset(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * Integer arithmetic that multiplies before dividing and truncates toward zero: value 7,
     * multiplier 3, divisor 2 and offset 1 give 21 / 2 + 1 = 11; a large product overflows int,
     * and a divisor of 0 throws ArithmeticException.
     */
    public static int scaleInt(int value, int multiplier, int divisor, int offset) {
        return value * multiplier / divisor + offset;
    }

    public static String concat3(String str, String str1, String str2) {
        return str + str1 + str2;
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    /**
     * Returns the builder's whole contents, including any text it held before.
     */
    public static String appendIntAndString(StringBuilder builder, int i2, String str) {
        builder.append(i2);
        builder.append(str);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String str, String str2) {
        builder.append(str);
        builder.append(str2);
        return builder.toString();
    }

    public static String appendThreeStrings(StringBuilder builder, String str, String str2, String str3) {
        builder.append(str);
        builder.append(str2);
        builder.append(str3);
        return builder.toString();
    }

    /**
     * capacity only presizes the builder and does not limit its length.
     */
    public static StringBuilder newBuilderWithCapacity(int capacity, String str, String str2, String str3, String str4) {
        return new StringBuilder(capacity).append(str).append(str2).append(str3).append(str4);
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilder(String str, int value, String str2) {
        return new StringBuilder().append(str).append(value).append(str2);
    }

    public static StringBuilder newBuilder(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    /**
     * The list is raw, so nothing checks that it holds LatLng values.
     */
    public static void addLatLng(double lat, double lng, List list) {
        list.add(new LatLng(lat, lng));
    }

    /**
     * True when every bit of mask is set in flags.
     */
    public static boolean hasBit(int flags, int mask) {
        // For example, flags 0b1011 with mask 0b0011 gives true, and mask 0b0100 gives false; a
        // mask of 0 always gives true.
        return (flags & mask) == mask;
    }

    /**
     * String.valueOf turns null into "null", so sumLength(null, 3) returns 7.
     */
    public static int sumLength(String str, int i) {
        return String.valueOf(str).length() + i;
    }

    /**
     * The three log helpers differ only in which intermediate accessor on the provider they call
     * before passing the message to zza.
     */
    public static void logDebug(zzfv provider, String str) {
        provider.zzay().zzd().zza(str);
    }

    public static void logInfo(zzfv provider, String str) {
        provider.zzay().zzj().zza(str);
    }

    public static void logWarning(zzfv provider, String str) {
        provider.zzay().zzk().zza(str);
    }

    /**
     * Appends to the caller's builder before logging, so that builder keeps the message
     * afterwards; a null message appends "null".
     */
    public static void logException(Exception exc, StringBuilder sb) {
        sb.append(exc.getMessage());
        LogHelper.logDebug(sb.toString());
    }

    public static void appendWithSeparator(StringBuilder sb, String str, char c, String str2) {
        sb.append(str);
        sb.append(c);
        sb.append(str2);
    }

    public static void appendFourStrings(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }

    /**
     * Recycles the parcel after reading the binder, so the caller must not use that parcel again.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return asInterface;
    }

    /**
     * For example, ("id=", 5) gives "id=5"; capacity only presizes the builder.
     */
    public static String buildStringTwo(int capacity, String str, int value) {
        return new StringBuilder(capacity).append(str).append(value).toString();
    }

    public static String buildStringFive(int capacity, String str, int value, String str2, int value2) {
        return new StringBuilder(capacity).append(str).append(value).append(str2).append(value2).toString();
    }

    public static String buildStringFour(int capacity, String str, String str2, String str3) {
        return new StringBuilder(capacity).append(str).append(str2).append(str3).toString();
    }

    public static String concatInt(String str, int value) {
        return str + value;
    }

    /**
     * Uses the fragment's toString; a null fragment appears as "null".
     */
    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatFile(String str, File file, String str2) {
        return str + file + str2;
    }
}
