/*
 * Stores a single company record in the SQLite table Company and reads it back through the shared
 * DatabaseHelper singleton. Each method taking a Context opens the writable database, does its
 * work, and closes the connection in a finally block through releaseResources. It logs and
 * swallows any exception, so the caller gets a default value (0, -1 or null) instead. queryCompany
 * takes an already open database and leaves closing it to its caller, which is how getCompany uses
 * it. insertCompany empties the table before inserting, which keeps it at one row at most, and
 * getCreateTableSql supplies the statement DatabaseHelper.createTables runs.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CompanyTable extends BaseTable {
    public static final String TABLE_NAME = "Company";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_BRAND_NAME = "brandName";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_LINK_LOGO = "LinkLogo";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_XN_CODE = "xnCode";
    private static final String COLUMN_LICENCE_KEY = "licenceKey";
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_LOGO = "Logo";

    /*
     * Đến số hàng của bảng
     */
    public static int countRows(Context context) {
        int rowCount = 0;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context)
                    .getWritableDb();
            String columns[] = {COLUMN_ID};
            String group = null;
            String having = null;
            String selection = null;
            String selectionArgs[] = null;
            String order = null;
            // The limit of "1" caps each cursor at one row, so rowCount ends as 0 or 1 and shows
            // only whether the table has any row.
            String limit = "1";
            // Runs the query up to three times and stops at the first attempt that returns a row;
            // an empty table costs three queries and yields 0.
            for (int i = 0; i < 3; i++) {
                Cursor cursor = database.query(TABLE_NAME, columns, selection,
                        selectionArgs, group, having, order, limit);
                rowCount = cursor.getCount();
                cursor.close();
                if (rowCount > 0)
                    break;
            }

        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            // Closes the shared connection even after an exception, in which case the method
            // returns 0.
            DatabaseHelper.getInstance(context).releaseResources();
        }

        return rowCount;
    }

    public static int deleteAll(Context context) {
        int numberOfRowsAffected = 0;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context)
                    .getWritableDb();
            // A null where clause makes SQLite delete every row, and delete returns how many rows
            // were removed.
            String whereClause = null;
            String[] whereArgs = null;
            numberOfRowsAffected = database.delete(TABLE_NAME, whereClause,
                    whereArgs);
        } catch (Exception e) {
            LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: "
                    + TABLE_NAME, e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        // Stays 0 when the delete threw, the same value as for a table that was already empty.
        return numberOfRowsAffected;
    }

    public static CompanyInfo getCompany(Context context) {

        // Stays null when the table is empty or queryCompany throws, including the
        // IllegalArgumentException it raises for a null cursor.
        CompanyInfo company = null;
        try {
            SQLiteDatabase sqLiteDb = DatabaseHelper.getInstance(context).getWritableDb();
            company = queryCompany(sqLiteDb);
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return company;
    }

    public static CompanyInfo queryCompany(SQLiteDatabase db) {
        CompanyInfo company = null;

        String table = TABLE_NAME;
        String[] columns = {COLUMN_ID, COLUMN_NAME, COLUMN_BRAND_NAME,
                COLUMN_ADDRESS, COLUMN_XN_CODE, COLUMN_PHONE, COLUMN_LINK_LOGO, COLUMN_CODE, COLUMN_LICENCE_KEY, COLUMN_LOGO};

        Cursor cursor = null;
        // Retries up to three times until a cursor has at least one row; after the loop, cursor
        // holds the last attempt's result.
        for (int i = 0; i < 3; i++) {
            cursor = db.query(table, columns, /*selection*/null,
                    /*selectionArgs*/null, /*groupBy*/null, /*having*/
                    null, /*orderBy*/null, "1"/*limit */);
            if (cursor != null && cursor.getCount() > 0) {
                break;
            }
        }

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so isAfterLast is true
            // and company stays null.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                company = new CompanyInfo();
                company.id = getInt(cursor, COLUMN_ID);
                company.name = getString(cursor, COLUMN_NAME);
                company.brandName = getString(cursor, COLUMN_BRAND_NAME);
                company.address = getString(cursor, COLUMN_ADDRESS);
                company.xnCode = getString(cursor, COLUMN_XN_CODE);
                company.phone = getString(cursor, COLUMN_PHONE);
                company.linkLogo = getString(cursor, COLUMN_LINK_LOGO);
                company.code = getString(cursor, COLUMN_CODE);
                company.licenceKey = getString(cursor, COLUMN_LICENCE_KEY);
            }

            cursor.close();
        } else {
            // A null cursor is reported by throwing rather than by returning null; getCompany
            // catches this and returns null.
            throw new IllegalArgumentException(
                    "getCompany Lỗi khi không lấy được Cursor");
        }

        return company;
    }

    public static String getCreateTableSql() {
        LogHelper.logDebug("getQueryCreateTable .................... "
                + TABLE_NAME);

        StringBuilder builder = new StringBuilder();
        // Produces "CREATE TABLE Company(id INTEGER , ... Logo BLOB )" with no IF NOT EXISTS, so
        // running it where the table already exists makes SQLite raise an error.
        builder.append("CREATE TABLE ").append(TABLE_NAME);
        builder.append("(")
                .append(COLUMN_ID).append(" INTEGER ,")
                .append(COLUMN_NAME).append(" VARCHAR(100),")
                .append(COLUMN_BRAND_NAME).append(" VARCHAR(50) ,")
                .append(COLUMN_ADDRESS).append(" VARCHAR(30),")
                .append(COLUMN_XN_CODE).append(" VARCHAR(30),")
                .append(COLUMN_LICENCE_KEY).append(" VARCHAR(50) ,")
                .append(COLUMN_CODE).append(" VARCHAR(50),")
                .append(COLUMN_PHONE).append(" VARCHAR(15), ")
                .append(COLUMN_LINK_LOGO).append(" VARCHAR(100), ")
                .append(COLUMN_LOGO).append(" BLOB )");
        return builder.toString();

    }

    public static String getDropTableSql() {
        LogHelper.logDebug("getQueryDropTable .................... "
                + TABLE_NAME);
        StringBuilder sql = new StringBuilder();
        // IF EXISTS lets the statement succeed even when the table is absent.
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        return sql.toString();
    }

    /**
     * Replaces the stored company with the given one.
     *
     * @return rowID in sqlite, or -1 if the insert failed
     */
    public static long insertCompany(Context context, CompanyInfo company) {
        long rowID = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context)
                    .getWritableDb();
            String whereClause = null;
            String[] whereArgs = null;
            // Every existing row is deleted before any field of company is read, so a null company
            // still empties the table; the NullPointerException that follows is logged and -1 is
            // returned.
            database.delete(TABLE_NAME, whereClause, whereArgs);

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ID, company.id);
            contentValues.put(COLUMN_NAME, company.name);
            contentValues.put(COLUMN_BRAND_NAME, company.brandName);
            contentValues.put(COLUMN_ADDRESS, company.address);
            contentValues.put(COLUMN_XN_CODE, company.xnCode);
            contentValues.put(COLUMN_LINK_LOGO, company.linkLogo);
            contentValues.put(COLUMN_PHONE, company.phone);
            contentValues.put(COLUMN_LICENCE_KEY, company.licenceKey);
            contentValues.put(COLUMN_CODE, company.code);

            // Tries the insert up to three times and stops at the first row ID other than -1; if
            // all three fail, the table stays empty from the delete above.
            for (int i = 0; i < 3; i++) {
                rowID = database.insert(TABLE_NAME, null, contentValues);
                if (rowID != -1)
                    break;
            }

        } catch (Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        return rowID;
    }
}
