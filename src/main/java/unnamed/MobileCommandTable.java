/*
 * Stores the mobile command list in a SQLite table and reads it back as MobileCommand objects.
 * Every reader builds a WHERE string and passes it to queryCommandMap, which runs one query,
 * converts each row and keys the result by command id; queryCommands only flattens that map into a
 * list. Writes go through replaceAllCommands, which drops, recreates and refills the table from a
 * full list, using the schema text from getDropTableQuery and getCreateTableQuery.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.peltafen.sdriver.main.common.TripStateAction;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows map onto MobileCommand fields whose names differ from the columns; queryCommandMap and
 * replaceAllCommands must keep the same column-to-field pairing.
 */
public class MobileCommandTable extends BaseTable {
    protected static final String COL_BACKGROUND_COLOR = "BackgroundColor";
    protected static final String COL_COMMAND_NAME = "CommandName";
    protected static final String COL_FK_STEP_WORKFLOW_ID = "FK_StepWorkflowID";
    protected static final String COL_FORE_COLOR = "ForeColor";
    protected static final String COL_FROM_MINUTES = "FromMinutes";
    protected static final String COL_HAS_ALARM_VOICE = "HasAlarmVoice";
    protected static final String COL_HAS_LIMITED_TIME = "HasLimitedTime";
    protected static final String COL_ICON = "Icon";
    protected static final String COL_ORDERS = "Orders";
    protected static final String COL_PARAM = "Param";
    protected static final String COL_PK_COMMAND_ID = "PK_CommandID";
    protected static final String COL_PRIORITY = "Priority";
    protected static final String COL_SHOW = "Show";
    protected static final String COL_SOURCE = "Source";
    protected static final String COL_SPEECH_SYNTHESIZER_VOICE = "SpeechSynthesizerVoice";
    protected static final String COL_TO_MINUTES = "ToMinutes";
    protected static final String COL_VOICE_ALARM = "VoiceAlarm";
    public static final String TABLE_NAME = "MobileOperationCommands";

    public static MobileCommand getCommandById(Context context, int commandId) {
        MobileCommand info = new MobileCommand();
        // -1 means no command and skips the query. A missing row also yields a fresh MobileCommand, so
        // callers never get null.
        if (commandId == -1) {
            return info;
        }
        ArrayList<MobileCommand> rows = queryCommands(context, "PK_CommandID = " + commandId);
        if (rows.size() > 0) {
            return rows.get(0);
        }
        return new MobileCommand();
    }

    /**
     * Same lookup as getCommandById, except the row must also match the given Source value; a
     * command stored under another source yields an empty MobileCommand.
     */
    public static MobileCommand getCommandBySource(Context context, int commandId, int source) {
        MobileCommand info = new MobileCommand();
        if (commandId == -1) {
            return info;
        }
        ArrayList<MobileCommand> rows = queryCommands(context, "PK_CommandID = " + commandId + " AND " + "Source" + " = " + source);
        if (rows.size() > 0) {
            return rows.get(0);
        }
        return new MobileCommand();
    }

    /**
     * A null selection leaves out the WHERE clause, so every row is returned.
     */
    public static ArrayList<MobileCommand> getAllCommands(Context context) {
        return queryCommands(context, null);
    }

    /**
     * Filters on the workflow step code and the source only, so rows are returned whatever their
     * Show value.
     */
    public static ArrayList<MobileCommand> getCommandsByWorkflowAndSource(Context context, TripStateAction tripStateAction, int source) {
        return queryCommands(context, "FK_StepWorkflowID = " + tripStateAction.getCode() + " AND " + "Source" + " = " + source);
    }

    /**
     * Adds a Show filter to the workflow and source match; the enums' value fields are
     * concatenated into the selection as plain numbers.
     */
    public static ArrayList<MobileCommand> getCommandsByWorkflowShowSource(Context context, TripStateAction tripStateAction, MobileCommand.Status status, MobileCommand.Role role) {
        return queryCommands(context, "FK_StepWorkflowID = " + tripStateAction.getCode() + " AND " + "Source" + " = " + role.value + " AND " + "Show" + " = " + status.value);
    }

    public static ArrayMap<Integer, MobileCommand> getCommandMapByWorkflowShowSource(Context context, TripStateAction tripStateAction, MobileCommand.Status status, MobileCommand.Role role) {
        return queryCommandMap(context, "FK_StepWorkflowID = " + tripStateAction.getCode() + " AND " + "Source" + " = " + role.value + " AND " + "Show" + " = " + status.value);
    }

    /**
     * The order follows the map. ArrayMap sorts entries by key hash, which for an Integer is the
     * id itself, so ids read as 7, 3, 5 come back as 3, 5, 7.
     */
    public static ArrayList<MobileCommand> queryCommands(Context context, String selection) {
        return new ArrayList<>(queryCommandMap(context, selection).values());
    }

    /**
     * Rows with the same PK_CommandID collapse to one entry, and the last row read wins because
     * put overwrites the key. On any exception the error is logged and the rows read before it are
     * returned, so callers cannot tell a failure from a shorter result. The finally block releases
     * the helper's resources on both paths.
     */
    public static ArrayMap<Integer, MobileCommand> queryCommandMap(Context context, String selection) {
        ArrayMap<Integer, MobileCommand> arrayMap = new ArrayMap<>();
        try {
            Cursor query = DatabaseHelper.getInstance(context).getWritableDb().query(TABLE_NAME, new String[]{"PK_CommandID", "CommandName", "HasLimitedTime", "FromMinutes", "ToMinutes", "Priority", "HasAlarmVoice", "VoiceAlarm", "BackgroundColor", "ForeColor", "Icon", "Show", "Orders", "SpeechSynthesizerVoice", "FK_StepWorkflowID", "Source", "Param"}, selection, null, null, null, null, null);
            for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                MobileCommand tripInfo = new MobileCommand();
                tripInfo.tripId = getInt(query, "PK_CommandID");
                tripInfo.customerName = getString(query, "CommandName");
                boolean z = true;
                // replaceAllCommands stores boolean columns as 1 or 0; any value above 0 reads as
                // true.
                tripInfo.isShared = getInt(query, "HasLimitedTime") > 0;
                tripInfo.distanceMeters = getInt(query, "FromMinutes");
                tripInfo.durationSeconds = getInt(query, "ToMinutes");
                tripInfo.fareAmount = getInt(query, "Priority");
                if (getInt(query, "HasAlarmVoice") <= 0) {
                    z = false;
                }
                tripInfo.isPaid = z;
                tripInfo.note = getString(query, "VoiceAlarm");
                tripInfo.vehicleTypeId = getInt(query, "BackgroundColor");
                tripInfo.passengerCount = getInt(query, "ForeColor");
                tripInfo.pickupAddress = getString(query, "Icon");
                // The cast keeps only the low eight bits, so a stored Show of 1 reads back as 1
                // but a stored 300 would read as 44.
                tripInfo.paymentMethod = (byte) getInt(query, "Show");
                tripInfo.seatCount = getInt(query, "Orders");
                tripInfo.destinationAddress = getString(query, "SpeechSynthesizerVoice");
                tripInfo.status = getInt(query, "FK_StepWorkflowID");
                tripInfo.rating = getInt(query, "Source");
                // replaceAllCommands writes the Param text with serializeParams and applyParams
                // reads it back here, so both must use the same format.
                applyParams(tripInfo, getString(query, "Param"));
                arrayMap.put(tripInfo.tripId, tripInfo);
            }
            query.close();
            return arrayMap;
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
            return arrayMap;
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * No key constraint is declared on PK_CommandID, so duplicate ids can be stored. The column
     * order here need not match the insert, because ContentValues names each column.
     */
    public static String getCreateTableQuery() {
        Log.d("", "getQueryCreateTable .................... MobileOperationCommands");
        return "CREATE TABLE MobileOperationCommands(PK_CommandID INTEGER ,FK_StepWorkflowID INTEGER ,CommandName VARCHAR(100),HasLimitedTime BOOL DEFAULT (0) ,FromMinutes INTEGER, ToMinutes INTEGER, Priority INTEGER, HasAlarmVoice BOOL DEFAULT (0) ,VoiceAlarm VARCHAR(50),BackgroundColor INTEGER, ForeColor INTEGER,Icon VARCHAR(50),Show INTEGER, Orders INTEGER, Source INTEGER, Param VARCHAR,SpeechSynthesizerVoice VARCHAR(100))";
    }

    public static String getDropTableQuery() {
        Log.d("", "getQueryDropTable .................... MobileOperationCommands");
        return "DROP TABLE IF EXISTS MobileOperationCommands";
    }

    public static boolean replaceAllCommands(SQLiteDatabase sQLiteDatabase, List<MobileCommand> list) throws SQLDataException {
        // A null or empty list returns true without touching the table, so the existing commands
        // stay in place.
        if (list == null || list.isEmpty()) {
            return true;
        }
        // Dropping and recreating the table removes every old row before the insert loop. No
        // transaction is opened here, so if an insert fails the table keeps only the rows written
        // before it, unless the caller holds a transaction.
        sQLiteDatabase.execSQL(getDropTableQuery());
        sQLiteDatabase.execSQL(getCreateTableQuery());
        for (MobileCommand tripInfo : list) {
            // Null elements are skipped rather than failing the whole batch.
            if (tripInfo != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("PK_CommandID", Integer.valueOf(tripInfo.tripId));
                contentValues.put("FK_StepWorkflowID", Integer.valueOf(tripInfo.status));
                contentValues.put("CommandName", tripInfo.customerName);
                contentValues.put("HasLimitedTime", Boolean.valueOf(tripInfo.isShared));
                contentValues.put("FromMinutes", Integer.valueOf(tripInfo.distanceMeters));
                contentValues.put("ToMinutes", Integer.valueOf(tripInfo.durationSeconds));
                contentValues.put("Priority", Integer.valueOf(tripInfo.fareAmount));
                contentValues.put("HasAlarmVoice", Boolean.valueOf(tripInfo.isPaid));
                contentValues.put("VoiceAlarm", tripInfo.note);
                contentValues.put("BackgroundColor", Integer.valueOf(tripInfo.vehicleTypeId));
                contentValues.put("ForeColor", Integer.valueOf(tripInfo.passengerCount));
                contentValues.put("Icon", tripInfo.pickupAddress);
                contentValues.put("Show", Byte.valueOf(tripInfo.paymentMethod));
                contentValues.put("Orders", Integer.valueOf(tripInfo.seatCount));
                contentValues.put("Source", Integer.valueOf(tripInfo.rating));
                contentValues.put("Param", serializeParams(tripInfo));
                contentValues.put("SpeechSynthesizerVoice", tripInfo.destinationAddress);
                // insert returns -1 on failure; that result is turned into an SQLDataException, so
                // the caller sees the first row that could not be written.
                if (sQLiteDatabase.insert("MobileOperationCommands", null, contentValues) == -1) {
                    throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
                }
            }
        }
        return true;
    }
}
