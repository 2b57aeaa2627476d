/*
 * Stores sync version numbers in a single SQLite table through static helpers over
 * DatabaseHelper's shared writable database. Reads take the newest row by ID, and writes either
 * insert a row or overwrite all rows with a SyncState's values, with the Params column holding
 * fields serialized by BaseTable. The Context-taking methods catch and log exceptions and call
 * releaseResources in finally, while the SQLiteDatabase-taking ones leave errors and release to
 * the caller. resetSyncFlags reads the latest state, zeroes selected versions and writes it back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SyncDao extends BaseTable {
    public static final String TABLE_NAME = "VesionData";

    /**
     * Column names shared by the create statement, reads and writes; Params holds text produced by
     * BaseTable.serializeParams.
     */
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_VEHICLE_TYPE = "VehicleType";
    private static final String COLUMN_LANDMARK = "LandMark";
    private static final String COLUMN_COMMAND = "Command";
    private static final String COLUMN_SETTING = "Setting";
    private static final String COLUMN_PARAMS = "Params";

    public static String getCreateTableQuery() {
        LogHelper.logDebug("getQueryCreateTable .................... " + TABLE_NAME);
        return "CREATE TABLE " + TABLE_NAME
                + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_VEHICLE_TYPE + " INTEGER ,"
                + COLUMN_LANDMARK + " INTEGER,"
                + COLUMN_SETTING + " INTEGER,"
                + COLUMN_COMMAND + " INTEGER,"
                + COLUMN_PARAMS + " VARCHAR(50))";
    }

    public static String getDropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static int deleteAll(Context context) {
        try {
            // A null where clause removes every row; the count of deleted rows is returned, or 0
            // if the delete throws.
            return DatabaseHelper.getInstance(context).getWritableDb().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            LogHelper.logDebugError("delete: b\u1ecb l\u1ed7i khi x\u00f3a d\u1eef li\u1ec7u cho b\u1ea3ng: " + TABLE_NAME, e);
            return 0;
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * Example: i = 5 selects masks 1 and 4, so the landmark and quotation versions become 0 while
     * the others keep their stored values. Returns false on any exception.
     */
    public static boolean resetSyncFlags(Context context, int i) {
        boolean insertOrUpdate = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            // Starts from the newest stored row, or from a fresh SyncState when the table is
            // empty.
            SyncState vesionData = readLatest(db);
            if (BitOps.hasFlag(i, 1)) {
                LogHelper.logDebug("\u0110\u1ed3ng b\u1ed9 l\u1ea1i LANDMARK");
                vesionData.landmarkVersion = 0;
            }
            if (BitOps.hasFlag(i, 2)) {
                LogHelper.logDebug("\u0110\u1ed3ng b\u1ed9 l\u1ea1i REGION");
                vesionData.regionVersion = 0;
            }
            if (BitOps.hasFlag(i, 4)) {
                LogHelper.logDebug("\u0110\u1ed3ng b\u1ed9 l\u1ea1i QUOTATION");
                vesionData.quotationVersion = 0;
            }
            if (BitOps.hasFlag(i, 8)) {
                LogHelper.logDebug("\u0110\u1ed3ng b\u1ed9 l\u1ea1i VEHICLE_TYPE");
                vesionData.vehicleTypeVersion = 0;
            }
            // Writes with update rather than insert, so the changed values land in the existing
            // rows.
            insertOrUpdate = saveData(db, vesionData, false);
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return insertOrUpdate;
    }

    public static SyncState getVersionData(Context context) {
        // Returned as is when reading throws, so callers always get a non-null state.
        SyncState ret = new SyncState();
        try {
            ret = readLatest(DatabaseHelper.getInstance(context).getWritableDb());
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return ret;
    }

    /**
     * Dropping and recreating leaves the table holding only the one inserted row.
     */
    public static boolean recreateTableAndSave(Context context, SyncState vesionData) {
        try {
            SQLiteDatabase writableDb = DatabaseHelper.getInstance(context).getWritableDb();
            writableDb.execSQL(getDropTableQuery());
            writableDb.execSQL(getCreateTableQuery());
            return insertData(writableDb, vesionData);
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
            return false;
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * Same sequence without catching or releasing; the caller owns the database and any exception.
     */
    public static boolean recreateTableAndSave(SQLiteDatabase writableDb, SyncState vesionData) {
        writableDb.execSQL(getDropTableQuery());
        writableDb.execSQL(getCreateTableQuery());
        return insertData(writableDb, vesionData);
    }

    public static void addParamsColumn(Context context) {
        try {
            // SQLite rejects the ALTER when Params already exists, as it does in tables built by
            // getCreateTableQuery; that error is only logged.
            DatabaseHelper.getInstance(context).getWritableDb().execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + "Params" + " VARCHAR(50);");
        } catch (Exception e) {
            LogHelper.logDebugError("createParamsColum: t\u1ea1o c\u1ed9t: " + TABLE_NAME, e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    public static SyncState readLatest(SQLiteDatabase db) {
        SyncState ret = new SyncState();
        // Orders by ID descending with a limit of 1 to read only the most recently inserted row.
        Cursor query = db.query(TABLE_NAME, new String[]{COLUMN_VEHICLE_TYPE, COLUMN_LANDMARK, COLUMN_COMMAND, COLUMN_SETTING, COLUMN_PARAMS}, null, null, null, null, " ID DESC ", "1");
        query.moveToFirst();
        // On an empty table no field is set and the defaults of a new SyncState are returned.
        if (!query.isAfterLast()) {
            ret.vehicleTypeVersion = BaseTable.getInt(query, COLUMN_VEHICLE_TYPE);
            ret.landmarkVersion = BaseTable.getInt(query, COLUMN_LANDMARK);
            ret.commandVersion = BaseTable.getInt(query, COLUMN_COMMAND);
            ret.settingVersion = BaseTable.getInt(query, COLUMN_SETTING);
            String params = BaseTable.getString(query, COLUMN_PARAMS);
            // The Params text fills the remaining state fields through BaseTable.applyParams.
            BaseTable.applyParams(ret, params);
        }
        query.close();
        return ret;
    }

    private static boolean saveData(SQLiteDatabase db, SyncState state, boolean insert) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_VEHICLE_TYPE, Integer.valueOf(state.vehicleTypeVersion));
        contentValues.put(COLUMN_LANDMARK, Integer.valueOf(state.landmarkVersion));
        contentValues.put(COLUMN_COMMAND, Integer.valueOf(state.commandVersion));
        contentValues.put(COLUMN_SETTING, Integer.valueOf(state.settingVersion));
        contentValues.put(COLUMN_PARAMS, BaseTable.serializeParams(state));
        if (insert) {
            // insert returns -1 on failure, which maps to false.
            return db.insert(TABLE_NAME, null, contentValues) != -1;
        } else {
            // With no where clause, the same values are written to every row.
            return db.update(TABLE_NAME, contentValues, null, null) != -1;
        }
    }

    private static boolean insertData(SQLiteDatabase db, SyncState state) {
        return saveData(db, state, true);
    }
}
