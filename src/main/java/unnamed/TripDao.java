/*
 * Keeps the current trip in an SQLite table named Trip and reads it back. saveTrip empties the
 * table and inserts one row inside a transaction, and most updaters then rewrite rows with no
 * WHERE clause, so they act on whatever trip is stored. Each method that opens the database itself
 * takes it from DatabaseHelper.getInstance(context), catches and logs its own exceptions, and
 * releases or closes the helper in a finally block, so failures surface only as a -1, false, 0 or
 * null result. Enums are stored as ordinals and the state as its code, so readers and writers must
 * map them the same way.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

/**
 * Quản lí bảng Trip
 */
public class TripDao extends BaseTable
{

    private static final String TABLE_TRIP = "Trip";
    /**
     * These values are the real SQL column names used by the schema and by every query, so
     * changing one breaks access to tables already created on a device.
     */
    private static final String COL_TRIP_ID = "TripID";
    private static final String COL_USER_ID = "UserID";
    private static final String COL_FROM_ADDRESS = "FromAddress";
    private static final String COL_FROM_NAME = "FromName";
    private static final String COL_FROM_LOCATION = "FromLocation";
    private static final String COL_TO_NAME = "ToName";
    private static final String COL_TO_ADDRESS = "ToAddress";
    private static final String COL_TO_LOCATION = "ToLocation";
    private static final String COL_NOTE = "Note";
    private static final String COL_TIME = "Time";
    private static final String COL_PHONE = "Phone";
    private static final String COL_STATUS = "Status";
    private static final String COL_UPDATE_DATE = "UpdateDate";
    private static final String COL_VALUE_SALE_OFF = "ValueSaleOff";
    private static final String COL_SALE_OFF_TYPE = "SaleOffType";
    private static final String COL_UNIT_SOURCE = "UnitSource";
    private static final String COL_OPERATOR = "Operator";
    private static final String COL_BOOK_TYPE = "BookType";
    private static final String COL_PRIORITY = "Priority";
    private static final String COL_IS_RECEIVED_CALL = "IsReceivedCall";
    /**
     * LanmarkName is the spelling stored in the schema; the create statement and all reads and
     * writes go through this constant, so it must stay as written.
     */
    private static final String COL_LANDMARK_NAME = "LanmarkName";
    private static final String COL_USER_TYPE = "UserType";
    private static final String COL_NEW_BOOK_ID = "NewBookID";
    private static final String COL_DISTANCE = "Distance";
    private static final String COL_PRICE = "Price";
    private static final String COL_PARAMS = "Params";
    private static final String COL_TRACKING_PARAM = "TrackingParam";
    private static final String COL_ESTIMATE_PARAM = "EstimateParam";
    private static final String COL_ROUTE_NAME = "RouteName";
    private static final String COL_IS_ROUTE = "isRoute";
    private static final String COL_TRIP_TYPE = "TripType";
    private static final String COL_CREATED_TRIP_ID = "CreatedTripID";
    private static final String COL_BLACKBOX_BOOK_ID = "blackboxBookId";
    private static final String COL_SEGMENTS = "Segments";
    private static final String COL_CUSTOMER_INFO = "CustomerInfo";

    /**
     * Hàm trả về câu lệnh query tạo bảng Trip
     *
     * @return câu lệnh query tao bảng
     */
    public static String getCreateTableQuery() {
        LogHelper.logDebug("getQueryCreateTable .................... " + TABLE_TRIP);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_TRIP);
        // The table has no primary key, so nothing in SQLite stops two rows sharing a TripID;
        // saveTrip deleting all rows before inserting is what keeps a single trip stored.
        builder.append("(")
                .append(COL_TRIP_ID).append(" VARCHAR(255),")
                .append(COL_USER_ID).append(" INTEGER ,")
                .append(COL_FROM_ADDRESS).append(" VARCHAR(100) ,")
                .append(COL_FROM_NAME).append(" VARCHAR(30),")
                .append(COL_FROM_LOCATION).append(" VARCHAR(30) ,")
                .append(COL_TO_NAME).append(" VARCHAR(30), ")
                .append(COL_TO_ADDRESS).append(" VARCHAR(100), ")
                .append(COL_TO_LOCATION).append(" VARCHAR(30), ")
                .append(COL_NOTE).append(" VARCHAR(255) ,")
                .append(COL_TIME).append(" INTEGER ,")
                .append(COL_PHONE).append(" VARCHAR(15), ")
                .append(COL_IS_ROUTE).append(" BOOL DEFAULT (0),")
                .append(COL_ROUTE_NAME).append(" VARCHAR(100),")
                .append(COL_PRICE).append(" INTEGER, ")
                .append(COL_STATUS).append(" INTEGER, ")
                .append(COL_DISTANCE).append(" FLOAT, ")
                .append(COL_SALE_OFF_TYPE).append(" INTEGER, ")
                .append(COL_VALUE_SALE_OFF).append(" INTEGER, ")
                .append(COL_UNIT_SOURCE).append(" INTEGER, ")
                .append(COL_OPERATOR).append(" INTEGER, ")
                .append(COL_BOOK_TYPE).append(" INTEGER, ")
                .append(COL_PRIORITY).append(" INTEGER, ")
                .append(COL_IS_RECEIVED_CALL).append(" BOOL DEFAULT (1), ")
                .append(COL_LANDMARK_NAME).append(" VARCHAR(100), ")
                .append(COL_NEW_BOOK_ID).append(" VARCHAR(40), ")
                .append(COL_TRIP_TYPE).append(" INTEGER, ")
                .append(COL_CREATED_TRIP_ID).append(" VARCHAR(40), ")
                .append(COL_USER_TYPE).append(" INTEGER, ")
                .append(COL_TRACKING_PARAM).append(" VARCHAR, ")
                .append(COL_SEGMENTS).append(" VARCHAR, ")
                .append(COL_PARAMS).append(" VARCHAR, ")
                .append(COL_ESTIMATE_PARAM).append(" VARCHAR, ")
                .append(COL_BLACKBOX_BOOK_ID).append(" INTEGER ,")
                .append(COL_CUSTOMER_INFO).append(" VARCHAR, ")
                .append(COL_UPDATE_DATE).append("  INTEGER)");
        return builder.toString();
    }

    public static String getDropTableQuery() {
        LogHelper.logDebug("getQueryDropTable .................... " + TABLE_TRIP);
        StringBuilder drop = new StringBuilder();
        // IF EXISTS lets the drop succeed when the table is missing, so recreateTable also works
        // on a fresh database.
        drop.append("DROP TABLE IF EXISTS ").append(TABLE_TRIP);
        return drop.toString();
    }

    /**
     * Drop &amp; recreate table
     */
    public static void recreateTable(Context context) {
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            // Dropping first discards every stored trip; if the create then fails, the exception
            // is only logged and the table stays absent.
            database.execSQL(getDropTableQuery());
            database.execSQL(getCreateTableQuery());
        } catch (Exception ex) {
            LogHelper.logValue(ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * Thêm cột Segments
     */
    public static void addSegmentsColumn(Context context) {
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ").append(TABLE_TRIP);
            // Adds Segments to tables created before the column existed; if the column is already
            // there SQLite raises an error, which is caught and only logged.
            builder.append(" ADD COLUMN ").append(COL_SEGMENTS).append(" VARCHAR;");
            database.execSQL(builder.toString());
        } catch (Exception ex) {
            LogHelper.logDebugError("createSegmentsColumn: tạo cột: " + TABLE_TRIP, ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
    }

    /**
     * @return Chuyến đi cập nhật gần nhất (chỉ có mã và trạng thái)
     */
    public static Trip getLatestTrip(Context context) {
        // Stays null when the table is empty or when any exception occurs; the catch block logs
        // nothing, so a failed query looks the same as no stored trip.
        Trip trip = null;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            String[] columns = new String[]{
                    COL_TRIP_ID, COL_STATUS,};
            String orderBy = COL_UPDATE_DATE + " DESC ";
            // Ordering by UpdateDate descending with a limit of "1" returns only the most recently
            // updated row.
            Cursor cursor = database.query(TABLE_TRIP, columns, null, null, null, null, orderBy, "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                trip = new Trip();
                // Positions 0 and 1 follow the order of the columns array above, not the order of
                // the table schema.
                trip.tripId = cursor.getString(0);
                trip.state = TripStateAction.fromCode(cursor.getInt(1));
            }
            cursor.close();
        } catch (Exception ex) {
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return trip;
    }

    /**
     * The latest trip with all its data, or null when none is stored.
     */
    public static Trip getCurrentTrip(Context context) {
        // Takes two queries: the first finds the newest row's id, the second loads that id in
        // full; for example, a newest row with id A leads to getTripById(context, "A").
        Trip latest = getLatestTrip(context);
        return latest == null ? null : getTripById(context, latest.tripId);
    }

    /**
     * @param tripID - Mã chuyến đi cần truy vấn
     * @return Đối tượng Trip
     */
    public static Trip getTripById(Context context, String tripID) {
        // A null or empty id returns null before the database is opened.
        if (TextUtils.isEmpty(tripID)) return null;
        Trip trip = null;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            // CustomerInfo is not in this list, so data written by saveCustomerInfo is never
            // restored into the Trip here.
            String[] columns = new String[]{
                    COL_TRIP_ID, COL_FROM_NAME, COL_FROM_LOCATION, COL_FROM_ADDRESS,
                    COL_TO_NAME, COL_TO_ADDRESS, COL_TO_LOCATION,
                    COL_NOTE, COL_TIME, COL_PHONE, COL_IS_ROUTE, COL_ROUTE_NAME,
                    COL_PRICE, COL_DISTANCE, COL_UPDATE_DATE,
                    COL_STATUS, COL_SALE_OFF_TYPE, COL_VALUE_SALE_OFF, COL_UNIT_SOURCE, COL_OPERATOR, COL_BOOK_TYPE, COL_PRIORITY, COL_IS_RECEIVED_CALL, COL_LANDMARK_NAME,
                    COL_USER_TYPE, COL_NEW_BOOK_ID, COL_PARAMS, COL_TRACKING_PARAM, COL_ESTIMATE_PARAM, COL_BLACKBOX_BOOK_ID, COL_SEGMENTS};
            String selection = COL_TRIP_ID + " = ?";
            String orderBy = COL_UPDATE_DATE + " DESC ";
            // The id is bound as an argument rather than concatenated, and the UpdateDate order
            // with limit "1" picks the newest row if several share the id.
            Cursor cursor = database.query(TABLE_TRIP, columns, selection, new String[]{tripID}, null, null, orderBy, "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                trip = new Trip();
                trip.tripId = BaseTable.getString(cursor, COL_TRIP_ID);
                trip.fromAddress = new Address();
                trip.fromAddress.detail = BaseTable.getString(cursor, COL_FROM_NAME);
                trip.fromAddress.location = BaseTable.getLocation(cursor, COL_FROM_LOCATION);
                trip.fromAddress.address = BaseTable.getString(cursor, COL_FROM_ADDRESS);
                String toAddress = BaseTable.getString(cursor, COL_TO_ADDRESS);
                // The destination is rebuilt only when ToAddress holds text, so a trip saved
                // without a destination reads back with toAddress null rather than an empty
                // Address.
                if (toAddress != null && !toAddress.isEmpty()) {
                    trip.toAddress = new Address();
                    trip.toAddress.detail = BaseTable.getString(cursor, COL_TO_NAME);
                    trip.toAddress.address = toAddress;
                    trip.toAddress.location = BaseTable.getLocation(cursor, COL_TO_LOCATION);
                }
                trip.note = BaseTable.getString(cursor, COL_NOTE);
                trip.time = BaseTable.getShort(cursor, COL_TIME);
                trip.phone = BaseTable.getString(cursor, COL_PHONE);
                trip.updateDate = BaseTable.getLong(cursor, COL_UPDATE_DATE);
                // Status is decoded with fromCode, matching getCode in saveTrip.
                trip.state = TripStateAction.fromCode(BaseTable.getInt(cursor, COL_STATUS));
                // The enum columns hold ordinals written by saveTrip, so reordering the constants
                // of these enums changes what already stored rows mean.
                trip.saleOffType = (NewTripMessage.SaleOffType) CommonUtils2.fromOrdinal(NewTripMessage.SaleOffType.class, BaseTable.getInt(cursor, COL_SALE_OFF_TYPE));
                trip.valueSaleOff = BaseTable.getInt(cursor, COL_VALUE_SALE_OFF);
                trip.unitSource = (NewTripMessage.UnitSource) CommonUtils2.fromOrdinal(NewTripMessage.UnitSource.class, BaseTable.getInt(cursor, COL_UNIT_SOURCE));
                trip.operatorType = (NewTripMessage.OperatorType) CommonUtils2.fromOrdinal(NewTripMessage.OperatorType.class, BaseTable.getInt(cursor, COL_OPERATOR));
                // BookType is read as an int and narrowed to byte, matching the byte value that
                // saveTrip stores.
                trip.bookType = (byte) BaseTable.getInt(cursor, COL_BOOK_TYPE);
                trip.priority = BaseTable.getByte(cursor, COL_PRIORITY);
                trip.isReceivedCall = BaseTable.getBoolean(cursor, COL_IS_RECEIVED_CALL);
                trip.landmarkName = BaseTable.getString(cursor, COL_LANDMARK_NAME);
                trip.userType = (NewTripMessage.UserType) CommonUtils2.fromOrdinal(NewTripMessage.UserType.class, BaseTable.getInt(cursor, COL_USER_TYPE));
                trip.bookId = BaseTable.getString(cursor, COL_NEW_BOOK_ID);
                trip.price = BaseTable.getInt(cursor, COL_PRICE);
                trip.blackboxBookId = BaseTable.getInt(cursor, COL_BLACKBOX_BOOK_ID);
                BaseTable.applyParams(trip, BaseTable.getString(cursor, COL_PARAMS));
                // Fees and the route come from their own tables through the same open database; no
                // trip id is passed to either call.
                trip.setScoredItems(AdditionalFeeTable.queryAdditionalFees(database));
                // Load segments
                trip.getRateTable().fromJson(BaseTable.getString(cursor, COL_SEGMENTS));
                trip.route = RouteTable.getRoute(database);
                String estimateContent = BaseTable.getString(cursor, COL_ESTIMATE_PARAM);
                // The estimate is parsed only when the column has text, so a trip saved without
                // one keeps whatever estimate the new Trip starts with.
                if (!TextUtils.isEmpty(estimateContent)) {
                    Trip.Estimate estimate = BaseTable.fromJson(Trip.Estimate.class, estimateContent);
                    trip.setEstimate(estimate);
                }
            }
            cursor.close();
        } catch (Exception ex) {
            LogHelper.logDebugError("getActiveTrip", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return trip;
    }

    /**
     * Lưu 1 chuyến đi vào db, xóa hết dữ liệu cũ của bảng và insert mới (chỉ lưu 1 dữ liệu trong bảng)
     *
     * @param trip   - Đối tượng Trip
     * @param userId - Id cua user
     * @return row id của bản ghi vừa insert, -1 nếu lỗi
     */
    public static long saveTrip(Context context, Trip trip, long userId) {
        SQLiteDatabase database = null;
        long rowResult = -1;
        try {
            database = DatabaseHelper.getInstance(context).getWritableDb();
            // The delete and the insert run in one transaction, so a failure before
            // setTransactionSuccessful rolls back and the previous trip stays stored.
            database.beginTransaction();
            database.delete(TABLE_TRIP, null, null);

            // Segments, NewBookID and CustomerInfo are not set here, so after a save they are NULL
            // until saveSegments, updateNewBookId or saveCustomerInfo write them.
            ContentValues values = new ContentValues();
            values.put(COL_TRIP_ID, trip.tripId);
            values.put(COL_USER_ID, userId);
            // fromAddress must be non-null; otherwise the exception is caught, the transaction
            // rolls back and -1 is returned.
            values.put(COL_FROM_ADDRESS, trip.fromAddress.address);
            values.put(COL_FROM_NAME, trip.fromAddress.detail);
            values.put(COL_FROM_LOCATION, LocationConverter.toLatLngString(trip.fromAddress.location));
            // With no destination the three To columns are left out and stay NULL in the new row.
            if (trip.toAddress != null) {
                values.put(COL_TO_NAME, trip.toAddress.detail);
                values.put(COL_TO_ADDRESS, trip.toAddress.address);
                values.put(COL_TO_LOCATION, LocationConverter.toLatLngString(trip.toAddress.location));

            }
            values.put(COL_NOTE, trip.note);
            values.put(COL_TIME, trip.time);
            values.put(COL_PHONE, trip.phone);
            // state, saleOffType, unitSource, operatorType and userType must all be non-null,
            // since each is dereferenced to get its code or ordinal.
            values.put(COL_STATUS, trip.state.getCode());
            values.put(COL_UPDATE_DATE, trip.updateDate);
            values.put(COL_SALE_OFF_TYPE, trip.saleOffType.ordinal());
            values.put(COL_VALUE_SALE_OFF, trip.valueSaleOff);
            values.put(COL_UNIT_SOURCE, trip.unitSource.ordinal());
            values.put(COL_OPERATOR, trip.operatorType.ordinal());
            values.put(COL_BOOK_TYPE, trip.bookType);
            values.put(COL_PRIORITY, trip.priority);
            values.put(COL_IS_RECEIVED_CALL, trip.isReceivedCall);
            values.put(COL_LANDMARK_NAME, trip.landmarkName);
            values.put(COL_USER_TYPE, trip.userType.ordinal());
            values.put(COL_PRICE, trip.price);
            values.put(COL_BLACKBOX_BOOK_ID, trip.blackboxBookId);
            values.put(COL_PARAMS, BaseTable.serializeParams(trip));
            // The estimate is optional; without one the EstimateParam column stays NULL.
            if (null != trip.getEstimate()) {
                values.put(COL_ESTIMATE_PARAM, BaseTable.toJson(trip.getEstimate()));
            }
            // Up to three insert attempts, each preceded by a delete so the table never gains a
            // second row; insert gives -1 on failure, so a first attempt of -1 and a second of 1
            // returns 1.
            for (int i = 0; i < 3; i++) {
                database.delete(TABLE_TRIP, null, null);
                rowResult = database.insert(TABLE_TRIP, null, values);
                if (rowResult != -1) {
                    break;
                }
            }
            // Marks the transaction so endTransaction commits the delete and insert together.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            // database is null only when getWritableDb threw, and then no transaction was begun
            // that needs ending.
            if (null != database) {
                database.endTransaction();
            }
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return rowResult;
    }

    /**
     * Lưu segments của chuyến đi vào db
     *
     * @param context - Context
     * @param trip    - Object chuyến đi trong listener
     */
    public synchronized static int saveSegments(Context context, Trip trip) {
        int rowAffect = -1;
        // check null, nếu null return luôn
        if (trip == null || trip.getRateTable() == null) return rowAffect;
        try {
            // The end time is stamped before serializing so the stored JSON includes it, and
            // compressPath runs first so the JSON holds the path in its compressed form.
            trip.getRateTable().endTime = System.currentTimeMillis();

            if (trip.getRateTable() != null) {
                trip.getRateTable().compressPath();
            }

            // Chuyển segments thành String
            String segments = trip.getRateTable().toJson();
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = DatabaseHelper.getInstance(context).getCachedValues();
            values.put(COL_SEGMENTS, segments);
            // No WHERE clause, so the segments are written to every row; the result is the number
            // of rows changed, 0 when the table is empty.
            rowAffect = database.update(TABLE_TRIP, values, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);

        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return rowAffect;
    }

    /**
     * @param context     - Context
     * @param tripStateAction - Trạng thái chuyến đi
     */
    public static int updateStatus(final Context context, TripStateAction tripStateAction) {
        // A null id means no filter, so every row gets the new status.
        return updateStatusForTrip(context, tripStateAction, null);
    }

    /**
     * Update trạng thái cho một trip ứng với tripId, nếu tripId rỗng thì update cho tất cả bản ghi
     */
    public static int updateStatusForTrip(final Context context, TripStateAction tripStateAction, String tripId) {
        int rowResult = -1;
        try {
            final SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = new ContentValues();
            values.put(COL_STATUS, tripStateAction.getCode());
            String where = null;
            String[] whereArgs = null;
            // A null or empty id leaves where and whereArgs null, which updates every row.
            if (tripId != null && !tripId.isEmpty()) {
                where = COL_TRIP_ID + " = ?";
                whereArgs = new String[]{tripId};
            }
            // update returns the count of changed rows, so 0 rows also ends the loop; only a -1
            // result would trigger another attempt.
            for (int i = 0; i < 3; i++) {
                rowResult = database.update(TABLE_TRIP, values, where, whereArgs);
                if (rowResult != -1) {
                    break;
                }
            }
        } catch (final Exception e) {
            LogHelper.logDebugError("", e);
        } finally {
            // Calls close() on the helper, while the other methods here call releaseResources().
            DatabaseHelper.getInstance(context).close();
        }
        return rowResult;
    }

    /**
     * Update trạng thái theo trạng thái của chuyến đi
     */
    public static int updateStatusFromTrip(final Context context, Trip trip) {
        if (trip == null) return -1;
        TripStateAction status = trip.state;
        // trip.tripId is not passed, so the status is written to every row, not only the row of
        // this trip.
        return updateStatusForTrip(context, status, null);
    }

    /**
     * Update địa chỉ, toạ độ điểm đến
     */
    public static int updateToAddress(Context context, String name, LatLng location) {
        int rowResult = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            final ContentValues values = new ContentValues();
            // Only ToAddress and ToLocation change; ToName keeps its old value, and a non-empty
            // name makes getTripById rebuild the destination.
            values.put(COL_TO_ADDRESS, name);
            values.put(COL_TO_LOCATION, LocationConverter.toLatLngString(location));
            rowResult = database.update(TABLE_TRIP, values, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return rowResult;
    }

    /**
     * Update mã book mới cho chuyến đi
     */
    public static boolean updateNewBookId(Context context, String newBookId, String tripID) {
        int rowResult = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = new ContentValues();
            values.put(COL_NEW_BOOK_ID, newBookId);
            String where = null;
            String[] whereArgs = null;
            // An empty or null id drops the filter, so the book id is written to every row.
            if (tripID != null && !tripID.isEmpty()) {
                where = COL_TRIP_ID + " = ?";
                whereArgs = new String[]{tripID};
            }
            for (int i = 0; i < 3; i++) {
                rowResult = database.update(TABLE_TRIP, values, where, whereArgs);
                if (rowResult != -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        // True whenever update did not return -1, including when no row matched and 0 rows
        // changed.
        return (rowResult != -1);
    }

    /**
     * Update điểm đến, giá, ghi chú và tham số của chuyến đi
     */
    public static int updateTripDetails(Context context, Trip trip) {
        int status = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            final ContentValues values = new ContentValues();
            // toAddress must be non-null; otherwise the exception is logged and -1 is returned
            // with nothing written.
            values.put(COL_TO_ADDRESS, trip.toAddress.address);
            values.put(COL_TO_LOCATION, LocationConverter.toLatLngString(trip.toAddress.location));
            values.put(COL_PRICE, trip.price);
            values.put(COL_NOTE, trip.note);
            values.put(COL_PARAMS, BaseTable.serializeParams(trip));
            // A null estimate leaves the stored EstimateParam unchanged rather than clearing it.
            if (trip.getEstimate() != null) {
                values.put(COL_ESTIMATE_PARAM, BaseTable.toJson(trip.getEstimate()));
            }
            status = database.update(TABLE_TRIP, values, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return status;
    }

    /**
     * Update ước tính của chuyến đi
     */
    public static int updateEstimateParam(Context context, Trip trip) {
        int status = -1;
        // Returns -1 without opening the database when there is no trip or no estimate.
        if (trip == null || trip.getEstimate() == null) return status;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            final ContentValues values = new ContentValues();
            values.put(COL_ESTIMATE_PARAM, BaseTable.toJson(trip.getEstimate()));
            status = database.update(TABLE_TRIP, values, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return status;
    }

    /**
     * Update ghi chú của chuyến đi
     */
    public static int updateNote(Context context, Trip trip) {
        int status = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            final ContentValues values = new ContentValues();
            // trip must be non-null; a null trip throws inside the try, is logged, and gives -1.
            values.put(COL_NOTE, trip.note);
            status = database.update(TABLE_TRIP, values, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return status;
    }

    /**
     * Set ValueSaleOff = 0 cho tất cả chuyến đi
     */
    public static boolean resetValueSaleOff(Context context) {
        int rowResult = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = new ContentValues();
            // No WHERE clause, so every stored row gets ValueSaleOff 0.
            values.put(COL_VALUE_SALE_OFF, 0);
            for (int i = 0; i < 3; i++) {
                rowResult = database.update(TABLE_TRIP, values, null, null);
                if (rowResult != -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return (rowResult != -1);
    }

    /**
     * Update mã chuyến đi và xóa mã book mới
     *
     * @param tripId - Mã chuyến đi
     */
    public static boolean setTripIdAndClearBookId(Context context, String tripId, String bookId) {
        int rowResult = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = new ContentValues();
            values.put(COL_TRIP_ID, tripId);
            // NewBookID is set to an empty string, not NULL, so getTripById then reads bookId as
            // "".
            values.put(COL_NEW_BOOK_ID, "");
            for (int i = 0; i < 3; i++) {
                rowResult = database.update(TABLE_TRIP, values, null, null);
                if (rowResult != -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return (rowResult != -1);
    }

    /**
     * Update blackboxBookId của chuyến đi
     */
    public static boolean updateBlackboxBookId(Context context, int bookId) {
        int rowResult = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            ContentValues values = new ContentValues();
            // Written to every row, since no trip id is given.
            values.put(COL_BLACKBOX_BOOK_ID, bookId);
            for (int i = 0; i < 3; i++) {
                rowResult = database.update(TABLE_TRIP, values, null, null);
                if (rowResult != -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return (rowResult != -1);
    }

    /**
     * Stores the invoice customer of the trip as JSON.
     */
    public static boolean saveCustomerInfo(Context context, CustomerInfo customerInfo) {
        ContentValues values = new ContentValues();
        // Gson writes a null customerInfo as the text "null", which is then stored like any other
        // value.
        values.put(COL_CUSTOMER_INFO, new Gson().toJson(customerInfo));
        return updateTrip(context, values);
    }

    /**
     * Applies the caller's values to every row, with the same three-attempt loop as the other
     * updaters; true means update did not return -1, even when 0 rows changed.
     */
    public static boolean updateTrip(Context context, ContentValues contentValues) {
        int rowResult = -1;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            for (int i = 0; i < 3; i++) {
                rowResult = database.update(TABLE_TRIP, contentValues, null, null);
                if (rowResult != -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return (rowResult != -1);
    }

    public static int deleteTripById(Context context, String id) {
        int deleteId = 0;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            // The id selects only the fee rows to remove; the following delete has no WHERE clause
            // and removes every Trip row whatever the id.
            AdditionalFeeTable.deleteAll(database, id);
            // delete returns the number of rows removed, so 0 means either an empty table or a
            // failure caught below.
            deleteId = database.delete(TABLE_TRIP, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_TRIP, ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return deleteId;
    }

    public static int deleteAllTrips(Context context) {
        int deleteId = 0;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDb();
            // The fee table is cleared before the Trip rows; if that step throws, the trips are
            // not deleted and 0 is returned.
            AdditionalFeeTable.clearTable(database);
            deleteId = database.delete(TABLE_TRIP, null, null);
        } catch (Exception ex) {
            LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_TRIP, ex);
        } finally {
            DatabaseHelper.getInstance(context).releaseResources();
        }
        return deleteId;
    }
}
