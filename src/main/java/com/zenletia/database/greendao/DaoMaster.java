/*
 * Holds the schema version and hands out DAO sessions that share one database. The constructor
 * registers every DAO class, which fills the inherited daoConfigMap, and newSession passes that
 * map on to DaoSession, so registration must be complete before any session is built. OpenHelper
 * creates every table when the database file is new. DevOpenHelper handles a version change by
 * dropping every table and creating them again, so all stored rows are lost. newDevSession chains
 * these steps: open through DevOpenHelper, wrap the result in a DaoMaster, then open a session.
 */
package com.zenletia.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the superclass; raising it on an existing database
     * makes the helper call onUpgrade, which in DevOpenHelper erases the data.
     */
    public static final int SCHEMA_VERSION = 6;
    /**
     * With ifNotExists true a repeated call does nothing for tables that already exist; onCreate
     * passes false because it only runs on a new database.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MeasureDao.createTable(db, ifNotExists);
        MeasurePointDao.createTable(db, ifNotExists);
        QiyaInfoDao.createTable(db, ifNotExists);
        RouteDao.createTable(db, ifNotExists);
        SystemAllInfoDao.createTable(db, ifNotExists);
        TrackPointDao.createTable(db, ifNotExists);
        WayPointDao.createTable(db, ifNotExists);
        WayTrailDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MeasureDao.dropTable(db, ifExists);
        MeasurePointDao.dropTable(db, ifExists);
        QiyaInfoDao.dropTable(db, ifExists);
        RouteDao.dropTable(db, ifExists);
        SystemAllInfoDao.dropTable(db, ifExists);
        TrackPointDao.dropTable(db, ifExists);
        WayPointDao.dropTable(db, ifExists);
        WayTrailDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies onCreate but no onUpgrade, so each subclass decides how an
     * older schema is brought up to SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop first and then call onCreate so the tables are rebuilt empty at the new layout;
            // for example, going from version 5 to 6 deletes every row in all eight tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file, and any onCreate or onUpgrade runs before it
        // returns.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Every DAO that DaoSession looks up must be registered here; a class that is missing gives a
     * null from daoConfigMap.get, and the clone() call on it there would throw.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MeasureDao.class);
        registerDaoClass(MeasurePointDao.class);
        registerDaoClass(QiyaInfoDao.class);
        registerDaoClass(RouteDao.class);
        registerDaoClass(SystemAllInfoDao.class);
        registerDaoClass(TrackPointDao.class);
        registerDaoClass(WayPointDao.class);
        registerDaoClass(WayTrailDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
