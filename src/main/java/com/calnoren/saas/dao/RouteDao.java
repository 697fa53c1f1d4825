/*
 * Stores routes in SQLite through greenDAO's AbstractDao and answers route questions from consumer
 * data. A consumer holds two parallel arrays, route ids and visit sequences, where index i pairs a
 * route with the consumer's position on it. getByConsumerId walks those arrays, loads each route
 * and sets its seq from the matching entry. getVisitLatestSeq scans every consumer to find the
 * highest sequence on one route. Both reach the consumer table through the session from
 * DaoSessionUtil.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.Route;

import java.util.List;
import java.util.ArrayList;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.commons.DaoSessionUtil;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Route to T_ROUTE. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class RouteDao extends AbstractDao<Route, Long> {

    public static final String TABLENAME = "T_ROUTE";

    /**
     * Properties of entity Route.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property seq = new Property(2, Integer.class, "seq", false, "SEQ");
        /**
         * SELECT is quoted in createTable because it is an SQL keyword; unlike the other columns,
         * this one is written for every entity.
         */
        public final static Property select = new Property(3, Boolean.class, "select", false, "SELECT");
    }

    public RouteDao(DaoConfig config) {
        super(config);
    }

    public RouteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'SEQ' INTEGER ," + // 2: seq
                "'SELECT' INTEGER);"); // 3: select
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Route entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }
        // Written unconditionally from the primitive isSelect, so the column holds 1 or 0 for
        // every row inserted or updated here.
        stmt.bindLong(4, entity.isSelect() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Route readEntity(Cursor cursor, int offset) {
        Route entity = new Route();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Route entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeq(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // Read without a null check, unlike the other columns; any non-zero value gives true.
        entity.setSelect(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Route entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Route entity) {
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


    public Route getById(Long id) {
        // Skips load for a null key; a key with no stored row also gives null.
        return id == null ? null : load(id);
    }

    /**
     * 客户所在的线路，seq为客户在该线路的拜访顺序
     */
    public List<Route> getByConsumerId(Long consumerId) {
        // Returns an empty list, not null, when the consumer id is null, the consumer is missing
        // or it has no route ids.
        List<Route> routes = new ArrayList<>();
        Consumer consumer = consumerId == null ? null : DaoSessionUtil.getDaoSession().getConsumerDao().load(consumerId);
        if (consumer == null || consumer.getRouteId() == null) {
            return routes;
        }
        Long[] routeIds = consumer.getRouteId();
        Integer[] seqs = consumer.getSeq();
        // Route ids with no stored route are skipped, so the result can be shorter than routeIds.
        for (int i = 0; i < routeIds.length; i++) {
            Route route = getById(routeIds[i]);
            if (route != null) {
                // seq is set only on the returned object and is not saved; an index past the end
                // of seqs gives null. For example, routeIds [3, 7] with seqs [2] give route 3 with
                // seq 2 and route 7 with seq null.
                route.setSeq(seqs != null && i < seqs.length ? seqs[i] : null);
                routes.add(route);
            }
        }
        return routes;
    }

    /**
     * 该线路上客户的最大拜访顺序，没有客户时为0
     */
    public int getVisitLatestSeq(Long routeId) {
        // Starts at 0, so only positive sequences can raise the result, and a route with no
        // consumers gives 0.
        int latest = 0;
        for (Consumer consumer : DaoSessionUtil.getDaoSession().getConsumerDao().loadAll()) {
            Long[] routeIds = consumer.getRouteId();
            Integer[] seqs = consumer.getSeq();
            if (routeIds == null || seqs == null) {
                continue;
            }
            // Stops at the shorter of the two arrays, so each route id is paired only with a
            // sequence that exists.
            for (int i = 0; i < routeIds.length && i < seqs.length; i++) {
                // Example: for routeId 7, consumers with routes [3, 7] and seqs [2, 5] and with
                // routes [7] and seqs [4] give 5. A null routeId never equals a stored id, so it
                // gives 0.
                if (routeIds[i] != null && routeIds[i].equals(routeId) && seqs[i] != null && seqs[i] > latest) {
                    latest = seqs[i];
                }
            }
        }
        return latest;
    }
}
