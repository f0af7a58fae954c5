/*
 * Creates one ORMLite table per registered entity class, and can fill the open database from a
 * copy shipped in the assets. initDatabase must run before the helper first opens the database,
 * because both onCreate and the background copy walk the static entities array. With the default
 * empty array no tables are created and nothing is copied. The copy runs on its own thread: it
 * attaches the bundled file as a second schema and replaces each table's rows inside one
 * transaction. Its callback then fires on that same thread.
 */
package com.elnobex.core.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * The app's database: one table per entity class registered with initDatabase. On first start
 * the rows of the bundled database (asset of the same name) are copied into it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "tci.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by every helper instance. initDatabase replaces the reference itself, so later
     * changes to the caller's array are seen here.
     */
    private static Class[] entities = new Class[0];

    /**
     * Each initWithBackupDatabase call ends in exactly one of these methods. onEndCheck comes from
     * the worker thread, and it comes even when the copy failed.
     */
    public interface IDatabaseSynch {
        void onEndCheck();

        void onDatabaseAlreadyInitialized();
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void initDatabase(Class[] entityClasses) {
        entities = entityClasses;
    }

    public static String getDatabaseName(Context context) {
        return DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class entity : entities) {
                // The IfNotExists form lets onUpgrade reuse this method: tables already present
                // are kept with their rows.
                TableUtils.createTableIfNotExists(connectionSource, entity);
            }
        } catch (SQLException e) {
            // Wrapped because the overridden signature cannot throw SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // This only adds missing tables. Existing tables keep their columns, so a column change
        // needs more than raising DATABASE_VERSION.
        onCreate(database, connectionSource);
    }

    /**
     * Returns the DAO typed for Integer ids and turns SQLException into an unchecked
     * RuntimeException, so callers need no try block.
     */
    public <T> Dao<T, Integer> getIntDao(Class<T> entityClass) {
        try {
            return getDao(entityClass);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unless alreadyLoaded, copies in the background every registered table's rows from the
     * bundled database into the open one, then calls onEndCheck; otherwise calls
     * onDatabaseAlreadyInitialized at once.
     */
    public static void initWithBackupDatabase(final Context context, final DatabaseHelper helper, boolean alreadyLoaded,
                                              final IDatabaseSynch callback) {
        if (alreadyLoaded) {
            callback.onDatabaseAlreadyInitialized();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The asset is written to a real file first because ATTACH needs a filesystem
                // path. The prefix keeps this file apart from the live database.
                File bundled = new File(context.getCacheDir(), "bundled-" + DATABASE_NAME);
                try {
                    InputStream in = context.getAssets().open(DATABASE_NAME);
                    FileUtils.copyInputStreamToFile(in, bundled);
                    // Opening the writable database runs onCreate on first use, so main's tables
                    // exist before any rows are inserted.
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // The path is bound as an argument rather than pasted into the SQL text.
                    db.execSQL("ATTACH DATABASE ? AS bundled", new Object[]{bundled.getPath()});
                    try {
                        // All tables share one transaction, so if any statement fails, every table
                        // keeps its old rows.
                        db.beginTransaction();
                        for (Class entity : entities) {
                            // ORMLite derives the name from the entity's annotation or class name,
                            // the same way onCreate did, so it matches the table in main.
                            String table = DatabaseTableConfig.extractTableName(helper.getConnectionSource().getDatabaseType(), entity);
                            // Rows are deleted first so the bundle's primary keys cannot clash
                            // with rows already present. SELECT * relies on both schemas having
                            // the same column order.
                            db.execSQL("DELETE FROM main.\"" + table + "\"");
                            db.execSQL("INSERT INTO main.\"" + table + "\" SELECT * FROM bundled.\"" + table + "\"");
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        // endTransaction must come before DETACH, because SQLite refuses to detach
                        // a database while a transaction is open.
                        db.endTransaction();
                        db.execSQL("DETACH DATABASE bundled");
                    }
                } catch (Exception e) {
                    // Any failure, including a missing asset, is only logged, and onEndCheck still
                    // runs afterwards.
                    e.printStackTrace();
                } finally {
                    // The temporary copy is removed whether or not the copy succeeded.
                    bundled.delete();
                }
                callback.onEndCheck();
            }
        }).start();
    }
}
