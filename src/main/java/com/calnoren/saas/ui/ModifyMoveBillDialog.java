/*
 * A full-screen dialog for editing or deleting one line of a transfer bill, reporting the outcome
 * through ModifyDialogCallback. initData stores the line, goods and both warehouses, and must run
 * before show. show() inflates the layout, fills the unit spinner and date bar, wires the
 * listeners, and fetches contract prices for contract bills. Stock for both warehouses arrives
 * asynchronously through two handlers; the out-warehouse result sets stockOutNum and the batch
 * list. Every quantity or unit change reruns handleUnitNumTextChanged, which sets the over-stock
 * flags that isOverStock reads when the user submits.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.MoveBillService;
import com.calnoren.saas.service.PriceCountWatcher;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 调拨单 编辑商品弹框
 */
public class ModifyMoveBillDialog {

    /**
     * Contract between the dialog and its host. Edits and deletions are reported through the first
     * two methods. The last two follow the AlertDialog's show and dismiss events.
     */
    public interface ModifyDialogCallback {
        /**
         * 调拨单明细中，修改了商品信息后回调
         * @param moveBillDetail 修改后的调拨单明细
         */
        void onGoodsMod(MoveBillDetail moveBillDetail);
        /**
         * 调拨单明细中，删除了商品后回调
         * @param moveBillDetail 删除的那条调拨单明细
         */
        void onGoodsDelete(MoveBillDetail moveBillDetail);

        /**
         * Called from the OnShowListener set in initDialog, after the AlertDialog has been shown.
         */
        void onDialogShow();

        /**
         * Called from the OnDismissListener, so it follows every dismissal: back, delete, and a
         * successful submit.
         */
        void onDialogHide();
    }

    /**
     * Context for inflating the layout, reading strings, showing toasts and the progress dialog
     * used by the contract price request.
     */
    private BaseActivity activity;

    private View moveDetailDialogView;//弹框layout布局

    private MoveBillDetail moveBillDetail;//调拨单明细

    private Goods goods;

    /**
     * Only the value 2 shows the contract price and amount fields, validates the price on submit
     * and triggers requestContractPriceByGoodsId. Any other value hides those fields.
     */
    private int moveBillType = 1;//调拨单类型，1普通调拨单，2承包调拨单
    /**
     * Passed to the date bar and to the specify-date helper so they behave as for a transfer bill.
     */
    private int billType = Constants.BillType.MOVE.getValue();

    /**
     * Used to reload the goods by the line's goods id in several methods. That reloaded copy is
     * separate from the goods field set in initData.
     */
    private GoodsDao goodsDao;
    /**
     * 转出仓库Id
     */
    private long outWareHouseId;

    /**
     * 转入仓库Id
     */
    private long inWareHouseId;

    /**
     * Used only to build the stock row labels in setStockName.
     */
    private String outWareHouseName;//转出仓库名
    /**
     * Like outWareHouseName, this is only placed into the stock labels.
     */
    private String inWareHouseName;//转入仓库名



    private TextView navbarTitle;//标题
    private TextView back;//返回键
    private TextView titleTv;
    private TextView tvUnifactorLable;
    private EditText etQuantity;
    private Spinner spCurrUnitName;
    /**
     * Shown only on the path without production dates. The date path uses tv_productdate_stock_tip
     * instead.
     */
    private TextView tvOutstockTip; // 非保质期商品库存不足提示
    //保质期部分
    private LinearLayout llProductDate; // 是否展示保质期控件
    /**
     * Date and batch picker. It is bound in setProductDate and fed the out-warehouse batch list in
     * handleGetStockMod.
     */
    private ChooseGoodsDateBar bar_choose_good_date;
    /**
     * 出库仓库可用库存
     */
    private LinearLayout ll_Availablestock;
    private TextView tv_outAvailablestockName;
    private TextView tv_outAvailablestockNum;
    /**
     * 入库仓库可用库存
     */
    private TextView tv_inAvailablestockName;
    private TextView tv_inAvailablestockNum;
    /**
     * 出库仓库实际库存
     */
    private LinearLayout llStock;
    private TextView tv_outStockName;
    private TextView tv_outStockNum;
    /**
     * 入库仓库实时库存
     */
    private TextView tv_inStockName;
    private TextView tv_inStockNum;
    /**
     * 保质期库存
     */
    private LinearLayout llProductdateStock;
    private TextView tvProductdateStockNum;
    private TextView tvProductdateStockText;
    private TextView tv_productdate_stock_tip; // 保质期商品库存不足提示
    // 承包调拨单
    private LinearLayout contractPriceLayout, contractAmountLayout;
    private EditText et_contractPrice, et_contractAmount;

    private ScrollView svContent;

    private TextView tvDelete;//删除商品
    private TextView bsubmit;//修改完毕

    private AlertDialog alertDialog;
    private AlertDialog.Builder moveDetailDialogBuilder;

    /**
     * Multiplier from the selected unit to the base unit, computed by getSelectedUnitFactor. For
     * example, a package unit with unitFactor 12 gives 12, so an input of 3 counts as 36 base
     * units. It is set in initData, so it is non-null when handleUnitNumTextChanged unboxes it.
     */
    private Double selectedCurrUnitFactor;
    /**
     * Starts as the line's saved unit and is changed by the spinner listener.
     * getQuantityByBaseUnit converts with it.
     */
    private String selectedCurrUnitId;
    /**
     * The unit the line had when the dialog opened. It converts the saved quantity that is added
     * back to out-warehouse stock, so that quantity keeps its original unit after the user picks
     * another one.
     */
    private String savedCurrUnitId;//明细保存时的单位
    /**
     * Overwritten from the spinner's text when the user submits.
     */
    private String selectedCurrentName;

    /**
     * 可出库库存（可用库存）
     */
    private Double stockOutNum = Double.MAX_VALUE;

    /**
     * Batch list from the out-warehouse response. isOverStock uses the date flag only when this
     * list is non-null and non-empty.
     */
    private List<StockInfo> stockForProductDateMod = null;// 商品保质期库存
    /**
     * Quantity of the batch last picked in the date bar, compared with the base-unit input. It
     * stays 0 until a batch is picked, so any positive input counts as over stock on the date
     * path.
     */
    private double stockNumForProductDate = 0d;
    /**
     * Set by handleUnitNumTextChanged on the date path and read by isOverStock.
     */
    private boolean overStockForProdDateTag = false;// 保质期部分库存跟输入值比较

    /**
     * Stock already held elsewhere for this goods, from MoveBillService.getTakeupPDStock. It is
     * subtracted from the out-warehouse figures before the line's own quantity is added back.
     */
    private double minNumSum = 0.0;//占用的保质期库存数量
    /**是否超库存*/
    boolean overStockTag = false;
    double stockNum = Double.MAX_VALUE;

    /**
     * Set once by doInitProductDate from the line's production-date state. It chooses between the
     * batch-stock path and the plain stock path.
     */
    private boolean hasProductDate = false;

    /**
     * Refers to the same list object as stockForProductDateMod. It is handed to the batch service
     * and then to the date bar.
     */
    private List<StockInfo> dialogShowStockList;// 商品保质期库存


    /**
     * Created only for contract bills when the role may change contract prices.
     */
    private PriceCountWatcher priceCountWatcher;//承包价金额监听器


    /**
     * Unit names in package, middle, base order, holding only the units that have an id. Its size
     * fixes how spinner positions map back to unit ids.
     */
    private ArrayList<String> unitDataList = new ArrayList<>();

    /**
     * Stays null until the contract price request returns. Until then, changing the unit leaves
     * the contract price text unchanged.
     */
    private UnitPrice unitPrice;

    private ModifyDialogCallback dialogCallback;


    /**
     * Only keeps the activity. All other state comes from initData and show.
     */
    public ModifyMoveBillDialog(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The selected and saved unit both start from the line's current unit, and the factor is
     * derived from that unit using the goods passed here.
     */
    public void initData(MoveBillDetail moveBillDetail, Goods goods, GoodsDao goodsDao, long outWareHouseId, long inWareHouseId, String outWareHouseName, String inWareHouseName, int moveBillType){
        this.moveBillDetail = moveBillDetail;
        this.goods = goods;
        this.goodsDao = goodsDao;
        this.selectedCurrUnitId = moveBillDetail.getCurrUnitId();
        this.savedCurrUnitId = moveBillDetail.getCurrUnitId();
        this.selectedCurrUnitFactor = getSelectedUnitFactor(goods, selectedCurrUnitId);
        this.outWareHouseId = outWareHouseId;
        this.inWareHouseId = inWareHouseId;
        this.outWareHouseName = outWareHouseName;
        this.inWareHouseName = inWareHouseName;
        this.moveBillType = moveBillType;
    }

    /**
     * The order matters: initDialog creates the view that initView queries, and initViewListener
     * uses the fields and unit list that initView fills.
     */
    public void show(){
        initDialog();
        initView();
        initViewListener();
        if (moveBillType == 2) {
            requestContractPriceByGoodsId();
        }
    }

    /**
     * The dialog is shown here, before initView fills its views. That works because the views are
     * looked up on the inflated layout kept in moveDetailDialogView.
     */
    private void initDialog() {
        moveDetailDialogBuilder = new AlertDialog.Builder(activity, R.style.DialogFullscreen);
        moveDetailDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_movebill_modify_goods, null);
        moveDetailDialogBuilder.setView(moveDetailDialogView);
        alertDialog = moveDetailDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(dialogCallback!=null){
                    dialogCallback.onDialogShow();
                }
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dialogCallback!=null){
                    dialogCallback.onDialogHide();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 判断承包调拨单调拨单是否允许修改价格
     * @return 是否允许
     */
    private boolean isModPrice() {
        // The current role decides whether contract price and amount are editable in initView.
        return AppCache.getRole().isAllowContractPrice();
    }

    /**
     * 弹框界面View
     */
    private void initView() {

        // Finds all views, sets up the contract fields, unit list, date bar and specify-date
        // helper, then requests stock for both warehouses.
        titleTv = moveDetailDialogView.findViewById(R.id.tv_goodtitle);

        navbarTitle = moveDetailDialogView.findViewById(R.id.navbar_title_text);
        back = moveDetailDialogView.findViewById(R.id.navbar_back_btn);
        spCurrUnitName = moveDetailDialogView.findViewById(R.id.tv_dia_movebill_currUnitName);//主单位
        etQuantity = moveDetailDialogView.findViewById(R.id.et_dia_movebill_quantity);//调拨数量
        tvUnifactorLable = moveDetailDialogView.findViewById(R.id.tv_unifactorLable);

        tvOutstockTip = moveDetailDialogView.findViewById(R.id.tv_stock_tip);
        llProductDate = moveDetailDialogView.findViewById(R.id.ll_productdate);
        bar_choose_good_date = moveDetailDialogView.findViewById(R.id.bar_choose_good_date);

        ll_Availablestock = moveDetailDialogView.findViewById(R.id.ll_v3);
        tv_inAvailablestockName = moveDetailDialogView.findViewById(R.id.tv_instock_name);//入库仓库可用名称
        tv_inAvailablestockNum = moveDetailDialogView.findViewById(R.id.tv_instock_num);//入库仓库可用数量
        tv_outAvailablestockName = moveDetailDialogView.findViewById(R.id.tv_outstock_name);//出库仓库可用名称
        tv_outAvailablestockNum = moveDetailDialogView.findViewById(R.id.tv_outstock_num);//出库仓库可用数量

        llStock = moveDetailDialogView.findViewById(R.id.ll_stock);
        tv_inStockName = moveDetailDialogView.findViewById(R.id.tv_realinstock_name);//入库仓库实际名称
        tv_inStockNum = moveDetailDialogView.findViewById(R.id.tv_realinstock_num);//入库仓库实际数量
        tv_outStockName = moveDetailDialogView.findViewById(R.id.tv_realoutstock_name);//出库仓库实时名称
        tv_outStockNum = moveDetailDialogView.findViewById(R.id.tv_realoutstock_num);//出库仓库实时数量

        llProductdateStock = moveDetailDialogView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = moveDetailDialogView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = moveDetailDialogView.findViewById(R.id.tv_productdate_stock_text);
        tv_productdate_stock_tip = moveDetailDialogView.findViewById(R.id.tv_productdate_stock_tip);

        contractPriceLayout = moveDetailDialogView.findViewById(R.id.contract_price_layout);
        contractAmountLayout = moveDetailDialogView.findViewById(R.id.contract_amount_layout);

        et_contractPrice = moveDetailDialogView.findViewById(R.id.et_dia_contract_price);
        et_contractAmount = moveDetailDialogView.findViewById(R.id.et_dia_contract_amount);

        tvDelete = moveDetailDialogView.findViewById(R.id.tv_delete);//删除商品
        bsubmit = moveDetailDialogView.findViewById(R.id.b_submit);//修改完毕

        // The submit handler reads the chosen specify-date values back from tags on this view.
        tv_specify_date = moveDetailDialogView.findViewById(R.id.tv_specify_date);

        svContent = moveDetailDialogView.findViewById(R.id.sv_content);

        // Contract bills show their stored price and amount. Editing is wired to the quantity
        // field only when the role allows price changes.
        if (moveBillType == 2) {
            contractPriceLayout.setVisibility(View.VISIBLE);
            contractAmountLayout.setVisibility(View.VISIBLE);
            et_contractPrice.setText(NumberUtils.formatNumber(moveBillDetail.getContractPrice()));
            et_contractAmount.setText(NumberUtils.formatNumber(moveBillDetail.getContractAmount()));
            if (isModPrice()) {
                // One watcher is attached to price, quantity and amount, so a change to any of the
                // three reaches it.
                priceCountWatcher = new PriceCountWatcher(et_contractPrice, etQuantity, et_contractAmount);
                et_contractPrice.addTextChangedListener(priceCountWatcher);
                etQuantity.addTextChangedListener(priceCountWatcher);
                et_contractAmount.addTextChangedListener(priceCountWatcher);
            } else {
                // Without the permission, the fields become read-only and a tap shows a short "no
                // permission to change price" toast.
                ViewUtils.setEditTextReadOnly(et_contractPrice, true);
                ViewUtils.setEditTextReadOnly(et_contractAmount, true);
                et_contractPrice.setOnClickListener(v -> ToastUtils.showShort("无改价权限"));
                et_contractAmount.setOnClickListener(v -> ToastUtils.showShort("无改价权限"));
            }
        } else {
            contractPriceLayout.setVisibility(View.GONE);
            contractAmountLayout.setVisibility(View.GONE);
        }

        //初始化数据
        Long goodsId = moveBillDetail.getGoodsId();
        // This local copy hides the goods field. The unit label and the spinner list here come
        // from the dao copy, while the spinner listener and submit use the field passed to
        // initData.
        Goods goods = goodsDao.load(goodsId);
        String lable = MoveBillService.getInstance().getUnifactorLable(goods);
        tvUnifactorLable.setText(lable);
        String title = activity.getString(R.string.lable_modmovebill_title);
        navbarTitle.setText(title);

        titleTv.setText(moveBillDetail.getGoodsName());

        if (moveBillDetail.getQuantity() != null) {
            etQuantity.setText(Utils.formatQuantity(moveBillDetail.getQuantity()));
        }

        KeyboardUtils.hideSoftInput(activity);//不弹出软键盘

        // 初始化商品保质期控件
        doInitProductDate(moveBillDetail.getProductionDateState(), moveBillDetail.getProductionDate());
        setProductDate(moveBillDetail);

        // 初始化毛坯数
        minNumSum = MoveBillService.getInstance().getTakeupPDStock(goods);

        //初始化单位列表Spinner
        selectedCurrentName = moveBillDetail.getCurrUnitName();
        // 单位列表spinner
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, unitDataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设置下拉样式
        spCurrUnitName.setAdapter(adapter);
        //根据商品信息添加单位名称
        if (null == goods) {
            if (StringUtils.isNotEmpty(selectedCurrentName)) {
                unitDataList.add(selectedCurrentName);
            }
        } else {
            // Units are appended in package, middle, base order, and a unit is skipped when its id
            // is empty. The selection code below relies on this order.
            if (StringUtils.isNotEmpty(goods.getPkgUnitId())) {
                unitDataList.add(goods.getPkgUnitName());
            }
            if (StringUtils.isNotEmpty(goods.getMidUnitId())) {
                unitDataList.add(goods.getMidUnitName());
            }
            if (StringUtils.isNotEmpty(goods.getBaseUnitId())) {
                unitDataList.add(goods.getBaseUnitName());
            }
        }
        adapter.notifyDataSetChanged();
        //根据单位数设置当前选中的条目
        int size = unitDataList.size();
        String currUnitId = moveBillDetail.getCurrUnitId();
        // Maps the saved unit id to its spinner position. With three units, the middle unit id
        // selects position 1. With two, a package id selects 0 and a base or middle id selects 1.
        // An id matching none leaves the spinner on its default item.
        if (StringUtils.isEmpty(currUnitId)) {
            // 缺省选中第一个
            if (size > 0) {
                spCurrUnitName.setSelection(0, true);//选中第一个
            }
        } else {
            if (goods == null) {
                if (size > 0) {
                    spCurrUnitName.setSelection(0, true);//选中第一个
                }
            } else {
                if (size == 1) {
                    spCurrUnitName.setSelection(0, true);
                } else if (size == 2) {
                    if (currUnitId.equals(goods.getPkgUnitId())) {
                        spCurrUnitName.setSelection(0, true);
                    } else if (currUnitId.equals(goods.getBaseUnitId())) {
                        spCurrUnitName.setSelection(1, true);
                    } else if (currUnitId.equals(goods.getMidUnitId())) {
                        spCurrUnitName.setSelection(1, true);
                    }
                } else if (size == 3) {
                    if (currUnitId.equals(goods.getPkgUnitId())) {
                        spCurrUnitName.setSelection(0, true);
                    } else if (currUnitId.equals(goods.getBaseUnitId())) {
                        spCurrUnitName.setSelection(2, true);
                    } else if (currUnitId.equals(goods.getMidUnitId())) {
                        spCurrUnitName.setSelection(1, true);
                    }
                }
            }
        }

        // 出货日期，双接收，指定批次
        SpecifProductDateDialogHelper specifyProductDateHelper = new SpecifProductDateDialogHelper();
        specifyProductDateHelper.createSpecifProductDateDailog(billType, outWareHouseId + "", activity, moveBillDetail.getSpecifyDateOpt(), moveBillDetail.getSpecifyDateValue(), moveBillDetail.getAcceptAdjust(),
                                                               goodsId, moveDetailDialogView, new OnIViewClickCallBackListener() {
            @Override
            public void onIViewClick(int resultCode, Object... obj) {

            }
        });

        // The tip stays hidden until a quantity check finds a shortage.
        tvOutstockTip.setVisibility(View.GONE);

        //获取商品可用库存
        getStockQuantityForOneGoodMod(moveBillDetail);
    }


    /**
     * 界面交互事件
     */
    private void initViewListener() {
        // Closes the dialog without changing the line, apart from the warehouse ids
        // getStockQuantityForOneGoodMod already wrote to it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // The line is reported as deleted and the dialog closes immediately, with no confirmation.
        tvDelete.setOnClickListener(new View.OnClickListener() { //点击删除
            @Override
            public void onClick(View v) {
                if (dialogCallback != null) {
                    dialogCallback.onGoodsDelete(moveBillDetail);
                }
                alertDialog.dismiss();
            }
        });

        // Every edit of the quantity reruns the stock check and updates the flags that submit
        // reads.
        etQuantity.addTextChangedListener(new OnIBaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                handleUnitNumTextChanged(etQuantity, moveBillDetail);
            }
        });

        // Read once, after initView has filled the list. It fixes the position-to-unit mapping
        // used by the spinner listener.
        final int size = unitDataList.size();

        //点击单位数spinner
        spCurrUnitName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With one unit, position 0 always maps to the base unit id. Position 0 means
                // package, then middle or base, following the list order built in initView.
                if (size == 1) {
                    if (position == 0) {
                        selectedCurrUnitId = goods.getBaseUnitId();
                    }

                } else if (size == 2) {
                    if (position == 0) {
                        selectedCurrUnitId = goods.getPkgUnitId();
                    } else if (position == 1) {
                        selectedCurrUnitId = goods.getBaseUnitId();
                    }

                } else if (size == 3) {
                    if (position == 0) {
                        selectedCurrUnitId = goods.getPkgUnitId();
                    } else if (position == 1) {
                        selectedCurrUnitId = goods.getMidUnitId();
                    } else if (position == 2) {
                        selectedCurrUnitId = goods.getBaseUnitId();
                    }
                }
                // On contract bills, once prices have loaded, the price field switches to the
                // contract price of the newly chosen unit.
                if (moveBillType == 2 && unitPrice != null) {
                    Double contractPriceByUnitId = unitPrice.getContractPriceByUnitId(selectedCurrUnitId);
                    et_contractPrice.setText(NumberUtils.formatNumber(contractPriceByUnitId));
                }
                // The factor must be updated before the recheck, because handleUnitNumTextChanged
                // multiplies the input by it.
                selectedCurrUnitFactor = getSelectedUnitFactor(goods, selectedCurrUnitId);
                handleUnitNumTextChanged(etQuantity, moveBillDetail);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //修改完毕
        bsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: quantity format, then contract price format for
                // contract bills only, then the required checks inside doModGood.
                if (!Utils.isValidQuantiy(etQuantity.getText().toString())) {
                    showToast("输入数量不合法，请修改");
                } else if (moveBillType == 2 && !Utils.isValidPrice(et_contractPrice.getText().toString())) {
                    showToast("输入承包价不合法，请修改");
                } else {
                    // Copies the specify-date choices from the view tags into the line before the
                    // final validation in doModGood runs.
                    if (moveDetailDialogView != null) {
                        String specifyDateValue = null;
                        String specifyDateOpt = null;
                        Integer acceptAdjust = null;

                        // Each value is read from its own tag. A missing tag clears the field on the
                        // detail to null.
                        if (tv_specify_date.getTag(R.id.TAG_specifyDateValue) == null) { // 不显示双接收的情况
                            specifyDateValue = null;
                        } else {
                            specifyDateValue = (String) tv_specify_date.getTag(R.id.TAG_specifyDateValue);
                        }

                        if (tv_specify_date.getTag(R.id.TAG_specifyDateOpt) == null) { // 不显示双接收的情况
                            specifyDateOpt = null;
                        } else {
                            specifyDateOpt = (String) tv_specify_date.getTag(R.id.TAG_specifyDateOpt);
                        }

                        if (tv_specify_date.getTag(R.id.TAG_acceptAdjust) == null) { // 不显示双接收的情况
                            acceptAdjust = null;
                        } else {
                            acceptAdjust = (Integer) tv_specify_date.getTag(R.id.TAG_acceptAdjust);
                        }

                        // 指定批次
                        moveBillDetail.setAcceptAdjust(acceptAdjust);
                        moveBillDetail.setSpecifyDateValue(specifyDateValue);
                        moveBillDetail.setSpecifyDateOpt(specifyDateOpt);
                    }

                    //更新商品信息
                    getSelectItemResult(spCurrUnitName, goods, size, moveBillDetail, etQuantity);

                    // Validates, then writes the date, quantity and contract values, calls back,
                    // and dismisses only on success.
                    doModGood(moveBillDetail, etQuantity, et_contractPrice, et_contractAmount, spCurrUnitName);
                }
            }
        });

        // Any touch on the scroll area closes the keyboard. Returning false lets the scroll view
        // still handle the touch.
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, activity);
                return false;
            }
        });

    }

    /******************************获取商品可用库存****************************************/
    CommonHandler getInStockQuantityHandler = new CommonHandler() {// 获取入库仓库可用库存
        @Override
        public void handleMessage(Message msg) {
            // What value 13 carries a Map with availableQuantity, quantity and more. Values 14 and
            // Integer.MIN_VALUE show the failure text on the in-warehouse rows.
            switch (msg.what) {
                case 13:
                {
                    // obj为Map<String, Object>
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    handleGetStockMod(true, map);
                    break;
                }
                case 14:
                case Integer.MIN_VALUE: {
                    setStockInfoOnError(true);
                    break;
                }
                default:
                    break;
            }
        }
    };

    CommonHandler getOutStockQuantityHandler = new CommonHandler() {// 获取出库仓库可用库存
        @Override
        public void handleMessage(Message msg) {
            // Same message handling as the in-warehouse handler, but with isInwarehouse false, so
            // it also sets stockOutNum and the batch data.
            switch (msg.what) {
                case 13:
                {
                    // obj为Map<String, Object>
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    handleGetStockMod(false, map);
                    break;
                }
                case 14:
                case Integer.MIN_VALUE: {
                    setStockInfoOnError(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 处理调拨单部分，库存请求结果
     *
     * @param isInwarehouse 是否是入库仓库
     * @param map           接口请求数据集合
     */
    private void handleGetStockMod(boolean isInwarehouse, Map<String, Object> map) {
        // Ignores responses when no line is loaded. The casts below unbox Double values, so a
        // missing key throws.
        if (moveBillDetail == null)
            return;

        double availableQuantity = (double) map.get("availableQuantity");
        double quantity = (double) map.get("quantity");

        Long goodsId = moveBillDetail.getGoodsId();
        // Reloaded only to get unit names and factors for formatting the stock text.
        Goods goods = goodsDao.load(goodsId);

        // 更新当前选中商品的库存
        setStockNum(isInwarehouse, availableQuantity, quantity, minNumSum, goods);

        // 出货仓库
        if (!isInwarehouse) {
            // Stored raw, before subtracting minNumSum or adding back the line.
            // handleUnitNumTextChanged applies both itself.
            stockOutNum = availableQuantity;

            stockForProductDateMod = (List<StockInfo>) map.get("stockList"); // 保质期库存
            dialogShowStockList = stockForProductDateMod;

            // The line's stored quantity in base units, converted with the unit currently on the
            // detail. It is passed to the batch service together with the line's production date.
            double inputCount = Utils.toBaseUnitQuantityByUnitId(moveBillDetail.getCurrUnitId(), moveBillDetail.getQuantity(),
                                                                 this.goods.getUnitFactor(), this.goods.getMidUnitFactor());

            BillService.getInstance()
                       .updatePDStockListByReduceTakeupForMove(dialogShowStockList, this.goods, inputCount, moveBillDetail.getProductionDate()); // 减去输入的数量

            StockInfo stockTotal = (StockInfo) map.get("stockTotal"); // 商品保质期库存展示库存
            // 改变保质期库存信息
            bar_choose_good_date.bindStockInfoWithOperator(false, dialogShowStockList, stockTotal,
                    (itemSelect, type) -> updateStockInfo(itemSelect));
        }
    }

    /**
     * 更新保质期库存信息
     *
     * @param itemSelect
     */
    private void updateStockInfo(StockInfo itemSelect) {
        // Displays the picked batch label and quantity, then rechecks the input against that
        // batch.
        String productionDate = itemSelect.getDisplayProductionDate();
        if ("1970-01-01".equals(productionDate)) {// 没有保质期
            productionDate = activity.getString(R.string.lable_productdate_item);
        }

        tvProductdateStockText.setText(productionDate + "批次：");
        // This placeholder is replaced right away by handleUnitNumTextChanged with the batch
        // quantity or the masked text.
        tvProductdateStockNum.setText("0");

        stockNumForProductDate = itemSelect.getQuantity();

        // 重判断
        handleUnitNumTextChanged(etQuantity, moveBillDetail);
    }


    /**
     * 更新商品可用库存（规格部分）
     *
     * @param isInwarehouse   false-出库仓库;true-入库仓库
     * @param availableStock  可用库存
     * @param realStock       实际库存
     * @param minNumHasInList 毛坯数量（默认0）
     * @param goods           商品信息
     */
    private void setStockNum(boolean isInwarehouse, double availableStock, double realStock, double minNumHasInList, Goods goods) {
        //先获取可用库存
        Double availableStockNump = Utils.subtract(availableStock, minNumHasInList);
        //当前行数量（最小单位）
        double countInputLine = Utils.toBaseUnitQuantityByUnitId(moveBillDetail.getCurrUnitId(), moveBillDetail.getQuantity(),
                                                                 this.goods.getUnitFactor(), this.goods.getMidUnitFactor());
        // Both figures first drop the quantity held elsewhere (minNumHasInList).
        Double realStockNump = Utils.subtract(realStock, minNumHasInList);
        // For the out-warehouse, the line's own quantity is added back. With available 100, held
        // 10 and a saved 3 packages at factor 12 (36), the shown available stock is 100 − 10 + 36
        // = 126.
        if (!isInwarehouse) { // 出库仓库可用库存和实时库存加回当前行数量
            // 可用库存：毛坯数量与输入之和
            availableStockNump = Utils.addTwoDouble(availableStockNump, countInputLine);
            realStockNump = Utils.addTwoDouble(realStockNump, countInputLine);
        }

        // All four strings are formatted on every call, but only the raw pair is shown for the
        // in-warehouse and only the adjusted pair for the out-warehouse.
        String availableStockSpec = Utils.parseQuantityWithUnit(availableStock, goods.getUnitFactor(), goods.getMidUnitFactor(),
                                                                goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
        String realStockSpec = Utils.parseQuantityWithUnit(realStock, goods.getUnitFactor(), goods.getMidUnitFactor(),
                                                           goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
        String availableStockNumSpec = Utils.parseQuantityWithUnit(availableStockNump, goods.getUnitFactor(), goods.getMidUnitFactor(),
                                                                   goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
        String realStockNumSpec = Utils.parseQuantityWithUnit(realStockNump, goods.getUnitFactor(), goods.getMidUnitFactor(),
                                                              goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
        if (isInwarehouse) {//入库仓库
            //整个库存
            tv_inAvailablestockNum.setText(availableStockSpec);
            tv_inStockNum.setText(realStockSpec);
        } else {//出库仓库
            //毛坯+当前行数量，最小化单位
            tv_outAvailablestockNum.setText(availableStockNumSpec);
            tv_outStockNum.setText(realStockNumSpec);
        }
        // Runs last so masking overrides the numbers just written.
        setStockNumWithStar();
    }

    /**
     * 可用库存和实时库存设置星号
     */
    private void setStockNumWithStar() {
        // Replaces the stock numbers with asterisks for any warehouse whose stock must be hidden.
        // It has to run after every write of these views, which is why several methods call it at
        // their end.
        if (SaleBillService.getInstance().isHideStockNum(inWareHouseId)) {
            //入库仓库
            if (tv_inAvailablestockNum != null) {
                tv_inAvailablestockNum.setText("***");
            }
            if (tv_inStockNum != null) {
                tv_inStockNum.setText("***");
            }
        }
        if (SaleBillService.getInstance().isHideStockNum(outWareHouseId)) {
            if (tv_outAvailablestockNum != null) {
                tv_outAvailablestockNum.setText("***");
            }
            if (tv_outStockNum != null) {
                tv_outStockNum.setText("***");
            }
        }
    }

    /**
     * 库存获取失败时，更新界面信息
     *
     * @param isInwarehouse true-入库仓库;false-出库仓库
     */
    private void setStockInfoOnError(boolean isInwarehouse) {
        // Shows the failure text on the rows of the failing warehouse. The batch quantity is also
        // marked, but only when the goods uses production dates.
        if (isInwarehouse) {
            //入库仓库
            tv_inAvailablestockNum.setText(activity.getString(R.string.msg_get_stock_failed));
            tv_inStockNum.setText(activity.getString(R.string.msg_get_stock_failed));
        } else {
            //出库仓库
            tv_outAvailablestockNum.setText(activity.getString(R.string.msg_get_stock_failed));
            tv_outStockNum.setText(activity.getString(R.string.msg_get_stock_failed));
        }
        //保质期库存
        if (hasProductDate) {
            tvProductdateStockNum.setText(activity.getString(R.string.msg_get_stock_failed));
        }
    }

    /**
     * 获取当前选择单位系数
     *
     * @param goods
     * @param currUnitId
     * @return
     */
    private double getSelectedUnitFactor(Goods goods, String currUnitId) {
        // The unit id's first letter picks the factor: B gives 1, P gives unitFactor, M gives
        // midUnitFactor. A missing factor, an unknown prefix or an empty id gives 0. With factor 0
        // every input converts to 0, so the plain-stock check never flags it.
        if (StringUtils.isEmpty(currUnitId)) {
            return 0;
        } else {
            return currUnitId.startsWith("B") ? 1 : currUnitId.startsWith("P") ? (goods.getUnitFactor() == null ? 0 : goods.getUnitFactor()) :
                    currUnitId.startsWith("M") ? (goods.getMidUnitFactor() == null ? 0 : goods.getMidUnitFactor()) : 0;
        }
    }

    /**
     * 获取单个商品可用库存
     *
     * @param moveDetail
     */
    private void getStockQuantityForOneGoodMod(MoveBillDetail moveDetail) {
        // Stores both warehouse ids on the line as a side effect, then fires the two asynchronous
        // stock requests. A null goods id is passed on as null.
        String inwarestoreId = String.valueOf(inWareHouseId);
        String outwarestoreId = String.valueOf(outWareHouseId);
        String goodsId = null;
        if (moveDetail.getGoodsId() != null) {
            goodsId = String.valueOf(moveDetail.getGoodsId());
        }
        moveDetail.setInWarehouseId(Utils.parseLong(inwarestoreId));
        moveDetail.setOutWarehouseId(Utils.parseLong(outwarestoreId));

        // Labels and row visibility are set before the numbers arrive.
        setStockName();

        //获取商品在调入仓库中的可用库存
        MoveBillService.getInstance().getStockQuantityByOne(inwarestoreId, goodsId, getInStockQuantityHandler);
        //获取商品在调出仓库中的可用库存
        MoveBillService.getInstance().getStockQuantityByOne(outwarestoreId, goodsId, getOutStockQuantityHandler);

        // Masks the rows right away, before any response arrives.
        setStockNumWithStar();
    }

    /**
     * 设置入库仓库和出库仓库名称
     */
    private void setStockName() {
        // Real stock rows are always shown. Available stock rows appear only when reserved stock
        // is enabled for transfer bills.
        String inwarestoreName = inWareHouseName;
        String outwarestoreName = outWareHouseName;
        tv_inAvailablestockName.setText(activity.getString(R.string.label_inwarestore_hint) + inwarestoreName + activity.getString(R.string.text_reversestock) + " : ");
        tv_inStockName.setText(activity.getString(R.string.label_inwarestore_hint) + inwarestoreName + activity.getString(R.string.text_realstock) + " : ");
        tv_outAvailablestockName.setText(activity.getString(R.string.label_outwarestore_hint) + outwarestoreName + activity.getString(R.string.text_reversestock) + " : ");
        tv_outStockName.setText(activity.getString(R.string.label_outwarestore_hint) + outwarestoreName + activity.getString(R.string.text_realstock) + " : ");
        //根据系统配置装载可用库存部分并显示
        if (SaleBillService.isReserveStock(Constants.BillType.MOVE.getValue())) {
            llStock.setVisibility(View.VISIBLE);
            ll_Availablestock.setVisibility(View.VISIBLE);
        } else {
            llStock.setVisibility(View.VISIBLE);
            ll_Availablestock.setVisibility(View.GONE);
        }

        // The batch stock row follows hasProductDate here, and handleUnitNumTextChanged sets it
        // again on every check.
        if (hasProductDate) { // 需要保质期库存
            llProductdateStock.setVisibility(View.VISIBLE);
        } else {
            llProductdateStock.setVisibility(View.GONE);
        }
    }


    /**
     * 获取选择的单位(单位，单位系数，批发价))
     *
     * @param size               主单位数量
     * @param movebillDetailInfo 调拨单明细
     * @param etMoveNumber       调拨数量
     */
    private void getSelectItemResult(Spinner spinner, Goods goods, int size, MoveBillDetail movebillDetailInfo, EditText etMoveNumber) {
        //选择的Item条目数据
        int position = spinner.getSelectedItemPosition();
        // Resolves the spinner position to a unit using the same size-based mapping as the spinner
        // listener, and stores the displayed name.
        String unitname = (String) spinner.getItemAtPosition(position);
        selectedCurrentName = unitname;

        String unitIdSelect = null;
        String unitNameSelect = null;
        // Defaults to 1 so base-unit selections keep factor 1. A position that matches no case
        // leaves the id, name and price null, and they are still written.
        Double unitFactorSelect = 1d;
        Double unitWholesaleSelect = null;

        // Without goods data, the line's unit fields are left unchanged.
        if (goods != null) {
            if (size == 1) {
                //1、主单位
                if (position == 0) {
                    unitIdSelect = goods.getBaseUnitId();
                    unitNameSelect = goods.getBaseUnitName();
                    unitWholesaleSelect = goods.getBaseWholesale();
                }

            } else if (size == 2) {
                //2、大单位，小单位
                if (position == 0) {
                    unitIdSelect = goods.getPkgUnitId();
                    unitNameSelect = goods.getPkgUnitName();
                    unitFactorSelect = goods.getUnitFactor();
                    unitWholesaleSelect = goods.getPkgWholesale();
                } else if (position == 1) {
                    unitIdSelect = goods.getBaseUnitId();
                    unitNameSelect = goods.getBaseUnitName();
                    unitWholesaleSelect = goods.getBaseWholesale();
                }

            } else if (size == 3) {
                //3、大单位，中单位，小单位
                if (position == 0) {
                    unitIdSelect = goods.getPkgUnitId();
                    unitNameSelect = goods.getPkgUnitName();
                    unitFactorSelect = goods.getUnitFactor();
                    unitWholesaleSelect = goods.getPkgWholesale();
                } else if (position == 1) {
                    unitIdSelect = goods.getMidUnitId();
                    unitNameSelect = goods.getMidUnitName();
                    unitFactorSelect = goods.getMidUnitFactor();
                    unitWholesaleSelect = goods.getMidWholesale();
                } else if (position == 2) {
                    unitIdSelect = goods.getBaseUnitId();
                    unitNameSelect = goods.getBaseUnitName();
                    unitWholesaleSelect = goods.getBaseWholesale();
                }
            }

            // autoCountSubAmount below recomputes the line totals from these new unit values.
            movebillDetailInfo.setCurrUnitId(unitIdSelect);//产品主单位
            movebillDetailInfo.setCurrUnitFactor(unitFactorSelect);//产品主单位系数
            movebillDetailInfo.setCurrUnitName(unitNameSelect);//产品主单位名称
            movebillDetailInfo.setCurrUnitFactorName(goods.getUnitFactorName());//产品主单位系数
            movebillDetailInfo.setCurrWholesale(unitWholesaleSelect);//产品主单位批发价
            movebillDetailInfo.autoCountSubAmount(); // 计算
        }

        // 更新库存显示
        if (moveDetailDialogView.findViewById(R.id.ll_v3).getVisibility() == View.VISIBLE) {
            handleUnitNumTextChanged(etMoveNumber, movebillDetailInfo);
        }
    }

    /**
     * 调拨数量文本框改变
     * 1)非保质期：更新剩余库存并超库存判断
     * 2)保质期时: 判断，保质期部分库存不足提出警告，仍可修改
     *
     * @param editText 调拨数量
     */
    private void handleUnitNumTextChanged(EditText editText, MoveBillDetail moveBillDetailInfo) {
        // Converts the typed quantity to base units and compares it with batch stock on the date
        // path, or with the adjusted out-warehouse stock otherwise. It colours the field, shows a
        // tip and sets the matching over-stock flag.
        if (editText == null || moveBillDetailInfo == null)
            return;

        Goods good = goodsDao.load(moveBillDetailInfo.getGoodsId());

        // An input of "2" with a selected factor of 12 becomes 24 base units.
        double inputText = Utils.parseDouble(editText.getText().toString());//输入的值
        inputText = inputText * selectedCurrUnitFactor; // 转换成基本单位

        // Both warnings are reset first, and the branch below shows only the one that applies.
        tvOutstockTip.setVisibility(View.GONE);
        llProductdateStock.setVisibility(View.GONE);

        if (hasProductDate) {// 保质期部分

            llProductdateStock.setVisibility(View.VISIBLE);
            // 更新保质期库存数量
            if (SaleBillService.getInstance().isHideStockNum(outWareHouseId)) {
                tvProductdateStockNum.setText("***");
            } else {
                String stockNumCurrent;
                stockNumCurrent = Utils.parseQuantityWithUnit(stockNumForProductDate, good.getUnitFactor(), good.getMidUnitFactor(),
                                                              good.getBaseUnitName(), good.getPkgUnitName(), good.getMidUnitName());// 没有设置星号
                tvProductdateStockNum.setText(stockNumCurrent);
            }

            //判断是否超库存
            if (isNotEnough(inputText, stockNumForProductDate)) {// 保质期部分库存不足
                overStockForProdDateTag = true;
                editText.setTextColor(Color.parseColor("#e88a1a"));
                tv_productdate_stock_tip.setText(" " + activity.getString(R.string.msg_stock_not_enough));
                tv_productdate_stock_tip.setTextColor(Color.parseColor("#e88a1a"));
            } else { // 保质期部分库存充足
                overStockForProdDateTag = false;
                editText.setTextColor(Color.parseColor("#353535"));
                tv_productdate_stock_tip.setText("");
            }

        } else {// 非保质期部分
            //毛坯数
            Double addQuantity = Utils.subtract(stockOutNum, minNumSum);
            // The saved quantity is converted with the unit it was saved in. Example: stock 100,
            // held 10, saved 3 packages at factor 12 give 126; entering 10 packages (120) passes,
            // while 11 (132) is flagged.
            double countInputLine = Utils.toBaseUnitQuantityByUnitId(savedCurrUnitId, moveBillDetailInfo.getQuantity(),
                                                                     good.getUnitFactor(), good.getMidUnitFactor());
            // 可用库存：毛坯数量与输入之和
            double realStockNump = addQuantity + countInputLine;
            // While stock is still unknown the limit is huge, so nothing is flagged, and only the
            // text update is skipped.
            if (stockOutNum != Double.MAX_VALUE) { // 库存已返回
                String realStockNumSpec = Utils.parseQuantityWithUnit(realStockNump, good.getUnitFactor(), good.getMidUnitFactor(),
                                                                      good.getBaseUnitName(), good.getPkgUnitName(), good.getMidUnitName());

                //更新界面
                tv_outAvailablestockNum.setText(realStockNumSpec);
            }

            //判断是否超库存
            if (isNotEnough(inputText, realStockNump)) {
                editText.setTextColor(Color.parseColor("#e88a1a"));
                tvOutstockTip.setVisibility(View.VISIBLE);
                tvOutstockTip.setText(" " + activity.getString(R.string.msg_stock_not_enough));
                tvOutstockTip.setTextColor(Color.parseColor("#e88a1a"));
                overStockTag = true;
            } else {
                editText.setTextColor(Color.parseColor("#353535"));
                tvOutstockTip.setVisibility(View.GONE);
                tvOutstockTip.setText("");
                overStockTag = false;
            }
        }
        // Re-masks the stock rows in case this call wrote numbers into them.
        setStockNumWithStar();
    }

    /**
     * 调拨明细修改
     *
     * @param etQuantity         调拨数量
     * @param movebillDetailInfo 调拨明细
     */
    private void doModGood(MoveBillDetail movebillDetailInfo, EditText etQuantity, EditText etContractPrice, EditText etContractAmount, Spinner spCurrUnitName) {
        // Required checks come first. A failed date check also returns early, without calling back
        // or closing.
        boolean isVaildGood = validateModifyGoods(moveDetailDialogView);
        if (!isVaildGood) {
            return;
        }

        // 检验时间控件
        String time = null;
        // For goods with production dates, the bar's input must be valid. Otherwise the date stays
        // null, which clears it on the line.
        if (MoveBillService.getInstance().hasProductDateStatus(movebillDetailInfo.getProductionDateState())) {
            if (bar_choose_good_date.inputTimeIsOk()) {
                time = bar_choose_good_date.getInputTimeByDate();
            } else {
                return;
            }
        }

        movebillDetailInfo.setProductionDate(time);

        Double measureQuamtity = Utils.parseDouble(etQuantity.getText().toString());//调拨数量
        movebillDetailInfo.setQuantity(measureQuamtity);
        // Contract fields are parsed whatever the bill type. For other bill types this dialog
        // never fills them.
        movebillDetailInfo.setContractPrice(Utils.parseDouble(etContractPrice.getText().toString()));
        movebillDetailInfo.setContractAmount(Utils.parseDouble(etContractAmount.getText().toString()));
        // The unit name is taken again from the spinner text, after getSelectItemResult has
        // already set it from the goods.
        movebillDetailInfo.setCurrUnitName(spCurrUnitName.getSelectedItem().toString());
        movebillDetailInfo.autoCountSubAmount(); // 自动计算 金额

        // The host gets the same detail object that was changed in place, and the dialog then
        // closes.
        if (dialogCallback!=null){
            dialogCallback.onGoodsMod(movebillDetailInfo);
        }
        alertDialog.dismiss();
    }

    /**
     * 修改弹框的必须校验
     *
     * @param alertDialogLayout 调拨明细修改布局
     * @return true：校验通过；false：校验失败
     */
    private boolean validateModifyGoods(View alertDialogLayout) {

        //1）输入调拨数量
        String commentQuantity = etQuantity.getText().toString();
        // Rejects an empty quantity, a quantity parsed as zero, and over-stock input. The first
        // failure shows its toast and stops.
        if (StringUtils.isEmpty(commentQuantity)) {
            showToast(R.string.msg_input_goods_movebill_quantity);
            return false;
        }
        //2）非零无效
        if (StringUtils.isNotEmpty(commentQuantity) && Utils.parseDouble(commentQuantity) == 0) {
            showToast(R.string.msg_input_goods_movebill_valid_quantity);
            return false;
        }
        //3）超库存
        if (isOverStock(etQuantity)) {
            if (!Utils.checkNetWork(activity)) {
                showToast(R.string.msg_nonet_addgood);
            } else {
                showToast(R.string.msg_overstock_modgoodformove);
            }
            return false;
        }
        return true;
    }

    /**
     * 调拨单超库存判断
     *
     * @param editText 出库数量
     * @return true-超库存;false-未超库存
     */
    private boolean isOverStock(EditText editText) {
        // Returns true only when the out-warehouse passes the isNegativeStock check. Otherwise any
        // quantity is accepted.
        boolean isOverStockInput = false;

        // 转入云仓、转出非云仓且商品不管控库存时，不判断超库存
        boolean isWstock = MoveBillService.isCloudWarehouse(inWareHouseId);
        if (isWstock && !MoveBillService.isCloudWarehouse(outWareHouseId)
                && !SaleBillService.getInstance().isCountStock(goods.getId())) {
            return false;
        }

        if (MoveBillService.getInstance().isNegativeStock(outWareHouseId)) {

            isOverStockInput = true;

            // Starts as over stock. A non-empty batch list replaces that with the date flag, and
            // the base-unit quantity above the picked batch adds an over-stock result on top.
            // Example: 2 packages at 12 (24) against a batch of 20 is over.
            if (hasProductDate) { // 保质期库存
                if (stockForProductDateMod != null && !stockForProductDateMod.isEmpty()) {
                    isOverStockInput = overStockForProdDateTag;
                }

                if (editText != null) { //最小化单位跟保质期对应批次库存比较
                    double qty = getQuantityByBaseUnit(editText);
                    isOverStockInput |= qty > stockNumForProductDate;
                }

            } else { // 非保质期库存
                // Until the out-warehouse response arrives, submitting is refused as over stock.
                if (stockOutNum == Double.MAX_VALUE) { //初始值
                    isOverStockInput = true;
                } else { // 正常判断
                    isOverStockInput = overStockTag;
                }
            }
        }
        return isOverStockInput;
    }

    /**
     * 转化为最小单位数量
     *
     * @param editText
     * @return
     */
    private double getQuantityByBaseUnit(EditText editText) {
        // Converts with the selected unit id via the shared utility. handleUnitNumTextChanged
        // multiplies by selectedCurrUnitFactor instead. Without goods or a unit id, the raw number
        // is returned.
        double qty = Utils.parseDouble(editText.getText().toString());
        if (moveBillDetail != null && goods != null) {
            if (!StringUtils.isEmpty(selectedCurrUnitId)) {
                qty = Utils.toBaseUnitQuantityByUnitId(selectedCurrUnitId, qty, goods.getUnitFactor(), goods.getMidUnitFactor());
            }
        }
        return qty;
    }

    /**
     * 初始化保质期显示
     *
     * @param productDateNoLay
     * @param productDateInfo
     */
    private void doInitProductDate(Integer productDateNoLay, String productDateInfo) {

        // Only the production-date state decides hasProductDate. It must run before setProductDate
        // and before the stock handlers read the flag.
        hasProductDate = MoveBillService.getInstance().hasProductDateStatus(productDateNoLay);
    }

    /**
     * 设置保质期组件
     *
     * @param movebillDetail
     */
    private void setProductDate(MoveBillDetail movebillDetail) {
        // Binds the date bar to the out-warehouse. It sets the line's date on the goods field and
        // turns off the date-source display before binding.
        if (hasProductDate) {
            llProductDate.setVisibility(View.VISIBLE);
            // 绑定保质期数据
            bar_choose_good_date.setBillType(billType);
            bar_choose_good_date.setIsNeedCheckInputTime(true);
            bar_choose_good_date.setWarehouseId(outWareHouseId);
            goods.setDisPlayProductDate(movebillDetail.getProductionDate());
            goods.isNeedShowDateSource = false; // 不展示保质期来源
            bar_choose_good_date.bindGoodsData(goods, null, 0, 0);
        } else {
            llProductDate.setVisibility(View.GONE);
        }
    }

    /**
     * Both overloads show a long toast on the activity.
     */
    private void showToast(int resId){
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_LONG).show();
    }
    private void showToast(String msg){
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the specify-date values as view tags. It is assigned in initView.
     */
    private TextView tv_specify_date;


    /**
     * Shows a progress dialog until the observer receives the unit prices. The result is then used
     * when the unit changes.
     */
    @SuppressLint("HandlerLeak")
    private void requestContractPriceByGoodsId() {
        activity.showProgressDialog();
        MoveBillService.getInstance().getContactPrice(String.valueOf(moveBillDetail.getGoodsId()), new Observer<UnitPrice>() {
            @Override
            public void onChanged(UnitPrice unitPrice) {
                ModifyMoveBillDialog.this.unitPrice = unitPrice;
                activity.dismissProgressDialog();
            }
        });
    }

    /**
     * May be set before or after show. Callbacks are checked for null at each use.
     */
    public void setDialogCallback(ModifyDialogCallback callback){
        this.dialogCallback = callback;
    }

    /**
     * Counts as short only when input exceeds stock by more than 1e-6, so rounding noise such as
     * 24.0000001 against 24 passes while 24.01 does not.
     */
    private boolean isNotEnough(double inputText, double enoughStock) {
        return inputText - enoughStock > 1e-6;
    }
}
