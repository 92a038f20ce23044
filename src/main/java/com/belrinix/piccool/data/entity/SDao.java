/*
 * greenDAO data access object that maps entity S to the SQLite table "S", with an autoincrement
 * _id key and two nullable TEXT columns, K and V. Properties gives query code the column ordinals
 * and names, and createTable and dropTable run raw DDL. The overrides copy entity fields into
 * statements for insert and update, and read cursor rows back into S objects. Cursor positions 0
 * to 2 line up with bind indexes 1 to 3, so Properties, the DDL, both bindValues and both
 * readEntity methods must change together.
 */
package com.belrinix.piccool.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SDao extends AbstractDao<S, Long> {

    /**
     * The DDL strings below spell the name out rather than reading this constant, so both must
     * change together.
     */
    public static final String TABLENAME = "S";
    /**
     * Properties of entity S.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match cursor positions; Id is the primary key and maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property K = new Property(1, String.class, "k", false, "K");
        public final static Property V = new Property(2, String.class, "v", false, "V");
    }


    public SDao(DaoConfig config) {
        super(config);
    }

    public SDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"S\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"K\" TEXT," + // 1: k
                "\"V\" TEXT);"); // 2: v
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"S\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, S entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite stores as
        // NULL, instead of a value left over from an earlier bind. A null id lets AUTOINCREMENT
        // assign the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String k = entity.getK();
        if (k != null) {
            stmt.bindString(2, k);
        }
 
        String v = entity.getV();
        if (v != null) {
            stmt.bindString(3, v);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start past position 0 of a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public S readEntity(Cursor cursor, int offset) {
        S entity = new S(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // k
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // v
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, S entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setK(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setV(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(S entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(S entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, S entity) {
        // Same binding as the DatabaseStatement overload, used for a raw Android SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String k = entity.getK();
        if (k != null) {
            stmt.bindString(2, k);
        }
 
        String v = entity.getV();
        if (v != null) {
            stmt.bindString(3, v);
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(S entity) {
        // A null id means the entity has no row yet.
        return entity.getId() != null;
    }

}
