/*
 * Stores id and name pairs as TextMarker rows in a two-column SQLite table. loadAll reads every
 * row into a list, insertAll replaces the table's contents, and recreateTable drops and recreates
 * the table empty; both writers share the drop and create statements built here. The
 * Context-taking methods get the database from the DatabaseHelper singleton and release its
 * resources in a finally block. insertAll uses the caller's database instead and leaves release to
 * the caller.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class AdditionalFeeTypeTable extends BaseTable {

	private static final String ID_COLUMN = "ID";
	public static final String NAME_COLUMN = "Name";
	public static final String TABLE_NAME = "AdditionalFeeType";

	public static void recreateTable(Context ctx) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDb();
			db.execSQL(getDropTableQuery());
			db.execSQL(getCreateTableQuery());
		} catch (Exception e) {
			LogHelper.logValue(e);
		} finally {
			DatabaseHelper.getInstance(ctx).releaseResources();
		}
	}

	public static ArrayList<TextMarker> loadAll(Context ctx) {
		Cursor cursor;
		ArrayList<TextMarker> list = new ArrayList<>();
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getWritableDb();
			cursor = db.query(TABLE_NAME, new String[] { ID_COLUMN, NAME_COLUMN }, null, null, null, null, null,
					null);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop runs
			// zero times and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TextMarker item = new TextMarker();
				item.kind = BaseTable.getInt(cursor, ID_COLUMN);
				item.text = BaseTable.getString(cursor, NAME_COLUMN);
				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			// Any failure is logged and the rows read up to that point are still returned.
			LogHelper.logDebugError("", e);
		} finally {
			DatabaseHelper.getInstance(ctx).releaseResources();
		}
		return list;
	}

	public static String getCreateTableQuery() {
		Log.d("", "getQueryCreateTable .................... " + TABLE_NAME);
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID_COLUMN + " INTEGER" + " ," + NAME_COLUMN
				+ " VARCHAR(100)" + ")";
	}

	public static String getDropTableQuery() {
		Log.d("", "getQueryDropTable .................... " + TABLE_NAME);
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	public static boolean insertAll(SQLiteDatabase db, List<TextMarker> items) throws SQLDataException {
		// A null or empty list returns true before the drop, so the existing rows are kept.
		if (items == null || items.isEmpty()) return true;
		// The table is dropped and recreated before inserting, so old rows never mix with the new
		// ones.
		db.execSQL(getDropTableQuery());
		db.execSQL(getCreateTableQuery());
		int size = items.size();
		for (int i = 0; i < size; i++) {
			TextMarker item = items.get(i);
			if (item == null) continue;
			ContentValues values = new ContentValues();
			values.put(ID_COLUMN, item.kind);
			values.put(NAME_COLUMN, item.text);
			// insert returns -1 on failure; the exception leaves rows already inserted in place
			// unless the caller's transaction undoes them.
			if (db.insert(TABLE_NAME, null, values) == -1) {
				throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
			}
		}
		return true;
	}
}
