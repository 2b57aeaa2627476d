/*
 * Stores host settings as HostInfo rows in the HostEntity SQLite table, one row per HostType,
 * identified by the enum's ordinal in the Key column. createTableSql and dropTableSql build the
 * schema statements. findByKey and findAll read rows back into HostInfo objects and pass the
 * Params text to applyParams. insert replaces any row for the same type before writing, filling
 * Params from serializeParams. Every database method opens the writable database from the
 * DatabaseHelper singleton, calls releaseResources in a finally block, and logs errors instead of
 * throwing them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

public class HostDao extends BaseTable {

    /**
     * Column names below are also the keys passed to getInt and getString when reading a cursor.
     */
    public static final String TABLE_NAME = "HostEntity";

    private static final String ID = "Id";
    private static final String KEY = "Key";
    private static final String COMPANY_ID = "CompanyId";
    private static final String COMPANY_NAME = "CompanyName";
    private static final String TCP_DOMAIN = "TcpDomain";
    private static final String TCP_PORT = "TcpPort";
    private static final String HTTP_DOMAIN = "HttpDomain";
    private static final String WEB_DOMAIN = "WebDomain";
    private static final String PRIMARY_COLOR = "PrimaryColor";
    private static final String SECOND_COLOR = "SecondColor";
    private static final String APP_NAME = "AppName";
    private static final String PARAMS = "Params";

    public static String createTableSql() {
        Log.d("", "createTable .................... " + TABLE_NAME);

        // Key holds HostType.ordinal(), so reordering HostType values changes which stored row a
        // type maps to.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT not null"
                + ", " + KEY + " INTEGER"
                + "," + COMPANY_NAME + " VARCHAR"
                + "," + TCP_DOMAIN + " VARCHAR"
                + "," + TCP_PORT + " INTEGER"
                + "," + COMPANY_ID + " INTEGER"
                + "," + HTTP_DOMAIN + " VARCHAR"
                + "," + WEB_DOMAIN + " VARCHAR"
                + "," + PRIMARY_COLOR + " VARCHAR"
                + "," + SECOND_COLOR + " VARCHAR"
                + "," + APP_NAME + " VARCHAR"
                + "," + PARAMS + " VARCHAR"
                + ")";
    }

    public static String dropTableSql() {
        Log.d("", "dropTable .................... " + TABLE_NAME);
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Drops the table first, so every stored host row is lost.
     */
    public static void recreateTable(Context context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            db.execSQL(dropTableSql());
            db.execSQL(createTableSql());
        } catch (Exception e) {
            LogHelper.logValue(e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    public static int deleteAll(Context context) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            // Returns the number of rows removed; the catch path falls through to 0, the same
            // result as an empty table.
            return db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        return 0;
    }

    public static HostInfo findByKey(Context context, HostType type) {
        HostInfo host = null;
        Cursor cursor;

        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            // The selection compares Key with the ordinal, and the final "1" limits the result to
            // one row.
            cursor = database.query(TABLE_NAME, new String[]{ID, KEY, COMPANY_NAME, COMPANY_ID, TCP_DOMAIN, TCP_PORT, HTTP_DOMAIN, WEB_DOMAIN, PRIMARY_COLOR, SECOND_COLOR, APP_NAME, PARAMS},
                    KEY + " = " + type.ordinal(),
                    null, null, null, null, "1");

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and null is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                host = new HostInfo();
                host.id = getInt(cursor, ID);
                host.type = type;
                host.companyId = getInt(cursor, COMPANY_ID);
                host.companyName = getString(cursor, COMPANY_NAME);
                host.tcpDomain = getString(cursor, TCP_DOMAIN);
                host.tcpPort = getInt(cursor, TCP_PORT);
                host.httpDomain = getString(cursor, HTTP_DOMAIN);
                host.webDomain = getString(cursor, WEB_DOMAIN);
                host.primaryColor = getString(cursor, PRIMARY_COLOR);
                host.secondColor = getString(cursor, SECOND_COLOR);
                host.appName = getString(cursor, APP_NAME);
                // Params is the column insert fills from serializeParams; its text is passed to
                // applyParams with host.
                applyParams(host, getString(cursor, PARAMS));

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            LogHelper.logValue(e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        // Null when no row matches or the query failed.
        return host;
    }

    public static SparseArray<HostInfo> findAll(Context context) {
        SparseArray<HostInfo> data = new SparseArray<>();
        Cursor cursor;

        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            cursor = database.query(TABLE_NAME, new String[]{ID, KEY, COMPANY_NAME, COMPANY_ID, TCP_DOMAIN, TCP_PORT, HTTP_DOMAIN, WEB_DOMAIN, PRIMARY_COLOR, SECOND_COLOR, APP_NAME, PARAMS},
                    null, null, null, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                HostInfo host = new HostInfo();
                host.id = getInt(cursor, ID);
                int key = getInt(cursor, KEY);
                // The type is rebuilt from the stored ordinal through CommonUtils2.fromOrdinal.
                host.type = (HostType) CommonUtils2.fromOrdinal(HostType.class, key);
                host.companyId = getInt(cursor, COMPANY_ID);
                host.companyName = getString(cursor, COMPANY_NAME);
                host.tcpDomain = getString(cursor, TCP_DOMAIN);
                host.tcpPort = getInt(cursor, TCP_PORT);
                host.httpDomain = getString(cursor, HTTP_DOMAIN);
                host.webDomain = getString(cursor, WEB_DOMAIN);
                host.primaryColor = getString(cursor, PRIMARY_COLOR);
                host.secondColor = getString(cursor, SECOND_COLOR);
                host.appName = getString(cursor, APP_NAME);
                applyParams(host, getString(cursor, PARAMS));

                // Entries are keyed by the stored ordinal; if two rows share a key, the later row
                // replaces the earlier one in the map.
                data.put(key, host);

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            LogHelper.logValue(e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        return data;
    }

    public static long insert(Context context, HostInfo data) {
        // Null input returns -1 without touching the database.
        if (data == null) return -1;
        try {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            // Deleting the existing row for this type first keeps at most one row per HostType
            // when the insert succeeds.
            db.delete(TABLE_NAME, KEY + " = " + data.type.ordinal(), null);

            ContentValues values = new ContentValues();
            values.put(KEY, data.type.ordinal());
            values.put(COMPANY_NAME, data.companyName);
            values.put(COMPANY_ID, data.companyId);
            values.put(TCP_DOMAIN, data.tcpDomain);
            values.put(TCP_PORT, data.tcpPort);
            values.put(HTTP_DOMAIN, data.httpDomain);
            values.put(WEB_DOMAIN, data.webDomain);
            values.put(PRIMARY_COLOR, data.primaryColor);
            values.put(SECOND_COLOR, data.secondColor);
            values.put(APP_NAME, data.appName);
            values.put(PARAMS, serializeParams(data));
            // SQLiteDatabase.insert returns the new row id, or -1 on failure.
            data.id = db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        // If an exception is thrown before the insert completes, data.id keeps whatever value it
        // had before.
        return data.id;
    }
}
