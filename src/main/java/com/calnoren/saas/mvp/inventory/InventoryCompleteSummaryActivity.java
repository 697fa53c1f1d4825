/*
 * Shows a submitted stock-check bill: header fields, the detail list with a count footer, and a
 * print action in the title bar. onCreate reads the bill id from the intent and creates the
 * presenter, which fetches the bill and calls back initView on success. On failure,
 * showGetBillInfoFail shows a toast and closes the screen. The print button builds an
 * InventoryPrintManager once and reuses it; onStop stops it, and the Bluetooth-enable result
 * either shows progress or closes the screen.
 */
package com.calnoren.saas.mvp.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.inventory.model.InventoryPrintManager;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.right.RightManger;

/**
 * Description ：
 * <ul>
 * <li>盘点单 总列表，已提交的盘点单 </li>
 * </ul>
 */
public class InventoryCompleteSummaryActivity extends BaseActivity implements InventoryCompleteBillContract.View {
    private InventoryCompleteBillPresenter mPresenter;
    private  InventoryPrintManager mInventoryPrintManager;
    private TextView mWarehouseTxt;
    private TextView mBackBtn;
    private TextView mWorkOprName;
    private TextView mApproveTxt;
    private TextView mBillNoTxt;
    private TextView mTimeTxt;
    private TextView mConnectBillNoTxt;
    private ListView mListView;
    /**
     * Kept so a later initView call can remove the old footer before adding a new one.
     */
    View footView = null;
    private static final String KEY_BILL_ID = "KEY_BILL_ID";

    /**
     * The id is stored as a boxed Long under KEY_BILL_ID and read back in onCreate with
     * getLongExtra.
     */
    public static Intent getInventoryFormBillSummaryActivityIntent(Context context,Long billId ) {
        Intent intent = new Intent(context, InventoryCompleteSummaryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BILL_ID, billId);
        intent.putExtras(bundle);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.inventory_complete_summer_activity);
        setmNameForMobclickAgent("盘点单详情");
        super.onCreate(savedInstanceState);
        TextView titleTxt = (TextView) findViewById(R.id.navbar_title_text);
        mBackBtn = (TextView) findViewById(R.id.navbar_back_btn);
        mWarehouseTxt = (TextView) findViewById(R.id.wareHouseNameTxt);
        mTimeTxt = (TextView) findViewById(R.id.time_txt);
        mWorkOprName = (TextView) findViewById(R.id.workProName);
        mApproveTxt = (TextView) findViewById(R.id.approveName);
        mBillNoTxt = (TextView) findViewById(R.id.billNumTxt);
        mConnectBillNoTxt = (TextView) findViewById(R.id.connectBillNumTxt);
        mListView = (ListView) findViewById(R.id.list);
        // The print button is wired before the bill loads; its listener does nothing while no
        // presenter exists.
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(mRightMoreListener);
        titleTxt.setText(R.string.inventory_bill);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra yields -1, so billId is never null here; with -1 no presenter is created
        // and no request is made.
        Long billId = intent.getLongExtra(KEY_BILL_ID, -1);
        if (billId != null && billId != -1) {
            mPresenter = new InventoryCompleteBillPresenter(this, billId);
        }
    }

    @Override
    public void initView() {
        // Called by the presenter after a successful load, so the bill and detail list are filled
        // by now.
        StockCheckBill bill = mPresenter.getStockCheckBill();
        if(bill==null){
            return;
        }
        rightMore.setBackgroundResource(R.drawable.print_title);
        rightMore.setOnClickListener(mRightMoreListener);
        mWarehouseTxt.setText(bill.getWarehouseName());
        // The work time passes through two Utils conversions, ending in the "yyyy-MM-dd" pattern
        // shown in the time field.
        String codeDate = Utils.parseDate(Utils.parseDateFormat(bill.getWorkTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
        codeDate = Utils.parseDate(codeDate,"yyyy-MM-dd");
        mBackBtn.setOnClickListener(mOnBackListener);
        mTimeTxt.setText(codeDate);
        mWorkOprName.setText(bill.getWorkOperName());
        mApproveTxt.setText(bill.getApproveOperName());
        mBillNoTxt.setText(bill.getBillNo());
        mConnectBillNoTxt.setText( bill.getStockAdjustBillNo());
        // The adapter gets the presenter's own list and the stock flag as computed at this moment.
        InventoryCompleteBillAdapter adapter = new InventoryCompleteBillAdapter(this, mPresenter.isShowStockNum(), mPresenter.getDetailList());
        mListView.setAdapter(adapter);
        // A footer is added only when there are details; any earlier footer is removed first so
        // repeated calls don't stack them.
        if (mPresenter.getDetailList() != null && mPresenter.getDetailList().size() > 0) {
            if (mListView.getFooterViewsCount() > 0 && footView != null) {
                mListView.removeFooterView(footView);
            }
            footView =  LayoutInflater.from(this).inflate(R.layout.inventory_footer_view,null,false);
            TextView txtView = (TextView)footView.findViewById(R.id.sum_txt);
            // Example: 5 detail rows put "5" into the inventory_complete_data text.
            txtView.setText(getResources().getString(R.string.inventory_complete_data,String.valueOf(mPresenter.getDetailList().size())));
            mListView.addFooterView(footView);
        }
    }

    @Override
    public void showGetBillInfoFail(String info) {
        // An empty message, as from a null response or parse failure, falls back to the generic
        // network-error text; the screen closes either way.
        if (StringUtils.isEmpty(info)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(info);
        }
        finish();
    }

    //实现顶栏 返回事件
    private View.OnClickListener mOnBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // 打印 事件
    private View.OnClickListener mRightMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No presenter exists when the intent had no valid bill id.
            if (mPresenter == null) {
                return;
            }
            if (RightManger.getInstance(InventoryCompleteSummaryActivity.this).hasInventoryPrintRight()) {
                // Built on the first permitted click with the bill and stock flag as they are
                // then, and reused for later clicks.
                if(mInventoryPrintManager == null){
                    mInventoryPrintManager = new InventoryPrintManager(InventoryCompleteSummaryActivity.this, mPresenter.getStockCheckBill(), mPresenter.isShowStockNum());
                }
                mInventoryPrintManager.startPrint();
            } else {
                showToast(R.string.no_print_inventory_right);
            }
        }
    };


    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showTips(String toastTips) {

    }

    @Override
    public void startNewActivity(int desIntent, Object params) {

    }

    @Override
    public void startNewActivityForResult(Object params) {

    }

    //请求码 REQUEST_ENABLE_BT 的回调：成功时显示进度条，否则关闭页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth-enable request is handled: on success a progress dialog shows,
        // otherwise the screen closes.
        if (requestCode == PrintSettingManager.REQUEST_ENABLE_BT){
            if(resultCode == RESULT_OK) {
                showProgressDialog();
            }else {
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInventoryPrintManager != null){
            // Stops any print work when the screen is no longer visible.
            mInventoryPrintManager.stop();
        }
    }
}
