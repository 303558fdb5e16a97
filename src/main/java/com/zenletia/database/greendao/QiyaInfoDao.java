/*
 * Stores QiyaInfo objects as rows of the QIYA_INFO SQLite table under greenDAO's AbstractDao,
 * which calls these methods while it inserts, loads and updates. bindValues copies entity fields
 * into a reused statement, readEntity turns a cursor row back into an object, and
 * updateKeyAfterInsert writes the row id SQLite chose back into the entity. Column position is the
 * contract shared by Properties, createTable, the bind indexes and the cursor offsets, so adding
 * or reordering a field means changing all of them together.
 */
package com.zenletia.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenletia.database.dbmodel.QiyaInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "QIYA_INFO".
 */
public class QiyaInfoDao extends AbstractDao<QiyaInfo, Long> {

    public static final String TABLENAME = "QIYA_INFO";

    /**
     * A Property's first argument is its column position. It is the cursor offset used in
     * readEntity and one less than the bind index in bindValues; for example, Altitude is position
     * 2, bound at index 3 and read at offset + 2.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SPV = new Property(1, float.class, "sPV", false, "S_PV");
        public final static Property Altitude = new Property(2, double.class, "altitude", false, "ALTITUDE");
        public final static Property Datetime = new Property(3, long.class, "datetime", false, "DATETIME");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
    }

    public QiyaInfoDao(DaoConfig config) {
        super(config);
    }

    public QiyaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only id and note may be NULL; the primitive fields are declared NOT NULL, which is why
        // readEntity reads them without isNull checks. With ifNotExists true the statement starts
        // CREATE TABLE IF NOT EXISTS, so running it against an existing table does nothing.
        db.execSQL("CREATE TABLE " + constraint + "\"QIYA_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"S_PV\" REAL NOT NULL ," + // 1: sPV
                "\"ALTITUDE\" REAL NOT NULL ," + // 2: altitude
                "\"DATETIME\" INTEGER NOT NULL ," + // 3: datetime
                "\"NOTE\" TEXT);"); // 4: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QIYA_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QiyaInfo entity) {
        // The statement is reused from one entity to the next. Clearing it stops a null id or note
        // from keeping the previous entity's value, because unbound parameters are inserted as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The float is widened to double for the REAL column and narrowed back by getFloat, so
        // 3.7f comes back as exactly 3.7f.
        stmt.bindDouble(2, entity.getSPV());
        stmt.bindDouble(3, entity.getAltitude());
        stmt.bindLong(4, entity.getDatetime());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QiyaInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getSPV());
        stmt.bindDouble(3, entity.getAltitude());
        stmt.bindLong(4, entity.getDatetime());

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
    public QiyaInfo readEntity(Cursor cursor, int offset) {
        // The five columns are read starting at offset, so the same code works when this entity's
        // columns follow other columns in the row; with offset 3, note comes from column 7.
        QiyaInfo entity = new QiyaInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // sPV
            cursor.getDouble(offset + 2), // altitude
            cursor.getLong(offset + 3), // datetime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // note
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QiyaInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSPV(cursor.getFloat(offset + 1));
        entity.setAltitude(cursor.getDouble(offset + 2));
        entity.setDatetime(cursor.getLong(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(QiyaInfo entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so SQLite's row id is the key itself. An entity inserted
        // with id null, where the largest existing _id is 11, normally comes back with id 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QiyaInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QiyaInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
