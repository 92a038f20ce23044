/*
 * Ties the greenDAO schema, version 2, to three DAOs: CachedFolderDao, CachedTimeFolderDao and
 * SDao. createAllTables and dropAllTables call each DAO's static table method in that order. The
 * constructor registers each DAO class so newSession can build a DaoSession from the collected
 * configs. newDevSession chains DevOpenHelper, a writable database, a DaoMaster and a session, and
 * with that helper an upgrade wipes all three tables.
 */
package com.belrinix.piccool.data.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers pass this value on, so opening a database stored with a lower version runs
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CachedFolderDao.createTable(db, ifNotExists);
        CachedTimeFolderDao.createTable(db, ifNotExists);
        SDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CachedFolderDao.dropTable(db, ifExists);
        CachedTimeFolderDao.dropTable(db, ifExists);
        SDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // Opening the writable database is the step that runs onCreate on first use or onUpgrade
        // after a version increase.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * A DAO class missing here gets no entry in daoConfigMap, and the DaoSession constructor would
     * fail when it clones that entry.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CachedFolderDao.class);
        registerDaoClass(CachedTimeFolderDao.class);
        registerDaoClass(SDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope by default; newSession(type) picks another.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough because this runs only on a new database or, from
            // DevOpenHelper.onUpgrade, right after all tables were dropped.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even for a table that was never created; all cached
            // rows are lost, and onCreate rebuilds the tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
}
