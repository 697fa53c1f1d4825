package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.CompanyConfig;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

	@BindView(R.id.navbar_left_btn) TextView navbar_left_btn;

	private SaleBill saleBill;

	private List<SaleBillDetail> listSaleBillDetails;

	private SaleBillAdaptor adapter;

	private int billType = -1;
	private int intentType= -1;


	TextView seCustomer, tvSelectck;
	private boolean isSupportModify = true; // 是否支持单据修改.

	private Gson gson;

	private boolean isFirstTip = true;

	private SaleBillDao saleBillDao;

	List<OrderGoods> preOrderStockListForBigConsumer = null;

	private Map billStatus =new HashMap();
	private String typeChain;
	private ConsumerDao consumerDao;
	private TitlePopup titlePopup;

	private String addGoodsSource = null;
	private String addGoodsSourceId = null;

	/**
	 * Works on a clone so the changes below stay off the caller's bill; if cloning fails, the
	 * passed bill itself is changed. A non-zero saleBillId means it was already transformed, so
	 * the jump is refused.
	 */
	public static void jumpToTransformOrder(Context context, SaleBill transformSaleBill, int billType) {

		SaleBill tmpSaleBill = null;
		try {
			tmpSaleBill = transformSaleBill.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("转单 clone saleBill error. e=" + e.getStackTrace());
		}
		if (tmpSaleBill != null) transformSaleBill = tmpSaleBill;

		if (transformSaleBill.getSaleBillId() != null && transformSaleBill.getSaleBillId() != 0) {
			ToastUtils.showShort("该订单已转，不可再次转单");
			return;
		}
		User user = AppCache.getInstance().getUser();
		// The deliverer is filled in only when the bill has none and the current user's duty
		// string contains "2"; otherwise it stays empty.
		if (TextUtils.isEmpty(transformSaleBill.getDeliverName())) {
			String duty = user.getDuty();
			if (!TextUtils.isEmpty(duty) && duty.contains("2")) {
				transformSaleBill.setDeliverName(user.getRealname());
				transformSaleBill.setDeliverId(user.getId());
			}
		}
		transformSaleBill.setOperTime(Utils.parseDate2(new Date()));

		Intent intent = new Intent(context, SaleBillActivity.class);

		// 转单类型为营销单或退货单.
		int billtype = billType == Constants.BillType.ORDER.getValue() ? Constants.BillType.NORMAL.getValue() : Constants.BillType.REJECTED.getValue();
		transformSaleBill.setPay1AccountName(null);//清空支付账户
		// The activity opens only if copyOnUnSignOrder accepts the bill; otherwise nothing
		// happens.
		if (SaleBillService.getInstance().copyOnUnSignOrder(transformSaleBill, billtype)) {
			// 订单.
			intent.putExtra("billTypeOther", Constants.BillType.UNSIGN_ORDER.getValue());
			// 营销单或退货单.
			intent.putExtra("billType", billtype);
			// 不签单数据, 用于解析带出.
			intent.putExtra("otherSaleBill", transformSaleBill);

			intent.putExtra("intentType", Constants.IntentType.TransformOrder.getValue());
			context.startActivity(intent);
		}
	}
	private void addRemarkMenu() {
		if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_add_remark), R.drawable.icon_item_remark));
		}
	}
	/**
	 * Only the last item is checked, so a print item elsewhere in the popup is not detected as a
	 * duplicate.
	 */
	private void addPrintMenu() {
		int size = titlePopup.getItemCount();
		if (size > 0) {
			if (!getString(R.string.text_print).equals(titlePopup.getAction(size - 1).mTitle)) {
				titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
			}
		} else {
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
		}
	}
    private void addRemotePrintMenu() {
        if (!isDraftBill() && CommonService.isOpenRemotePrint()) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print_remote), R.drawable.icon_item_print_remote));
        }
    }
	private void addTicketPassMenu() {
		CompanyConfig config=  AppCache.getInstance().getCompanyConfig();
		if(config !=null && config.isOpenTicketon() ){
			//判断是否是营销单
			if(isBillSummary() && titlePopup != null) {
				titlePopup.addAction(new ActionItem(this, getString(R.string.ticket_pass), R.drawable.ticket_pass));
			}
		}
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 only re-checks the push button after a 500 ms delay and skips all other
		// result handling.
		if (requestCode == 101) {
			// 获取推送需要的设置.
			navbar_left_btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					// PUSH按钮是否显示.
					doWhetherShowPush(saleBill.getConsumerId());
				}
			}, 500);
			return;
		}
		if (data != null) {
			//更换客户
			if (1001 == requestCode && resultCode == 1002) {
				boolean needClear = data.getBooleanExtra("needClear", false); //商品交叉品种校验处理
				// Lines are re-validated against the new consumer only when needClear is set and
				// lines exist. Otherwise the consumer is switched at once.
				if (needClear && !listSaleBillDetails.isEmpty()) {//判断需不需要清空重选
					// 获取选择的客户ID.
					Long consumerId=Utils.parseLong(data.getStringExtra("id"));
					String docType = BillService.getInstance().getDocTypeFromBillType(billType);
					BillService.getInstance().showDialogOnChangeConsumer(consumerId,getPriceType(),docType,listSaleBillDetails,adapter, new MyHandler(){

						@Override
						public void onHandleMessage(Message msg) {
							switch (msg.what){
								case 6000: // 改变客户 成功
								case 6002: // 查询新单价成功可能有变化
									handleOnChangeConsumer(data);
									// 修改数据
									SaleBillService.getInstance().updateSaleBillDetailList(listSaleBillDetails);
									doClearOnConsumerChange();
									break;
								// The consumer is not changed here, so the bill keeps its old
								// consumer and prices.
								case 6001: // 查询新单价发生错误存在可能有变化的价格，暂不允许确认更换客户
									showToast(R.string.error_changeConsumer_refreshPrice);
									break;
								default:
									break;
							}
						}
					}, SaleBillActivity.this, new BillService.SpecialGoodsDealTask() {
						@Override
						public boolean bindSpecialGoodsToDetails(SaleBillDetail detail, Goods.SpecialPriceBean sp) {
							// Returning false leaves special prices unbound on return bills.
							if (billType == Constants.BillType.REJECTED.getValue()) return false;
							insertNewSpecialPricePromotion(detail,sp);
							return true;
						}
					});
				} else {//不需要重选品种，直接用新客户
					handleOnChangeConsumer(data);
				}
			}
		}

		// Refreshes the shared stock-check snapshot after a possible consumer change and before
		// goods are added.
		initUnApproveDetailS();
		if (data != null) {
			// 添加商品.
			if (1003 == requestCode && resultCode == 1018) {
				LoadCache();
				// 有返回结果
				String json = data.getStringExtra("json");
				typeChain = data.getStringExtra("typeChain");
				// 先更新原始数据，然后再添加商品
				List<Goods> materialGoodsList = gson.fromJson(json, new TypeToken<List<Goods>>() {
				}.getType());
				initAddGoodsDialogForOrder(materialGoodsList);
				createSaleBill();
			}
			// 选赠品.
			if (1003 == requestCode && resultCode == 1015) {
				LoadCache();
				// The gift list is taken once and the shared slot cleared, so a later result
				// cannot add the same gifts again.
				List<Object> gifts = AppCache.tmpList;
				// 清空
				AppCache.tmpList = null;

				initAddGoodsDialogForPresentDialog(gifts);
				createSaleBill();
			}
		}
		// 处理返回的已选键值对.
		if (29999 == resultCode) {
			String selectedIdJson = data.getStringExtra("selectedIdJson");
			String selectMenu= (String)billStatus.get(Constants.Bill.STATUS_MENU_SELECTED);
			if(StringUtils.isNotEmpty(selectMenu) &&getString(R.string.text_pay_new).equals(selectMenu)){
				load_payNew(selectedIdJson);//返回新的付款方式
			}
		}
		// 扫描
		if (CameraHelper.isScanResult(requestCode, resultCode)) {
			String scanResult = CameraHelper.getScanResult(data);
			if (scanResult != null) {
				// The bill must exist before scanned goods are added to it.
				createSaleBill();
				searchGoodsByScan(scanResult);
			}
		}
		doLoadTotalquantity();
		if(requestCode == 153){
			if (resultCode == 16 || resultCode == 32 ||resultCode == 48){
				autoPrintAndFinish();
			}
		}else if (requestCode == 10001) {
            //去结算成功后,查询结算中的金额
            doGetAccountMoney(false);
		}


	}

    /**
     * A draft has no serid (null or 0) and is not an unsigned or transformed order.
     */
    private boolean isDraftBill() {
        return saleBill != null && (saleBill.getSerid() == null || saleBill.getSerid() == 0) && !isUnSignOrTransformOrder();
    }

	private void initBillWorkInfo() {
		View viewById = findViewById(R.id.ll_bill_worker);
		if (viewById == null) {
			return;
		}
		if (isDraftBill()) {
			viewById.setVisibility(View.VISIBLE);
			Long workOperId = saleBill.getWorkOperId();
			// The worker row is shown only on a draft whose locked worker is someone other than
			// the current user.
			if (workOperId == null || workOperId == 0) {
				//未去锁定业务员.
				viewById.setVisibility(View.GONE);
				return;
			}

			User user = AppCache.getInstance().getUser();
			if (!workOperId.equals(user.getId())) {
				//锁定的业务员不是当前业务员.
				String workOperName = saleBill.getWorkOperName();
				TextView tv_bill_worker_info = findViewById(R.id.tv_bill_worker_info);
				tv_bill_worker_info.setText("业务员:" + workOperName);
				findViewById(R.id.tv_bill_worker_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//清除锁定业务员.
						ToastUtils.showLong("修改成功");
						// Clearing the lock is saved at once, and the label then shows the current
						// user.
						saleBill.setWorkOperId(null);
						saleBill.setWorkOperName(null);
						insertOrReplaceSaleBill();
						tv_bill_worker_info.setText("业务员:" + user.getRealname());
					}
				});
			} else {
				viewById.setVisibility(View.GONE);
			}
		} else {
			//不是草稿单,就隐藏起来.
			viewById.setVisibility(View.GONE);
		}
	}

	/**
	 * 当更改了客户跟新
	 * 
	 * @param data
	 */
	private synchronized void handleOnChangeConsumer(Intent data) {
		// 获取选择的客户ID.
		String id = data.getStringExtra("id");
		String name = data.getStringExtra("name");

		printOpLog("change new consumer->name:" + name + ",id:" + id);

		seCustomer.setTag(id);
		seCustomer.setText(name);
        // 获取结算客户ID
        String settleId = data.getStringExtra("settleId");
        String settleName = data.getStringExtra("settleName");
		//刷新结算客户信息
		refreshSettleConsumerInfo(Utils.parseLong(settleId), settleName);
        printOpLog("用户选择的客户对应的settleId:" + settleId + " settleName:" + settleName);

		// 获取客户锁定量.
		getConsumerPreOrder();
		// 获取赠品.
		getPresentGoodsData();
		doGetAccountMoney(false);
		// 获取客户账户信息,可用量.
		getConsumerLoanLeftAmount();
		// 提示客户备注信息.
		alertConsumerShowRemark();
		// 重新生成营销单.
		LoadCache();
		createSaleBill();
		SaleBillService.getInstance().updateSaleBillUuid(saleBill);
		insertOrReplaceSaleBill();
		// 根据店铺所配置的付款方式进行处理
		setSettleMethodOnChangeConsumer();

		//去除push事件.
		if(titlePopup.getAction(getString(R.string.text_push)) !=null ){
			titlePopup.removeAction(titlePopup.getAction(getString(R.string.text_push)));
		}
		if(navbar_left_btn.getVisibility() == View.VISIBLE) {
			navbar_left_btn.setVisibility(View.GONE);
		}
		if(RightManger.getInstance(this).hasPushRight(true)) {
			doWhetherShowPush(getConsumerId());
		}
	}
	/**
	 * 提示信息
	 */
	private void alertConsumerShowRemark() {
		// 草稿的时候,才提示
		if (saleBill == null || saleBill.getState().equals(Constants.BillState.DRAFT.getValue())) {
			// 客户id
			long consumerId = getConsumerId();

			// 根据客户id,获取客户信息
			Consumer consumer = consumerDao.load(consumerId);
			if (consumer != null) {
				// 只要是切换客户,第一次不提示.
				if(!isFirstTip){
					showToast(consumer.getShowRemark());
				}
			}
			isFirstTip = false;
		}
	}

	/**
	 *  赠品（仅适用于大客户), 从客户预定单中获取商品的预定可退库存单据明细对应的数量和预定单id
	 * @param goods
	 * @return
	 */
	private OrderGoods getGoodsPreOrderStock(Goods goods){

		Long id, preOrderBillDetailId, preOrderBillId;
		preOrderBillDetailId = goods.getPreOrderBillDetailId();
		preOrderBillId = goods.getPreOrderBillId();
		id = goods.getId();

		// When parentState equals 2, the parent's id is matched instead of the goods' own id.
		if (goods.getParentState() != null && goods.getParentState().equals(2)) {
			id = goods.getParentId();
		}

		// Returns null if any key is missing or no reserved line matches all three ids; the first
		// match wins.
		if (preOrderBillDetailId == null || id == null || preOrderBillId == null) return null;

		OrderGoods tempOrderGoodsStock = null;

		if (preOrderStockListForBigConsumer != null && preOrderStockListForBigConsumer.size() > 0) {

			for (OrderGoods item : preOrderStockListForBigConsumer) {

				if (item.getPreOrderBillDetailId().equals(preOrderBillDetailId)
						&& item.getPreOrderBillId().equals(preOrderBillId)
						&& item.getGoodsId().equals(id)) {

					tempOrderGoodsStock = item;

					break;
				}
			}
		}

		return tempOrderGoodsStock;
	}

	/**
	 * Goods ids must match. Production dates are compared only when both sides have one; otherwise
	 * the id match is enough.
	 */
	private boolean isEquals(GoodsStock goodsStock, SaleBillDetail saleBillDetail) {
		if (goodsStock.getGoodsId() == null || saleBillDetail.getGoodsId() == null) {
			return false;
		}

		if (goodsStock.getGoodsId().longValue() != saleBillDetail.getGoodsId().longValue()) {
			return false;

		}

		if (goodsStock.getProductionDate() != null && saleBillDetail.getProductionDate() != null) {
			return goodsStock.getProductionDate().equals(saleBillDetail.getProductionDate());
		}

		return true;
	}

	/**
	 *  请求服务器,用于判断库存是否够,数据不能完全被剩余库存覆盖
	 */
	@SuppressLint("HandlerLeak")
	public void preCheckStock(){
		//退货单不判断
		if (billType == Constants.BillType.REJECTED.getValue()) {
			return;
		}

		if (saleBill == null) return ;

		if (!isSupportModify) {
			return ;
		}
		if(listSaleBillDetails == null || listSaleBillDetails.isEmpty()){
			return ;
		}
		boolean isNegativeStock = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());

		//若负库存运营开关关闭, 则不添加超卖标记
		if(!isNegativeStock) {
			//负库存关闭,去除超卖标记
			for(SaleBillDetail item : listSaleBillDetails) {
				if(item.isOverStock()) {
					item.setOverStock(false);
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}

		// An empty mcode is sent when no warehouse tag is set.
		String mcode = "";
		if (tvSelectck.getTag() != null) {
			mcode = tvSelectck.getTag().toString();
		}

		// 更新单据明细
		initUnApproveDetailS();
		GoodsStockReq goodsStockReq = SaleBillService.getInstance().createGoodsStockReq(mcode, DataValue.UNAPPROVE_BILLDETAILS,billType == Constants.BillType.ORDER.getValue());
		//goods为空表示无数据可校验库存,不调用接口
		if (goodsStockReq.getGoods().isEmpty()) {
			return;
		}
		CommonService.getInstance().getGoodsStock(new CommonHandler(billType) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 14:
					@SuppressWarnings("unchecked")
					List<GoodsStock> stockList = (List<GoodsStock>) msg.obj;
					if (stockList == null || stockList.isEmpty()) {
						return;
					}
					Map<String, Double> stockMap = SaleBillService.transStockToMap(stockList);
					Map<String, Double> billMap = SaleBillService.transSaleBillDetailToMap(listSaleBillDetails);

					for (SaleBillDetail detail : listSaleBillDetails) {
						if (detail.getGoodsId() == null) continue;
						// 退货商品不校验库存
						if (detail.getGoodState() != null &&
								detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
							continue;
						}
						// 超卖校验
						String key = SaleBillService.getKeyByIdAndDate(detail.getGoodsId(), detail.getProductionDate());
						// Goods that the server did not report are never marked over-stock.
						if (!stockMap.containsKey(key)) {//不对超卖进行处理.
							detail.setOverStock(false);
							continue;
						}
						Double stockQty = stockMap.get(key);
						Double billQty = billMap.get(key);
						// Zero or missing stock marks the line over-stock, whatever its quantity.
						if (stockQty == null || stockQty == 0) {//库存为空或为0,标记超卖.
							detail.setOverStock(true);
							continue;
						}
						// With no bill quantity for the key, the previous flag is kept.
						if (billQty == null) continue;
						// Example: stock 5.0 against a bill quantity of 6.0 marks the line; 6.0
						// against 6.0 does not.
						detail.setOverStock(NumberUtils.compareDouble(stockQty, billQty) < 0);
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// Drops any queued duplicate of this message so it is not handled twice.
				removeMessages(msg.what, msg.obj);
			}
		}, goodsStockReq, saleBill.getOrderBillId(),intentType, billType);
	}

	/**
	 * 校验库存
	 */
	@SuppressLint("HandlerLeak")
	private void validateStock() {

		// 选择的仓库的mcode
		String mcode = "";
		if (tvSelectck.getTag() != null) {
			mcode = tvSelectck.getTag().toString();
		}

		// An empty bill is saved without a stock check.
		if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
			save();
			return;
		}
		// 校验单据中的忌口数据.
		if (!checkTastesInCloud()) {
			return;
		}

		// 更新单据明细
		initUnApproveDetailS();
		GoodsStockReq goodsStockReq = SaleBillService.getInstance().createGoodsStockReq(mcode,
				DataValue.UNAPPROVE_BILLDETAILS, billType == Constants.BillType.ORDER.getValue());
		//goods为空表示无数据可校验库存,不调用接口
		if (goodsStockReq.getGoods().isEmpty()) {
			save();
			return;
		}
		showProgressDialog();
		CommonService.getInstance().getGoodsStock(new CommonHandler(billType) {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first, so every branch below leaves the dialog closed.
				dismissProgressDialog();
				switch (msg.what) {
				case 14:
					@SuppressWarnings("unchecked")
					List<GoodsStock> stockList = (List<GoodsStock>) msg.obj;

					if (stockList != null && !stockList.isEmpty()) {

						// 判断是否超卖
						boolean isOverStock = SaleBillService.getInstance().isOverStock(stockList, getWarehouseId(), billType);
						// An over-stock result never saves; it marks the affected lines instead.
						if (isOverStock) {
							// 库存数量不允许
							showOverStockDialog();
							break;
						} else {
							// 库存数量够，生成单据
							save();
							break;
						}
					} else {
						// 直接保存
						save();
					}
					break;
				// With negative stock on, the bill is not saved here and only a toast is shown;
				// with it off, the bill is saved without the check.
				case Integer.MIN_VALUE:
					boolean isNegativeStock = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());

					if(isNegativeStock) {
						// 弹窗提示
						showToast(R.string.net_error_not_support_offine_commit_bill, true);
					} else {
						save();
					}

					break;
				// Same rule as above, but the server's own message is shown when it has one.
				case 15:
					boolean isNegativeStock2 = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());
					
					if(isNegativeStock2) {
						// 错误信息存在bundle中.
						Bundle data = msg.getData();
						if (data != null && StringUtils.isNotEmpty(data.getString("info"))) {
							String str = data.getString("info");
							showToast(str);
						}
					} else {
						save();
					}

					break;
				// Any other result saves without blocking.
				default:
					save();
					break;
				}
				removeMessages(msg.what, msg.obj);
			}
		}, goodsStockReq, saleBill.getOrderBillId(),intentType, billType);

	}

	/**
	 * 超卖弹窗
	 */
	private void showOverStockDialog() {
		if (isFinishing()) return;
		// 弹窗提示
		showToast(R.string.tips_some_goods_no_stock);

		// 给列表中商品增加超卖的标识，商品列表进行刷新
		preCheckStock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideKeyboardOnListScrolling();
		// A draft that has moved on in the database is no longer editable here, so the screen
		// closes.
		if (isBillStateError()) {
			//已经上传提交,不能进行修改.
			finish();
			return;
		}

		// Goods picked on another screen are added once. submitGoods is cleared below even when it
		// was empty, so they are never added twice.
		if(DataValue.submitGoods != null){
			createSaleBill();
			printOpLog("添加商品->" + saleBill.getBillNo() + ",一次添加:" + DataValue.submitGoods.size());
			for (Goods goods : DataValue.submitGoods) {
				doAddGoodNew(goods,false);
			}

			//记录添加商品
			addDetailTracking(addGoodsSource, addGoodsSourceId, Utils.getDateTime(), DataValue.submitGoods.size());
			//reset tracking params
			addGoodsSource = null;
			addGoodsSourceId = null;

			doLoadMaterialGoodsPrice();
			countAmmount();
			insertOrReplaceSaleBill();
			// 统计商品总数
			doLoadTotalquantity();
			// 滚动到列表底部
			scrollToBottom();
			clearSearchInput();
		}
		DataValue.submitGoods = null;
		initUnApproveDetailS();
	}

	/**
	 * 检查单据的状态是否有错: 草稿单据在数据库中的状态已更新
	 */
	private boolean isBillStateError() {
		boolean isStateError = false;
		if (saleBill != null && saleBill.getLid() != null
				&& saleBill.getState() != null && saleBill
				.getState().intValue() == Constants.BillState.DRAFT
				.getValue() ) {

            // A stored state above the in-memory draft state means the bill has already advanced
            // outside this screen. Only drafts with a lid are checked.
            int stateInSQLite = saleBillDao.getSateByLid(saleBill.getLid());
			if (stateInSQLite > saleBill.getState().intValue()) {
				isStateError = true;
			}
		}
		return isStateError;
	}
	/**
	 * 更新未上传的单据明细,深度拷贝一份,用于校验库存.
	 */
	private void initUnApproveDetailS(){
		// 更新单据明细
		clearUnApproveDetailS();
		if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
			// A deep copy, so later edits to the lines don't change the snapshot that stock
			// requests are built from.
			DataValue.UNAPPROVE_BILLDETAILS = Utils.deepCopy(listSaleBillDetails);//这里List深度拷贝,用于校验库存
		}
	}
	private void clearUnApproveDetailS(){
		if (DataValue.UNAPPROVE_BILLDETAILS != null) {
			DataValue.UNAPPROVE_BILLDETAILS.clear();
			DataValue.UNAPPROVE_BILLDETAILS = null;
		}
		// The shared detail list is reset together with the snapshot.
		DataValue.saleBillDetailsList = null;
	}
}
