/*
 * Stores the list of vehicle types in a local SQLite table and reads it back. saveVehicleTypes
 * rebuilds the table from a fresh list on a database the caller supplies. The reader methods
 * obtain the database from DatabaseHelper and call releaseResources when done. getVehicleTypes
 * loads id, name and seat for all rows, and getVehicleType wraps queryVehicleType, which loads id,
 * icon code and name for one id.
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

public class VehicleTypeTable {
	public static final String TABLE_NAME = "VehicleTypes";

	private static final String COL_ID = "ID";
	private static final String COL_NAME_VI = "NameVI";
	private static final String COL_NAME_EN = "NameEN";
	private static final String COL_SEAT = "Seat";
	private static final String COL_ICON_CODE = "IconCode";
	private static final String COL_DESCRIPTION = "Description";
	
	public static String getCreateTableQuery() {
		// ID has no primary key or unique constraint, so duplicate ids are stored as separate
		// rows.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "("
				+ COL_ID
				+ " INTEGER ,"
				+ COL_NAME_VI
				+ " VARCHAR(50) ,"
				+ COL_NAME_EN
				+ " VARCHAR(50),"
				+ COL_SEAT
				+ " INTEGER, "
				+ COL_ICON_CODE
				+ " VARCHAR(50),"
				+ COL_DESCRIPTION
				+ " VARCHAR(100)"
				+ ")";
		Log.d("", "getQueryCreateTable .................... " + TABLE_NAME);
		return sql;
	}

	public static String getDropTableQuery() {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		Log.d("", "getQueryDropTable .................... " + TABLE_NAME);
		return sql;
	}

	/**
	 * A null or empty list leaves the existing table untouched; otherwise the table is dropped and
	 * recreated so it holds only the new rows. Null items are skipped, and a failed insert throws
	 * after the earlier rows were already written. Returns true whenever it does not throw.
	 */
	public static boolean saveVehicleTypes(SQLiteDatabase db, List<VehicleType> items) throws SQLDataException {
        boolean result = true;
        if (items != null && !items.isEmpty()) {
            db.execSQL(getDropTableQuery());
            db.execSQL(getCreateTableQuery());
            for (int i = 0; i < items.size(); i++) {
                VehicleType item = items.get(i);
                if (item == null)
                    continue;
                ContentValues values = new ContentValues();
                values.put(COL_ID, item.id);
                values.put(COL_NAME_VI, item.name);
                values.put(COL_DESCRIPTION, item.description);
                values.put(COL_ICON_CODE, item.iconCode);
                values.put(COL_SEAT, item.seat);
                values.put(COL_ID, item.id);
                String newId = String.valueOf(db.insert(TABLE_NAME, null, values));
                if (newId.equals("-1")) {
                    throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
                }
            }
        }
        return result;
	}

	public static ArrayList<VehicleType> getVehicleTypes(Context context) {
		ArrayList<VehicleType> types = new ArrayList<VehicleType>();
		VehicleType item;
		try {
		    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
			Cursor cursor = db.query(TABLE_NAME, new String[]{COL_ID, COL_NAME_VI, COL_SEAT},
					null, null, null, null, null, null);
			// Columns are read by their position in the projection above, so ID, NameVI and Seat
			// must stay in that order; an error inside the loop still returns the rows read so
			// far.
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				item = new VehicleType();
				int index = 0;
				item.id = cursor.getInt(index++);
				item.name = cursor.getString(index++);
				item.seat = cursor.getInt(index++);
				types.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		} finally {
		    DatabaseHelper.getInstance(context).releaseResources();
		}
		return types;
	}

    /**
     * Any exception, such as a missing table, yields null.
     */
    public static VehicleType getVehicleType(Context context, int vehicleTypeId) {
        VehicleType vehicleType = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
            vehicleType = queryVehicleType(db, vehicleTypeId);
        } catch (Exception e) {

        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return vehicleType;
    }

    /**
     * Runs the query up to three times until it returns a row, closing each empty cursor except
     * the last. If every attempt is empty, the loop below never runs and null is returned. Seat is
     * not read here.
     */
    public static VehicleType queryVehicleType(SQLiteDatabase db, int vehicleTypeId) {
        String[] cols = {COL_ID, COL_ICON_CODE, COL_NAME_VI};
        String whereClause = CommonUtils.concatInt(COL_ID + " = ", vehicleTypeId);
        Cursor cursor = null;
        int retryCount = 3;
        while (retryCount-- > 0) {
            cursor = db.query(TABLE_NAME, cols, whereClause, null, null, null, null, "1");
            if(cursor != null && cursor.getCount()>0) {
                break;
            }
            if (cursor != null && retryCount > 0) {
                cursor.close();
            }
        }
        if (cursor == null) {
            return null;
        }
        VehicleType item = null;
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            item = new VehicleType();
            int index = 0;
            item.id = cursor.getInt(index++);
            item.iconCode = cursor.getString(index++);
            // iconResId is resolved from the stored icon code name.
            item.iconResId = UiUtils.getResourceIdByName(item.iconCode);
            item.name = cursor.getString(index++);
        }
        cursor.close();
        return item;
    }
}
