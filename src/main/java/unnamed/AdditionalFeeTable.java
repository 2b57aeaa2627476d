/*
 * Stores fee rows (type id, book id, float value) in the AdditionalFee SQLite table and maps them
 * to and from ScoredItem objects: type id goes to item.kind, book id to label and value to score,
 * while reads join AdditionalFeeType to fill item.text from its Name column. Methods taking a
 * Context get the writable database from the DatabaseHelper singleton and release it in a finally
 * block. Methods taking an SQLiteDatabase leave opening and closing to the caller. Errors are
 * logged and reported through return values (false, -1 or null) instead of being thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdditionalFeeTable extends BaseTable {

    public static final String TABLE_NAME = "AdditionalFee";
    //region Constants+Columns
    private static final String COLUMN_AF_TYPE_ID = "AFTypeID";
    private static final String COLUMN_BOOK_ID = "BookID";
    private static final String COLUMN_VALUE = "Value";
    //endregion Constants+Columns

    public static void recreateTable(Context pContext) {
        // Drop runs before create because the create query uses IF NOT EXISTS and would otherwise
        // keep the old table and its rows; every stored row is lost. This method calls close() on
        // the helper, unlike the others, which call releaseResources().
        SQLiteDatabase vDatabase;
        try {
            vDatabase = DatabaseHelper.getInstance(pContext).getWritableDb();
            vDatabase.execSQL(getDropTableQuery());
            vDatabase.execSQL(getCreateTableQuery());

        } catch (Exception pE) {
            LogHelper.logValue(pE);
        } finally {
            DatabaseHelper.getInstance(pContext).close();
        }
    }

    /**
     * Returns true whenever the delete completes, even when it removed zero rows; false only when
     * it threw.
     */
    public static boolean deleteAll(SQLiteDatabase pDb, String pTable) {
        int vAffectedRows;

        try {
            vAffectedRows = pDb.delete(TABLE_NAME, null, null);

        } catch (Exception vE) {
            vAffectedRows = -1;
            LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, vE);
        }

        return (vAffectedRows != -1);
    }

    /**
     * Same behaviour as deleteAll: removes every row and returns false only when the delete
     * throws.
     */
    public static boolean clearTable(SQLiteDatabase pDb) {
        int vAffectedRows;

        try {
            vAffectedRows = pDb.delete(TABLE_NAME, null, null);

        } catch (Exception vE) {
            vAffectedRows = -1;
            LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, vE);
        }

        return (vAffectedRows != -1);
    }

    public static ArrayList<ScoredItem> queryAdditionalFees(SQLiteDatabase pDb) {
        Cursor vCursor;
        ScoredItem vAdditionalFee;
        ArrayList<ScoredItem> vAdditionalFees = new ArrayList<>();

        try {
            // The INNER JOIN drops fee rows whose AFTypeID matches no AdditionalFeeType.ID. The ON
            // clause uses an unqualified ID, so it depends on only the joined table having that
            // column.
            String vQuery = "SELECT " +
                    COLUMN_AF_TYPE_ID +
                    ", " + COLUMN_BOOK_ID +
                    ", " + COLUMN_VALUE +
                    ", Name" +
                    " FROM " + TABLE_NAME +
                    " INNER JOIN AdditionalFeeType" +
                    " ON " + COLUMN_AF_TYPE_ID + " = ID";

            vCursor = pDb.rawQuery(vQuery, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            vCursor.moveToFirst();
            while (!vCursor.isAfterLast()) {
                // record
                vAdditionalFee = new ScoredItem();
                vAdditionalFee.item = new TextMarker();
                vAdditionalFee.item.kind = BaseTable.getInt(vCursor, COLUMN_AF_TYPE_ID);
                vAdditionalFee.item.text = BaseTable.getString(vCursor, "Name");
                vAdditionalFee.label = BaseTable.getString(vCursor, COLUMN_BOOK_ID);
                vAdditionalFee.score = BaseTable.getFloat(vCursor, COLUMN_VALUE);

                vAdditionalFees.add(vAdditionalFee);

                vCursor.moveToNext();
            }

            vCursor.close();

        } catch (Exception pE) {
            // The list is never null; on an exception the rows read before the failure are still
            // returned.
            LogHelper.logDebugError("getAdditionalFees", pE);
        }

        return vAdditionalFees;
    }

    /**
     * queryAdditionalFees catches its own errors, so null comes back only when getting the
     * database throws.
     */
    public static ArrayList<ScoredItem> loadAdditionalFees(Context pContext) {
        try {
            SQLiteDatabase vDatabase = DatabaseHelper.getInstance(pContext).getWritableDb();

            return queryAdditionalFees(vDatabase);

        } catch (Exception pEx) {
            LogHelper.logDebugError("", pEx);
        } finally {
            // The finally block runs after queryAdditionalFees has built the list, so the rows are
            // read before resources are released.
            DatabaseHelper.getInstance(pContext).releaseResources();
        }

        return null;
    }

    public static String getCreateTableQuery() {
        Log.d("", "getQueryCreateTable .................... " + TABLE_NAME);
        // The table has no key or unique constraint, so duplicate rows are accepted; reads look
        // columns up by name, so their order here does not matter.
        return "" +
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_AF_TYPE_ID + " INTEGER " +
                "," + COLUMN_VALUE + " FLOAT " +
                "," + COLUMN_BOOK_ID + " VARCHAR(40)" +
                ")";
    }

    public static String getDropTableQuery() {
        Log.d("", "getQueryDropTable .................... " + TABLE_NAME);
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static long insertAdditionalFee(Context pContext, ScoredItem pAdditionalFee) {
        try {
            SQLiteDatabase vDatabase = DatabaseHelper.getInstance(pContext).getWritableDb();

            ContentValues vCV = new ContentValues();
            vCV.put(COLUMN_AF_TYPE_ID, pAdditionalFee.item.kind);
            vCV.put(COLUMN_BOOK_ID, pAdditionalFee.label);
            vCV.put(COLUMN_VALUE, pAdditionalFee.score);

            // insert returns the new row id, or -1 when the insert fails.
            return vDatabase.insert(TABLE_NAME, null, vCV);

        } catch (Exception pEx) {
            LogHelper.logDebugError("", pEx);
        } finally {
            DatabaseHelper.getInstance(pContext).releaseResources();
        }

        return -1;
    }

    public static boolean insertAdditionalFees(Context pContext, List<ScoredItem> pAdditionalFees) {
        // Starting at -1 makes the method return false when an exception happens before any
        // insert.
        long vInsertResult = -1;
        SQLiteDatabase vDb = null;

        try {
            vDb = DatabaseHelper.getInstance(pContext).getWritableDb();
            // The delete and all inserts share one transaction, so the table is replaced as a
            // whole.
            vDb.beginTransaction();
            // Xóa toàn bộ bản ghi
            vDb.delete(TABLE_NAME, null, null);
            // Kiểm tra danh sách rỗng
            if (CommonUtils2.isEmptyList(pAdditionalFees)) {
                // A null or empty list still clears the table and returns true.
                vInsertResult = 1;
            } else {
                // Thêm vào bảng
                ContentValues vCV;
                for (ScoredItem vAdditionalFee : pAdditionalFees) {
                    vCV = new ContentValues();
                    vCV.put(COLUMN_AF_TYPE_ID, vAdditionalFee.item.kind);
                    vCV.put(COLUMN_BOOK_ID, vAdditionalFee.label);
                    vCV.put(COLUMN_VALUE, vAdditionalFee.score);
                    vInsertResult = vDb.insert(TABLE_NAME, null, vCV);

                    // Kiểm tra lỗi
                    if (vInsertResult == -1) {
                        // Breaking here still reaches setTransactionSuccessful: with three items
                        // where the second insert fails, the delete and the first row are
                        // committed, the third is not tried, and the method returns false.
                        break;
                    }
                }
            }

            // An exception skips this line, so endTransaction rolls back both the delete and the
            // inserts.
            vDb.setTransactionSuccessful(); // Sucess!
        } catch (Exception pEx) {
            LogHelper.logDebugError("", pEx);
        } finally {
            // vDb stays null when getting the database threw, and then no transaction was started.
            if (vDb != null) {
                vDb.endTransaction();
            }
            DatabaseHelper.getInstance(pContext).releaseResources();
        }

        return vInsertResult != -1;
    }
}
