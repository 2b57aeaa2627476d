/*
 * Stores support entries as NewsItem rows in the SupportAnswer SQLite table through the shared
 * DatabaseHelper. createTable runs a CREATE TABLE IF NOT EXISTS statement. getSupportItems reads
 * every row inside a transaction and returns them sorted. saveSupportItems updates or inserts each
 * item, keyed by its sortOrder used as ID. Each method calls releaseResources in finally, and
 * errors are logged rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltafen.sdriver.support.NewsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SupportAnswerTable
{
  private static final String COLUMN_ID = "ID";
  private static final String COLUMN_LINK = "Link";
  private static final String COLUMN_TITLE = "Title";
  private static final String COLUMN_UPDATE_DATE = "UpdateDate";
  private static final String TABLE_NAME = "SupportAnswer";
  
  public static boolean createTable(Context context)
  {
    try
    {
      DatabaseHelper.getInstance(context).getWritableDb().execSQL(getCreateTableQuery());
      return true;
    }
    catch (Exception e)
    {
      LogHelper.logDebugError("SupportAnswer", e);
      return false;
    }
    finally
    {
      DatabaseHelper.getInstance(context).releaseResources();
    }
  }
  
  public static String getCreateTableQuery()
  {
    StringBuilder query = new StringBuilder();
    query.append("CREATE TABLE IF NOT EXISTS ").append("SupportAnswer").append("(").append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(" not null, ").append("Title").append(" VARCHAR(255), ").append("Link").append(" TEXT, ").append("UpdateDate").append("  INTEGER)");
    LogHelper.logDebug("getQueryCreateTable .................... " + "SupportAnswer");
    return query.toString();
  }
  
  public static String getDropTableQuery()
  {
    return "DROP TABLE IF EXISTS SupportAnswer";
  }
  
  public static List<NewsItem> getSupportItems(Context context)
  {
    List<NewsItem> items = new ArrayList<>();
    Cursor cursor = null;
    SQLiteDatabase database = null;
    try
    {
      database = DatabaseHelper.getInstance(context).getWritableDb();
      database.beginTransaction();
      // The column order fixes the indexes 0 to 3 that are read below.
      String[] columns = { "ID", "Title", "Link", "UpdateDate" };
      // the query is tried up to three times until it returns rows
      for (int i = 0; i < 3; i++)
      {
        cursor = database.query("SupportAnswer", columns, null, null, null, null, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
          break;
        }
      }
      // The cursor from the last retry is read. With zero rows the loop is skipped and an empty
      // list is returned.
      for (int i = 0; i < cursor.getCount(); i++)
      {
        cursor.moveToPosition(i);
        NewsItem item = new NewsItem();
        item.sortOrder = cursor.getInt(0);
        item.title = cursor.getString(1);
        item.url = cursor.getString(2);
        item.timestamp = cursor.getInt(3);
        items.add(item);
      }
      cursor.close();
      // This point is reached only if every row was read, so endTransaction in finally commits;
      // after an exception it rolls back.
      database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      LogHelper.logDebugError("getSupportItem: L\u1ea5y d\u1eef li\u1ec7u c\u1ee7a b\u1ea3ng b\u1ecb l\u1ed7i: " + "SupportAnswer", e);
    }
    finally
    {
      if (database != null) {
        database.endTransaction();
      }
      DatabaseHelper.getInstance(context).releaseResources();
    }
    // Sorting uses NewsItem's natural ordering.
    Collections.sort(items);
    return items;
  }
  
  public static long saveSupportItems(Context context, List<NewsItem> items)
  {
    SQLiteDatabase database = null;
    try
    {
      database = DatabaseHelper.getInstance(context).getWritableDb();
      database.beginTransaction();
      String[] columns = { "ID" };
      // One ContentValues object is reused. Each item overwrites the same four keys, so no values
      // from an earlier item carry over.
      ContentValues values = new ContentValues();
      for (NewsItem item : items)
      {
        if (item == null) {
          continue;
        }
        // The explicit ID takes the place of the autoincrement value, so sortOrder acts as the row
        // key.
        values.put("ID", Integer.valueOf(item.sortOrder));
        values.put("Title", item.title);
        values.put("Link", item.url);
        values.put("UpdateDate", Long.valueOf(item.timestamp));
        String selection = "ID = " + item.sortOrder;
        Cursor cursor = database.query("SupportAnswer", columns, selection, null, null, null, null);
        // existing rows are updated, new ones inserted
        if ((cursor != null) && (cursor.getCount() > 0))
        {
          database.update("SupportAnswer", values, selection, null);
          cursor.close();
          continue;
        }
        if (cursor != null) {
          cursor.close();
        }
        database.insert("SupportAnswer", null, values);
      }
      // A failure on any item skips this line, so endTransaction rolls back every item from this
      // call.
      database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      LogHelper.logDebugError("SupportAnswer", e);
    }
    finally
    {
      if (database != null) {
        database.endTransaction();
      }
      DatabaseHelper.getInstance(context).releaseResources();
    }
    return -1L;
  }
}
