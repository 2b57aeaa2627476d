/*
 * Static helpers for an Android app: number parsing that never throws, text for durations,
 * distances, dates and amounts, checks on coordinates, phone numbers, emails and file paths, and a
 * reflective dump of objects. Most methods stand alone, but a few chain: isValidPhone runs
 * normalizePhone and then isValidPhoneFormat, describeObject and describeList call each other for
 * list fields, and the amount formatters use the dot-grouped DecimalFormat from numberFormat. The
 * helpers that take and return a Calendar change the passed instance in place and return it, so a
 * caller keeping the original sees the change. The fields are only constant suffixes and numbers,
 * so no mutable state is shared between calls.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtils2 {
    /**
     * The suffixes carry their own spaces, so the duration formatters join numbers and suffixes by
     * plain concatenation and their results end with a space.
     */
    public static final String MINUTE_SUFFIX = " phút ";
    public static final String SECOND_SUFFIX = " Giây ";
    public static final String HOUR_SUFFIX = " giờ ";
    public static final float SIXTY = 60;
    public static final String UTF8_NAME = "UTF-8";

    /**
     * Negative input is clamped to 0, and values below 10 are joined after a "0" prefix through
     * CommonUtils.concatInt while larger ones such as 123 get an empty prefix. zeroPad has the
     * same body.
     */
    public static String zeroPadTwo(int number) {
        if (number < 0) {
            number = 0;
        }

        if (number < 10) {
            return CommonUtils.concatInt("0", number);
        }

        return CommonUtils.concatInt("", number);
    }

    /**
     * Coordinates are compared with exact double equality; a null on either side, including both,
     * gives false.
     */
    public static boolean isSameLatLng(LatLng point1, LatLng point2) {
        if (point1 == null || point2 == null) {
            return false;
        }
        return (point1.latitude == point2.latitude) && (point1.longitude == point2.longitude);
    }

    /**
     * Divides by 1,048,576 (1024 squared) in float arithmetic, so 5,242,880 bytes gives 5.0.
     */
    public static float bytesToMegabytes(long bytes) {
        return bytes / (1024.0f * 1024.0f);
    }

    /**
     * Any null point or zero coordinate gives true. Otherwise MP counts as inside only when
     * NE.latitude <= MP.latitude <= SW.latitude and SW.longitude <= MP.longitude <= NE.longitude,
     * and the result is the negation. Example: SW(10, 100), NE(5, 110), MP(7, 105) passes both
     * checks, so the method returns false.
     */
    public static boolean isOutsideBounds(LatLng SW, LatLng NE, LatLng MP) {
        if (isInvalidLatLng(SW) || isInvalidLatLng(NE) || isInvalidLatLng(MP)) {
            return true;
        }
        boolean res = false;
        boolean check1 = MP.latitude <= SW.latitude && MP.latitude >= NE.latitude;
        boolean check2 = MP.longitude >= SW.longitude && MP.longitude <= NE.longitude;
        if (check1 && check2) {
            res = true;
        }
        return !res;
    }

    public static boolean isFiniteFloat(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount reports a different state and yields
     * false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * The whole string must be ASCII letters and whitespace, so letters with Vietnamese diacritics
     * fail, and the empty string fails because the pattern needs at least one character.
     */
    public static boolean isLettersOnly(String name) {
        return Pattern.compile("^[a-zA-Z\\s]+").matcher(name).matches();
    }

    public static LatLng copyLatLng(@Nullable LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * A UUID string is 36 characters, longer than the largest cut of 30, so the cut always happens
     * and keeps the hyphens; nextInt(11) yields 0 to 10, so 4 gives 24 characters.
     */
    public static String randomId() {
        String generatedId = UUID.randomUUID().toString();
        // Cắt ngẫu nhiên 20-30 ký tự
        int length = 20 + new Random().nextInt(11);
        if (generatedId.length() > length) {
            generatedId = generatedId.substring(0, length);
        }
        return generatedId;
    }

    /**
     * Truncates to the whole minute in the default time zone, so 12:34:56.789 becomes
     * 12:34:00.000; calendarFromDate does the same for a Date.
     */
    public static Calendar calendarFromMillis(long millis) {
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(millis);
        d.set(Calendar.MILLISECOND, 0);
        d.set(Calendar.SECOND, 0);
        return d;
    }

    public static Calendar calendarFromDate(Date date) {
        Calendar d = Calendar.getInstance();
        d.setTime(date);
        d.set(Calendar.MILLISECOND, 0);
        d.set(Calendar.SECOND, 0);
        return d;
    }

    /**
     * Accepts exactly ten digits starting with 09 or eleven starting with 01 and nothing else; a
     * null input makes matcher throw, and the catch turns that into false.
     */
    public static boolean isValidPhoneFormat(String phoneInput) {
        String regex = "^09\\d{8}$|^01\\d{9}$";
        try {
            return Pattern.compile(regex).matcher(phoneInput).matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only methods declared on targetClass itself are searched, not inherited ones, and the first
     * whose MethodTag value equals the tag is returned, else null. getDeclaredMethods has no
     * defined order, so with two methods sharing a tag either may come back.
     */
    public static Method findMethodByAnnotation(Class<?> targetClass, String annotatedTag) {
        Method[] methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            MethodTag annotatedMethod = method.getAnnotation(MethodTag.class);
            if (annotatedMethod != null) {
                if (annotatedMethod.value().equals(annotatedTag)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Zero or negative input gives the fixed all-zero text. Otherwise only non-zero parts are
     * appended, each through zeroPad: 3725 splits into 1 hour and a remainder of 125, which is 2
     * minutes and 5 seconds, so all three parts appear, while 3600 yields only the hour part.
     */
    public static String formatDurationVietnamese(int seconds) {
        if (seconds <= 0) {
            return "0" + HOUR_SUFFIX + "0" + MINUTE_SUFFIX + "0" + SECOND_SUFFIX;
        }
        StringBuilder strTime = new StringBuilder();
        int minute1 = seconds % 3600; // số giây lẻ
        int hour = seconds / 3600;
        if (hour > 0) {
            strTime.append(zeroPad(hour));
            strTime.append(HOUR_SUFFIX);
        }
        int minute = minute1 / 60;
        int second = minute1 % 60;
        if (minute > 0) {
            strTime.append(zeroPad(minute));
            strTime.append(MINUTE_SUFFIX);
        }


        if (second > 0) {
            strTime.append(zeroPad(second));
            strTime.append(SECOND_SUFFIX);
        }
        return strTime.toString();
    }

    /**
     * No padding, and leftover seconds are dropped: 3725 gives "1 giờ 2 phút ".
     */
    public static String formatHourMinuteText(int seconds) {
        return seconds / 3600 + HOUR_SUFFIX + seconds % 3600 / 60 + MINUTE_SUFFIX;
    }

    /**
     * Minutes are not capped at 59: 3725 gives "62 phút 5 Giây ".
     */
    public static String formatMinuteSecondText(int seconds) {
        return seconds / 60 + MINUTE_SUFFIX + seconds % 60 + SECOND_SUFFIX;
    }

    public static String zeroPad(int number) {
        if (number < 0) {
            number = 0;
        }

        if (number < 10) {
            return CommonUtils.concatInt("0", number);
        }

        return CommonUtils.concatInt("", number);
    }

    /**
     * Walks up the superclass chain, checking at each level the class itself, its direct
     * superclass and its directly declared interfaces; interfaces extended by other interfaces are
     * not followed. An interface's getSuperclass is null, so passing an interface other than
     * superClass itself returns false, e.g. List against Collection. The recursion ends at Object,
     * whose superclass is null.
     */
    public static boolean isSubclassOf(@Nullable Class<?> subclass, Class<?> superClass) {
        if (subclass == null) {
            return false;
        }
        if (subclass.equals(superClass)) {
            return true;
        }
        if (subclass.getSuperclass() == null) {
            return false;
        }
        if (subclass.getSuperclass().equals(superClass)) {
            return true;
        }
        Class<?>[] interfaces = subclass.getInterfaces();
        for (Class<?> i : interfaces) {
            if (i.equals(superClass)) {
                return true;
            }
        }

        return isSubclassOf(subclass.getSuperclass(), superClass);
    }


    /**
     * Zero is returned as "0"; any other value is read as epoch milliseconds and shown as HH:mm:ss
     * in the default time zone.
     */
    public static String formatTimeOfDay(long unixTime) {
        if (unixTime == 0) {
            return "0";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Date date = new Date(unixTime);
            return dateFormat.format(date);
        }
    }
    /**
     * Cắt chuỗi trước dấu phẩy thứ 3. Nếu có ít hơn 3 dấu phẩy thì giữ nguyên chuỗi
     */
    public static String trimToThirdComma(String clientInfo) {
        // Null or empty gives "". The loop stops at the third comma and keeps the text before it,
        // trimmed: "a, b, c, d" has commas at 1, 4 and 7, so the result is "a, b, c". With fewer
        // commas the input comes back untrimmed.
        if (TextUtils.isEmpty(clientInfo)) {
            return "";
        }
        int countComma = 0;
        int endIndex = 0;
        int len = clientInfo.length();
        for (int i = 0; i < len; i++) {
            if (clientInfo.charAt(i) == ',') {
                countComma++;
                if (countComma == 3) {
                    endIndex = i;
                    break;
                }
            }
        }
        if (countComma >= 3) {
            return clientInfo.substring(0, endIndex).trim();
        } else {
            return clientInfo;
        }

    }

    public static boolean isValidEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    // giữ thời gian đến phút
    public static Calendar clearSecondsMillis(Calendar calendar) {
        // Changes the passed Calendar and returns that same instance.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Output starts with a newline, the simple class name and a colon, then one entry per field
     * across the whole class chain up to Object. Final fields, static constants among them, and
     * fields whose type is a local class are skipped. setAccessible lets private fields be read; a
     * failure on one field is logged with its name and the loop goes on, so the text may be
     * partial.
     */
    public static String describeObject(Object obj) {
        if (obj == null) {
            return "Giá trị truyền vào null";
        }
        StringBuilder result = new StringBuilder();
        result.append(CommonUtils.newBuilder("\n").append(obj.getClass().getSimpleName()).append(":"));
        Class<?> currentClass = obj.getClass();
        while (currentClass != null) {
            Field[] fields = currentClass.getDeclaredFields();
            for (Field field : fields) {
                try {
                    Class<?> clazz = field.getType();
                    if (clazz.isLocalClass() || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    } // todo tạm không xử lý field này
                    field.setAccessible(true);
                    Object fieldValue = field.get(obj);
                    // isAssignableFrom(String.class) also holds for fields declared as Object,
                    // CharSequence, Comparable or Serializable, so those print here by their
                    // runtime value; a null value of any type also lands here and prints as null.
                    if (clazz.isPrimitive() || clazz.isEnum() || clazz.isAssignableFrom(String.class) || fieldValue == null) {
                        result.append(field.getName()).append(" = ").append(fieldValue).append("#");
                    }
                    // làm đặc biệt cho latlng
                    else if (clazz.isAssignableFrom(LatLng.class)) {
                        result.append(field.getName()).append(" = ").append(fieldValue.toString()).append("#");
                    } else if (isSubclassOf(clazz, List.class)) {
                        // List fields go through describeList, which calls describeObject for each
                        // element, so nested objects appear inside the braces.
                        result.append(field.getName()).append("{").append(describeList(fieldValue)).append("}#");
                    } else if (isSubclassOf(clazz, Loggable.class)) {
                        describeObject(fieldValue);
                    } else {
                        result.append(field.getName()).append(" = ").append(fieldValue.toString()).append("#");
                    }
                } catch (Exception e) {
                    Log.e("", CommonUtils.newBuilder("Trường không truy cập = ")
                            .append(field.getName()).toString());
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        return result.toString();
    }


    /**
     * Null input gets fixed text and an Exception its toString. Any exception during the walk is
     * swallowed, and whatever text was built so far is returned.
     */
    public static String describeList(Object obj) {
        if (obj == null) {
            return "parseList Giá trị truyền vào = null: ";
        }
        if (obj instanceof Exception) {
            return obj.toString();
        }
        StringBuilder messageBuilder = new StringBuilder();
        try {
            Class clazz = obj.getClass();
            if (isSubclassOf(clazz, List.class)) {
                List list = (List) obj;

                // Elements are described one after another with no separator beyond the newline
                // each describeObject result begins with.
                for (Object currentObj : list) {
                    messageBuilder.append(CommonUtils2.describeObject(currentObj));
                }
            } else if (clazz.isArray()) {
                ArrayList<Object> list = new ArrayList<>();
                list.addAll(Arrays.asList(obj));
                for (Object currentObj : list) {
                    messageBuilder.append(CommonUtils2.describeObject(currentObj));
                }
            } else {
                String message = CommonUtils2.describeObject(obj);
                messageBuilder.append(message);
            }

        } catch (Exception ignored) {
        }
        return messageBuilder.toString();
    }

    //region MATH
    static final double KM_PER_DEGREE = 111.19492664455873;

    /**
     * Treats degrees as a flat grid and multiplies the straight-line degree distance by
     * KM_PER_DEGREE, which equals 6371 km × π / 180; a degree of longitude counts as long as a
     * degree of latitude everywhere. Example: (0, 0) to (0, 1) gives 111.19 km. Both points must
     * be non-null.
     */
    public static double approximateDistanceKm(LatLng point1, LatLng point2) {
        double longitudeDifference = point2.longitude - point1.longitude;
        double latitudeDifference = point2.latitude - point1.latitude;
        return Math.sqrt(longitudeDifference * longitudeDifference + latitudeDifference * latitudeDifference) * KM_PER_DEGREE;
    }

    /**
     * Delegates to Location.distanceTo, which returns metres on the earth ellipsoid as a float. A
     * null on either side returns 0.0, the same as for identical points.
     */
    public static double distanceMeters(LatLng from, LatLng to) {
        if (from != null && to != null) {
            Location locationA = new Location("point A");
            locationA.setLatitude(from.latitude);
            locationA.setLongitude(from.longitude);
            Location locationB = new Location("point B");
            locationB.setLatitude(to.latitude);
            locationB.setLongitude(to.longitude);
            return locationB.distanceTo(locationA);
        }
        return 0.0;
    }

    /**
     * Integer division truncates toward zero, so 7 / 2 is 3 and -7 / 2 is -3; a zero divisor
     * throws ArithmeticException.
     */
    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    /**
     * Null, empty and unparsable input all return 0, the last after logging, so a 0 result cannot
     * tell a real zero from bad input. The int, long and short variants below work the same way
     * but reject surrounding spaces and decimals, so " 5" or "1.5" give 0.
     */
    public static double parseDoubleSafe(String str) {
        double parsedNumber = 0;
        if (TextUtils.isEmpty(str)) {
            return parsedNumber;
        }
        try {
            parsedNumber = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            LogHelper.logValue(e);
        }
        return parsedNumber;
    }

    public static float parseFloatSafe(String str) {
        float parsedNumber = 0F;
        if (TextUtils.isEmpty(str)) {
            return parsedNumber;
        }
        try {
            parsedNumber = Float.parseFloat(str);
        } catch (NumberFormatException e) {
            LogHelper.logValue(e);
        }
        return parsedNumber;
    }

    public static int parseIntSafe(String str) {
        int parsedNumber = 0;
        if (TextUtils.isEmpty(str)) {
            return parsedNumber;
        }
        try {
            parsedNumber = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            LogHelper.logValue(e);
        }
        return parsedNumber;
    }

    public static long parseLongSafe(String str) {
        long parsedNumber = 0;
        if (TextUtils.isEmpty(str)) {
            return parsedNumber;
        }
        try {
            parsedNumber = Long.parseLong(str);
        } catch (NumberFormatException e) {
            LogHelper.logValue(e);
        }
        return parsedNumber;
    }

    public static short parseShortSafe(String str) {
        short parsedNumber = 0;
        if (TextUtils.isEmpty(str)) {
            return parsedNumber;
        }
        try {
            // Values outside -32768 to 32767, such as "40000", throw NumberFormatException and so
            // come back as 0.
            parsedNumber = Short.parseShort(str);
        } catch (NumberFormatException e) {
            LogHelper.logValue(e);
        }
        return parsedNumber;
    }
    //endregion

    //region DATE-TIME
    public static String formatMinutes(int seconds) {
        // Whole minutes only, the remainder dropped: 125 gives "2".
        return seconds / 60 + "";
    }

    public static String formatSecondsHms(int duration) {
        // Hours are not wrapped at 24: 3725 splits into 1 hour, 2 minutes and 5 seconds, while
        // 90000 gives 25 hours. Negative parts are clamped to 0 by zeroPadTwo.
        return zeroPadTwo(duration / 3600) + ":" + zeroPadTwo((duration % 3600) / 60)
                + ":" + zeroPadTwo(duration % 60);
    }

    public static String formatSecondsHmsLong(long seconds) {
        int hour = (int) (seconds / 3600L);
        long remain = seconds % 3600L;
        // The (int) cast applies before the division; remain is below 3600, so it fits an int.
        int minute = (int) remain / 60;
        int second = (int) (remain % 60L);
        return zeroPadTwo(hour) + ":" + zeroPadTwo(minute) + ":" + zeroPadTwo(second);
    }

    /**
     * Same split in milliseconds: 3,725,000 gives 1 hour and a remainder of 125,000, which is 2
     * minutes and 5 seconds; leftover milliseconds are dropped.
     */
    public static String formatMillisHms(long millis) {
        int hour = (int) (millis / 3600000L);
        long remain = millis % 3600000L;
        int minute = (int) remain / 60000;
        int second = (int) (remain % 60000L / 1000L);
        return zeroPadTwo(hour) + ":" + zeroPadTwo(minute) + ":" + zeroPadTwo(second);
    }

    /**
     * Negative input counts as 0. From 1000 up the value is shown in kilometres with two decimals
     * and a dot fixed by Locale.US, so 1234.5 gives "1.23 Kilomet"; below that the metres are
     * truncated to an int, so 999.9 gives 999.
     */
    public static String formatDistanceMeters(double meter) {
        if (meter < 0) {
            meter = 0;
        }
        if (meter >= 1000) {
            return String.format(Locale.US, "%.2f", meter / 1000) + " Kilomet";
        }
        return CommonUtils.appendIntAndString(new StringBuilder(), (int) meter, " Met");
    }

    public static String formatTimeHm(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Sets 23:59:00.000 with seconds at 0, whereas setEndOfDayTime sets 59 seconds and leaves
     * milliseconds alone; the two give different end points.
     */
    public static Calendar setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    public static Calendar setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    /**
     * Because setStartOfDay returns the same instance, the caller's Calendar is itself moved to
     * midnight on the 1st.
     */
    public static Calendar firstDayOfMonth(Calendar calendar) {
        Calendar dayOfMonth = setStartOfDay(calendar);
        dayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        return dayOfMonth;
    }

    public static long vietnamTimeMillis() {
        // lệch 7 giờ (UTC+7)
        return System.currentTimeMillis() + 25200000L;
    }

    public static String formatHoursMinutes(int sec) {
        // Seconds are dropped: 3725 gives hours 1 and minutes 2.
        return zeroPadTwo(sec / 3600) + ":" + zeroPadTwo((sec % 3600) / 60);
    }

    public static boolean isSameMonth(Calendar calendar1, Calendar calendar2) {
        // YEAR and MONTH are read as each Calendar reports them in its own time zone; day and time
        // are ignored.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);

    }

    public static String formatDateTimeCompact(long unixTime) {
        // DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds, so the
        // long needs no Date wrapper.
        return new SimpleDateFormat("HH:mm-dd/MM/yyyy", Locale.getDefault()).format(unixTime);
    }

    public static String formatDateDmy(long unixTime) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(unixTime));
    }
    //endregion

    //region DISPLAY
    public static String formatDateTimeMinutes(long unixTime) {
        return new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault()).format(unixTime);
    }

    public static String formatDateTimeSeconds(long unixTime) {
        return new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.getDefault()).format(new Date(unixTime));
    }

    public static Calendar lastDayOfMonth(Calendar calendar) {
        // setEndOfDayTime sets 23:59:59 and leaves milliseconds as they were, then the day becomes
        // the month's actual last day, e.g. 29 in a leap-year February. The passed Calendar is
        // changed.
        Calendar cal = setEndOfDayTime(calendar);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal;
    }

    public static Calendar setEndOfDayTime(Calendar calendar) {
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        return calendar;
    }
    //endregion

    /**
     * Default charset Utf8
     */
    public static Charset utf8Charset() {
        return Charset.forName(UTF8_NAME);
    }

    public static int roundHalfDown(float amount) {
        // Math.round adds 0.5 and floors, so subtracting 0.5 first makes this a floor: 2.7 gives
        // round(2.2) = 2, 2.0 gives round(1.5) = 2 and -1.2 gives round(-1.7) = -2.
        return Math.round(amount - 0.5f);
    }

    public static int roundHalfUp(float amount) {
        // Adding 0.5 before Math.round pushes fractions up: 2.3 gives round(2.8) = 3 and -1.2
        // gives round(-0.7) = -1.
        return Math.round(amount + 0.5f);
    }

    /** Định dạng chuỗi số thành 3 chữ số, cách nhau dấu chấm. Ví dụ: 20.000
     */
    public static String formatNumber(@Nullable Number val) {
        if (val == null) return "0";
        // With numberFormat, 45000.5 becomes "45.000,5", and fractions beyond three digits are
        // rounded, so 1.23456 gives "1,235".
        return numberFormat().format(val);
    }

    public static String formatKilometers(float meters) {
        // Zero or negative metres give "0"; others are divided by 1000 and use the dot-grouped,
        // comma-decimal format, so 1500 gives "1,5".
        if (meters <= 0)
            return "0";

        return decimalFormat().format(meters / 1000f);
    }

    public static String formatMetersThousands(double mets) {
        // làm tròn thành cây số
        double num = (((int) mets) / 1000) * 1000;
        return numberFormat().format(num);
    }

    public static String formatFloatThousands(float mets) {
        // làm tròn thành cây số
        float num = (((int) mets) / 1000) * 1000;
        return numberFormat().format(num);
    }

    /**
     * Ví dụ DecimalFormat('#,###.###') sẽ định dạng thành 45.000,5
     */
    public static DecimalFormat numberFormat() {
        // A new instance on each call: thousands grouped with a dot, a comma as decimal separator,
        // at most three fraction digits and no trailing zeros. decimalFormat builds an identical
        // one.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,###.###", symbols);
    }

    public static DecimalFormat decimalFormat() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,###.###", symbols);
    }

    /**
     * Lấy phần tử enum theo vị trí
     *
     * @param clazz : Searched enum
     * @param id    : index of enum. Bắt đầu từ 0
     */
    public static <T> T fromOrdinal(Class<? extends Enum> clazz, int id) {
        // clazz must be an enum type, since getEnumConstants returns null otherwise. An
        // out-of-range id falls back to the first constant, so id 5 on a three-constant enum
        // yields constant 0; an enum with no constants makes that fallback throw. The cast to T is
        // unchecked, so a wrong T fails only where the caller uses the value.
        T[] enums = (T[]) clazz.getEnumConstants();
        // Nếu id nằm ngoài khoảng hợp lệ thì trả về phần tử đầu tiên
        if (id >= enums.length || id < 0) {
            return enums[0];
        }
        return enums[id];
    }

    /**
     * A config field's value for display: the enum constant's name when the field holds an enum and
     * the value names one, else the number.
     */
    public static Object formatConfigValue(Class<? extends Enum> type, int value) {
        // The result is either the String name or the boxed Integer, so callers must treat it as
        // Object; a null type or an out-of-range value gives the number, e.g. 7 on a two-constant
        // enum.
        String name = type == null ? null : getNameByValue(type, value);
        return name != null ? name : value;
    }

    /**
     * Name of the enum constant at position value; null when there is none.
     */
    public static String getNameByValue(Class<? extends Enum> clazz, int value) {
        Enum[] enums = clazz.getEnumConstants();
        // Looks up by ordinal position, not by any code the enum carries: for ClientType, value 1
        // gives "ANDROID_FIREBASE" while 23 gives null.
        return value >= 0 && value < enums.length ? enums[value].name() : null;
    }

    /**
     * Đổi dp sang px theo xdpi của màn hình
     */
    public static int dpToPx(@NonNull Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by xdpi, the physical horizontal pixel density, over DENSITY_DEFAULT (160), so 10
        // dp with xdpi 320 gives 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The whole path must be free of whitespace and end in .jpg, .png or .jpeg in any letter
        // case, so "a/photo.JPG" passes and "my photo.jpg" fails; isApkFile applies the same rule
        // to .apk.
        String expression = "([^\\s]+(\\.(?i)(jpg|png|jpeg))$)";
        return Pattern.compile(expression).matcher(path).matches();
    }

    public static boolean isApkFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String expression = "([^\\s]+(\\.(?i)(apk))$)";
        return Pattern.compile(expression).matcher(path).matches();
    }

    public static boolean isNumeric(String s) {
        // Only digits with an optional leading minus and an optional fraction, so "+1", ".5", "1."
        // and "1e5" all fail; a null string throws.
        return s.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    public static boolean containsWhitespace(String code) {
        // The pattern is compiled on every call; one whitespace character anywhere gives true.
        final Pattern COMPILE = Pattern.compile("\\s");
        final Matcher matcher = COMPILE.matcher(code);
        if (matcher.find())
            return true;
        return false;
    }

    public static int compareVietnamese(String str1, String str2) {
        // Uses the collator of the device's default locale, so the order follows that locale's
        // rules.
        return Collator.getInstance(Locale.getDefault()).compare(str1, str2);
    }

    public static boolean isTrueString(String text) {
        // An exact, case-sensitive match, so "True" gives false; a null text throws.
        if (text.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean isInvalidLatLng(LatLng latLng) {
        // A coordinate of exactly 0 counts as unset, so points on the equator or the prime
        // meridian are also reported invalid; isInvalidLocation applies the same rule to a
        // Location.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            return true;
        }
        return false;
    }

    public static boolean isInvalidLocation(Location location) {
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isValidLatLng(LatLng latLng) {
        // Only checks that both coordinates stay finite once narrowed to float; ranges are not
        // checked, and a zero coordinate passes here although isInvalidLatLng rejects it.
        if (latLng == null || !isFiniteFloat((float) latLng.latitude) || !isFiniteFloat((float) latLng.longitude)) {
            return false;
        }
        return true;
    }

    public static boolean isValidPhone(String phone) {
        // normalizePhone runs first, so "+84912345678" becomes "0912345678" and then matches the
        // ten-digit 09 form; a null phone throws inside normalizePhone.
        return isValidPhoneFormat(normalizePhone(phone));
    }

    public static <C> List<C> toList(SparseArray<C> sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        // Values come out in index order, which is ascending key order, and the keys are dropped;
        // null input gives null, not an empty list.
        List<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

    public static boolean isEqualBoolean(boolean a, boolean b) {
        return a == b;
    }

    //So sánh giảm dần
    public static int compareDescending(@NonNull Number number1, @NonNull Number number2) {
        // Reverses the natural order so a sort puts larger numbers first; values are compared as
        // doubles, and NaN compares equal to anything because neither test holds.
        if (number1.doubleValue() < number2.doubleValue()) {
            return +1;
        } else if (number1.doubleValue() > number2.doubleValue()) {
            return -1;
        } else {
            return 0;
        }
    }

    //So sánh tăng dần
    public static int compareAscending(@NonNull Number number1, @NonNull Number number2) {
        if (number1.doubleValue() < number2.doubleValue()) {
            return -1;
        } else if (number1.doubleValue() > number2.doubleValue()) {
            return +1;
        } else {
            return 0;
        }
    }

    public static boolean isUuid(String str) {
        String uuid;
        // Checks only the 8-4-4-4-12 hex layout in any letter case; ids from randomId are 20 to 30
        // characters long, so they never match.
        uuid = "^(([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12})$";
        if (!TextUtils.isEmpty(str)) {
            return Pattern.compile(uuid).matcher(str).matches();
        } else {
            return false;
        }
    }

    public static String encodeSpaces(String str) {
        // On the normalized text, each run of one or more spaces becomes a single "%20", so "a  b"
        // gives "a%20b"; tabs and other whitespace stay.
        str = TextNormalizer.normalize(str);
        return str.replaceAll("( )+", "%20");
    }

    public static <T> boolean isEmptyList(List<T> list) {
        // This and the emptiness checks below treat null the same as empty.
        return list == null || list.size() == 0;
    }

    public static boolean isEmptyArray(Object... arr) {
        return arr == null || arr.length <= 0;
    }

    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.size() <= 0;
    }

    public static <K, V> boolean isEmptyMap(ArrayMap<K, V> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmptySparseArray(SparseArray<T> arrayMap) {
        return arrayMap == null || arrayMap.size() == 0;
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }

    public static String formatPhoneGroups(@Nullable String phone) {
        // Null, empty or any exception gives null. After trimming, six characters or fewer come
        // back unchanged; longer input gets a space before the last six and before the last three
        // characters, so "0912345678" becomes "0912 345 678".
        if (TextUtils.isEmpty(phone)) {
            return null;
        }

        try {
            phone = phone.trim();
            int len = phone.length();
            if (len <= 6) {
                return phone;
            }
            return phone.subSequence(0, len - 6) + " " + phone.subSequence(len - 6, len - 3) + " " + phone.subSequence(len - 3, len);
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Chuyển +849..., 849... thành 09... và +841..., 841... thành 01...; thêm 0 ở đầu nếu thiếu
     */
    public static String normalizePhone(String phone) {
        // Each country-code form is recognised only at one exact length, and anything else goes
        // straight to the leading-zero rule, so "912345678" becomes "0912345678"; a null phone
        // throws.
        if (phone.startsWith("+849") && phone.length() == 12) {
            phone = phone.substring(3);
        } else if (phone.startsWith("+841") && phone.length() == 13) {
            phone = phone.substring(3);
        } else if (phone.startsWith("849") && phone.length() == 11) {
            phone = phone.substring(2);
        } else if (phone.startsWith("841") && phone.length() == 12) {
            phone = phone.substring(2);
        }

        if (!phone.startsWith("0")) {
            phone = CommonUtils.concat("0", phone);
        }
        return phone;
    }

    // Xoá file hoặc cả thư mục cùng nội dung bên trong
    public static void deleteRecursively(File file) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty; the boolean results of delete are not checked.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public String stripNonAscii(String text) {
        // Removes every character outside 7-bit ASCII, so "Việt" becomes "Vit"; null gives "".
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^\\p{ASCII}]", "");
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

}
