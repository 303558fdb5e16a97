/*
 * Stores WayPoint objects as rows of the eighteen-column WAY_POINT table for greenDAO's
 * AbstractDao. The fields are int, double and long primitives, nullable strings, and a nullable
 * Long routeid, all in a fixed order. bindValues writes them into a reused statement at indexes 1
 * to 18, readEntity reads them back from offset to offset + 17, and updateKeyAfterInsert sets the
 * id that SQLite assigned. Because primitive and nullable fields are interleaved, a column added
 * in the middle shifts every later bind index and offset.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.WayPoint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WAY_POINT".
 */
public class WayPointDao extends AbstractDao<WayPoint, Long> {

    /**
     * Has to equal the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "WAY_POINT";

    /**
     * Ordinals 0 to 17 follow the CREATE TABLE order. Routeid, for example, is ordinal 13, bound
     * at index 14 and read at offset + 13. The int-typed properties map to INTEGER columns, just
     * as the long ones do.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Icon_num = new Property(1, int.class, "icon_num", false, "ICON_NUM");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Longitude = new Property(3, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(4, double.class, "latitude", false, "LATITUDE");
        public final static Property Altitude = new Property(5, double.class, "altitude", false, "ALTITUDE");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
        public final static Property Depth = new Property(7, double.class, "depth", false, "DEPTH");
        public final static Property Datetime = new Property(8, long.class, "datetime", false, "DATETIME");
        public final static Property Picurl = new Property(9, String.class, "picurl", false, "PICURL");
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        public final static Property Range = new Property(11, double.class, "range", false, "RANGE");
        public final static Property Localtype = new Property(12, int.class, "localtype", false, "LOCALTYPE");
        public final static Property Routeid = new Property(13, Long.class, "routeid", false, "ROUTEID");
        public final static Property Geohash = new Property(14, String.class, "geohash", false, "GEOHASH");
        public final static Property StrLL = new Property(15, String.class, "strLL", false, "STR_LL");
        public final static Property Coord_mode = new Property(16, int.class, "coord_mode", false, "COORD_MODE");
        public final static Property Coord_format = new Property(17, int.class, "coord_format", false, "COORD_FORMAT");
    }

    public WayPointDao(DaoConfig config) {
        super(config);
    }

    public WayPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column backed by a Java primitive is NOT NULL, while name, note, picurl, routeid,
        // geohash and strLL may be NULL. The column order here must match the bind index order,
        // not a grouping by type; for example, DEPTH comes after NOTE. With ifNotExists true, an
        // existing table is kept as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"WAY_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ICON_NUM\" INTEGER NOT NULL ," + // 1: icon_num
                "\"NAME\" TEXT," + // 2: name
                "\"LONGITUDE\" REAL NOT NULL ," + // 3: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 4: latitude
                "\"ALTITUDE\" REAL NOT NULL ," + // 5: altitude
                "\"NOTE\" TEXT," + // 6: note
                "\"DEPTH\" REAL NOT NULL ," + // 7: depth
                "\"DATETIME\" INTEGER NOT NULL ," + // 8: datetime
                "\"PICURL\" TEXT," + // 9: picurl
                "\"TYPE\" INTEGER NOT NULL ," + // 10: type
                "\"RANGE\" REAL NOT NULL ," + // 11: range
                "\"LOCALTYPE\" INTEGER NOT NULL ," + // 12: localtype
                "\"ROUTEID\" INTEGER," + // 13: routeid
                "\"GEOHASH\" TEXT," + // 14: geohash
                "\"STR_LL\" TEXT," + // 15: strLL
                "\"COORD_MODE\" INTEGER NOT NULL ," + // 16: coord_mode
                "\"COORD_FORMAT\" INTEGER NOT NULL);"); // 17: coord_format
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent; otherwise every
        // stored waypoint is deleted.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WAY_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WayPoint entity) {
        // Six parameters are bound only when their value is non-null. Clearing first makes those
        // skipped parameters NULL rather than values left over from the previously bound waypoint.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // icon_num is an int, widened to long for the INTEGER column; readEntity narrows it back
        // with getInt. The same applies to type, localtype, coord_mode and coord_format.
        stmt.bindLong(2, entity.getIcon_num());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindDouble(4, entity.getLongitude());
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getAltitude());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
        // Depth sits at index 8, after note, because indexes follow column order; moving this line
        // without moving the column would store depth in the wrong field.
        stmt.bindDouble(8, entity.getDepth());
        stmt.bindLong(9, entity.getDatetime());

        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(10, picurl);
        }
        stmt.bindLong(11, entity.getType());
        stmt.bindDouble(12, entity.getRange());
        stmt.bindLong(13, entity.getLocaltype());

        Long routeid = entity.getRouteid();
        if (routeid != null) {
            // Skipped when null, so ROUTEID is stored as NULL; the schema declares no reference
            // constraint on it.
            stmt.bindLong(14, routeid);
        }

        String geohash = entity.getGeohash();
        if (geohash != null) {
            stmt.bindString(15, geohash);
        }

        String strLL = entity.getStrLL();
        if (strLL != null) {
            stmt.bindString(16, strLL);
        }
        stmt.bindLong(17, entity.getCoord_mode());
        // Index 18 is the last parameter, one for each of the eighteen columns, and coord_format
        // is always bound because it is a primitive.
        stmt.bindLong(18, entity.getCoord_format());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WayPoint entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIcon_num());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindDouble(4, entity.getLongitude());
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getAltitude());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
        stmt.bindDouble(8, entity.getDepth());
        stmt.bindLong(9, entity.getDatetime());

        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(10, picurl);
        }
        stmt.bindLong(11, entity.getType());
        stmt.bindDouble(12, entity.getRange());
        stmt.bindLong(13, entity.getLocaltype());

        Long routeid = entity.getRouteid();
        if (routeid != null) {
            stmt.bindLong(14, routeid);
        }

        String geohash = entity.getGeohash();
        if (geohash != null) {
            stmt.bindString(15, geohash);
        }

        String strLL = entity.getStrLL();
        if (strLL != null) {
            stmt.bindString(16, strLL);
        }
        stmt.bindLong(17, entity.getCoord_mode());
        stmt.bindLong(18, entity.getCoord_format());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column of this entity's block is read; a NULL there returns null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WayPoint readEntity(Cursor cursor, int offset) {
        // Reads eighteen consecutive columns from offset, so with offset 2, coord_format comes
        // from column 19. Only the six nullable columns are checked with isNull; the rest rely on
        // their NOT NULL constraints.
        WayPoint entity = new WayPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // icon_num
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getDouble(offset + 3), // longitude
            cursor.getDouble(offset + 4), // latitude
            cursor.getDouble(offset + 5), // altitude
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.getDouble(offset + 7), // depth
            cursor.getLong(offset + 8), // datetime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // picurl
            cursor.getInt(offset + 10), // type
            cursor.getDouble(offset + 11), // range
            cursor.getInt(offset + 12), // localtype
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // routeid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // geohash
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // strLL
            cursor.getInt(offset + 16), // coord_mode
            cursor.getInt(offset + 17) // coord_format
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WayPoint entity, int offset) {
        // Refreshes all eighteen fields of an existing instance in place, id included, so a caller
        // keeps the same object but sees the stored values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIcon_num(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLongitude(cursor.getDouble(offset + 3));
        entity.setLatitude(cursor.getDouble(offset + 4));
        entity.setAltitude(cursor.getDouble(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDepth(cursor.getDouble(offset + 7));
        entity.setDatetime(cursor.getLong(offset + 8));
        entity.setPicurl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        entity.setRange(cursor.getDouble(offset + 11));
        entity.setLocaltype(cursor.getInt(offset + 12));
        entity.setRouteid(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setGeohash(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStrLL(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCoord_mode(cursor.getInt(offset + 16));
        entity.setCoord_format(cursor.getInt(offset + 17));
    }

    @Override
    protected final Long updateKeyAfterInsert(WayPoint entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the row id is the key. A waypoint inserted with id null
        // gets, for example, id 12 if 11 was the largest existing _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WayPoint entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WayPoint entity) {
        // Only id decides whether a waypoint counts as stored; its other fields are not consulted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because WayPoint exposes setters, which updateKeyAfterInsert and the three-argument
        // readEntity use to change it in place.
        return true;
    }

}
