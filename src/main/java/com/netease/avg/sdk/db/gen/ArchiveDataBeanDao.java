/*
 * Maps ArchiveDataBean to the ARCHIVE_DATA_BEAN table for greenDAO. DaoManager's open helper runs
 * createTable on create, and dropTable then createTable on upgrade. bindValues writes fields to
 * statement slots 1 to 11 and readEntity reads cursor columns offset to offset+10, both in the
 * order of Properties, so a new column must go in at the same position in all three and in the
 * DDL. The String id is the key; insert row ids are ignored.
 */
package com.netease.avg.sdk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.netease.avg.sdk.db.entity.ArchiveDataBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO of ArchiveDataBean, in the form greenDAO's generator writes: the column list in
 * Properties (DaoConfig reads it by reflection), the table DDL and the cursor/statement mapping.
 */
public class ArchiveDataBeanDao extends AbstractDao<ArchiveDataBean, String> {

    /**
     * createTable and dropTable repeat this name literally, so a rename must change all three.
     */
    public static final String TABLENAME = "ARCHIVE_DATA_BEAN";

    /**
     * The entity's columns, in the order of the table and of every statement.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag: readKey finds the id at the cursor's offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Gameid = new Property(1, String.class, "gameid", false, "GAMEID");
        public final static Property Userid = new Property(2, int.class, "userid", false, "USERID");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        public final static Property Save = new Property(4, String.class, "save", false, "SAVE");
        public final static Property Savename = new Property(5, String.class, "savename", false, "SAVENAME");
        public final static Property Isauto = new Property(6, int.class, "isauto", false, "ISAUTO");
        public final static Property Iszip = new Property(7, int.class, "iszip", false, "ISZIP");
        public final static Property Createtime = new Property(8, long.class, "createtime", false, "CREATETIME");
        public final static Property Modifytime = new Property(9, long.class, "modifytime", false, "MODIFYTIME");
        /**
         * INDEX is an SQL keyword, which is why every SQL string quotes the column names.
         */
        public final static Property Index = new Property(10, int.class, "index", false, "INDEX");
    }

    public ArchiveDataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // OpenHelper passes false, which is fine because onCreate runs only for a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns and strings nullable TEXT, matching bindValues,
        // which binds every primitive but skips null strings.
        db.execSQL("CREATE TABLE " + constraint + "\"ARCHIVE_DATA_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"GAMEID\" TEXT," +
                "\"USERID\" INTEGER NOT NULL ," +
                "\"IMAGE\" TEXT," +
                "\"SAVE\" TEXT," +
                "\"SAVENAME\" TEXT," +
                "\"ISAUTO\" INTEGER NOT NULL ," +
                "\"ISZIP\" INTEGER NOT NULL ," +
                "\"CREATETIME\" INTEGER NOT NULL ," +
                "\"MODIFYTIME\" INTEGER NOT NULL ," +
                "\"INDEX\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARCHIVE_DATA_BEAN\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ArchiveDataBean entity) {
        // Clearing first matters because a statement may be reused: a null string is not bound, so
        // without this its slot would keep the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // Slots are 1-based and ordinals 0-based, so slot n holds ordinal n-1.
            stmt.bindString(1, id);
        }
        String gameid = entity.getGameid();
        if (gameid != null) {
            stmt.bindString(2, gameid);
        }
        stmt.bindLong(3, entity.getUserid());
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }
        String save = entity.getSave();
        if (save != null) {
            stmt.bindString(5, save);
        }
        String savename = entity.getSavename();
        if (savename != null) {
            stmt.bindString(6, savename);
        }
        stmt.bindLong(7, entity.getIsauto());
        stmt.bindLong(8, entity.getIszip());
        stmt.bindLong(9, entity.getCreatetime());
        stmt.bindLong(10, entity.getModifytime());
        stmt.bindLong(11, entity.getIndex());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArchiveDataBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected ArchiveDataBean readEntity(Cursor cursor, int offset) {
        // Delegates to the overload below so the column mapping lives in one place.
        ArchiveDataBean entity = new ArchiveDataBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ArchiveDataBean entity, int offset) {
        // Each column is read at offset plus its ordinal: with offset 0, GAMEID is at 1 and INDEX
        // at 10; string columns check isNull first.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setGameid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserid(cursor.getInt(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSave(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSavename(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsauto(cursor.getInt(offset + 6));
        entity.setIszip(cursor.getInt(offset + 7));
        entity.setCreatetime(cursor.getLong(offset + 8));
        entity.setModifytime(cursor.getLong(offset + 9));
        entity.setIndex(cursor.getInt(offset + 10));
    }

    @Override
    protected final String updateKeyAfterInsert(ArchiveDataBean entity, long rowId) {
        // The key is the entity's own id, not rowId, so an id must be set before insert or the NOT
        // NULL key column rejects the row.
        return entity.getId();
    }

    @Override
    public String getKey(ArchiveDataBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ArchiveDataBean entity) {
        // entity must be non-null here, unlike getKey; a null id counts as no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
