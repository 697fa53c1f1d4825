/*
 * Drives the screen where a purchase bill is drafted, viewed, approved or sent to a cloud
 * warehouse, with the presenter doing the loading, local persistence and server calls. initData
 * picks the bill: a saved draft or a new one, an object passed in for summary mode, or a local
 * record found by lid. initView builds the header and reusable dialogs, initViewData fills the
 * popup menu and amount rows from intentType and approval state, and initListener wires handlers,
 * which isSupportModify can block. The amount TextViews are the working state: changeVal
 * rebalances them, and autoCalculateAmount copies them into mPurchaseBill and saves it. Goods
 * arrive by search, scan or the selection screen through onActivityResult, and presenter callbacks
 * refresh the list and totals.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectStoreAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.mvp.purchase.PurchaseBillDetailAdapter;
import com.calnoren.saas.mvp.purchase.PurchaseOrderContract;
import com.calnoren.saas.mvp.purchase.PurchaseOrderPresenterImpl;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.pojo.server.Supplier;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.AddGoodsDialogForPurchaseBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.ModGoodsDialogForPurchaseBill;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the MVP view for PurchaseOrderPresenterImpl: the presenter reports back through the
 * overridden view callbacks, and this activity keeps the displayed amounts, the selected payment
 * accounts and the detail list in step with mPurchaseBill.
 */
public class PurchaseBillActivity extends IMVPBaseActivity<PurchaseOrderContract.PurchaseOrderView, PurchaseOrderPresenterImpl>
    implements PurchaseOrderContract.PurchaseOrderView, OnClickListener {
  
  /**
   * Change kinds passed to changeVal: the payment dialog passes 0, the discount dialog passes 1
   * and the arrears dialog passes 2, and each tells changeVal which amount the user just fixed.
   */
  private static final int CHANAGE_TYPE_0 = 0;
  private static final int CHANAGE_TYPE_1 = 1;
  private static final int CHANAGE_TYPE_2 = 2;

  @BindView(R.id.scan_code_bar)
  View scan_code_bar;
  @BindView(R.id.b_add_goods)
  View b_add_goods;
  @BindView(R.id.qk_tv)
  TextView qkTv;
  @BindView(R.id.et_goods_search)
  EditText goodsSearch;
  @BindView(R.id.rl_bottom)
  View rl_bottom;
  @BindView(R.id.pb_listView)
  ListView listView;
  @BindView(R.id.xianjing_tv)
  TextView xianjinTv;
  /**
   * Shows the first payment amount; changeVal and autoCalculateAmount parse its text back into a
   * number, so it must always hold a numeric string such as "0.00".
   */
  @BindView(R.id.tv_xianjin)
  TextView xianjin; // 现金
  @BindView(R.id.tv_qk)
  TextView qk;
  @BindView(R.id.tv_pay2_lable)
  TextView tvPay2Lable;
  @BindView(R.id.tv_pay2_num)
  TextView tvPay2Num;
  @BindView(R.id.tv_heji)
  TextView heji;
  @BindView(R.id.yh_tv)
  TextView yhTv;
  @BindView(R.id.tv_yh)
  TextView yh;
  @BindView(R.id.id_img_state)
  ImageView imgState;

  /**
   * Used to ask whether the bill's warehouse is a cloud warehouse, which decides between approving
   * and sending the bill in summary mode.
   */
  private WarehouseDao mWarehouseDao; // 仓库

  private TitlePopup titlePopup;
  private List<Warehouse> wareHouseList;
  private SelectStoreAdaptor wareHouseAdaptor;

  /**
   * Amount inputs of the payment dialog; resetPayDialog stores each row's account id as the plain
   * view tag, which the prepay limit check reads back.
   */
  private EditText et_num_pay1, et_num_pay2;

  /**
   * One shared input dialog whose single EditText et_num is reconfigured for arrears, discount,
   * remark and red-flush remark before every show.
   */
  private CustomDialogSingleton customInputDialog;
  private EditText et_num;
  private CustomDialogSingleton customPayTypeDialog;
  private LinearLayout llPay1, llPay2;
  private TextView tv_pay1_label, tv_pay2_label;

  private ListView wareHouseLV;
  private AlertDialog wareHouseDialog;

  /**
   * Shared with mBillDetailAdapter and later set as the bill's details in
   * updateListAdapterAndBtmStatis, so a change to this list shows in both the list view and the
   * bill.
   */
  private List<PurchaseBillDetail> mBillDetailList;
  private PurchaseBillDetailAdapter mBillDetailAdapter;
  /**
   * Starts as AddBill and is replaced in initData by the "intentType" extra; it selects the menu,
   * the button behaviour and whether finish saves a draft.
   */
  private int intentType = Constants.IntentType.AddBill.getValue();

  private Supplier mSupplier = null;
  private PurchaseBill mPurchaseBill;
  /**
   * -1 means no local id was passed; initData then resumes a draft of this bill type or creates a
   * new bill.
   */
  private Long lidForUpdate = (long) -1;
  private TextView tv_supplier;
  private TextView tv_warehouse;
  private View layout_sele_supplier;
  private View layout_sele_warehose;
  private TextView tv_purchase_bill_date,tv_purchase_billid;

  private View footerView;
  private TextView tv_footView;
  private LinearLayout rl_remark;
  private TextView tv_all_remark;

  /**
   * Stays -1 when the intent carries no extras; initData then returns before loading any bill,
   * leaving mPurchaseBill null.
   */
  private int billType = -1;

  /**
   * Payment accounts in use for this bill, matched by position: index 0 feeds the xianjin row and
   * index 1 the second payment row, and any further entries get no amount.
   */
  private List<Account> curSeleAccounts = new ArrayList<>();

  /**
   * Accounts picked on the account selection screen but not yet confirmed; they replace
   * curSeleAccounts only when the payment dialog is confirmed, and a supplier change resets this
   * to null.
   */
  private List<Account> tempResultAccounts;

  /**
   * Set just before the red-flush remark dialog opens, so its confirm handler tells the presenter
   * whether to red-flush only or red-flush and modify.
   */
  private boolean isDoRedMod = false;

  @Override
  protected PurchaseOrderPresenterImpl createPresenter() {
    return new PurchaseOrderPresenterImpl();
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_purchase_bill;
  }

  @Override
  protected void initRight() {
    RightManger.getInstance(this).loadRight(this);
  }

  /**
   * These annotated getters expose the submit button and the popup menu to RightManger.loadRight,
   * which initRight calls with this activity. The print, red, red-modify and copy getters all
   * return the same titlePopup and differ only in the title resource on their annotation.
   */
  @ButtonRight(id = "86", rightId = "25")
  public View getRight_save() {
    return rightBtn;
  }

  @ButtonRight(id = "89", rightId = "25", title = R.string.text_print)
  public TitlePopup getRight_print() {
    return titlePopup;
  }

  @ButtonRight(id = "90", rightId = "25", title = R.string.text_red)
  public TitlePopup getRight_red() {
    return titlePopup;
  }

  @ButtonRight(id = "90", rightId = "25", title = R.string.text_red_mod)
  public TitlePopup getRight_redMod() {
    return titlePopup;
  }

  @ButtonRight(id = "90", rightId = "25", title = R.string.lable_copy_menu)
  public TitlePopup getRight_redCopy() {
    return titlePopup;
  }

  @Override
  protected void initData() {
    setmNameForMobclickAgent(getString(R.string.label_purchase_order));

    intentType = getIntent().getIntExtra("intentType", Constants.IntentType.AddBill.getValue());
    Bundle b = getIntent().getExtras();
    if (b != null) {
      // The extra is read as a plain Object and parsed from its string form, so it works whether
      // it was stored as an int or as text.
      billType = Integer.valueOf(b.get("billType").toString());
    }
    if (-1 == billType) {
      return;
    }
    this.lidForUpdate = getIntent().getLongExtra("lid", -1);
    // getLongExtra falls back to -1, so a bill opened without "lid" resumes the saved draft of
    // this bill type, or creates a new bill when there is no draft.
    if(lidForUpdate == null || lidForUpdate == -1) {
      mPurchaseBill = mPresenter.loadDraftBill(billType);
      if(mPurchaseBill==null) {
        mPurchaseBill = mPresenter.initNewBill(billType);
      }
    } else {
      // Summary mode takes the whole bill from the intent and lets the presenter normalise its
      // accounts; every other mode loads the locally stored bill by lid.
      if(getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue()) {
        mPurchaseBill = (PurchaseBill)(getIntent().getSerializableExtra("SERIAL_OBJ"));
        mPurchaseBill = mPresenter.dealAccountsData(mPurchaseBill);
      } else {
        mPurchaseBill = mPresenter.loadByLid(lidForUpdate);
      }
    }
 
    mBillDetailList = new ArrayList<>();
    if (mPurchaseBill != null) {
      if (mPurchaseBill.getDetails() != null && mPurchaseBill.getDetails().size() != 0) {
        mBillDetailList.addAll(mPurchaseBill.getDetails());
      }
      // Accounts are preloaded only for a bill that already has a local id, so a newly created
      // bill starts with an empty curSeleAccounts.
      if (mPurchaseBill.getLid() != null) {
        if (mPurchaseBill.getAccounts() != null && mPurchaseBill.getAccounts().size() != 0) {
          curSeleAccounts.clear();
          curSeleAccounts.addAll(mPurchaseBill.getAccounts());
        }
      }
    }
    // The adapter holds the same list instance, so later addAll or clear calls followed by
    // notifyDataSetChanged are enough to refresh the rows.
    mBillDetailAdapter = new PurchaseBillDetailAdapter(PurchaseBillActivity.this, mBillDetailList, R.layout.list_purchase_bill_item);
  }

  private boolean isBillSummary() {
    return getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue();
  }

  @Override
  protected void initView() {
    setNavTitle(R.string.label_purchase_order);
    // Created empty here; initViewData adds the actions that match the bill's mode and state.
    titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    backUp.setVisibility(View.VISIBLE);
    rightBtn.setVisibility(View.VISIBLE);
    rightBtn.setText(R.string.text_submit);
    rightMore.setVisibility(View.VISIBLE);

    // The price and payment area is shown only to users allowed to see purchase prices.
    if(RightManger.hasPurchaseBillPricePreview()) {
      findViewById(R.id.ll_price).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.ll_price).setVisibility(View.GONE);
    }
    // Inflated once and added as the list header in initViewData; because it takes list position
    // 0, item click handlers subtract one to reach the detail index.
    listHeaderView = LayoutInflater.from(this).inflate(R.layout.listheader_purchase_bill, null, false);
    tv_purchase_billid = (TextView) listHeaderView.findViewById(R.id.tv_purchase_billid);
    rl_remark = (LinearLayout) listHeaderView.findViewById(R.id.rl_remark);
    tv_all_remark = (TextView) listHeaderView.findViewById(R.id.tv_all_remark);
    tv_purchase_bill_date = (TextView) listHeaderView.findViewById(R.id.tv_purchase_bill_date);
    tv_supplier = (TextView) listHeaderView.findViewById(R.id.tv_supplier);
    tv_warehouse = (TextView) listHeaderView.findViewById(R.id.tv_warehouse);
    layout_sele_supplier = listHeaderView.findViewById(R.id.layout_sele_supplier);
    layout_sele_warehose = listHeaderView.findViewById(R.id.layout_sele_warehose);

    // The warehouse, payment and single input dialogs are built once here and reused; their fields
    // are reset each time before they are shown.
    mWarehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
    // 初始化选择仓库对话框
    initWareHouseDialog();
    // 初始化输入框
    initPayTypeDialog();
    initSingleInputDialog();
  }

  @Override protected void onResume() {
    super.onResume();
    // Checked every time the screen returns to the front, so a bill whose state the presenter
    // reports as inconsistent closes the screen instead of staying editable.
    if (mPresenter != null && mPresenter.isBillStateError(mPurchaseBill)) {
      finish();
    }
  }

  /**
   * Both payment rows start hidden; showPayTypeDialog or resetPayDialog reveals one or two of them
   * to match the number of accounts.
   */
  private void initPayTypeDialog() {
    View sView = LayoutInflater.from(this).inflate(R.layout.salebill_pay, null);
    llPay1 = (LinearLayout) sView.findViewById(R.id.ll_pay1);
    llPay2 = (LinearLayout) sView.findViewById(R.id.ll_pay2);
    llPay1.setVisibility(View.GONE);
    llPay2.setVisibility(View.GONE);
    et_num_pay1 = (EditText) sView.findViewById(R.id.et_num);
    ViewUtils.setAmountRange(et_num_pay1);
    et_num_pay2 = (EditText) sView.findViewById(R.id.et_pay2_num);
    ViewUtils.setAmountRange(et_num_pay2);
    tv_pay1_label = (TextView) sView.findViewById(R.id.tv_pay1_label);
    tv_pay2_label = (TextView) sView.findViewById(R.id.tv_pay2_label);
    customPayTypeDialog = new CustomDialogSingleton(this, R.string.text_input_pay_amount, sView);
    customPayTypeDialog.initCustomDialog();
  }

  /**
   * Every caller sets the title, text and input type of et_num and then calls addDialogListener,
   * which replaces the confirm handler for that use.
   */
  private void initSingleInputDialog() {
    View sView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null, false);
    et_num = (EditText) sView.findViewById(R.id.et_num);
    customInputDialog = new CustomDialogSingleton(this, R.string.text_dialog_title, sView);
    customInputDialog.initCustomDialog();

  }

  /**
   * The list gets a header row at position 0, so the item handler in initListener subtracts one
   * before indexing wareHouseList.
   */
  private void initWareHouseDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    View layout1 = inflater.inflate(R.layout.dialog_list_store, null);
    wareHouseLV = (ListView) layout1.findViewById(R.id.stroelistView);
    layout1.findViewById(R.id.tv_waiting).setVisibility(View.GONE);
    builder.setView(layout1);
    builder.setTitle(R.string.text_select);
    View wareHouseHeader = LayoutInflater.from(this).inflate(R.layout.list_stroe_item, null);
    wareHouseHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
    wareHouseLV.addHeaderView(wareHouseHeader);
    wareHouseList = new ArrayList<>();
    wareHouseAdaptor = new SelectStoreAdaptor(PurchaseBillActivity.this, wareHouseList);
    wareHouseLV.setAdapter(wareHouseAdaptor);
    wareHouseDialog = builder.create();
  }

  private View listHeaderView = null;

  @Override
  protected void initViewData() {
    // The header goes in before the adapter is set, and the adapter shares mBillDetailList, so
    // details loaded in initData show at once.
    listView.addHeaderView(listHeaderView);
    listView.setAdapter(mBillDetailAdapter);

    // Add mode offers editing actions, with payment, arrears, discount and load-price only for
    // users who can see prices. Summary mode offers editing only while the bill is unapproved and
    // the user has the cloud or approve right. View mode offers red actions for a submitted bill
    // and editing actions otherwise.
    if (intentType == Constants.IntentType.AddBill.getValue()) {
      rightBtn.setVisibility(View.VISIBLE);
      rl_bottom.setVisibility(View.VISIBLE);
      if(RightManger.hasPurchaseBillPricePreview()) {
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay), R.drawable.icon_item_card));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_load_bill_price), R.drawable.icon_item_load_price));
      }
      titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
      titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
    } else if (intentType == Constants.IntentType.BillSummary.getValue()) { // 可审核
      if (mWarehouseDao == null) {
        mWarehouseDao = DaoSessionUtil.getDaoSession().getWarehouseDao();
      }
      // Cloud warehouses follow a separate flow: the right button sends the bill instead of
      // approving it, and only while mpState is null or not positive.
      boolean isCloud = mWarehouseDao.isWarehouseCloud(mPurchaseBill.getWarehouseId());
      if(isCloud) {
        if ((mPurchaseBill.getApproveFlag() == 0) && RightManger.getInstance(this).hasCloudRight(billType)
            && (mPurchaseBill.getMpState() == null || mPurchaseBill.getMpState() <= 0)) {
          rl_bottom.setVisibility(View.VISIBLE);
          rightBtn.setVisibility(View.VISIBLE);
          rightBtn.setText("发送云仓");
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay), R.drawable.icon_item_card));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
          // intentType and the approve flag already hold inside this branch, so the extra delete
          // entry depends on isBillDeleteAble alone.
          if (intentType == Constants.IntentType.BillSummary.getValue()
              && mPurchaseBill.getApproveFlag() == 0
              && CommonService.isBillDeleteAble(Constants.BillType.PURCHASE_ORDER.getValue())) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete), R.drawable.icon_item_delete));
          }
        } else {
          rightBtn.setVisibility(View.GONE);
          rl_bottom.setVisibility(View.GONE);
        }
      } else {
        if ((mPurchaseBill.getApproveFlag() == 0) && RightManger.getInstance(this).hasApproveRight(
            billType)) {
          rl_bottom.setVisibility(View.VISIBLE);
          rightBtn.setVisibility(View.VISIBLE);
          rightBtn.setText(getString(R.string.text_audioing));
          if(RightManger.hasPurchaseBillPricePreview()) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay), R.drawable.icon_item_card));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_load_bill_price), R.drawable.icon_item_load_price));
          }
          titlePopup.addAction(
              new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
          titlePopup.addAction(
              new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
          if (intentType == Constants.IntentType.BillSummary.getValue()
              && mPurchaseBill.getApproveFlag() == 0
              && CommonService.isBillDeleteAble(Constants.BillType.PURCHASE_ORDER.getValue())) {
            titlePopup.addAction(
                new ActionItem(this, getString(R.string.text_delete), R.drawable.icon_item_delete));
          }
        } else {
          // An approved bill, or one the user may not approve, gets only the red-flush actions,
          // and the submit button and the amount bar are hidden.
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));

          rightBtn.setVisibility(View.GONE);
          rl_bottom.setVisibility(View.GONE);
        }
      }
    } else if (intentType == Constants.IntentType.ViewBill.getValue()) {  // 不可审核
      if (mPurchaseBill.getState() == Constants.BillState.SUBMIT.getValue()) {

        rightBtn.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
        // A red-flushed bill can only be copied; other submitted bills get the red actions unless
        // their warehouse is a cloud warehouse.
        if(mPurchaseBill.getRedFlag() == 1) {
          titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
        } else if(!SaleBillService.getInstance().isCloudWarehouse(mPurchaseBill.getWarehouseId())) {
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
        }
      } else {
        rightBtn.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.VISIBLE);
        if(RightManger.hasPurchaseBillPricePreview()) {
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay), R.drawable.icon_item_card));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
          titlePopup.addAction(new ActionItem(this, getString(R.string.text_load_bill_price), R.drawable.icon_item_load_price));
        }
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
      }
    }
    // Print is added last in every mode, so it is always the final menu entry.
    titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));

    // Only the first ten characters of the work time are shown; a shorter or null value leaves the
    // date view unchanged.
    if (mPurchaseBill.getWorkTime() != null && mPurchaseBill.getWorkTime().length() >= 10) {
      tv_purchase_bill_date.setText(mPurchaseBill.getWorkTime().substring(0, 10));
    }
    // The tags hold the ids: the popup handler checks the supplier tag, and processSearch parses
    // both tags as longs.
    tv_supplier.setTag(mPurchaseBill.getSupplierId());
    tv_supplier.setText(mPurchaseBill.getSupplierName());
    tv_warehouse.setTag(mPurchaseBill.getWarehouseId());
    tv_warehouse.setText(mPurchaseBill.getWarehouseName());

    // Shows the saved supplier balance text when there is one, otherwise the bill number;
    // updateTopViewAccount replaces it once the supplier account has loaded.
    tv_purchase_billid.setText(StringUtils.isNotEmpty(mPurchaseBill.getSupplierMoney())?mPurchaseBill.getSupplierMoney():mPurchaseBill.getBillNo());
    // The supplier account is fetched only for a real, nonzero supplier id, and the result comes
    // back through updateTopViewAccount.
    if (mPurchaseBill != null && mPurchaseBill.getSupplierId() != null && mPurchaseBill.getSupplierId() != 0) {
      mPresenter.loadSupplierAccount(mPurchaseBill.getSupplierId());
    }
    // The footer with quantity totals is built only when the bill already has details; an empty
    // bill has no footer until a goods line is added.
    if (mBillDetailList.size() != 0) {
      setFooterViewDatas(
          mPresenter.loadFooterViewStatiDataByCalcu(mBillDetailList));
    }
    if(mPurchaseBill!=null&&mPurchaseBill.getTotalAmount()!=null){
      heji.setText(Utils.formatMoney(mPurchaseBill.getTotalAmount()));
    }
    // 现金
    if (mPurchaseBill.getAccounts() != null && mPurchaseBill.getAccounts().size() != 0) {
      xianjinTv.setVisibility(View.VISIBLE);
      xianjin.setVisibility(View.VISIBLE);
      // With one account its row is labelled by the account name and hidden when the amount is
      // exactly zero, for example a stored 0.0.
      if (mPurchaseBill.getAccounts().size() == 1) {
        xianjinTv.setText(getString(R.string.lable_pay, mPurchaseBill.getAccounts().get(0).getName()));
        Double payvalue = mPurchaseBill.getAccounts().get(0).getAmount();
        xianjin.setText(Utils.formatMoney(payvalue));
        if (Double.valueOf(0).equals(payvalue)) {
          xianjinTv.setVisibility(View.GONE);
          xianjin.setVisibility(View.GONE);
        }
      }
      // With two accounts both rows are filled; rows that read "0.00" are still hidden later by
      // updateViewVisiable.
      if (mPurchaseBill.getAccounts().size() == 2) {
        tvPay2Lable.setVisibility(View.VISIBLE);
        tvPay2Num.setVisibility(View.VISIBLE);
        xianjinTv.setText(getString(R.string.lable_pay, mPurchaseBill.getAccounts().get(0).getName()));
        xianjin.setText(Utils.formatMoney(mPurchaseBill.getAccounts().get(0).getAmount()));
        tvPay2Lable.setText(getString(R.string.lable_pay, mPurchaseBill.getAccounts().get(1).getName()));
        tvPay2Num.setText(Utils.formatMoney(mPurchaseBill.getAccounts().get(1).getAmount()));
      }
    } else { // 没有支付方式，初始化时，现金和表头的文字是隐藏的
      xianjinTv.setVisibility(View.GONE);
      xianjin.setVisibility(View.GONE);
    }
    
    // 欠款
    qk.setText(Utils.formatMoney(mPurchaseBill.getLeftAmount()));
    // 优惠金额
    yh.setText(Utils.formatMoney(mPurchaseBill.getDiscountAmount()));
    // 显示已经提交到服务器的
    setIconInBillState();

    // Must run after all amount texts are set, because it shows or hides each row by comparing its
    // text with "0.00".
    updateViewVisiable();
    updateRemarkState();
  }
  
  @Override
  protected void initListener() {
    backUp.setOnClickListener(this);
    rightMore.setOnClickListener(this);
    rl_remark.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        showRemarkDialog();
      }
    });
    // For summary mode the editable flag follows the same cloud, right and mpState rules that
    // initViewData used to build the menu, so the menu and the handlers agree.
    if (isBillSummary()) {
      if (mWarehouseDao.isWarehouseCloud(mPurchaseBill.getWarehouseId())) {
        if ((mPurchaseBill.getApproveFlag() == 0) && RightManger.getInstance(this).hasCloudRight(billType)
            && (mPurchaseBill.getMpState() == null || mPurchaseBill.getMpState() <= 0)) {
          isSupportModify = true;
        } else {
          isSupportModify = false;
        }
      } else {
        if ((mPurchaseBill.getApproveFlag() == 0) && RightManger.getInstance(this).hasApproveRight(billType)) {
          isSupportModify = true;
        } else {
          isSupportModify = false;
        }
      }

      // Only the in-memory bill is marked submitted here; nothing is saved.
      mPurchaseBill.setState(Constants.BillState.SUBMIT.getValue());
    }

    // A read-only bill loses its submit, supplier, warehouse, add and scan handlers, and its list
    // rows get no click handler, so its details cannot be opened for editing.
    if (!isSupportModify) {
      rightBtn.setOnClickListener(null);
      layout_sele_supplier.setOnClickListener(null); // 选择供应商
      layout_sele_warehose.setOnClickListener(null);
      b_add_goods.setOnClickListener(null);
      scan_code_bar.setOnClickListener(null);
    } else {
      rightBtn.setOnClickListener(this);
      layout_sele_supplier.setOnClickListener(this); // 选择供应商
      layout_sele_warehose.setOnClickListener(this);
      b_add_goods.setOnClickListener(this);
      scan_code_bar.setOnClickListener(this);

      listView.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          KeyBoardUtils.closeKeybord(goodsSearch, PurchaseBillActivity.this);
          // Position 0 is the bill header, which has no detail behind it.
          if (position == 0) {
            return;
          }
          createModGoodsDialog(position);
        }
      });
    }


    wareHouseLV.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row shifts positions by one; for example a tap on the first warehouse arrives
        // as 1 and becomes index 0, while the header arrives as 0 and becomes -1.
        position = position - 1;
        if (position == -1) {
          return;
        }
        if (!isSupportModify) {
          return;
        }
        Warehouse warehouse = wareHouseList.get(position);
        tv_warehouse.setText(warehouse.getName());
        tv_warehouse.setTag(warehouse.getId());

        mPurchaseBill.setWarehouseId(warehouse.getId());
        mPurchaseBill.setWarehouseName(warehouse.getName());
        // insertOrReplace returns the local id, which is stored back so later saves update the
        // same row instead of adding a new one.
        mPurchaseBill.setLid(mPresenter.insertOrReplace(mPurchaseBill));

        // Changing the warehouse in summary mode can switch the right button between approving and
        // sending.
        updateCloudState();
        wareHouseDialog.dismiss();
      }
    });
    
    titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
      @Override
      public void onItemClick(ActionItem item, int position) {
        // Every menu action needs a supplier first; a missing, empty or "0" supplier tag shows an
        // error and stops.
        if (tv_supplier.getTag() == null || StringUtils.isEmpty(tv_supplier.getTag().toString())
            || "0".equals(tv_supplier.getTag().toString())) {
          showToast(R.string.msg_purchasebill_error1);
          return;
        }
        // Actions are matched by their title text, so each title added in initViewData must use
        // exactly the same string resource tested here.
        if (item.mTitle.equals(getString(R.string.text_pay))) {
          UMonEventValue("purchase_bill_pay", 56);
          showPayTypeDialog();
        } else if (item.mTitle.equals(getString(R.string.text_qiank))) {
          UMonEventValue("purchase_bill_arrear", 51);
          showQkDialog();
        } else if (item.mTitle.equals(getString(R.string.text_youhui))) {
          UMonEventValue("purchase_bill_discount", 55);
          showYHDialog();
        } else if (item.mTitle.equals(getString(R.string.text_all_remark))) {
          UMonEventValue("purchase_bill_remark", 58);
          showRemarkDialog();
        } else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
          // Clearing the bill waits for the user to confirm in a dialog before the presenter
          // clears its data.
          DialogHelper.showDialog(mContext, getString(R.string.msg_clear_salebill), v -> {
            UMonEventValue("purchase_bill_clear", 52);
            mPresenter.clearPurchaseBillData(mPurchaseBill);
          });
        } else if (item.mTitle.equals(getString(R.string.text_print))) {
          UMonEventValue("purchase_bill_print", 57);
          launchPrintNew();
        } else if (item.mTitle.equals(getString(R.string.text_red))) {
          // Red actions need the price right; isDoRedMod is set before the remark dialog opens
          // because its confirm handler reads the flag.
          if(RightManger.hasPurchaseBillPricePreview()) {
            isDoRedMod = false;
            showRedRemarkDialog();
          } else {
            ToastUtils.showShort("没有查看进价权限,不支持红冲");
          }
        } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {
          if(RightManger.hasPurchaseBillPricePreview()) {
            isDoRedMod = true;
            showRedRemarkDialog();
          } else {
            ToastUtils.showShort("没有查看进价权限,不支持冲改");
          }
        } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
          mPresenter.copyPurchaseBillData(mPurchaseBill);
        } else if (item.mTitle.equals(getString(R.string.text_delete))) {
          // A bill with a positive mpState has already been sent to the cloud warehouse and is
          // refused here before the confirm dialog.
          if(mPurchaseBill.getMpState()!=null&&mPurchaseBill.getMpState()>0) {
            showToast("已发送到云仓的单据不允许删除");
            return;
          }
          showDeleteDialog();
        } else if(item.mTitle.equals(getString(R.string.text_load_bill_price))) {
          // After confirmation the presenter loads prices for the supplier's goods, and the result
          // arrives in updateGoodPriceResult.
          DialogHelper.showDialog(mContext, "“确定加载进价”后，会将无采购价格的商品按照上次进价/预设进价进行加载，是否继续？",
              v -> mPresenter.loadGoodPrice(String.valueOf(mPurchaseBill.getSupplierId()), mBillDetailList));

        }
      }
    });
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch anywhere on the screen hides the soft keyboard before the event is dispatched as
    // usual.
    KeyboardUtils.hideSoftInput(this);
    return super.dispatchTouchEvent(ev);
  }

  @SuppressLint("HandlerLeak")
  private void showDeleteDialog() {
    // After confirmation the bill is deleted on the server using the summary type of billType. The
    // handler shows a network error for message 37, shows the server text for 36, and closes the
    // screen for 35.
    DialogHelper.showDialog(this, "确定删除该单据吗?", new DialogChooseView.ClickListener() {
      @Override public void onClick(DialogChooseView view) {
        CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType),mPurchaseBill.getId(), new CommonHandler() {
          @Override
          public void handleMessage(Message msg) {
            switch (msg.what) {
              case 37:
                showToast(R.string.msg_net_iserr2);
                break;
              case 36:
                showToast((String) msg.obj);
                break;
              case 35:
                finishThis();
                break;
            }
            super.handleMessage(msg);
          }
        });

      }
    });
  }

  private void updateRemarkState() {
    // The remark row in the header is visible only while the remark is non-empty.
    if (mPurchaseBill != null && mPurchaseBill.getRemark() != null
        && mPurchaseBill.getRemark().length() != 0) {
      rl_remark.setVisibility(View.VISIBLE);
      tv_all_remark.setText("" + mPurchaseBill.getRemark());
    } else {
      rl_remark.setVisibility(View.GONE);
    }
  }

  private void showQkDialog() {
    customInputDialog.getDialog().setTitle(R.string.text_input_balance_amount);
    // The dialog opens with the current stored arrears as decimal-number input, and
    // addDialogListener validates it against the displayed total.
    et_num.setText(NumberUtils.formatNumber(mPurchaseBill.getLeftAmount()));
    et_num.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
    ViewUtils.setAmountRange(et_num);
    addDialogListener(R.string.text_input_balance_amount);
    customInputDialog.show();
  }

  private void showYHDialog() {
    customInputDialog.getDialog().setTitle(R.string.text_input_youhui_amount);
    et_num.setText(NumberUtils.formatNumber(mPurchaseBill.getDiscountAmount()));
    et_num.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
    ViewUtils.setAmountRange(et_num);
    addDialogListener(R.string.text_input_youhui_amount);
    customInputDialog.show();
  }

  private void showRemarkDialog() {
    // An approved bill (flag 1) keeps its remark; the dialog is not shown at all.
    if (mPurchaseBill.getApproveFlag() == 1) {
      return;
    }
    customInputDialog.getDialog().setTitle(R.string.text_input_remark);
    et_num.setText(mPurchaseBill.getRemark());
    et_num.setInputType(InputType.TYPE_CLASS_TEXT);
    // Remarks are limited to 15 characters and a single line.
    et_num.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });//最大输入长度
    et_num.setSingleLine();
    addDialogListener(R.string.text_input_remark);
    customInputDialog.show();
  }

  private void showRedRemarkDialog() {
    customInputDialog.getDialog().setTitle(R.string.text_input_redremark);
    // The red-flush remark always starts empty and cannot be confirmed empty.
    et_num.setText("");
    et_num.setInputType(InputType.TYPE_CLASS_TEXT);
    et_num.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });//最大输入长度
    et_num.setSingleLine();
    addDialogListener(R.string.text_input_redremark);
    customInputDialog.show();
  }

  private void addDialogListener(final int resType) {
    // The cursor is put at the end of the prefilled text.
    et_num.setSelection(et_num.getText().length());
    // The total is read once, when the dialog opens, so each check in the handler compares against
    // the total shown at that moment.
    final double totalAmount = Utils.parseDouble(heji.getText().toString());
    // Setting a new listener replaces the previous one, so only the resType of the latest caller
    // is handled. An early return keeps the dialog open; only branches that pass validation reach
    // the dismiss at the end.
    customInputDialog.setOnClickclistener(new CustomDialogSingleton.OnClickclistener() {
      @Override
      public void onClick(View view, AlertDialog alertDialog) {
        switch (resType) {
          case R.string.text_input_balance_amount:
            if (TextUtils.isEmpty(et_num.getText())) {
              PurchaseBillActivity.this.showToast(resType);
              return;
            }
            double dvalue = Utils.parseDouble(et_num.getText().toString());
            // Arrears may not exceed the total: with a total of 100.00, an input of 120 gives -20
            // and is rejected, while 30 is accepted.
            if ((totalAmount - dvalue) < 0) {
              PurchaseBillActivity.this.showToast(R.string.msg_salebill_error14);
              return;
            }
            qk.setText(Utils.formatMoney(dvalue));
            if (dvalue == 0) {
              qk.setVisibility(View.GONE);
              qkTv.setVisibility(View.GONE);
            } else {
              qk.setVisibility(View.VISIBLE);
              qkTv.setVisibility(View.VISIBLE);
            }
            // After the arrears change, changeVal moves the rest between payments and discount and
            // saves the bill.
            changeVal(CHANAGE_TYPE_2);
            break;
          case R.string.text_input_remark:
            // 保存备注信息
            {
              mPurchaseBill.setRemark(et_num.getText().toString());
              updateRemarkState(); // 更新备注状态
            }
            break;
          case R.string.text_input_redremark:
            if (TextUtils.isEmpty(et_num.getText())) {
              PurchaseBillActivity.this.showToast(R.string.redflag_remark_be);
              return;
            }
            // The non-empty remark goes to the presenter together with the mode and the red-modify
            // flag.
            mPresenter.redFlushPurchaseBill(intentType, isDoRedMod, et_num.getText().toString(), mPurchaseBill);
            break;
          case R.string.text_input_youhui_amount:
            if (TextUtils.isEmpty(et_num.getText())) {
              PurchaseBillActivity.this.showToast(resType);
              return;
            }
            double yhvalue = Utils.parseDouble(et_num.getText().toString());
            // A discount larger than the total is rejected the same way as arrears; for example
            // 150 against 100.00 fails.
            if ((totalAmount - yhvalue) < 0) {
              PurchaseBillActivity.this.showToast(R.string.msg_salebill_error13);
              return;
            }
            yh.setText(Utils.formatMoney(yhvalue));
            if (yhvalue == 0) {
              yh.setVisibility(View.GONE);
              yhTv.setVisibility(View.GONE);
            } else {
              yh.setVisibility(View.VISIBLE);
              yhTv.setVisibility(View.VISIBLE);
            }
            // After the discount change, changeVal moves the rest between payments and arrears.
            changeVal(CHANAGE_TYPE_1);
            break;
          default:
            break;
        }
        alertDialog.dismiss();
      }
    });
  }

  private void showPayTypeDialog() {

    // Rows are prefilled from curSeleAccounts: one account shows only row one and resets row two
    // to "0.00", two accounts show both, and any other count keeps the rows as they were.
    if (curSeleAccounts != null) {
      if (curSeleAccounts.size() == 1) {
        llPay1.setVisibility(View.VISIBLE);
        llPay2.setVisibility(View.GONE);
        tv_pay2_label.setText("");
        et_num_pay2.setText("0.00");
        tv_pay1_label.setText(curSeleAccounts.get(0).getName());
        et_num_pay1.setText(Utils.formatMoney(curSeleAccounts.get(0).getAmount()));
        et_num_pay1.setSelection(et_num_pay1.getText().length());
      }
      if (curSeleAccounts.size() == 2) {
        llPay1.setVisibility(View.VISIBLE);
        llPay2.setVisibility(View.VISIBLE);

        tv_pay1_label.setText(curSeleAccounts.get(0).getName());
        et_num_pay1.setText(Utils.formatMoney(curSeleAccounts.get(0).getAmount()));
        et_num_pay1.setSelection(et_num_pay1.getText().length());

        tv_pay2_label.setText(curSeleAccounts.get(1).getName());
        et_num_pay2.setText(Utils.formatMoney(curSeleAccounts.get(1).getAmount()));
        et_num_pay2.setSelection(et_num_pay2.getText().length());
      }
    } else {
      llPay1.setVisibility(View.GONE);
      llPay2.setVisibility(View.GONE);
    }
    // The neutral button opens the account selection screen with the supplier's stored account
    // JSON; the choice returns through onActivityResult to resetPayDialog.
    customPayTypeDialog
        .getDialog()
        .setButton(
            DialogInterface.BUTTON_NEUTRAL,
            getString(R.string.text_button_mod_pay),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = SelectPayAccountsActivity.getSelectaPayforPurchaseIntent(
                    PurchaseBillActivity.this, "TYPE_SELECT_ALL",
                    mPurchaseBill.getSupplierJSON());
                startActivityForResult(intent, Constants.PAY_ACCOUNT_SELECT);
                
              }
            });
    customPayTypeDialog.getDialog().setTitle(R.string.text_input_pay_amount);
    // The total is read once when the dialog opens and is used to cap the two payments.
    final double totalAmount = Utils.parseDouble(heji.getText().toString());
    customPayTypeDialog.setOnClickclistener(new CustomDialogSingleton.OnClickclistener() {
      @Override
      public void onClick(View view, AlertDialog alertDialog) {
        
        // At least one visible input must hold text; a hidden row is not considered here.
        boolean isEmpty = true;
        if (llPay1.getVisibility() == View.VISIBLE) {
          if (StringUtils.isNotEmpty(et_num_pay1.getText())) {
            isEmpty = false;
          }
        }
        if (llPay2.getVisibility() == View.VISIBLE) {
          if (StringUtils.isNotEmpty(et_num_pay2.getText())) {
            isEmpty = false;
          }
        }
        if (isEmpty) {
          PurchaseBillActivity.this.showToast(R.string.text_input_amount);
          return;
        }
        // Both inputs are run through formatMoney and then parsed, so the amounts are rounded the
        // way they are displayed; a hidden row two still contributes its current text.
        double payAmout1 = Utils.parseDouble(Utils.formatMoney(et_num_pay1.getText().toString()));
        double payAmout2 = Utils.parseDouble(Utils.formatMoney(et_num_pay2.getText().toString()));
        // 只能小于等于总金额

        if ((totalAmount - (payAmout1 + payAmout2)) < 0) {
          // The two payments together may not exceed the total: with a total of 100, payments of
          // 60 and 50 give -10 and are rejected.
          PurchaseBillActivity.this.showToast(R.string.msg_salebill_error12);
          return;
        }
        // 只能小于等于最大预付款金额
        if (tempResultAccounts != null && tempResultAccounts.size() != 0) {
          // Prepay limits are checked only while a new account selection is pending. Each row's
          // account id, kept in its tag, is matched against the supplier's prepay entries, and a
          // payment above that entry's amount is rejected.
          SupplierAccount tempSuplier =
              gson.fromJson(mPurchaseBill.getSupplierJSON(), SupplierAccount.class);
          Long pay1Id = (Long) et_num_pay1.getTag();
          Long pay2id = (Long) et_num_pay2.getTag();
          List<SupplierAccount.Prepay> prepays = tempSuplier.getPrepay();
          for (SupplierAccount.Prepay prepay : prepays) {
            if (pay1Id != null && pay1Id != 0 && pay1Id.longValue() == prepay.getAccountId().longValue()) {
              if ((payAmout1 - prepay.getAmount()) > 0) {
                PurchaseBillActivity.this.showToast(getString(R.string.msg_pay_money_error));
                return;
              }
            }
            if (pay2id != null && pay2id != 0 && pay2id.longValue() == prepay.getAccountId().longValue()) {
              if ((payAmout2 - prepay.getAmount()) > 0) {
                PurchaseBillActivity.this.showToast(getString(R.string.msg_pay_money_error));
                return;
              }
            }
          }

          // The pending selection becomes the current account list only after every check has
          // passed.
          curSeleAccounts.clear();
          curSeleAccounts.addAll(tempResultAccounts);
        }

        // Amounts are assigned by position: the first account gets row one and the second gets row
        // two.
        for (int i = 0; i < curSeleAccounts.size(); i++) {
          if (i == 0) {

            curSeleAccounts.get(i).setAmount(payAmout1);
          }
          if (i == 1) {
            curSeleAccounts.get(i).setAmount(payAmout2);
          }
        }
        mPurchaseBill.setAccounts(curSeleAccounts);
        // The summary rows copy the dialog labels and tags; the second row is hidden when its
        // input is empty.
        xianjinTv.setText(getString(R.string.lable_pay, tv_pay1_label.getText()));
        xianjin.setText(Utils.formatMoney(payAmout1));
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, et_num_pay1.getTag(R.id.PAY_ACCOUNT_ID));
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, et_num_pay1.getTag(R.id.PAY_ACCOUNT_TYPE));
        if(TextUtils.isEmpty(et_num_pay2.getText())){
          tvPay2Lable.setVisibility(View.GONE);
          tvPay2Num.setVisibility(View.GONE);//第二支付方式
          tvPay2Num.setText("0.00");
        }else{
          tvPay2Lable.setText(getString(R.string.lable_pay, tv_pay2_label.getText()));
          tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, et_num_pay2.getTag(R.id.PAY_ACCOUNT_ID));
          tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, et_num_pay2.getTag(R.id.PAY_ACCOUNT_TYPE));
          tvPay2Num.setText(Utils.formatMoney(payAmout2));
          tvPay2Lable.setVisibility(View.VISIBLE);
          tvPay2Num.setVisibility(View.VISIBLE);//第二支付方式
        }
        // A payment change recomputes arrears from the new payments, which also saves the bill.
        changeVal(CHANAGE_TYPE_0);
        alertDialog.dismiss();
      }
    });
    customPayTypeDialog.show();
  }


  /**
   * 重新计算款项金额
   *
   * @param type 0:付款变更 1:优惠变更 2:欠款变更
   */
  private void changeVal(int type) {
    // All inputs are read back from the displayed texts, so those views must already hold the
    // latest values. For type 0 the arrears absorb the change: total 100, payment 60, second
    // payment 0 and discount 10 give arrears 30.
    double total, cash, pay2, discount, leftAmount;
    total = Utils.parseDouble(heji.getText().toString());
    cash = Utils.parseDouble(xianjin.getText().toString());
    pay2 = Utils.parseDouble(tvPay2Num.getText().toString());
    discount = Utils.parseDouble(yh.getText().toString());
    leftAmount = Utils.parseDouble(qk.getText().toString());
    if (type == CHANAGE_TYPE_0) {
      // 更新欠款
      qk.setText(Utils.formatMoney(total - (cash + pay2 + discount)));
    } else if (CHANAGE_TYPE_1 == type) {
      // For a discount change, value1 is what the payments must cover. If it is negative the
      // payments drop to zero and arrears become total minus discount: total 100, arrears 50,
      // discount 70 give value1 -20, payments 0 and arrears 30.
      double value1 = total - leftAmount - discount;
      if (value1 < 0) {
        xianjin.setText(Utils.formatMoney(0.0));
        if (tvPay2Num.getVisibility() == View.VISIBLE) {
          tvPay2Num.setText(Utils.formatMoney(0.0));
        }
        qk.setText(Utils.formatMoney(total - discount));
      } else {
        // Otherwise row one takes what is left after the second payment: total 100, arrears 20,
        // discount 10 and second payment 30 give value1 70 and a first payment of 40. If nothing
        // is left, the second payment or else the arrears absorb it.
        double value2 = value1 - pay2;
        if (value2 > 0) {
          xianjin.setText(Utils.formatMoney(value2));
        } else {
          xianjin.setText(Utils.formatMoney(0.0));
          if (tvPay2Num.getVisibility() == View.VISIBLE) {
            tvPay2Num.setText(Utils.formatMoney(value1));
          } else {
            qk.setText(Utils.formatMoney(total - discount));
          }
        }
      }
    } else if (CHANAGE_TYPE_2 == type) {
      // For an arrears change the discount absorbs any overflow: total 100, arrears 80 and
      // discount 30 give value1 20 and value2 -10, so both payments become zero and the discount
      // becomes 20.
      double value1 = total - leftAmount;
      double value2 = value1 - discount;
      if (value2 < 0) {
        xianjin.setText(Utils.formatMoney(0.0));
        if (tvPay2Num.getVisibility() == View.VISIBLE) {
          tvPay2Num.setText(Utils.formatMoney(0.0));
        }
        yh.setText(Utils.formatMoney(value1));
      } else {
        // When value2 is not negative, row one takes value2 minus the second payment; if that is
        // not positive, row two gets value2 when it is visible, or else the discount is reset to
        // value1.
        double value3 = value2 - pay2;
        if (value3 > 0) {
          xianjin.setText(Utils.formatMoney(value3));
        } else {
          xianjin.setText(Utils.formatMoney(0.0));
          if (tvPay2Num.getVisibility() == View.VISIBLE) {
            tvPay2Num.setText(Utils.formatMoney(value2));
          } else {
            yh.setText(Utils.formatMoney(value1));
          }
        }
      }
    }
    // Visibility is refreshed before the amounts are written to the bill and saved.
    updateViewVisiable();

    // 自动更新欠款、现金。
    autoCalculateAmount();
  }

  private void autoCalculateAmount() {
    // Double.valueOf reads the displayed texts directly, so non-numeric text in these views would
    // throw NumberFormatException here.
    mPurchaseBill.setLeftAmount(Double.valueOf(qk.getText().toString()));
    mPurchaseBill.setNowLeftAmount(Double.valueOf(qk.getText().toString()));

    mPurchaseBill.setDiscountAmount(Double.valueOf(yh.getText().toString()));  // 优惠金额
    mPurchaseBill.setNowDiscountAmount(Double.valueOf(yh.getText().toString()));  // 优惠金额

    // Account amounts follow the displayed rows by position, the same mapping the payment dialog
    // uses.
    for (int i = 0; i < curSeleAccounts.size(); i++) {
      if (i == 0) {
        curSeleAccounts.get(i).setAmount(Double.valueOf(xianjin.getText().toString()));
      }
      if (i == 1) {
        curSeleAccounts.get(i).setAmount(Double.valueOf(tvPay2Num.getText().toString()));
      }
    }
    mPurchaseBill.setAccounts(curSeleAccounts);

    // Without a total the paid and after-discount amounts are not derived and the bill is not
    // saved on this pass.
    if (mPurchaseBill.getTotalAmount() == null) {
      return;
    }
    // Paid amount is total minus arrears minus discount; for example 100 - 30 - 10 gives 60.00
    // after formatting.
    Double leftamt =
        mPurchaseBill.getTotalAmount() - mPurchaseBill.getLeftAmount() -
        mPurchaseBill.getDiscountAmount();
    mPurchaseBill.setPaidAmount(Double.valueOf(Utils.formatMoney(leftamt)));
    mPurchaseBill.setNowPaidAmount(Double.valueOf(Utils.formatMoney(leftamt)));

    Double discountAmount = mPurchaseBill.getDiscountAmount();
    if(discountAmount != null) {
      // The after-discount amount is subtracted in BigDecimal, with the discount built from its
      // string form, so decimal amounts do not pick up binary rounding errors before they are
      // formatted.
      Double afterDiscountAmt = Utils.toBigDecimal(mPurchaseBill.getTotalAmount()).subtract(new BigDecimal(String.valueOf(discountAmount))).doubleValue();
      mPurchaseBill.setAfterDiscountAmount(Double.valueOf(Utils.formatMoney(afterDiscountAmt)));
    }
    mPurchaseBill.setNowDiscountAmount(Double.valueOf(Utils.formatMoney(discountAmount)));

    // Every recalculation saves the bill, so the split survives leaving and reopening a draft.
    mPresenter.insertOrReplace(mPurchaseBill);
  }

  @Override
  public void showWarehousesDialog(List<Warehouse> dataSet) {
    // The presenter can answer after the user has left; a finishing activity no longer shows the
    // dialog.
    if (isFinishing()) {
      return;
    }
    // The shared list is refilled in place so the adapter bound in initWareHouseDialog sees the
    // new warehouses.
    wareHouseLV.setVisibility(View.VISIBLE);
    wareHouseList.clear();
    wareHouseList.addAll(dataSet);
    wareHouseAdaptor.notifyDataSetChanged();
    wareHouseDialog.show();
    
  }
 
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each result kind below is checked on its own, so one call handles whichever kind matches its
    // codes.
    if (data != null && ((Constants.SUPPLIER_REQUESTCODE == requestCode) && (resultCode == Constants.SUPPLIER_RESULTCODE))) {
      mSupplier = (Supplier) data.getSerializableExtra("RESULT_SUPPLER");
      // When the selection screen asks for it, the presenter clears the bill's data before the new
      // supplier is stored.
      boolean needClear = data.getBooleanExtra("needClear", false);
      tv_supplier.setTag(mSupplier.getId());
      tv_supplier.setText(mSupplier.getName());
      if (needClear) {
        mPresenter.clearPurchaseBillData(mPurchaseBill);
      }
      mPurchaseBill.setSupplierId(mSupplier.getId());
      mPurchaseBill.setSupplierName(mSupplier.getName());
      mPurchaseBill.setSupplierPhoneNumber(mSupplier.getContactTel());
      // The bill is saved with the new supplier, and that supplier's account is then loaded to
      // refresh the header.
      mPurchaseBill.setLid(mPresenter.insertOrReplace(mPurchaseBill));
      mPresenter.loadSupplierAccount(mPurchaseBill.getSupplierId());
    }

    if (data != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.GOODS_RESULTCODE) {
      String json = data.getStringExtra("json");

      // A TypeToken keeps the generic List of Goods type so Gson can build typed elements from the
      // JSON.
      java.lang.reflect.Type type = new TypeToken<java.util.List<Goods>>() {
      }.getType();
      List<Goods> goodsList = gson.fromJson(json, type);
      if (goodsList != null && !goodsList.isEmpty()) {
        // 按选择顺序加入商品
        Collections.sort(goodsList, new Comparator<Goods>() {
          // Goods come back in the order the user picked them; entries with no timestamp compare
          // as equal, and since Collections.sort is stable they keep their relative order.
          @Override
          public int compare(Goods lhs, Goods rhs) {
            if (lhs.getSortTimestamp() != null && rhs.getSortTimestamp() != null)
              return Long.compare(lhs.getSortTimestamp(), rhs.getSortTimestamp());
            return 0;
          }
        });
      }
      // A null or empty list is handled inside createAddGoodsDialog, which then shows nothing.
      createAddGoodsDialog(goodsList);
    }
    if (CameraHelper.isScanResult(requestCode,resultCode)){
      // A non-null scanned code runs the same search as typed text, but with the scan event, so a
      // code with no match offers to create a goods file.
      String result = CameraHelper.getScanResult(data);
      if (result != null) {
        addGoodsBySearch(result);
      }
    }
    // This check uses the result code only; the ids come back as JSON in "selectedIdJson".
    if (Constants.PAY_ACCOUNT_SELECT == resultCode) {
      String payTypes = data.getStringExtra("selectedIdJson");
      resetPayDialog(payTypes);
    }
    
  }

  private void resetPayDialog(String payTypes) {
    // 设置
    if (StringUtils.isNotEmpty(payTypes) && customPayTypeDialog != null) {
      // 重置customPayTypeDialog列表
      tempResultAccounts = mPresenter.loadPayAccounts(payTypes);
      // The presenter turns the selected ids into accounts; when it finds none the dialog is left
      // as it was.
      if(tempResultAccounts.isEmpty())  return;
      customPayTypeDialog.show();

      tv_pay1_label.setText(null);
      tv_pay1_label.setText(null);
      et_num_pay1.setText(null);
      et_num_pay2.setText(null);
      // More than one account shows both rows; only the first two accounts get rows, and their ids
      // go into the row tags for the prepay check.
      if (tempResultAccounts.size() > 1) {
        llPay1.setVisibility(View.VISIBLE);
        llPay2.setVisibility(View.VISIBLE);

        tv_pay1_label.setText(tempResultAccounts.get(0).getName());
        tv_pay2_label.setText(tempResultAccounts.get(1).getName());
        et_num_pay1.setTag(tempResultAccounts.get(0).getId());
        et_num_pay2.setTag(tempResultAccounts.get(1).getId());
      } else {
        llPay1.setVisibility(View.VISIBLE);
        llPay2.setVisibility(View.GONE);
        et_num_pay1.setTag(tempResultAccounts.get(0).getId());
        tv_pay1_label.setText(tempResultAccounts.get(0).getName());
      }
    }
  }

  private void createAddGoodsDialog(List<Goods> list) {
    // Returns once the list is empty, which ends the chain of dialogs started below.
    if (list == null || list.size() == 0) {
      return;
    }
    final List<Goods> goodsList = list;
    // The first goods item is taken off the shared list, and the dismiss listener calls this
    // method again with what remains, so three selected goods open three dialogs one after
    // another.
    final Goods goods = list.remove(0);
    if (goods == null) {
      return;
    }
    AddGoodsDialogForPurchaseBill dialog = new AddGoodsDialogForPurchaseBill(this);
    AlertDialog alertDialog = dialog.createAddGoodsDialog(goods, mPurchaseBill.getSupplierId(),
        Long.toString(mPurchaseBill.getWarehouseId()), mPurchaseBill.getWarehouseName());
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        createAddGoodsDialog(goodsList);
      }
    });
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // A goods item already on the bill only triggers a warning; the user can still add it.
        if (isDuplicatedGood(goods.getId(), mBillDetailList)) {
          showToast(R.string.msg_duplicatedGood);
        }
      }
    });
    dialog.setOnFinishAddBillListener(new AddGoodsDialogForPurchaseBill.OnFinishAddBillListener() {
      @Override
      public void onFinishAdd(List<PurchaseBillDetail> list) {
        // The presenter prices and adds the new lines, and the result comes back through
        // updateListAdapterAndBtmStatis.
        mPresenter.addPurchaseDetailList(String.valueOf(mPurchaseBill.getSupplierId()), list);
      }
      @Override
      public void onFail(String str) {
        showTips(str);
      }
    });
    alertDialog.show();
  }

  private void createModGoodsDialog(int position) {
    ModGoodsDialogForPurchaseBill dialog = new ModGoodsDialogForPurchaseBill(this);
    // Position counts the header, so detail index is position - 1; a tap on the footer row below
    // the last detail gives an index equal to the list size and is ignored.
    if(mBillDetailList.size() == (position - 1)) {
      return;
    }
    AlertDialog alertDialog = dialog.createModifyGoodsDialog(mPurchaseBill.getSupplierId(), mBillDetailList.get(position -1), 
        Long.toString(mPurchaseBill.getWarehouseId()), mPurchaseBill.getWarehouseName());
    
    dialog.setOnFinishAddBillListener(new ModGoodsDialogForPurchaseBill.OnFinishAddBillListener() {
      @Override
      public void onUpdate(PurchaseBillDetail po) {
        // Updates and deletes go through the presenter, which works on the shared detail list.
        mPresenter.updatePurchaseDetail(mBillDetailList, po);
      }
      @Override
      public void onFail(String str) {
        showTips(str);
      }
      @Override
      public void onDelete(PurchaseBillDetail po) {
        mPresenter.deletePurchaseDetailByLid(mBillDetailList, po);
      }
    });
    
    alertDialog.show();
    // The tapped row is highlighted while its edit dialog is open.
    mBillDetailAdapter.setSelectItem(position - 1);
    mBillDetailAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void startNewActivityForResult(Object paramObj) {
    Intent intent = new Intent(PurchaseBillActivity.this, SelectSupplierActivity.class);

    intent.putExtra("allowUnselect","noallowed");
    // The current supplier id from the tag is passed so the selection screen knows the current
    // choice; the result is handled in onActivityResult.
    intent.putExtra("SUPPLERID", (Long)tv_supplier.getTag());
    startActivityForResult(intent, Constants.SUPPLIER_REQUESTCODE);
  }

  @Override
  public void startNewActivity(int type, Object paramObj) {
    KeyBoardUtils.closeKeybord(goodsSearch, mContext);

    // 提交成功
    if (type == 1) {
      finish();
      if (AppCache.getInstance().getPrintInfo() != null
          && AppCache.isAutoPrint(Constants.BillType.PURCHASE_ORDER.getValue())) {
        if(paramObj != null) {
          mPurchaseBill = (PurchaseBill) paramObj;
        }
        launchPrintNew();
      }
    }

    // 再次下单
    if (type == 2) {
      // Type 2 opens a fresh screen for the same bill type with no lid, so it resumes a draft or
      // starts a new bill.
      Intent intent = new Intent(PurchaseBillActivity.this, PurchaseBillActivity.class);
      intent.putExtra("billType", billType);
      startActivity(intent);
    }
    
  }


  private void launchPrintNew() {
    // Printing needs the printer to be available and the bill to have at least one detail.
    if(!isPrintAvailable()) {
      return;
    }
    if (mPurchaseBill == null || mPurchaseBill.getDetails() == null || mPurchaseBill.getDetails().size() == 0) {
      showToast(R.string.msg_print_billdetail);
      return;
    } 
    // 跳转到打印页面
    Intent intent = new Intent(this, PrintActivity.class);
    intent.putExtra("billType", Constants.BillType.PURCHASE_ORDER.getValue());
    intent.putExtra("SERIAL_OBJ", mPurchaseBill);
    startActivity(intent);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  @Override
  public void updateViewsDataAfterSubmitSuccess(PurchaseBill res) {
    showToast(R.string.msg_success);
  }
  
  @Override
  public void onFinishThis() {
    finish();
  }

  @Override
  public void showLoading() {
    showProgressDialog();
  }

  @Override
  public void hideLoading() {
    dismissProgressDialog();
  }

  @Override
  public void updateGoodPriceResult(String message, List<PurchaseBillDetail> resultList) {
    // Only details that have a local id are saved again, then the bill statistics are recomputed
    // and the list is refreshed.
    hideLoading();
    if(!TextUtils.isEmpty(message)) {
      showToast(message,true);
    }
    if(resultList != null){
      for (PurchaseBillDetail detail : resultList) {
        if (detail.getLid() != null) {
          mPresenter.insertOrReplaceBillDetail(detail);
        }
      }
      mPresenter.calculateStatisDatas(mPurchaseBill);// 更新统计信息
      mBillDetailAdapter.notifyDataSetChanged();
    }
  }

  @Override public void onApproveSuccess() {
    showToast("审核成功");
    finishThis();
  }

  @Override public void onSyncSuccess() {
    showToast("发送成功");
    finishThis();
  }

  /**
   * 已经提交到服务器了 需要在标题后面添加一个icon
   */
  private void setIconInBillState() {
    // Add mode never shows a status icon. Otherwise the first matching state wins: red-flushed,
    // then viewed and submitted, then approved or unapproved in summary mode. Each of these also
    // puts the bill number back in the header.
    if (mPurchaseBill == null) {
      return;
    }
    if(intentType == Constants.IntentType.AddBill.getValue()) {
      return;
    }

    // 红冲
    if (mPurchaseBill.getRedFlag() != null && mPurchaseBill.getRedFlag() == 1) {
      imgState.setImageResource(R.drawable.icon_red_dashed);
      imgState.setVisibility(View.VISIBLE);
      tv_purchase_billid.setText(mPurchaseBill.getBillNo());
    } else if (intentType == Constants.IntentType.ViewBill.getValue()
        && mPurchaseBill.getState() != null
        && mPurchaseBill.getState() == Constants.BillState.SUBMIT.getValue()) {
      imgState.setImageResource(R.drawable.icon_submit);
      imgState.setVisibility(View.VISIBLE);
      tv_purchase_billid.setText(mPurchaseBill.getBillNo());
    } else if (intentType == Constants.IntentType.BillSummary.getValue()
        && mPurchaseBill.getApproveFlag() != null
        && mPurchaseBill.getApproveFlag() == 1) {
      imgState.setImageResource(R.drawable.icon_aduding);
      tv_purchase_billid.setText(mPurchaseBill.getBillNo());
      imgState.setVisibility(View.VISIBLE);
    } else if (intentType == Constants.IntentType.BillSummary.getValue()
        && mPurchaseBill.getApproveFlag() != null
        && mPurchaseBill.getApproveFlag() == 0) {
      imgState.setImageResource(R.drawable.icon_unaudit);
      imgState.setVisibility(View.VISIBLE);
      tv_purchase_billid.setText(mPurchaseBill.getBillNo());
    }
    
  }
  
  @Override
  public void updateTopViewAccount(Object obj) {
    // The account is applied only to a bill that is not yet approved. Its JSON is kept on the bill
    // because the payment dialog, the prepay check in submitBill and the account selection screen
    // read it.
    if (obj != null && !mPurchaseBill.isApproved()) {
      SupplierAccount supplierAccount = (SupplierAccount) obj;
      mPurchaseBill.setSupplierJSON(new Gson().toJson(supplierAccount));

      String temp = "";
      // The header shows the prepay and debt balances; the text always ends up non-empty because a
      // separating space is appended after the first part.
      temp += getString(R.string.lable_prepay_money2, String.valueOf(supplierAccount.getPrepayAmount()))+ " ";
      temp += getString(R.string.lable_debt_money, String.valueOf(supplierAccount.getDebtAmount()));
      if (StringUtils.isNotEmpty(temp)) {
        mPurchaseBill.setSupplierMoney(temp);
        tv_purchase_billid.setText(temp);
      } else {
        if(mPurchaseBill != null) {
          tv_purchase_billid.setText(mPurchaseBill.getBillNo());
        } else {
          tv_purchase_billid.setText("");
          tv_purchase_billid.setText("");
        }
      }
    } else {
      // With no account or an approved bill, the header shows the bill number instead.
      tv_purchase_billid.setText(mPurchaseBill.getBillNo());
    }
  }
  // 更新明细
  @Override
  public void updateListAdapterAndBtmStatis(List<PurchaseBillDetail> dataList, int mode) {
    // New lines without a server id get the bill number and local bill id and are saved first, so
    // they have a lid before the list changes.
    KeyBoardUtils.closeKeybord(goodsSearch, this);
    for(PurchaseBillDetail po: dataList) {
      if(po.getId() == null) {
        po.setBillNo(mPurchaseBill.getBillNo());
        po.setBillId(mPurchaseBill.getLid());
        po.setLid(mPresenter.insertOrReplaceBillDetail(po));
      }
    }
    // Mode 1 replaces the whole list; any other mode appends to it.
    if(mode == 1) {
      mBillDetailList.clear();
    }
    mBillDetailList.addAll(dataList);
    // The same list is set as the bill's details before the statistics are recomputed over it.
    mPurchaseBill.setDetails(mBillDetailList);
    mPresenter.calculateStatisDatas(mPurchaseBill);
    mBillDetailAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void resetViewStatistDatas(String footerData, Double totalAmount, Account curSelect) {
    // With footer data every change to the details resets the split: the whole total goes to the
    // first payment, and arrears, discount and the second payment return to zero.
    if (footerData != null) {
      setFooterViewDatas(footerData);
      heji.setText(Utils.formatMoney(totalAmount));
 
      xianjin.setText(Utils.formatMoney(totalAmount));
      xianjin.setVisibility(View.VISIBLE);
      xianjinTv.setVisibility(View.VISIBLE);
      tvPay2Lable.setVisibility(View.GONE);
      tvPay2Num.setVisibility(View.GONE);//第二支付方式
      tvPay2Num.setText("0.00");
      qk.setText("0.00");
      yh.setText("0.00");
    } else {
      // Without footer data the bill is empty, so every amount is zeroed and the footer is
      // removed.
      xianjin.setVisibility(View.GONE);
      xianjinTv.setVisibility(View.GONE);
      xianjin.setText("0.00");
      tvPay2Lable.setVisibility(View.GONE);
      tvPay2Num.setVisibility(View.GONE);//第二支付方式
      tvPay2Num.setText("0.00");
      qk.setText("0.00");
      yh.setText("0.00");
      heji.setText("0.00");
      // 去掉footerview
      if (footerView != null) {
        listView.removeFooterView(footerView);
      }
    }
    // 如果供应商改变，金额选择需要初始化
    if (curSelect != null) {
      // A new default account replaces the current accounts and drops any pending selection so the
      // prepay check does not use stale accounts.
      xianjinTv.setText(getString(R.string.lable_pay, curSelect.getName()));
      curSeleAccounts.clear();
      curSeleAccounts.add(curSelect);
      tempResultAccounts = null;
    }
    // 设置View隐藏、显示
    updateViewVisiable();
  }
  
  private void setFooterViewDatas(String footerData) {
    // 设置footerview
    if (listView.getFooterViewsCount() == 0) {
      // The footer is inflated only when the list has none; after removeFooterView the count is
      // zero again, so a new footer is created the next time data arrives.
      footerView =
          LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
      tv_footView = (TextView) footerView.findViewById(R.id.salebilldetail_totalquantity);
      listView.addFooterView(footerView);
    }
    // The footer text is also stored on the bill so it is kept with the draft.
    mPurchaseBill.setFooterStatitData(footerData);
    tv_footView.setText(footerData);
  }
  
  private void updateViewVisiable() {
    // A row is visible only when its text is neither empty nor exactly "0.00"; a text such as "0"
    // or "0.0" would still be shown.
    if (!qk.getText().equals("0.00") && !TextUtils.isEmpty(qk.getText())) {
      qk.setVisibility(View.VISIBLE);
      qkTv.setVisibility(View.VISIBLE);
    } else {
      qk.setVisibility(View.GONE);
      qkTv.setVisibility(View.GONE);
    }

    if (!yh.getText().equals("0.00") && !TextUtils.isEmpty(yh.getText())) {
      yh.setVisibility(View.VISIBLE);
      yhTv.setVisibility(View.VISIBLE);
    } else {
      yh.setVisibility(View.GONE);
      yhTv.setVisibility(View.GONE);
    }
    if (!xianjin.getText().equals("0.00") && !TextUtils.isEmpty(xianjin.getText())) {
      xianjin.setVisibility(View.VISIBLE);
      xianjinTv.setVisibility(View.VISIBLE);
    } else {
      xianjin.setVisibility(View.GONE);
      xianjinTv.setVisibility(View.GONE);
    }
    if (!tvPay2Num.getText().equals("0.00") && !TextUtils.isEmpty(tvPay2Num.getText())) {
      tvPay2Lable.setVisibility(View.VISIBLE);
      tvPay2Num.setVisibility(View.VISIBLE);
    } else {
      tvPay2Lable.setVisibility(View.GONE);
      tvPay2Num.setVisibility(View.GONE);
    }
  }
  
  private boolean isDuplicatedGood(Long goodsId, List<PurchaseBillDetail> checklist) {
    boolean flag = false;
    // A null goods id or an empty list never counts as a duplicate; otherwise the first detail
    // with the same goods id ends the scan.
    if (goodsId == null) {
      return flag;
    }
    if (checklist == null || checklist.size() == 0) {
      return flag;
    }
    for (PurchaseBillDetail details : checklist) {
      if (details.getGoodsId() != null && details.getGoodsId().longValue() == goodsId.longValue()) {
        flag = true;
        return flag;
      }
    }
    return flag;
  }

  @Override public void onClick(View v) {
    // The keyboard is closed before any click is handled.
    KeyBoardUtils.closeKeybord(goodsSearch, this);
    switch (v.getId()) {
      case R.id.navbar_back_btn:
        finishThis();
        break;
      case R.id.layout_sele_supplier:
        UMonEventValue("purchase_bill_comsumer", 54);
        startNewActivityForResult(null);
        break;
      case R.id.layout_sele_warehose:
        UMonEventValue("purchase_bill_warehouse", 59);
        mPresenter.loadWareHouseList("CG"); // 查询对应的仓库
        break;
      case R.id.b_add_goods:
        String s = goodsSearch.getText().toString();
        addGoodsByClick(s);
        break;
      case R.id.scan_code_bar:
        scanCodeBar();
        break;
      case R.id.navbar_right_more:
        titlePopup.show(v, 10);
        break;
      case R.id.navbar_right_btn:
        // In summary mode the right button sends the bill to a cloud warehouse or approves it,
        // depending on the warehouse; in other modes it submits.
        if(isBillSummary()) {
          if (mWarehouseDao.isWarehouseCloud(mPurchaseBill.getWarehouseId())) {
            syncPurchaseBill();
          } else {
            approve();
          }
        } else {
          submitBill();
        }
        break;
      default:
        break;
    }
  }

  private boolean isAvailabilityData() {
    // Only the displayed supplier and warehouse names are checked, not the ids kept in their tags.
    String supplier = tv_supplier.getText().toString();
    if (StringUtils.isEmpty(supplier)) {
      showToast(R.string.msg_purchasebill_error1);
      return false;
    }
    String house = tv_warehouse.getText().toString();
    if (StringUtils.isEmpty(house)) {
      showToast(R.string.msg_salebill_error2);
      return false;
    }
    return true;
  }

  private void submitBill() {
    UMonEventValue("purchase_bill_commit", 53);
    if (!isAvailabilityData()) return;
    // The displayed total is capped at 9999999999.99 before any other amount check.
    if (Double.parseDouble(heji.getText().toString()) > 9999999999.99) {
      showToast(R.string.msg_salebill_error6);
      return;
    }

    // The prepay, empty-bill and missing-price checks run only for users who can see purchase
    // prices.
    if(RightManger.hasPurchaseBillPricePreview()) {
      SupplierAccount supplierAccount = new Gson().fromJson(mPurchaseBill.getSupplierJSON(), SupplierAccount.class);
      Account selectAccount = null;
      if(mPurchaseBill.getAccounts() != null && !mPurchaseBill.getAccounts().isEmpty()) {
        for(Account account1 : mPurchaseBill.getAccounts()) {
          // If several accounts have type "pp", the last one in the list is the one checked
          // against its prepay limit.
          if(account1.getType().equals("pp")) {
            selectAccount = account1;
          }
        }
      }
      // The chosen prepay account may not pay more than its prepay entry's amount.
      if(selectAccount != null && supplierAccount.getPrepay() != null && !supplierAccount.getPrepay().isEmpty()) {
        for(SupplierAccount.Prepay prepay: supplierAccount.getPrepay()) {
          if((prepay.getAccountId() != null && prepay.getAccountId().equals(selectAccount.getId()))
              && (selectAccount.getAmount() > prepay.getAmount())) {
            showToast("预付款金额超出最大额度");
            return;
          }
        }
      }
      if (mPurchaseBill.getDetails() == null || mPurchaseBill.getDetails().isEmpty()) {
        ToastUtils.showShort("请添加商品");
        return;
      }

      if (mPurchaseBill.getDetails() != null && !mPurchaseBill.getDetails().isEmpty()) {
        for (PurchaseBillDetail detail : mPurchaseBill.getDetails()) {
          if ((detail.getRealPrice() == null)) {
            ToastUtils.showShort("商品价格不能为空");
            return;
          }
        }
      }
    }

    // When strict dates are enabled, every detail with production date state "1" needs a
    // production date that is not after today.
    if (SaleBillService.isOpenAllBillStrictDate() && mPurchaseBill.getDetails() != null&& !mPurchaseBill.getDetails().isEmpty()) {
      for(PurchaseBillDetail orderBillDetail: mPurchaseBill.getDetails()) {
        if("1".equals(orderBillDetail.getProductionDateState())) {
          if(StringUtils.isEmpty(orderBillDetail.getProductionDate())) {
            ToastUtils.showShort(orderBillDetail.getGoodsName() +"生产日不能为空");
            return;
          } else if(SaleBillService.getInstance().validateInputProductIsAfterToday(orderBillDetail.getProductionDate())) {
            ToastUtils.showShort(orderBillDetail.getGoodsName() +"生产日不能超过今天");
            return;
          }
        }
      }
    }

    // Details are numbered from 0 in list order before the bill is sent.
    addSeq();
    String house = "";
    // The confirmation names the warehouse only when its tag holds a real id other than "0".
    if (tv_warehouse.getTag() != null && !"0".equals(tv_warehouse.getTag().toString())) {
      house = tv_warehouse.getText().toString();
    }
    String title = getString(R.string.msg_mess_save);
    if (StringUtils.isNotEmpty(house)) {
      title = getString(R.string.msg_mess_save_firstremind, house);
    }

    DialogHelper.showDialog(PurchaseBillActivity.this, title, view -> {
      // Location is requested right before the bill is sent to the server.
      requestLocation();
      mPresenter.submitPurchaseBillToServer(mPurchaseBill);
    });
  }

  public void addGoodsBySearch(String s) {
    int event = 2; // 扫描条码添加商品event时2， 如果没有会提示添加档案，搜索商品时 event = 1, ,如果没有会提示不存在改商品
    searchGoods(s, event);
  }

  private void searchGoods(final String s, final int event) {
    // Searching needs a supplier and warehouse, because both ids are passed on to the goods
    // selection screen.
    if (!isAvailabilityData()) return;
    String textString = s;
    if (StringUtils.isBlank(s)) {
      textString = "";
    }
    // Blank text skips the local search and opens the goods selection screen without search text.
    if (StringUtils.isEmpty(textString)) {
      processSearch(0, "");
    } else {
    final String searchText=textString ;
    SelectGoodsService goodsService=new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
      @Override
        public void onDatacomplete(List<Goods> list) {
        if (isFinishing()) {
          return;
        }
        // No match from a scan offers to open the goods file screen, but only with the right to
        // add goods; no match from typed text only shows a toast.
        if ((list == null || list.size() == 0) && (2 == event)) {
          if(RightManger.hasDocProduct()) {
          final String msg = getString(R.string.msg_to_add_googs, searchText);
          // The confirm dialog is posted to the main thread because it is shown from the search
          // callback.
          TaskExecutor.mainThread(()-> DialogHelper.showDialog(mContext, msg, v -> {
              Intent intent = new Intent(mContext, ViewGoodsFilesActivity.class);
              startActivity(intent);
          }));
          } else {
            showToast(getString(R.string.msg_noright_addgoodfile,searchText));
          }
        } else if ((list == null || list.size() == 0)) {
          showToast(R.string.text_search_goods_data_empty);
        }else{
          // A single match goes straight to the add dialog; several matches open the selection
          // screen already searching the text.
          if (list.size() == 1) {
            createAddGoodsDialog(list);
          } else {
            processSearch(1, searchText);
          }
        }
      }
    });
      // The search runs on local goods data sorted by short name, and its result arrives in the
      // callback above.
      goodsService.getLoclData(textString,"shortName asc");
    }
  }

  public void addGoodsByClick(String s) {
    int event = 1; // 扫描条码添加商品event时2， 如果没有会提示添加档案，搜索商品时 event = 1
    searchGoods(s, event);
  }
  
  /**
   * 扫一扫商品条形码
   */
  public void scanCodeBar() {
    // Scanning also needs a supplier and warehouse; without camera permission the request result
    // is handled in onRequestPermissionsResult.
    if (!isAvailabilityData()) return;
    if (goodsSearch != null) {
      KeyBoardUtils.closeKeybord(goodsSearch, this);
    }
    // 调用动态权限
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
          Constants.REQUEST_CAMERA);
    } else {
      toZBarCodeCaptureActivity();
    }
  }

  private void toZBarCodeCaptureActivity() {
    CameraHelper.startScanActivity(this);
  }
  
  /**
   * EVENT：0未输入搜索内容, 1搜索到多个商品
   */
  private void processSearch(int event, String text) {
    // Both ids are parsed from the view tags, so Long.parseLong throws if either tag holds
    // non-numeric text.
    Intent intent= new Intent(PurchaseBillActivity.this, SelectGoodsActivity.class);
    if (StringUtils.isNotEmpty(text)) {
      intent.putExtra("isLaunchSearch", true);
    }
    intent.putExtra("searchText", text);
    intent.putExtra("billType", Constants.BillType.PURCHASE_ORDER.getValue());
    intent.putExtra("supplierId", Long.parseLong(tv_supplier.getTag().toString()));
    intent.putExtra("warehouseId", Long.parseLong(tv_warehouse.getTag().toString()));
    startActivityForResult(
        intent,
        Constants.GOODS_REQUESTCODE);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case Constants.REQUEST_CAMERA:
        // An empty result array or a denied permission shows the no-permission dialog instead of
        // the scanner.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          toZBarCodeCaptureActivity();
        } else {
          DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  @Override
  public void onBackPressed() {
    // Back goes through finish so the draft saving there also runs.
    finish();
  }
  
  @Override
  public void finish() {
    // In add mode a bill with a supplier or a warehouse name is saved as a draft before closing;
    // every exit returns result code 22.
    if (goodsSearch != null) {
      KeyBoardUtils.closeKeybord(goodsSearch, this);
    }
    // 新增单据时保存草稿到数据库
    if (intentType == Constants.IntentType.AddBill.getValue()
        && (!StringUtils.isEmpty(mPurchaseBill.getSupplierName()) || !StringUtils.isEmpty(mPurchaseBill.getWarehouseName()))) {
      mPurchaseBill.setLid(mPresenter.insertOrReplace(mPurchaseBill));
    }
    setResult(22, new Intent());
    super.finish();
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }
  @Override
  public void showTips(String msg) {
    showToast(msg);
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  /**
   * 单据是否允许修改
   */
  boolean isSupportModify = true;

  /**
   * isSupportModify, declared above, starts true and is changed only in the summary branch of
   * initListener, so add and view modes keep the default. Approval numbers the details first and
   * needs the price right and a confirmation.
   */
  private void approve() {
    addSeq();
    if(RightManger.hasPurchaseBillPricePreview()) {
      DialogHelper.showDialog(this, "确定审核吗?", view -> {
        mPresenter.apprvoePurchaseBill(mPurchaseBill);
      });
    } else {
      ToastUtils.showLong("没有查看进价权限,不支持审核");
    }
  }

  private void syncPurchaseBill() {
    // Sending to the cloud warehouse has the same order: details are numbered, then the price
    // right and a confirmation are required.
    addSeq();
    if(RightManger.hasPurchaseBillPricePreview()) {
      DialogHelper.showDialog(this, "确定发送吗?", view -> {
        mPresenter.syncPurchaseBill(mPurchaseBill);
      });
    } else {
      ToastUtils.showLong("没有查看进价权限,不支持发送云仓");
    }

  }
  private void updateCloudState() {
    // Only summary mode has a send or approve button whose label depends on the warehouse.
    if (!isBillSummary()) {
      return;
    }
    if (mWarehouseDao.isWarehouseCloud(mPurchaseBill.getWarehouseId())) {
      rightBtn.setText("发送云仓");
    } else {
      rightBtn.setText("审核");
    }
  }
  private void addSeq() {
    // Each detail's seq becomes its index in the current list, so the server keeps the on-screen
    // order.
    if(mPurchaseBill.getDetails() != null) {
      for (int i = 0; i < mPurchaseBill.getDetails().size(); i++) {
        mPurchaseBill.getDetails().get(i).setSeq(i);
      }
    }
  }
}
