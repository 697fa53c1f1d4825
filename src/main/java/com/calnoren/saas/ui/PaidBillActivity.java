/*
 * Builds, shows, approves and submits a receipt bill that settles a consumer's open debt bills,
 * with one detail row per debt bill. onCreate picks an entry path from the intent: a server bill
 * from the bill summary (read-only or approvable), a new bill for a consumer passed in, or a local
 * bill by lid or a blank one. Picking a consumer, worker or date range posts a debt query, which
 * parseRusult and loadSailBill turn into rows and header totals. flatAccount spreads the
 * pay-dialog amounts over the rows, discount first. save and approve rebuild a ConsumerPaidBill
 * from chosenAccounts and the header texts, run validateBillData and post it.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pickerview.TimePopupWindow;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.PaidBillAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerPaidBillDetailDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.pojo.AmountForPay;
import com.calnoren.saas.pojo.ChargePayInfos;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.ConsumerPaidBill;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.report.BaseReportActivity;
import com.calnoren.saas.report.ReportFilterActivity;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.ModifyPaidDialog;
import com.calnoren.saas.service.PaidService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款单据
 */
public class PaidBillActivity extends BaseReportActivity implements View.OnClickListener{
    /**
     * The fields annotated with BindView are filled by ButterKnife.bind in onCreate. They are null
     * before that call, so no init method may touch them earlier.
     */
    @BindView(R.id.navbar_back_btn) View backUp;
    @BindView(R.id.ll_sele_worker)RelativeLayout selectWorkerLayout;
    @BindView(R.id.tv_worker)TextView tv_worker;
    @BindView(R.id.ll_sele_time)LinearLayout selectTimeLayout;
    @BindView(R.id.ll_sele_time_layout)RelativeLayout selectTimeParentLayout;
    @BindView(R.id.ll_sele_worker_layout) LinearLayout selectWorkerParentLayout;
    @BindView(R.id.tv_kh) TextView mLabelCusTv;
    @BindView(R.id.delete_time) ImageView mClearTimeImg;
    @BindView(R.id.rl_root) RelativeLayout mRlRoot;

    private static final String TAG = "PaidBillActivity";
    /**
     * Extra keys that getPaidBillIntent writes and onCreate reads. Only when FROM_BILL is true are
     * the consumer id and name taken from these keys.
     */
    private static final String PARAMS_CONSUMER_NAME = "CONSUMER_NAME";
    private static final String PARAMS_CONSUMER_ID = "CONSUMER_ID";
    private static final String FROM_BILL = "FROM_BILL";
    /**
     * Editability flag. It is cleared for local bills in AUDIT or SUBMIT state and for every
     * bill-summary entry. It is set again only when a summary bill is unapproved and the user may
     * approve it. It gates row edits and the worker, date and customer pickers.
     */
    private boolean isSupportModify = true;
    /**
     * When true, the print-finished listener closes the screen. The print menu item clears it, so
     * a manual print leaves the screen open. The auto-print after a successful save sets it again.
     */
    private boolean autoPrintFinish = true;
    
    /**
     * Returns null when the user lacks the BILL_05 right, so callers must check the result before
     * starting it. FROM_BILL makes onCreate issue a fresh bill number and load this consumer's
     * debts. consumerID must parse as a long, because onCreate calls Long.valueOf on it.
     */
    public static Intent getPaidBillIntent(Context context, String consumerID, String consumerName) {
        if(!com.calnoren.saas.right.AllRights.getInstance().hasRight(com.calnoren.saas.right.AllRights.RightId.BILL_05.getId())){
            return null;
        }
        Intent intent = new Intent(context, PaidBillActivity.class);
        intent.putExtra(PARAMS_CONSUMER_ID, consumerID);
        intent.putExtra(PARAMS_CONSUMER_NAME, consumerName);
        intent.putExtra(FROM_BILL, true);
        return intent;
    }
    
	/**
	 * Remark dialog and its input field. save, approve and getDbSaleBill read the text from
	 * viewNum4 directly, so a remark typed here and closed with OK is kept for the next send.
	 */
	private CustomDialogSingleton customDialog4;
	private InputEditText viewNum4;
	@BindView(R.id.navbar_right_more) ImageButton rightMore;
	@BindView(R.id.listView) ListView listView;
	@BindView(R.id.tv_salebillid) TextView salebillid;
	@BindView(R.id.tv_salebilldate) TextView salebilldate;
    @BindView(R.id.tv_time_start) TextView timeStart;
    @BindView(R.id.tv_time_end) TextView timeEnd;
    @BindView(R.id.tv_customer) TextView seCustomer;
    
    @BindView(R.id.tv_totalDebt) TextView tvTotalDebt;
    @BindView(R.id.tv_thisReceived) TextView tvThisReceived;
    @BindView(R.id.tv_thisRealReceived) TextView tvThisRealReceived;
    @BindView(R.id.tv_thisDiscount) TextView tvThisDiscount;
    @BindView(R.id.navbar_right_btn) TextView rightBtn;
    @BindView(R.id.id_img_state) ImageView imgState;
	/**
	 * Date picker that is currently open, or null. Back handling closes it before anything else.
	 */
	private TimePopupWindow timePickView = null;
	
	
	private AlertDialog dialogSave;
	private AlertDialog.Builder builderSave;
	private AlertDialog dialogReturn;
	private AlertDialog.Builder builderReturn;

	/**
	 * Bill on screen. It is loaded from the local DAO by lid, received from the server in
	 * bill-summary mode, or replaced by the SaleBill that save builds, so a later print uses the
	 * submitted data.
	 */
	private SaleBill dbSaleBill;
	private PayMethodDialog setPayMethodDialog;
    
	private PaidBillAdaptor adapter;
	/**
	 * Detail rows, one per debt bill. The distribution methods change these objects in place, and
	 * save stores this list locally. The adapter holds either this list or a filtered copy of it,
	 * so each change must be followed by notifyDataSetChanged.
	 */
	private List<ConsumerPaidBillDetail> consumerPaidBillDetails;
	/**
	 * Local row id from the "lid" extra, with -1 meaning a new bill. In bill-summary mode it is
	 * the id passed to getBillInfoFromServer. After a successful save it becomes the id of the
	 * inserted row.
	 */
	private Long lid;
    private String consumerId;
	private List<SaleBill> saleBills;
	Intent intent;
	
	// db
    private DaoSession daoSession;
    private SaleBillDao saleBillDao;
    private ConsumerPaidBillDetailDao consumerPaidBillDetailDao;
    private AccountDao accountDao;
    private GeneralSeq generalSeq;
    private PaidService paidService;
    /**
     * Consumer account data from doGetAccountMoney. It is null when nothing came back, and it is
     * handed to the pay-method dialog only when present.
     */
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;

    /** 本次优惠 */
    private static final int TYPE_DISCOUNT_THIS_TIME = 1;
    /** 本次实收 */
    private static final int TYPE_COLLECT_THIS_TIME = 2;
    /**
     * Popup behind the "more" button. The menu actions differ by mode, and click handling matches
     * them by title text.
     */
    private TitlePopup titlePopup;
    
    /**
     * Worker filter. mWorkOpreId is sent as workOperId in every debt query, and the name is shown
     * and printed. Both start as null and become empty strings once the picker returns with no
     * worker.
     */
    private String mWorkerName;
    private String mWorkOpreId;
    
    private AlertDialog deleteDialog;
    private AlertDialog.Builder deleteDialogBuilder;
    double xiantuijine;//现退金额
    double yishoujine;//已收金额
    /**
     * Sums of the rows' original total, paid, discount and left amounts. loadSailBill accumulates
     * them, or in approve mode they are copied from the server bill with null read as 0. save,
     * approve and getDbSaleBill copy them into the outgoing ConsumerPaidBill.
     */
    double origTotalAmount;
    double origPaidAmount;
    double origDiscountAmount;
    double origLeftAmount;
    
    /**
     * Id of the default cash account, read in initDao. It is the fallback whenever no pay account
     * is chosen.
     */
    private Long accountID;
    /**
     * Set by initRight. They decide whether tapping a row may open its source order or
     * rejected-order bill.
     */
    boolean hasOrderSaleBillRight = false;
	boolean hasRejectOrderRight = false;
	/**
	 * Pay accounts, each carrying its amount. refreshPayMethods shows them as chips, and bill
	 * building splits them into cash, bank, other and prepay fields. The pay dialog replaces the
	 * whole list on confirm.
	 */
	private List<Account> chosenAccounts = new ArrayList<>();
	@BindView(R.id.pay_method_layout) FlexboxLayout mPayMethodLayout;
	@BindView(R.id.pay_method_btn) TextView mPayMethodBtn;

	/**
	 * Cached data is kept only when the caller passed from=1. Any other or missing value clears
	 * it.
	 */
	@Override
	protected boolean needClearCacheData() {
		if (getIntent().getIntExtra("from", 0) != 1) {
			return true;
		}
		return false;
	}

	/**
	 * Layout first, then super.onCreate, then ButterKnife, so the bound views exist for the init
	 * calls. initView must run before initData, because initData adds actions to the popup that
	 * initView creates.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_shouku));
        setContentView(R.layout.activity_paid_bill);
        super.onCreate(savedInstanceState);
        
        ButterKnife.bind(this);
        intent = getIntent();
        // -1 is the default and means a new bill everywhere below.
        lid = intent.getLongExtra("lid", -1);
        initDao();
        initView();
        initData();
		initRight();
		initDialog();
        // generalSeq and paidService are created here because the three entry branches below need
        // them for bill numbers and for converting and filtering details.
        generalSeq = GeneralSeq.getInstance();
        paidService = new PaidService();
        // 是否从其他单据跳转而来
        boolean flag = intent.getBooleanExtra(FROM_BILL, false);
        // Bill-summary entry wins over FROM_BILL. A bill that is neither goes through
        // initPaidBillList.
        if (intent.getIntExtra("intentType", Integer.MIN_VALUE)==Constants.IntentType.BillSummary.getValue()) {
            initForBillSummary();
        }else if (flag) {
             // New bill for a consumer passed by another screen: it takes the next PAID sequence
             // number and today's date. Long.valueOf throws if the consumer id extra is missing or
             // not numeric.
             String billID = generalSeq.getSeq(Constants.BillType.PAID.getValue());
             String billDate = Utils.parseDate2(new Date());
             salebillid.setText(billID);
             salebilldate.setText(billDate);
             consumerId = intent.getStringExtra(PARAMS_CONSUMER_ID);
             String consumerName = intent.getStringExtra(PARAMS_CONSUMER_NAME);
             seCustomer.setTag(Long.valueOf(consumerId));
             seCustomer.setText(consumerName);
             loadPayBillList(consumerId,consumerName);
             doGetAccountMoney(true, consumerId);
        } else {
            // Loads the local bill or prepares a blank one. initPaidBillList may clear
            // isSupportModify for audited or submitted bills. The pay button is then disabled, and
            // a submitted bill loses the submit button and gets the submit stamp.
            initPaidBillList(true);
            if (!isSupportModify) {
				mPayMethodBtn.setEnabled(false);
				mPayMethodBtn.setClickable(false);
				if (dbSaleBill != null){
                    if (dbSaleBill.getState() == Constants.BillState.SUBMIT.getValue()) {// 已提交
                        rightBtn.setVisibility(View.GONE);
                        imgState.setVisibility(View.VISIBLE);
                        imgState.setImageResource(R.drawable.icon_submit);
                    }
                    showToast(R.string.msg_not_update);
                }
            }
        }

        // A print can close the screen only while autoPrintFinish is true, which holds after the
        // auto-print that follows a save.
        setOnPrintFinishedListener(new OnPrintFinishedListener() {
            @Override
            public void onPrintFinished() {
                if (autoPrintFinish) {
                    finishThis();
                }

            }
        });

		// loadRight gets this activity, whose ButtonRight getters below expose the submit button
		// and the title popup. It runs last, after both have their final setup.
		RightManger.getInstance(this).loadRight(this);
    }

	/**
	 * Exposes the submit button to the rights manager under button id 180 and right 46.
	 */
	@ButtonRight(id = "180", rightId = "46")
	public View getRight_save() {
		return rightBtn;
	}
	/**
	 * Exposes the title popup, which holds the print entry, under button id 183 and right 46.
	 */
	@ButtonRight(id = "183", rightId = "46", title = R.string.text_print)
	public com.calnoren.saas.view.TitlePopup getRight_print(){
		return titlePopup;
	}
	//从单据汇总界面跳转过来
	@SuppressLint("HandlerLeak")
	private void initForBillSummary() {
		// Summary entry starts read-only. When the server bill arrives, it becomes editable only
		// if its approve flag is 0 and the user has PAID approval right. In that case the orig
		// totals are copied with null read as 0, the menu becomes remark and print, and the right
		// button starts approve. Otherwise the pay button is disabled. A null bill closes the
		// screen with a network message.
		isSupportModify = false;
		rightBtn.setVisibility(View.GONE);
		rightMore.setVisibility(View.VISIBLE);
        
		String billSummaryType = Constants.BillSummaryType.PAID.getValue();
		// The read-only branch dismisses this dialog. The approvable branch leaves it to
		// doGetAccountMoney's handler, because that call passes true.
		showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(lid, billSummaryType,  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==CommonService.GETBILLINFO_OK) {
                    dbSaleBill = (SaleBill) msg.obj;
                    if (dbSaleBill ==  null) {
                        showToast(R.string.msg_net_iserr);
                        finishthis();
                    } else {
						boolean hasUpdateRight = false;
						// The intentType check repeats the caller's condition. The decision rests
						// on approve flag 0 and the approval right.
						if (intent.getIntExtra("intentType", Integer.MIN_VALUE)==Constants.IntentType.BillSummary.getValue() && dbSaleBill.getApproveFlag() == 0
								&& RightManger.getInstance(PaidBillActivity.this).hasApproveRight(Constants.BillType.PAID.getValue())) {
							hasUpdateRight = true;
							isSupportModify = true;
							origLeftAmount = dbSaleBill.getOrigLeftAmount() == null ? 0.0 : dbSaleBill.getOrigLeftAmount();
							origDiscountAmount = dbSaleBill.getOrigDiscountAmount() == null ? 0.0 : dbSaleBill.getOrigDiscountAmount();
							origPaidAmount = dbSaleBill.getOrigPaidAmount() == null ? 0.0 : dbSaleBill.getOrigPaidAmount();
							origTotalAmount = dbSaleBill.getOrigTotalAmount() == null ? 0.0 : dbSaleBill.getOrigTotalAmount();
							doGetAccountMoney(true, String.valueOf(dbSaleBill.getConsumerId()));
							titlePopup.cleanAction();
							titlePopup.addAction(new ActionItem(PaidBillActivity.this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
							titlePopup.addAction(new ActionItem(PaidBillActivity.this, getString(R.string.text_print), R.drawable.icon_item_print));
							rightBtn.setVisibility(View.VISIBLE);
							rightBtn.setText(R.string.text_audioing);
							rightBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									approve();
								}
							});
						}else{
							mPayMethodBtn.setEnabled(false);
							mPayMethodBtn.setClickable(false);
							dismissProgressDialog();
						}

						// A red-flagged bill gets the red stamp whatever its state. Otherwise only
						// the pending-audit and unaudited server states get a stamp.
						if (dbSaleBill.getRedFlag() ==1) {
							imgState.setImageResource(R.drawable.icon_red_dashed);
							imgState.setVisibility(View.VISIBLE);
						} else {
							if (dbSaleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()) {// 待审核
								imgState.setImageResource(R.drawable.icon_aduding);
								imgState.setVisibility(View.VISIBLE);
							}else if (dbSaleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
								imgState.setImageResource(R.drawable.icon_unaudit);
								imgState.setVisibility(View.VISIBLE);
							}

						}
						// An approver sees every detail. Only the read-only view runs
						// removeDetails on the displayed copy.
						initPaidBillList(!hasUpdateRight);
						// This must follow initPaidBillList, which sets consumerId from the intent
						// extra. The settle consumer id from the server replaces it for later debt
						// queries.
						consumerId = String.valueOf(dbSaleBill.getSettleConsumerId());
						if (intent.getIntExtra("intentType", Integer.MIN_VALUE)==Constants.IntentType.BillSummary.getValue() && dbSaleBill.getApproveFlag() == 0) {
							// Delete is offered only for unapproved bills and only when PAID bills
							// are deletable.
							if (CommonService.isBillDeleteAble(com.calnoren.saas.commons.Constants.BillType.PAID.getValue()))
								titlePopup.addAction(new com.calnoren.saas.view.ActionItem(PaidBillActivity.this, R.string.text_delete, R.drawable.icon_item_delete));
						}
                    }
                }
            }
        });
	}

	/**
	 * Scans the user's bill rights once. BILL_01 allows opening source orders from a row and
	 * BILL_09 allows opening rejected orders. Any other id is ignored.
	 */
	private void initRight() {
		com.calnoren.saas.right.AllRights.RightId rightId;
		List<com.calnoren.saas.right.RightBean> list = com.calnoren.saas.right.AllRights.getInstance().getBillRights();
		for (com.calnoren.saas.right.RightBean rightBean : list) {
			//订单：查看
			rightId = com.calnoren.saas.right.AllRights.RightId.BILL_01;
			if (rightId.getId() == rightBean.getId()) {
				hasOrderSaleBillRight = true;
				continue;
			}
			rightId = com.calnoren.saas.right.AllRights.RightId.BILL_09;
			if (rightId.getId() == rightBean.getId()) {
				hasRejectOrderRight = true;
				continue;
			}
		}
	}

	/**
	 * Bill-summary mode replaces the field with the server bill's own detail list. Otherwise the
	 * local rows for the bill number are appended to the existing list, not put in its place, and
	 * that list is stored back on dbSaleBill.
	 */
	private List<ConsumerPaidBillDetail> doLoadPaidBillDetails() {
		if (consumerPaidBillDetails == null) {
			consumerPaidBillDetails = new ArrayList<>();
		}
		if (getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue()) {
			consumerPaidBillDetails = dbSaleBill.getPaidBillDetails();
		} else {
			List<ConsumerPaidBillDetail> list = consumerPaidBillDetailDao.loadByLbillId(dbSaleBill.getBillNo());
			if (list != null) {
				consumerPaidBillDetails.addAll(list);
				dbSaleBill.setPaidBillDetails(consumerPaidBillDetails);
			}
		}
		return consumerPaidBillDetails;
	}
    /**
     * 初始化收款单
     */
    private void initPaidBillList(boolean isRemoveDetails) {
		// Fills the screen from the intent. With a lid it shows an existing bill; without one it
		// starts a new bill. The consumer extras are read first, and they are used only when there
		// is no lid.
		consumerId = getIntent().getStringExtra("consumerId");
		String consumerName = getIntent().getStringExtra("consumerName");
        if (lid != -1) { //  单据编号不为-1 显示单据内容及订单明细
            if (getIntent().getIntExtra("intentType", Integer.MIN_VALUE)!=Constants.IntentType.BillSummary.getValue()) {
				dbSaleBill = saleBillDao.load(lid);
			}
			// With no local row the screen stays blank and editable.
			if (dbSaleBill == null) {
				return;
			}
			setBillDateAndBillNo();
			// Audited or submitted bills become read-only before the pickers below take their
			// visibility from the flag.
			if (dbSaleBill.getState() == Constants.BillState.AUDIT.getValue() || dbSaleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
				isSupportModify = false;
			}
			// The worker picker uses INVISIBLE, so its space is kept, while the time picker uses
			// GONE.
			selectWorkerParentLayout.setVisibility(isSupportModify?View.VISIBLE:View.INVISIBLE);
			selectTimeParentLayout.setVisibility(isSupportModify?View.VISIBLE:View.GONE);
			selectWorkerLayout.setEnabled(isSupportModify);
			selectTimeLayout.setEnabled(isSupportModify);

			seCustomer.setTag(dbSaleBill.getConsumerId());
			seCustomer.setText(dbSaleBill.getConsumerName());
			tv_worker.setText(dbSaleBill.getWorkOperName());
			ConsumerPaidBill paidBill = new ConsumerPaidBill();
			// paidBill is read below for header amounts and account ids, so this call is what
			// fills it from dbSaleBill.
			paidService.converC2S(paidBill, dbSaleBill);
			List<ConsumerPaidBillDetail> billDetails2 = doLoadPaidBillDetails();
			// The adapter gets a copy, so removeDetails changes only the shown and attached list
			// and not consumerPaidBillDetails.
			List<ConsumerPaidBillDetail> billDetails = new ArrayList<>();
			billDetails.addAll(billDetails2);
			if (isRemoveDetails) {
				paidService.removeDetails(billDetails);
			}
			paidService.setConsumerPaidBill(paidBill, billDetails);
			adapter.setDataList(billDetails);
			adapter.notifyDataSetChanged();
			tvThisReceived.setText(NumberUtils.formatMin2WithSeparator(paidBill.getOrigLeftAmount()));
			// The summary bill's own left amount is shown as the debt. Local bills use the
			// converted paid bill.
			if (getIntent().getIntExtra("intentType", Integer.MIN_VALUE)== Constants.IntentType.BillSummary.getValue()) {
                tvTotalDebt.setText(NumberUtils.formatMin2WithSeparator(dbSaleBill.getLeftAmount()));
            } else {
                tvTotalDebt.setText(NumberUtils.formatMin2WithSeparator(paidBill.getLeftAmount()));
            }
			// An account id of null, 0 or -1 means that account was not used. Each used account is
			// reloaded locally with its amount from the bill, so chosenAccounts is ordered cash,
			// bank, other, prepay. An account missing locally is skipped.
			if (paidBill.getCashAccountId() != null  && paidBill.getCashAccountId() != 0 && paidBill.getCashAccountId() != -1) {
				Account account = accountDao.loadById(paidBill.getCashAccountId());
				if (account != null) {
					account.setAmount(paidBill.getCashAmount());
					chosenAccounts.add(account);
				}
			}
			if (paidBill.getBankAccountId() != null  && paidBill.getBankAccountId() != 0 && paidBill.getBankAccountId() != -1) {
				Account account = accountDao.loadById(paidBill.getBankAccountId());
				if (account != null) {
					account.setAmount(paidBill.getBankAmount());
					chosenAccounts.add(account);
				}
			}
			if (paidBill.getOtherAccountId() != null  && paidBill.getOtherAccountId() != 0 && paidBill.getOtherAccountId() != -1) {
				Account account = accountDao.loadById(paidBill.getOtherAccountId());
				if (account != null) {
					account.setAmount(paidBill.getOtherAmount());
					chosenAccounts.add(account);
				}
			}
			if (paidBill.getPrepayAccountId() != null  && paidBill.getPrepayAccountId() != 0 && paidBill.getPrepayAccountId() != -1) {
				Account account = accountDao.loadById(paidBill.getPrepayAccountId());
				if (account != null) {
					account.setAmount(paidBill.getPrepayAmount());
					chosenAccounts.add(account);
				}
			}
			refreshPayMethods();
			tvThisRealReceived.setText(NumberUtils.formatMin2WithSeparator(paidBill.getNowPaidAmount()));
			tvThisDiscount.setText(NumberUtils.formatMin2WithSeparator(paidBill.getNowDiscountAmount()));
		} else {
			// New bill with a consumer from the intent: optional start and end dates come from
			// extras and filter the first debt query.
			if (StringUtils.isNotEmpty(consumerId)) {
				String billNo = generalSeq.getSeq(Constants.BillType.PAID.getValue());
				String billDate = Utils.parseDate2(new Date());
				salebillid.setText(billNo);
				salebilldate.setText(billDate);
				// 下单过来的，第一次进入
				String startDate = getIntent().getStringExtra("startDate");
				String endDate = getIntent().getStringExtra("endDate");
				if (StringUtils.isNotEmpty(startDate)) {
					timeStart.setText(startDate);
				}
				if (StringUtils.isNotEmpty(endDate)) {
					timeEnd.setText(endDate);
				}
				doGetAccountMoney(false, consumerId);
				loadPayBillList(consumerId,consumerName);
			}else {
				String billNo = generalSeq.getSeq(Constants.BillType.PAID.getValue());
				String billDate = Utils.parseDate2(new Date());
				salebillid.setText(billNo);
				salebilldate.setText(billDate);
				// 第一次进入
				if(chosenAccounts.size() == 0) {
					// With no consumer yet, the default cash account is shown as the pay method.
					// It is skipped if it is missing locally.
					Account ac = accountDao.loadById(accountID);
					if(ac != null){
						chosenAccounts.add(ac);
					}
				}
				refreshPayMethods();
			}
		}
	}

	private void setBillDateAndBillNo() {
		salebilldate.setVisibility(View.VISIBLE);
		salebillid.setVisibility(View.VISIBLE);
		// Bills past drafting show their recorded work time. Any other state shows the current
		// time, and save later reads this text as the bill date.
		if (dbSaleBill.getState() == Constants.BillState.AUDIT.getValue()
				|| dbSaleBill.getState() == Constants.BillState.SUBMIT.getValue() || dbSaleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue() || dbSaleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
			salebilldate.setText(dbSaleBill.getWorkTime());
		} else {
            Date date = Utils.getTodayDate();
            salebilldate.setText(Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss"));
        }

		salebillid.setText(dbSaleBill.getBillNo());
	}

	private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getSaleBillDao();
        consumerPaidBillDetailDao = daoSession.getConsumerPaidBillDetailDao();
        accountDao = daoSession.getAccountDao();
        // Fallback cash account used by every bill builder and by the pay dialog when
        // chosenAccounts is empty.
        accountID = accountDao.getXianjinAccount();
    }
    
    private void initView() {
        setNavTitle(R.string.text_shouku);
        backUp.setVisibility(View.VISIBLE);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        // The customer label depends on the company allowing multi-consumer settlement.
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()){
            mLabelCusTv.setText(R.string.label_settle_customer_name);
        }else {
            mLabelCusTv.setText(R.string.consumer);
        }
        
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        consumerPaidBillDetails = new ArrayList<>();
        adapter = new PaidBillAdaptor(this, consumerPaidBillDetails);
        // Opens a row's source bill in bill-summary mode, passing the id as lid. Orders go to
        // SaleBillActivity and rejected orders to RejectedOrderBillActivity, each only with its
        // right from initRight. Other bill types and a null id do nothing.
        adapter.setOnShowBillListener(new PaidBillAdaptor.OnShowBillListener() {
			@Override
			public void onShowBill(Long saleBillId, int billType) {
				if (saleBillId == null) {
					return;
				}
                if (billType == Constants.BillType.ORDER.getValue()) {
					if (hasOrderSaleBillRight) {
						if (saleBillId != null) {
							Intent intent = new Intent(PaidBillActivity.this, SaleBillActivity.class);
							intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
							intent.putExtra("lid", saleBillId);
							intent.putExtra("billType", billType);
							PaidBillActivity.this.startActivity(intent);
						}
					} else {
						showToast(R.string.tip_no_permission_to_check);
					}
				}

				if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
					if (hasRejectOrderRight) {
						Intent intent = new Intent(PaidBillActivity.this, RejectedOrderBillActivity.class);
						intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
						intent.putExtra("lid", saleBillId);
						intent.putExtra("billType", billType);
						PaidBillActivity.this.startActivity(intent);
					} else {
						showToast(R.string.tip_no_permission_to_check);
					}
				}
            }
        });
        listView.setAdapter(adapter);
        // Row editing happens only while isSupportModify holds. The row is taken from
        // consumerPaidBillDetails by position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ConsumerPaidBillDetail consumerPaidBillDetail = consumerPaidBillDetails.get(position);
                if (consumerPaidBillDetail != null) {
                    if (!isSupportModify) {
                        return;
                    }
                    final ModifyPaidDialog dialog =new ModifyPaidDialog(PaidBillActivity.this);
                    dialog.initModifyPaidDialog();
                    // Without the PAID discount right, the discount field is read-only and a tap
                    // only shows a message.
                    if(!RightManger.isButtonRight_discount(Constants.BillType.PAID.getValue())) {
						ViewUtils.setEditTextReadOnly(dialog.getBcyh(), true);
                        dialog.getBcyh().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showToast(R.string.msg_bill_nodiscount_right);
								return;
                            }
                        });
                    }
					dialog.setSureListener(new ModifyPaidDialog.SureListener() {
						@Override
						public void OnSureListener(String num1, String num2) {
							double paid = Utils.parseDouble(num1);
							double discount = Utils.parseDouble(num2);
							// New left = original total − original paid − original discount − new
							// paid − new discount. Example: total 100, paid 30, discount 10 leaves
							// 60; new paid 40 and discount 5 give 15.
							double total = consumerPaidBillDetail.getOrigTotalAmount() - consumerPaidBillDetail.getOrigPaidAmount() - consumerPaidBillDetail.getOrigDiscountAmount();
							//订单明细金额
							consumerPaidBillDetail.setNowPaidAmount(Utils.toDFixed(paid));
							consumerPaidBillDetail.setNowDiscountAmount(Utils.toDFixed(discount));
							consumerPaidBillDetail.setLeftAmount(Utils.toDFixed(total - (paid + discount)));
							adapter.notifyDataSetChanged();
							processTotal();
						}
					});
                    dialog.getXsje().setText(Utils.toPlanString(Utils.formatMoney(consumerPaidBillDetail.getNowPaidAmount())));
                    dialog.getBcyh().setText(Utils.toPlanString(Utils.formatMoney(consumerPaidBillDetail.getNowDiscountAmount())));
                    KeyBoardUtils.openKeybord(dialog.getXsje(), PaidBillActivity.this);
                }
            }
        });
        // Clearing the range empties both dates, hides the clear icon and reloads the debts with
        // no date filter.
        mClearTimeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeStart.setText("");
                timeEnd.setText("");
                setDeleteImage();
                getServerData(consumerId);
            }
        });
    }

    /**
     * Re-sums the headers after one row was edited. Paid and discount totals come only from rows
     * with a nonzero amount. Debt = receivable header − paid − discount. Example: receivable 200,
     * rows paid 50 and 30, discount 10 give debt 110.
     */
    private void processTotal() {
        BigDecimal totalPaidB =new BigDecimal(0);
        BigDecimal totalDiscountB = new BigDecimal(0);
        for (ConsumerPaidBillDetail detail:consumerPaidBillDetails) {
            // 只处理有明细金额的行
            if (detail.getNowPaidAmount() == 0f && detail.getNowDiscountAmount() == 0f) {
                continue;
            }
            totalPaidB = totalPaidB.add(BigDecimal.valueOf(detail.getNowPaidAmount()));
            totalDiscountB = totalDiscountB.add(BigDecimal.valueOf(detail.getNowDiscountAmount()));
        }
        // The receivable header is parsed back from its formatted text, so it must always hold a
        // number that parseDoubleWithThousandBit can read.
        BigDecimal totalLeftB = BigDecimal.valueOf(NumberUtils.parseDoubleWithThousandBit(tvThisReceived.getText().toString())).subtract(totalPaidB).subtract(totalDiscountB);
        tvThisRealReceived.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(totalPaidB.doubleValue())));
        tvThisDiscount.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(totalDiscountB.doubleValue())));
        tvTotalDebt.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(totalLeftB.doubleValue())));
        // With exactly one chosen account, its amount follows the paid total.
        refreshOnlyOneAccount(totalPaidB.doubleValue());
    }

    /**
     * Spreads the discount total in tvThisDiscount over the rows in list order. Every row but the
     * last takes at most its absolute original debt. Rows without a sale bill id, or with no
     * original debt, are skipped. The remainder goes to the last row whatever its debt. Example: a
     * discount of 30 over rows 20 and 50 gives 20 and 10. This must run before the paid total is
     * spread, because that step caps each row at debt minus discount.
     */
    private void processTotalDiscount() {
        String strDiscountAmount = tvThisDiscount.getText().toString();
        Double discountAmount = NumberUtils.parseDoubleWithThousandBit(TextUtils.isEmpty(strDiscountAmount)?"0":strDiscountAmount);

        // A zero discount clears every row, including rows without a sale bill. It recomputes each
        // left amount and returns before calLeftAmount, so the headers are not re-summed here.
        if (discountAmount == 0.0) {
            setDiscountZero();
            return;
        }

        if (consumerPaidBillDetails == null || consumerPaidBillDetails.size() == 0) {
            return;
        }

        for (int i = 0; i < consumerPaidBillDetails.size() - 1; i++) {
            ConsumerPaidBillDetail detail = consumerPaidBillDetails.get(i);

            // 只处理有单据有欠款的行
            if (detail == null
                    || detail.getSaleBillId() == null  || detail.getSaleBillId() == 0
                    || detail.getOrigLeftAmount() == null || detail.getOrigLeftAmount() <= 0.0) {
                continue;
            }

            if (discountAmount != 0.0) {
                // The check uses the absolute debt but the cap sets the raw debt. They agree
                // because rows with debt ≤ 0 were skipped above.
                if (discountAmount <= Math.abs(detail.getOrigLeftAmount())) {
                    detail.setNowDiscountAmount(discountAmount);
                    discountAmount = 0.0;
                } else {
                    detail.setNowDiscountAmount(detail.getOrigLeftAmount());
                    discountAmount = Utils.toBigDecimal(discountAmount).subtract(Utils.toBigDecimal(detail.getNowDiscountAmount())).doubleValue();
                }
               // 计算未收金额
                detail.setLeftAmount(Utils.toBigDecimal(detail.getOrigLeftAmount())
                        .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                        .subtract(Utils.toBigDecimal(detail.getNowPaidAmount()))
                        .doubleValue());
            } else {
                detail.setNowDiscountAmount(0.0);
            }
        }

        // 处理最后一行
        int index = consumerPaidBillDetails.size() - 1;
        // The remainder can exceed the last row's debt. Example: 10 left on a row with debt 5 and
        // no payment gives left −5.
        if (discountAmount != 0.0) {
            ConsumerPaidBillDetail detail = consumerPaidBillDetails.get(index);
            detail.setNowDiscountAmount(discountAmount);
            // 计算未收金额
            detail.setLeftAmount(Utils.toDFixed(Utils.toBigDecimal(detail.getOrigLeftAmount())
                    .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                    .subtract(Utils.toBigDecimal(consumerPaidBillDetails.get(index).getNowPaidAmount()))
                    .doubleValue()));
        }
        // Headers are re-summed from the rows only when the discount was nonzero.
        calLeftAmount();
    }

    /**
     * Zeroes each row's discount and sets left = original debt − paid. The headers are left as
     * they are.
     */
    private void setDiscountZero() {
        for (ConsumerPaidBillDetail detail: consumerPaidBillDetails) {
            detail.setNowDiscountAmount(0.0);
            detail.setLeftAmount(Utils.toDFixed(Utils.toBigDecimal(detail.getOrigLeftAmount())
                    .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                    .subtract(Utils.toBigDecimal(detail.getNowPaidAmount()))
                    .doubleValue()));
        }
    }

    /**
     * Re-sums both headers from the rows. The receivable is the sum of original debts and the debt
     * is the sum of left amounts. The list is refreshed first so rows and headers change together.
     */
    private void calLeftAmount() {
        BigDecimal totalAmountB = new BigDecimal(0);
        BigDecimal leftB = new BigDecimal(0);
        for (ConsumerPaidBillDetail detail:consumerPaidBillDetails) {
            totalAmountB = totalAmountB.add(BigDecimal.valueOf(detail.getOrigLeftAmount()));
            leftB = leftB.add(BigDecimal.valueOf(detail.getLeftAmount()));
        }
        adapter.notifyDataSetChanged();
        tvThisReceived.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(totalAmountB.doubleValue()==0?0:totalAmountB.doubleValue())));
        tvTotalDebt.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(leftB.doubleValue()==0?0:leftB.doubleValue())));
    }

    /**
     * 修改本次实收
     */
    private void changePaidAmount() {
        // Rows must get their paid amounts before calLeftAmount re-sums the headers from them.
        calAllRowPaidAmount();
        calLeftAmount();
    }

    /**
     * Spreads tvThisRealReceived over the rows. Pass one zeroes paid on rows with positive debt.
     * Rows with debt ≤ 0 are paid their own debt, and that amount's absolute value is added to the
     * sum to spread. Pass two fills positive rows up to debt − discount in order, and any rest
     * goes to the last row. Example: paid 100 over debts 80, −30, 60 spreads 130, so rows get 80,
     * −30 and 50, which sum to 100.
     */
    private void calAllRowPaidAmount() {
        String strPaidAmount = tvThisRealReceived.getText().toString();
        Double paidAmount = NumberUtils.parseDoubleWithThousandBit(TextUtils.isEmpty(strPaidAmount)?"0":strPaidAmount);

        if (consumerPaidBillDetails == null || consumerPaidBillDetails.size() == 0) {
            return;
        }
        // The first total is only accumulated and never read. The second is the offset from rows
        // with debt ≤ 0.
        Double positiveLeftTotal = 0d, opBillLeftTotal = 0d;
        for (ConsumerPaidBillDetail detail:consumerPaidBillDetails) {
            if (detail.getLeftAmount() != null && detail.getSaleBillId() != null) {
                if (detail.getOrigLeftAmount() > 0.0) {
                    positiveLeftTotal = Utils.toBigDecimal(detail.getOrigLeftAmount()).add(Utils.toBigDecimal(positiveLeftTotal)).doubleValue();
                    detail.setNowPaidAmount(0d);
                } else {
                    opBillLeftTotal = Utils.toBigDecimal(opBillLeftTotal).subtract(Utils.toBigDecimal(detail.getOrigLeftAmount())).doubleValue();
                    detail.setNowPaidAmount(detail.getOrigLeftAmount());
                }
                detail.setLeftAmount(Utils.toDFixed(Utils.toBigDecimal(detail.getOrigLeftAmount())
                        .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                        .subtract(Utils.toBigDecimal(detail.getNowPaidAmount()))
                        .doubleValue()));
            }
        }

        Double nowPaidTotal = 0d;
        // Adding the offset lets the negative payments on those rows cancel out, so row payments
        // still sum to the header amount.
        Double leftTotal = Utils.toBigDecimal(paidAmount).add(Utils.toBigDecimal(opBillLeftTotal)).doubleValue();
        for (ConsumerPaidBillDetail detail:consumerPaidBillDetails) {
            if (detail.getSaleBillId() == null) {
                continue;
            }

            if (detail.getNowPaidAmount() == null) {
                detail.setNowPaidAmount(0d);
            }

            if (detail.getNowDiscountAmount() == null) {
                detail.setNowDiscountAmount(0d);
            }
	    
            if (detail.getOrigLeftAmount() > 0.0) {
                // Once the amount is used up, later positive rows get 0 paid. Their left amount
                // stays as computed in pass one.
                if (leftTotal != 0.0) {
                    if (leftTotal < Math.abs(Utils.toBigDecimal(detail.getOrigLeftAmount())
                            .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                            .doubleValue())) {
                        detail.setNowPaidAmount(leftTotal);
                        leftTotal = 0.0;
                    } else {
                        detail.setNowPaidAmount(Utils.toDFixed(Utils.toBigDecimal(detail.getOrigLeftAmount())
                                .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                                .doubleValue()));
                        leftTotal = Utils.toBigDecimal(leftTotal).subtract(Utils.toBigDecimal(detail.getNowPaidAmount())).doubleValue();
                    }
                    // 计算未收金额
                    detail.setLeftAmount(Utils.toDFixed(Utils.toBigDecimal(detail.getOrigLeftAmount())
                            .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                            .subtract(Utils.toBigDecimal(detail.getNowPaidAmount())).doubleValue()));
                } else {
                    detail.setNowPaidAmount(0d);
                    continue;
                }
            }
        }

        // A rest goes to the last row whatever its debt. Example: 20 left over and a last row with
        // debt 0 gives paid 20 and left −20.
        if (leftTotal != 0.0) {
            // 处理最后一行
            int index = consumerPaidBillDetails.size() - 1;
            consumerPaidBillDetails.get(index).setNowPaidAmount(
                    Utils.toDFixed(Utils.toBigDecimal(consumerPaidBillDetails.get(index).getNowPaidAmount()).add(Utils.toBigDecimal(leftTotal)).doubleValue()));

            leftTotal = 0d;
            ConsumerPaidBillDetail detail = consumerPaidBillDetails.get(index);
            consumerPaidBillDetails.get(index).setLeftAmount(Utils.toDFixed(Utils.toBigDecimal(detail.getOrigLeftAmount())
                    .subtract(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                    .subtract(Utils.toBigDecimal(detail.getNowPaidAmount()))
                    .doubleValue()));
        }
    }

    
    
    /**
     * The menu starts with remark for a new bill and print for an existing one. Clicks are matched
     * by title text, so each added action must use the same string resource as its check.
     */
    private void initData() {
        if (lid == -1) {
            titlePopup.addAction(new ActionItem(PaidBillActivity.this, getString(R.string.text_all_remark),R.drawable.icon_item_remark));
        }else {
            titlePopup.addAction(new ActionItem(PaidBillActivity.this, getString(R.string.text_print),R.drawable.icon_item_print));
        }
         titlePopup.setItemOnClickListener(new com.calnoren.saas.view.TitlePopup.OnItemOnClickListener() {
            
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Each branch returns, so one click runs one action.
                if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                    UMonEventValue("receive_bill_remark",61);
                    remark();
                    return;
                }
                if (item.mTitle.equals(getString(R.string.text_pay_new))) {
                    UMonEventValue("receive_bill_paytype",610);
                    pay_new();
                    return;
                }
                if (item.mTitle.equals(getString(R.string.text_print))) {
                    // Cleared so a manual print does not close the screen through the
                    // print-finished listener.
                    autoPrintFinish = false;
					print();
					return;
                }
                if (item.mTitle.equals(getString(R.string.text_delete))) {
                	// The delete dialog is built on first use only.
                	if (deleteDialogBuilder == null || deleteDialog == null) {
						initDeleteDialog();
					}
                	showDeleteDialog();
				}
            }
        });
    }
    
  private void showDeleteDialog() {
		deleteDialog.show();
		// AlertDialog creates its buttons during show, so the colors can only be set after it.
		deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
		deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
	}

	private void initDeleteDialog() {
		deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("确定删除该单据吗？");
		deleteDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		// Confirm deletes dbSaleBill on the server by its id. Success closes the screen, a server
		// refusal shows its message, and a network error shows a fixed one.
		deleteDialogBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 删除该单据
                CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(com.calnoren.saas.commons.Constants.BillType.PAID.getValue()), dbSaleBill.getId(),new CommonHandler(){
    				@Override
    				public void handleMessage(Message msg) {
    				    switch (msg.what) {
    					case CommonService.DELETE_BILL_OK:
    					    finishThis();
    					    break;
    					case CommonService.DELETE_BILL_FAIL:
    					    showToast((String)msg.obj);
    					    break;
    					case CommonService.NETWORK_ERROR:
    					    showToast(R.string.msg_net_iserr2);
    					    break;

    					default:
    					    break;
    					}
    					super.handleMessage(msg);
    				}
    			});
			}
		});
		deleteDialog = deleteDialogBuilder.create();
	}

	private void remark() {
        customDialog4.show();
    }
    
    
    private void print() {
        doPrint();
    }
    
	/**
	 * Returns the bill object for the base report activity. An approved summary bill or any
	 * existing local bill goes as stored. Otherwise getDbSaleBill builds one from the screen, so
	 * an approver's edits are what get printed.
	 */
	@Override
	protected Object initCurrentObject() {
		SaleBill saleBill;
		if (intent.getIntExtra("intentType", Integer.MIN_VALUE)==Constants.IntentType.BillSummary.getValue() &&  dbSaleBill.getApproveFlag() == 1) {
            saleBill = dbSaleBill;
        } else if(getIntent().getIntExtra("intentType", Integer.MIN_VALUE)!=Constants.IntentType.BillSummary.getValue() && lid.longValue() != -1L){
            saleBill = dbSaleBill;
        }else {
            saleBill = getDbSaleBill();
        }
		// Worker and date range are attached for display. An open-ended range ends today.
		saleBill.setSelectWorker(mWorkerName);
		if (StringUtils.isNotEmpty(timeStart.getText())) {
			String today = Utils.getTodayDate2();
			String end = StringUtils.isNotEmpty(timeEnd.getText()) ? timeEnd.getText().toString() : today;
            saleBill.setSelectTime(getString(R.string.with, timeStart.getText().toString(), end));
        }
		return saleBill;
	}

	/**
	 * Builds a SaleBill from the on-screen amounts, as save does, but keeps dbSaleBill's id, bill
	 * number, uuid, operator, department and approve state. Times are the stored ones in
	 * bill-summary mode and now otherwise. The remark falls back to the stored one when the input
	 * is empty.
	 */
	private SaleBill getDbSaleBill() {
		boolean isBillSum = true;
		if(intent.getIntExtra("intentType", Integer.MIN_VALUE)!=Constants.IntentType.BillSummary.getValue()){
		    isBillSum = false;
		}
			ConsumerPaidBill paidBill = new ConsumerPaidBill();
			ArrayList<Account> accounts = new ArrayList<>();

			// Account type to field: "b" bank, "pg" prepay, "o" other, "c" cash. Any other type is
			// ignored, and a later account of the same type overwrites an earlier one. The same
			// mapping appears in save and approve.
			if (chosenAccounts != null && chosenAccounts.size() > 0) {
                for (Account ac : chosenAccounts) {
                    if ("b".equals(ac.getType())) {
						paidBill.setBankAmount(ac.getAmount());
						paidBill.setBankAccountId(ac.getId());
                    } else if ("pg".equals(ac.getType())) {
						paidBill.setPrepayAmount(ac.getAmount());
						paidBill.setPrepayAccountId(ac.getId());
                    } else if ("o".equals(ac.getType())) {
						paidBill.setOtherAmount(ac.getAmount());
						paidBill.setOtherAccountId(ac.getId());
                    } else if ("c".equals(ac.getType())) {
						paidBill.setCashAmount(ac.getAmount());
						paidBill.setCashAccountId(ac.getId());
                    }
                }
            } else {
                // No chosen account: the default cash account takes the whole paid total and is
                // added to chosenAccounts.
                Account account = new Account();
                account.setType("c");
                account.setId(accountID);
                String amount = tvThisRealReceived.getText().toString();
                double a = NumberUtils.parseDoubleWithThousandBit(amount);
                account.setAmount(a);
                chosenAccounts.add(account);

				paidBill.setCashAmount(a);
				paidBill.setCashAccountId(accountID);
            }

			paidBill.setId(dbSaleBill.getId());
			paidBill.setConsumerId(getCustomerId());
			paidBill.setConsumerName(getConsumerName());
			paidBill.setOrigTotalAmount(origTotalAmount);
			paidBill.setOrigDiscountAmount(origDiscountAmount);
			paidBill.setOrigLeftAmount(origLeftAmount);
			paidBill.setOrigPaidAmount(origPaidAmount);
			paidBill.setAccounts(accounts);
			paidBill.setWorkOperPhone(dbSaleBill.getWorkOperPhone());
			if (isBillSum) {
				paidBill.setOperTime(dbSaleBill.getOperTime());
				paidBill.setWorkTime(dbSaleBill.getWorkTime());// 用于打印显示

			} else {
                String now = Utils.parseDate2(new Date());
				paidBill.setOperTime(now);
				paidBill.setSubmitTime(dbSaleBill.getSubmitTime());
				paidBill.setWorkTime(now); // 用于打印显示

			}
			paidBill.setCid(AppCache.getInstance().getUser().getCid());
			paidBill.setWorkOperId(dbSaleBill.getWorkOperId());
			paidBill.setDeptid(dbSaleBill.getDeptidForPaid());
			paidBill.setOperId(dbSaleBill.getOperId());
			paidBill.setWorkOperName(dbSaleBill.getWorkOperName());

			// Header amounts are parsed back from the formatted TextViews.
			paidBill.setNowPaidAmount(Utils.toDFixed(NumberUtils.parseDoubleWithThousandBit(tvThisRealReceived.getText().toString())));
			paidBill.setLeftAmount(NumberUtils.parseDoubleWithThousandBit(tvTotalDebt.getText().toString()));
			paidBill.setNowDiscountAmount(NumberUtils.parseDoubleWithThousandBit(tvThisDiscount.getText().toString()));
			if (StringUtils.isEmpty(viewNum4.getText().toString())) {
				paidBill.setRemark(dbSaleBill.getRemark());
			} else {
				paidBill.setRemark(viewNum4.getText().toString());
			}

			paidBill.setBillNo(dbSaleBill.getBillNo());
			paidBill.setUuid(dbSaleBill.getUuid());
			paidBill.setApproveFlag(dbSaleBill.getApproveFlag());

			// The new SaleBill copies state and approve flag before conversion. The full rows go
			// to it, while paidBill gets the filtered copy.
			SaleBill saleBill = new SaleBill();
			saleBill.setState(dbSaleBill.getState());
			saleBill.setApproveFlag(dbSaleBill.getApproveFlag());
			paidService.converS2C(saleBill, paidBill);
			List<ConsumerPaidBillDetail> billDetails = new ArrayList<>();
			billDetails.addAll(consumerPaidBillDetails);

			paidService.removeDetails(billDetails);
			paidService.setConsumerPaidBill(paidBill, billDetails);

			paidBill.setDetails(billDetails);
			saleBill.setPaidBillDetails(consumerPaidBillDetails);

        return saleBill;
    }
    
    
    private void doPrint() {
        // A new bill that was never saved has no dbSaleBill, so it only gets a message. Otherwise
        // the current rows are attached and printing starts as a PAID bill.
        if (dbSaleBill != null && consumerPaidBillDetails != null) {
            dbSaleBill.setPaidBillDetails(consumerPaidBillDetails);
            billType = Constants.BillType.PAID.getValue(); // 收款单
            startPrint();
        } else {
            showToast(R.string.msg_print_billdetail);
        }
        
    }
    
    /**
     * Builds three dialogs once: remark input, submit confirmation (which calls save) and
     * leave-without-saving confirmation.
     */
    private void initDialog() {
    	View view2 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
    	viewNum4 = (InputEditText) view2.findViewById(R.id.et_num);
    	// Remark length is capped at 50 characters.
    	viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark,view2,new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View v, AlertDialog alert) {
                // A customer tag that is null, empty or "0" means no customer is chosen. The
                // remark dialog stays open until there is a customer and non-empty text.
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                        || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }
                if (TextUtils.isEmpty(viewNum4.getText())) {
                    showToast(R.string.text_input_remark);
                } else {
                    alert.dismiss();
                }

            }
        });
        customDialog4.initCustomDialog();
        
        builderSave = new AlertDialog.Builder(this);
        builderSave.setMessage(R.string.msg_mess_save);
        builderSave.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builderSave.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PaidBillActivity.this.save();
                
            }
        });

        dialogSave = builderSave.create();
        
        builderReturn = new AlertDialog.Builder(this);
        builderReturn.setMessage(R.string.msg_mess_notsave);
        builderReturn.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            
            }
        });
        builderReturn.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishthis();
            
            }
        });
            
        dialogReturn = builderReturn.create();
    }
    
    /**
     * Existing bills never ask before leaving. A new bill asks once a customer is set or rows
     * exist.
     */
    private boolean checkIsModify() {
        if (lid != -1) {
            return false;
        }
        if (seCustomer.getTag() != null ||consumerPaidBillDetails.size()!= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Closes the screen with a slide-right animation.
     */
    private void finishthis() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * An open date picker is closed first. Then a modified new bill asks for confirmation, and
     * anything else closes.
     */
    @Override
    public void onBackPressed() {
		if (timePickView != null && timePickView.isShowing()) {
			timePickView.dismiss();
			timePickView = null;
		} else if (checkIsModify()) {
            dialogReturn.show();
            dialogReturn.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
            dialogReturn.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        } else {
            finishthis();
        }
    
    }
    
    /**
     * Company id of the logged-in user. It scopes the local bill query.
     */
    private Long getCid() {
        return AppCache.getInstance().getUser().getCid();
    }
    
    /**
     * save runs only from the confirmation's positive button.
     */
    @OnClick(R.id.navbar_right_btn)
    public void submit() {
        dialogSave.show();
        dialogSave.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialogSave.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
	}

	/**
	 * Request code 5000 is matched in onActivityResult, which then reloads the debts for the
	 * chosen worker.
	 */
	@OnClick(R.id.ll_sele_worker)
	public void selectWorker() {
		if (!isSupportModify) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ReportFilterActivity.class);
		intent.putExtra("filter_mode", ReportFilterActivity.ReportFilter.OTHER_USER.getValue());
		startActivityForResult(intent, 5000);
	}
    
    /**
     * Reads the Long in the customer view's tag. It returns 0 when unset, and 0 with a log line
     * when the tag is not a Long.
     */
    private long getCustomerId() {
        long id = 0;
        try {
            id = (seCustomer.getTag() == null) ? 0 : (Long) seCustomer.getTag();
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
        return id;
    }
    
    private String getConsumerName() {
        return seCustomer.getText().toString();
	}

	/**
	 * True when the adapter has no list or no row has a nonzero paid or discount amount.
	 */
	private boolean checkBillMoneyIsAllNull() {
		List<ConsumerPaidBillDetail> billDetails = adapter.getDataList();
		if (billDetails == null) {
			return true;
		}
		for (ConsumerPaidBillDetail billDetail : billDetails) {
			if ((billDetail.getNowPaidAmount() != null && billDetail.getNowPaidAmount() != 0) || (billDetail.getNowDiscountAmount() != null && billDetail.getNowDiscountAmount() != 0)) {
				return false;
			}
		}
		return true;
	}

    
    /**
     * Submits a new bill. It needs a customer and rows, and when several accounts are used none
     * may be negative. It builds the paid bill, converts it, numbers it, checks it with
     * validateBillData and posts ADDPAIDBILL. On success with a server id, the bill and all rows
     * are stored locally as SUBMIT, then auto-printed or the screen closes.
     */
    public void save() {
    	UMonEventValue("receive_bill_commit",60);
		if (seCustomer.getTag() == null) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (consumerPaidBillDetails.size() == 0) {
            showToast(R.string.msg_salebill_error4);
            return;
        }

		// A single account may carry a negative amount; a split over several may not.
		if(chosenAccounts != null && chosenAccounts.size()>1){
			for (Account ac : chosenAccounts) {
				if(ac.getAmount() != null && ac.getAmount().doubleValue() < 0){
					showToast(R.string.tip_multi_pay_method_no_negative_amount);
					return;
				}
			}
		}

		ConsumerPaidBill paidBill = new ConsumerPaidBill();

		// When chosenAccounts is empty, the default cash account takes the whole paid total, as in
		// getDbSaleBill.
		if (chosenAccounts != null && chosenAccounts.size() > 0) {
			for (Account ac : chosenAccounts) {
				if ("b".equals(ac.getType())) {
					paidBill.setBankAmount(ac.getAmount());
					paidBill.setBankAccountId(ac.getId());
				} else if ("pg".equals(ac.getType())) {
					paidBill.setPrepayAmount(ac.getAmount());
					paidBill.setPrepayAccountId( ac.getId());
				} else if ("o".equals(ac.getType())) {
					paidBill.setOtherAmount(ac.getAmount());
					paidBill.setOtherAccountId(ac.getId());
				} else if ("c".equals(ac.getType())) {
					paidBill.setCashAmount(ac.getAmount());
					paidBill.setCashAccountId(ac.getId());
				}
			}
		} else {
			Account account = new Account();
			account.setType("c");
			account.setId(accountID);
			String amount = tvThisRealReceived.getText().toString();
			double a = NumberUtils.parseDoubleWithThousandBit(amount);
			account.setAmount(a);
			chosenAccounts.add(account);

			paidBill.setCashAmount(a);
			paidBill.setCashAccountId(accountID);
		}

		paidBill.setConsumerId(getCustomerId());
		paidBill.setConsumerName(getConsumerName());

		// The settle consumer is the same as the chosen customer.
		paidBill.setSettleConsumerId(getCustomerId());
		paidBill.setOrigTotalAmount(origTotalAmount);
		paidBill.setOrigDiscountAmount(origDiscountAmount);
		paidBill.setOrigLeftAmount(origLeftAmount);
		paidBill.setOrigPaidAmount(origPaidAmount);
		paidBill.setAccounts(chosenAccounts);
        // The shown bill date becomes the oper, submit and work time. An empty view falls back to
        // now.
        String date = salebilldate.getText().toString();
        if (StringUtils.isEmpty(date)) {
            date = Utils.parseDate2(new Date());
        }
        paidBill.setOperTime(date);
        paidBill.setSubmitTime(date);
        paidBill.setWorkTime(date);
        
        paidBill.setCid(AppCache.getInstance().getUser().getCid());
        
        paidBill.setNowPaidAmount(Utils.toDFixed(NumberUtils.parseDoubleWithThousandBit(tvThisRealReceived.getText().toString())));
        paidBill.setLeftAmount(NumberUtils.parseDoubleWithThousandBit(tvTotalDebt.getText().toString()));
        paidBill.setNowDiscountAmount(NumberUtils.parseDoubleWithThousandBit(tvThisDiscount.getText().toString()));
        paidBill.setRemark(viewNum4.getText().toString());
        
						
        SaleBill saleBill = new SaleBill();
		// dbSaleBill now points at the bill being sent, so a print after saving uses it.
		dbSaleBill = saleBill;
        paidService.converS2C(saleBill, paidBill);
		List<ConsumerPaidBillDetail> billDetails = new ArrayList<>();
        // Only a new bill gets a number, a uuid and detail rows here. With an existing lid,
        // billDetails stays empty.
        if (lid == -1) {// 新增项
            // 获取单据编号
            String salesBillId = salebillid.getText().toString();
            // An empty number view gets a fresh PAID sequence number.
            if (StringUtils.isEmpty(salesBillId)) {
                salesBillId = generalSeq.getSeq(Constants.BillType.PAID.getValue());
            }
            saleBill.setBillNo(salesBillId);
            saleBill.setUuid(Utils.getUUID());
            paidBill.setBillNo(salesBillId);
            paidBill.setUuid(saleBill.getUuid());
			for (ConsumerPaidBillDetail detail : consumerPaidBillDetails) {
				detail.setBillNo(salesBillId);
				// Row dates are re-read with the "yyyy-MM-dd HH:mm" pattern and written back as
				// "yyyy-MM-dd HH:mm:ss".
				String billDate = Utils.parseDate(Utils.parseDateFormat(detail.getBillDate(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm:ss");
				String workTime = Utils.parseDate(Utils.parseDateFormat(detail.getWorkTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm:ss");
				detail.setBillDate(billDate);
				detail.setWorkTime(workTime);
			}
			billDetails.addAll(consumerPaidBillDetails);
            // The server gets the filtered copy, while the full consumerPaidBillDetails list is
            // what gets stored locally after success.
            paidService.removeDetails(billDetails);
        }

		paidService.setConsumerPaidBill(paidBill, billDetails);
		paidBill.setDetails(billDetails);
		// A failed check shows its message and sends nothing.
		if (!validateBillData(saleBill)) {
			return;
		}
		requestLocation();
		HttpUtils.post(Api.ACTION.ADDPAIDBILL, new AbstractResult(this) {

			@Override
			public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
			}

			@Override
			public void onResponse(ResultRsp resultRsp) {
				dismissProgressDialog();
				String info = resultRsp.getInfo();
				if (!resultRsp.isResult()) {
					showToast(info);
				} else {
					Long serId = null;
					String workTime = null;
					// The response is expected to carry the server id and the server's current
					// time. A JSONException is logged and leaves the id null.
					JSONObject jsonObject = (JSONObject) resultRsp.getRetData();
					try {
						serId = jsonObject.getLong("id");
						workTime = JsonUtils.getString(jsonObject, "currTime", "");
					} catch (JSONException e) {
						Log.e(TAG, "error = " + e.getMessage());
					}
					saleBill.setPaidBillDetails(consumerPaidBillDetails);
					// The server time replaces work, oper and approve times when present.
					if (StringUtils.isNotEmpty(workTime)) {
						saleBill.setWorkTime(workTime);
						saleBill.setOperTime(workTime);
						saleBill.setApproveTime(workTime);
					}
					
					// Only with a server id is the bill stored locally: state SUBMIT, lid set to
					// the new row id, rows inserted in one transaction. Without an id, the message
					// is shown and the screen stays open.
					if (serId != null) {// 服务器编号不为空
						saleBill.setSerid(serId);
						saleBill.setState(Constants.BillState.SUBMIT.getValue());
						lid = saleBillDao.insert(saleBill);
						// 插入单据完成
						List<ConsumerPaidBillDetail> list = consumerPaidBillDetails;
						consumerPaidBillDetailDao.insertInTx(list);
						// autoPrintFinish makes the print listener close the screen once
						// auto-printing ends.
						if (AppCache.isAutoPrint(Constants.BillType.PAID.getValue())) {
							autoPrintFinish = true;
							doPrint();
						} else {
							finish();
						}
					}
					showToast(info);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgressDialog();
				showToast(R.string.msg_request_iserr);
			}

			@Override
			public void onAfter() {
	}

	}, paidBill);
}


    
    /**
     * Same rules as the system back button.
     */
    @OnClick(R.id.navbar_back_btn)
    public void backUp() {
		if (timePickView != null && timePickView.isShowing()) {
			timePickView.dismiss();
			timePickView = null;
		} else if (checkIsModify()) {
            dialogReturn.show();
            dialogReturn.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
            dialogReturn.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        } else {
            finishthis();
        }
    }

    @butterknife.OnClick(R.id.pay_method_btn)
    public void showPayMethod(){
		pay_new();
	}

    /**
     * The result arrives in onActivityResult under CUSTOMER_REQUESTCODE.
     */
    @OnClick(R.id.ll_sele_customer_paybill)
    public void selectCoustom() {
        if (!isSupportModify) {
            return;
        }
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        intent.putExtra("extra_show_by_multi_pay",true);
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }
    
    /**
     * Opens PayMethodDialog. It needs a customer and at least one row. The dialog gets the
     * receivable as the title amount, a discount item only with the discount right, the collect
     * item, and chosenAccounts. Confirm feeds the amounts to flatAccount. The returned accounts
     * replace chosenAccounts, and an empty result resets to the default cash account.
     */
    private void pay_new(){
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (consumerPaidBillDetails == null || consumerPaidBillDetails.size() == 0) {
        	showToast(R.string.tip_for_no_paid_details);
        	return;
		}
		// A dialog still attached is dismissed, so only one is shown.
		if (setPayMethodDialog!=null && setPayMethodDialog.isAdded()){
			setPayMethodDialog.dismiss();
			setPayMethodDialog = null;
		}

		List<AmountForPay> amounts = new ArrayList<>();
		if(RightManger.isButtonRight_discount(Constants.BillType.PAID.getValue())) {
			AmountForPay amountForPay_01 = new AmountForPay();
			amountForPay_01.setChargeType(TYPE_DISCOUNT_THIS_TIME);
			amountForPay_01.setChargeAmount(NumberUtils.parseDoubleWithThousandBit(tvThisDiscount.getText().toString()));
			amountForPay_01.setChargeItem(getString(R.string.label_discount_this_time));
			amounts.add(amountForPay_01);
		}
        // The collect item is marked for checking and auto compute.
        AmountForPay amountForPay_02 = new AmountForPay();
        amountForPay_02.setChargeType(TYPE_COLLECT_THIS_TIME);
        amountForPay_02.setChargeAmount(NumberUtils.parseDoubleWithThousandBit(tvThisRealReceived.getText().toString()));
        amountForPay_02.setChargeItem(getString(R.string.label_collect_this_time));
        amountForPay_02.setNeedCheck(true);
        amountForPay_02.setNeedAutoCompute(true);
        amounts.add(amountForPay_02);

		// The default account is added even when it loads as null. refreshPayMethods skips null
		// entries.
		if(chosenAccounts.size() == 0) {
			Account ac = accountDao.loadById(accountID);
			chosenAccounts.add(ac);
		}
		setPayMethodDialog = new PayMethodDialog();
		ChargePayInfos chargePayInfo = new ChargePayInfos();
		chargePayInfo.setTitleLabel(getString(R.string.text_paidbill_tx9));
		chargePayInfo.setTitleAmount(NumberUtils.parseDoubleWithThousandBit(tvThisReceived.getText().toString()));
		chargePayInfo.setAccounts(chosenAccounts);
		chargePayInfo.setAmounts(amounts);
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_pay_charge_info", chargePayInfo);
		setPayMethodDialog.setArguments(bundle);
		setPayMethodDialog.showTopPayMethod();
        if (getConsumerMoreRetData != null) {
			setPayMethodDialog.setConsumerMoreRetData(getConsumerMoreRetData);
		}
		setPayMethodDialog.setOnConfirmListener(new PayMethodDialog.OnConfirmListener() {
			@Override
			public boolean needIntercept() {
				return true;
			}

			@Override
			public void onPayResult(List<AmountForPay> amountForPays, List<Account> chosenAccounts) {
				refreshCollectAndDiscount(amountForPays);
				// The dialog's list replaces the field itself, so later changes inside the
				// dialog's list also affect this screen.
				if (chosenAccounts != null && chosenAccounts.size() > 0) {
					PaidBillActivity.this.chosenAccounts = chosenAccounts;
					refreshPayMethods();
				}else {
					PaidBillActivity.this.chosenAccounts.clear();
					Account ac = accountDao.loadById(accountID);
					PaidBillActivity.this.chosenAccounts.add(ac);
					refreshPayMethods();
				}
			}

		});
		setPayMethodDialog.show(getSupportFragmentManager(), "pay_method_dialog");
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Customer picker result: sets the customer tag and name, then reloads debts and account
        // money. Long.valueOf throws if the returned id is not numeric.
        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
            consumerId = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            seCustomer.setTag(Long.valueOf(consumerId));
            seCustomer.setText(name);
       
            loadPayBillList(consumerId, name);
            doGetAccountMoney(false, consumerId);
        }

        // Worker picker result: the worker id comes from filterMap and the name from the returned
        // map. A missing id or missing data clears both, and the debts reload either way.
        if (5000 == requestCode && resultCode == 5000) {
            if (data != null) {
                if(filterMap != null){
                    mWorkOpreId = (String) filterMap.get("workOperId");
                }
                if (!StringUtils.isEmpty(mWorkOpreId)) {
                    Map<String, String> results = (Map<String, String>) data.getSerializableExtra("DATA_VALUE");
                    if (results != null) {
                        mWorkerName = results.get(R.id.report_filter_otheruser);
                    }
                } else {
                    mWorkOpreId = "";
                    mWorkerName = "";
                }
            } else {
                mWorkOpreId = "";
                mWorkerName = "";
            }
            getServerData(consumerId);
            tv_worker.setText(mWorkerName);
        }
        
    }

	private void loadPayBillList(String consumerId,String consumerName) {
		if (StringUtils.isEmpty(consumerId)) {
            return;
        }
        // The receivable and discount headers are cleared before the query, and a new list refills
        // them.
        tvThisReceived.setText("");
        tvThisDiscount.setText("");
        seCustomer.setTag(Long.valueOf(consumerId));
        seCustomer.setText(consumerName);
        // 重新获取数据
        getServerData(consumerId);
    }
    
    // 从本地获取单据
    private void loadSailBill(String consumerId) {
        // Loads the consumer's bills from the local database for the current company and builds
        // rows from them.
        Long cid = getCid();
        List<SaleBill> list = saleBillDao.loadList(consumerId, cid);
        
        loadSailBill(consumerId, list);
    }
    
    /**
     * Rebuilds the rows from a list of debt bills. The orig totals and the row list are reset
     * first, and null amounts count as 0. The receivable header gets the sum of original debts and
     * the debt header the sum of left amounts.
     */
    private void loadSailBill(String consumerId, List<SaleBill> list) {
        yishoujine = 0d;
        xiantuijine = 0d;
        origTotalAmount = 0d;
        origDiscountAmount = 0d;
        origPaidAmount = 0.d;
        origLeftAmount = 0.d;
        consumerPaidBillDetails.clear();
        // greenDAO's identity caches are cleared, so later loads read fresh rows.
        daoSession.clear();

        for (SaleBill bill:list) {
            if (bill.getTotalAmount() == null) {
                bill.setTotalAmount(0d);
            }
            if (bill.getCashAmount() == null) {
                bill.setCashAmount(0d);
            }
            if (bill.getDiscountAmount() == null) {
                bill.setDiscountAmount(0d);
            }

            if (bill.getLeftAmount() == null) {
                bill.setLeftAmount(0d);
            }
            if (bill.getPaidAmount() == null) {
                bill.setPaidAmount(0d);
            }
            // Each row copies the source bill's number, id, type, order link and amounts. Left and
            // left2 both start at the bill's left amount.
            ConsumerPaidBillDetail consumerPaidBillDetail = new ConsumerPaidBillDetail();
            consumerPaidBillDetail.setCid(AppCache.getInstance().getUser().getCid());
            consumerPaidBillDetail.setConsumerId(Utils.parseLong(consumerId));
            consumerPaidBillDetail.setBillDate(bill.getWorkTime());
            
            consumerPaidBillDetail.setWorkTime(bill.getWorkTime());
            consumerPaidBillDetail.setSaleBillNo(bill.getBillNo());
            consumerPaidBillDetail.setSaleBillId(bill.getId());
            consumerPaidBillDetail.setSaleBillType(bill.getType());
            consumerPaidBillDetail.setShowBillid(bill.getBillNo());
            
            consumerPaidBillDetail.setOrigTotalAmount(bill.getTotalAmount());
            consumerPaidBillDetail.setOrigPaidAmount(bill.getPaidAmount());
            consumerPaidBillDetail.setOrigDiscountAmount(bill.getDiscountAmount());
            consumerPaidBillDetail.setOrigLeftAmount(bill.getLeftAmount());
            consumerPaidBillDetail.setLeftAmount(bill.getLeftAmount());
            consumerPaidBillDetail.setLeftAmount2(bill.getLeftAmount());
            consumerPaidBillDetail.setRemark(bill.getRemark());
            consumerPaidBillDetail.setOrderBillId(bill.getOrderBillId());
            consumerPaidBillDetail.setOrderBillNo(bill.getOrderBillNo());
            consumerPaidBillDetail.setOrderBillType(Constants.getBillTypeInt(bill.getOrderBillNo()));
            
            // REJECTED and COST bills, read from the bill number, flip the sign of every amount so
            // they reduce the debt. Example: left 30 becomes −30.
            int saleBillType = Constants.getBillTypeInt(consumerPaidBillDetail.getSaleBillNo());
			if (saleBillType == Constants.BillType.REJECTED.getValue() || saleBillType == Constants.BillType.COST.getValue()) {
				// Zero stays 0 instead of becoming −0.0.
				consumerPaidBillDetail.setOrigTotalAmount(consumerPaidBillDetail.getOrigTotalAmount() == 0.0 ? 0 : -consumerPaidBillDetail.getOrigTotalAmount());
				consumerPaidBillDetail.setOrigPaidAmount(consumerPaidBillDetail.getOrigPaidAmount() == 0.0 ? 0 : -consumerPaidBillDetail.getOrigPaidAmount());
				consumerPaidBillDetail.setOrigDiscountAmount(consumerPaidBillDetail.getOrigDiscountAmount() == 0.0 ? 0 : -consumerPaidBillDetail.getOrigDiscountAmount());
				consumerPaidBillDetail.setOrigLeftAmount(consumerPaidBillDetail.getOrigLeftAmount() == 0.0 ? 0 : -consumerPaidBillDetail.getOrigLeftAmount());
				consumerPaidBillDetail.setLeftAmount(consumerPaidBillDetail.getLeftAmount() == 0.0 ? 0 : -consumerPaidBillDetail.getLeftAmount());
				consumerPaidBillDetail.setLeftAmount2(consumerPaidBillDetail.getLeftAmount2() == 0.0 ? 0 : -consumerPaidBillDetail.getLeftAmount2());
			}
			// 累计原单据金额
			origTotalAmount = Utils.toBigDecimal(origTotalAmount).add(Utils.toBigDecimal(consumerPaidBillDetail.getOrigTotalAmount())).doubleValue();
			origDiscountAmount = Utils.toBigDecimal(origDiscountAmount).add(Utils.toBigDecimal(consumerPaidBillDetail.getOrigDiscountAmount())).doubleValue();
			origPaidAmount = Utils.toBigDecimal(origPaidAmount).add(Utils.toBigDecimal(consumerPaidBillDetail.getOrigPaidAmount())).doubleValue();
			// Sums left amounts, which equal the original debts at this point.
			origLeftAmount = Utils.toBigDecimal(origLeftAmount).add(Utils.toBigDecimal(consumerPaidBillDetail.getLeftAmount())).doubleValue();
            consumerPaidBillDetails.add(consumerPaidBillDetail);
        }
        
        // 单据明细汇总
        double totalLeftAmount = 0d;
        // These locals shadow the field origLeftAmount; the field keeps the sum built above. Both
        // debt sums here come from the rows' left amounts.
        double origLeftAmount = 0d;
        double debtTotalFromDB = 0.0d;
        
        for (ConsumerPaidBillDetail pbd:consumerPaidBillDetails) {
			totalLeftAmount = Utils.toBigDecimal(totalLeftAmount).add(Utils.toBigDecimal(pbd.getLeftAmount())).doubleValue();
			origLeftAmount = Utils.toBigDecimal(origLeftAmount).add(Utils.toBigDecimal(pbd.getOrigLeftAmount())).doubleValue();
			debtTotalFromDB = Utils.toBigDecimal(debtTotalFromDB).add(Utils.toBigDecimal(pbd.getLeftAmount())).doubleValue();
        }
        adapter.setDataList(consumerPaidBillDetails);
        adapter.notifyDataSetChanged();
        tvThisReceived.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(origLeftAmount==0?0:origLeftAmount)));
        tvTotalDebt.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(debtTotalFromDB==0?0:debtTotalFromDB)));
    }
    
    /**
     * Posts GETDEBTSALEBILL for one consumer with date and worker filters. An empty consumer id or
     * no network stops before any request. The response goes to parseRusult, and onAfter closes
     * the progress dialog.
     */
    private void getServerData(String consumerId) {
        if (StringUtils.isEmpty(consumerId)) {
            Log.e(TAG, "getServerData consumerID error");
            return;
        }
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr);
            return;
        }

		Map<String, String> value = new TreeMap<>();
		value.put("consumerId", consumerId);
		String start = timeStart.getText().toString();
		String end = timeEnd.getText().toString();
		// A lone end date gets start 1970-01-01, and a lone start date ends today. When both are
		// empty, both are sent empty.
		if (StringUtils.isEmpty(start) && StringUtils.isNotEmpty(end)) {
			start = "1970-01-01";
		} else if (StringUtils.isNotEmpty(start) && StringUtils.isEmpty(end)) {
			end = Utils.getTodayDate2();
		}
		value.put("startDate", start);
		value.put("endDate", end);
		value.put("workOperId", mWorkOpreId);
		HttpUtils.post(Api.ACTION.GETDEBTSALEBILL, value, new AbstractResult(this) {
			@Override
			public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
			}

			@Override
			public void onResponse(String rspStr) {
				parseRusult(consumerId, rspStr);
			}

			@Override
			public void onAfter() {
				dismissProgressDialog();
			}
		}, true);
    }

    private void doGetAccountMoney(final boolean needShowProgressDialog, String consumerId) {
       // The consumer id is passed twice, or null for both when empty.
       SaleBillService.getInstance().getAccountMoney(StringUtils.isEmpty(consumerId) ? null : Long.valueOf(consumerId), !StringUtils.isEmpty(consumerId) ? Long.valueOf(consumerId) : null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// what 3 stores the result, and 4 or Integer.MIN_VALUE clear it. Other codes
					// leave it unchanged.
					case 3:
						getConsumerMoreRetData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
						break;
					case 4:
						getConsumerMoreRetData = null;
						break;
					case Integer.MIN_VALUE:
						getConsumerMoreRetData = null;
						break;
					default:
						break;
				}
				// The flag controls only dismissing a progress dialog that the caller's path has
				// open.
				if (needShowProgressDialog) {
					dismissProgressDialog();
				}
				removeMessages(msg.what, msg.obj);
			}
		});
	}

    private void parseRusult(String consumerId, String rspStr) {
        try {
            // retData is read as a list of SaleBill with Gson, using the "yyyy-MM-dd HH:mm:ss"
            // date pattern. Any exception is logged and the remaining steps are skipped.
            JsonElement jsonElement = new JsonParser().parse(rspStr);
            com.google.gson.JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonArray retData = jsonObject.getAsJsonArray("retData");
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			Type type = new TypeToken<List<SaleBill>>() {}.getType();
            saleBills = gson.fromJson(retData, type);
            // A fresh list starts at zero paid and zero discount. Chosen accounts are zeroed, or
            // the default cash account is added when none is chosen and it exists locally.
            tvThisRealReceived.setText(getString(R.string.zero));
			tvThisDiscount.setText(getString(R.string.zero));
			if (chosenAccounts.size() == 0) {
				Account ac = accountDao.loadById(accountID);
				if (ac != null) {
					chosenAccounts.add(ac);
				}
			} else {
				for (Account ac : chosenAccounts) {
					ac.setAmount(0.0);
				}
			}
			refreshPayMethods();
			loadSailBill(consumerId, saleBills);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_right_more:
                // The more button opens the title popup.
                titlePopup.show(v,10);
                break;
        }
        
    }

	/**
	 * Cross-checks the bill before it is sent. Each failed check shows a message and returns
	 * false.
	 */
	private boolean validateBillData(SaleBill saleBill) {
		Double origTotalAmmount = 0.0,nowDiscount = 0.0,nowPaid = 0.0,leftAmount = 0.0;
		if (consumerPaidBillDetails == null || consumerPaidBillDetails.size() == 0) {
			showToast("单据明细不能为空");
			return false;
		}
		//校验收款的金额是否正确
		if (BigDecimal.valueOf(Utils.parseDouble(saleBill.getNowPaidAmount())).compareTo(
				BigDecimal.valueOf(Utils.parseDouble(saleBill.getCashAmount())).add(BigDecimal.valueOf(Utils.parseDouble(saleBill.getBankAmount())))
						.add(BigDecimal.valueOf(Utils.parseDouble(saleBill.getOtherAmount()))).add(BigDecimal.valueOf(Utils.parseDouble(saleBill.getPrepayAmount())))) != 0) {
			// The paid total must equal cash + bank + other + prepay exactly.
			showToast(R.string.tip_for_paid_no_equals_pays);
			return false;
		}
		// Each row must satisfy original debt = discount + paid + left. Example: debt 100,
		// discount 10, paid 60 requires left 30.
		for (ConsumerPaidBillDetail detail :  consumerPaidBillDetails) {
			BigDecimal total = Utils.toBigDecimal(detail.getOrigLeftAmount())
					.subtract(Utils.toBigDecimal(detail.getNowDiscountAmount())).subtract(Utils.toBigDecimal(detail.getNowPaidAmount())).subtract(Utils.toBigDecimal(detail.getLeftAmount()));
			if (total.compareTo(new BigDecimal(0)) != 0) {
				showToast("单据明细有误，请修改");
				return false;
			}
			origTotalAmmount = Utils.toBigDecimal(detail.getOrigLeftAmount()).add(Utils.toBigDecimal(origTotalAmmount)).doubleValue();
			nowDiscount = Utils.toBigDecimal(detail.getNowDiscountAmount()).add(Utils.toBigDecimal(nowDiscount)).doubleValue();
			nowPaid = Utils.toBigDecimal(detail.getNowPaidAmount()).add(Utils.toBigDecimal(nowPaid)).doubleValue();
			leftAmount = Utils.toBigDecimal(detail.getLeftAmount()).add(Utils.toBigDecimal(leftAmount)).doubleValue();
		}
			//检验单据卡头的欠款总计是否正确
		if (Utils.toBigDecimal(saleBill.getLeftAmount()).compareTo(Utils.toBigDecimal(saleBill.getNowDiscountAmount()).add(Utils.toBigDecimal(saleBill.getNowPaidAmount()))
				.add(Utils.toBigDecimal(saleBill.getPrepayLeftAmount()))) != 0) {
			// On the converted saleBill, getLeftAmount must equal discount + paid +
			// getPrepayLeftAmount.
			showToast("收款数据错误，请修改单据");
			return false;
		}
		// The header totals must equal the row sums. getLeftAmount matches the original debts, and
		// getPrepayLeftAmount matches the left amounts.
		if (Utils.toBigDecimal(saleBill.getLeftAmount()).subtract(Utils.toBigDecimal(origTotalAmmount)).compareTo(new BigDecimal(0)) != 0) {
			showToast("单据明细原单据欠款金额与原单据欠款金额不相等，请重新开单。");
			return false;
		}
		if (Utils.toBigDecimal(saleBill.getNowDiscountAmount()).subtract(Utils.toBigDecimal(nowDiscount)).compareTo(new BigDecimal(0)) != 0) {
			showToast("单据明细本次优惠金额与本次优惠金额不相等，请修改单据。");
			return false;
		}
		if (Utils.toBigDecimal(saleBill.getNowPaidAmount()).subtract(Utils.toBigDecimal(nowPaid)).compareTo(new BigDecimal(0)) != 0) {
			showToast("单据明细本次收款金额与本次收款金额不相等，请修改单据。");
			return false;
		}
		if (Utils.toBigDecimal(saleBill.getPrepayLeftAmount()).subtract(Utils.toBigDecimal(leftAmount)).compareTo(new BigDecimal(0)) != 0) {
			showToast("单据明细收款后尚欠金额与剩余金额不相等，请修改单据。");
			return false;
		}
		return true;
	}

    /**
     * Sends the edited summary bill for approval. It uses the same checks and account mapping as
     * save, but id, bill number, uuid, times, operator and department come from dbSaleBill.
     * Success closes the screen.
     */
    private void approve() {
        if (!Utils.checkNetWork(this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        // A customer id of 0 or less, including an unset tag, is refused.
        if (getCustomerId() <= 0) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (consumerPaidBillDetails.size() == 0) {
            showToast(R.string.msg_salebill_error4);
            return;
        }
		if(chosenAccounts != null && chosenAccounts.size()>1){
			for (Account ac : chosenAccounts) {
				if(ac.getAmount() != null && ac.getAmount().doubleValue() < 0){
					showToast(R.string.tip_multi_pay_method_no_negative_amount);
					return;
				}
			}
		}

		ConsumerPaidBill paidBill = new ConsumerPaidBill();
		if (chosenAccounts != null && chosenAccounts.size() > 0) {
			for (Account ac : chosenAccounts) {
				if ("b".equals(ac.getType())) {
					paidBill.setBankAmount(ac.getAmount());
					paidBill.setBankAccountId(ac.getId());
				} else if ("pg".equals(ac.getType())) {
					paidBill.setPrepayAmount(ac.getAmount());
					paidBill.setPrepayAccountId( ac.getId());
				} else if ("o".equals(ac.getType())) {
					paidBill.setOtherAmount(ac.getAmount());
					paidBill.setOtherAccountId(ac.getId());
				} else if ("c".equals(ac.getType())) {
					paidBill.setCashAmount(ac.getAmount());
					paidBill.setCashAccountId(ac.getId());
				}
			}
		} else {
			Account account = new Account();
			account.setType("c");
			account.setId(accountID);
			String amount = tvThisRealReceived.getText().toString();
			double a = NumberUtils.parseDoubleWithThousandBit(amount);
			account.setAmount(a);
			chosenAccounts.add(account);

			paidBill.setCashAmount(a);
			paidBill.setCashAccountId(accountID);
		}
		// The server id of the loaded bill identifies what is approved.
		paidBill.setId(dbSaleBill.getId());
		paidBill.setConsumerId(getCustomerId());
		paidBill.setConsumerName(getConsumerName());

		paidBill.setSettleConsumerId(getCustomerId());
		paidBill.setOrigTotalAmount(origTotalAmount);
		paidBill.setOrigDiscountAmount(origDiscountAmount);
		paidBill.setOrigLeftAmount(origLeftAmount);
		paidBill.setOrigPaidAmount(origPaidAmount);
		paidBill.setAccounts(chosenAccounts);
		paidBill.setOperTime(dbSaleBill.getOperTime());
		paidBill.setSubmitTime(dbSaleBill.getSubmitTime());
		paidBill.setWorkTime(dbSaleBill.getWorkTime());

        paidBill.setCid(AppCache.getInstance().getUser().getCid());

		paidBill.setWorkOperId(dbSaleBill.getWorkOperId());
		paidBill.setWorkOperName(dbSaleBill.getWorkOperName());
        paidBill.setWorkOperPhone(dbSaleBill.getWorkOperPhone());
        paidBill.setDeptid(dbSaleBill.getDeptidForPaid());
		paidBill.setOperId(dbSaleBill.getOperId());

        paidBill.setNowPaidAmount(Utils.toDFixed(NumberUtils.parseDoubleWithThousandBit(tvThisRealReceived.getText().toString())));
        paidBill.setLeftAmount(NumberUtils.parseDoubleWithThousandBit(tvTotalDebt.getText().toString()));
        paidBill.setNowDiscountAmount(NumberUtils.parseDoubleWithThousandBit(tvThisDiscount.getText().toString()));
        // An empty remark input keeps the stored remark.
        if (StringUtils.isEmpty(viewNum4.getText().toString())) {
            paidBill.setRemark(dbSaleBill.getRemark());
        } else {
            paidBill.setRemark(viewNum4.getText().toString());
        }



		SaleBill saleBill = new SaleBill();
		paidService.converS2C(saleBill, paidBill);
		List<ConsumerPaidBillDetail> billDetails = new ArrayList<>();

		paidBill.setBillNo(dbSaleBill.getBillNo());
		paidBill.setUuid(dbSaleBill.getUuid());
		billDetails.addAll(consumerPaidBillDetails);

		paidService.removeDetails(billDetails);
		paidService.setConsumerPaidBill(paidBill, billDetails);
		paidBill.setDetails(billDetails);
		// The same checks as save run before anything is posted.
		if (!validateBillData(saleBill)) {
			return;
		}

        // A failure shows a message; onAfter still dismisses the progress dialog.
        HttpUtils.post(Api.ACTION.APPROVE_PAIDBILL, new AbstractResult(getBaseContext()) {
            
            @Override
            public void onBefore(Request request) {
               showProgressDialog();
            }
            
            @Override
            public void onResponse(ResultRsp resultRsp) {
               String info = resultRsp.getInfo();
               if (!resultRsp.isResult()) {
                  showToast(info);
               } else {
                showToast("审核成功");
                finishThis();
            }
        }
            
            @Override
            public void onFailure(Call call, Exception e) {
                showToast(R.string.msg_request_iserr);
             }
            
            @Override
            public void onAfter() {
                dismissProgressDialog();
            }
            
        }, paidBill);
    }

	@OnClick(R.id.tv_time_start)
	void onBillTimeStartClick(){
		if (!isSupportModify){
			return;
		}
		showStartDatePicker();
	}
	/**
	 * The end picker needs a start date. Without one, the start picker opens instead.
	 */
	@butterknife.OnClick(R.id.tv_time_end)
	void onBillTimeEndClick(){
		if (!isSupportModify){
			return;
		}
		if (StringUtils.isNotEmpty(timeStart.getText())) {
			showEndDatePicker();
		}else {
			showStartDatePicker();
		}
	}

	/**
	 * Picks the start date, beginning at the current start or today. A start after the end is
	 * refused with a message, and the picker stays open.
	 */
	private void showStartDatePicker(){
		timePickView = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		timePickView.setCyclic(false);
		timePickView.setWindowTitle("开始时间");
		// The end date is captured when the picker opens, not when a date is picked.
		final String endDate = timeEnd.getText().toString();
		String today = Utils.getTodayDate2();
		String initStartTime = StringUtils.isNotEmpty(timeStart.getText()) ? timeStart.getText().toString() : today;
		timePickView.setTime(Utils.parseDateFormat(initStartTime, "yyyy-MM-dd"));
		timePickView.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				String startDate = Utils.parseDate(date, "yyyy-MM-dd");
				if (StringUtils.isNotEmpty(endDate) && Utils.parseDateFormat(startDate, "yyyy-MM-dd").getTime() > Utils.parseDateFormat(endDate,
						"yyyy-MM-dd").getTime()) {
					showToast("开始时间不能大于结束时间");
				} else {
					timeStart.setText(startDate);
					timePickView.dismiss();
					timePickView = null;
					// With no end date the end picker opens next; its dismissal reloads the debts.
					// Otherwise the debts reload now.
					if(StringUtils.isEmpty(timeEnd.getText().toString())) {
						showEndDatePicker();
					} else {
						getServerData(consumerId);
					}
				}
			}
		});
		// Closing the picker in any way updates the clear-range icon.
		timePickView.addOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setDeleteImage();
			}
		});
		timePickView.showAtLocation(mRlRoot, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The clear icon shows while either date is set.
	 */
	private void setDeleteImage() {
		String startDate = timeStart.getText().toString();
		String endDate = timeEnd.getText().toString();
		if(StringUtils.isNotEmpty(startDate) || StringUtils.isNotEmpty(endDate)){
			mClearTimeImg.setVisibility(View.VISIBLE);
		}else {
			mClearTimeImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the end date, beginning at the current end or today. An end before the start is
	 * refused with a message.
	 */
	private void showEndDatePicker(){
		timePickView = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		timePickView.setCyclic(false);
		timePickView.setWindowTitle("结束时间");
		String today = Utils.getTodayDate2();
		String initEndTime = StringUtils.isNotEmpty(timeEnd.getText()) ? timeEnd.getText().toString() : today;
		final String startDate = timeStart.getText().toString();
		timePickView.setTime(Utils.parseDateFormat(initEndTime, "yyyy-MM-dd"));
		timePickView.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				String endDate = Utils.parseDate(date, "yyyy-MM-dd");
				if (StringUtils.isNotEmpty(startDate) && Utils.parseDateFormat(endDate, "yyyy-MM-dd").getTime() < Utils.parseDateFormat(startDate,
						"yyyy-MM-dd").getTime()) {
					showToast("结束时间不能小于开始时间");
				} else {
					timeEnd.setText(endDate);
					timePickView.dismiss();
					timePickView = null;
				}
			}
		});
		// The debts reload on every dismissal, not only after a valid pick, using whatever dates
		// are set.
		timePickView.addOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setDeleteImage();
				getServerData(consumerId);
			}
		});
		timePickView.showAtLocation(mRlRoot, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Takes the collect and discount amounts from the dialog result. A missing item counts as 0;
	 * without the discount right, discount 0 is passed. A null or empty list does nothing.
	 */
	private void refreshCollectAndDiscount(List<AmountForPay> amountForPays){
		if (amountForPays != null && amountForPays.size() > 0) {
			double currentCollectAmount = 0;
			double discount = 0;
			for (AmountForPay amountForPay : amountForPays) {
				if (amountForPay != null && amountForPay.getChargeType() == TYPE_DISCOUNT_THIS_TIME) {
					// 本次优惠
					discount = amountForPay.getChargeAmount();
				}
				if (amountForPay != null && amountForPay.getChargeType() == TYPE_COLLECT_THIS_TIME) {
					// 本次实收
					currentCollectAmount = amountForPay.getChargeAmount();
				}
			}
			flatAccount(currentCollectAmount, discount);
		}
	}

	/**
	 * Runs only with exactly one chosen account. Its amount follows the given total, and its chip
	 * text is updated in place when it is the only chip.
	 */
	private void refreshOnlyOneAccount(double amount){
		if(chosenAccounts != null && chosenAccounts.size() == 1) {
			this.chosenAccounts.get(0).setAmount(amount);
			if (mPayMethodLayout.getChildCount() == 1) {
				TextView textView1 = (TextView) mPayMethodLayout.getChildAt(0);
				textView1.setText(getString(R.string.place_holder_for_colon, chosenAccounts.get(0).getName(), NumberUtils.formatMin2WithSeparator(chosenAccounts.get(0).getAmount())));
			}
		}
	}

	/**
	 * Rebuilds one text chip per account, showing name and amount. Null entries are skipped.
	 */
	private void refreshPayMethods() {
		mPayMethodLayout.removeAllViews();
		for (Account ac : chosenAccounts) {
			if (ac == null) {
				continue;
			}
			TextView textView = new TextView(this);
			textView.setText(getString(R.string.place_holder_for_colon, ac.getName(), NumberUtils.formatMin2WithSeparator(ac.getAmount())));
			textView.setTextSize(12f);
			textView.setTextColor(ContextCompat.getColor(this, R.color.color_80848F));
			textView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.margin_15_dp), 0);
			mPayMethodLayout.addView(textView);
		}
	}


	/**
	 * Acts only when collect or discount differs from the header value. The discount is spread
	 * first, because the paid spread caps each row at debt − discount. Then the debt header =
	 * receivable − collect − discount. Example: 500 − 300 − 20 = 180.
	 */
	private void flatAccount(Double currentCollectAmount, Double discount) {
		double oldCurrentCollectAmount = NumberUtils.parseDoubleWithThousandBit(tvThisRealReceived.getText().toString());
		double oldDiscount = NumberUtils.parseDoubleWithThousandBit(tvThisDiscount.getText().toString());
		if ((currentCollectAmount != null && currentCollectAmount.doubleValue() != oldCurrentCollectAmount) || (discount != null && discount.doubleValue() != oldDiscount)) {
			if (currentCollectAmount != null && currentCollectAmount.doubleValue() != oldCurrentCollectAmount) {
				tvThisRealReceived.setText(NumberUtils.formatMin2WithSeparator(currentCollectAmount));
			}
			if (discount != null && discount.doubleValue() != oldDiscount) {
				tvThisDiscount.setText(NumberUtils.formatMin2WithSeparator(discount));
			}
			processTotalDiscount();
			changePaidAmount();

			// Both amounts are unboxed here, so they must not be null. refreshCollectAndDiscount
			// always passes numbers.
			double newTotalLeft = Utils.toBigDecimal(NumberUtils.parseDoubleWithThousandBit(tvThisReceived.getText().toString())).subtract(BigDecimal.valueOf(currentCollectAmount))
					.subtract(BigDecimal.valueOf(discount)).doubleValue();
			tvTotalDebt.setText(NumberUtils.formatMin2WithSeparator(Double.valueOf(newTotalLeft)));
		}
	}
}
