/*
 * greenDAO data access object that maps MeasurePoint objects to the eight-column MEASURE_POINT
 * table. For each column, the Properties ordinal, its position in createTable, its bind index
 * minus one and its cursor offset are the same number. MEASURE_ID, NOTE, GEOHASH and the key are
 * nullable; coordinates, altitude and time are NOT NULL.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.MeasurePoint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEASURE_POINT".
 */
public class MeasurePointDao extends AbstractDao<MeasurePoint, Long> {

    public static final String TABLENAME = "MEASURE_POINT";

    /**
     * Measure_id is an ordinary column; createTable declares no foreign key for it.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Longitude = new Property(1, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Altitude = new Property(3, double.class, "altitude", false, "ALTITUDE");
        public final static Property Datetime = new Property(4, long.class, "datetime", false, "DATETIME");
        public final static Property Measure_id = new Property(5, Long.class, "measure_id", false, "MEASURE_ID");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
        public final static Property Geohash = new Property(7, String.class, "geohash", false, "GEOHASH");
    }

    public MeasurePointDao(DaoConfig config) {
        super(config);
    }

    public MeasurePointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Coordinates, altitude and time are NOT NULL, so every insert stores numbers for them.
        db.execSQL("CREATE TABLE " + constraint + "\"MEASURE_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LONGITUDE\" REAL NOT NULL ," + // 1: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"ALTITUDE\" REAL NOT NULL ," + // 3: altitude
                "\"DATETIME\" INTEGER NOT NULL ," + // 4: datetime
                "\"MEASURE_ID\" INTEGER," + // 5: measure_id
                "\"NOTE\" TEXT," + // 6: note
                "\"GEOHASH\" TEXT);"); // 7: geohash
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEASURE_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeasurePoint entity) {
        // Null values below are skipped, so clearing first keeps an earlier row's values out of
        // those slots.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Without an id, slot 1 stays unbound and SQLite picks the rowid.
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getAltitude());
        stmt.bindLong(5, entity.getDatetime());

        // A null measure_id is stored as NULL rather than 0.
        Long measure_id = entity.getMeasure_id();
        if (measure_id != null) {
            stmt.bindLong(6, measure_id);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }

        String geohash = entity.getGeohash();
        if (geohash != null) {
            stmt.bindString(8, geohash);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeasurePoint entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getAltitude());
        stmt.bindLong(5, entity.getDatetime());

        Long measure_id = entity.getMeasure_id();
        if (measure_id != null) {
            stmt.bindLong(6, measure_id);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }

        String geohash = entity.getGeohash();
        if (geohash != null) {
            stmt.bindString(8, geohash);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin, which allows joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MeasurePoint readEntity(Cursor cursor, int offset) {
        // Constructor argument order must match the column order.
        MeasurePoint entity = new MeasurePoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // longitude
            cursor.getDouble(offset + 2), // latitude
            cursor.getDouble(offset + 3), // altitude
            cursor.getLong(offset + 4), // datetime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // measure_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // geohash
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MeasurePoint entity, int offset) {
        // Refreshes an existing object in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLongitude(cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setAltitude(cursor.getDouble(offset + 3));
        entity.setDatetime(cursor.getLong(offset + 4));
        entity.setMeasure_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGeohash(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MeasurePoint entity, long rowId) {
        // The rowid from the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MeasurePoint entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeasurePoint entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets these entities be changed with update after insert.
        return true;
    }

}
