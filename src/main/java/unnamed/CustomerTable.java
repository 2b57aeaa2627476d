package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * Name and value pairs of the customer sync. A sync replaces all rows.
 */
public class CustomerTable extends BaseTable {
    public static final String TABLE_NAME = "Customer";

    private static final String COLUMN_NAME = "Name";
    private static final String COLUMN_VALUE = "Value";

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COLUMN_NAME + " VARCHAR(100),"
                + COLUMN_VALUE + " VARCHAR)";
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

    public static List<ConfigItem> getAllConfigItems(Context context) {
        List<ConfigItem> items = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME, COLUMN_VALUE}, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ConfigItem item = new ConfigItem();
                item.name = getString(cursor, COLUMN_NAME);
                item.value = getString(cursor, COLUMN_VALUE);
                items.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return items;
    }

    /**
     * Replaces all rows with items; a null or empty list leaves the table as it is.
     */
    public static boolean insertAll(SQLiteDatabase db, List<ConfigItem> items) throws SQLDataException {
        if (items == null || items.isEmpty()) return true;
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(getCreateTableSql());
        for (ConfigItem item : items) {
            if (item == null) continue;
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, item.name);
            values.put(COLUMN_VALUE, item.value);
            if (db.insert(TABLE_NAME, null, values) == -1) {
                throw new SQLDataException("Cannot insert into " + TABLE_NAME);
            }
        }
        return true;
    }
}
