package com.belrinix.piccool.data.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.b.a.b.f;
import org.b.a.b_2;
import org.b.a.c.d;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends b_2 {
    /**
     * Raising this number makes DevOpenHelper drop every table and create it again on the next
     * open, so all cached rows are lost.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.b.a.b.a_2 db, boolean ifNotExists) {
        CachedFolderDao.createTable(db, ifNotExists);
        CachedTimeFolderDao.createTable(db, ifNotExists);
        SDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.b.a.b.a_2 db, boolean ifExists) {
        CachedFolderDao.dropTable(db, ifExists);
        CachedTimeFolderDao.dropTable(db, ifExists);
        SDao.dropTable(db, ifExists);
    }
    
    /**
     * Opens the database with DevOpenHelper, so an upgrade of the schema there clears all stored
     * data.
     */
    public static DaoSession newDevSession(Context context, String name) {
        org.b.a.b.a_2 db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }
    
    /**
     * Each DAO must be registered here, because DaoSession looks up its config in daoConfigMap and
     * would fail on a class that is not there.
     */
    public DaoMaster(org.b.a.b.a_2 db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CachedFolderDao.class);
        registerDaoClass(CachedTimeFolderDao.class);
        registerDaoClass(SDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(org.b.a.b.a_2, boolean)} in {@link #onCreate(org.b.a.b.a_2)}.
     */
    public static abstract class OpenHelper extends org.b.a.b.b_2 {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.b.a.b.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Uses false, so create fails if a table already exists; onUpgrade drops the tables
            // before it calls this.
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
        public void onUpgrade(org.b.a.b.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops the tables before they are created again, so no data survives any version
            // change.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
}
