/*
 * Reconciles collections by showing, for a date scope and an optional employee, the handed-in and
 * not-handed-in amounts of each payment category. Choosing a scope (today, yesterday, undealt with
 * no date limit, or a picked day) sets the presenter's date type and mDateStart/mDateEnd, then
 * loadData posts buildParams. loadData parses the response rows with Gson into TodaySummary
 * objects, stores them in the presenter and shows them in seven amount pairs plus a headline
 * total. The employee comes from an intent extra or from SalesmanSelectDialog. Detail, goods and
 * history screens get the current employee and date state through extras. Printing goes through
 * the presenter; startPrintAllData starts it, and getPrintData assembles summary and detail lines
 * sized to the configured paper width.
 */
package com.calnoren.saas.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.todaysummary.TodaySummaryContract;
import com.calnoren.saas.mvp.todaysummary.TodaySummaryPresenter;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.TodaySummary;
import com.calnoren.saas.pojo.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收款对账：按日期和员工汇总各款项的已交账/未交账金额，进入各明细交账，打印汇总
 */
public class TodaySummaryActivity extends BasePrintActivity implements TodaySummaryContract.View, View.OnClickListener {

    /**
     * These views are not assigned in this class, so they must be bound by the time super.onCreate
     * returns, because onCreate writes to them right after.
     */
    TextView tv_date_type_select;
    TextView tv_all_delivery_amount;
    TextView tv_customer;
    View layout_btm_submit;
    TextView btn_submit;
    TextView tv_sale_deal, tv_sale_undeal, tv_return_deal, tv_return_undeal, tv_debt_deal, tv_debt_undeal,
            tv_paidform_deal, tv_paidform_undeal, tv_orderpay_deal, tv_orderpay_undeal, tv_expend_deal,
            tv_expend_undeal, tv_total_deal, tv_total_undeal;

    /**
     * Created in onCreate. It holds the employee, date type and loaded summaries, and every other
     * method assumes it is set.
     */
    private TodaySummaryPresenter mPresenter;
    /**
     * Every path sets start and end to the same value, so a query covers one day or, when both are
     * empty, no date limit.
     */
    private String mDateStart = "";
    private String mDateEnd = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_todaysummary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setmNameForMobclickAgent(getString(R.string.text_todaysummary));
        setNavTitle(R.string.text_todaysummary);
        mPresenter = new TodaySummaryPresenter(this);

        // 消息进入时带日期或当前员工
        String defaultDate = getIntent().getStringExtra("default_date");
        // -1 marks a missing extra.
        long customerId = getIntent().getLongExtra("default_customer_id", -1L);
        // The id comes from the extra, but the name and phone shown come from the logged-in user,
        // not from a lookup by that id.
        if (customerId != -1L) {
            User user = AppCache.getInstance().getUser();
            Salesman salesman = new Salesman();
            salesman.setId(String.valueOf(customerId));
            salesman.setName(user.getRealname());
            salesman.setPhone(user.getPhone());
            mPresenter.setSalesman(salesman);
            tv_customer.setText(salesman.getName());
        }
        // A date passed in the intent takes precedence over the default of today.
        if (StringUtils.isNotEmpty(defaultDate)) {
            setOtherDate(defaultDate);
        } else {
            setDateType(TodaySummaryContract.PresenterInterface.TODAY);
        }
    }

    @Override
    protected Object initCurrentObject() {
        return null;
    }

    private void setDateType(String type) {
        if (TodaySummaryContract.PresenterInterface.TODAY.equals(type)) {
            mPresenter.onTodayTypeSet();
            mDateStart = mDateEnd = Utils.getTodayDate2();
            tv_date_type_select.setText("今日");
        } else if (TodaySummaryContract.PresenterInterface.YESTERDAY.equals(type)) {
            mPresenter.onYesterdayTypeSet();
            mDateStart = mDateEnd = Utils.getYesterdayDateStr();
            tv_date_type_select.setText("昨日");
        } else {
            // 未交账: 不限日期
            mPresenter.onUnDriverTypeSet();
            // Empty dates make buildParams leave out dateStart and dateEnd.
            mDateStart = mDateEnd = "";
            tv_date_type_select.setText("未交账");
        }
        loadData();
    }

    private void setOtherDate(String date) {
        // A picked date is sent as both start and end, covering that single day.
        mPresenter.onTherTypeSet();
        mDateStart = mDateEnd = date;
        tv_date_type_select.setText(date);
        loadData();
    }

    private void showDateTypeDialog() {
        // Item order sets the indices: 0 today, 1 yesterday, 2 undealt, anything else opens the
        // date picker.
        final String[] items = {"今日", "昨日", "未交账", "其他"};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            if (which == 0) {
                setDateType(TodaySummaryContract.PresenterInterface.TODAY);
            } else if (which == 1) {
                setDateType(TodaySummaryContract.PresenterInterface.YESTERDAY);
            } else if (which == 2) {
                setDateType(TodaySummaryContract.PresenterInterface.UN_DRIVER);
            } else {
                Calendar c = Calendar.getInstance();
                // Calendar months count from 0, so 1 is added: month value 2 and day 5 become "03"
                // and "05" in the yyyy-MM-dd text. The picker opens on today.
                new DatePickerDialog(this, (view, year, month, day) ->
                        setOtherDate(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day)),
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        }).show();
    }

    private Map<String, Object> buildParams() {
        Map<String, Object> params = new TreeMap<>();
        // workOperId is sent only when an employee is chosen, and date keys only when set, so
        // undealt mode sends no dates.
        if (StringUtils.isNotEmpty(mPresenter.getWorkID())) {
            params.put("workOperId", mPresenter.getWorkID());
        }
        if (StringUtils.isNotEmpty(mDateStart)) {
            params.put("dateStart", mDateStart);
        }
        if (StringUtils.isNotEmpty(mDateEnd)) {
            params.put("dateEnd", mDateEnd);
        }
        // cid and dateType are always sent; cid comes from the logged-in user.
        params.put("cid", String.valueOf(AppCache.getInstance().getUser().getCid()));
        params.put("dateType", mPresenter.getDateType());
        return params;
    }

    /**
     * 汇总: retData.rows 为 [{name, amount, payMethod}]
     */
    private void loadData() {
        // Without a network no request is made, and the previous figures stay on screen.
        if (!Utils.checkNetWork(this)) {
            onNetWorkError();
            return;
        }
        HttpUtils.postNew(Api.ACTION.GETTODAYSUMMARY, buildParams(), new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // On failure the presenter keeps its earlier summaries and the screen keeps its
                // earlier figures.
                if (rsp == null || !rsp.isResult() || !(rsp.getRetData() instanceof JSONObject)) {
                    onGetDataFail();
                    return;
                }
                JSONArray rows = ((JSONObject) rsp.getRetData()).optJSONArray("rows");
                List<TodaySummary> list = new ArrayList<>();
                Gson gson = new Gson();
                // A missing rows array yields an empty list, which still clears the presenter and
                // redraws every label from no data.
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    list.add(gson.fromJson(rows.optJSONObject(i).toString(), TodaySummary.class));
                }
                // The presenter's copy is replaced before display, so printing uses the same data
                // as the screen.
                mPresenter.clearTodaySummary();
                for (TodaySummary summary : list) {
                    mPresenter.addTodaySummary(summary);
                }
                showSummary(list);
            }
        }, null, false, null);
    }

    private void showSummary(List<TodaySummary> list) {
        // Each key builds two labels: "sale" looks up "lable_saleDealAmount" and
        // "lable_saleUndealAmount".
        setAmount(tv_sale_deal, tv_sale_undeal, "sale", list);
        setAmount(tv_return_deal, tv_return_undeal, "return", list);
        setAmount(tv_debt_deal, tv_debt_undeal, "debt", list);
        setAmount(tv_paidform_deal, tv_paidform_undeal, "paidform", list);
        setAmount(tv_orderpay_deal, tv_orderpay_undeal, "orderpay", list);
        setAmount(tv_expend_deal, tv_expend_undeal, "expend", list);
        setAmount(tv_total_deal, tv_total_undeal, "total", list);
        // The headline amount uses the same undealt total label as tv_total_undeal.
        tv_all_delivery_amount.setText(TodaySummary.getTodaySummaryAmount("lable_totalUndealAmount", list));
    }

    private void setAmount(TextView deal, TextView undeal, String key, List<TodaySummary> list) {
        deal.setText(TodaySummary.getTodaySummaryAmount("lable_" + key + "DealAmount", list));
        undeal.setText(TodaySummary.getTodaySummaryAmount("lable_" + key + "UndealAmount", list));
    }

    /**
     * The request type code is passed through unchanged, together with the employee and the date
     * state the summary was loaded with.
     */
    private void goHandDetail(String requestType) {
        Intent intent = new Intent(this, TodaySummaryHandDetailActivity.class);
        intent.putExtra("requestType", requestType);
        intent.putExtra("workOperId", mPresenter.getWorkID());
        intent.putExtra("workOperName", mPresenter.getWorkOperName());
        intent.putExtra("workOperPhone", mPresenter.getWorkOperPhone());
        intent.putExtra("dateType", mPresenter.getDateType());
        intent.putExtra("dateStart", mDateStart);
        intent.putExtra("dateEnd", mDateEnd);
        intent.putExtra("queryDate", mPresenter.getQueryDate());
        startActivity(intent);
    }

    private void goGoodsList(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Uses upper-case keys, unlike goHandDetail, and passes the selected Salesman object
        // itself.
        intent.putExtra("WORK_SALESMAN", mPresenter.getSalesman());
        intent.putExtra("DATE_START", mDateStart);
        intent.putExtra("DATE_END", mDateEnd);
        intent.putExtra("DATE_TYPE", mPresenter.getDateType());
        startActivity(intent);
    }

    private void selectSalesman() {
        SalesmanSelectDialog dialog = SalesmanSelectDialog.getInstance();
        dialog.show(this, new MyHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onHandleMessage(Message msg) {
                // OK with a non-empty list takes the first salesman, NONE clears the choice, and
                // both reload. Other codes, or OK with an empty list, change nothing.
                if (msg.what == Constants.HandlerMessageCode.OK) {
                    List<Salesman> dataList = (List<Salesman>) msg.obj;
                    if (dataList == null || dataList.isEmpty()) {
                        return;
                    }
                    mPresenter.setSalesman(dataList.get(0));
                    tv_customer.setText(dataList.get(0).getName());
                    loadData();
                } else if (msg.what == Constants.HandlerMessageCode.NONE) {
                    mPresenter.setSalesman(null);
                    tv_customer.setText("");
                    loadData();
                }
            }
        });
        // Called after show, on the instance returned by getInstance.
        dialog.setNoSubmitButton();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finishThis();
                break;
            case R.id.tv_date_type_select:
                showDateTypeDialog();
                break;
            case R.id.ll_sele_saleman:
                selectSalesman();
                break;
            case R.id.layout_Return_SaleCollect:
                goHandDetail("XSTHSK");
                break;
            case R.id.llSQAmount:
                goHandDetail("SQK");
                break;
            case R.id.llReadyCollectAmount:
                goHandDetail("YSK");
                break;
            case R.id.ll_PreoderGoods:
                goHandDetail("SDHK");
                break;
            case R.id.llCostPay:
                goHandDetail("FYZC");
                break;
            case R.id.llSaleGoods:
                goGoodsList(TodaySummarySaleGoodsActivity.class);
                break;
            case R.id.llReturnGoods:
                goGoodsList(TodaySummaryReturnGoodsActivity.class);
                break;
            case R.id.llGivenGoods:
                goGoodsList(TodaySummaryGivenGoodsActivity.class);
                break;
            case R.id.lay_history_recoder:
                Intent intent = new Intent(this, TodaySummaryHandHistoryActivity.class);
                intent.putExtra("workOperId", mPresenter.getWorkID());
                intent.putExtra("workOperName", mPresenter.getWorkOperName());
                startActivity(intent);
                break;
            case R.id.btn_submit:
                // 交账须选定员工，从销售退货收款明细开始
                if (StringUtils.isEmpty(mPresenter.getWorkID())) {
                    showToast("请选择员工");
                    return;
                }
                goHandDetail("XSTHSK");
                break;
            case R.id.lay_print:
                // The presenter decides how to print; printing begins when it calls
                // startPrintAllData.
                mPresenter.onPrintClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void startPrintAllData(boolean noDirect) {
        // The loading dialog is closed before either path, so it does not stay open behind the
        // confirmation.
        hideLoading();
        // noDirect false prints at once; true asks first, and cancel leaves without printing.
        if (!noDirect) {
            startPrint();
            return;
        }
        new AlertDialog.Builder(this).setMessage("明细条数较多，是否继续打印？")
                .setPositiveButton(R.string.text_sure, (dialog, which) -> startPrint())
                .setNegativeButton(R.string.text_cancel, null).show();
    }

    /**
     * 在打印线程中执行：汇总及各明细
     */
    @Override
    public List<String> getPrintData() {
        // The print type picks the paper width: both 80 mm types give 80 mm, both 76 mm types give
        // 76 mm, anything else gives 58 mm.
        int type = PrintSettingManager.getInstance().getPrintType();
        int width = PrintSettingManager.PRINTER_58MM;
        if (type == PrintSettingManager.PRINT_80MM_WIDE || type == PrintSettingManager.PRINT_80MM_TIGHT) {
            width = PrintSettingManager.PRINTER_80MM;
        } else if (type == PrintSettingManager.PRINT_76MM_WIDE || type == PrintSettingManager.PRINT_76MM_TIGHT) {
            width = PrintSettingManager.PRINTER_76MM;
        }
        int chars = width == PrintSettingManager.PRINTER_80MM ? PrintSettingManager.CHAR_NUM_80MM
                : width == PrintSettingManager.PRINTER_76MM ? PrintSettingManager.CHAR_NUM_76MM : PrintSettingManager.CHAR_NUM_58MM;
        // Two-column rows split the line in halves, and goods rows split half, then half of the
        // rest. For a 33-character line that gives 16 and 17, and 16, 8 and 9.
        int first = chars / 2;
        int second = chars - first;
        int goodsFirst = chars / 2;
        int goodsSecond = (chars - goodsFirst) / 2;
        int goodsThird = chars - goodsFirst - goodsSecond;
        // Section order is fixed: the summary, then six two-column detail sections, then three
        // three-column goods sections.
        List<String> result = new ArrayList<>(mPresenter.getTodaySummaryPrintData(width));
        result.addAll(mPresenter.getSaleCollectDetailPrintData(width, first, second));
        result.addAll(mPresenter.getRtnGoodsAmountDetailPrintData(width, first, second));
        result.addAll(mPresenter.getLeftAmountDetailPrintData(width, first, second));
        result.addAll(mPresenter.getConsumerPrepayDetailPrintData(width, first, second));
        result.addAll(mPresenter.getPreorderDetailPrintData(width, first, second));
        result.addAll(mPresenter.getCostPayDetailPrintData(width, first, second));
        result.addAll(mPresenter.getSaleGoodsDetailPrintData(width, goodsFirst, goodsSecond, goodsThird));
        result.addAll(mPresenter.getReturnGoodsDetailPrintData(width, goodsFirst, goodsSecond, goodsThird));
        result.addAll(mPresenter.getGivenGoodsDetailPrintData(width, goodsFirst, goodsSecond, goodsThird));
        return result;
    }

    @Override
    public void onNetWorkError() {
        // Wrapped in runOnUiThread so these error callbacks can be called from any thread.
        runOnUiThread(() -> showToast(R.string.msg_net_iserr));
    }

    @Override
    public void onUserInfoError() {
        runOnUiThread(() -> showToast("用户信息异常，请重新登录"));
    }

    @Override
    public void onGetDataFail() {
        runOnUiThread(() -> showToast("获取数据失败，请稍后再试"));
    }

    @Override
    public String getStringbyId(int resId, Object... formatArgs) {
        // The format arguments go to getString for substitution.
        return getString(resId, formatArgs);
    }

    @Override
    public String getDateStart() {
        // In every path here this equals getDateEnd.
        return mDateStart;
    }

    @Override
    public String getDateEnd() {
        return mDateEnd;
    }

    @Override
    public void startNewActivity(int requestCode, Object other) {
    }

    @Override
    public void startNewActivityForResult(Object params) {
    }

    @Override
    public void showTips(String tips) {
        showToast(tips);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }
}
