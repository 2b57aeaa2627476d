/*
 * Stores app settings as key, type and value rows in one SQLite table, and reads them into an
 * ArrayMap keyed by setting key. Methods taking a Context get the database from DatabaseHelper and
 * hand it back in a finally block. Methods taking an SQLiteDatabase leave connection and
 * transaction handling to the caller. Replacing the whole list drops and recreates the table
 * before inserting, so every earlier row is lost.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import java.sql.SQLDataException;
import java.util.List;

public class SettingDao extends BaseTable{
    private static final String tableName = "Setting";
    private static final String pkIdColumn = "PkID";
    private static final String dataTypeColumn = "DataType";
    private static final String keyColumn = "Key";
    private static final String valueColumn = "Value";
    private static final String[] columns = {"PkID", "DataType", "Key", "Value"};

    /**
     * Wipes all stored settings by dropping the table and building it empty again. Failures are
     * only logged, and the helper is closed afterwards in every case.
     */
    public static void recreateTable(Context ctx) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDb();

            db.execSQL(SettingDao.getDropTableQuery());
            db.execSQL(SettingDao.getCreateTableQuery());
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(ctx).close();
        }
    }

    //#region db query

    public static String getCreateTableQuery() {
        LogHelper.logDebug("getQueryCreateTable .................... Setting");
        // IF NOT EXISTS lets this run against an existing table without error. PkID is
        // AUTOINCREMENT, so inserts leave it out and SQLite assigns it.
        return "CREATE TABLE IF NOT EXISTS Setting(" +
                "PkID INTEGER PRIMARY KEY AUTOINCREMENT not null," +
                "DataType INTEGER ," +
                "Key VACHAR(50) ," +
                "Value VACHAR(50)" +
                ")";
    }

    public static String getDropTableQuery() {
        LogHelper.logDebug("getQueryDropTable .................... Setting");
        return "DROP TABLE IF EXISTS " + tableName;
    }

    // endregion db query




    public static SettingItem getSettingByKey(Context ctx, String key) {
        // Stays null when no row matches or the query throws, so callers must check for null.
        SettingItem item = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDb();
            String selection = keyColumn + " = ?";

            // String.valueOf turns a null key into the text "null", which is then matched like any
            // other key.
            Cursor cursor = db.query(tableName, columns, selection, new String[]{String.valueOf(key)}, null, null, null);

            cursor.moveToFirst();
            // Every matching row overwrites item, so with duplicate keys the last row returned
            // wins.
            while (!cursor.isAfterLast()) {
                item = new SettingItem();
                item.id = cursor.getInt(0);
                item.dataType = cursor.getInt(1);
                item.key = cursor.getString(2);
                item.value = cursor.getString(3);

                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ex) {
            LogHelper.logDebugError(tableName, ex);
        } finally {
            DatabaseHelper.getInstance(ctx).releaseResources();
        }

        return item;
    }




    /**
     * Đọc danh sách các setting hiện có từ database
     * @param ctx : context
     * @param settings : danh sách các setting.
     * @return true nếu đọc thành công, false nếu trường hợp ngược lại
     */
    public static boolean loadSettings(Context ctx, ArrayMap<String, SettingItem> settings) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {

            db = DatabaseHelper.getInstance(ctx).getWritableDb();
            // The reads run inside a transaction, which endTransaction in the finally block always
            // closes once db was obtained.
            db.beginTransaction();

            // lấy danh sách setting lưu trong database ra rồi lưu vào model
            Cursor cursor = null;
            // Runs the query up to three times while it comes back empty. An empty table therefore
            // costs three queries and leaves the map unchanged.
            for (int i = 0; i < 3; i++) {
                cursor = db.query(tableName, columns, null, null, null, null, null);
                if (cursor.getCount() > 0)
                    break;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SettingItem item = new SettingItem();
                item.id = readInt(cursor, pkIdColumn);
                item.dataType = readInt(cursor, dataTypeColumn);
                item.key = readString(cursor, keyColumn);
                item.value = readString(cursor, valueColumn);

                // Rows are keyed by their Key column, so a duplicate key replaces the earlier
                // entry in the map.
                settings.put(item.key, item);
                cursor.moveToNext();
            }

            cursor.close();
            db.setTransactionSuccessful();
            // Set only after every row has been read, so any exception leaves the result false
            // even though some entries may already be in the map.
            result = true;

        } catch (Exception ex) {
            LogHelper.logDebugError(tableName, ex);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            DatabaseHelper.getInstance(ctx).releaseResources();
        }

        return result;
    }

    /**
     * Unlike loadSettings, no transaction is used and exceptions reach the caller. The method
     * returns true whenever it finishes.
     */
    public static boolean readSettings(SQLiteDatabase db, ArrayMap<String, SettingItem> settings) {
        Cursor cursor = null;
        for (int i = 0; i < 3; i++) {
            cursor = db.query(tableName, columns, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
                break;
        }

        // Reached only if every one of the three queries returned a null cursor.
        if (cursor == null)
            throw new IllegalArgumentException("getSettings Lỗi khi không lấy được Cursor");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SettingItem item = new SettingItem();
            item.id = readInt(cursor, pkIdColumn);
            item.dataType = readInt(cursor, dataTypeColumn);
            item.key = readString(cursor, keyColumn);
            item.value = readString(cursor, valueColumn);

            settings.put(item.key, item);
            cursor.moveToNext();
        }

        cursor.close();
        return true;
    }

    /**
     * Returns true for any non-null item, since the row id from insert is not checked. PkID is not
     * put, so each call adds a new row.
     */
    public static boolean insertSetting(SQLiteDatabase db, SettingItem item) {
        if (item == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(keyColumn, item.key);
        values.put(dataTypeColumn, item.dataType);
        values.put(valueColumn, item.value);
        db.insert(tableName, null, values);

        return true;
    }

    /**
     * Xóa toàn bộ danh sách hiện có trong bảng và thêm lại danh sách mới
     * @param settings: danh sách các setting mới
     * @return luôn trả về true; ném SQLDataException nếu không thêm được
     */
    public static boolean replaceSettings(SQLiteDatabase db, List<SettingItem> settings, ArrayMap<String, SettingItem> lstSetting) throws SQLDataException {
        boolean result = false;

        // A null or empty list leaves the table and lstSetting untouched, yet the method still
        // returns true.
        if (settings != null && !settings.isEmpty()) {
            // Dropping and recreating the table clears every old row before the new list is
            // written.
            db.execSQL(getDropTableQuery());
            db.execSQL(getCreateTableQuery());

            for (SettingItem item : settings) {
                // Null entries are skipped without any error.
                if (item == null)
                    continue;

                ContentValues values = new ContentValues();
                values.put(keyColumn, item.key);
                values.put(dataTypeColumn, item.dataType);
                values.put(valueColumn, item.value);

                long rowId = -1;
                // Each insert is tried up to three times, until SQLite returns a row id other than
                // -1.
                for (int i = 0; i < 3; i++) {
                    rowId = db.insert(tableName, null, values);
                    if (rowId != -1) break;
                }
                if (rowId == -1) {
                    // Items inserted before this failure stay in the new table and in lstSetting.
                    // lstSetting is never cleared, so entries with keys missing from the new list
                    // remain in it.
                    throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
                } else {
                    lstSetting.put(item.key, item);
                }
            }
        }

        result = true;
        return result;
    }

    public static boolean updateSetting(Context ctx, SettingItem item) {
        boolean result = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDb();

            // Deleting every row with this key before inserting leaves exactly one row per key. A
            // null item makes item.key throw here, and the caught exception leaves result false.
            db.delete(tableName, keyColumn + " = ?", new String[]{String.valueOf(item.key)});
            result = insertSetting(db, item);

        } catch (Exception ex) {
            LogHelper.logDebugError(tableName, ex);
        } finally {
            DatabaseHelper.getInstance(ctx).releaseResources();
        }

        return result;
    }



}
