/*
 * Reads and writes CachedTimeFolder objects in the CACHED_TIME_FOLDER table through greenDAO,
 * using the same nine columns as the folder cache. The column order is fixed once in Properties
 * and repeated by createTable, by the 1-based bind indices and by the cursor offsets, so all of
 * these have to move together. No primary key is declared: the key methods report none, and
 * loading goes through the nine-argument constructor or the setters.
 */
package com.belrinix.piccool.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Void key type matches the table having no key.
 */
public class CachedTimeFolderDao extends AbstractDao<CachedTimeFolder, Void> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CACHED_TIME_FOLDER";

    /**
     * Properties of entity CachedTimeFolder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 give the cursor column offset and, plus one, the statement parameter
         * index.
         */
        public final static Property Path = new Property(0, String.class, "path", false, "PATH");
        public final static Property Folderid = new Property(1, String.class, "folderid", false, "FOLDERID");
        public final static Property MediaType = new Property(2, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property DesplayName = new Property(3, String.class, "desplayName", false, "DESPLAY_NAME");
        public final static Property Width = new Property(4, String.class, "width", false, "WIDTH");
        public final static Property Height = new Property(5, String.class, "height", false, "HEIGHT");
        public final static Property Size = new Property(6, long.class, "size", false, "SIZE");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Sub = new Property(8, String.class, "sub", false, "SUB");
    }


    public CachedTimeFolderDao(DaoConfig config) {
        super(config);
    }
    
    public CachedTimeFolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate passes false, so creating over an existing table fails
        // there instead of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without a key or unique constraint, the same time folder can be stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_TIME_FOLDER\" (" +
                "\"PATH\" TEXT," + // 0: path
                "\"FOLDERID\" TEXT," + // 1: folderid
                "\"MEDIA_TYPE\" TEXT," + // 2: mediaType
                "\"DESPLAY_NAME\" TEXT," + // 3: desplayName
                "\"WIDTH\" TEXT," + // 4: width
                "\"HEIGHT\" TEXT," + // 5: height
                "\"SIZE\" INTEGER NOT NULL ," + // 6: size
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"SUB\" TEXT);"); // 8: sub
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing true, as DevOpenHelper does, turns a missing table into a no-op instead of an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_TIME_FOLDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CachedTimeFolder entity) {
        // Resets every parameter to NULL first, so a null field, which is skipped below, does not
        // inherit a value bound for an earlier entity.
        stmt.clearBindings();
 
        String path = entity.getPath();
        if (path != null) {
            // Parameter indices start at 1, so path, ordinal 0, binds at 1.
            stmt.bindString(1, path);
        }
 
        String folderid = entity.getFolderid();
        if (folderid != null) {
            stmt.bindString(2, folderid);
        }
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(3, mediaType);
        }
 
        String desplayName = entity.getDesplayName();
        if (desplayName != null) {
            stmt.bindString(4, desplayName);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(5, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(6, height);
        }
        // The long and int values are bound unconditionally because SIZE and STATUS are NOT NULL.
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getStatus());
 
        String sub = entity.getSub();
        if (sub != null) {
            stmt.bindString(9, sub);
        }
    }

    /**
     * Binds to Android's own statement type, with the same order and null handling as the overload
     * above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CachedTimeFolder entity) {
        stmt.clearBindings();
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
 
        String folderid = entity.getFolderid();
        if (folderid != null) {
            stmt.bindString(2, folderid);
        }
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(3, mediaType);
        }
 
        String desplayName = entity.getDesplayName();
        if (desplayName != null) {
            stmt.bindString(4, desplayName);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(5, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(6, height);
        }
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getStatus());
 
        String sub = entity.getSub();
        if (sub != null) {
            stmt.bindString(9, sub);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CachedTimeFolder readEntity(Cursor cursor, int offset) {
        // Column k of this entity sits at offset + k in the cursor; a NULL text column becomes
        // null, while SIZE and STATUS are read directly. Children are not rebuilt, so the returned
        // object holds only sub until handleSubs runs.
        CachedTimeFolder entity = new CachedTimeFolder(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // path
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mediaType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desplayName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // width
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // height
            cursor.getLong(offset + 6), // size
            cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // sub
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedTimeFolder entity, int offset) {
        // Refills an existing instance field by field from the row; its child list is left as it
        // was.
        entity.setPath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFolderid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMediaType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWidth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeight(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        // Sub is stored as the joined string, so handleSubs is needed afterwards to get the
        // children.
        entity.setSub(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(CachedTimeFolder entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CachedTimeFolder entity) {
        // Returns null for every entity, since there is no key to extract.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CachedTimeFolder entity) {
        // Always false, consistent with getKey returning null.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
