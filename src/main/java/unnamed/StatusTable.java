package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The signed-in driver's session, one row. The fields of User marked as params are kept in the
 * Params column. Each public method opens the shared connection and releases it in finally.
 */
public class StatusTable extends BaseTable {
    public static final String TABLE_NAME = "Status";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_SESSION_ID = "SessionID";
    private static final String COLUMN_USER_NAME = "UserName";
    private static final String COLUMN_PASSWORD = "Password";
    private static final String COLUMN_VEHICLE_PLATE = "VehiclePlate";
    private static final String COLUMN_SESSION_KEY = "SessionKey";
    private static final String COLUMN_AVAILABLE = "Available";
    private static final String COLUMN_FIRST_LOGIN = "FirstLogin";
    private static final String COLUMN_LAST_UPDATE = "LastUpdate";
    private static final String COLUMN_PARAMS = "Params";

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SESSION_ID + " INTEGER,"
                + COLUMN_USER_NAME + " VARCHAR(50),"
                + COLUMN_PASSWORD + " VARCHAR(50),"
                + COLUMN_VEHICLE_PLATE + " VARCHAR(20),"
                + COLUMN_SESSION_KEY + " BLOB,"
                + COLUMN_AVAILABLE + " INTEGER,"
                + COLUMN_FIRST_LOGIN + " INTEGER,"
                + COLUMN_LAST_UPDATE + " INTEGER,"
                + COLUMN_PARAMS + " VARCHAR)";
    }

    public static void recreateTable(Context context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL(getCreateTableSql());
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * The stored session with the registered company. With no row stored the user has id 0.
     */
    public static User loadUser(Context context) {
        User user = new User();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                user.id = getLong(cursor, COLUMN_ID);
                user.sessionId = getLong(cursor, COLUMN_SESSION_ID);
                user.userName = getString(cursor, COLUMN_USER_NAME);
                user.password = getString(cursor, COLUMN_PASSWORD);
                user.vehiclePlate = getString(cursor, COLUMN_VEHICLE_PLATE);
                user.setSessionKey(cursor.getBlob(cursor.getColumnIndex(COLUMN_SESSION_KEY)));
                user.setAvailable(getBoolean(cursor, COLUMN_AVAILABLE));
                user.firstLogin = getBoolean(cursor, COLUMN_FIRST_LOGIN);
                user.lastUpdate = getLong(cursor, COLUMN_LAST_UPDATE);
                applyParams(user, getString(cursor, COLUMN_PARAMS));
            }
            cursor.close();
            user.companyInfo = CompanyTable.queryCompany(db);
            // The login's profile is kept in Params; before the first login it is the registered
            // company's.
            if (user.profile == null) {
                user.profile = new Company();
                user.profile.id = user.companyInfo.id;
                user.profile.companyId = user.companyInfo.id;
            }
            user.vehicleType = VehicleTypeTable.queryVehicleType(db, user.profile.vehicleType);
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return user;
    }

    /**
     * Replaces the stored session with user.
     *
     * @return the new row id, or -1 if the insert failed
     */
    public static long insert(Context context, User user) {
        long rowId = -1;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            db.delete(TABLE_NAME, null, null);
            rowId = db.insert(TABLE_NAME, null, toValues(user));
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return rowId;
    }

    /**
     * Writes user over the stored session row.
     */
    public static int save(Context context, User user) {
        int rows = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            rows = db.update(TABLE_NAME, toValues(user), null, null);
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return rows;
    }

    /**
     * A finished trip counts towards the driver's trips; the session row keeps the new count.
     */
    public static int updateTripStatus(Context context, User user, String tripId) {
        LogHelper.logDebug("updateTripStatus: " + tripId);
        user.tripNo++;
        return save(context, user);
    }

    /**
     * The operator removed the driver's trip: the session row keeps the status code the trip ended
     * with as the driver's state.
     */
    public static int notifyRemoved(Context context, User user, int statusCode) {
        LogHelper.logDebug("notifyRemoved: " + statusCode);
        user.state = statusCode;
        return save(context, user);
    }

    /**
     * True when the row of that session took the new password.
     */
    public static boolean savePassword(Context context, long sessionId, String password) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PASSWORD, password);
            return db.update(TABLE_NAME, values, COLUMN_SESSION_ID + " = ?",
                    new String[]{String.valueOf(sessionId)}) > 0;
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
            return false;
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    private static ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, user.sessionId);
        values.put(COLUMN_USER_NAME, user.userName);
        values.put(COLUMN_PASSWORD, user.password);
        values.put(COLUMN_VEHICLE_PLATE, user.vehiclePlate);
        values.put(COLUMN_SESSION_KEY, user.getSessionKey());
        values.put(COLUMN_AVAILABLE, user.isAvailable());
        values.put(COLUMN_FIRST_LOGIN, user.firstLogin);
        values.put(COLUMN_LAST_UPDATE, user.lastUpdate);
        values.put(COLUMN_PARAMS, serializeParams(user));
        return values;
    }
}
