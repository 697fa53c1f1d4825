package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.adaptor.SelectDeliverymanAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants.BillState;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Constants.IntentType;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View,
		SaleBillContract.IShareView {

	@BindView(R.id.try_voice_img)
	ImageView mTryImg;

	@BindView(R.id.id_img_state)
	ImageView imgState;
	@BindView(R.id.rl_bottom)
	View rlBottom;

	/** 当前销售单据编号 */
	private Long mBillId;

	/** 当前销售单据 */
	private SaleBill saleBill;

	RelativeLayout rlDeliveryman;
	TextView mSettleCustomerTv;
	TextView tvSelectDeliveryman;
	TextView seCustomer;

	private SaleBillAdaptor adapter;
	private String billNo4FirstAdd;
	private ConsumerDao consumerDao;
	private Long consumerIdFromVisit;
	private String consumerNameFromVisit;
	private boolean isSupportSelectConsumer;
	private Long lid4FirstAdd;
	private List<SaleBillDetail> listSaleBillDetails;
	private SaleBillContract.PresenterInterface mPresenter;
	private SharedPreferences mSharePreference;
	private List<BaseSelectGoods> presentGoods;
	private SaleBillDao saleBillDao;
	private SaleBillDetailDao saleBillDetailDao;
	private TitlePopup titlePopup;

	/** 业务具体类型 */
	private int billType = -1;

	/* 从路由传来的类型 */
	private int intentType = -1;

	/* 订单单据具体类型，标记是出库、签收还是未签收的异常单据 */
	private int billTypeOther = -1;

	private boolean isSupportModify = true;
	/**
	 * Keys are "<goodsId>_MID", "_MIN" or "_MAX", filled by LoadCache from the customer's last
	 * cached bill.
	 */
	private Map<String, Double> goodsMap = new HashMap<>();
	private boolean existPresentGoods = false;
	List<OrderGoods> preOrderStockListForBigConsumer = null;
	public String priceType = "pricestructure";

	private boolean isBillDeliverUnSignOrder() {
		return billTypeOther == BillType.UNSIGN_ORDER.getValue();
	}

	private boolean isBillDeliverSignOrder() {
		return billTypeOther == BillType.SIGNED_ORDER.getValue();
	}

	private boolean isBillDeliver() {
		return intentType == IntentType.BillDeliver.getValue();
	}

	private boolean isTransformOrder() {
		return intentType == IntentType.TransformOrder.getValue();
	}

	private boolean isBillSummary() {
		return intentType == IntentType.BillSummary.getValue();
	}

	private boolean isUnSignOrTransformOrder() {
		return isTransformOrder() || (isBillDeliver() && isBillDeliverUnSignOrder());
	}

	private boolean isHistoryBill() {
		return getIntent().getBooleanExtra("isFromHistory", false);
	}

	@SuppressLint("HandlerLeak")
	private void initForBillSummary() {
		// The bill stays read-only unless the server reply unlocks it through modifyBill.
		isSupportModify = false;
		rightBtn.setVisibility(View.GONE);
		if (isHistoryBill()) {
			rightMore.setVisibility(View.GONE);
		} else {
			rightMore.setVisibility(View.VISIBLE);
		}

		String billtypestr = CommonService.getBillTypeStr(billType);
		showProgressDialog();
		CommonService.getInstance().getBillInfoFromServer(mBillId, billtypestr, new Handler() {
			// 切换为可修改状态
			private void modifyBill() {
				initUnApproveDetailS();
				isSupportModify = true;
				titlePopup.cleanAction();
				initMenuData();
				updatePayInfo();
				rlBottom.setVisibility(View.VISIBLE);
				if (AppCache.getInstance().getUser().isOpenVoiceBill() && mPresenter.shouldShowTryTagForVoice()
						&& (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue())) {
					mTryImg.setVisibility(View.VISIBLE);
				}
				preCheckStock();
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both failure codes close the screen. A toast is shown only when a message text
				// is present.
				case -1:
				case 6:
					if (msg.obj != null) {
						showToast(msg.obj.toString(), true);
					}
					finish();
					dismissProgressDialog();
					break;
				case 5:
					// saleBill must be set before setIconInBillState and initSetDataToForm, which
					// both read it.
					saleBill = (SaleBill) msg.obj;
					setIconInBillState();
					initSetDataToForm();

					mPresenter.initData(saleBill, billType);

					// 是否仓库自己的
					mPresenter.checkWarehouseInSelf(saleBill.getWarehouseId());

					if (isBillSummary() && saleBill.getApproveFlag() == 0) {
						if (RightManger.getInstance(SaleBillActivity.this).hasApproveRight(billType)
								&& hasOnlinePayed()) {
							modifyBill();
							rightBtn.setVisibility(View.VISIBLE);
							rightBtn.setText(getString(R.string.text_audioing));
							rightBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An order from source "5" with no parent bill (id null or 0
									// and no parent number) first checks for usable coupons. All
									// other bills are approved directly.
									if (BillType.ORDER.getValue() == billType
											&& "5".equalsIgnoreCase(saleBill.getBillFrom())
											&& (saleBill.getParentBillId() == null || 0 == saleBill
													.getParentBillId())
											&& StringUtils.isEmpty(saleBill.getParentBillNo())) {
										getMayUseCoupon(1);
									} else {
										approve(1);
									}
								}
							});
						}
						// Only the operator recorded on the bill may switch an unapproved order
						// into modify mode.
						boolean isSameUid = AppCache.getInstance().getUser().getId()
								.equals(saleBill.getWorkOperId());
						// If the approve branch already ran, this second modifyBill call rebuilds
						// the menu before the modify action is put at index 0.
						if (RightManger.getInstance(SaleBillActivity.this).hasModifyBillRight(billType)
								&& BillType.ORDER.getValue() == billType && isSameUid) {
							modifyBill();
							titlePopup.addAction(0, new ActionItem(SaleBillActivity.this,
									R.string.text_modify_order, R.drawable.icon_item_modify_order));
						}
					} else if (saleBill.getApproveFlag() == 1) {
						if (saleBill.getRedFlag() == 0) {
							addRedMenu();
						}
						addTransformOrderMenu();
					}

					if (isBillDeliverSignOrder() && saleBill.getApproveFlag() == 0) {
						titlePopup.removeAction(
								new ActionItem(SaleBillActivity.this, R.string.text_add_remark, R.drawable.icon_item_delete));
					}
					// This is added after any modifyBill call, so the rebuild does not drop it.
					if (isBillSummary() && saleBill.getApproveFlag() == 0 && CommonService.isBillDeleteAble(billType)) {
						titlePopup.addAction(
								new ActionItem(SaleBillActivity.this, R.string.text_delete, R.drawable.icon_item_delete));
					}
					if (RightManger.getInstance(SaleBillActivity.this).hasPushRight(true)) {
						doWhetherShowPush(saleBill.getConsumerId());
					}
					dismissProgressDialog();
					break;
				default:
					dismissProgressDialog();
					break;
				}
			};
		});
	}

	private void setIconInBillState() {
		// Unsigned delivery orders never get a state icon. States not listed below leave the icon
		// as it was.
		if (saleBill == null || isBillDeliverUnSignOrder()) {
			return;
		}

		// 红冲进行中
		if (saleBill.getRedFlag() == 1) {
			imgState.setImageResource(R.drawable.icon_red_dashed);
			imgState.setVisibility(View.VISIBLE);
		}
		// 未提交
		else if (saleBill.getState() == BillState.AUDIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_unsubmit);
			imgState.setVisibility(View.VISIBLE);
		}
		// 已提交
		else if (saleBill.getState() == BillState.SUBMIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_submit);
			imgState.setVisibility(View.VISIBLE);
		}
		// 审核中
		else if (saleBill.getState() == BillState.SERVER_AUDIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_aduding);
			imgState.setVisibility(View.VISIBLE);
		}
		// 审核失败
		else if (saleBill.getState() == BillState.SERVER_UNAUDIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_unaudit);
			imgState.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化仓库
	 */
	private void initWare(Long warehouseId) {
		Warehouse curentWarehouse;
		// A missing or non-positive id falls back to the last warehouse saved for this bill type.
		// If nothing was saved, -1 is used.
		if (warehouseId == null || warehouseId <= 0) {
			if (billType == BillType.ORDER.getValue()) {
				warehouseId = mSharePreference.getLong("curent_wroehose_id_order", -1);
			} else if (billType == BillType.REJECTED.getValue()) {
				warehouseId = mSharePreference.getLong("curent_wroehose_id_reject", -1);
			} else {
				warehouseId = mSharePreference.getLong("curent_wroehose_id", -1);
			}
		}
		curentWarehouse = CommonService.getInstance().getWarehouse(warehouseId, billType);

		if (curentWarehouse != null) {
			updateWareHouseInfo(curentWarehouse.getId(), curentWarehouse.getName());
		} else {
			// If no warehouse is found, the selection is cleared with a null id and an empty name.
			updateWareHouseInfo(null, "");
		}
	}

	private void initConsumer(Long curentconsumerId) {
		if (curentconsumerId == null) {
			seCustomer.setText("");
			seCustomer.setTag(null);
			return;
		}

		Consumer consumer = consumerDao.load(curentconsumerId);
		if (consumer != null) {
			seCustomer.setText(consumer.getName());
			seCustomer.setTag(consumer.getId());
		} else {
			// When the customer is not stored locally, the bill's name is shown but the tag stays
			// null. getConsumerPreOrder then skips the request.
			seCustomer.setText("");
			seCustomer.setTag(null);
			if (!TextUtils.isEmpty(saleBill.getConsumerName())) {
				seCustomer.setText(saleBill.getConsumerName());
			}
		}
		getConsumerPreOrder();
	}

	/**
	 * 获取客户的采购通知单
	 */
	@SuppressLint("HandlerLeak")
	private void getConsumerPreOrder() {
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue()) {
			if (seCustomer.getTag() != null) {
				String consumerIds = "";
				// The tag can hold a Long or a String. Any other type sends an empty id string.
				if (seCustomer.getTag().getClass().equals(Long.class)) {
					long id = (Long) seCustomer.getTag();
					consumerIds = String.valueOf(id);
				} else if (seCustomer.getTag().getClass().equals(String.class)) {
					consumerIds = (String) seCustomer.getTag();
				}
				Long settleId = getSettleIdFromTag();
				// The previous customer's list is dropped before the request, so it is not used
				// while the reply is pending. Only reply code 7 stores a new list.
				removeConsumerPreOrder();
				SaleBillService.getInstance().getConsumerPreOrder(consumerIds, settleId, null, saleBill.getOrderBillId(),
						-1, new MyHandler() {

							@Override
							public void onHandleMessage(Message msg) {
								switch (msg.what) {
								case 7:
									preOrderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
									break;
								default:
									break;
								}
							}

						});

			}
		}
	}

	private void removeConsumerPreOrder() {
		preOrderStockListForBigConsumer = null;
	}

	/**
	 * 获取赠品数据
	 */
	@SuppressLint("HandlerLeak")
	private void getPresentGoodsData() {
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue()) {
			if (seCustomer.getTag() != null) {
				String consumerIds = String.valueOf(getConsumerId());
				// The old customer's gifts are cleared from the adapter at once. An empty or
				// failed reply leaves them cleared.
				removePresentGoodsData();
				adapter.setPresentList(presentGoods);
				adapter.notifyDataSetChanged();
				preCheckStock();
				// This local variable shadows the priceType field.
				String priceType = getPriceType();
				SaleBillService.getInstance().getPresentGoods("", consumerIds, priceType, billType, new MyHandler() {
					@Override
					public void onHandleMessage(Message msg) {
						switch (msg.what) {
						case 11:
							List<BaseSelectGoods> presentList = (List<BaseSelectGoods>) msg.obj;
							if (presentList != null && presentList.size() > 0) {
								existPresentGoods = true;
								presentGoods = presentList;
								if (adapter != null) {
									adapter.setPresentList(presentGoods);
									adapter.notifyDataSetChanged();
									preCheckStock();
								}
							}
							break;
						default:
							break;
						}
					}

				});

			}
		}
	}

	private void removePresentGoodsData() {
		existPresentGoods = false;
		presentGoods = null;
	}

	/**
	 * 是否显示送货员
	 */
	private void showDeliverymanView() {
		// The deliveryman row is always shown for delivery and transform-order screens, whatever
		// the company setting.
		boolean useDelivery = AppCache.getInstance().getCompanyConfig().getUseDelivery() == 1;
		if (useDelivery || isBillDeliver() || isTransformOrder()) {
			rlDeliveryman.setVisibility(View.VISIBLE);
		} else {
			rlDeliveryman.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取送货人列表
	 */
	private void showDeliverymanList() {
		// Does nothing in read-only mode.
		if (!isSupportModify) {
			return;
		}
		mPresenter.getDeliverManFromServer();
	}

	/**
	 * 显示送货人选择框
	 * 
	 */
	@Override
	public void showDeliverymanDialog(List deliverManList) {
		if (this.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View storeView = inflater.inflate(R.layout.dialog_list_store, null);

		final ListView deliverList = (ListView) storeView.findViewById(R.id.stroelistView);
		((TextView) storeView.findViewById(R.id.tv_waiting)).setVisibility(View.GONE);
		deliverList.setVisibility(View.VISIBLE);
		builder.setView(storeView);
		builder.setTitle(R.string.text_select);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton(R.string.text_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing removes the deliveryman from the bill and saves it immediately.
				saleBill.setDeliverId(null);
				saleBill.setDeliverName(null);
				tvSelectDeliveryman.setText("");
				tvSelectDeliveryman.setTag(null);
				insertOrReplaceSaleBill();

			}
		});
		View headerView = LayoutInflater.from(this).inflate(R.layout.list_deliveryman_item, null);
		headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
		// The header takes position 0 and carries no data, so tapping it yields a null item and
		// only closes the dialog. It is added before setAdapter, as older ListView versions
		// require.
		deliverList.addHeaderView(headerView);
		SelectDeliverymanAdaptor selectDeliverymanAdaptor = new SelectDeliverymanAdaptor(SaleBillActivity.this,
				deliverManList);
		final AlertDialog dialog = builder.create();

		deliverList.setAdapter(selectDeliverymanAdaptor);
		deliverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selectPosition, long selectId) {
				if (selectPosition < 0)
					return;
				SaleBillService.Deliveryman deliveryman = (SaleBillService.Deliveryman) deliverList
						.getItemAtPosition(selectPosition);
				if (saleBill != null && deliveryman != null) {
					saleBill.setDeliverId(deliveryman.getId());
					saleBill.setDeliverName(deliveryman.getName());
					tvSelectDeliveryman.setText(deliveryman.getName());
					tvSelectDeliveryman.setTag(deliveryman.getId());
					insertOrReplaceSaleBill();
				}
				dialog.dismiss();
			}
		});
		dialog.show();

		// 需要在show之后获取到button才可以进行修改属性
		Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setTextColor(ContextCompat.getColor(this, R.color.titleback));
		Button button1 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		button1.setTextColor(ContextCompat.getColor(this, R.color.titleback));
	}

	private void initConsumer() {
		// The tag must be set first, because LoadCache, getConsumerPreOrder and
		// getPresentGoodsData all read the customer from it.
		seCustomer.setText(consumerNameFromVisit);
		seCustomer.setTag(consumerIdFromVisit);
		Consumer consumerFromVisit = getConsumer(consumerIdFromVisit);
		if (consumerFromVisit != null) {
			refreshSettleConsumerInfo(consumerFromVisit.getSettleConsumerId(), consumerFromVisit.getSettleConsumerName());
		}
		LoadCache();
		doClear();
		getConsumerPreOrder();
		getPresentGoodsData();
		insertOrReplaceSaleBill();
		// 获取账户余额
		doGetAccountMoney(false);
		getConsumerLoanLeftAmount();
		setSettleMethodOnChangeConsumer();
	}

	private void signedLimit() {
		if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
			// This only ever disables selection. It is never set back to true here.
			isSupportSelectConsumer = false;
		}
	}

	/**
	 * 按当前客户缓存最近一次单据中各单位的成交价
	 */
	private void LoadCache() {
		// Only runs when a customer is set on the tag; with no customer, goodsMap keeps whatever
		// prices it held before.
		if (seCustomer.getTag() != null && StringUtils.isNotEmpty(seCustomer.getTag().toString())) {
			List<SaleBillDetail> lastCachedSaleBill = saleBillDetailDao.getLastCachedSaleBill(billType,
					seCustomer.getTag().toString());
			if (lastCachedSaleBill != null && !lastCachedSaleBill.isEmpty()) {
				goodsMap.clear();
				for (SaleBillDetail detail : lastCachedSaleBill) {
					if (StringUtils.isEmpty(detail.getCurrUnitId())) {
						continue;
					}
					// Unit ids starting with "M", "B" and "P" map to the keys "<goodsId>_MID",
					// "_MIN" and "_MAX". For example, goods 12 in unit "M3" at 4.5 gives "12_MID"
					// → 4.5.
					if (detail.getCurrUnitId().startsWith("M")) {
						// The first detail with a non-null, non-zero price wins for each goods and
						// unit. Later details for the same key are skipped.
						if (!goodsMap.containsKey(detail.getGoodsId() + "_MID") && detail.getRealPrice() != null
								&& detail.getRealPrice().doubleValue() != 0.0) {
							goodsMap.put(detail.getGoodsId() + "_MID", detail.getRealPrice());
						}
						continue;
					}
					if (detail.getCurrUnitId().startsWith("B")) {
						if (!goodsMap.containsKey(detail.getGoodsId() + "_MIN") && detail.getRealPrice() != null
								&& detail.getRealPrice().doubleValue() != 0.0) {
							goodsMap.put(detail.getGoodsId() + "_MIN", detail.getRealPrice());
						}
						continue;
					}
					if (detail.getCurrUnitId().startsWith("P") && !goodsMap.containsKey(detail.getGoodsId() + "_MAX")
							&& detail.getRealPrice() != null && detail.getRealPrice().doubleValue() != 0.0) {
						goodsMap.put(detail.getGoodsId() + "_MAX", detail.getRealPrice());
					}
				}
			} else {
				goodsMap.clear();
			}
		}
	}

	/**
	 * 创建新单据，有明细时先保存到本地
	 */
	private void createSaleBill() {
		// A new bill is created only once, and its number is kept in billNo4FirstAdd.
		if (saleBill == null) {
			saleBill = SaleBillService.getInstance().createNewSaleBill(billType);
			billNo4FirstAdd = saleBill.getBillNo();
			saleBill.setType(billType);
			mPresenter.updateDiverMan(saleBill);
			billCreateTracking(saleBill.getBillNo(), saleBill.getUuid(), Utils.getDateTime());
		}
		// The first local insert happens only while the bill has no id and has at least one
		// detail. lid4FirstAdd keeps the result.
		if (saleBill.getId() == null) {
			if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
				boolean hasReject = false;
				for (SaleBillDetail detail : listSaleBillDetails) {
					// hasReject becomes true if any detail has goodState 1.
					if (detail.getGoodState().intValue() == 1) {
						hasReject = true;
					}
				}
				saleBill.setHasReject(hasReject);
				lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);
			}
		}
		// The settle customer is copied only when the tag holds a Long id.
		if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) {
			saleBill.setSettleConsumerId((Long) mSettleCustomerTv.getTag());
			saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
		}
	}

}
