/*
 * Maps WayTrail objects to and from rows of the WAY_TRAIL SQLite table for greenDAO's AbstractDao,
 * which calls these hooks when it inserts, updates and loads. One column order is shared by the
 * Properties ordinals, the CREATE TABLE column list, the statement bind indices (ordinal plus one,
 * because SQL parameters count from 1) and the cursor reads (offset plus ordinal). Changing any
 * one of these without the others shifts values into the wrong columns. The _id column is the key.
 * A null id leaves SQLite to assign one on insert, and updateKeyAfterInsert then copies it back
 * into the object.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.WayTrail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WAY_TRAIL".
 */
public class WayTrailDao extends AbstractDao<WayTrail, Long> {

    /**
     * Must match the quoted table name written literally in the createTable and dropTable SQL
     * below.
     */
    public static final String TABLENAME = "WAY_TRAIL";

    /**
     * Properties of entity WayTrail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key, and its column is "_id". Its type is
         * boxed Long, so null can mean the row has not been stored yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Name and Note are the only String, nullable properties; every other property is a
         * primitive and its column is declared NOT NULL.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Trail_distance = new Property(2, double.class, "trail_distance", false, "TRAIL_DISTANCE");
        public final static Property Line_distance = new Property(3, double.class, "line_distance", false, "LINE_DISTANCE");
        public final static Property Up = new Property(4, double.class, "up", false, "UP");
        public final static Property Down = new Property(5, double.class, "down", false, "DOWN");
        public final static Property Starttime = new Property(6, long.class, "starttime", false, "STARTTIME");
        public final static Property Endtime = new Property(7, long.class, "endtime", false, "ENDTIME");
        public final static Property Totaltime = new Property(8, int.class, "totaltime", false, "TOTALTIME");
        public final static Property Movingtime = new Property(9, int.class, "movingtime", false, "MOVINGTIME");
        public final static Property Stoptime = new Property(10, int.class, "stoptime", false, "STOPTIME");
        public final static Property Averagevel = new Property(11, float.class, "averagevel", false, "AVERAGEVEL");
        public final static Property Area = new Property(12, int.class, "area", false, "AREA");
        public final static Property Movingdistance = new Property(13, int.class, "movingdistance", false, "MOVINGDISTANCE");
        public final static Property Num = new Property(14, int.class, "num", false, "NUM");
        public final static Property Minalt = new Property(15, int.class, "minalt", false, "MINALT");
        public final static Property Maxalt = new Property(16, int.class, "maxalt", false, "MAXALT");
        public final static Property Calorie = new Property(17, int.class, "calorie", false, "CALORIE");
        public final static Property Colorstyle = new Property(18, int.class, "colorstyle", false, "COLORSTYLE");
        public final static Property Pathstyle = new Property(19, int.class, "pathstyle", false, "PATHSTYLE");
        /**
         * The boolean is stored in an INTEGER column as 1 or 0.
         */
        public final static Property Isshow = new Property(20, boolean.class, "isshow", false, "ISSHOW");
        public final static Property Note = new Property(21, String.class, "note", false, "NOTE");
    }


    /**
     * Builds the DAO from the table configuration alone, with no session attached.
     */
    public WayTrailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also passes the owning DaoSession to the base class.
     */
    public WayTrailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS "WAY_TRAIL" (", and the
        // trailing space keeps the keyword apart from the table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Java double and float become REAL; long, int and boolean become INTEGER; String becomes
        // TEXT. AUTOINCREMENT makes SQLite never reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"WAY_TRAIL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TRAIL_DISTANCE\" REAL NOT NULL ," + // 2: trail_distance
                "\"LINE_DISTANCE\" REAL NOT NULL ," + // 3: line_distance
                "\"UP\" REAL NOT NULL ," + // 4: up
                "\"DOWN\" REAL NOT NULL ," + // 5: down
                "\"STARTTIME\" INTEGER NOT NULL ," + // 6: starttime
                "\"ENDTIME\" INTEGER NOT NULL ," + // 7: endtime
                "\"TOTALTIME\" INTEGER NOT NULL ," + // 8: totaltime
                "\"MOVINGTIME\" INTEGER NOT NULL ," + // 9: movingtime
                "\"STOPTIME\" INTEGER NOT NULL ," + // 10: stoptime
                "\"AVERAGEVEL\" REAL NOT NULL ," + // 11: averagevel
                "\"AREA\" INTEGER NOT NULL ," + // 12: area
                "\"MOVINGDISTANCE\" INTEGER NOT NULL ," + // 13: movingdistance
                "\"NUM\" INTEGER NOT NULL ," + // 14: num
                "\"MINALT\" INTEGER NOT NULL ," + // 15: minalt
                "\"MAXALT\" INTEGER NOT NULL ," + // 16: maxalt
                "\"CALORIE\" INTEGER NOT NULL ," + // 17: calorie
                "\"COLORSTYLE\" INTEGER NOT NULL ," + // 18: colorstyle
                "\"PATHSTYLE\" INTEGER NOT NULL ," + // 19: pathstyle
                "\"ISSHOW\" INTEGER NOT NULL ," + // 20: isshow
                "\"NOTE\" TEXT);"); // 21: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this is DROP TABLE "WAY_TRAIL", which errors if the table is absent.
        // Either way, all stored trails are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WAY_TRAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WayTrail entity) {
        // The base class reuses statements, so old bindings must be cleared first. Without this, a
        // null name would skip its bind and keep the previous entity's name; after clearing,
        // unbound parameters are NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When id is null, parameter 1 stays NULL, which lets SQLite generate the _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The bind index is the Property ordinal plus one; for example, trail_distance has ordinal
        // 2 and binds at index 3.
        stmt.bindDouble(3, entity.getTrail_distance());
        stmt.bindDouble(4, entity.getLine_distance());
        stmt.bindDouble(5, entity.getUp());
        stmt.bindDouble(6, entity.getDown());
        stmt.bindLong(7, entity.getStarttime());
        stmt.bindLong(8, entity.getEndtime());
        // The int fields widen to long for bindLong, so nothing is lost. readEntity narrows them
        // back with getInt.
        stmt.bindLong(9, entity.getTotaltime());
        stmt.bindLong(10, entity.getMovingtime());
        stmt.bindLong(11, entity.getStoptime());
        // The float averagevel widens to double for a REAL column, and readEntity reads it back
        // with getFloat.
        stmt.bindDouble(12, entity.getAveragevel());
        stmt.bindLong(13, entity.getArea());
        stmt.bindLong(14, entity.getMovingdistance());
        stmt.bindLong(15, entity.getNum());
        stmt.bindLong(16, entity.getMinalt());
        stmt.bindLong(17, entity.getMaxalt());
        stmt.bindLong(18, entity.getCalorie());
        stmt.bindLong(19, entity.getColorstyle());
        stmt.bindLong(20, entity.getPathstyle());
        // true binds as 1 and false as 0. The read side treats any nonzero value as true.
        stmt.bindLong(21, entity.getIsshow() ? 1L: 0L);
 
        String note = entity.getNote();
        if (note != null) {
            // The last column: ordinal 21 plus one. A null note leaves it NULL.
            stmt.bindString(22, note);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, but for Android's SQLiteStatement. The two
     * methods must keep the same indices and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WayTrail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindDouble(3, entity.getTrail_distance());
        stmt.bindDouble(4, entity.getLine_distance());
        stmt.bindDouble(5, entity.getUp());
        stmt.bindDouble(6, entity.getDown());
        stmt.bindLong(7, entity.getStarttime());
        stmt.bindLong(8, entity.getEndtime());
        stmt.bindLong(9, entity.getTotaltime());
        stmt.bindLong(10, entity.getMovingtime());
        stmt.bindLong(11, entity.getStoptime());
        stmt.bindDouble(12, entity.getAveragevel());
        stmt.bindLong(13, entity.getArea());
        stmt.bindLong(14, entity.getMovingdistance());
        stmt.bindLong(15, entity.getNum());
        stmt.bindLong(16, entity.getMinalt());
        stmt.bindLong(17, entity.getMaxalt());
        stmt.bindLong(18, entity.getCalorie());
        stmt.bindLong(19, entity.getColorstyle());
        stmt.bindLong(20, entity.getPathstyle());
        stmt.bindLong(21, entity.getIsshow() ? 1L: 0L);
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(22, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. It is nonzero when the row
        // also carries other columns before it. The key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WayTrail readEntity(Cursor cursor, int offset) {
        // Arguments are passed in the positional order of WayTrail's constructor, so that order
        // must match the column order. Only the boxed columns id, name and note are checked with
        // isNull and may become null.
        WayTrail entity = new WayTrail(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getDouble(offset + 2), // trail_distance
            cursor.getDouble(offset + 3), // line_distance
            cursor.getDouble(offset + 4), // up
            cursor.getDouble(offset + 5), // down
            cursor.getLong(offset + 6), // starttime
            cursor.getLong(offset + 7), // endtime
            cursor.getInt(offset + 8), // totaltime
            cursor.getInt(offset + 9), // movingtime
            cursor.getInt(offset + 10), // stoptime
            cursor.getFloat(offset + 11), // averagevel
            cursor.getInt(offset + 12), // area
            cursor.getInt(offset + 13), // movingdistance
            cursor.getInt(offset + 14), // num
            cursor.getInt(offset + 15), // minalt
            cursor.getInt(offset + 16), // maxalt
            cursor.getInt(offset + 17), // calorie
            cursor.getInt(offset + 18), // colorstyle
            cursor.getInt(offset + 19), // pathstyle
            cursor.getShort(offset + 20) != 0, // isshow
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // note
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WayTrail entity, int offset) {
        // Overwrites every field of an existing instance, id included, using the same offsets as
        // the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTrail_distance(cursor.getDouble(offset + 2));
        entity.setLine_distance(cursor.getDouble(offset + 3));
        entity.setUp(cursor.getDouble(offset + 4));
        entity.setDown(cursor.getDouble(offset + 5));
        entity.setStarttime(cursor.getLong(offset + 6));
        entity.setEndtime(cursor.getLong(offset + 7));
        entity.setTotaltime(cursor.getInt(offset + 8));
        entity.setMovingtime(cursor.getInt(offset + 9));
        entity.setStoptime(cursor.getInt(offset + 10));
        entity.setAveragevel(cursor.getFloat(offset + 11));
        entity.setArea(cursor.getInt(offset + 12));
        entity.setMovingdistance(cursor.getInt(offset + 13));
        entity.setNum(cursor.getInt(offset + 14));
        entity.setMinalt(cursor.getInt(offset + 15));
        entity.setMaxalt(cursor.getInt(offset + 16));
        entity.setCalorie(cursor.getInt(offset + 17));
        entity.setColorstyle(cursor.getInt(offset + 18));
        entity.setPathstyle(cursor.getInt(offset + 19));
        entity.setIsshow(cursor.getShort(offset + 20) != 0);
        entity.setNote(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WayTrail entity, long rowId) {
        // rowId is the key SQLite assigned on insert. Writing it into the entity lets later
        // updates and deletes by key find the row, and it is returned boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WayTrail entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(WayTrail entity) {
        // True once an id has been set, either by the caller or by updateKeyAfterInsert. The
        // entity itself must be non-null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations for WayTrail rows.
        return true;
    }
    
}
