/*
 * Stores TrackPoint objects in the TRACK_POINT table for greenDAO's AbstractDao: six double
 * measurements, a long datetime, an optional Long waytrail_id, and two optional strings.
 * AbstractDao passes each entity to bindValues, which fills eleven parameters in column order;
 * readEntity reverses the mapping from a cursor, starting at an offset. After an insert,
 * updateKeyAfterInsert stores the row id into the entity. The Properties ordinals, the CREATE
 * TABLE column list, the bind indexes and the cursor offsets must stay aligned.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.TrackPoint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRACK_POINT".
 */
public class TrackPointDao extends AbstractDao<TrackPoint, Long> {

    /**
     * Has to match the quoted name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "TRACK_POINT";

    /**
     * Ordinal equals column position; Waytrail_id is ordinal 8, so it is bound at index 9 and read
     * at offset + 8. Unlike the other numeric fields, it is typed Long rather than long, so it can
     * hold null.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Longitude = new Property(1, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Altitude = new Property(3, double.class, "altitude", false, "ALTITUDE");
        public final static Property Speed = new Property(4, double.class, "speed", false, "SPEED");
        public final static Property Dir = new Property(5, double.class, "dir", false, "DIR");
        public final static Property Accuracy = new Property(6, double.class, "accuracy", false, "ACCURACY");
        public final static Property Datetime = new Property(7, long.class, "datetime", false, "DATETIME");
        public final static Property Waytrail_id = new Property(8, Long.class, "waytrail_id", false, "WAYTRAIL_ID");
        public final static Property Geohash = new Property(9, String.class, "geohash", false, "GEOHASH");
        public final static Property Note = new Property(10, String.class, "note", false, "NOTE");
    }

    public TrackPointDao(DaoConfig config) {
        super(config);
    }

    public TrackPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The six REAL columns and DATETIME are NOT NULL, which matches their primitive Java
        // types. WAYTRAIL_ID is a plain INTEGER with no reference constraint, so any value, or
        // NULL, is accepted. With ifNotExists true, an existing table is left untouched.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LONGITUDE\" REAL NOT NULL ," + // 1: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"ALTITUDE\" REAL NOT NULL ," + // 3: altitude
                "\"SPEED\" REAL NOT NULL ," + // 4: speed
                "\"DIR\" REAL NOT NULL ," + // 5: dir
                "\"ACCURACY\" REAL NOT NULL ," + // 6: accuracy
                "\"DATETIME\" INTEGER NOT NULL ," + // 7: datetime
                "\"WAYTRAIL_ID\" INTEGER," + // 8: waytrail_id
                "\"GEOHASH\" TEXT," + // 9: geohash
                "\"NOTE\" TEXT);"); // 10: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes SQLite raise an error; otherwise the table
        // and all its points are removed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACK_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrackPoint entity) {
        // Clearing first makes each null waytrail_id, geohash or note store NULL, instead of
        // whatever the previous point bound at that index.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These seven values are primitives, so they are bound on every call; a point with no
        // reading for one of them still stores 0.0 or 0.
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getAltitude());
        stmt.bindDouble(5, entity.getSpeed());
        stmt.bindDouble(6, entity.getDir());
        stmt.bindDouble(7, entity.getAccuracy());
        stmt.bindLong(8, entity.getDatetime());

        Long waytrail_id = entity.getWaytrail_id();
        if (waytrail_id != null) {
            // Skipped when null, which leaves parameter 9 cleared; the row is then stored with
            // WAYTRAIL_ID NULL.
            stmt.bindLong(9, waytrail_id);
        }

        String geohash = entity.getGeohash();
        if (geohash != null) {
            stmt.bindString(10, geohash);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrackPoint entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getAltitude());
        stmt.bindDouble(5, entity.getSpeed());
        stmt.bindDouble(6, entity.getDir());
        stmt.bindDouble(7, entity.getAccuracy());
        stmt.bindLong(8, entity.getDatetime());

        Long waytrail_id = entity.getWaytrail_id();
        if (waytrail_id != null) {
            stmt.bindLong(9, waytrail_id);
        }

        String geohash = entity.getGeohash();
        if (geohash != null) {
            stmt.bindString(10, geohash);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrackPoint readEntity(Cursor cursor, int offset) {
        // Reads eleven consecutive columns from offset; with offset 4, note is read from column
        // 14. The primitive columns are read directly, because NOT NULL guarantees that a value is
        // present.
        TrackPoint entity = new TrackPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // longitude
            cursor.getDouble(offset + 2), // latitude
            cursor.getDouble(offset + 3), // altitude
            cursor.getDouble(offset + 4), // speed
            cursor.getDouble(offset + 5), // dir
            cursor.getDouble(offset + 6), // accuracy
            cursor.getLong(offset + 7), // datetime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // waytrail_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // geohash
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // note
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrackPoint entity, int offset) {
        // Overwrites every field of an existing instance, including id, so callers holding that
        // object see the row's current contents.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLongitude(cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setAltitude(cursor.getDouble(offset + 3));
        entity.setSpeed(cursor.getDouble(offset + 4));
        entity.setDir(cursor.getDouble(offset + 5));
        entity.setAccuracy(cursor.getDouble(offset + 6));
        entity.setDatetime(cursor.getLong(offset + 7));
        entity.setWaytrail_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setGeohash(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(TrackPoint entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the returned row id is the key. A point inserted with id
        // null gets, for example, id 12 if 11 was the largest existing key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TrackPoint entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrackPoint entity) {
        // Only id is checked; a point with id null counts as not yet stored, whatever its other
        // fields hold.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity exposes setters, which updateKeyAfterInsert and the
        // three-argument readEntity use to change it in place.
        return true;
    }

}
