/*
 * Lets the user pick one loan bill of a customer. onCreate reads consumerId from the intent and
 * posts it to the server. The response is parsed with Gson into mLoanBills, and showLoanBills
 * turns each bill into a list line. Tapping a row returns that bill under the "loanBill" extra
 * with RESULT_OK and closes the screen. The click handler and the display share mLoanBills, so
 * each row position matches the list index.
 */
package com.calnoren.saas.mvp.billBack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

/**
 * 选择借货单: 列出客户的借货单, 选中后返回 "loanBill"(LoanBillBean)
 */
public class ChooseLoanBillActivity extends BaseActivity {

    private ListView mListView;
    private TextView mEmptyView;
    /**
     * This final list is cleared and refilled instead of replaced, so the click listener set in
     * onCreate always reads the current bills.
     */
    private final List<LoanBillBean> mLoanBills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_loan_bill);
        setNavTitle("选择借货单");
        setmNameForMobclickAgent(getNavTitle());
        mListView = findViewById(R.id.lv_list);
        mEmptyView = findViewById(R.id.tv_no_data);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The row position indexes mLoanBills directly; this holds because the adapter is
                // built from this list, in the same order.
                data.putExtra("loanBill", mLoanBills.get(position));
                setResult(Activity.RESULT_OK, data);
                finishThis();
            }
        });
        // A missing consumerId defaults to 0, which is still sent to the server.
        requestLoanBills(getIntent().getLongExtra("consumerId", 0));
    }

    private void requestLoanBills(long consumerId) {
        showProgressDialog();
        // A TreeMap keeps the request parameters sorted by key.
        Map<String, String> params = new TreeMap<>();
        params.put("consumerId", String.valueOf(consumerId));
        HttpUtils.post(Api.ACTION.getCustomLoanBillList, params, new MainCallBack(this) {
            @Override
            public void onError(Call call, Exception e) {
                // The progress dialog is dismissed on both the error and the response path, so it
                // does not stay on screen.
                dismissProgressDialog();
                showToast(R.string.msg_net_iserr);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                dismissProgressDialog();
                if (rsp == null || !rsp.isResult()) {
                    // Falls back to the generic network message when the response is null or has
                    // no info text.
                    showToast(rsp == null || StringUtils.isEmpty(rsp.getInfo()) ? getString(R.string.msg_net_iserr) : rsp.getInfo());
                    return;
                }
                // Clearing happens only after a successful response, so the list is replaced only
                // by new server data.
                mLoanBills.clear();
                if (rsp.getRetData() != null) {
                    // retData is turned into a string and parsed as a JSON array of LoanBillBean.
                    // A null retData or a null parse result leaves the list empty, which shows the
                    // empty view.
                    List<LoanBillBean> list = new Gson().fromJson(rsp.getRetData().toString(),
                            new TypeToken<List<LoanBillBean>>() {
                            }.getType());
                    if (list != null) {
                        mLoanBills.addAll(list);
                    }
                }
                showLoanBills();
            }
        });
    }

    private void showLoanBills() {
        // lastLoanBillId defaults to 0 when the caller did not pass it, and is used to tag the
        // matching bill.
        long lastLoanBillId = getIntent().getLongExtra("lastLoanBillId", 0);
        List<String> items = new ArrayList<>();
        for (LoanBillBean bill : mLoanBills) {
            StringBuilder sb = new StringBuilder(bill.getOrderNo() == null ? "" : bill.getOrderNo());
            // getBillId is a Long compared with a long, so it is unboxed; the null check before it
            // avoids a NullPointerException. A bill with order number "A1" whose id matches
            // becomes "A1(当前)".
            if (bill.getBillId() != null && bill.getBillId() == lastLoanBillId) {
                sb.append("(当前)");
            }
            // The work time and the expected return date each go on their own line, and only when
            // non-empty; the date is formatted through the ph_loan_repay_date string resource.
            if (StringUtils.isNotEmpty(bill.getWorkTime())) {
                sb.append("\n").append(bill.getWorkTime());
            }
            if (StringUtils.isNotEmpty(bill.getExpectBackDate())) {
                sb.append("\n").append(getString(R.string.ph_loan_repay_date, bill.getExpectBackDate()));
            }
            items.add(sb.toString());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        // The empty view shows only when there are no rows.
        mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
