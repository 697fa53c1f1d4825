/*
 * Maps SaleBill objects to rows of the T_LOANBILL SQLite table through greenDAO, keyed by the
 * autoincrement LID column. createTable, Properties, bindValues and both readEntity methods share
 * one fixed column order, so a column added or moved must change in all of them together. Writes
 * through insertOrReplace and update first pass a state guard that reloads the stored row and
 * refuses to move a bill's state backwards, unless the entity sets isSupportResetOrderState. The
 * remaining methods are raw SQL lists, counts and deletes filtered by type, state, consumer, bill
 * number or date; the cursor-based ones close their cursor in finally and return 0 or null on
 * error.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SaleBill;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;
import java.util.List;

/**
 * Stores SaleBill entities, so the same entity class can be persisted by this DAO into its own
 * table, separate from any other table that uses it.
 */
public class LoanBillDao extends AbstractDao<SaleBill, Long> {

	public static final String TABLENAME = "T_LOANBILL";
	private static final String TAG = "LoanBillDao";

	/**
	 * Properties of entity SaleBill.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column's position in createTable and its cursor offset in
		 * readEntity; bindValues binds it at ordinal + 1 because statement parameters are 1-based,
		 * so LID (0) binds at 1 and EXPECTBACKTIME (26) at 27.
		 */
		public final static Property LID = new Property(0, Long.class, "lid", true, "LID");
		public final static Property billNo = new Property(1, String.class, "billNo", false, "BILLNO");
		public final static Property type = new Property(2, Integer.class, "type", false, "TYPE");
		public final static Property warehouseId = new Property(3, Integer.class, "warehouseid", false, "WAREHOUSEID");
		public final static Property redFlag = new Property(4, Integer.class, "redflag", false, "REDFLAG");
		public final static Property consumerId = new Property(5, Long.class, "consumerid", false, "CONSUMERID");
		public final static Property totalAmount = new Property(6, Double.class, "totalamount", false, "TOTALAMOUNT");
		public final static Property operTime = new Property(7, String.class, "operTime", false, "OPERTIME");
		public final static Property operId = new Property(8, Long.class, "operId", false, "OPERID");
		public final static Property workTime = new Property(9, String.class, "workTime", false, "WORKTIME");
		public final static Property workOperId = new Property(10, Long.class, "workOperId", false, "WORKOPERID");
		public final static Property approveFlag = new Property(11, Integer.class, "approveFlag", false, "APPROVEFLAG");
		public final static Property approveOperId = new Property(12, Long.class, "approveOperId", false, "APPROVEOPERID");
		public final static Property approveTime = new Property(13, String.class, "approveTime", false, "APPROVETIME");
		public final static Property remark = new Property(14, String.class, "remark", false, "REMARK");
		public final static Property submitTime = new Property(15, String.class, "submitTime", false, "SUBMITTIME");
		public final static Property consumerName = new Property(16, String.class, "consumerName", false, "CONSUMERNAME");
		public final static Property state = new Property(17, Integer.class, "state", false, "STATE");
		public final static Property warehouseName = new Property(18, String.class, "warehouseName", false, "WAREHOUSENAME");
		public final static Property serid = new Property(19, Long.class, "serid", false, "SERID");
		public final static Property cid = new Property(20, Long.class, "cid", false, "CID");
		public final static Property UUID = new Property(21, String.class, "uuid", false, "UUID");
		public final static Property workOperName = new Property(22, String.class, "workOperName", false, "WORKOPERNAME");
		public final static Property workOperPhone = new Property(23, String.class, "workOperPhone", false, "WORKOPERPHONE");
		public final static Property loanBillId = new Property(24, Long.class, "loanBillId", false, "LOANBILLID");
		/**
		 * The column name here is mixed case, unlike the others, and matches the name used in
		 * createTable; SQLite compares column names case-insensitively, so raw SQL can spell it
		 * either way.
		 */
		public final static Property loanBillNo = new Property(25, String.class, "loanBillNo", false, "loanBillNo");
		public final static Property expectBackTime = new Property(26, String.class, "expectBackTime", false, "EXPECTBACKTIME");
	}

	public LoanBillDao(DaoConfig config) {
		super(config);
	}

	public LoanBillDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The column list must stay in the same order as the Properties ordinals, because
		// readEntity reads by position and bindValues binds by position.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'LID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: lid
				"'BILLNO' TEXT ," + // 1: billNo
				"'TYPE' INTEGER ," + // 2: type
				"'WAREHOUSEID' INTEGER ," + // 3: warehouseId
				"'REDFLAG' INTEGER ," + // 4: redFlag
				"'CONSUMERID' INTEGER ," + // 5: consumerId
				"'TOTALAMOUNT' NUMERIC(10,2) ," + // 6: totalAmount
				"'OPERTIME' TEXT ," + // 7: operTime
				"'OPERID' INTEGER ," + // 8: operId
				"'WORKTIME' TEXT ," + // 9: workTime
				"'WORKOPERID' INTEGER ," + // 10: workOperId
				"'APPROVEFLAG' INTEGER ," + // 11: approveFlag
				"'APPROVEOPERID' INTEGER ," + // 12: approveOperId
				"'APPROVETIME' TEXT ," + // 13: approveTime
				"'REMARK' TEXT ," + // 14: remark
				"'SUBMITTIME' TEXT ," + // 15: submitTime
				"'CONSUMERNAME' TEXT ," + // 16: consumerName
				"'STATE' INTEGER ," + // 17: state
				"'WAREHOUSENAME' TEXT ," + // 18: warehouseName
				"'SERID' INTEGER , " + // 19: serid
				"'CID' INTEGER , " + // 20: cid
				"'UUID' TEXT,'WORKOPERNAME' TEXT,'WORKOPERPHONE' TEXT," +
						"'LOANBILLID' INTEGER,'loanBillNo' TEXT,'EXPECTBACKTIME' TEXT);"); // 21: uuid ... 26: expectBackTime

	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Dropping removes all stored bills of every type, drafts included.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, SaleBill entity) {
		// Clearing first matters because the compiled statement is reused: any parameter skipped
		// below for a null value stays NULL instead of keeping the previous entity's value.
		stmt.clearBindings();

		Long lid = entity.getLid();
		if (lid != null) {
			stmt.bindLong(1, lid);
		}

		String billNo = entity.getBillNo();
		if (billNo != null) {
			stmt.bindString(2, billNo);
		}
		// Type, redFlag and approveFlag are bound without a null check, so their getters must
		// yield a value for every entity written.
		stmt.bindLong(3, entity.getType());

		Long warehouseId = entity.getWarehouseId();
		if (warehouseId != null) {
			stmt.bindLong(4, warehouseId);
		}
		stmt.bindLong(5, entity.getRedFlag());

		Long consumerId = entity.getConsumerId();
		if (consumerId != null) {
			stmt.bindLong(6, consumerId);
		}

		Double totalAmount = entity.getTotalAmount();
		if (totalAmount != null) {
			stmt.bindDouble(7, totalAmount);
		}

		String operTime = entity.getOperTime();
		if (operTime != null) {
			stmt.bindString(8, operTime);
		}

		Long operId = entity.getOperId();
		if (operId != null) {
			stmt.bindLong(9, operId);
		}

		String workTime = entity.getWorkTime();
		if (workTime != null) {
			stmt.bindString(10, workTime);
		}

		Long workOperId = entity.getWorkOperId();
		if (workOperId != null) {
			stmt.bindLong(11, workOperId);
		}
		stmt.bindLong(12, entity.getApproveFlag());

		Long approveOperId = entity.getApproveOperId();
		if (approveOperId != null) {
			stmt.bindLong(13, approveOperId);
		}

		String approveTime = entity.getApproveTime();
		if (approveTime != null) {
			stmt.bindString(14, approveTime);
		}

		String remark = entity.getRemark();
		if (remark != null) {
			stmt.bindString(15, remark);
		}

		String submitTime = entity.getSubmitTime();
		if (submitTime != null) {
			stmt.bindString(16, submitTime);
		}

		String consumerName = entity.getConsumerName();
		if (consumerName != null) {
			stmt.bindString(17, consumerName);
		}

		Integer state = entity.getState();
		if (state != null) {
			stmt.bindLong(18, state);
		}

		String warehouseName = entity.getWarehouseName();
		if (warehouseName != null) {
			stmt.bindString(19, warehouseName);
		}

		Long serid = entity.getSerid();
		if (serid != null) {
			stmt.bindLong(20, serid);
		}

		Long cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(21, cid);
		}

		String uuid = entity.getUuid();
		if (uuid != null) {
			stmt.bindString(22, uuid);
		}

		String workOperName = entity.getWorkOperName();
		if (workOperName != null) {
			stmt.bindString(23, workOperName);
		}

		String workOperPhone = entity.getWorkOperPhone();
		if (workOperPhone != null) {
			stmt.bindString(24, workOperPhone);
		}

		Long loanBillId = entity.getLoanBillId();
		if (loanBillId != null) {
			stmt.bindLong(25, loanBillId);
		}

		String loanBillNo = entity.getLoanBillNo();
		if (loanBillNo != null) {
			stmt.bindString(26, loanBillNo);
		}

		String expectBackTime = entity.getExpectBackTime();
		if (expectBackTime != null) {
			stmt.bindString(27, expectBackTime);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the LID column at the start of the row; a NULL there yields a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public SaleBill readEntity(Cursor cursor, int offset) {
		SaleBill entity = new SaleBill();
		// Only LID, WAREHOUSEID, CONSUMERID, TOTALAMOUNT and STATE are checked with isNull; the
		// other numeric columns are read with getInt or getLong directly, so they are never set to
		// null here.
		entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setBillNo(cursor.getString(offset + 1));
		entity.setType(cursor.getInt(offset + 2));
		entity.setWarehouseId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
		entity.setRedFlag(cursor.getInt(offset + 4));
		entity.setConsumerId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
		entity.setTotalAmount(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
		entity.setOperTime(cursor.getString(offset + 7));
		entity.setOperId(cursor.getLong(offset + 8));
		entity.setWorkTime(cursor.getString(offset + 9));
		entity.setWorkOperId(cursor.getLong(offset + 10));
		entity.setApproveFlag(cursor.getInt(offset + 11));
		entity.setApproveOperId(cursor.getLong(offset + 12));
		entity.setApproveTime(cursor.getString(offset + 13));
		entity.setRemark(cursor.getString(offset + 14));
		entity.setSubmitTime(cursor.getString(offset + 15));
		entity.setConsumerName(cursor.getString(offset + 16));
		entity.setState(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
		entity.setWarehouseName(cursor.getString(offset + 18));
		entity.setSerid(cursor.getLong(offset + 19));
		entity.setCid(cursor.getLong(offset + 20));
		entity.setUuid(cursor.getString(offset + 21));
		entity.setWorkOperName(cursor.getString(offset + 22));
		entity.setWorkOperPhone(cursor.getString(offset + 23));
		entity.setLoanBillId(cursor.getLong(offset + 24));
		entity.setLoanBillNo(cursor.getString(offset + 25));
		entity.setExpectBackTime(cursor.getString(offset + 26));
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, SaleBill entity, int offset) {
		// Fills an existing entity with the same column offsets as the method above; any change to
		// one method must be repeated in the other.
		entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setBillNo(cursor.getString(offset + 1));
		entity.setType(cursor.getInt(offset + 2));
		entity.setWarehouseId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
		entity.setRedFlag(cursor.getInt(offset + 4));
		entity.setConsumerId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
		entity.setTotalAmount(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
		entity.setOperTime(cursor.getString(offset + 7));
		entity.setOperId(cursor.getLong(offset + 8));
		entity.setWorkTime(cursor.getString(offset + 9));
		entity.setWorkOperId(cursor.getLong(offset + 10));
		entity.setApproveFlag(cursor.getInt(offset + 11));
		entity.setApproveOperId(cursor.getLong(offset + 12));
		entity.setApproveTime(cursor.getString(offset + 13));
		entity.setRemark(cursor.getString(offset + 14));
		entity.setSubmitTime(cursor.getString(offset + 15));
		entity.setConsumerName(cursor.getString(offset + 16));
		entity.setState(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
		entity.setWarehouseName(cursor.getString(offset + 18));
		entity.setSerid(cursor.getLong(offset + 19));
		entity.setCid(cursor.getLong(offset + 20));
		entity.setUuid(cursor.getString(offset + 21));
		entity.setWorkOperName(cursor.getString(offset + 22));
		entity.setWorkOperPhone(cursor.getString(offset + 23));
		entity.setLoanBillId(cursor.getLong(offset + 24));
		entity.setLoanBillNo(cursor.getString(offset + 25));
		entity.setExpectBackTime(cursor.getString(offset + 26));

	}

	@Override
	protected Long updateKeyAfterInsert(SaleBill entity, long rowId) {
		// Writes the new SQLite row id back into lid, so after an insert the entity carries its
		// generated key and later saves go through the state check instead of inserting again.
		entity.setLid(rowId);
		return rowId;
	}

	@Override
	public synchronized long insertOrReplace(SaleBill entity) {
		// A null entity returns -1 without touching the database.
		if (entity == null) {
			return -1;
		}

		// An entity without lid has no stored row to compare against, so it is inserted directly.
		if (entity.getLid() == null) {
			return super.insertOrReplace(entity);
		}

		// A rejected state change returns -1 and writes nothing, so callers must check the result
		// to learn that the save was skipped.
		if (!canUpdatebyState(entity)) {
			return -1;
		}

		return super.insertOrReplace(entity);
	}

	@Override
	public synchronized void update(SaleBill entity) {
		if (entity == null) {
			return;
		}
		// A rejected state change is dropped silently; no exception or flag tells the caller.
		if (canUpdatebyState(entity)) {
			super.update(entity);
		} else {
			return;
		}
	}

	private boolean canUpdatebyState(SaleBill entity) {
		if (entity == null) {
			return false;
		}

		// The reset flag bypasses the comparison entirely, so a bill may move to any state,
		// earlier ones included; only a log line records it.
		if (entity.isSupportResetOrderState) {
			Log.i(TAG, "save bill lid:" + entity.getLid() + ",reset order state:" + entity.getState() + "," + entity.getBillNo());
			return true;
		}

		// 这里特别要注意一下，保证每次都取最新的数据
		DaoSessionUtil.getDaoSession().clear();
		int dbState = getSateByLid(entity.getLid());

		// 状态只允许保持或前进，不允许回退到库中已有状态之前
		if (entity.getState() == null || (entity.getState() != null && entity.getState() >= dbState)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored state of the row with this LID, or -1 when lid is null, no row matches,
	 * or the stored state is NULL.
	 */
	public int getSateByLid(Long lid) {
		if (lid == null) {
			return -1;
		}

		// LID is the primary key, so at most one row matches and only the first is looked at.
		List<SaleBill> list = queryRaw("where LID = ?", String.valueOf(lid));
		if (list == null || list.isEmpty() || list.get(0) == null) {
			return -1;
		}

		SaleBill order = list.get(0);
		return order.getState() == null ? -1 : order.getState();
	}

	@Override
	public Long getKey(SaleBill entity) {
		if (entity != null) {
			return entity.getLid();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Pages are 1-based: page 3 with pageSize 20 skips (3 - 1) * 20 = 40 rows and returns rows 41
	 * to 60. Rows are sorted by state ascending, then newest LID first within each state.
	 */
	public List<SaleBill> loadByPage(int page, int pageSize, int type) {
		return queryRaw(" where type=? ORDER BY state ASC,LID DESC LIMIT ? OFFSET ?", String.valueOf(type), String.valueOf(pageSize),
				String.valueOf((page - 1) * pageSize));
	}

	/**
	 * The table keeps no left amount, so a bill's total stands in for it.
	 */
	public List<SaleBill> loadList(String consumerId, Long serid) {
		// Only bills of this consumer with a positive total, type 0 or 1 and state 2 are returned,
		// newest first.
		return queryRaw(" where consumerid=? and totalamount > 0 and (type=0 or type=1) and state=2 ORDER BY LID DESC", consumerId);
	}

	public SaleBill loadByBillNo(String billNo, String uuid, String cid) {
		// An empty bill number or uuid returns null at once; cid is not checked and is passed to
		// the query as given.
		if (StringUtils.isEmpty(billNo) || StringUtils.isEmpty(uuid)) {
			return null;
		}
		List<SaleBill> list = null;
		try {
			// All three of bill number, UUID and cid must match; when several rows do, the first
			// one returned by the query is used.
			list = queryRaw("  where billNo=? and UUID=? and cid=?", billNo, uuid, cid);
			if (list == null) {
				return null;
			}
			if (list.isEmpty()) {
				return null;
			}
		} catch (Exception e) {
			// A failing query is swallowed and reported as null, the same result as no match.
			return null;
		}
		return list.get(0);
	}

	/**
	 * 获取草稿单据
	 *
	 * @return
	 */
	public SaleBill getDraft(int type) {
		Cursor cursor = null;
		SaleBill bill = null;
		try {
			// Only one draft per type is expected: the query may match several rows, but only the
			// first is read.
			cursor = getDatabase().rawQuery("select * from " + TABLENAME + " where state=? and type=?",
					new String[]{String.valueOf(Constants.BillState.DRAFT.getValue()), String.valueOf(type)});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Offset 0 works because select * returns the columns in table order, starting
				// with LID, exactly as readEntity expects.
				bill = readEntity(cursor, 0);
			}
		} catch (Exception e) {
			// Errors are printed and logged, and the method then returns null, so a failure looks
			// the same to the caller as having no draft.
			e.printStackTrace();
			Log.e(TAG, "getDraft error = " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bill;
	}

	/**
	 * 删除草稿
	 */
	public void deleteDraft(int type) {
		// Deletes every draft of the given type in one statement, not just the one getDraft
		// returns.
		String sql = "delete from " + getTablename() + " where state=? and type=?";
		getDatabase().execSQL(sql, new String[]{String.valueOf(Constants.BillState.DRAFT.getValue()), String.valueOf(type)});
	}

	/**
	 * 删除草稿
	 */
	public void deleteDraftByLid(Long lid) {
		// Deletes the row with this LID whatever its state; despite its name, nothing here limits
		// it to drafts.
		String sql = "delete from " + getTablename() + " where LID=?";
		getDatabase().execSQL(sql, new String[]{String.valueOf(lid)});
	}

	/**
	 * 获取订单总数
	 *
	 * @return
	 */
	public int getCount(int type) {
		Cursor cursor = null;
		try {
			// Counts bills of the given type in every state, drafts included.
			cursor = getDatabase().rawQuery("select count(*) from " + TABLENAME + " where type=?", new String[]{String.valueOf(type)});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				return count;
			}
		} catch (Exception e) {
			// On error the failure is logged and the method falls through to return 0.
			Log.e(TAG, "getCount error = " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * 获取指定类型、state=1 的单据列表
	 *
	 * @return
	 */
	public List<SaleBill> getSycnData(int type) {
		// Rows of this type with state 1; unlike the cursor methods, a query error here is not
		// caught.
		return queryRaw(" where type=? and state=1", String.valueOf(type));
	}


	/**
	 * 获取已审核且类型不是未签收订单的单据总数
	 *
	 * @return
	 */
	public int getOfflineSaleBillCount() {
		Cursor cursor = null;
		try {
			// Counts bills in the AUDIT state of every type except UNSIGN_ORDER.
			cursor = getDatabase().rawQuery("select count(*) from " + TABLENAME + " where state=? and type != ?",
					new String[]{String.valueOf(Constants.BillState.AUDIT.getValue()),
							String.valueOf(Constants.BillType.UNSIGN_ORDER.getValue())});
			if (cursor != null) {
				// count(*) always yields exactly one row, so moveToFirst alone is enough here.
				if (cursor.moveToFirst()) {
					int count = cursor.getInt(0);
					return count;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getOfflineSaleBillCount error = " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return 0;
	}


	/**
	 * 获取当天（不含草稿）的订单总数
	 *
	 * @return
	 */
	public int getTodaySaleBillCount() {
		// The lower bound is today's date at midnight as text, so the query compares operTime as
		// strings; that only orders correctly when operTime is stored in the same zero-padded
		// layout.
		String date = Utils.parseDate(new Date(), "yyyy-MM-dd 00:00:00");
		Cursor cursor = null;
		try {
			// Counts non-draft bills of type NORMAL or REJECTED whose operTime is at or after that
			// midnight string.
			cursor = getDatabase().rawQuery("select count(*) from " + TABLENAME + " where operTime >=? and state!=? and (type=? or type=?)",
					new String[]{date, String.valueOf(Constants.BillState.DRAFT.getValue()),
							String.valueOf(Constants.BillType.NORMAL.getValue()),
							String.valueOf(Constants.BillType.REJECTED.getValue())});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				return count;
			}
		} catch (Exception e) {
			// On error the failure is logged and the method returns 0, the same as a day with no
			// bills.
			Log.e(TAG, "getTodaySaleBillCount error = " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return 0;
	}


}
