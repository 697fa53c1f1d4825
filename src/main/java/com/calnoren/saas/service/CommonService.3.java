package com.calnoren.saas.service;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.Warehouse;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups the signed-in user's warehouses into one list per bill kind, using each warehouse's
 * billOperType bits, and fills in payment and state fields of sale bills.
 */
public class CommonService {
	private List<Warehouse> salebillWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> rejectbillWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> orderbillWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> rejectorderbillWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> movebillWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> queryWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> inventorybillWarehouses = new ArrayList<Warehouse>();
	private List<Warehouse> warehouseList = null;
	private List<Warehouse> loanBill = new ArrayList<Warehouse>();
	private List<Warehouse> backBill = new ArrayList<Warehouse>();
	private AccountDao accountDao = DaoSessionUtil.getDaoSession()
			.getAccountDao();
	private WarehouseDao warehouseDao = DaoSessionUtil.getDaoSession()
			.getWarehouseDao();

	private List<Warehouse> getCachedUserWarehouse() {

		return AppCache.getInstance().getUser().getWarehouseList();
	}

	private void addWarehouseByBill() {
		if (warehouseList != null && !warehouseList.isEmpty()) {
			for (Warehouse warehouse : warehouseList) {
				if (isWarehouse(1, warehouse)) {
					// cloud warehouses and types 3 and 4 are not used for sale bills
					if (!SaleBillService.isCloudhouse(warehouse.getType()) && warehouse.getType() != 3
					     && warehouse.getType() != 4) {
						salebillWarehouses.add(warehouse);
					}
				}
				if (isWarehouse(2, warehouse))
					rejectbillWarehouses.add(warehouse);
				if (isWarehouse(4, warehouse))
					orderbillWarehouses.add(warehouse);
				if (isWarehouse(8, warehouse))
					rejectorderbillWarehouses.add(warehouse);
				if (isWarehouse(16, warehouse))
					movebillWarehouses.add(warehouse);
				if (isWarehouse(31, warehouse))
					queryWarehouses.add(warehouse);
				if (isWarehouse(128, warehouse))
					inventorybillWarehouses.add(warehouse);
				if (isWarehouse(256, warehouse)) {
					loanBill.add(warehouse);
				}
				if (isWarehouse(512, warehouse)) {
					backBill.add(warehouse);
				}
			}
		}
	}

	private void removeWarehouseByBill() {
		salebillWarehouses.clear();
		rejectbillWarehouses.clear();
		orderbillWarehouses.clear();
		rejectorderbillWarehouses.clear();
		movebillWarehouses.clear();
		queryWarehouses.clear();
		inventorybillWarehouses.clear();
		loanBill.clear();
		backBill.clear();
	}

	/**
	 * Every public getter runs this, so the lists are rebuilt from the user cache on each call. A
	 * list returned earlier is the same object that gets cleared and refilled on the next call.
	 */
	private void loadWarehouseOnOffline() {
		if (warehouseList == null) {
			warehouseList = new ArrayList<Warehouse>();
		}
		warehouseList.clear();
		if (getInstance().getCachedUserWarehouse() != null)
			warehouseList.addAll(getInstance().getCachedUserWarehouse());
		// If the cache yields nothing, the lists are replaced by unfiltered database loads. The
		// inventory, loan and back lists are not reassigned in this branch and keep their earlier
		// contents.
		if (warehouseList.isEmpty()) {
			warehouseList = warehouseDao.loadAll((byte) 0);
			salebillWarehouses = warehouseDao.loadAll((byte) 0);
			rejectbillWarehouses = warehouseDao.loadAll((byte) 0);
			orderbillWarehouses = warehouseDao.loadAll((byte) 0);
			rejectorderbillWarehouses = warehouseDao.loadAll((byte) 0);
			movebillWarehouses = warehouseDao.loadAll((byte) 0);
			queryWarehouses = warehouseDao.loadAll((byte) 0);
		} else {
			// Clearing has to come before refilling. Otherwise each getter call would append the
			// same warehouses again.
			removeWarehouseByBill();
			addWarehouseByBill();
		}
	}

	private void loadWarehouseOnError() {
		loadWarehouseOnOffline();
	}

	public List<Warehouse> getMovebillWarehouses() {
		loadWarehouseOnError();
		return movebillWarehouses;
	}

	public List<Warehouse> getRejectbillWarehouses() {
		loadWarehouseOnError();
		return rejectbillWarehouses;
	}

	public List<Warehouse> getRejectorderbillWarehouses() {
		loadWarehouseOnError();
		return rejectorderbillWarehouses;
	}

	public List<Warehouse> getSalebillWarehouses() {
		loadWarehouseOnError();
		return salebillWarehouses;
	}

	public List<Warehouse> getInventoryWarehouses() {
		loadWarehouseOnError();
		return inventorybillWarehouses;
	}

	public List<Warehouse> getOrderbillWarehouses() {
		loadWarehouseOnError();
		return orderbillWarehouses;
	}

	public List<Warehouse> getWarehouseList() {
		loadWarehouseOnError();
		return warehouseList;
	}

	public List<Warehouse> getQueryWarehouses() {
		loadWarehouseOnError();
		return queryWarehouses;
	}

	/**
	 * Purchase orders use the query list, that is, warehouses with any of bits 1 to 8 set.
	 */
	public List<Warehouse> getPurchaseOrderWarehouses() {
		loadWarehouseOnError();
		return queryWarehouses;
	}

	public List<Warehouse> getBackBillWarehouse() {
		loadWarehouseOnError();
		return backBill;
	}

	public List<Warehouse> getLoanBillWarehouse() {
		loadWarehouseOnError();
		return loanBill;
	}

	/**
	 * Returns null when the bill type maps to no list or no warehouse has this id. UNSIGN_ORDER
	 * uses the same list as NORMAL.
	 */
	public Warehouse getWarehouse(Long warehouseId, int billType) {
		loadWarehouseOnError();
		List<Warehouse> warehouses = null;
		
		if (billType == Constants.BillType.NORMAL.getValue())
		    warehouses = salebillWarehouses;
		
		if (billType == Constants.BillType.UNSIGN_ORDER.getValue())
        {
            warehouses = salebillWarehouses;
        }
		
		if (billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue())
			warehouses = orderbillWarehouses;
		if (billType == Constants.BillType.LOAN_BILL.getValue())
		{
			warehouses = loanBill;
			
		}
		if (billType == Constants.BillType.BACK_BILL.getValue())
			 warehouses = backBill;
		if (billType == Constants.BillType.REJECTED_ORDER.getValue())
			warehouses = rejectorderbillWarehouses;
		if (billType == Constants.BillType.REJECTED.getValue())
			warehouses = rejectbillWarehouses;
		if (billType == Constants.BillType.MOVE.getValue())
			warehouses = movebillWarehouses;
		// The comparison uses equals on the warehouse id, so a null warehouseId never matches.
		if (warehouses != null) {
			for (Warehouse warehouse : warehouses) {
				if (warehouse.getId().equals(warehouseId))
					return warehouse;
			}
		}
		return null;
	}
	/***
	 * 获取某种类型的车仓列表
	 */
	List<Warehouse> getWareCarList(int billType){
		// A bill type not listed below leaves the initial empty list, so the result is empty. Only
		// type 1 is kept.
		loadWarehouseOnError();
		List<Warehouse> warehouses = new ArrayList<Warehouse>();
		List<Warehouse> result = new ArrayList<Warehouse>();
		if (billType == Constants.BillType.NORMAL.getValue())
		    warehouses = salebillWarehouses;
		if (billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue())
			warehouses = orderbillWarehouses;
		if (billType == Constants.BillType.REJECTED_ORDER.getValue())
			warehouses = rejectorderbillWarehouses;
		if (billType == Constants.BillType.REJECTED.getValue())
			warehouses = rejectbillWarehouses;
		if (billType == Constants.BillType.MOVE.getValue())
			warehouses = movebillWarehouses;
		if (warehouses != null && !warehouses.isEmpty()) {
			for (Warehouse warehouse : warehouses) {
				if (warehouse.getType() == 1) {
					result.add(warehouse) ;
				}
			}
		}
		return result;
	}
	/***
	 * 获取某种类型的非车仓列表
	 */
	List<Warehouse> getNoWareCarList(int billType){
		loadWarehouseOnError();
		List<Warehouse> warehouses = new ArrayList<Warehouse>();
		List<Warehouse> result = new ArrayList<Warehouse>();
		if (billType == Constants.BillType.NORMAL.getValue())
		    warehouses = salebillWarehouses;
		if (billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue())
			warehouses = orderbillWarehouses;
		if (billType == Constants.BillType.REJECTED_ORDER.getValue())
			warehouses = rejectorderbillWarehouses;
		if (billType == Constants.BillType.REJECTED.getValue())
			warehouses = rejectbillWarehouses;
		if (billType == Constants.BillType.MOVE.getValue())
			warehouses = movebillWarehouses;
		if (warehouses != null && !warehouses.isEmpty()) {
			for (Warehouse warehouse : warehouses) {
				// A null type counts as 0 and so is kept.
				int tpye = warehouse.getType() == null?0:warehouse.getType();
				if (tpye != 1 && tpye != 4) {//不添加类型为1和4的仓库
					result.add(warehouse) ;
				}
			}
		}
		return result;
	}
	
	/**
	 * billOperType is a bit mask with one bit per bill kind, and a value of zero or less matches
	 * nothing. For example, 6 matches the reject (2) and order (4) lists and the query list, but
	 * not the sale list.
	 */
	private boolean isWarehouse(int billOper, Warehouse warehouse) {
		if(warehouse.getBillOperType() <= 0) return false;
		// 31 is not used as a mask here. A warehouse counts for queries if any of bits 1, 2, 4 or
		// 8 is set; bit 16 (move) alone does not qualify.
		if(billOper == 31) { // Query
			return (warehouse.getBillOperType() & 1) == 1
					|| (warehouse.getBillOperType() & 2) == 2
					|| (warehouse.getBillOperType() & 4) == 4
					|| (warehouse.getBillOperType() & 8) == 8;
		} else {
			return (warehouse.getBillOperType() & billOper) == billOper;
		}
	}

	/**
	 * Any approveFlag other than 1, including the parse default of 0, gives the unaudited state.
	 */
	private void doSetState(SaleBill bill) throws Exception {
		if (bill.getApproveFlag() == 1)
			bill.setState(Constants.BillState.SERVER_AUDIT.getValue());
		else
			bill.setState(Constants.BillState.SERVER_UNAUDIT.getValue());

	}

	private void doSetPayInfo(SaleBill bill) throws Exception {
		// Each account id that is set and not -1 takes the first free payment slot, in the order
		// cash, bank, prepay, other. With three or more such accounts, each later one overwrites
		// slot 2.
		if (bill.getCashAccountId() != null && bill.getCashAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getCashAmount());
				bill.setPay1AccountId(bill.getCashAccountId());

				bill.setPay1AccountType("c");
			} else {
				bill.setPay2Amount(bill.getCashAmount());
				bill.setPay2AccountId(bill.getCashAccountId());

				bill.setPay2AccountType("c");
			}
		}
		if (bill.getBankAccountId() != null && bill.getBankAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getBankAmount());
				bill.setPay1AccountId(bill.getBankAccountId());

				bill.setPay1AccountType("b");
			} else {
				bill.setPay2Amount(bill.getBankAmount());
				bill.setPay2AccountId(bill.getBankAccountId());

				bill.setPay2AccountType("b");
			}
		}
		if (bill.getPrepayAccountId() != null
				&& bill.getPrepayAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getPrepayAmount());
				bill.setPay1AccountId(bill.getPrepayAccountId());
				bill.setPay1AccountType("pp");
			} else {
				bill.setPay2Amount(bill.getPrepayAmount());
				bill.setPay2AccountId(bill.getPrepayAccountId());
				bill.setPay2AccountType("pp");
			}
		}
		if (bill.getOtherAccountId() != null && bill.getOtherAccountId() != -1l) {
			if (bill.getPay1Amount() == null) {
				bill.setPay1Amount(bill.getOtherAmount());
				bill.setPay1AccountId(bill.getOtherAccountId());
				bill.setPay1AccountType("o");
			} else {
				bill.setPay2Amount(bill.getOtherAmount());
				bill.setPay2AccountId(bill.getOtherAccountId());
				bill.setPay2AccountType("o");
			}
		}

		// The letter codes set above stay only when the account is not found. A loaded account
		// replaces them with its own type, and its name replaces the empty default.
		Account account = accountDao.load(bill.getPay1AccountId());
		bill.setPay1AccountName("");
		if (account != null) {
			bill.setPay1AccountName(account.getName());
			bill.setPay1AccountType(account.getType());
		}

		Account account2 = accountDao.load(bill.getPay2AccountId());
		bill.setPay2AccountName("");
		if (account2 != null) {
			bill.setPay2AccountName(account2.getName());
			bill.setPay2AccountType(account2.getType());
		}

	}

	/**
	 * With org.json, getJSONObject and getJSONArray throw when the key is absent, so "bill" and
	 * "bill.details" must both be present. An empty details array gives an empty detail list.
	 */
	private SaleBill parsePaidBillResult(JSONObject resultObj) throws Exception {
		JSONObject billObj = resultObj.getJSONObject("bill");
		SaleBill saleBill = new SaleBill();
		saleBill.setCarId(JsonUtils.getLong(billObj, "carId"));
		saleBill.setCarName(JsonUtils.getString(billObj, "carName", ""));
		saleBill.setIsCalStock(JsonUtils.getInt(billObj, "isCalStock", -1));
		saleBill.setId(JsonUtils.getLong(billObj, "id"));
		saleBill.setBillNo(JsonUtils.getString(billObj, "billNo", ""));
		saleBill.setUuid(JsonUtils.getString(billObj, "uuid", null));
		saleBill.setOperTime(JsonUtils.getString(billObj, "operTime", ""));
		saleBill.setOperId(JsonUtils.getLong(billObj, "operId"));
		saleBill.setRemark(JsonUtils.getString(billObj, "remark", ""));
		saleBill.setConsumerId(JsonUtils.getLong(billObj, "consumerId"));
		saleBill.setConsumerName(JsonUtils.getString(billObj, "consumerName", ""));
		saleBill.setSettleConsumerId(JsonUtils.getLong(billObj, "settleConsumerId"));
		saleBill.setSettleConsumerName(JsonUtils.getString(billObj, "settleConsumerName", ""));
		// If consumerId is missing, settleConsumerId is used instead, and an empty consumerName is
		// filled from settleConsumerName.
		if (saleBill.getConsumerId() == null){
			saleBill.setConsumerId(saleBill.getSettleConsumerId());
		}
		if (StringUtils.isEmpty(saleBill.getConsumerName())) {
			saleBill.setConsumerName(saleBill.getSettleConsumerName());
		}
		saleBill.setWarehouseName(JsonUtils.getString(billObj, "warehouseName",
				""));
		saleBill.setWarehouseId(JsonUtils.getLong(billObj, "warehouseId"));
		saleBill.setTotalAmount(JsonUtils.getDouble(billObj, "totalAmount"));
		saleBill.setNowPaidAmount(JsonUtils
				.getDouble(billObj, "nowPaidAmount"));
		saleBill.setNowDiscountAmount(JsonUtils.getDouble(billObj,
				"nowDiscountAmount"));
		
		saleBill.setNowLeftAmount(JsonUtils.getDouble(
				billObj, "nowLeftAmount"));
		saleBill.setPreOrderAmount(JsonUtils.getDouble(
				billObj, "preOrderAmount"));
		saleBill.setLeftAmount(JsonUtils.getDouble(billObj, "leftAmount"));

		
		
		saleBill.setWorkOperId(JsonUtils.getLong(billObj, "workOperId"));
		saleBill.setWorkOperName(JsonUtils.getString(billObj, "workOperName",
				null));
		saleBill.setWorkOperPhone(JsonUtils.getString(billObj, "workOperPhone",
				null));
		saleBill.setCashAccountId(JsonUtils.getLong(billObj, "cashAccountId"));
		saleBill.setCashAmount(JsonUtils.getDouble(billObj, "cashAmount"));
		saleBill.setOtherAccountId(JsonUtils.getLong(billObj, "otherAccountId"));
		saleBill.setOtherAmount(JsonUtils.getDouble(billObj, "otherAmount"));
		saleBill.setBankAccountId(JsonUtils.getLong(billObj, "bankAccountId"));
		saleBill.setBankAmount(JsonUtils.getDouble(billObj, "bankAmount"));
		saleBill.setPrepayAmount(JsonUtils.getDouble(billObj, "prepayAmount"));
		saleBill.setPrepayAccountId(JsonUtils.getLong(billObj,
				"prepayAccountId"));

		saleBill.setApproveFlag(JsonUtils.getInt(billObj, "approveFlag", 0));
		saleBill.setWorkTime(JsonUtils.getString(billObj, "workTime", null));
		saleBill.setDeptidForPaid(JsonUtils.getLong(billObj, "deptid"));
		saleBill.setSubmitTime(JsonUtils.getString(billObj, "submitTime", null));

		saleBill.setRedFlag(JsonUtils.getInt(billObj, "redFlag", 0));

		saleBill.setOrigLeftAmount(JsonUtils.getDouble(billObj,
				"origLeftAmount"));
		saleBill.setOrigDiscountAmount(JsonUtils.getDouble(billObj,
				"origDiscountAmount"));
		saleBill.setOrigPaidAmount(JsonUtils.getDouble(billObj,
				"origPaidAmount"));
		saleBill.setOrigTotalAmount(JsonUtils.getDouble(billObj,
				"origTotalAmount"));

		// This must run after approveFlag is read above, because the state depends on it.
		doSetState(saleBill);

		List<ConsumerPaidBillDetail> list = new ArrayList<ConsumerPaidBillDetail>();
		// The list is attached before it is filled, so the bill ends up holding every detail added
		// below.
		saleBill.setPaidBillDetails(list);
		JSONArray detailArr = billObj.getJSONArray("details");
		if (detailArr != null && detailArr.length() > 0) {
			for (int i = 0; i < detailArr.length(); i++) {
				JSONObject obj = detailArr.getJSONObject(i);
				ConsumerPaidBillDetail detail = new ConsumerPaidBillDetail();
				detail.setId(JsonUtils.getLong(obj, "id"));
				detail.setCid(JsonUtils.getLong(obj, "cid"));
				detail.setShowBillid(JsonUtils.getString(obj, "saleBillNo", ""));
				detail.setBillNo(JsonUtils.getString(obj, "billNo", null));
				detail.setBillId(JsonUtils.getLong(obj, "billId"));
				detail.setBillDate(JsonUtils.getString(obj, "workTime", null));
				detail.setOrderBillId(JsonUtils.getLong(obj, "saleOrderBillId"));
				detail.setOrderBillNo(JsonUtils.getString(obj, "saleOrderBillNo",
						""));
				detail.setOrigTotalAmount(JsonUtils.getDouble(obj,
						"origTotalAmount"));
				detail.setOrigLeftAmount(JsonUtils.getDouble(obj,
						"origLeftAmount"));
				detail.setOrigDiscountAmount(JsonUtils.getDouble(obj,
						"origDiscountAmount"));
				detail.setOrigPaidAmount(JsonUtils.getDouble(obj,
						"origPaidAmount"));
				detail.setNowPaidAmount(JsonUtils.getDouble(obj,
						"nowPaidAmount"));
				detail.setNowDiscountAmount(JsonUtils.getDouble(obj,
						"nowDiscountAmount"));
				detail.setLeftAmount(JsonUtils.getDouble(obj, "leftAmount"));
				// Both fields start from the same server leftAmount.
				detail.setLeftAmount2(JsonUtils.getDouble(obj, "leftAmount"));
				detail.setSaleBillType(JsonUtils.getInt(obj, "saleBillType", -1));
				detail.setSaleBillId(JsonUtils.getLong(obj, "saleBillId"));
				detail.setSaleBillNo(JsonUtils.getString(obj, "saleBillNo", null));
				// The order bill type comes from the sale bill number. A sale bill maps to ORDER
				// and a rejected bill maps to REJECTED_ORDER; any other type leaves it unset.
				int billType = Constants.getBillTypeInt(detail.getSaleBillNo());
				if (billType == Constants.BillType.NORMAL.getValue()) {
					detail.setOrderBillType(Constants.BillType.ORDER.getValue());
				} else if (billType == Constants.BillType.REJECTED.getValue()) {
					detail.setOrderBillType(Constants.BillType.REJECTED_ORDER
							.getValue());
				}

				detail.setRemark(JsonUtils.getString(obj, "remark", ""));
				detail.setSeq(JsonUtils.getInt(obj, "seq", -1));
				detail.setConsumerId(JsonUtils.getLong(obj, "consumerId"));
				detail.setWorkTime(JsonUtils.getString(obj, "workTime", null));
				list.add(detail);
			}
		}

		return saleBill;
	}

}
