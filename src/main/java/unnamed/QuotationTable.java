/*
 * Stores fare quotation settings in the SQLite table Quotation and converts rows to and from
 * QuotationModel. The SQL builders create or drop the table, addExtendColumns adds three later
 * columns to an existing table, and insertAll replaces the whole table with a list.
 * findByVehicleType and loadAll read rows back through BaseTable's readInt, readLong, readString
 * and applyParams. The read and alter methods take the database from DatabaseHelper and call
 * releaseResources when done. insertAll works on the database passed in and leaves its lifetime to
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

/**
 * SQLite table of fare quotations mapped to QuotationModel. Columns map to differently named
 * fields: ID to calcType, CompanyID to vehicleType, BeginKm2Ways to multiplier, DownPercent2ways
 * to discountPercent and VehiceTypeIds to stepLimits. Column names must match the stored schema
 * exactly.
 */
public class QuotationTable extends BaseTable {
    /**
     * Every statement and query here uses this table name, and insertAll drops and recreates the
     * table under it.
     */
    public static final String tableName = "Quotation";

    protected static final String idColumn = "ID";
    protected static final String companyIdColumn = "CompanyID";
    protected static final String applyDateColumn = "ApplyDate";
    protected static final String endDateColumn = "EndDate";
    protected static final String formulaColumn = "Formula";
    protected static final String downPercentColumn = "DownPercent2ways";
    protected static final String beginKmColumn = "BeginKm2Ways";
    protected static final String paramsColumn = "Params";

    /**
     * Holds the text written by stepLimitsString, which parseStepLimits turns back into a list
     * when rows are read.
     */
    protected static final String vehicleTypeIdsColumn = "VehiceTypeIds";
    protected static final String quotationJsonColumn = "QuotationJson";
    /**
     * ExtendQuotationJson, KmPerHour and MoneyPerMinute are the three columns that
     * addExtendColumns adds to tables created without them.
     */
    protected static final String extendQuotationJsonColumn = "ExtendQuotationJson";
    protected static final String kmPerHourColumn = "KmPerHour";
    protected static final String moneyPerMinuteColumn = "MoneyPerMinute";

    /**
     * Lists all thirteen columns with no key or constraint, so rows with equal IDs can coexist. IF
     * NOT EXISTS leaves an existing table and its columns as they are.
     */
    public static String buildCreateTableSql() {
        Log.d("", "createTable .................... Quotation");

        // Các cột khi thêm mới vào database
        StringBuilder builder = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(")
                .append(idColumn).append(" INTEGER ,")
                .append(companyIdColumn).append(" INTEGER,")
                .append(applyDateColumn).append(" INTEGER,")
                .append(formulaColumn).append(" VARCHAR, ")
                .append(downPercentColumn).append(" INTEGER,")
                .append(beginKmColumn).append(" INTEGER ,")
                .append(vehicleTypeIdsColumn).append(" VARCHAR, ")
                .append(quotationJsonColumn).append(" VARCHAR, ")
                .append(extendQuotationJsonColumn).append(" VARCHAR, ")
                .append(kmPerHourColumn).append(" INTEGER ,")
                .append(moneyPerMinuteColumn).append(" INTEGER ,")
                .append(paramsColumn).append(" VARCHAR, ")
                .append(endDateColumn).append(" INTEGER)");

        return builder.toString();
    }

    public static String buildDropTableSql() {
        Log.d("", "dropTable .................... Quotation");
        return "DROP TABLE IF EXISTS " + tableName;
    }

    /**
     * Runs the three ADD COLUMN statements in one transaction. SQLite rejects adding a column that
     * already exists, so on a table built by buildCreateTableSql the first statement throws and
     * the error is logged. Because setTransactionSuccessful is then never reached, endTransaction
     * rolls back, and that rollback also undoes earlier ALTERs when a later one fails.
     */
    public static void addExtendColumns(Context context) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance(context).getWritableDb();
            db.beginTransaction();
            StringBuilder builder = new StringBuilder().append("ALTER TABLE ")
                    .append(tableName).append(" ADD COLUMN ")
                    .append(extendQuotationJsonColumn).append(" ")
                    .append("VARCHAR").append(";");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("ALTER TABLE ")
                    .append(tableName).append(" ADD COLUMN ")
                    .append(kmPerHourColumn).append(" ")
                    .append("INTEGER").append(";");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("ALTER TABLE ")
                    .append(tableName).append(" ADD COLUMN ")
                    .append(moneyPerMinuteColumn).append(" ")
                    .append("INTEGER").append(";");
            db.execSQL(builder.toString());

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.logDebugError(("alterColumn: tạo cột: " + QuotationTable.tableName), e);
        } finally {
            // db is still null only when getting the database failed, before any transaction
            // began.
            if (db != null) {
                db.endTransaction();
            }

            // giải phóng tài nguyên
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * Returns the first row whose parsed VehiceTypeIds list contains vehicleType, or null when no
     * row matches. The query has no selection, so every row is fetched and matched in Java.
     */
    public static QuotationModel findByVehicleType(Context context, int vehicleType) {
        QuotationModel fareCalculator = null;
        try {
            Cursor cursor = DatabaseHelper.getInstance(context).getWritableDb()
                    .query(tableName, new String[]{idColumn, companyIdColumn, formulaColumn, endDateColumn, downPercentColumn, beginKmColumn, applyDateColumn,
                                    paramsColumn, vehicleTypeIdsColumn, quotationJsonColumn, extendQuotationJsonColumn, kmPerHourColumn, moneyPerMinuteColumn},
                            null, null,
                            null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Example: if the column parses to [3, 7] and vehicleType is 7, the inner loop
                // creates the model and breaks. A null list never matches.
                List<Integer> stepLimitsList = QuotationModel.parseStepLimits(readString(cursor, vehicleTypeIdsColumn));
                if (stepLimitsList != null) {
                    for (int stepLimit : stepLimitsList) {
                        if (stepLimit == vehicleType) {
                            fareCalculator = new QuotationModel();
                            break;
                        }
                    }
                }

                // The model is created only on a match, so a null here means this row did not
                // match and the cursor moves on.
                if (fareCalculator == null) {
                    cursor.moveToNext();
                    continue;
                }

                fareCalculator.calcType = readInt(cursor, idColumn);
                fareCalculator.vehicleType =readInt(cursor, companyIdColumn);
                fareCalculator.startTime =readLong(cursor, applyDateColumn);
                fareCalculator.endTime = readLong(cursor, endDateColumn);
                fareCalculator.multiplier =readInt(cursor, beginKmColumn);
                fareCalculator.discountPercent =readInt(cursor, downPercentColumn);
                fareCalculator.formula =readString(cursor, formulaColumn);
                fareCalculator.levelJson =readString(cursor, quotationJsonColumn);
                // Reuses the list already parsed for the match instead of reading the column
                // again.
                fareCalculator.stepLimits = stepLimitsList;
                fareCalculator.rulesJson =readString(cursor, extendQuotationJsonColumn);
                fareCalculator.speedKmPerHour =readInt(cursor, kmPerHourColumn);
                fareCalculator.moneyPerMinute =readInt(cursor, moneyPerMinuteColumn);

                final String param = readString(cursor, paramsColumn);
                // applyParams runs after every column field is set, so anything it assigns from
                // the Params text is applied last.
                BaseTable.applyParams(fareCalculator, param);
                // Stops at the first match, so later rows that list the same vehicle type are
                // ignored.
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("", "", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        return fareCalculator;
    }

    /**
     * Reads every row in cursor order into a new model. An empty table gives an empty list, and
     * after a logged exception the rows read so far are returned.
     */
    public static ArrayList<QuotationModel> loadAll(Context context) {
        ArrayList<QuotationModel> fareCalculators = new ArrayList();
        try {
            Cursor cursor = DatabaseHelper.getInstance(context).getWritableDb()
                    .query(tableName, new String[]{idColumn, companyIdColumn, formulaColumn, endDateColumn, downPercentColumn, beginKmColumn, applyDateColumn,
                                    paramsColumn, vehicleTypeIdsColumn, quotationJsonColumn, extendQuotationJsonColumn, kmPerHourColumn, moneyPerMinuteColumn},
                            null, null,
                            null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                QuotationModel calculator = new QuotationModel();
                calculator.calcType = readInt(cursor, QuotationTable.idColumn);
                calculator.vehicleType = readInt(cursor, QuotationTable.companyIdColumn);
                calculator.startTime = readLong(cursor, QuotationTable.applyDateColumn);
                calculator.endTime = readLong(cursor, QuotationTable.endDateColumn);
                calculator.multiplier = readInt(cursor, beginKmColumn);
                calculator.discountPercent = readInt(cursor, downPercentColumn);
                calculator.formula = readString(cursor, QuotationTable.formulaColumn);
                calculator.levelJson = readString(cursor, quotationJsonColumn);
                calculator.rulesJson = readString(cursor, extendQuotationJsonColumn);
                calculator.speedKmPerHour = readInt(cursor, kmPerHourColumn);
                calculator.moneyPerMinute = readInt(cursor, moneyPerMinuteColumn);

                final String param = readString(cursor, QuotationTable.paramsColumn);
                applyParams(calculator, param);

                // stepLimits is assigned after applyParams, so this parsed column value is the one
                // the model keeps.
                calculator.stepLimits = QuotationModel.parseStepLimits(readString(cursor, vehicleTypeIdsColumn));
                fareCalculators.add(calculator);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("", "", e);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }

        return fareCalculators;
    }


    /**
     * Lưu lại toàn bộ cấu hình bảng giá
     *
     * @param listFare danh sách cấu hình bảng giá
     * @param db       dataBase object
     */
    public static boolean insertAll(SQLiteDatabase db, List<QuotationModel> listFare) throws SQLDataException {
        // A null or empty list returns true before the drop, so the stored rows stay as they were.
        if (listFare == null || listFare.isEmpty()) {
            return true;
        }

        // Dropping and recreating the table makes the list replace all stored rows. The drop comes
        // before any insert, so a failure part way leaves only the rows inserted so far, unless
        // the caller's transaction rolls back.
        db.execSQL(QuotationTable.buildDropTableSql());
        db.execSQL(QuotationTable.buildCreateTableSql());

        for (QuotationModel data : listFare) {
            // Null entries are skipped and produce no row.
            if (data == null) {
                continue;
            }

            ContentValues insertedValues = new ContentValues();
            insertedValues.put(QuotationTable.idColumn, data.calcType);
            insertedValues.put(QuotationTable.companyIdColumn, data.vehicleType);
            insertedValues.put(QuotationTable.applyDateColumn, data.startTime);
            insertedValues.put(QuotationTable.endDateColumn, data.endTime);
            insertedValues.put(QuotationTable.formulaColumn, data.formula);
            insertedValues.put(QuotationTable.downPercentColumn, data.discountPercent);
            insertedValues.put(QuotationTable.beginKmColumn, data.multiplier);
            insertedValues.put(QuotationTable.vehicleTypeIdsColumn, data.stepLimitsString());
            insertedValues.put(QuotationTable.quotationJsonColumn, data.levelJson);
            insertedValues.put(QuotationTable.extendQuotationJsonColumn, data.rulesJson);
            insertedValues.put(QuotationTable.kmPerHourColumn, data.speedKmPerHour);
            insertedValues.put(QuotationTable.moneyPerMinuteColumn, data.moneyPerMinute);

            // The remaining model settings go into the Params column through serializeParams, and
            // applyParams reads them back.
            String params = serializeParams(data);
            insertedValues.put(QuotationTable.paramsColumn, params);

            long result = db.insert(QuotationTable.tableName, null, insertedValues);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so this
            // turns a failure into SQLDataException, which ends the loop.
            if(result == -1) {
                throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Quotation");
            }
        }

        return true;
    }
}
