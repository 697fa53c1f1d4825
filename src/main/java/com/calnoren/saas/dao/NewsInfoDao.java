/*
 * Stores news items in a local SQLite table through greenDAO and reads them back. The base
 * AbstractDao calls bindValues to write an entity's fields into a prepared statement, and calls
 * readEntity or readKey to rebuild entities from cursor rows. createTable must have run on the
 * database before any insert or query, and dropTable removes the table together with all its rows.
 * loadList adds a page-by-page read on top of the inherited methods, putting the latest update
 * first.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.NewsInfo;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps NewsInfo to T_NEWS_INFO. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class NewsInfoDao extends AbstractDao<NewsInfo, Long> {

    public static final String TABLENAME = "T_NEWS_INFO";

    /**
     * Properties of entity NewsInfo.<br/>
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column, and the true flag marks it as the primary key. The last
         * argument is the column name used in SQL, so renaming a column means changing it here, in
         * createTable and in raw query strings such as the one in loadList.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property minImg = new Property(1, String.class, "minImg", false, "MINIMG");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property shrotContent = new Property(3, String.class, "shrotContent", false, "SHROTCONTENT");
        public final static Property updateTime = new Property(4, String.class, "updateTime", false, "UPDATETIME");
        public final static Property content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property url = new Property(6, String.class, "url", false, "URL");
        public final static Property createTime = new Property(7, String.class, "createTime", false, "CREATETIME");
    }

    public NewsInfoDao(DaoConfig config) {
        super(config);
    }

    public NewsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so it
        // can run on every schema setup. With false, an existing table makes execSQL throw an
        // SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid. An insert with
        // no ID gets the next rowid, and updateKeyAfterInsert copies that value back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MINIMG' TEXT ," + // 1: minImg
                "'TITLE' TEXT ," + // 2: title
                "'SHROTCONTENT' TEXT ," + // 3: shrotContent
                "'UPDATETIME' TEXT ," + // 4: updateTime
                "'CONTENT' TEXT ," + // 5: content
                "'URL' TEXT ," + // 6: url
                "'CREATETIME' TEXT);"); // 7: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewsInfo entity) {
        // Every parameter is reset to NULL first. A null field then stays NULL instead of keeping
        // a value bound for an earlier entity on the same statement.
        stmt.clearBindings();

        // Bind indexes are the property ordinal plus one because SQLite parameters count from 1. A
        // null id leaves parameter 1 NULL, so SQLite assigns the rowid itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String minImg = entity.getMinImg();
        if (minImg != null) {
            stmt.bindString(2, minImg);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String shrotContent = entity.getShrotContent();
        if (shrotContent != null) {
            stmt.bindString(4, shrotContent);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ID is the first column of the entity's block, so it sits at offset. A NULL ID yields
        // null rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NewsInfo readEntity(Cursor cursor, int offset) {
        NewsInfo entity = new NewsInfo();
        // Delegates to the three-argument form so that building a new entity and refilling an
        // existing one share one column layout.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewsInfo entity, int offset) {
        // offset lets the entity's columns start part-way through a wider row. Each column is
        // checked with isNull first because getLong returns 0 for NULL, which would make a missing
        // ID look like 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMinImg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShrotContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(NewsInfo entity, long rowId) {
        // rowId is the new row's rowid, which equals ID through the INTEGER PRIMARY KEY alias.
        // Writing it back lets a later update or getKey find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewsInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * 按更新时间倒序分页，page从1开始
     */
    public List<NewsInfo> loadList(int page, int pageSize) {
        // pageSize becomes the LIMIT and (page-1)*pageSize the OFFSET. For example, page 3 with
        // pageSize 10 skips 20 rows and returns rows 21 to 30. UPDATETIME is TEXT, so rows are
        // ordered by string comparison, and ID desc fixes the order of rows with equal times. Page
        // 0 gives a negative offset, which SQLite treats as zero.
        return queryRaw("order by UPDATETIME desc,ID desc limit ? offset ?",
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }
}
