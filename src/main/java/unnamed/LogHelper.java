/*
 * Formats tablet messages, TCP packets, arbitrary objects, byte arrays and bit patterns into text
 * lines. It buffers them in a static queue and appends the queue to a dated file under the app's
 * external files folder. Every file-bound call goes through log(), which picks a tag and appends
 * any stack trace, and then through enqueueLog(), which timestamps the line and flushes when
 * needed. Object dumps use reflection: dumpFields and dumpAnnotatedFields walk only
 * FieldIndex-annotated fields in index order, dumpAllFields walks every non-final field, and all
 * of them share appendFieldValue. configure or init must run before the first flush because
 * createLogDir needs the stored Context, and nothing is queued while loggingEnabled is false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The SimpleDateFormat fields capture Locale.getDefault() once, when the class loads, which this
 * lint suppression accepts.
 */
@SuppressLint("ConstantLocale")
public class LogHelper {

    /**
     * Quá 40 dòng đang chờ thì ghi ra file
     */
    private final static int MAX_PENDING_LINES = 40;

    private static final int LOG_RETRY_LIMIT = 4;
    /**
     * Day, hour and minute are not zero-padded, so single-digit values print as one character.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-d H:m:ss.SSS", Locale.getDefault());
    /**
     * Names the per-day folder; its output is exactly 10 characters, which getLogFileDate relies
     * on when it cuts the folder name.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
    /**
     * Names the log file; "HH_mm_" fills characters 0 to 5, so characters 6 to 16 are the same
     * "dd_MM_yyyy" text as the day folder, which createLogFile compares.
     */
    public static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("HH_mm_dd_MM_yyyy", Locale.getDefault());
    /**
     * Every declared field per class, used by dumpAllFields; getCachedFields fills it lazily and
     * no entry is ever removed.
     */
    private static final HashMap<Class<?>, List<Field>> fieldCache;
    /**
     * FieldIndex-annotated field lists per class, sorted by index. Entries are never removed.
     */
    private static final HashMap<Class<?>, List<Field>> annotatedFieldCache = new HashMap<>();
    /**
     * Per-name call counters for logEveryNth.
     */
    private static final HashMap<String, Integer> logCounts;
    /**
     * Set by configure; createLogDir reads it to find the external files folder.
     */
    private static Context appContext;

    static {
        appContext = null;
        logCounts = new HashMap();
        fieldCache = new HashMap<>();
    }

    /**
     * Lưu lại log, thông tin các message, packet
     */
    public static File logFile = null;
    public static String logFolderName = "";
    /**
     * Persisted through AppPreferences, so after a restart configure restores it and createLogFile
     * keeps appending to the same file while its date still matches today's folder.
     */
    public static String logFileName = "";

    /**
     * Thư mục chứa file log
     */
    public static File logDir = null;


    /**
     * Lines waiting to be written; only enqueueLog and flush change it, both synchronized on the
     * class.
     */
    public static final List<String> pendingLogs = new ArrayList<>();
    public static boolean showLooperMessages = false;
    public static boolean showPingMessages = false;
    /**
     * Master switch checked in enqueueLog; it starts false, so every file-bound log call is
     * dropped until it is set.
     */
    public static boolean loggingEnabled = false;

    /**
     * Same as configure with looper and ping messages both filtered out.
     */
    public static void init(Context context) {
        configure(context, false, false);
    }

    /**
     * Only stores settings and restores the file name; the folder and file are created lazily on
     * the first flush.
     */
    public static void configure(Context context, boolean showLooperMessages, boolean showPingMessages) {
        appContext = context;
        logFolderName = UiUtils.getLogFolderName(context);
        LogHelper.logFileName = AppPreferences.getLogFileName();
        LogHelper.showLooperMessages = showLooperMessages;
        LogHelper.showPingMessages = showPingMessages;
    }


    /**
     * Stamps the line with the current time rather than the message's own time, and filters PING.
     */
    public static void logBbMessageNow(TabletMessage msg) {
        if (msg == null) {
            return;
        }
        if (!showPingMessages) {
            if (msg.getMessageId() == TabletMessageType.PING) {
                return;
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg.getMessageId()));
        sb.append("[").append(timestampFormat.format(System.currentTimeMillis())).append("]").append("{").append(dumpFields(msg.getPayload())).append("}");
        log(LogLevel.MSG_BB, null, sb.toString(), null);
    }

    /**
     * Uses the message's own time and filters ACK_PING instead of PING, so each method hides only
     * its own ping type.
     */
    public static void logBbMessage(TabletMessage msg) {
        if (msg == null) {
            return;
        }
        if (!showPingMessages) {
            if (msg.getMessageId() == TabletMessageType.ACK_PING) {
                return;
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg.getMessageId()));
        sb.append("[").append(timestampFormat.format(msg.getTime())).append("]").append("{").append(dumpFields(msg.getPayload())).append("}");
        log(LogLevel.MSG_BB, null, sb.toString(), null);
    }

    /**
     * The header and the looper filter come from the raw message's type, while the choice of dump
     * below uses packet.messageType.
     */
    public static void logTcpCcMessage(Packet packet) {
        if (packet == null) {
            return;
        }
        BaseMessage msg = (BaseMessage) packet.getRawMessage();
        if (!showLooperMessages && msg.getMessageType().getConnectionMode() == MessageType.ConnectionMode.LOOPER) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(msg.getMessageType());
        sb.append("[").append(timestampFormat.format(packet.timestamp)).append("]");
        sb.append("{");
        // Messages that require an ack are dumped with dumpAnnotatedFields, which masks isCrypt
        // fields as asterisks; dumpFields prints them in plain text.
        if (packet.messageType.isRequiresAck()) {
            sb.append(dumpAnnotatedFields(packet.getRawMessage()));
        } else {
            sb.append(dumpFields(packet.getRawMessage()));
        }
        sb.append("}");
        log(LogLevel.MSG_TCP, null, sb.toString(), null);
    }

    /**
     * Like logTcpCcMessage, but the header and the looper filter both use packet.messageType.
     */
    public static void logTcpMessage(Packet packet) {
        if (packet == null) {
            return;
        }
        if (!showLooperMessages && packet.messageType.getConnectionMode() == MessageType.ConnectionMode.LOOPER) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(packet.messageType);
        sb.append("[").append(timestampFormat.format(packet.timestamp)).append("]");
        sb.append("{");
        if (packet.messageType.isRequiresAck()) {
            sb.append(dumpAnnotatedFields(packet.getRawMessage()));
        } else {
            sb.append(dumpFields(packet.getRawMessage()));
        }
        sb.append("}");
        log(LogLevel.MSG_TCP, null, sb.toString(), null);
    }


    /**
     * Goes straight to logcat, bypassing the file queue and the loggingEnabled switch.
     */
    public static void logDebugWithThread(String msg) {
        Log.d(LogLevel.DEBUG.name(), String.format("[%1s]: %2s\r\n", Thread.currentThread().getName(), msg));
    }

    public static void logDebug(String msg) {
        log(LogLevel.DEBUG, null, msg, null);
    }

    public static void logDebugError(String msg, Exception e) {
        log(LogLevel.DEBUG, null, msg, e);
    }

    public static void logDebugFor(Class<?> cls, String msg) {
        log(LogLevel.DEBUG, cls, msg, null);
    }

    public static void logDebugErrorFor(Class<?> cls, String msg, Exception e) {
        log(LogLevel.DEBUG, cls, msg, e);
    }

    public static void logBb(String msg) {
        log(LogLevel.BB, null, msg, null);
    }

    public static void logBbError(String msg, Exception e) {
        log(LogLevel.BB, null, msg, e);
    }

    /**
     * Dumps through dumpFields, so only FieldIndex-annotated fields appear, tagged with the
     * object's simple class name.
     */
    public static void logObject(Object ob) {
        if (ob == null) {
            return;
        }
        log(LogLevel.DEBUG, ob.getClass(), dumpFields(ob).toString(), null);
    }

    public static <T> void logLabeledValue(String str, T t) {
        logDebug(str);
        logValue(t);
    }

    /**
     * Checks are tried in order, so an Exception logs its stack trace, a String or Enum logs as
     * text, and anything else is dumped by reflection.
     */
    public static <T> void logValue(T t) {
        if (t == null) {
            logDebug("Logfile.e Giá trị truyền vào = null: ");
            return;
        }
        if (t instanceof Exception) {
            logDebugError("Exception", (Exception) t);
            return;
        }
        if (t instanceof String) {
            logDebug(t.toString());
            return;
        }
        if (t instanceof Enum) {
            logDebug(((Enum) t).name());
            return;
        }
        if (t.getClass().isPrimitive()) {
            logDebug(String.valueOf(t));
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            Class<?> cls = t.getClass();
            if (CommonUtils2.isSubclassOf(cls, List.class)) {
                List list = (List) t;
                // The size line passes a null exception, so it carries only the list class as its
                // tag; each element is then dumped with dumpAllFields.
                logDebugErrorFor(t.getClass(), "Độ lớn mảng: " + list.size(), null);
                Iterator<T> it = list.iterator();
                while (it.hasNext()) {
                    sb.append(dumpAllFields(it.next()));
                }
            } else if (cls.isArray()) {
                ArrayList arrayList = new ArrayList();
                arrayList.addAll(Collections.singletonList(t));
                Iterator<T> it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    sb.append(dumpAllFields(it2.next()));
                }
            } else if (t instanceof SparseArray) {
                appendSparseArray(sb, (SparseArray) t);
            } else if (t instanceof ArrayMap) {
                appendArrayMap(sb, (ArrayMap) t);
            } else {
                sb.append(dumpAllFields(t));
            }
            log(LogLevel.DEBUG, t.getClass(), sb.toString(), null);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    /**
     * Gson serializes the whole object, so FieldIndex annotations and isCrypt masking play no part
     * here.
     */
    public static void logJson(Object ob) {
        String json = new GsonBuilder().create().toJson(ob);
        log(LogLevel.DEBUG, null, json, null);
    }

    public static void logJsonWithLabel(String label, Object ob) {
        String json = new GsonBuilder().create().toJson(ob);
        log(LogLevel.DEBUG, null, CommonUtils.concat3(label, "=>", json), null);
    }


    public static void logBytes(byte[] byteArray) {
        if (byteArray != null && byteArray.length > 0) {
            // Masking with 255 turns a signed byte into 0 to 255, so (byte)-1 prints as 255; a
            // null or empty array logs a fixed message instead.
            StringBuilder ret = new StringBuilder(CommonUtils.newBuilder("{").append(byteArray[0] & 255).toString());
            for (int i = 1; i < byteArray.length; i++) {
                ret.append(", ").append(byteArray[i] & 255);
            }
            ret.append("};");
            logDebug(ret.toString());
            return;
        }
        logDebug("logBinary dữ liệu null");
    }

    /**
     * Reads bits from least significant first, adds a space after every 8, then reverses the text;
     * 5 becomes " 00000000 00000000 00000000 00000101", with a leading space from the last group
     * separator.
     */
    public static void logBits(int ret) {
        StringBuilder buffer = new StringBuilder();
        int index = 0;
        while (index < Integer.SIZE) {
            buffer.append(((ret & 1) == 1) ? '1' : '0');
            ret >>= 1;
            index++;
            if (index % 8 == 0) {
                buffer.append(" ");
            }
        }
        logDebug(buffer.reverse().toString());
    }

    /**
     * Hex digits are not padded, so 15 prints as "0xf".
     */
    public static void logBytesHex(byte[] byteArray) {
        if (byteArray != null && byteArray.length > 0) {
            StringBuilder ret = new StringBuilder(CommonUtils.newBuilder("{ 0x").append(Integer.toHexString(byteArray[0] & 255)).toString());
            for (int i = 1; i < byteArray.length; i++)
                ret.append(", 0x").append(Integer.toHexString(byteArray[i] & 255));
            ret.append("};");
            logDebug(ret.toString());
            return;
        }
        logDebug("logBinary dữ liệu null");
    }

    /**
     * Returns the text instead of logging it; an Exception is logged as well and its message is
     * returned.
     */
    public static String stringify(Object t) {
        if (t == null) {
            return "toString Giá trị truyền vào = null: ";
        }
        if (t instanceof Exception) {
            Exception e = (Exception) t;
            logDebugError("Exception", e);
            return e.getMessage();
        } else if (t instanceof String) {
            return t.toString();
        } else {
            if (t instanceof Enum) {
                return ((Enum<?>) t).name();
            }
            if (t.getClass().isPrimitive())
                return t.toString();

            try {
                StringBuilder sb = new StringBuilder();
                Class<?> cls = t.getClass();
                if (CommonUtils2.isSubclassOf(cls, List.class)) {
                    List list = (List) t;
                    for (Object item : list) {
                        sb.append(dumpAllFields(item));
                    }
                } else if (cls.isArray()) {
                    List arrayList = new ArrayList();
                    arrayList.addAll(Collections.singletonList(t));
                    for (Object item : arrayList) {
                        sb.append(dumpAllFields(item));
                    }
                } else if (t instanceof SparseArray) {
                    appendSparseArray(sb, (SparseArray) t);
                } else if (t instanceof ArrayMap) {
                    appendArrayMap(sb, (ArrayMap) t);
                } else {
                    sb.append(dumpAllFields(t));
                }
                return sb.toString();
            } catch (Exception e2) {
                Log.e("", "", e2);
                return e2.getMessage();
            }
        }
    }

    /**
     * With upperLimit 3, calls 1, 3, 6 and 9 log: the first call stores 1 and logs, and each time
     * the counter reaches the limit it is reset to 0. With a limit of 1 or less, only the first
     * call logs.
     */
    public static void logEveryNth(String name, int upperLimit, String msg) {
        Integer count = logCounts.get(name);
        if (count != null) {
            count = count + 1;
            if (count == upperLimit) {
                logCounts.put(name, 0);
                logDebug(msg);
                return;
            }
            logCounts.put(name, count);
            return;
        }
        logCounts.put(name, 1);
        logDebug(msg);
    }


    /**
     * Keeps the stored file name only if its date part matches today's folder; otherwise it builds
     * a new "HH_mm_dd_MM_yyyy.txt" name. Either way the name is saved to AppPreferences.
     */
    private static File createLogFile() throws IOException {
        logDir = createLogDir();

        File file = null;
        String fileName;
        Calendar calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(logFileName)) {
            boolean areEquals = false;
            try {
                // A name shorter than 16 characters throws here, and the catch below then falls
                // back to a fresh name.
                String s = logFileName.substring(6, 16);
                areEquals = s.equalsIgnoreCase(logDir.getName());
                if (!areEquals) {
                    fileName = fileTimeFormat.format(calendar.getTime()) + ".txt";
                    logFileName = fileName;
                }
            } catch (Exception e) {
                fileName = fileTimeFormat.format(calendar.getTime()) + ".txt";
                logFileName = fileName;
            }
        } else {
            fileName = fileTimeFormat.format(calendar.getTime()) + ".txt";
            logFileName = fileName;
        }

        String logFileFullPath = logDir.getAbsolutePath() + "/" + logFileName;
        AppPreferences.setLogFileName(logFileName);

        file = new File(logFileFullPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }


    /**
     * Builds <external files>/<logFolderName or LogFile>/<dd_MM_yyyy>. Each level is created only
     * when external storage is mounted, and the day folder's File is returned even if mkdir
     * failed.
     */
    private static File createLogDir() {
        final String[] folders = new String[2];
        folders[0] = "/LogFile";
        if (logFolderName != null && !logFolderName.isEmpty()) {
            folders[0] = CommonUtils.newBuilder("/").append(logFolderName).toString();
        }
        File dir = null;
        folders[1] = CommonUtils.concat("/", dateFormat.format(Long.valueOf(System.currentTimeMillis())));
        StringBuilder builder = new StringBuilder(UiUtils.getExternalFilesFolder(appContext).toString());
        // The parent is appended before the day part, so mkdir, which does not create missing
        // parents, makes the parent first.
        for (int j = 0; j < folders.length; j++) {
            String folder = folders[j];
            builder.append(folder);
            dir = new File(builder.toString());
            if (PropertiesStore.isExternalStorageMounted() && !dir.exists()) {
                boolean b = dir.mkdir();
                Log.e("mkdir", "b = " + b);
            }
        }

        // deleteOldLogs is given the day folder but scans its parent, so older sibling day folders
        // and loose files are pruned.
        deleteOldLogs(dir);
        return dir;
    }

    /**
     * Trong thư mục cha: xóa các thư mục cũ hơn 1 tuần và mọi file lẻ
     */
    public static void deleteOldLogs(File dir) {
        // In the parent, a subfolder is deleted recursively only if it was last modified more than
        // 7 days ago, while every plain file is deleted whatever its age; a missing parent throws
        // and is only logged.
        try {
            File curDir = new File(dir.getParentFile().getAbsolutePath());
            File[] files = curDir.listFiles();
            if (files != null && files.length != 0) {
                long dayInMillis = 86400000;
                long weekInMillis = 7 * dayInMillis;

                File[] fileList = curDir.listFiles();
                long currentTime = System.currentTimeMillis();

                for (File file : fileList) {
                    if (file.isDirectory()) {
                        if (currentTime - file.lastModified() > weekInMillis) {
                            CommonUtils2.deleteRecursively(file);
                        }
                    } else {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("", "", e);
        }
    }

    /**
     * The class's simple name replaces the level name as the tag when a class is given; any
     * exception's stack trace follows the message after CRLF.
     */
    public static void log(LogLevel level, Class<?> cls, String msg, Exception e) {
        String tag = level.name();
        if (cls != null)
            tag = cls.getSimpleName();
        if (e != null) {
            msg = CommonUtils.newBuilder(msg, "\r\n").append(Log.getStackTraceString(e)).toString();
        }

        enqueueLog(tag, msg);
    }

    /**
     * Each line reads "[timestamp] message \r\n". While no file is open, each line is flushed at
     * once, which also creates the file; after that, lines batch until the 41st arrives.
     */
    private static synchronized void enqueueLog(String tag, String msg) {
        if (!loggingEnabled) return;

        String logLine = String.format("[%1s] %2s \r\n", timestampFormat.format(Long.valueOf(System.currentTimeMillis())), msg);
        pendingLogs.add(logLine);
        if (logFile == null || pendingLogs.size() > MAX_PENDING_LINES) {
            flush();
        }
    }

    /**
     * Copies and clears the queue before writing; if the write fails, that batch is lost, and
     * lines below the threshold stay in memory until a later flush.
     */
    public static synchronized void flush() {
        if (pendingLogs.isEmpty()) {
            return;
        }
        final List<String> logs = new ArrayList<>(pendingLogs);
        pendingLogs.clear();
        appendToFile(logs);
    }

    /**
     * Recreates the file if it is missing and opens an appending writer for each batch.
     */
    private static void appendToFile(List<String> logs) {
        try {
            if (logFile == null || !logFile.exists()) {
                logFile = createLogFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
            for (String line : logs) {
                writer.append(line);
            }
            writer.close();
        } catch (FileNotFoundException e) {
            Log.e(LogLevel.DEBUG.name(), "Log file không được tìm thấy", e);
            logFile = null;
            logFileName = null;
            AppPreferences.setLogFileName("");
        } catch (Exception e) {
            Log.e(LogLevel.DEBUG.name(), "Không tạo được Log file", e);
        }
    }


    public static void setLogFileName(String logFileName) {
        LogHelper.logFileName = logFileName;
    }

    public static void setLogFolderName(String folderName) {
        LogHelper.logFolderName = folderName;
    }

    /**
     * Collects annotated fields across the class hierarchy, makes them accessible, sorts them by
     * index ascending (3, 1, 2 becomes 1, 2, 3) and caches the result per class.
     */
    private static List<Field> getAnnotatedFields(final Class<?> packetClass) {
        List<Field> fields = annotatedFieldCache.get(packetClass);
        if (fields != null) {
            return fields;
        }

        List<Field> initialFields = getAllDeclaredFields(packetClass);
        fields = new ArrayList<>();
        for (Field field : initialFields) {
            FieldIndex fieldIndex = field.getAnnotation(FieldIndex.class);
            if (fieldIndex != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }

        // Sắp xếp theo index của annotation
        Collections.sort(fields, (field1, field2) -> {
            FieldIndex annotation1 = field1.getAnnotation(FieldIndex.class);
            FieldIndex annotation2 = field2.getAnnotation(FieldIndex.class);

            if (annotation1 != null && annotation2 != null) {
                return annotation1.index() - annotation2.index();
            } else if (annotation1 != null) {
                return -1;
            } else if (annotation2 != null) {
                return 1;
            }

            return -1;
        });

        annotatedFieldCache.put(packetClass, fields);
        return fields;
    }


    /**
     * Writes values only, with no field names, each ending in "#"; nested values are dumped with
     * dumpFields, so masking applies only at this top level.
     */
    public static StringBuilder dumpAnnotatedFields(final Object fo) {
        if (fo == null) {
            return new StringBuilder("NULL");
        }
        StringBuilder builder = new StringBuilder();
        List<Field> fields = getAnnotatedFields(fo.getClass());
        for (Field field : fields) {
            appendFieldValue(builder, field, fo, object -> dumpFields(object), null, true);
        }
        return builder;
    }

    /**
     * Lets appendFieldValue recurse into nested values with the same dumper that called it.
     */
    private interface Mapper<T, R> {
        public R apply(T t);
    }

    public static StringBuilder dumpFields(final Object objToDump) {
        return dumpFieldsPrefixed(objToDump, null);
    }

    /**
     * The prefix is written before every field value, not once per object.
     */
    public static StringBuilder dumpFieldsPrefixed(final Object objToDump, final String prefix) {
        if (objToDump == null) {
            return new StringBuilder("NULL");
        }
        final StringBuilder objDumpBuilder = new StringBuilder();
        List<Field> fields = getAnnotatedFields(objToDump.getClass());
        for (Field field : fields) {
            appendField(objDumpBuilder, field, objToDump, object -> dumpFields(object), prefix);
        }
        return objDumpBuilder;
    }

    /**
     * Output starts "ClassName:" followed by "name = value#" for each field, skipping final fields
     * and fields of local class types; nested objects recurse through dumpAllFields.
     */
    private static StringBuilder dumpAllFields(final Object objToDump) {
        if (objToDump == null) {
            return new StringBuilder("Giá trị truyền vào null");
        }

        StringBuilder result = new StringBuilder(objToDump.getClass().getSimpleName()).append(":");
        for (Field field : getCachedFields(objToDump.getClass())) {
            Class<?> fieldType = field.getType();

            if (fieldType.isLocalClass() || Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            field.setAccessible(true);
            appendField(result, field, objToDump, obj -> dumpAllFields(obj), field.getName() + " = ");
        }

        return result;
    }

    /**
     * Writes "[key]=>{dump}" for each entry, then one "#" after the whole map.
     */
    private static void appendArrayMap(StringBuilder result, ArrayMap<?, ?> toAppend) {
        for (int i = 0; i < toAppend.size(); i++) {
            result.append("[").append(toAppend.keyAt(i).toString()).append("]=>{");
            Object fieldValue = toAppend.valueAt(i);
            result.append(dumpAllFields(fieldValue)).append("}");
        }
        result.append("#");
    }

    private static void appendField(@NonNull StringBuilder builder, @NonNull Field field, Object obj, @NonNull Mapper<Object, StringBuilder> dumpFunction, String prefix) {
        appendFieldValue(builder, field, obj, dumpFunction, prefix, false);
    }

    /**
     * The branches are tried in a fixed order: mask, null, enum, String, primitive, Loggable,
     * LatLng, List, SparseArray, ArrayMap, and toString as the fallback. Any exception is logged
     * with the field name, leaving that field's text unfinished.
     */
    private static void appendFieldValue(@NonNull StringBuilder builder, @NonNull Field field, Object obj, @NonNull Mapper<Object, StringBuilder> dumpFunction, String prefix, boolean checkCrypt) {
        try {
            Class<?> fieldType = field.getType();
            Object value = field.get(obj);

            // Sử dụng prefix nếu có, nếu ko thì bỏ qua
            if (prefix != null) {
                builder.append(prefix);
            }
            boolean isCrypt = false;
            if (checkCrypt) {
                FieldIndex fieldIndex = field.getAnnotation(FieldIndex.class);
                if (fieldIndex != null) {
                    isCrypt = fieldIndex.isCrypt();
                }
            }
            if (isCrypt) {
                builder.append("********");
            } else if (value == null) {
                builder.append("NULL");
            } else if (fieldType.isEnum()) {
                builder.append(((Enum) value).name());
            } else if (fieldType.isAssignableFrom(String.class)) {
                builder.append(value.toString());
            } else if (fieldType.isPrimitive()) {
                // Floating values are rounded: a double 2.6 prints as 3 through a long, and a
                // float goes through Math.round(float), which returns an int.
                if (fieldType == double.class || fieldType == Double.class) {
                    builder.append((long) Math.round((Double) value));
                } else if (fieldType == float.class || fieldType == Float.class) {
                    builder.append(Math.round((Float) value));
                } else {
                    builder.append(value);
                }
            } else if (CommonUtils2.isSubclassOf(fieldType, Loggable.class)) {
                // Produces "[Type]=>(nested dump)".
                builder.append("[").append(fieldType.getSimpleName()).append("]".concat("=>("));
                builder.append(dumpFunction.apply(value)).append(")");
            } else if (fieldType.isAssignableFrom(LatLng.class)) {
                builder.append(((LatLng) value).latitude).append(",").append(((LatLng) value).longitude);
            } else if (CommonUtils2.isSubclassOf(fieldType, List.class)) {
                List toAppend = (List) value;
                for (int i = 0; i < toAppend.size(); i++) {
                    builder.append("[").append(i).append("]".concat("=>("));
                    Object fieldValue = toAppend.get(i);
                    builder.append(dumpFunction.apply(fieldValue)).append(")");
                }
            } else if (fieldType.isAssignableFrom(SparseArray.class)) {
                SparseArray toAppend = (SparseArray) value;
                for (int i = 0; i < toAppend.size(); i++) {
                    builder.append("[").append(toAppend.keyAt(i)).append("]".concat("=>("));
                    Object fieldValue = toAppend.valueAt(i);
                    builder.append(dumpFunction.apply(fieldValue)).append(")");
                }
            } else if (CommonUtils2.isSubclassOf(fieldType, ArrayMap.class)) {
                ArrayMap<?, ?> toAppend = (ArrayMap<?, ?>) value;
                for (int i = 0; i < toAppend.size(); i++) {
                    builder.append("[").append(toAppend.keyAt(i).toString()).append("]".concat("=>("));
                    Object fieldValue = toAppend.valueAt(i);
                    builder.append(dumpFunction.apply(fieldValue)).append(")");
                }
            } else {
                builder.append(value.toString());
            }
            // "#" ends every field, so a dump reads "a#b#c#".
            builder.append("#");
        } catch (Exception e) {
            String message = CommonUtils.newBuilder("Trường không truy cập = ").append(field.getName()).toString();
            Log.e("", message);
        }
    }

    /**
     * Same layout as appendArrayMap but keyed by int: "[key]=>{dump}" for each entry, then "#".
     */
    private static void appendSparseArray(StringBuilder result, SparseArray<?> toAppend) {
        for (int i = 0; i < toAppend.size(); i++) {
            result.append("[").append(toAppend.keyAt(i)).append("]".concat("=>{"));
            Object fieldValue = toAppend.valueAt(i);
            result.append(dumpAllFields(fieldValue)).append("}");
        }
        result.append("#");
    }

    /**
     * Lists the class's own fields first, then those of each superclass up to but not including
     * Object, static fields included; a null class gives null.
     */
    private static List<Field> getAllDeclaredFields(final Class<?> cls) {
        if (cls == null) {
            return null;
        }
        List<Field> fields = new ArrayList(Arrays.asList(cls.getDeclaredFields()));
        Class<?> superclass = cls.getSuperclass();
        while (true) {
            Class<?> iteratingClass = superclass;
            if (iteratingClass == null || iteratingClass.isInterface() || iteratingClass.isAssignableFrom(Object.class)) {
                return fields;
            }
            fields.addAll(Arrays.asList(iteratingClass.getDeclaredFields()));
            superclass = iteratingClass.getSuperclass();
        }

    }

    /**
     * Memoizes getAllDeclaredFields per class in fieldCache.
     */
    private static List<Field> getCachedFields(Class<?> fromClass) {
        List<Field> fields = fieldCache.get(fromClass);

        if (fields != null) {
            return fields;
        }

        fields = getAllDeclaredFields(fromClass);
        fieldCache.put(fromClass, fields);

        return fields;
    }

    /**
     * Requires logDir, which is set only once createLogFile has run; it returns the "dd_MM_yyyy"
     * day folder name.
     */
    public static String getLogFileDate() {
        return logDir.getName().substring(0, 10);
    }

    /**
     * Used as the log tag when no class is given.
     */
    private enum LogLevel {
        DEBUG,
        BB,
        MOBILE,
        MSG_TCP,
        MSG_BB;
    }


    /**
     * Clears the name both in memory and in preferences; TextUtils.isEmpty treats null as empty,
     * so createLogFile then builds a fresh timestamped name.
     */
    public static void deleteLogFile() {
        if (logFile != null)
            logFile.delete();
        logFile = null;
        logFileName = null;
        AppPreferences.setLogFileName("");
    }
}
