/*
 * Stores advertisement records in a local SQLite table and maps rows to and from AdvertItem
 * objects. Each public method takes the writable database from DatabaseHelper, does its work and
 * hands the connection back in a finally block, so callers need only a Context. queryById instead
 * takes an already open database, which lets insertOrUpdate reuse it inside its own transaction.
 * The readers differ in filter and key: by local id, by file name for downloaded rows only, or as
 * a plain list. insertOrUpdate syncs the table to a server list by updating matches, inserting new
 * items and deleting the rest.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertisementTable extends BaseTable {
	public static final String TABLE_NAME = "Advertisement";

	private static final String COLUMN_ID = "id";
	/**
	 * Holds the server-side id. insertOrUpdate matches and deletes rows on this column, while
	 * updateAdvertisement matches on the local id column instead.
	 */
	private static final String COLUMN_ID_IN_SERVER = "IdInServer";
	private static final String COLUMN_NAME = "Name";

	private static final String COLUMN_LINK = "Link";
	private static final String COLUMN_OTHER = "Other";
	private static final String COLUMN_FILE_NAME = "FileName";
	private static final String COLUMN_TIME = "Time";
	private static final String COLUMN_CAPACITY = "Capacity";

	/**
	 * Written as 1 or 0, and every reader treats any value above 0 as downloaded.
	 */
	private static final String COLUMN_IS_DOWNLOADED = "IsDownloaded";
	private static final String COLUMN_PARAMS = "Params";


	/**
	 * Drops the table and creates it again empty, so every stored row is lost. The drop must come
	 * first because CREATE TABLE fails when the table already exists. Errors are logged, not
	 * thrown.
	 */
	public static void recreateTable(Context context) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
			db.execSQL(getDropTableQuery());
			db.execSQL(getCreateTableQuery());
		} catch (Exception e) {
			LogHelper.logValue(e);
		} finally {
			DatabaseHelper.getInstance(context).close();
		}
	}

	/**
	 * Passing no where clause deletes every row. The number of rows deleted is returned, or 0 when
	 * the delete throws.
	 */
	public static int deleteAll(Context context) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
			return db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			LogHelper.logDebugError("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, e);
		} finally {
			DatabaseHelper.getInstance(context).releaseResources();
		}
		return 0;
	}

	/**
	 * Returns null, not an empty map, when the table has no rows or the read fails.
	 */
	public static HashMap<Integer, AdvertItem> getAllById(Context context) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
			return queryById(db);
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		} finally {
			DatabaseHelper.getInstance(context).releaseResources();
		}
		return null;
	}

	/**
	 * The caller owns db and any transaction on it, and nothing here closes it. Returns null both
	 * on an empty table and on an exception.
	 */
	public static HashMap<Integer,AdvertItem> queryById(SQLiteDatabase db) {
		HashMap<Integer,AdvertItem> map = null;
		try {
			String[] projection = {
					COLUMN_ID,
					COLUMN_ID_IN_SERVER,
					COLUMN_NAME,
					COLUMN_LINK,
					COLUMN_OTHER,
					COLUMN_TIME,
					COLUMN_CAPACITY,
					COLUMN_PARAMS,
					COLUMN_FILE_NAME,
					COLUMN_IS_DOWNLOADED,
			};
			Cursor cursor = null;
			// The query is tried up to three times until it returns at least one row. If all three
			// come back empty, map stays null and the method returns null.
			for (int i = 0; i < 3; i++) {
				cursor = db.query(
						TABLE_NAME, projection, null,
						null, null, null,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {
					map = new HashMap<>();
					break;
				}
			}

			// map is non-null only after the break, so cursor here is the one that found rows.
			if (map != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AdvertItem advertisement = new AdvertItem();
					advertisement.id = getInt(cursor, COLUMN_ID);
					advertisement.idInServer = getInt(cursor, COLUMN_ID_IN_SERVER);
					// fileName is left unset here even though its column is projected; the other
					// two readers do fill it.
					advertisement.name = getString(cursor, COLUMN_NAME);
					advertisement.other = getString(cursor, COLUMN_OTHER);
					advertisement.link = getString(cursor, COLUMN_LINK);
					advertisement.time = getLong(cursor, COLUMN_TIME);
					advertisement.fileSize = getLong(cursor, COLUMN_CAPACITY);
					advertisement.downloaded = getInt(cursor, COLUMN_IS_DOWNLOADED) > 0;
					applyParams(advertisement, getString(cursor, COLUMN_PARAMS));
					// Keyed by the local id, which is the primary key, so each row gets its own
					// entry.
					map.put(advertisement.id, advertisement);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		}
		return map;
	}

	/**
	 * Only rows with IsDownloaded above 0 are read. Two rows with the same file name collapse to
	 * one entry, and the later row wins. Returns an empty map, never null, when nothing matches or
	 * the read fails.
	 */
	public static ArrayMap<String, AdvertItem> getDownloadedByFileName(Context context) {
		ArrayMap<String, AdvertItem> map = new ArrayMap<>();
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.getInstance(context).getWritableDb();
			db.beginTransaction();
			String[] projection = {
					COLUMN_ID,
					COLUMN_ID_IN_SERVER,
					COLUMN_NAME,
					COLUMN_LINK,
					COLUMN_OTHER,
					COLUMN_TIME,
					COLUMN_CAPACITY,
					COLUMN_PARAMS,
					COLUMN_FILE_NAME,
					COLUMN_IS_DOWNLOADED,
			};
			Cursor cursor = null;
			for (int i = 0; i < 3; i++) {
				cursor = db.query(
						TABLE_NAME, projection, COLUMN_IS_DOWNLOADED + " > 0",
						null, null, null,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {
					break;
				}
			}
			// Reached with the last cursor even when all three tries were empty. On an empty
			// cursor, moveToFirst leaves it after the last row, so the loop body never runs.
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AdvertItem advertisement = new AdvertItem();
					advertisement.id = getInt(cursor, COLUMN_ID);
					advertisement.idInServer = getInt(cursor, COLUMN_ID_IN_SERVER);
					advertisement.name = getString(cursor, COLUMN_NAME);
					advertisement.fileName = getString(cursor, COLUMN_FILE_NAME);
					advertisement.other = getString(cursor, COLUMN_OTHER);
					advertisement.link = getString(cursor, COLUMN_LINK);
					advertisement.time = getLong(cursor, COLUMN_TIME);
					advertisement.fileSize = getLong(cursor, COLUMN_CAPACITY);
					advertisement.downloaded = getInt(cursor, COLUMN_IS_DOWNLOADED) > 0;
					applyParams(advertisement, getString(cursor, COLUMN_PARAMS));
					map.put(advertisement.fileName, advertisement);
					cursor.moveToNext();
				}
				cursor.close();
			}
			// Without this, endTransaction in the finally block would roll the transaction back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseHelper.getInstance(context).releaseResources();
		}
		return map;
	}

	/**
	 * Returns every row in the order the cursor gives them. The list is empty rather than null
	 * when the table is empty or the read fails.
	 */
	public static List<AdvertItem> getAllAsList(Context context) {
		ArrayList<AdvertItem> list = new ArrayList<>();
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.getInstance(context).getWritableDb();
			db.beginTransaction();
			String[] projection = {
					COLUMN_ID,
					COLUMN_ID_IN_SERVER,
					COLUMN_NAME,
					COLUMN_LINK,
					COLUMN_OTHER,
					COLUMN_TIME,
					COLUMN_CAPACITY,
					COLUMN_PARAMS,
					COLUMN_FILE_NAME,
					COLUMN_IS_DOWNLOADED,
			};
			Cursor cursor = null;
			for (int i = 0; i < 3; i++) {
				cursor = db.query(
						TABLE_NAME, projection, null,
						null, null, null,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {
					break;
				}
			}
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AdvertItem advertisement = new AdvertItem();
					advertisement.id = getInt(cursor, COLUMN_ID);
					advertisement.idInServer = getInt(cursor, COLUMN_ID_IN_SERVER);
					advertisement.name = getString(cursor, COLUMN_NAME);
					advertisement.fileName = getString(cursor, COLUMN_FILE_NAME);
					advertisement.other = getString(cursor, COLUMN_OTHER);
					advertisement.link = getString(cursor, COLUMN_LINK);
					advertisement.time = getLong(cursor, COLUMN_TIME);
					advertisement.fileSize = getLong(cursor, COLUMN_CAPACITY);
					advertisement.downloaded = getInt(cursor, COLUMN_IS_DOWNLOADED) > 0;
					// Rows that are not downloaded keep the status default of AdvertItem.
					if (advertisement.downloaded) {
						// status for an item that is already downloaded
						advertisement.status = 3;
					}
					applyParams(advertisement, getString(cursor, COLUMN_PARAMS));
					list.add(advertisement);
					cursor.moveToNext();
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseHelper.getInstance(context).releaseResources();
		}
		return list;
	}

	public static String getCreateTableQuery() {
		LogHelper.logDebug("getQueryCreateTable .................... " + TABLE_NAME);
		StringBuilder sb = new StringBuilder();
		// SQLite assigns id on insert. IdInServer has no unique constraint, so two rows can hold
		// the same server id.
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(COLUMN_ID_IN_SERVER).append(" INTEGER ,")
				.append(COLUMN_NAME).append(" VARCHAR(100),")
				.append(COLUMN_FILE_NAME).append(" VARCHAR(100),")
				.append(COLUMN_TIME).append(" INTEGER ,")
				.append(COLUMN_CAPACITY).append(" INTEGER ,")
				.append(COLUMN_OTHER).append(" VARCHAR ,")
				.append(COLUMN_LINK).append(" VARCHAR ,")
				.append(COLUMN_IS_DOWNLOADED).append(" INTEGER ,")
				.append(COLUMN_PARAMS).append(" VARCHAR").append(")");
		return sb.toString();
	}

	public static String getDropTableQuery() {
		LogHelper.logDebug("getQueryDropTable .................... " + TABLE_NAME);
		// IF EXISTS lets recreateTable run even on a database where the table was never created.
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Writes the whole batch in one transaction. advert.id is stored in IdInServer, existing rows
	 * are looked up by advert.id among the IdInServer values of queryById, and updates match on IdInServer.
	 * Null entries are skipped. Params is never written, so inserted rows have no Params value.
	 */
	public static List<AdvertItem> insertOrUpdate(Context context, List<AdvertItem> list) {
		LogHelper.logDebug("chèn quảng cáo insertOrUpdate ...........................................");
		List<AdvertItem> listResult = new ArrayList<>();
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.getInstance(context).getWritableDb();
			db.beginTransaction();
			// Rekeys the stored rows by IdInServer. If two stored rows share one server id, only
			// the later survives in this map.
			HashMap<Integer, AdvertItem> map = null;
			HashMap<Integer, AdvertItem> byLocalId = queryById(db);
			// byLocalId is null when the table is empty or the read failed. map then stays null,
			// so every item is inserted and nothing is deleted.
			if (byLocalId != null) {
				map = new HashMap<>();
				for (AdvertItem item : byLocalId.values()) {
					map.put(item.idInServer, item);
				}
			}
			for (AdvertItem advert : list) {
				if (advert == null) {
					continue;
				}
				long rid = -1;
				ContentValues value = new ContentValues();
				value.put(COLUMN_ID_IN_SERVER, advert.id);
				value.put(COLUMN_NAME, advert.name);
				value.put(COLUMN_LINK, advert.link);
				value.put(COLUMN_OTHER, advert.other);
				value.put(COLUMN_FILE_NAME, advert.fileName);
				value.put(COLUMN_CAPACITY, advert.fileSize);
				value.put(COLUMN_TIME, advert.time);
				value.put(COLUMN_IS_DOWNLOADED, advert.downloaded ? 1 : 0);
				if (map == null) {
					rid = db.insert(TABLE_NAME, null, value);
				} else if (map.remove(advert.id) != null) {
					// update returns the number of changed rows, so 0 still counts as success
					// below. Only a failed insert yields -1.
					rid = db.update(TABLE_NAME, value, COLUMN_ID_IN_SERVER + " = " + advert.id, null);
				} else {
					rid = db.insert(TABLE_NAME, null, value);
				}
				if (rid != -1) {
					listResult.add(advert);
				}
			}
			// rows that were not in the given list are removed
			if (map != null) {
				for (int id : map.keySet()) {
					db.delete(TABLE_NAME, COLUMN_ID_IN_SERVER + " = " + id, null);
				}
			}
			// If anything above throws, this line is skipped and endTransaction rolls back every
			// write. listResult still keeps the items added before the failure.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseHelper.getInstance(context).releaseResources();
		}
		return listResult;
	}

	/**
	 * Matches the row by the local id column using advertisement.id, and writes
	 * advertisement.idInServer into IdInServer. Params is not part of the update, so it keeps its stored value.
	 */
	public static boolean updateAdvertisement(Context context, AdvertItem advertisement) {
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			db = DatabaseHelper.getInstance(context).getWritableDb();
			db.beginTransaction();
			ContentValues value = new ContentValues();
			value.put(COLUMN_ID_IN_SERVER, advertisement.idInServer);
			value.put(COLUMN_NAME, advertisement.name);
			value.put(COLUMN_LINK, advertisement.link);
			value.put(COLUMN_OTHER, advertisement.other);
			value.put(COLUMN_FILE_NAME, advertisement.fileName);
			value.put(COLUMN_CAPACITY, advertisement.fileSize);
			value.put(COLUMN_TIME, advertisement.time);
			value.put(COLUMN_IS_DOWNLOADED, advertisement.downloaded ? 1 : 0);

			// rid is the number of rows matched on the local id; 0 means no row had that id.
			long rid = db.update(TABLE_NAME, value,
					COLUMN_ID + " = " + advertisement.id, null);
			// The transaction is marked successful even when no row matched, and in that case
			// result stays false.
			db.setTransactionSuccessful();
			if (rid > 0){
				result = true;
			}
		} catch (Exception e) {
			LogHelper.logDebugError("", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseHelper.getInstance(context).releaseResources();
		}
		return result;
	}
}
