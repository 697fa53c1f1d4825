/*
 * Builds and runs a full-screen dialog that either adds a goods line from a cost agreement to a
 * sale bill or modifies an existing sale bill detail that came from one. createAddDialog or
 * createModDialog records the warehouse, bill type, order bill id and intent type. Each then loads
 * the goods, inflates the layout, fills the views through initAddView or initModView and then
 * initPub, and starts an asynchronous stock query. The submit button goes through
 * checkInputGoodsIsOk and then hands the result to the hosting SaleBillActivity through addGood or
 * modGood. The quantity field's tag carries the chosen taste list between the taste dialog,
 * validation and submission.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.bill.bar.ChoseGoodsStockBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.ui.SaleBillActivity;

import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the state of one dialog; the host context is cast to SaleBillActivity and
 * BaseActivity, so it must be both for the dialog to work.
 */
public class AddOrModForCostAgreementDetail2 {

    private View rootView;
    /**
     * Id of the goods row loaded from the local DAO; it stays null when the load finds nothing,
     * and then getGood returns null and every goods-dependent check is skipped.
     */
    private Long mGoodId;
    private Context mContext;
    private GoodsDao mGoodsDao;
    /**
     * Set only on the modify path; the submit click passes it to submitForMod when operType is 2.
     */
    private SaleBillDetail mSaleBillDetail;
    /**
     * Assigned in initPub, so any code that reads it must run after initPub; its tag holds the
     * List of GoodsTasteDetail picked in the taste dialog, or null.
     */
    private EditText mEtGoodquantity;
    /**
     * Assigned only after the views are built, and read later by checkInputGoodsIsOk for the
     * contract stock check.
     */
    private CostAgreementDetail mCostAgreementDetail;
    private Long mWarehouseId;
    /**
     * Stays -1 until a create method runs; 1 means add and 2 means modify, and the submit click
     * does nothing for any other value.
     */
    private int operType = -1;
    private int mBillType;
    private Long mOrderBillId;
    private int mIntentType;
    /**
     * Base-unit quantity of the detail being modified, and 0 when adding; checkContactStockEnough
     * subtracts it from the occupied quantity so the line being edited is not counted against
     * itself.
     */
    private double mCurrentSaleBillDetailBaseQ = 0;

    /**
     * Private, so instances come only from getInstance; the goods DAO is taken from the shared DAO
     * session once per instance.
     */
    private AddOrModForCostAgreementDetail2(Context context) {
        mContext = context;
        mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
    }

    public static AddOrModForCostAgreementDetail2 getInstance(Context context) {
        // Returns a new instance on every call, so no dialog state is shared between dialogs.
        AddOrModForCostAgreementDetail2 instance = new AddOrModForCostAgreementDetail2(context);
        return instance;
    }

    /**
     * 函数功能描述: 创建对话见
     *
     * @param costAgreementDetail 生效的费用协议详情
     * @param warehouseId         选择的仓库id
     * @return 生成的对话框
     */
    public AlertDialog createAddDialog(CostAgreementDetail costAgreementDetail,
                                       Long warehouseId, int billType, Long OrderBillId, int intentType) {
        // These values are read later by listeners, handlers and submit checks, so they must be
        // stored before any view is built.
        mWarehouseId = warehouseId;
        mBillType = billType;
        mOrderBillId = OrderBillId;
        mIntentType = intentType;

        operType = 1;
        // When the DAO returns null, setGoodId leaves mGoodId unchanged, and later goods checks
        // see no goods.
        setGoodId(mGoodsDao.load(costAgreementDetail.getGoodsId()));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogFullscreen);
        rootView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_costgreedetail_addormod2, null);
        builder.setView(rootView);

        AlertDialog dialog = builder.create();
        // initAddView must run before the stock query, because the query's handler reads
        // mEtGoodquantity, which initPub assigns.
        initAddView(rootView, costAgreementDetail, dialog);
        getStockQuantityByOne(String.valueOf(warehouseId),
                costAgreementDetail, costAgreementDetail.getGoodsId(), rootView);

        // Stored last; it is only read when the user submits, which is after this method has
        // returned.
        mCostAgreementDetail = costAgreementDetail;

        return dialog;
    }

    private void initAddView(View rootView, CostAgreementDetail costAgreementDetail, AlertDialog dialog) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.navbar_title_text);
        tvTitle.setText(MainApplication.getContext().getString(R.string.lable_costgreementgood_add));

        // Builds the default remark: with month 3 the prefix is the year, then 年, then 3, then 月;
        // a null or non-positive month gives no prefix.
        StringBuffer sb = new StringBuffer();
        if (costAgreementDetail.getMonth() != null && costAgreementDetail.getMonth() > 0) {
            sb.append(costAgreementDetail.getYear())
                    .append("年")
                    .append(costAgreementDetail.getMonth())
                    .append("月");
        }

        // Falls back to the localized add-product text when the agreement's sale remark is empty.
        sb.append(StringUtils.isEmpty(costAgreementDetail.getSaleRemark()) ? mContext
                .getString(R.string.msg_add_product) : costAgreementDetail
                .getSaleRemark());
        EditText etRemark = (EditText) rootView.findViewById(R.id.et_goodremark);
        etRemark.setText(sb);

        TextView tvGoodsName = (TextView) rootView.findViewById(R.id.tv_goodtitle);
        tvGoodsName.setText(costAgreementDetail.getGoodsName());
        // Passes a null production date because a new line has no stored date to preset.
        initPub(rootView, costAgreementDetail, dialog, null);
    }

    /**
     * 函数功能描述: 创建修改 对话见
     *
     * @param saleBillDetail 单据详情
     * @param warehouseId    选择的仓库id
     * @return 生成的对话框
     */
    public AlertDialog createModDialog(boolean mIsSplitMode, SaleBillDetail saleBillDetail,
                                       Long warehouseId, List<BaseSelectGoods> baseSelectGoodsList, int billType, Long OrderBillId, int intentType) {
        mWarehouseId = warehouseId;
        mBillType = billType;
        mOrderBillId = OrderBillId;
        mIntentType = intentType;
        operType = 2;
        Long goodsId = saleBillDetail.getGoodsId();
        Goods goods = mGoodsDao.load(goodsId);
        setGoodId(goods);

        if (goods != null) {
            // Converts the stored quantity from its current unit to base units using the goods'
            // unit and middle-unit factors; when the goods are missing it stays 0.
            mCurrentSaleBillDetailBaseQ = Utils.toBaseUnitQuantityByUnitId(
                    saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(),
                    goods.getUnitFactor(), goods.getMidUnitFactor());
        }

        // Rebuilds the agreement detail from the bill detail's promotion and attachment number;
        // when none is found the method returns null and no dialog is created.
        CostAgreementDetail costAgreementDetail = SaleBillService.getInstance()
                .getCostAgreementDetail(mIsSplitMode,
                        saleBillDetail.getSalePromotionDetail(), saleBillDetail.getDetailAttachmentNum(), baseSelectGoodsList);
        if (costAgreementDetail == null) {
            return null;
        }

        // Copies the detail's specify-date settings onto the agreement detail so the specify-date
        // section opens with the saved values.
        costAgreementDetail.setSpecifyDateOpt(saleBillDetail.getSpecifyDateOpt());
        costAgreementDetail.setSpecifyDateValue(saleBillDetail.getSpecifyDateValue());
        costAgreementDetail.setAcceptAdjust(saleBillDetail.getAcceptAdjust());

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogFullscreen);
        rootView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_costgreedetail_addormod2, null);
        builder.setView(rootView);

        AlertDialog dialog = builder.create();
        // initModView runs before the stock query for the same reason as on the add path: the
        // handler reads mEtGoodquantity.
        initModView(rootView, saleBillDetail, dialog, costAgreementDetail);

        getStockQuantityByOne(String.valueOf(warehouseId),
                costAgreementDetail, goodsId, rootView);

        mCostAgreementDetail = costAgreementDetail;

        return dialog;
    }

    private void initPub(View rootView, CostAgreementDetail costAgreementDetail, AlertDialog dialog, String modGoodDate) {
        // May be null when the goods were not found locally; the service and helper calls below
        // receive it as it is.
        Long goodsId = mGoodId;

        TextView tvGoodsTitle = (TextView) rootView.findViewById(R.id.tv_goodunit);
        tvGoodsTitle.setText(costAgreementDetail.getCurrUnitName());

        // Every edit of the quantity re-runs checkStockEnough, which refreshes the contract stock
        // line and the stock bar.
        TextWatcher watcher = getGoodQuantityWatcher(costAgreementDetail, rootView);
        EditText et = (EditText) rootView.findViewById(R.id.et_goodquantity);
        et.addTextChangedListener(watcher);
        ViewUtils.setQuantityRange(et);
        // For taste goods on a cloud warehouse the field is read-only, so its value can only come
        // from the taste dialog's total.
        if (SaleBillService.getInstance().isTasteGoodOnCloud(mBillType, goodsId, mWarehouseId)) {
            ViewUtils.setEditTextReadOnly(et, true);
        } else {
            ViewUtils.setEditTextReadOnly(et, false);
        }
        et.requestFocus();
        mEtGoodquantity = et;

        //手动设置赠品的生产日期信息 特殊处理
        View specify_productdate = rootView.findViewById(R.id.layout_specify_productdate);
        // Sets up the manual specify-date section; the submit methods later read the chosen values
        // back from tags on tv_specify_date.
        createSpecifyProductDateDialog(rootView, costAgreementDetail);

        // One listener serves the back button, the submit button and the taste selector, and it
        // dispatches on the view id.
        View.OnClickListener listener = getPubListener(costAgreementDetail, rootView, dialog);

        TextView tvBack = (TextView) rootView.findViewById(R.id.navbar_back_btn);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(listener);

        Button done = (Button) rootView.findViewById(R.id.bt_submit);
        done.setOnClickListener(listener);

        TextView tvTaste = (TextView) rootView.findViewById(R.id.tv_goodtaste);
        // When tastes apply, the specify-date section is hidden because each taste entry carries
        // its own specify-date values, which submitForAdd copies to the goods.
        if (GoodsTasteHelper.isShowGoodsTaste(goodsId)) {
            tvTaste.setVisibility(View.VISIBLE);
            tvTaste.setOnClickListener(listener);

            //如果口味不为空时 则需要隐藏手动编辑的基础信息
            specify_productdate.setVisibility(View.GONE);
        } else {
            tvTaste.setVisibility(View.GONE);
        }

        ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) rootView
                .findViewById(R.id.bar_choose_good_date);
        // 设置生产日期
        Goods goods = getGood();
        // The date bar is hidden when the goods are missing, when the bill type needs no
        // production date, or for an order bill on a cloud warehouse; checkInputGoodsIsOk uses the
        // same three conditions, so the date is validated only when the bar is shown.
        if (goods == null
                || !SaleBillService.getInstance().hasProductDateStatus(
                mBillType, goods.getProductionDateState())
                || ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType, mWarehouseId)) {
            chooseGoodsDateBar.setVisibility(View.GONE);
        } else {
            chooseGoodsDateBar.setVisibility(View.VISIBLE);
            //特殊处理
            chooseGoodsDateBar.setBillType(mBillType);
            chooseGoodsDateBar.setWarehouseId(mWarehouseId);
            // Clears the date-source flag and presets the date with modGoodDate, which is null on
            // the add path, before binding the goods to the bar.
            goods.isNeedShowDateSource = false;
            goods.setDisPlayProductDate(modGoodDate);

            chooseGoodsDateBar.setIsNeedCheckInputTime(true);
            chooseGoodsDateBar.bindGoodsData(goods, null, 0, 0);
        }

//点击其他地方隐藏虚拟键盘
        View scrollView = rootView.findViewById(R.id.sv_content);
        // Returns false so the touch still reaches the scroll view and scrolling keeps working
        // after the keyboard is hidden.
        scrollView.setOnTouchListener((v, event) -> {
            //隐藏虚拟键盘
            KeyboardUtils.hideSoftInput(v);
            return false;
        });

    }

    /**
     * The helper builds the specify-date UI inside rootView from the agreement detail's option,
     * value and accept-adjust settings; the cast requires the context to be a BaseActivity.
     */
    private void createSpecifyProductDateDialog(View rootView, CostAgreementDetail costAgreementDetail) {
        SpecifProductDateDialogHelper mSpecifProductDateDialogHelper = new SpecifProductDateDialogHelper();
        mSpecifProductDateDialogHelper.createSpecifProductDateDailog(mBillType, mWarehouseId + "",
                ((BaseActivity) mContext), costAgreementDetail.getSpecifyDateOpt(), costAgreementDetail.getSpecifyDateValue(),
                costAgreementDetail.getAcceptAdjust(), costAgreementDetail.getGoodsId(), rootView, new OnIViewClickCallBackListener() {

                    @Override
                    public void onIViewClick(int type, Object... params) {

                    }
                });
    }

    private void initModView(View rootView, SaleBillDetail saleBillDetail, AlertDialog dialog, CostAgreementDetail costAgreementDetail) {
        // Kept for submitForMod, which writes the edited values back into this same object.
        mSaleBillDetail = saleBillDetail;
        TextView tvTaste = (TextView) rootView.findViewById(R.id.tv_goodtaste);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.navbar_title_text);
        tvTitle.setText(MainApplication.getContext().getString(R.string.lable_costgreementgood_mod));

        EditText etRemark = (EditText) rootView.findViewById(R.id.et_goodremark);
        etRemark.setText(saleBillDetail.getRemark());

        TextView tvGoodsName = (TextView) rootView.findViewById(R.id.tv_goodtitle);
        tvGoodsName.setText(saleBillDetail.getGoodsName());

        // initPub must come first because it assigns mEtGoodquantity and adds the watcher, so the
        // setText below already triggers a stock check.
        initPub(rootView, costAgreementDetail, dialog, saleBillDetail.getProductionDate());

        mEtGoodquantity.setText(Utils.formatQuantity(saleBillDetail.getQuantity()));
        mEtGoodquantity.setSelection(mEtGoodquantity.length());

        List<GoodsTasteDetail> goodsTasteDetail = saleBillDetail.getGoodsTasteDetail();
        if (goodsTasteDetail != null && !goodsTasteDetail.isEmpty()) {
            // Stores a deep copy, so changes made in the taste dialog do not touch the detail's
            // own list until submit; a non-empty list also locks the quantity field.
            mEtGoodquantity.setTag(Utils.deepCopy(goodsTasteDetail));
            ViewUtils.setEditTextReadOnly(mEtGoodquantity, true);
            ViewUtils.setTextColor(tvTaste, R.color.light_red);
        }
    }

    /**
     * Returns true when submission must stop, and false when every check passes; the checks run in
     * order: date, cloud taste, counted taste, contract stock, negative stock, then isSubmit.
     */
    private boolean checkInputGoodsIsOk(View rootView, Double currBaseQ) {
        ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) rootView.findViewById(R.id.bar_choose_good_date);
        ChoseGoodsStockBar chooseGoodsStockBar = (ChoseGoodsStockBar) rootView.findViewById(R.id.bar_choose_good_stock);
        Goods goods = getGood();
        // Stops silently on an invalid date, relying on the date bar's own feedback.
        if (goods != null && SaleBillService.getInstance().hasProductDateStatus(mBillType, goods.getProductionDateState())
                && !ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType, mWarehouseId)
                && !chooseGoodsDateBar.inputTimeIsOk()) {
            return true;
        }

        // Taste goods on a cloud warehouse need a non-empty taste list before submitting.
        if (goods != null && SaleBillService.getInstance().isTasteGoodOnCloud(mBillType, goods.getId(), mWarehouseId)
                && !hasTasteDetails(mEtGoodquantity)) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_check_cloudtaste), Toast.LENGTH_SHORT).show();
            return true;
        }

        // Goods whose stock is counted per taste also need a non-empty taste list.
        if (goods != null && SaleBillService.getInstance().isCountStockByTaste(goods.getId())
                && !hasTasteDetails(mEtGoodquantity)) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_sub_taste_empty), Toast.LENGTH_SHORT).show();
            return true;
        }

        // Stops with a toast when the converted input exceeds the contract quantity that is left.
        if (goods != null && !checkContactStockEnough(currBaseQ, goods, mCostAgreementDetail, rootView)) {
            Toast.makeText(mContext, R.string.msg_costgreement_overstock, Toast.LENGTH_LONG).show();
            return true;
        }
        boolean isCountStockByTaste = goods != null && SaleBillService.getInstance().isCountStockByTaste(goods.getId());
        boolean isNeedCK = goods != null && SaleBillService.getInstance().isNegativeStock(mBillType, goods.getId(), mWarehouseId);
        // The warehouse over-stock check runs only when the negative-stock check applies and the
        // stock is not counted per taste.
        if (!isCountStockByTaste && isNeedCK) {
            if (chooseGoodsStockBar.isOverStock()) {
                return true;
            }
        }

        // Final checks on quantity and taste; their result is inverted to fit this method's
        // stop-on-true meaning.
        return !isSubmit(mGoodId, rootView);
    }

    private void submitForMod(SaleBillDetail saleBillDetail, View rootView, AlertDialog dialog, CostAgreementDetail costAgreementDetail) {
        // The raw entered number in the agreement's current unit; checkContactStockEnough converts
        // it to base units before comparing.
        Double currBaseQ = Utils.parseDouble(mEtGoodquantity.getText()
                .toString());
        EditText etRemark = (EditText) rootView.findViewById(R.id.et_goodremark);
        if (checkInputGoodsIsOk(rootView, currBaseQ)) {
            return;
        }

        // A non-empty taste tag replaces the detail's taste list; a null or empty tag leaves the
        // existing list in place.
        if (mEtGoodquantity.getTag() != null) {
            List<GoodsTasteDetail> goodsTasteDetails = (List<GoodsTasteDetail>) mEtGoodquantity.getTag();
            if (!goodsTasteDetails.isEmpty()) {
                saleBillDetail.setGoodsTasteDetail(goodsTasteDetails);
            }
        }

        // Specify-date values are copied from the view tags only when the config is shown; a
        // missing tag becomes null.
        if (SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, mWarehouseId)) {
            TextView tvSpecifyDate = (TextView) rootView.findViewById(R.id.tv_specify_date);
            String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue) == null ? null : (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
            String specifyDateOpt = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null ? null : (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
            Integer acceptAdjust = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null ? null : (Integer) tvSpecifyDate.getTag(R.id.TAG_acceptAdjust);
            saleBillDetail.setAcceptAdjust(acceptAdjust);
            saleBillDetail.setSpecifyDateValue(specifyDateValue);
            saleBillDetail.setSpecifyDateOpt(specifyDateOpt);
        }

        String remark = etRemark.getText().toString();

        Log.i("save cost agreement:"
                + saleBillDetail.getBillNo() + ","
                + saleBillDetail.getGoodsId() +
                "," + saleBillDetail.getGoodsName() + "," + costAgreementDetail.getLid() + "," + costAgreementDetail.getBillNo());

        modGood(saleBillDetail, currBaseQ, remark, rootView);

        // Dismisses only after validation has passed and the activity has taken the changes; a
        // failed check returns earlier and keeps the dialog open.
        dialog.dismiss();
    }

    /**
     * Reads quantity and remark, validates them, then adds either one line per taste entry or a
     * single line for the agreement's goods.
     */
    private void submitForAdd(CostAgreementDetail costAgreementDetail, View rootView, AlertDialog dialog) {
        EditText etQ = (EditText) rootView.findViewById(R.id.et_goodquantity);
        EditText remarkEdit = (EditText) rootView.findViewById(R.id.et_goodremark);
        Double currBaseQ = Utils.parseDouble(etQ.getText().toString());
        String remark = remarkEdit.getText().toString();

        if (checkInputGoodsIsOk(rootView, currBaseQ)) {
            return;
        }

        // With per-taste stock and a taste tag, each taste entry becomes its own line, with the
        // goods row loaded by the taste id and the taste's num as quantity; for example, nums 2
        // and 3 give two lines, and the typed total is not used.
        if (SaleBillService.getInstance().isCountStockByTaste(mGoodId)
                && etQ.getTag() != null) {
            List<GoodsTasteDetail> goodsTasteDetails = null;
            if (etQ.getTag() != null) {
                goodsTasteDetails = (List<GoodsTasteDetail>) etQ.getTag();
            }
            if (!goodsTasteDetails.isEmpty()) {
                for (GoodsTasteDetail goodsTasteDetail : goodsTasteDetails) {
                    Goods goods = mGoodsDao.load(goodsTasteDetail.getId());
                    goods.setSpecifyDateValue(goodsTasteDetail.getSpecifyDateValue());
                    goods.setSpecifyDateOpt(goodsTasteDetail.getSpecifyDateOpt());
                    goods.setAcceptAdjust(goodsTasteDetail.getAcceptAdjust());
                    addGood(costAgreementDetail, goodsTasteDetail, goods, goodsTasteDetail.getNum(), remark, rootView, dialog);
                }
            }
        } else {
            // Otherwise a single line for the agreement's goods is added with the typed quantity,
            // and any taste list is passed along.
            Goods goods = mGoodsDao.load(costAgreementDetail.getGoodsId());
            List<GoodsTasteDetail> goodsTaste = null;
            if (etQ.getTag() != null) {
                goodsTaste = (List<GoodsTasteDetail>) etQ.getTag();
            }
            // The specify-date tags are applied to the goods only when there is no taste list.
            if (goodsTaste == null || goodsTaste.isEmpty()) {
                if (SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, mWarehouseId)) {
                    TextView tvSpecifyDate = (TextView) rootView.findViewById(R.id.tv_specify_date);
                    String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue) == null ? null : (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
                    String specifyDateOpt = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null ? null : (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
                    Integer acceptAdjust = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null ? null : (Integer) tvSpecifyDate.getTag(R.id.TAG_acceptAdjust);
                    goods.setAcceptAdjust(acceptAdjust);
                    goods.setSpecifyDateValue(specifyDateValue);
                    goods.setSpecifyDateOpt(specifyDateOpt);
                }
            }

            addGood(costAgreementDetail, goods, currBaseQ, remark, rootView, dialog, goodsTaste);
        }
    }

    /**
     * True only for a non-null, non-empty taste list in the field's tag.
     */
    private boolean hasTasteDetails(EditText et) {
        if (et.getTag() != null) {
            List<GoodsTasteDetail> goodTaste = (List<GoodsTasteDetail>) et.getTag();
            if (goodTaste != null && !goodTaste.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rejects an empty quantity or one that parses to 0, and for per-taste goods a missing or
     * empty taste list; each rejection shows its own toast.
     */
    private boolean isSubmit(Long goodsId, View rootView) {
        EditText etQ = (EditText) rootView.findViewById(R.id.et_goodquantity);
        if (StringUtils.isEmpty(etQ.getText().toString())
                || Utils.parseDouble(etQ.getText().toString()) == 0) {
            Toast.makeText(mContext, R.string.msg_costgreement_validquantity,
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (SaleBillService.getInstance().isCountStockByTaste(goodsId)) {
            if (etQ.getTag() == null) {
                Toast.makeText(mContext, R.string.msg_costgreement_validtaste,
                        Toast.LENGTH_LONG).show();
                return false;
            } else {
                List<GoodsTasteDetail> goodsTaste = (List<GoodsTasteDetail>) etQ.getTag();
                if (goodsTaste.isEmpty()) {
                    Toast.makeText(mContext,
                            R.string.msg_costgreement_validtaste,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 函数功能描述: 保存修改
     *
     * @param saleBillDetail 原有的销售单详情
     * @param quantity       修改后的商品数量
     * @param goodRemark     修改后的商品备注
     */
    private void modGood(SaleBillDetail saleBillDetail, Double quantity, String goodRemark, View rootView) {
        // Writes the date bar's production date, the quantity and the remark into the given
        // detail, then hands that same object to the activity.
        ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) rootView.findViewById(R.id.bar_choose_good_date);
        String productDateStr = chooseGoodsDateBar.getInputTimeByDate();

        saleBillDetail.setProductionDate(productDateStr);

        saleBillDetail.setQuantity(quantity);
        saleBillDetail.setRemark(goodRemark);

        SaleBillActivity activity = (SaleBillActivity) mContext;
        activity.doModGood(saleBillDetail);
    }

    /**
     * Per-taste variant: the promotion detail takes its guide price from the taste entry, and no
     * taste list is passed to doAddGood.
     */
    private void addGood(CostAgreementDetail costAgreementDetail, GoodsTasteDetail goodsTaste, Goods goods, Double quantity, String goodRemark, View rootView, AlertDialog dialog) {
        StringBuffer sb = new StringBuffer();
        // Same year-month remark prefix as in initAddView; it is passed to doAddGood as a separate
        // argument from the user's remark.
        if (costAgreementDetail.getMonth() != null && costAgreementDetail.getMonth() > 0) {
            sb.append(costAgreementDetail.getYear())
                    .append("年")
                    .append(costAgreementDetail.getMonth())
                    .append("月");
        }

        Log.i("add cost agreement test，cDetailsId:" + costAgreementDetail.getLid() + ",billNo:" + costAgreementDetail.getBillNo());

        SalePromotionDetail salePromotionDetail = createSalePromotionDetail(costAgreementDetail, goodsTaste);
        SaleBillActivity activity = (SaleBillActivity) mContext;
        // Adds the goods line first, then registers the promotion detail, then sets the production
        // date, and finally passes the dialog to doAddGoodAfter.
        activity.doAddGood(salePromotionDetail, goods, quantity, goodRemark,
                sb.toString(), costAgreementDetail.getCurrUnitId(), 0D, 0D, null);
        activity.doAddSalePromotionDetail(salePromotionDetail);

        setProductDateForSaleBillDetail(rootView, (SaleBillActivity) mContext);
        activity.doAddGoodAfter(dialog);
    }
    /**
     * 函数功能描述: 保存添加的商品
     *
     * @param costAgreementDetail 费用协议详情
     * @param goods               添加的商品
     * @param quantity            商品数量
     * @param goodRemark          商品备注
     * @param dialog
     */
    private void addGood(CostAgreementDetail costAgreementDetail,
                         Goods goods, Double quantity, String goodRemark, View rootView, AlertDialog dialog, List<GoodsTasteDetail> taste) {
        // Single-goods variant: the guide price comes from the agreement, and the taste list is
        // forwarded to doAddGood.
        StringBuffer sb = new StringBuffer();
        if (costAgreementDetail.getMonth() != null && costAgreementDetail.getMonth() > 0) {
            sb.append(costAgreementDetail.getYear())
                    .append("年")
                    .append(costAgreementDetail.getMonth())
                    .append("月");
        }

        SalePromotionDetail salePromotionDetail = createSalePromotionDetail(costAgreementDetail);

        Log.i("add cost agreement，cDetailsId:" + costAgreementDetail.getLid() + ",billNo:" + costAgreementDetail.getBillNo());

        SaleBillActivity activity = (SaleBillActivity) mContext;
        activity.doAddGood(salePromotionDetail, goods, quantity, goodRemark,
                sb.toString(), costAgreementDetail.getCurrUnitId(), 0D, 0D, taste);
        activity.doAddSalePromotionDetail(salePromotionDetail);

        setProductDateForSaleBillDetail(rootView, (SaleBillActivity) mContext);
        activity.doAddGoodAfter(dialog);
    }

    /**
     * 销售单详情保存生产日期，特殊处理
     */
    private void setProductDateForSaleBillDetail(View rootView, Activity mActivity) {
        // Does nothing when the activity is not a SaleBillActivity; otherwise it stores the date
        // bar's date and asks the activity to apply it to the added promotion.
        ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) rootView
                .findViewById(R.id.bar_choose_good_date);
        if (mActivity instanceof SaleBillActivity) {
            ((SaleBillActivity) mActivity).setProductionDateOnAddPromotion(chooseGoodsDateBar.getInputTimeByDate());
            ((SaleBillActivity) mActivity).updateProductionDateOnAddPromotion();
        }
    }

    /**
     * 用费用协议创建赠品
     *
     * @param costAgreementDetail
     * @return
     */
    private SalePromotionDetail createSalePromotionDetail(CostAgreementDetail costAgreementDetail) {
        // Links the promotion to the agreement: bill number, cid, agreement detail id as the cost
        // contract detail id, bill id as the cost contract id, and IsCostcontract set to 1.
        SalePromotionDetail salePromotionDetail = new SalePromotionDetail();
        salePromotionDetail.setBillNo(costAgreementDetail.getBillNo());
        salePromotionDetail.setCid(costAgreementDetail.getCid());
        salePromotionDetail.setCostcontractDetailId(costAgreementDetail.getLid());
        salePromotionDetail.setCostcontractId(costAgreementDetail.getBillId());
        salePromotionDetail.setIsCostcontract(1);
        salePromotionDetail.setCostTypeName(costAgreementDetail.getGoodsName());
        salePromotionDetail.setGuidePrice(costAgreementDetail.getGuidePrice());
        salePromotionDetail.setGoodsDiscount(costAgreementDetail.getDiscount());
        return salePromotionDetail;
    }

    private SalePromotionDetail createSalePromotionDetail(CostAgreementDetail costAgreementDetail, GoodsTasteDetail goodsTasteDetail) {
        SalePromotionDetail salePromotionDetail = new SalePromotionDetail();
        salePromotionDetail.setBillNo(costAgreementDetail.getBillNo());
        salePromotionDetail.setCid(costAgreementDetail.getCid());
        salePromotionDetail.setCostcontractDetailId(costAgreementDetail.getLid());
        salePromotionDetail.setCostcontractId(costAgreementDetail.getBillId());
        salePromotionDetail.setIsCostcontract(1);
        salePromotionDetail.setCostTypeName(costAgreementDetail.getGoodsName());
        salePromotionDetail.setGuidePrice(costAgreementDetail.getGuidePrice());
        salePromotionDetail.setGoodsDiscount(costAgreementDetail.getDiscount());
        // Overwrites the agreement's guide price, set a few lines above, with the taste entry's
        // guide price.
        salePromotionDetail.setGuidePrice(goodsTasteDetail.getGuidePrice());
        return salePromotionDetail;
    }

    /**
     * 函数功能描述: 更新对应仓库商品数量
     *
     * @param warehouseId         仓库id
     * @param costAgreementDetail 商品
     * @param goodsId             商品id
     * @param rootView
     *
     */
    @SuppressLint("HandlerLeak")
    private void getStockQuantityByOne(String warehouseId,
                                       final CostAgreementDetail costAgreementDetail, Long goodsId,
                                       final View rootView) {
        // The goods are loaded once, when the request starts, and the handler uses that same
        // object when the result arrives.
        final Goods goods = getGood();
        SaleBillService.getInstance().getStockQuantityByOne(warehouseId, goodsId.toString(),
                mOrderBillId, mIntentType, mBillType, new CommonHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case SaleBillService.GETSTOCKQUANTITYBYONE_OK:
                                // On success the result map carries the per-batch list under
                                // stockList and the total under stockTotal.
                                Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                                List<StockInfo> stockList = (List<StockInfo>) resultMap.get("stockList");
                                StockInfo stockTotal = (StockInfo) resultMap.get("stockTotal");

                                ChoseGoodsStockBar chooseGoodsStockBar = (ChoseGoodsStockBar) rootView
                                        .findViewById(R.id.bar_choose_good_stock);
                                // Returns from handleMessage, so checkStockEnough below is also
                                // skipped when the goods are missing.
                                if (goods == null) {
                                    Log.e("cost agreement goods is null");
                                    return;
                                }

                                ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) rootView
                                        .findViewById(R.id.bar_choose_good_date);
                                // Binds goods and warehouse to the date bar; its callback passes
                                // each resolved stock info on to the stock bar.
                                chooseGoodsDateBar.bindStockInfoGoods(goods, mWarehouseId,
                                        stockInfo -> chooseGoodsStockBar.bindWareHouseAndStock(goods, mBillType,
                                                Utils.parseLong(warehouseId), stockInfo));


                                double currBaseQ = Utils.parseDouble(mEtGoodquantity.getText()
                                        .toString());
                                // Converts the typed quantity to base units before the date bar
                                // matches it against the stock batches.
                                currBaseQ = Utils.toBaseUnitQuantityByUnitId(costAgreementDetail.getCurrUnitId(),
                                        currBaseQ, goods.getUnitFactor(), goods.getMidUnitFactor());
                                String productDate = chooseGoodsDateBar.getInputTimeByDate();

                                chooseGoodsDateBar.bindStockInfoWithOperator(true, currBaseQ,
                                        productDate, stockList, stockTotal,
                                        (stockInfo, position) -> chooseGoodsStockBar.updateChooseGoodDateStock(stockInfo));
                                break;
                            case SaleBillService.GETSTOCKQUANTITYBYONE_ERROR:
                                ToastUtils.showShort(R.string.msg_net_iserr);
                                break;
                            // Integer.MIN_VALUE is handled like a network error.
                            case Integer.MIN_VALUE:
                                ToastUtils.showShort(R.string.msg_net_iserr);
                                break;
                        }

                        // Runs for every message except success with missing goods, so the
                        // contract stock line is refreshed even after an error.
                        checkStockEnough(goods, costAgreementDetail, rootView);
                    }
                });
    }

    /**
     * 函数功能描述:查看商品库存是否符合要求 不符合要求则显示红色
     *
     * @param goods               选择的商品
     * @param costAgreementDetail 商品信息
     * @param rootView
     */
    private void checkStockEnough(final Goods goods, CostAgreementDetail costAgreementDetail, final View rootView) {
        // Runs the contract check only when the goods exist, but always updates the stock bar with
        // the current-unit quantity and unit id.
        double currBaseQ = Utils.parseDouble(mEtGoodquantity.getText().toString());
        if (goods != null) {
            checkContactStockEnough(currBaseQ, goods, costAgreementDetail, rootView);
        }
        ChoseGoodsStockBar chooseGoodsStockBar = (ChoseGoodsStockBar) rootView
                .findViewById(R.id.bar_choose_good_stock);
        chooseGoodsStockBar.updateInputStock(currBaseQ, costAgreementDetail.getCurrUnitId());
    }

    /**
     * 函数功能描述: 费用协议商品库存不足将商品库存显示为红色 同时显示占单数量
     *
     * @param currBaseQ
     * @param goods
     * @param costAgreementDetail
     * @param rootView
     * @return
     */
    private boolean checkContactStockEnough(double currBaseQ, Goods goods,
                                            CostAgreementDetail costAgreementDetail,
                                            View rootView) {

        LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.ll_contactStock);
        TextView tvStock = (TextView) rootView.findViewById(R.id.tv_stockLeft);
        TextView tvStockTip = (TextView) rootView.findViewById(R.id.tv_stockTip);

        // Example: left quantity 10, occupied 6, and this line's stored base quantity 2 gives
        // occupied 4 and left 6; an input of 7 base units exceeds 6, so the tip is shown and false
        // is returned.
        double occupyQ = SaleBillService.getInstance()
                .getTakeupStockPromotionQuantity(costAgreementDetail, goods,
                        mBillType, mWarehouseId);
        double saleBillOcuQ = mCurrentSaleBillDetailBaseQ;
        occupyQ = occupyQ - saleBillOcuQ;

        double stockLeftBaseQ = Utils.subtract(
                costAgreementDetail.getLeftQuantity(), occupyQ);
        double currQBaseQ = Utils.toBaseUnitQuantityByUnitId(
                costAgreementDetail.getCurrUnitId(), currBaseQ,
                goods.getUnitFactor(), goods.getMidUnitFactor());

        String stockLeftShowStr = Utils.toShowUnitTextByUnitId(
                costAgreementDetail.getCurrUnitId(), stockLeftBaseQ, goods);
        // The shown text combines the remaining quantity in display units with the agreement's
        // occupied quantity.
        stockLeftShowStr = mContext.getString(R.string.order_occupy_2, stockLeftShowStr, costAgreementDetail.getOccupiedQuantity());
        tvStock.setText(mContext.getString(R.string.msg_stock_left, stockLeftShowStr));

        layout.setVisibility(View.VISIBLE);
        // Equal values pass: an input of exactly 6 against 6 left hides the tip and returns true.
        if (currQBaseQ <= stockLeftBaseQ) {
            tvStockTip.setVisibility(View.INVISIBLE);
            return true;
        } else {
            tvStockTip.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * @param costAgreementDetail 选择的费用协议
     * @param rootView            对话框根视图
     * @param dialog              当前对话框
     * @return 返回、提交和口味选择的点击监听
     */
    private View.OnClickListener getPubListener(
            final CostAgreementDetail costAgreementDetail, final View rootView, final AlertDialog dialog) {
        // The goods id and current unit are captured when the listener is built; later changes to
        // mGoodId are not seen.
        final Long goodsId = mGoodId;
        final String curUnitId = costAgreementDetail.getCurrUnitId();
        final EditText currentQET = (EditText) rootView.findViewById(R.id.et_goodquantity);
        TextView tvGoodTaste = (TextView) rootView.findViewById(R.id.tv_goodtaste);

        CommonHandler commonHandler = getGoodTasteHandler(currentQET, tvGoodTaste);

        final ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) rootView
                .findViewById(R.id.bar_choose_good_date);

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.navbar_back_btn:
                        dialog.dismiss();
                        break;
                    case R.id.bt_submit:
                        // Dispatches on the mode set by the create method: 2 submits a
                        // modification and 1 submits an addition.
                        if (operType == 2) {
                            submitForMod(mSaleBillDetail, rootView, dialog, costAgreementDetail);
                        } else if (operType == 1) {
                            submitForAdd(costAgreementDetail, rootView, dialog);
                        }

                        break;
                    case R.id.tv_goodtaste:
                        String productionDate = chooseGoodsDateBar.getInputTimeByShow();

                        Goods goods = mGoodsDao.load(goodsId);
                        // When the bill type requires a production date and stock is counted per
                        // taste, the taste dialog opens only after a valid date has been entered.
                        if (goods != null
                                && BillService.getInstance().isSaleBillMustInputPD(
                                mBillType, goods.getProductionDateState())) {
                            // 口味且强制设置了日期的需要校验是否填写和填写正确
                            if (SaleBillService.getInstance().isCountStockByTaste(goods.getId())) {
                                if (StringUtils.isEmpty(productionDate)) {
                                    Toast.makeText(mContext, mContext.getString(R.string.text_needto_setPD), Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (!chooseGoodsDateBar.inputTimeIsOk()) {
                                    return;
                                }
                            }
                        }


                        GoodsTasteHelper helper = GoodsTasteHelper.getInstance(mContext);
                        String productionDateStr = chooseGoodsDateBar.getInputTimeByDate();
                        // The taste dialog receives the date in date form, while the check above
                        // used the display form.
                        helper.setProductionDateStr(productionDateStr);
                        if (currentQET.getTag() != null) {
                            List<GoodsTasteDetail> goodsTasteDetails = (List<GoodsTasteDetail>) currentQET.getTag();
                            // Works on a deep copy and resets each num to origNum, so the modify
                            // dialog starts from the original amounts and the field's tag is not
                            // changed until a result arrives.
                            goodsTasteDetails = Utils.deepCopy(goodsTasteDetails);

                            if (goodsTasteDetails != null && !goodsTasteDetails.isEmpty()) {
                                for (GoodsTasteDetail goodsTasteDetail : goodsTasteDetails) {
                                    goodsTasteDetail.setNum(goodsTasteDetail.getOrigNum());
                                }
                            }

                            // Opens the modify dialog when a taste list already exists, and the
                            // add dialog otherwise; both report back through commonHandler.
                            helper.showGoodsTasteModDialog(goodsId, curUnitId,
                                    goodsTasteDetails, mWarehouseId.toString(), commonHandler,
                                    null, null, mBillType, mOrderBillId, mIntentType);
                        } else {
                            helper.showGoodsTasteAddDialog(goodsId, curUnitId,
                                    mWarehouseId.toString(), commonHandler,
                                    null, null, mBillType, mOrderBillId, mIntentType);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 函数功能描述: 商品数量输入框文本监听事件处理
     *
     * @param costAgreementDetail 选择的费用协议
     * @return 对应的事件监听
     */
    private TextWatcher getGoodQuantityWatcher(
            final CostAgreementDetail costAgreementDetail, final View rootView) {
        // The goods are loaded once here and shared by every later watcher call.
        final Goods goods = getGood();
        TextWatcher textWatcher = new OnIBaseTextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                checkStockEnough(goods, costAgreementDetail, rootView);

            }
        };
        return textWatcher;
    }

    /**
     * Sums the taste nums: for 2 and 3.5, the first value is assigned, then addTwoDouble gives
     * 5.5; an empty list returns 0.
     */
    private double getTotalQuantity(List<GoodsTasteDetail> goodsTastes) {
        double quantity = 0D;
        for (GoodsTasteDetail goodsTasteDetail : goodsTastes) {
            if (0D == quantity) {
                quantity = goodsTasteDetail.getNum();
            } else {
                quantity = Utils.addTwoDouble(quantity,
                        goodsTasteDetail.getNum());
            }
        }

        return quantity;
    }

    /**
     * 函数功能描述: 获取口味选择结果处理
     *
     * @param currentQET 商品数量编辑框
     * @param tvGoodTaste 口味选择框
     * @return 消息处理
     */
    @SuppressLint("HandlerLeak")
    private CommonHandler getGoodTasteHandler(final EditText currentQET,
                                              final TextView tvGoodTaste) {
        // Receives the taste dialog result and keeps the quantity field, its tag and the taste
        // label colour in step.
        CommonHandler commonHandler = new CommonHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 clears the taste list and the quantity, makes the field editable
                    // again and resets the label colour.
                    case 0:// 清空数据
                        currentQET.setTag(null);
                        currentQET.setText("");
                        ViewUtils.setEditTextReadOnly(currentQET, false);
                        ViewUtils.setTextColor(tvGoodTaste, R.color.blueStatus);
                        break;
                    case 1:// 口味

                        // Message 1 carries the selected tastes under the key list; their total
                        // becomes the quantity and the field turns read-only.
                        Map<String, List<GoodsTasteDetail>> hashMap = (Map<String, List<GoodsTasteDetail>>) msg.obj;
                        List<GoodsTasteDetail> goodsTastes = hashMap.get("list");

                        if (!goodsTastes.isEmpty()) {
                            for (GoodsTasteDetail goodsTasteDetail : goodsTastes) {
                                goodsTasteDetail.setNum(goodsTasteDetail.getNum());
                            }
                        }

                        double totalQuantity = getTotalQuantity(goodsTastes);

                        // The tag is set before the text, so the text watcher's stock check
                        // already sees the new taste list.
                        currentQET.setTag(goodsTastes);
                        currentQET.setText(String
                                .valueOf(Utils.formatQuantity(totalQuantity)));
                        ViewUtils.setEditTextReadOnly(currentQET, true);
                        ViewUtils.setTextColor(tvGoodTaste, R.color.light_red);

                        break;

                    default:
                        break;
                }
                // Removes any queued messages with the same code and object, so a duplicate result
                // is not handled again.
                removeMessages(msg.what, msg.obj);
            }
        };
        return commonHandler;
    }

    /**
     * Ignores null, so a failed load never clears an id that is already set.
     */
    private void setGoodId(Goods goods) {
        if (goods == null) {
            return;
        }

        mGoodId = goods.getId();
    }

    /**
     * Reloads the goods from the DAO on every call; it returns null when no id is set.
     */
    private Goods getGood() {
        if (mGoodId == null) {
            return null;
        }
        Goods goods = mGoodsDao.load(mGoodId);
        return goods;
    }

}
