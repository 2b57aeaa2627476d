package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The route of the current trip, kept apart from the Trip table and read back with it.
 */
public class RouteTable extends BaseTable {
    public static final String TABLE_NAME = "Route";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_ROUTE = "Route";

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ROUTE + " VARCHAR)";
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
     * The newest stored route, or null when there is none. The caller owns the handle.
     */
    public static String getRoute(SQLiteDatabase db) {
        String route = null;
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ROUTE}, null, null, null, null, COLUMN_ID + " DESC", "1");
        if (cursor.moveToFirst()) {
            route = getString(cursor, COLUMN_ROUTE);
        }
        cursor.close();
        return route;
    }
}
