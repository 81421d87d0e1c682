/*
 * Opens mail139.db and wraps it in a greenDAO session. getInstance keeps one cached manager, tied
 * to an application context. The constructor opens the database writable straight away, so the
 * first getInstance call does disk I/O on the calling thread and creates the schema if the file is
 * new.
 */
package mail139.launcher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * The app's SQLite database (mail139.db) and its greenDAO session.
 */
public final class DatabaseManager {
    private static final int VERSION = 1;
    private static DatabaseManager instance;
    private final Context context;
    private final DaoSession session;

    private DatabaseManager(Context context) {
        this.context = context;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "mail139.db", null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // This runs only when the database file is first created, so the table cannot
                // already be there and ifNotExists can be false.
                FolderInfoDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening writable here is what triggers onCreate the first time.
        session = new DaoSession(new StandardDatabase(helper.getWritableDatabase()));
    }

    /** The database of the application that the context belongs to. */
    public static synchronized DatabaseManager getInstance(Context context) {
        // Using the application context keeps the static instance from holding an Activity. If a
        // different context turns up, the cached manager is replaced.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new DatabaseManager(app);
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
