/*
 * Manages the app's one SQLite database file through a single, lazily built SQLiteOpenHelper.
 * createIfAbsent seeds a missing file from a bundled asset of the same name and then runs
 * createTables, which executes each table class's CREATE TABLE statement in a fixed order;
 * onCreate runs the same statements when the helper creates the file itself. Table classes call
 * getInstance(context).getWritableDb(), do their work, and then call releaseResources, which
 * closes the handle; the next getWritableDb opens a new one. backupDatabase copies the file out to
 * an external files folder.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DB_VERSION = 1;
    // Database Name
    private static final String DB_NAME = "db.s3db";

    /**
     * Last handle returned by getWritableDb or getReadableDb, shared by every caller;
     * releaseResources closes it.
     */
    private SQLiteDatabase database;
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built helper.
     */
    private static volatile DatabaseHelper instance;
    private ContentValues cachedValues;

    /**
     * Passes the application context so the singleton does not keep the caller's own context
     * alive; the null factory selects the default cursor factory.
     */
    private DatabaseHelper(Context context) {
        // trong phương thức super context sẽ được chuyển hoá việc tạo cơ sở dữ liệu
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Reads the whole asset into memory in 8192-byte chunks and returns null when the asset cannot
     * be opened, a read fails, or it holds zero bytes.
     */
    private static byte[] readAssetDatabase(Context context) {
        byte[] buffer = null;

        InputStream myInput = null;
        try {
            myInput = context.getAssets().open(DB_NAME);
            if (myInput != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = myInput.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
                if (out.size() > 0) {
                    buffer = out.toByteArray();
                }
            }

        } catch (IOException e) {
        } finally {
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
            }
        }

        return buffer;
    }

    /**
     * Writes the asset bytes to the database path, creating parent directories first; nothing is
     * written without an asset, failures are swallowed, and the return value is always null.
     */
    private static byte[] copyToDataDir(Context context) {
        try {
            byte[] dbData = readAssetDatabase(context);
            if (dbData != null) {
                File f = new File(context.getDatabasePath(DB_NAME).getPath());
                f.getParentFile().mkdirs();
                FileOutputStream fout;
                fout = new FileOutputStream(f);
                fout.write(dbData);
                fout.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Does nothing when a file already exists at the database path, so an existing database is
     * never overwritten by the asset.
     */
    public static void createIfAbsent(Context context) {
        /**
         * copy bản database trong assets vào data dir của app
         */
        if (!databaseExists(context)) {
            SQLiteDatabase sqliteDb;
            try {
                // The asset copy is written first, and the writable handle then opens that file
                // (creating it and running onCreate only when the copy did not produce it).
                //copy database khởi tạo vào
                copyToDataDir(context);
                sqliteDb = getInstance(context).getWritableDb();
                if (sqliteDb != null) {
                    //tạo cấu trúc bảng cho database
                    createTables(sqliteDb);
                }
            } catch (Exception e) {
            } finally {
                // Closes the handle even when the copy or the table creation threw.
                DatabaseHelper.getInstance(context).releaseResources();
            }
        }
    }

    /**
     * The statements run one after another on the same handle; if one throws, the rest are skipped
     * and the exception goes to the caller.
     */
    private static void createTables(SQLiteDatabase sqLiteDb) {
        sqLiteDb.execSQL(StatusTable.getCreateTableSql());
        sqLiteDb.execSQL(RouteTable.getCreateTableSql());
        sqLiteDb.execSQL(CompanyTable.getCreateTableSql());
        sqLiteDb.execSQL(SyncDao.getCreateTableQuery());
        sqLiteDb.execSQL(VehicleTypeTable.getCreateTableQuery());
        sqLiteDb.execSQL(SettingDao.getCreateTableQuery());
        sqLiteDb.execSQL(SupportAnswerTable.getCreateTableQuery());
        sqLiteDb.execSQL(CustomerTable.getCreateTableSql());
        sqLiteDb.execSQL(MobileCommandTable.getCreateTableQuery());
        sqLiteDb.execSQL(AdditionalFeeTable.getCreateTableQuery());
        sqLiteDb.execSQL(AdditionalFeeTypeTable.getCreateTableQuery());
        sqLiteDb.execSQL(AdvertisementTable.getCreateTableQuery());

        sqLiteDb.execSQL(TripDao.getCreateTableQuery());
        sqLiteDb.execSQL(HostDao.createTableSql());
    }

    /**
     * Copies the database file byte for byte to a file of the same name in the external folder,
     * replacing any earlier backup; it skips the copy when the folder is not writable or no
     * database exists, and ignores errors.
     */
    public static void backupDatabase(Context context) {
        try {
            File dbFolder = UiUtils.getExternalFilesFolder(context);
            if (dbFolder.canWrite()) {
                File currentDBPath = context.getDatabasePath(DB_NAME);
                File backupDBPath = new File(dbFolder, DB_NAME);
                if (currentDBPath.exists()) {
                    @SuppressWarnings("resource") FileChannel src = new FileInputStream(currentDBPath).getChannel();
                    @SuppressWarnings("resource") FileChannel dst = new FileOutputStream(backupDBPath).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The context is used only on the first call, to build the helper; later calls return that
     * same instance.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public static boolean databaseExists(Context context) {
        File dbFile = context.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    /**
     * Clears the cached values and closes the database connection.
     */
    public void releaseResources() {
        if (cachedValues != null && cachedValues.size() > 0) {
            cachedValues.clear();
        }
        if (database != null) {
            database.close();
        }
        // SQLiteOpenHelper.close closes the database it holds open, so the next getWritableDb
        // reopens the file.
        close();
    }

    public ContentValues getCachedValues() {
        if (cachedValues == null) {
            cachedValues = new ContentValues(1);
        }
        return cachedValues;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    public SQLiteDatabase getWritableDb() {
        database = this.getWritableDatabase();
        return database;
    }

    public SQLiteDatabase getReadableDb() {
        database = this.getReadableDatabase();
        return database;
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

}
