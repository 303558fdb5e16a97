/*
 * greenDAO data access object that maps Measure objects to the MEASURE table. For each of the
 * fourteen columns, the Properties ordinal, the column position in createTable, the bind index in
 * bindValues (ordinal plus one) and the cursor offset in readEntity refer to the same column, so a
 * column change must be made in all of them. The key, NAME and NOTE may be null; every numeric
 * column is NOT NULL.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.Measure;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEASURE".
 */
public class MeasureDao extends AbstractDao<Measure, Long> {

    public static final String TABLENAME = "MEASURE";

    /**
     * Each Property gives the ordinal, Java type, field name, whether the column is the primary
     * key, and the column name; only Id is the key, and it maps to "_id".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Area = new Property(2, double.class, "area", false, "AREA");
        public final static Property Perimeter = new Property(3, double.class, "perimeter", false, "PERIMETER");
        public final static Property Fee = new Property(4, double.class, "fee", false, "FEE");
        public final static Property Per_price = new Property(5, double.class, "per_price", false, "PER_PRICE");
        public final static Property Length = new Property(6, double.class, "length", false, "LENGTH");
        public final static Property Datetime = new Property(7, long.class, "datetime", false, "DATETIME");
        public final static Property Areade = new Property(8, double.class, "areade", false, "AREADE");
        public final static Property Width = new Property(9, double.class, "width", false, "WIDTH");
        public final static Property Slopeangle = new Property(10, double.class, "slopeangle", false, "SLOPEANGLE");
        public final static Property Areatype = new Property(11, int.class, "areatype", false, "AREATYPE");
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property Note = new Property(13, String.class, "note", false, "NOTE");
    }

    public MeasureDao(DaoConfig config) {
        super(config);
    }

    public MeasureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing against a table that already exists
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEASURE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"AREA\" REAL NOT NULL ," + // 2: area
                "\"PERIMETER\" REAL NOT NULL ," + // 3: perimeter
                "\"FEE\" REAL NOT NULL ," + // 4: fee
                "\"PER_PRICE\" REAL NOT NULL ," + // 5: per_price
                "\"LENGTH\" REAL NOT NULL ," + // 6: length
                "\"DATETIME\" INTEGER NOT NULL ," + // 7: datetime
                "\"AREADE\" REAL NOT NULL ," + // 8: areade
                "\"WIDTH\" REAL NOT NULL ," + // 9: width
                "\"SLOPEANGLE\" REAL NOT NULL ," + // 10: slopeangle
                "\"AREATYPE\" INTEGER NOT NULL ," + // 11: areatype
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"NOTE\" TEXT);"); // 13: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEASURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Measure entity) {
        // Null values below are skipped rather than bound, so clearing first stops a value from an
        // earlier row from staying in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite assigns the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive fields are always bound, which matches their NOT NULL columns.
        stmt.bindDouble(3, entity.getArea());
        stmt.bindDouble(4, entity.getPerimeter());
        stmt.bindDouble(5, entity.getFee());
        stmt.bindDouble(6, entity.getPer_price());
        stmt.bindDouble(7, entity.getLength());
        stmt.bindLong(8, entity.getDatetime());
        stmt.bindDouble(9, entity.getAreade());
        stmt.bindDouble(10, entity.getWidth());
        stmt.bindDouble(11, entity.getSlopeangle());
        // int fields are widened to long for binding.
        stmt.bindLong(12, entity.getAreatype());
        stmt.bindLong(13, entity.getType());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(14, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Measure entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindDouble(3, entity.getArea());
        stmt.bindDouble(4, entity.getPerimeter());
        stmt.bindDouble(5, entity.getFee());
        stmt.bindDouble(6, entity.getPer_price());
        stmt.bindDouble(7, entity.getLength());
        stmt.bindLong(8, entity.getDatetime());
        stmt.bindDouble(9, entity.getAreade());
        stmt.bindDouble(10, entity.getWidth());
        stmt.bindDouble(11, entity.getSlopeangle());
        stmt.bindLong(12, entity.getAreatype());
        stmt.bindLong(13, entity.getType());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(14, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so they can follow other columns
        // in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Measure readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column order.
        Measure entity = new Measure( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getDouble(offset + 2), // area
            cursor.getDouble(offset + 3), // perimeter
            cursor.getDouble(offset + 4), // fee
            cursor.getDouble(offset + 5), // per_price
            cursor.getDouble(offset + 6), // length
            cursor.getLong(offset + 7), // datetime
            cursor.getDouble(offset + 8), // areade
            cursor.getDouble(offset + 9), // width
            cursor.getDouble(offset + 10), // slopeangle
            cursor.getInt(offset + 11), // areatype
            cursor.getInt(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // note
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Measure entity, int offset) {
        // Fills an existing object in place, column by column, using the same offsets as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.getDouble(offset + 2));
        entity.setPerimeter(cursor.getDouble(offset + 3));
        entity.setFee(cursor.getDouble(offset + 4));
        entity.setPer_price(cursor.getDouble(offset + 5));
        entity.setLength(cursor.getDouble(offset + 6));
        entity.setDatetime(cursor.getLong(offset + 7));
        entity.setAreade(cursor.getDouble(offset + 8));
        entity.setWidth(cursor.getDouble(offset + 9));
        entity.setSlopeangle(cursor.getDouble(offset + 10));
        entity.setAreatype(cursor.getInt(offset + 11));
        entity.setType(cursor.getInt(offset + 12));
        entity.setNote(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Measure entity, long rowId) {
        // The new rowid becomes the entity's id, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Measure entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Measure entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets entities of this type be written back with update, not only
        // inserted.
        return true;
    }

}
