/*
 * Maps Landmark objects to and from the Landmarks SQLite table. createTableSql and dropTableSql
 * only build SQL text. replaceLandmarks runs that SQL on a database the caller supplies, wiping
 * the table and refilling it. The two load methods get the database from DatabaseHelper, read
 * every row in one query and build each Landmark with BaseTable's getters. They differ in the
 * collection they fill: an ordered list, or a map keyed by the Code column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLDataException;
import java.util.List;

public class LandmarkTable extends BaseTable {

    public static final String TABLE_NAME = "Landmarks";

    /**
     * Column names go into the SQL as written. Because the create statement uses IF NOT EXISTS, an
     * existing table keeps its old column names until it is dropped and recreated.
     */
    private static final String ID_COLUMN = "PK_LandmarkID";
    private static final String NAME_COLUMN = "Name";
    private static final String CODE_COLUMN = "Code";
    private static final String ADDRESS_COLUMN = "Address";
    private static final String LOCATION_COLUMN = "Location";
    private static final String ACTIVE_COLUMN = "Acitive";
    private static final String POLYGON_COLUMN = "Polygon";
    private static final String PARENT_ID_COLUMN = "ParentID";
    private static final String RADIUS_COLUMN = "Radius";
    private static final String OPTION_SERVER_COLUMN = "OptionServer";
    private static final String PARAMS_COLUMN = "Params";

    public static String createTableSql() {
        Log.d("", "createTable .................... " + TABLE_NAME);
        // The id column has no PRIMARY KEY or UNIQUE constraint, so the table itself accepts
        // duplicate ids. IF NOT EXISTS makes this statement do nothing when the table already
        // exists.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(" +
                ID_COLUMN + " INTEGER ," +
                NAME_COLUMN + " VARCHAR(50)," +
                ADDRESS_COLUMN + " VARCHAR(100)," +
                ACTIVE_COLUMN + " INTEGER, " +
                POLYGON_COLUMN + " VARCHAR," +
                PARENT_ID_COLUMN + " VARCHAR ," +
                RADIUS_COLUMN + " INTEGER ," +
                PARAMS_COLUMN + " VARCHAR," +
                CODE_COLUMN + " VARCHAR," +
                LOCATION_COLUMN + " VARCHAR(30))";
    }

    public static String dropTableSql() {
        Log.d("", "dropTable .................... " + TABLE_NAME);
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite yields them. On any
     * exception the method logs the message and returns the landmarks read before the failure. An
     * empty result can therefore mean either an empty table or an early error.
     */
    public static ConsumableList<Landmark> loadLandmarks(Context appContext) {
        ConsumableList<Landmark> LandmarkList = new ConsumableList<>();
        try {
            final SQLiteDatabase db = DatabaseHelper.getInstance(appContext).getWritableDb();
            Cursor selectTableSQL = db.query(TABLE_NAME, new String[]{
                    ID_COLUMN, NAME_COLUMN, ACTIVE_COLUMN, LOCATION_COLUMN, POLYGON_COLUMN,
                    PARENT_ID_COLUMN, ADDRESS_COLUMN, RADIUS_COLUMN, PARAMS_COLUMN, CODE_COLUMN
            }, null, null, null, null, null, null);
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            selectTableSQL.moveToFirst();
            while (!selectTableSQL.isAfterLast()) {
                Landmark cmd = new Landmark();
                cmd.id = getInt(selectTableSQL, ID_COLUMN);
                cmd.name = getString(selectTableSQL, NAME_COLUMN);
                cmd.active = getInt(selectTableSQL, ACTIVE_COLUMN);
                cmd.location = getLocation(selectTableSQL, LOCATION_COLUMN);
                cmd.polygon = getString(selectTableSQL, POLYGON_COLUMN);
                cmd.parentId = getString(selectTableSQL, PARENT_ID_COLUMN);
                cmd.address = getString(selectTableSQL, ADDRESS_COLUMN);
                cmd.radius = getInt(selectTableSQL, RADIUS_COLUMN);
                // Keeps the raw params text as well as handing it to applyParams below.
                cmd.params = getString(selectTableSQL, PARAMS_COLUMN);
                applyParams(cmd, getString(selectTableSQL, PARAMS_COLUMN));
                cmd.code = getString(selectTableSQL, CODE_COLUMN);
                LandmarkList.add(cmd);
                selectTableSQL.moveToNext();
            }
            selectTableSQL.close();
        } catch (Exception ex) {
            LogHelper.logDebug(ex.getMessage());
        } finally {
            // Runs once per load, on success and on failure alike.
            DatabaseHelper.getInstance(appContext).releaseResources();
        }
        return LandmarkList;
    }

    /**
     * Builds the same Landmark objects as loadLandmarks but stores each under its code. Unlike
     * loadLandmarks it does not keep the raw params text in cmd.params; it only passes that text
     * to applyParams.
     */
    public static FilterableArrayMap<String, Landmark> loadLandmarksByCode(Context appContext) {
        FilterableArrayMap<String, Landmark> LandmarkList = new FilterableArrayMap<>();
        try {
            final SQLiteDatabase db = DatabaseHelper.getInstance(appContext).getWritableDb();
            Cursor selectTableSQL = db.query(TABLE_NAME, new String[]{
                    ID_COLUMN, NAME_COLUMN, ACTIVE_COLUMN, LOCATION_COLUMN, POLYGON_COLUMN,
                    PARENT_ID_COLUMN, ADDRESS_COLUMN, RADIUS_COLUMN, PARAMS_COLUMN, CODE_COLUMN
            }, null, null, null, null, null, null);
            selectTableSQL.moveToFirst();
            while (!selectTableSQL.isAfterLast()) {
                Landmark cmd = new Landmark();
                cmd.id = getInt(selectTableSQL, ID_COLUMN);
                cmd.name = getString(selectTableSQL, NAME_COLUMN);
                cmd.active = getInt(selectTableSQL, ACTIVE_COLUMN);
                cmd.location = getLocation(selectTableSQL, LOCATION_COLUMN);
                cmd.polygon = getString(selectTableSQL, POLYGON_COLUMN);
                cmd.parentId = getString(selectTableSQL, PARENT_ID_COLUMN);
                cmd.address = getString(selectTableSQL, ADDRESS_COLUMN);
                cmd.radius = getInt(selectTableSQL, RADIUS_COLUMN);
                applyParams(cmd, getString(selectTableSQL, PARAMS_COLUMN));
                cmd.code = getString(selectTableSQL, CODE_COLUMN);
                LandmarkList.put(cmd.code, cmd);
                selectTableSQL.moveToNext();
            }
            selectTableSQL.close();
        } catch (Exception ex) {
            LogHelper.logDebug(ex.getMessage());
        } finally {
            DatabaseHelper.getInstance(appContext).releaseResources();
        }
        return LandmarkList;
    }

    /**
     * A null or empty list leaves the table untouched. Otherwise the table is dropped and
     * recreated before any insert, so the existing rows are discarded first. Null entries are
     * skipped, and the method returns true whenever it finishes without throwing.
     */
    public static boolean replaceLandmarks(SQLiteDatabase db, List<Landmark> landmarks)
            throws SQLDataException {
        if (landmarks != null && !landmarks.isEmpty()) {
            db.execSQL(dropTableSql());
            db.execSQL(createTableSql());
            for (Landmark cmd : landmarks) {
                if (cmd != null) {
                    ContentValues values = new ContentValues();
                    values.put(ID_COLUMN, cmd.id);
                    values.put(NAME_COLUMN, cmd.name);
                    values.put(ADDRESS_COLUMN, cmd.address);
                    // The location is stored as text from LocationConverter, which the load
                    // methods read back through getLocation.
                    values.put(LOCATION_COLUMN, LocationConverter.toLatLngString(cmd.location));
                    values.put(POLYGON_COLUMN, cmd.polygon);
                    values.put(PARENT_ID_COLUMN, cmd.parentId);
                    values.put(RADIUS_COLUMN, cmd.radius);
                    values.put(CODE_COLUMN, cmd.code);
                    // insert signals failure by returning -1. That becomes a SQLDataException,
                    // which ends the loop, so the landmarks after the failing one are not
                    // inserted.
                    if (db.insert(TABLE_NAME, null, values) == -1) {
                        throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
                    }
                }
            }
        }
        return true;
    }
}
