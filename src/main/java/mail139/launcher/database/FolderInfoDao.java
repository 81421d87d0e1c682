/*
 * Maps FolderInfo entities to the FOLDER_INFO table for greenDAO. Properties gives each column an
 * ordinal, and the ordinals must match the CREATE TABLE order, the 1-based bind indices in
 * bindValues and the 0-based cursor offsets in readEntity. Reordering one of them without the
 * others puts values in the wrong columns. The key is the nullable _id: SQLite fills it on insert
 * and updateKeyAfterInsert copies it back into the entity.
 */
package mail139.launcher.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import mail139.launcher.bean.FolderInfo;

/**
 * greenDAO's access to the FOLDER_INFO table of the user's folders, written by hand (no generator here).
 */
public class FolderInfoDao extends AbstractDao<FolderInfo, Long> {
    public static final String TABLENAME = "FOLDER_INFO";

    /** The columns, in table order. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag. Its column keeps the name _id,
         * while the other columns use upper-case snake names.
         */
        public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
        public static final Property fid = new Property(1, int.class, "fid", false, "FID");
        public static final Property type = new Property(2, int.class, "type", false, "TYPE");
        public static final Property name = new Property(3, String.class, "name", false, "NAME");
        public static final Property url = new Property(4, String.class, "url", false, "URL");
        public static final Property totalCount = new Property(5, int.class, "totalCount", false, "TOTAL_COUNT");
        public static final Property unreadCount = new Property(6, int.class, "unreadCount", false, "UNREAD_COUNT");
        public static final Property folderDrawableRes = new Property(7, int.class, "folderDrawableRes", false, "FOLDER_DRAWABLE_RES");
        public static final Property folderColor = new Property(8, int.class, "folderColor", false, "FOLDER_COLOR");
        /**
         * The boolean show is stored as an INTEGER 0 or 1.
         */
        public static final Property show = new Property(9, boolean.class, "show", false, "SHOW");
        public static final Property sortId = new Property(10, int.class, "sortId", false, "SORT_ID");
        public static final Property passid = new Property(11, String.class, "passid", false, "PASSID");
    }

    public FolderInfoDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists. Every non-key
        // number column is NOT NULL, while NAME, URL and PASSID may be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FOLDER_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"FID\" INTEGER NOT NULL, "
                + "\"TYPE\" INTEGER NOT NULL, "
                + "\"NAME\" TEXT, "
                + "\"URL\" TEXT, "
                + "\"TOTAL_COUNT\" INTEGER NOT NULL, "
                + "\"UNREAD_COUNT\" INTEGER NOT NULL, "
                + "\"FOLDER_DRAWABLE_RES\" INTEGER NOT NULL, "
                + "\"FOLDER_COLOR\" INTEGER NOT NULL, "
                + "\"SHOW\" INTEGER NOT NULL, "
                + "\"SORT_ID\" INTEGER NOT NULL, "
                + "\"PASSID\" TEXT" + ");");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, FolderInfo entity) {
        // The statement is reused, and null id, name, url and passid values are skipped rather
        // than bound. Clearing first resets every parameter to NULL, so a skipped value can't keep
        // the previous row's binding.
        stmt.clearBindings();
        Long idValue = entity.get_id();
        // A null id stays unbound and goes in as NULL, so AUTOINCREMENT assigns the next rowid. A
        // set id is written as that key.
        if (idValue != null) stmt.bindLong(1, idValue);
        // The bind index is the Properties ordinal plus one, because SQLite parameters count from
        // 1. For example, fid has ordinal 1 and is bound at index 2.
        stmt.bindLong(2, entity.getFid());
        stmt.bindLong(3, entity.getType());
        String nameValue = entity.getName();
        if (nameValue != null) stmt.bindString(4, nameValue);
        String urlValue = entity.getUrl();
        if (urlValue != null) stmt.bindString(5, urlValue);
        stmt.bindLong(6, entity.getTotalCount());
        stmt.bindLong(7, entity.getUnreadCount());
        stmt.bindLong(8, entity.getFolderDrawableRes());
        stmt.bindLong(9, entity.getFolderColor());
        // show is written as 1 or 0.
        stmt.bindLong(10, entity.isShow() ? 1L : 0L);
        stmt.bindLong(11, entity.getSortId());
        String passidValue = entity.getPassid();
        if (passidValue != null) stmt.bindString(12, passidValue);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FolderInfo entity) {
        // The raw SQLiteStatement path wraps the statement and reuses the same binding code, so
        // the two paths can't drift apart.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them. isNull is checked because getLong would read a NULL as 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected FolderInfo readEntity(Cursor cursor, int offset) {
        FolderInfo entity = new FolderInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, FolderInfo entity, int offset) {
        // Each column is read at offset plus its ordinal. For example, with offset 3, FID comes
        // from cursor column 4. Nullable columns are checked with isNull so SQL NULL comes back as
        // Java null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFid(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalCount(cursor.getInt(offset + 5));
        entity.setUnreadCount(cursor.getInt(offset + 6));
        entity.setFolderDrawableRes(cursor.getInt(offset + 7));
        entity.setFolderColor(cursor.getInt(offset + 8));
        // Any nonzero SHOW value reads as true.
        entity.setShow(cursor.getShort(offset + 9) != 0);
        entity.setSortId(cursor.getInt(offset + 10));
        entity.setPassid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(FolderInfo entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity, so later updates and deletes can
        // find its row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FolderInfo entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    protected boolean hasKey(FolderInfo entity) {
        // Requires a non-null entity; true once an id is set, whether by the caller or after an
        // insert.
        return entity.get_id() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh existing entity objects in place, using the
        // three-argument readEntity.
        return true;
    }
}
