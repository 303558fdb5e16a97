/*
 * Stores Route objects as rows of the ROUTE table for greenDAO's AbstractDao, mapping one Long
 * key, one long datetime and three nullable strings. On writes, bindValues fills the statement's
 * five parameters in Properties order; on reads, readEntity takes the same five columns from a
 * cursor, starting at a caller-given offset. After an insert, updateKeyAfterInsert copies the new
 * row id into the entity, so that hasKey and getKey then see it as stored.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.Route;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROUTE".
 */
public class RouteDao extends AbstractDao<Route, Long> {

    public static final String TABLENAME = "ROUTE";

    /**
     * Ordinals run 0 to 4 in the same order as the CREATE TABLE columns; Waypoint is ordinal 3,
     * bound at index 4 and read at offset + 3.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Datetime = new Property(2, long.class, "datetime", false, "DATETIME");
        public final static Property Waypoint = new Property(3, String.class, "waypoint", false, "WAYPOINT");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
    }

    public RouteDao(DaoConfig config) {
        super(config);
    }

    public RouteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // datetime is the only column besides _id that has a type constraint on NULL. name,
        // waypoint and note are plain TEXT, so a route can be stored with any of them missing.
        db.execSQL("CREATE TABLE " + constraint + "\"ROUTE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DATETIME\" INTEGER NOT NULL ," + // 2: datetime
                "\"WAYPOINT\" TEXT," + // 3: waypoint
                "\"NOTE\" TEXT);"); // 4: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is missing; in both cases
        // every stored route is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROUTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Route entity) {
        // Clearing is needed because the statement is reused. Without it, a route whose name,
        // waypoint or note is null would be written with the previous route's string instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // datetime is a primitive, so it is always bound, and 0 is stored as 0 rather than NULL.
        stmt.bindLong(3, entity.getDatetime());

        String waypoint = entity.getWaypoint();
        if (waypoint != null) {
            stmt.bindString(4, waypoint);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Route entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getDatetime());

        String waypoint = entity.getWaypoint();
        if (waypoint != null) {
            stmt.bindString(4, waypoint);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Route readEntity(Cursor cursor, int offset) {
        // Each nullable string column is checked with isNull, so a NULL in the database becomes a
        // Java null rather than a failed read. With offset 5, waypoint comes from column 8.
        Route entity = new Route( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // datetime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // waypoint
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // note
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Route entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDatetime(cursor.getLong(offset + 2));
        entity.setWaypoint(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Route entity, long rowId) {
        // Runs after an insert with SQLite's row id, which for an INTEGER PRIMARY KEY table is the
        // _id value itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Route entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Route entity) {
        // A route counts as stored only when id is non-null; its other fields are not consulted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
