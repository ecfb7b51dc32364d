/*
 * Maps Account objects to and from the ACCOUNT SQLite table for greenDAO. Properties lists the ten
 * columns with ordinals; createTable and dropTable manage the schema; bindValues writes an entity
 * into a statement; readEntity rebuilds one from a cursor row; updateKeyAfterInsert stores the
 * generated key. All of these share one column order, from _id at 0 to TIMES_TAMP at 9, and must
 * change together.
 */
package com.sp.sdk.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Must stay equal to the literal "ACCOUNT" in the createTable and dropTable SQL, because those
     * methods do not read this constant.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in CREATE TABLE and its cursor offset in
         * readEntity; bindValues uses ordinal + 1 because SQLite parameters start at 1. Id is the
         * primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IconPath = new Property(1, String.class, "iconPath", false, "ICON_PATH");
        /**
         * userName is the only column declared UNIQUE, so two accounts with the same user name
         * cannot both be stored.
         */
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property GameName = new Property(5, String.class, "gameName", false, "GAME_NAME");
        public final static Property LoginTime = new Property(6, String.class, "loginTime", false, "LOGIN_TIME");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        /**
         * Status and TimesTamp map to NOT NULL columns, which is why readEntity reads them without
         * an isNull check.
         */
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property TimesTamp = new Property(9, Long.class, "timesTamp", false, "TIMES_TAMP");
    }


    /**
     * Creates a DAO without a session; the two-argument form ties it to a DaoSession.
     */
    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "ACCOUNT" (...),
        // so it can run on a database that already has the table; with false it fails when the
        // table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ICON_PATH\" TEXT," + // 1: iconPath
                "\"USER_NAME\" TEXT UNIQUE ," + // 2: userName
                "\"PASSWORD\" TEXT," + // 3: password
                "\"PHONE\" TEXT," + // 4: phone
                "\"GAME_NAME\" TEXT," + // 5: gameName
                "\"LOGIN_TIME\" TEXT," + // 6: loginTime
                "\"TYPE\" TEXT," + // 7: type
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"TIMES_TAMP\" INTEGER NOT NULL );"); // 9: timesTamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "ACCOUNT", which succeeds even when the table
        // is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // A null field skips its bind, so clearing first makes it NULL. Without the clear, a
        // reused statement would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite's INTEGER PRIMARY KEY assigns a new row id
        // on insert, which updateKeyAfterInsert then stores.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(2, iconPath);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(6, gameName);
        }

        String loginTime = entity.getLoginTime();
        if (loginTime != null) {
            stmt.bindString(7, loginTime);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        // status and timesTamp are unboxed with no null check, so both must be non-null; a null
        // Integer or Long throws NullPointerException. Account starts them at 0 and 0L, but the
        // ten-argument constructor and the setters can replace them.
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getTimesTamp());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's database-neutral statement
        // type; the two must be kept identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(2, iconPath);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(6, gameName);
        }

        String loginTime = entity.getLoginTime();
        if (loginTime != null) {
            stmt.bindString(7, loginTime);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getTimesTamp());
    }

    @Override
    public Long getKey(Account entity) {
        // A null entity gives a null key, whereas hasKey dereferences the entity and needs it
        // non-null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Account entity) {
        // True once the entity has an id, whether set by the caller or written back after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base DAO that Account can be modified in place, so generated keys can be
        // written back into it.
        return true;
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row, so the same code can read
        // a row where ACCOUNT's columns do not start at 0. Example: with offset 3, userName is
        // read from column 5.
        Account entity = new Account( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // iconPath
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gameName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // loginTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
                cursor.getInt(offset + 8), // status
                cursor.getLong(offset + 9) // timesTamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refills an existing Account in the same column order as the constructor path,
        // overwriting every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIconPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGameName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLoginTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setTimesTamp(cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Stores SQLite's new row id in the entity so that hasKey becomes true and later updates
        // target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key column, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
