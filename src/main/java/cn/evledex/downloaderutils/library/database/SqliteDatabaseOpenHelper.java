/*
 * Opens filedownloader.db at version 4 and creates its two tables when the database is first made.
 * Both statements use IF NOT EXISTS, so running them over existing tables leaves those tables
 * untouched.
 */
package cn.evledex.downloaderutils.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloader's database: the table of downloads, which also keeps when each was created, and
 * the table of the engine's connections.
 */
public class SqliteDatabaseOpenHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "filedownloader.db";
    public static final String CONNECTION_TABLE_NAME = "filedownloaderConnection";
    private static final int DATABASE_VERSION = 4;

    public SqliteDatabaseOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // createTimeMillis matches DownloadModel.CREATE_TIME_MILLIS. pathAsDirectory holds 0 or 1,
        // which DownloadModel.setValues reads as true for "1", and connectionCount defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + IBaseDatabase.TABLE_NAME + "( _id INTEGER PRIMARY KEY, url VARCHAR,"
                + " path VARCHAR, status TINYINT(7), sofar INTEGER, total INTEGER, errMsg VARCHAR, etag VARCHAR,"
                + " pathAsDirectory TINYINT(1) DEFAULT 0, filename VARCHAR, connectionCount INTEGER DEFAULT 1,"
                + " createTimeMillis INTEGER)");
        // The composite key (id, connectionIndex) allows one row per connection of a download, the
        // same pair SqliteDatabaseImpl matches when it updates an offset.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CONNECTION_TABLE_NAME + "( id INTEGER, connectionIndex INTEGER,"
                + " startOffset INTEGER, currentOffset INTEGER, endOffset INTEGER, PRIMARY KEY ( id, connectionIndex ))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
