/*
 * Lets the user pick where a goods line gets its production date: a typed date (type 0), the old
 * production date (type 1) or the new one (type 2), with -1 meaning nothing chosen yet. The host
 * binds a row with bindGoodsData, and can add stock data through bindStockInfoWithOperator or
 * autoGetGoodsStock, which fetches it over the network. Every effective type switch goes through
 * changeType, which restyles the views, writes goods.productionDateSource and notifies both
 * listeners. Because initUiShow reads mBillType and mWarehouseId, and bindGoodsData copies
 * mIsNeedCheckInputTime, those setters must be called before bindGoodsData.
 */
package com.calnoren.saas.mvp.bill.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.app.BaseBar;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseGoodsDateBar extends BaseBar {
    private TextView tv_type_old, tv_type_new;
    private View ll_type_time;
    private EditText ed_type_time;
    /* 当前选择的 日期类型 {0：录入日期,1：旧生产日期,2：新生产日期}*/
    private int mCurrentType = -1;
    /* list 条目的位置标记*/
    private int mRvPosition;
    /**
     * Gets raw text edits, date-type switches and choose-button presses for the list row at
     * mRvPosition.
     */
    private UiOperatorListener mOpListener;
    /**
     * Gets the stock record that matches the current date choice, together with its date type.
     */
    private StockOperatorListener mStockListener;
    private Goods mGoods;
    /**
     * Host used to show the stock dialog; when it is null, the view's context is cast to
     * FragmentActivity instead.
     */
    private FragmentActivity activity;
    /* 自我 展示 库存操作的 开关*/
    private boolean mIsSelfOpStockShow = false;
    /* 输入时间时候，判断是否需要检测时间 */
    private boolean mIsNeedCheckInputTime = false;
    /* 是否是 录入生产日期时的 单一 简洁样式 */
    private boolean mIsSingleInputStyle = false;
    /**
     * Sent with the stock request and passed to the service checks for negative stock, hidden
     * stock numbers and takeup.
     */
    private Long mWarehouseId;
    private int mBillType; //单据类型
    /*  是否是 在线支付的单据*/
    private boolean mIsOnlinePay;
    /* 缓存的 库存数据 */
    private List<StockInfo> mTempGoodsStockList;
    private StockInfo mTempGoodsStockTotal;
    /**
     * Called with the total stock after it has been recomputed, or unchanged when deduction is
     * skipped.
     */
    private Observer<StockInfo> mTotalStockInfoObserver;
    /* 临时切换时间存储的 值*/
    private String mTempInputTimeText;

    public ChooseGoodsDateBar(Context context) {
        super(context);
    }

    public ChooseGoodsDateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: the first centres the content, the second (default true)
        // keeps the bottom line, and a third value of 1 switches to the single-input style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChooseGoodsDateBar);
        boolean alignCenter = typedArray.getBoolean(0, false);
        LinearLayout ll_content = findViewById(R.id.ll_content);
        if (alignCenter) {
            ll_content.setGravity(Gravity.CENTER);
        }
        // 是否需要分割线
        boolean showBottomLine = typedArray.getBoolean(1, true);
        if (!showBottomLine) {
            findViewById(R.id.line_bottom).setVisibility(GONE);
        }
        // 显示简洁样式需要用的标志
        int tag = typedArray.getInt(2, 0);
        if (tag == 1) {
            // Hides the old/new buttons and sets mIsSingleInputStyle, which changeType and
            // bindDefaultStock read later.
            hideStrategyDateType(true);
            ll_type_time.setBackgroundResource(R.drawable.ll_input);
            ed_type_time.setTextColor(getColorRes(R.color.color_1D1E23));
        }
        // The TypedArray must be recycled once the values have been read.
        typedArray.recycle();
    }

    /**
     * If the field did not have focus yet, the focus listener's posted selectAll runs after this
     * call and replaces the caret at the end with a full selection.
     */
    public void setEditTextRequestFocus() {
        ed_type_time.requestFocus();
        ed_type_time.setSelection(ed_type_time.length());
    }

    @Override
    protected void initParams() {
        tv_type_old = (TextView) findViewById(R.id.tv_bill_goods_date_1);
        tv_type_new = (TextView) findViewById(R.id.tv_bill_goods_date_2);
        ll_type_time = findViewById(R.id.ll_type_3);
        ed_type_time = (EditText) findViewById(R.id.ed_type_3);
        // 选择时间按钮
        findViewById(R.id.fl_choose_time).setOnClickListener(v -> {
            if (mIsOnlinePay) {
                ToastUtils.showLong(R.string.tips_online_pay_can_not_edit);
                return;
            }
            // 选择自己计算的 库存数据
            chooseTime();
            if (null != mOpListener && !mIsSelfOpStockShow) {
                mOpListener.onChooseDateClick();
            }
            if (mIsSelfOpStockShow) {
                showGoodsStockList(mTempGoodsStockList);
            }
        });
        // 直接点击输入框时候
        ed_type_time.setOnClickListener(v -> {
            if (mIsOnlinePay) {
                ToastUtils.showLong(R.string.tips_online_pay_can_not_edit);
                return;
            }
            chooseTime();
        });
        // 选择 旧生产日期 的
        tv_type_old.setOnClickListener(v -> {
            changeType(1);
        });
        // 选择 新生产日期 的
        tv_type_new.setOnClickListener(v -> {
            changeType(2);
        });
        ed_type_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only acts in typed-date mode. With checking off, the raw text goes to the UI
            // listener and nothing is validated. With checking on, "无生产日期" is looked up as
            // 19700101. Text shorter than 8 characters, such as "202403", is ignored until
            // complete, and only a date that passes inputTimeIsOk is matched against stock.
            @Override
            public void afterTextChanged(Editable s) {
                if (mCurrentType == 0) {
                    if (!mIsNeedCheckInputTime) {
                        if (mOpListener != null) {
                            mOpListener.onEditTimeTextChange(s, mRvPosition);
                        }
                        return;
                    }
                    String editText = s.toString().trim();
                    //选择无生产日期
                    if ("无生产日期".equals(editText)) {
                        checkInputDate("19700101");
                        return;
                    }
                    //输入内容等于空时
                    if (editText.length() == 0) {
                        return;
                    }

                    if (editText.length() < 8) {
                        return;
                    }

                    if (!inputTimeIsOk()) {
                        return;
                    }
                    checkInputDate(editText);

                }
            }
        });

        // Gaining focus selects all the text, posted so the selection is made after the focus
        // event is handled. Losing focus expands six digits to a full year, for example "240315"
        // to "20240315". That setText fires afterTextChanged again, which can trigger validation.
        ed_type_time.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ed_type_time.post(() -> {
                    ed_type_time.selectAll();
                });
            } else {
                String editText = ed_type_time.getText().toString().trim();
                if (6 == editText.length()) {
                    editText = "20" + editText;
                    ed_type_time.setText(editText);
                }
            }
        });
    }

    /**
     * Restores the text saved when the user left type 0 for type 1 or 2. The restore also runs
     * when changeType returned early, and the saved value is cleared so it is restored only once.
     */
    private void chooseTime() {
        changeType(0);
        if (!TextUtils.isEmpty(mTempInputTimeText)) {
            ed_type_time.setText(mTempInputTimeText);
        }
        mTempInputTimeText = "";
    }

    /**
     * Does nothing for online-pay bills or when the type is unchanged, so choosing the same type
     * again sends no listener events. Both buttons are first reset to the default style and the
     * field is made non-focusable, then only the chosen type is highlighted. Only type 0 makes the
     * field editable again.
     */
    private void changeType(int type) {
        if (mIsOnlinePay) {
            ToastUtils.showLong(R.string.tips_online_pay_can_not_edit);
            return;
        }
        if (mCurrentType == type) {
            return;
        }
        this.mCurrentType = type;
        if (mGoods != null) {
            mGoods.productionDateSource = mCurrentType;
        }

        if (mOpListener != null) {
            mOpListener.onChangeDateTypeClick(type);
        }
        tv_type_old.setBackgroundResource(getDefaultTypeBgResource());
        tv_type_old.setTextColor(getColorRes(getDefaultTypeTextColor()));
        tv_type_new.setBackgroundResource(getDefaultTypeBgResource());
        tv_type_new.setTextColor(getColorRes(getDefaultTypeTextColor()));
        ll_type_time.setBackgroundResource(R.drawable.bill_choose_good_date_state_nor);
        ed_type_time.setFocusable(false);
        ed_type_time.setFocusableInTouchMode(false);
        ed_type_time.setTextColor(getColorRes(R.color.color_1D1E23));
        switch (type) {
            case 0: // 录入日期
                ed_type_time.setFocusable(true);
                ed_type_time.setFocusableInTouchMode(true);
                if (mIsSingleInputStyle) {
                    ll_type_time.setBackgroundResource(R.drawable.bg_add_goods_edit_layer);
                    ed_type_time.setTextColor(getColorRes(R.color.color_1D1E23));
                } else {
                    ed_type_time.setTextColor(getColorRes(R.color.color_00B6FF));
                    ll_type_time.setBackgroundResource(R.drawable.bill_choose_good_date_state_select);
                }
                break;
            case 1: // 旧生产日期
                //切换其他类型之前记住当前值
                mTempInputTimeText = ed_type_time.getText().toString().trim();
                tv_type_old.setBackgroundResource(R.drawable.bill_choose_good_date_state_select);
                tv_type_old.setTextColor(getColorRes(R.color.color_00B6FF));
                break;
            case 2: // 新生产日期
                //切换其他类型之前记住当前值
                mTempInputTimeText = ed_type_time.getText().toString().trim();
                tv_type_new.setTextColor(getColorRes(R.color.color_00B6FF));
                tv_type_new.setBackgroundResource(R.drawable.bill_choose_good_date_state_select);
                break;
            default:
                break;
        }

        //自主检查库存--如切换录入日期，不重新检查。
        if (mStockListener != null && type != 0) {
            mStockListener.onCheckStockClick(mTempGoodsStockTotal, type);
        }
    }

    /**
     * 判断是否为销售订单且为云仓
     */
    public static boolean isOrderBillAndCloudWareHouse(int billType, Long warhouseId) {
        if (billType == Constants.BillType.ORDER.getValue()) {//sales
            if (SaleBillService.getInstance().isCloudWarehouse(warhouseId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 销售单的仓库id
     *
     * @param mWarehouseId
     */
    public void setWarehouseId(Long mWarehouseId) {
        this.mWarehouseId = mWarehouseId;
    }

    /**
     * 单据类型
     *
     * @param billType
     */
    public void setBillType(int billType) {
        mBillType = billType;
    }

    /**
     * 是否 是在线支付来设置
     *
     * @param mIsOnlinePay
     */
    public void setIsOnlinePay(boolean mIsOnlinePay) {
        // Passing false does not make the field focusable again; only a later switch to type 0
        // through changeType does that.
        this.mIsOnlinePay = mIsOnlinePay;
        if (mIsOnlinePay) {
            ed_type_time.setFocusable(false);
            ed_type_time.setFocusableInTouchMode(false);
        }
    }

    /**
     * 自主开启 时间输入检测
     */
    public void setIsNeedCheckInputTime(boolean mIsNeedCheckInputTime) {
        this.mIsNeedCheckInputTime = mIsNeedCheckInputTime;
    }

    /**
     * Checks the entered date after mapping "无生产日期" to 19700101. With virtual dates enabled an
     * empty field is accepted. Otherwise the date must pass the format check and must not be after
     * today, and each failure shows its own toast.
     */
    public boolean inputTimeIsOk() {
        String goodsPDate = getInputTime();
        //开启纯虚单 生产日期条空 不校验
        if (SaleBillService.isOpenBillVirtualDate() && TextUtils.isEmpty(goodsPDate)) {
            return true;
        }
        if (!SaleBillService.getInstance().validateInputProductDate(goodsPDate)) {
            ToastUtils.showLong(R.string.msg_inputproductdate_error);
            return false;
        }
        if (SaleBillService.getInstance().validateInputProductIsAfterToday(goodsPDate)) {
            ToastUtils.showLong(R.string.msg_inputproductdate_error2);
            return false;
        }
        return true;
    }

    private String getInputTime() {
        String goodsPDate = ed_type_time.getText().toString().trim();
        if ("无生产日期".equals(goodsPDate)) {
            goodsPDate = "19700101";
        }
        return goodsPDate;
    }

    /**
     * Returns the text exactly as shown, including the "无生产日期" text.
     */
    public String getInputTimeByShow() {
        return ed_type_time.getText().toString().trim();
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd, for example "20240315" into "2024-03-15"; "无生产日期" becomes
     * "1970-01-01".
     */
    public String getInputTimeByDate() {
        String input = Utils.parseDate(Utils.parseDateFormat(getInputTime(), "yyyyMMdd"), "yyyy-MM-dd");
        return input;
    }

    /**
     * Runs only when cached stock records exist and a stock listener is set. The date is converted
     * to dash form so it can be compared with getDisplayProductionDate, and the first match wins.
     * With no match, an empty record for that date is built, so the listener always receives a
     * record, with type 0.
     */
    private void checkInputDate(String date) {
        if (mTempGoodsStockList != null && !mTempGoodsStockList.isEmpty() && mStockListener != null) {
            StockInfo stockInfo = null;
            String input = Utils.parseDate(Utils.parseDateFormat(date, "yyyyMMdd"), "yyyy-MM-dd");
            for (StockInfo curr : mTempGoodsStockList) {
                if (input.equals(curr.getDisplayProductionDate())) {
                    stockInfo = curr;
                    break;
                }
            }
            if (stockInfo == null) {
                stockInfo = StockInfo.buildEmptyStock(input);
            }
            if (mStockListener != null) {
                mStockListener.onCheckStockClick(stockInfo, 0);
            }
        }
    }

    /**
     * 根据库存列表，设置默认的生产日期展示
     */
    private void bindDefaultStock(List<StockInfo> stockList) {
        mTempInputTimeText = "";
        if (stockList == null || stockList.isEmpty()) {
            return;
        }

        //单一录入样式且开启严格生产日期时，输入为空则填入第一条库存的生产日期
        if (mIsSingleInputStyle && SaleBillService.isOpenAllBillStrictDate()) {
            if (TextUtils.isEmpty(ed_type_time.getText().toString())) {
                String productDate = Utils.parseDate(stockList.get(0).getProductionDate(), "yyyyMMdd");
                if ("1970-01-01".equals(productDate) || "19700101".equals(productDate)) {
                    productDate = "无生产日期";
                }
                ed_type_time.setText(productDate);
            } else {
                ed_type_time.setText(ed_type_time.getText().toString());
            }
            return;
        }

        if (mCurrentType == 0) {
            ed_type_time.setText(ed_type_time.getText().toString());
        } else if (mCurrentType == -1) {
            if (mStockListener != null && mTempGoodsStockTotal != null) {
                mStockListener.onCheckStockClick(mTempGoodsStockTotal, 0);
            }
        }
    }

    /**
     * 根据    输入的 数量 ，进行扣减已 录入的 库存 》》 完全自己实现
     * 扣减当前 日期对应的 数量
     *
     * @param inputNum
     * @param productDate
     */
    private void autoCountLeftStock(double inputNum, String productDate) {
        if (mTempGoodsStockList != null && mGoods != null) {
            BillService.getInstance().updatePDStockListByReduceTakeupForSale(mTempGoodsStockList,
                    mGoods, inputNum,
                    this.mWarehouseId, productDate);
        }
        if (mTempGoodsStockTotal != null && mGoods != null) {
            double noauditTakeup = SaleBillService.getInstance()
                    .getTakeupStockByAuditDraftUnApprove(false, mGoods, this.mWarehouseId,
                            false, mBillType);
            noauditTakeup = noauditTakeup - inputNum;
            boolean isSame = mTempGoodsStockTotal.getAvailableQuantity().equals(mTempGoodsStockTotal.getQuantity());
            double total = Utils.subtract(mTempGoodsStockTotal.getQuantity(), noauditTakeup);
            mTempGoodsStockTotal.setQuantity(total);
            String dq = Utils.parseQuantityWithUnit(total, mGoods.getUnitFactor(), mGoods.getMidUnitFactor(),
                    mGoods.getBaseUnitName(), mGoods.getPkgUnitName(), mGoods.getMidUnitName());
            mTempGoodsStockTotal.setDisplayQuantity(dq);
            if (!isSame) {
                total = Utils.subtract(mTempGoodsStockTotal.getAvailableQuantity(), noauditTakeup);
                mTempGoodsStockTotal.setAvailableQuantity(total);
                dq = Utils.parseQuantityWithUnit(total, mGoods.getUnitFactor(), mGoods.getMidUnitFactor(),
                        mGoods.getBaseUnitName(), mGoods.getPkgUnitName(), mGoods.getMidUnitName());
                mTempGoodsStockTotal.setAvailableQuantityStr(dq);
            } else {
                mTempGoodsStockTotal.setAvailableQuantity(total);
                mTempGoodsStockTotal.setAvailableQuantityStr(dq);
            }
            if (mTotalStockInfoObserver != null) {
                mTotalStockInfoObserver.onChanged(mTempGoodsStockTotal);
            }
        }
    }

    /**
     * 将需要展示库存信息的内容 与 监听器一并绑定
     */
    public void bindStockInfoWithOperator(List<StockInfo> stockInfos, StockInfo totalStockInfo, StockOperatorListener lis) {
        bindStockInfoWithOperator(true, stockInfos, totalStockInfo, lis);
    }

    public void bindStockInfoWithOperator(boolean deductStock, List<StockInfo> stockInfos, StockInfo totalStockInfo, StockOperatorListener lis) {
        bindStockInfoWithOperator(deductStock, 0, null, stockInfos, totalStockInfo, lis);
    }

    /**
     * The listener and data are cached before deduction because autoCountLeftStock reads the
     * fields. Setting mIsSelfOpStockShow makes the choose button open the stock dialog instead of
     * calling the UI listener.
     */
    public void bindStockInfoWithOperator(boolean deductStock, double num, String productDate, List<StockInfo> stockInfos, StockInfo totalStockInfo, StockOperatorListener lis) {
        mStockListener = lis;
        mIsSelfOpStockShow = true;
        mTempGoodsStockList = stockInfos;
        mTempGoodsStockTotal = totalStockInfo;
        if (deductStock) {
            autoCountLeftStock(num, productDate);
        } else {
            if (mTotalStockInfoObserver != null) {
                mTotalStockInfoObserver.onChanged(totalStockInfo);
            }
        }
        bindDefaultStock(stockInfos);
    }

    /**
     * Keeps the first goods it receives; only bindGoodsData replaces it. The warehouse and
     * observer are replaced on every call.
     */
    public void bindStockInfoGoods(Goods goods, Long warehouseId, Observer<StockInfo> infoObserver) {
        if (mGoods == null) {
            this.mGoods = goods;
        }
        this.mWarehouseId = warehouseId;
        this.mTotalStockInfoObserver = infoObserver;
    }

    /**
     * 绑定商品相关信息
     *
     * @param goods
     * @param listener
     * @param position
     */
    public void bindGoodsData(Goods goods, UiOperatorListener listener, int position, int goodsViewType) {
        mIsSelfOpStockShow = mIsNeedCheckInputTime;
        mIsSingleInputStyle = false;
        mCurrentType = -1;
        mRvPosition = position;
        mOpListener = listener;
        mGoods = goods;
        int defaultType = goods.productionDateSource;
        String defaultDate = goods.getDisPlayProductDate();
        // 指定生产日期商品、退货商品或不需展示日期来源时，隐藏新旧生产日期按钮
        boolean hideStrategy = goods.getSpecifGoods() != null && goods.getSpecifGoods().size() > 0
                || goods.isBack() || !goods.isNeedShowDateSource;
        if (!hideStrategy && goodsViewType == 1) {
            hideStrategy = SaleBillService.getInstance().isSpecificationGoods(goods.getId());
        }
        initUiShow(defaultType, hideStrategy, defaultDate);
        bindDefaultStock(goods.getStockInfos());
    }

    /**
     * Shows the bound goods' display date again; the text appears only in typed-date mode.
     */
    public void refreshDate() {
        if (mGoods != null) {
            setEdChooseTime(mGoods.getDisPlayProductDate());
        }
    }

    /**
     * Hiding the old/new buttons forces typed-date mode. In virtual-date mode for this bill type,
     * BillService fills the field and the choose button is hidden. mCurrentType is set after
     * changeType because changeType returns early for online-pay bills; without this line the date
     * would not be shown.
     */
    private void initUiShow(int defaultType, boolean hideStrategy, String defaultDate) {
        if (hideStrategy) {
            hideStrategyDateType(true);
            defaultType = 0; //隐藏后，默认设为录入
        } else if (isNeedHideDateStrategy()) {
            hideStrategyDateType(true);
            defaultType = 0;
        } else {
            hideStrategyDateType(false);
        }

        if (SaleBillService.isOpenBillVirtualDate() && SaleBillService.getInstance()
                .isOpenBillVirtualDateByBillType(mBillType)) {
            BillService.getInstance().initPD_default(mGoods.getId(), ed_type_time, mBillType);
            findViewById(R.id.fl_choose_time).setVisibility(GONE);
        }

        changeType(defaultType);
        this.mCurrentType = defaultType;
        setEdChooseTime(defaultDate);
    }

    /**
     * 1970 dates are shown as "无生产日期", and dashes are removed, so "2024-03-15" becomes "20240315".
     * Text is shown only in type 0, and every other type clears the field. That is why changeType
     * saves the text before switching to type 1 or 2.
     */
    private void setEdChooseTime(String date) {
        if ("1970-01-01".equals(date) || "19700101".equals(date)) {
            date = "无生产日期";
        }
        if (StringUtils.isNotEmpty(date) && mCurrentType == 0) {
            if (date.contains("-")) {
                date = date.replaceAll("-", "");
            }
            ed_type_time.setText(date);
            ed_type_time.setSelection(ed_type_time.length());
        } else {
            ed_type_time.setText("");
        }
    }

    /*  是否需要 隐藏 生产日期的选择规则 */
    private boolean isNeedHideDateStrategy() {
        //非销售单,直接返回true
        if (mBillType != Constants.BillType.ORDER.getValue()) {
            return true;
        }
        //开启纯虚单,直接返回true
        if (SaleBillService.isOpenBillVirtualDate()) {
            return true;
        }
        //非预占货单据,直接返回true
        if (!SaleBillService.isReserveStock(mBillType)) {
            return true;
        }
        //非负库存单据, 直接返回true
        if (!SaleBillService.getInstance().isNegativeStock(mBillType, mWarehouseId)) {
            return true;
        }
        return false;
    }

    /**
     * Besides toggling the views, this sets mIsSingleInputStyle, which changes the field
     * background in changeType and enables auto-fill in bindDefaultStock.
     */
    private void hideStrategyDateType(boolean hide) {
        if (hide) {
            tv_type_old.setVisibility(GONE);
            tv_type_new.setVisibility(GONE);
            mIsSingleInputStyle = true;
            findViewById(R.id.iv_label).setVisibility(VISIBLE);
            findViewById(R.id.iv_bill_goods_choose_time).setVisibility(GONE);
            findViewById(R.id.line_1).setVisibility(GONE);
        } else {
            tv_type_old.setVisibility(VISIBLE);
            tv_type_new.setVisibility(VISIBLE);
            mIsSingleInputStyle = false;
            findViewById(R.id.iv_label).setVisibility(GONE);
            findViewById(R.id.iv_bill_goods_choose_time).setVisibility(VISIBLE);
            findViewById(R.id.line_1).setVisibility(VISIBLE);
        }
    }

    // 展示库存列表 带确认按钮
    private void showGoodsStockList(List<StockInfo> stockInfos) {
        if (stockInfos == null || stockInfos.size() == 0) {
            ToastUtils.showLong("暂无生产日期");
        } else {
            KeyboardUtils.hideSoftInput(ChooseGoodsDateBar.this);
            ProductDateChooseDialog dialog = new ProductDateChooseDialog();
            dialog.setHideStockNum(SaleBillService.getInstance().isHideStockNum(mWarehouseId));
            dialog.setStockInfoList(stockInfos);
            dialog.setListener(selectItem -> {
                setEdChooseTime(selectItem.getDisplayProductionDate());
                if (mStockListener != null) {
                    mStockListener.onCheckStockClick(selectItem, mCurrentType);
                }
            });
            dialog.showFast(activity != null ? activity : (FragmentActivity) getContext());
        }
    }

    /**
     * 需要 传递 当前的activity 对象，否则可能因为 context 不够，导致某些dialog 加载失效
     *
     * @param activity
     */
    public void attachActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 直接调用接口，查询当前的 看看 有没有满足数量的 库存
     * 外部直接调用一下接口就能快速获取一个商品的库存情况
     *
     * @param isDeductStock
     * @param num
     */
    public void autoGetGoodsStock(boolean isDeductStock, double num, String productDate, Long saleOrderId, StockOperatorListener
            listener) {
        if (mGoods == null) {
            return;
        }
        String goodsId = mGoods.getId().toString();
        Map params = new TreeMap<>();
        params.put("warehouseId", "" + mWarehouseId);
        if (saleOrderId != null && saleOrderId > 0) {
            params.put("notSaleOrderIds", String.valueOf(saleOrderId));
        }
        params.put("goodsId", goodsId);
        HttpUtils.post(Api.ACTION.GETSTOCKQUANTITYBYONE, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showLong(R.string.get_serverdata_failed);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                try {
                    if (!rsp.isResult() || rsp.getRetData() == null) {
                        ToastUtils.showLong(R.string.text_nodata);
                        return;
                    }
                    JSONObject returnJsonObject = (JSONObject) rsp.getRetData();
                    JSONArray array = returnJsonObject.optJSONArray("stockList");
                    JSONObject totalJson = returnJsonObject.optJSONObject("stockTotal");
                    StockInfo totalStock = SaleBillService.getInstance().getStockTotal(totalJson);
                    List<StockInfo> stockList = SaleBillService.getInstance().getStocks(array);
                    bindStockInfoWithOperator(isDeductStock, num, productDate, stockList, totalStock, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Default style for the old/new button that is not selected; changeType applies it to both
     * buttons before highlighting one.
     */
    protected int getDefaultTypeBgResource() {
        return R.drawable.bill_choose_good_date_state_nor;
    }

    protected int getDefaultTypeTextColor() {
        return R.color.color_1D1E23;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bill_choose_good_date_bar;
    }

    /**
     * Called from changeType with type 1 or 2, from checkInputDate and bindDefaultStock with type
     * 0, and from the stock dialog with the current type.
     */
    public interface StockOperatorListener {
        /**
         * 主动请求查询 某个商品库存列表，这里设计的用意是 比如 选择生产日期，可以展现 选择生产日期对应的 库存
         *
         * @param stockInfo
         */
        void onCheckStockClick(StockInfo stockInfo, int dateType);
    }

    /**
     * onEditTimeTextChange fires only in type 0 with input checking off; onChangeDateTypeClick
     * fires on each effective type change; onChooseDateClick fires when the bar is not showing its
     * own stock dialog.
     */
    public interface UiOperatorListener {
        void onEditTimeTextChange(Editable editable, int pos);

        void onChangeDateTypeClick(int dateType);

        void onChooseDateClick();
    }
}
