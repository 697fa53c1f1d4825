package com.calnoren.saas.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.bill.salebill.ShareOrderPresenter;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.ConfirmAndCheckDialog;
import com.selronix.voicerecognized.recognized.VoiceFragment;
import com.selronix.voicerecognized.searched.VoiceSearchListFragment;
import java.util.Date;
import java.util.List;

public class SaleBillActivity extends BaseActivity
		implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

	@BindView(R.id.et_goods_search)
	EditText goodsSearch;


	TextView seCustomer;
	TextView tvSelectck;
	TextView mSettleCustomerTv;

	VoiceFragment voiceFragment;
	VoiceSearchListFragment voiceSearchListFragment;

	@BindView(R.id.tv_heji)
	TextView heji;
	@BindView(R.id.tv_qk)
	TextView qk;
	@BindView(R.id.tv_xianjin)
	TextView xianjin;
	@BindView(R.id.xianjing_tv)
	TextView xianjinTv;
	@BindView(R.id.tv_pay2_num)
	TextView tvPay2Num;
	@BindView(R.id.tv_pay2_lable)
	TextView tvPay2Lable;
	@BindView(R.id.tv_yh)
	TextView yh;
	@BindView(R.id.tv_hh)
	TextView hh;


	private int billType = -1;


	private List<SaleBillDetail> listSaleBillDetails;

	private SaleBill saleBill;

	private SaleBillDao saleBillDao;

	private SaleBillDetailDao saleBillDetailDao;

	private Long mBillId;

	private SharedPreferences mSharePreference;


	private boolean isSupportSelectConsumer;


	private boolean isSupportModify = true;


	private StoreService storeService;


	private Long defaultAccountID;


	private String defaultAccountType;

	private int billTypeOther = -1;

	private SaleBillAdaptor adapter;
	private ConfirmAndCheckDialog mSaveDialog;
	private Long lid4FirstAdd;

	private String billNo4FirstAdd;

	private ShareOrderPresenter mSharePresenter = null;

	/**
	 * Back navigation closes an open voice overlay first; the activity finishes only when neither
	 * voice fragment is visible.
	 */
	final void finishCurrent() {
		if (voiceFragment != null && voiceFragment.isVisible()) {
			voiceFragment.closeFragment();
		} else if (voiceSearchListFragment != null && voiceSearchListFragment.isVisible()) {
			voiceSearchListFragment.closeFragment();
		} else {
			if (goodsSearch != null) {
				KeyBoardUtils.closeKeybord(goodsSearch, this);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * True when any sale line has a real price of exactly 0. Lines without a price or in another
	 * goods state are ignored, and an empty or null list gives false.
	 */
	private boolean hasPresentGoods() {
		if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail billDetail : listSaleBillDetails) {
                if (billDetail != null && billDetail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue() && billDetail.getRealPrice() != null) {
                    double realPrice = billDetail.getRealPrice();
                    if (0 == realPrice) {
                        return true;
                    }
                }
            }
		}
		return false;
	}

	private boolean baseDataIsNull() {

		// A customer tag of null, empty or "0" means no customer is chosen yet. The warehouse
		// check treats only null or "0" that way.
		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);

			return true;
		}

		if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
			showToast(R.string.msg_salebill_error2);
			return true;
		}

		return false;

	}

	public void selectCoustom() {
		// With promotions off, the customer is locked once a zero-priced sale line exists.
		if (!AppCache.getInstance().getCompanyConfig().isOpenPromotion() && hasPresentGoods()) {
			showToast(R.string.can_not_change_customer_tips);
			return;
		}

		// The analytics event is sent before the modify check, so it fires even on a read-only
		// bill.
		if (billType == Constants.BillType.NORMAL.getValue()) {
			UMonEventValue("sale_bill_consumer", 84);
		} else if (billType == Constants.BillType.REJECTED.getValue()) {
			UMonEventValue("return_sale_bill_consumer", 74);
		} else if (billType == Constants.BillType.ORDER.getValue()) {
			UMonEventValue("order_bill_consumer", 35);
		}

		if (!isSupportModify) {
			return;
		}

		if (isSupportSelectConsumer || isBillDeliverUnSignOrder()) {
			Intent selectCustomer = new Intent(this, SelectCustomerActivity.class);
			Long consumerId = seCustomer.getTag() != null ? Long.valueOf(seCustomer.getTag().toString()) : null;

			selectCustomer.putExtra("isShowChoiceDialog", false);
			selectCustomer.putExtra("currConsumerId", consumerId);
			selectCustomer.putExtra("from", "salebill");


			// Request code 1001 identifies the customer picker result.
			startActivityForResult(selectCustomer, 1001);
		} else {
			showToast(R.string.cannt_select_customer);
		}
	}

	public void selectCk() {

		if (billType == Constants.BillType.NORMAL.getValue()) {
			UMonEventValue("sale_bill_warehouse", 90);

		} else if (billType == Constants.BillType.REJECTED.getValue()) {
			UMonEventValue("return_sale_bill_warehouse", 80);

		} else if (billType == Constants.BillType.ORDER.getValue()) {
			UMonEventValue("order_bill_warehouse", 41);

		}


		if (!isSupportModify) {
			return;
		}
		// The listener is replaced on every call, so only the latest picker callback is active.
		storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {

			@Override
			public void getReturnObj(Warehouse storagedepot) {
				long warehouseId = getWarehouseId();
				Long warehouseId2 = storagedepot.getId();

				if (warehouseId == warehouseId2) {
					return;
				}


				// Empty bills and non-order bills switch warehouse at once. Orders with lines must
				// confirm when moving between a cloud and a normal warehouse, because confirming
				// clears the lines.
				if (listSaleBillDetails == null || listSaleBillDetails.isEmpty() || billType != Constants.BillType.ORDER.getValue()) {
					updateWarehouse(storagedepot);
				} else {
					boolean currentWarehouseCloud = SaleBillService.getInstance().isCloudWarehouse(warehouseId);
					boolean selectWarehouseCloud = SaleBillService.getInstance().isCloudWarehouse(warehouseId2);

					if (currentWarehouseCloud && !selectWarehouseCloud) {
						if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
							DialogHelper.showDialog(mContext, "切换到'普通仓库'需要重新选择仓的商品,确定继续?", view -> {
								doClear();
								updateWarehouse(storagedepot);

							});

						} else {
							updateWarehouse(storagedepot);
						}
					} else if (!currentWarehouseCloud && selectWarehouseCloud) {
						if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {

							DialogHelper.showDialog(mContext, "切换到'云仓'需要重新选择仓的商品,确定继续?", view -> {
								doClear();
								updateWarehouse(storagedepot);
							});
						} else {
							updateWarehouse(storagedepot);
						}
					} else {
						updateWarehouse(storagedepot);
					}
				}
			}

			// The adapter gets the new warehouse before the stock pre-check. The bill is rebuilt
			// before it is saved as a draft.
			private void updateWarehouse(Warehouse storagedepot) {
				tvSelectck.setText(storagedepot.getName());
				tvSelectck.setTag(storagedepot.getId());
				adapter.setWarehouseId(storagedepot.getId());
				adapter.notifyDataSetChanged();
				preCheckStock();
				createSaleBill();
				insertOrReplaceSaleBill();
			}

		});
		storeService.getStoreLocalData(billType);
		storeService.getStroeAlertDialog().show();
	}

	@OnClick(R.id.layout_add_goods)
	public void addGoods() {
		// An online-pay bill cannot take new goods, whether it is already paid or not.
		if (isOnlinePay()) {
			showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit
					: R.string.tips_online_pay_no_pay);

			return;
		}
		if (baseDataIsNull()) {
			return;
		}

		// The bill object is created before searching so that added lines have a bill to attach
		// to.
		createSaleBill();

		searchGoods(goodsSearch.getText().toString().trim());

	}

	@OnClick(R.id.btn_submit)
	public void submit() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		// The dialog is built on every tap, but it is shown only after the debt and prepayment
		// checks pass.
		mSaveDialog = new ConfirmAndCheckDialog(this);
		if (isOrderAndHasShareRight()) {
			mSaveDialog.showCheckBox();
            mSaveDialog.setChecked(mSharePresenter.shouldCheck());
            mSaveDialog.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        mSharePresenter.saveCheckState(isChecked);
                    }
                }
            });
		} else {
			mSaveDialog.hideCheckBox();
		}
		mSaveDialog.setNegativeButton(getString(R.string.text_cancel),
                new ConfirmAndCheckDialog.OnClickListener() {
                    @Override
                    public void onClick(ConfirmAndCheckDialog dialog, int which) {
                    }
                });

		mSaveDialog.setPositiveButton(getString(R.string.text_sure),
                new ConfirmAndCheckDialog.OnClickListener() {
                    @Override
                    public void onClick(ConfirmAndCheckDialog dialog, int which) {
                        // With negative stock in force for this bill type and warehouse, the stock
                        // check runs instead of saving.
                        if (SaleBillService.getInstance().isNegativeStock(
                                billType, Long.valueOf(getWarehouseId()))) {
                            validateStock();
                            return;
                        }
                        save();
                    }
                });
		// A non-zero debt amount without the debt right stops submission before any dialog
		// appears.
		if (!RightManger.isButtonRight_debt(billType) && Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
			showToast(R.string.msg_bill_nodebt_right);
			return;
		}

		String warehouseName = "";
		if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
			warehouseName = tvSelectck.getText().toString();
		}
		if (isFirstSaleBill() && StringUtils.isNotEmpty(warehouseName)) {
            mSaveDialog.setMessage(getString(R.string.msg_mess_save_firstremind, warehouseName));
        } else {
			mSaveDialog.setMessage(getString(R.string.msg_mess_save));
		}

		// Online, a bill that uses prepayment goes through doGetAccountMoney rather than showing
		// the dialog directly.
		if (Utils.checkNetWork(this)) {
			if (needCheckPrePayAmount()) {
				showProgressDialog();
				doGetAccountMoney(true);
			} else {
				showSaveDialog(false);
			}
		} else {
			showSaveDialog(true);
		}

	}

	private boolean needCheckPrePayAmount() {
		// Only order and normal bills check prepayment, and only when negative prepayment is not
		// allowed.
		if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue()) {

			if (BillService.getInstance().isAllowNegativePrepayment()) {
				return false;
			}
			return getPrePayAmount() > 0;
		}

		return false;
	}

	private void showSaveDialog(boolean offline) {
		// Offline, a bill that uses prepayment cannot be saved, so a toast is shown instead.
		if (offline) {
			if (needCheckPrePayAmount()) {
				showToast(R.string.offline_preamount_not_nagetive);
				return;
			}
		}

		// This guard stops a second show and a show on a finishing activity.
		if (mSaveDialog != null && mSaveDialog.isShowing()) {
			return;
		}

		if (isFinishing()) {
			return;
		}

		mSaveDialog.show();
	}

	private void insertOrReplaceSaleBill() {
		insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
	}

	/**
	 * Returns -1 when there is no user or the pay info fails, 0 for summary bills (which are never
	 * written), and otherwise the DAO result.
	 */
	private long insertOrReplaceSaleBill(int state) {
		Long uid = AppCache.getInstance().getUser() != null ? AppCache.getInstance().getUser().getCid() : null;
		if (AppCache.getInstance().getUser() == null || uid == null) {
			showToast(R.string.msg_failed3);
			return -1;
		}
		saleBill.setCid(uid);
		if (updatePayInfo() != 0) {
			return -1;
		}
		if (seCustomer.getTag() != null) {
			saleBill.setConsumerId(Utils.parseLong(seCustomer.getTag().toString()));
		}
		saleBill.setConsumerName(seCustomer.getText().toString());
		// A settle customer is used only when its tag is a Long. Otherwise the bill's own customer
		// settles.
		if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long
				) {

			saleBill.setSettleConsumerId((Long)mSettleCustomerTv.getTag());
			saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
		} else {
			saleBill.setSettleConsumerId(saleBill.getConsumerId());
			saleBill.setSettleConsumerName(saleBill.getConsumerName());
		}

		if (tvSelectck.getTag() != null) {
			String tag = tvSelectck.getTag().toString();
			saleBill.setWarehouseId(Utils.parseLong(tag));
			SharedPreferences.Editor edit = mSharePreference.edit();
			// The last warehouse is remembered separately for orders, returns and all other types.
			if (billType == Constants.BillType.ORDER.getValue()) {
				edit.putLong("curent_wroehose_id_order", Utils.parseLong(tag));
			} else if (billType == Constants.BillType.REJECTED.getValue()) {
				edit.putLong("curent_wroehose_id_reject", Utils.parseLong(tag));
			} else {
				edit.putLong("curent_wroehose_id", Utils.parseLong(tag));
			}
			edit.apply();
		}
		saleBill.setWarehouseName(tvSelectck.getText().toString());

		updateRemarkState();

		saleBill.setState(state);

		Date date = new Date();
		String submitTime = Utils.parseDate2(date);
		// An audited bill that cannot be modified keeps its original submit time.
		if (saleBill.getState().intValue() == Constants.BillState.AUDIT.getValue() && !isSupportModify) {
		} else {
			saleBill.setSubmitTime(submitTime);
		}
		// This must run after updatePayInfo, which sets the discount. For example, a total of 100
		// and a discount of 5 gives 95.
		saleBill.setAfterDiscountAmount(Utils.parseDouble(heji.getText().toString())
				- saleBill.getDiscountAmount());
		saleBill.setPriceType(getPriceType());
		saleBill.setSettleMethod(getSettleMethod());

		if (isBillSummary()) {
			return 0;
		}
		return saleBillDao.insertOrReplace(saleBill);
	}

	/**
	 * Returns -1 if reading the pay views throws, for example on a tag of the wrong type. The
	 * bill's pay fields are then left untouched.
	 */
	private long updatePayInfo() {

		Double pay1Amount = null;
		String pay1AccountName = null;
		String pay1AccountType = null;
		Long pay1AccountId = null;

		Double pay2Amount = null;
		String pay2AccountName = null;
		String pay2AccountType = null;
		Long pay2AccountId = null;

		Double prepayAmount = null;

		try {

			// A missing or 0 account id on the first payment falls back to the default account.
			if (xianjin.getTag(R.id.PAY_ACCOUNT_ID) == null || 0 == ((Long) xianjin
					.getTag(R.id.PAY_ACCOUNT_ID)).longValue()) {
				xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
			}

			if (xianjin.getTag(R.id.PAY_ACCOUNT_TYPE) == null) {
				xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
			}
			pay1Amount = Utils.parseDouble(xianjin.getText().toString());
			pay1AccountName = xianjinTv.getText().toString();
			pay1AccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
			pay1AccountId = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);

			if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				pay2Amount = Utils.parseDouble(tvPay2Num.getText().toString());
				pay2AccountName = tvPay2Lable.getText().toString();
				pay2AccountType = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
				pay2AccountId = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);
			}

			initPreOrderName();
			countPreOrderAmount();

			// The pre-order amount is stored only when hh carries an account id. Otherwise both
			// pre-order fields are cleared.
			if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				Long pay3AccountId = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
				Double pay3Amount = Utils.parseDouble(hh.getText().toString());
				saleBill.setPreOrderAccountId(pay3AccountId);
				saleBill.setPreOrderAmount(pay3Amount);
				prepayAmount = pay3Amount;
			} else {
				saleBill.setPreOrderAccountId(null);
				saleBill.setPreOrderAmount(null);
			}

		} catch (Exception e) {
			Log.e("SaleBillActivity", "error = " + e.getMessage());
			return -1;
		}
		// Every account field is cleared first, so a change of account type leaves no old amount
		// behind.
		saleBill.setCashAccountId(null);
		saleBill.setCashAmount(null);
		saleBill.setBankAccountId(null);
		saleBill.setBankAmount(null);
		saleBill.setOtherAccountId(null);
		saleBill.setOtherAmount(null);
		saleBill.setPrepayAccountId(null);
		saleBill.setPrepayAmount(null);

		saleBill.setPay1AccountName(null);
		saleBill.setPay1Amount(null);
		saleBill.setPay1AccountType(null);
		saleBill.setPay1AccountId(null);

		saleBill.setPay2AccountName(null);
		saleBill.setPay2Amount(null);
		saleBill.setPay2AccountType(null);
		saleBill.setPay2AccountId(null);

		// account types: c = cash, b = bank, o = other, pg = prepayment
		if (StringUtils.isNotEmpty(xianjin.getText().toString())) {

			saleBill.setPay1AccountName(pay1AccountName);
			saleBill.setPay1Amount(pay1Amount);
			saleBill.setPay1AccountType(pay1AccountType);
			saleBill.setPay1AccountId(pay1AccountId);

			// The first payment is copied into the field for its account type.
			if ("c".equals(pay1AccountType)) {
				saleBill.setCashAccountId(pay1AccountId);
				saleBill.setCashAmount(pay1Amount);
			}
			if ("b".equals(pay1AccountType)) {
				saleBill.setBankAccountId(pay1AccountId);
				saleBill.setBankAmount(pay1Amount);
			}
			if ("o".equals(pay1AccountType)) {
				saleBill.setOtherAccountId(pay1AccountId);
				saleBill.setOtherAmount(pay1Amount);
			}
			if ("pg".equals(pay1AccountType)) {
				saleBill.setPrepayAccountId(pay1AccountId);
				saleBill.setPrepayAmount(pay1Amount);
				saleBill.setPrepayAccountName(pay1AccountName);
			}
		}

		// The second payment counts only when it is non-zero. Because it is applied after the
		// first, it overwrites the first when both use the same account type.
		if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())
				&& (pay2Amount != null && pay2Amount != 0D)) {
			saleBill.setPay2AccountName(pay2AccountName);
			saleBill.setPay2Amount(pay2Amount);
			saleBill.setPay2AccountType(pay2AccountType);
			saleBill.setPay2AccountId(pay2AccountId);
			if ("c".equals(pay2AccountType)) {
				saleBill.setCashAccountId(pay2AccountId);
				saleBill.setCashAmount(pay2Amount);
			}

			if ("b".equals(pay2AccountType)) {
				saleBill.setBankAccountId(pay2AccountId);
				saleBill.setBankAmount(pay2Amount);
			}
			if ("o".equals(pay2AccountType)) {
				saleBill.setOtherAccountId(pay2AccountId);
				saleBill.setOtherAmount(pay2Amount);
			}
			if ("pg".equals(pay2AccountType)) {
				saleBill.setPrepayAccountId(pay2AccountId);
				saleBill.setPrepayAmount(pay2Amount);
				saleBill.setPrepayAccountName(pay2AccountName);
			}
		}

		if (isBillDeliverUnSignOrder()) {
			saleBill.setType(billTypeOther);
		} else {
			saleBill.setType(billType);
		}

		setPayAccount();

		// The paid amount is the first payment plus the second plus the pre-order amount. For
		// example, 50 + 30 + 20 gives 100.
		double paid = Utils.addTwoDouble(Utils.addTwoDouble(pay1Amount, pay2Amount), prepayAmount);
		saleBill.setPaidAmount(paid);
		saleBill.setNowPaidAmount(paid);
		saleBill.setTotalAmount(Utils.parseDouble(heji.getText().toString()));
		double discountAmount = 0;
		// On orders, coupon and red envelope amounts are added to the typed discount.
		if (billType == Constants.BillType.ORDER.getValue()) {
			discountAmount = Utils.parseDouble(yh.getText().toString())
					+ saleBill.getCouponAmount() + saleBill.getUseRedEnvelopeAmount();
		} else {
			discountAmount = Utils.parseDouble(yh.getText().toString());
		}
		saleBill.setDiscountAmount(discountAmount);
		saleBill.setNowDiscountAmount(discountAmount);
		double leftAmount = getLeftAmount();
		saleBill.setLeftAmount(leftAmount);
		saleBill.setNowLeftAmount(leftAmount);
		return 0;
	}

	/**
	 * Only "pg" payments count here. When both payments are "pg", the second one, if non-zero,
	 * replaces the first rather than adding to it. The pre-order amount is not included.
	 */
	private double getPrePayAmount() {
		double prepayAmount = 0;

		double pay1Amount = Utils.parseDouble(xianjin.getText().toString());
		String pay1AccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
		if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
			if ("pg".equals(pay1AccountType)) {
				prepayAmount = pay1Amount;
			}
		}

		double pay2Amount = Utils.parseDouble(tvPay2Num.getText().toString());
		String pay2AccountType = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
		if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())
				&& !Utils.isZero(Double.valueOf(pay2Amount))) {
			if ("pg".equals(pay2AccountType)) {
				prepayAmount = pay2Amount;
			}

		}
		return prepayAmount;
	}

	private Double getLeftAmount() {
		if (billType == Constants.BillType.ORDER.getValue()) {
			return Utils.parseDouble(xianjin.getText().toString());
		}
		return Utils.parseDouble(qk.getText().toString());
	}

	private void insertOrReplaceSaleBillDetail(SaleBillDetail saleBillDetail) {
		if (isBillSummary()) {
			return;
		}
		createSaleBill();
		// A new line (null id) is tied to its bill. An mBillId of -1 uses the number and lid
		// recorded on the first add.
		if (saleBillDetail.getId() == null) {
			if (mBillId.longValue() != -1) {
				saleBillDetail.setBillNo(saleBill.getBillNo());
				saleBillDetail.setLbillId(saleBill.getLid());
			} else {
				saleBillDetail.setBillNo(billNo4FirstAdd);
				saleBillDetail.setLbillId(lid4FirstAdd);
			}
		}
		// The stored id is written back, so the next save replaces this row instead of inserting
		// another.
		saleBillDetail.setId(saleBillDetailDao.insertOrReplace(saleBillDetail));
	}
}
