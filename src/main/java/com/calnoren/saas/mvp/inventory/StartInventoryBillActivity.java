/*
 * Starts a stock count. The user picks a warehouse, starts the count on the server, then selects
 * goods and moves on to the bill summary. The presenter keeps the chosen warehouse and, after a
 * successful start request, the stock-check bill. onStartInventorySuc then opens goods selection
 * for a result with both, and onActivityResult turns any result into the summary screen before
 * closing this one. Starting needs a network connection and the start-and-keep right; a missing
 * warehouse is reported through the presenter.
 */
package com.calnoren.saas.mvp.inventory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.ui.SelectGoodsActivity;

import java.util.ArrayList;
import java.util.List;

public class StartInventoryBillActivity extends BaseActivity implements StartInventoryBillContract.View {

    private StartInventoryBillPresenter mPresenter;
    private TextView mWareHouseContentView;//仓库名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("盘点单");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_bill_start);
        mPresenter = new StartInventoryBillPresenter(StartInventoryBillActivity.this);
        initView();
    }

    private void startSelectGoodsActivity() {
        Intent intent = new Intent(StartInventoryBillActivity.this, SelectGoodsActivity.class);
        // The extras are keyed by plain strings. The bill key has the same value as
        // ModifyInventoryDetailActivity.KEY_STOCK_CHECK_BILL.
        intent.putExtra("billType", Constants.BillType.INVENTORY.getValue());
        if (mPresenter.getWareHouse() != null) {
            intent.putExtra("warehouseId", mPresenter.getWareHouse().getId());
        }
        intent.putExtra("KEY_STOCK_CHECK_BILL", mPresenter.getStockCheckBill());
        // Request code 1003 is matched in onActivityResult.
        StartInventoryBillActivity.this.startActivityForResult(intent, 1003);
    }

    private void initView() {
        TextView mTitleTextView = findViewById(R.id.navbar_title_text);
        TextView mBackBtn = findViewById(R.id.navbar_back_btn);
        View mInventoryItem = findViewById(R.id.inventory_item);
        mWareHouseContentView = findViewById(R.id.item_content);
        TextView mStartInventoryBtn = findViewById(R.id.start_inventory);
        mWareHouseContentView.setHint(R.string.msg_salebill_error2);
        mTitleTextView.setText(R.string.inventory_bill);
        mStartInventoryBtn.setOnClickListener(mStartInventoryListener);
        mInventoryItem.setOnClickListener(mSelectWarehouseListener);
        mBackBtn.setOnClickListener(mOnBackListener);
    }

    private View.OnClickListener mStartInventoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network is checked before the permission, so a user who is offline sees the
            // network message first.
            if (!Utils.checkNetWork(StartInventoryBillActivity.this)) {
                showToast(R.string.msg_net_iserr3);
                return;
            }
            if (RightManger.getInstance(StartInventoryBillActivity.this).hasInventoryStartAndKeepRight()) {
                //开始盘点
                mPresenter.startInventory();
            } else {
                showToast(R.string.no_start_inventory_right);
            }
        }
    };

    private View.OnClickListener mSelectWarehouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectWarehouse();
        }
    };

    private View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Meathod:selectWarehouse
     * Description: 选择仓库
     */
    public void selectWarehouse() {
        // A new StoreService and dialog are built on every tap. The chosen warehouse goes to the
        // presenter, which updates the label through onSelectWarehouse.
        StoreService storeService = new StoreService(StartInventoryBillActivity.this, DaoSessionUtil.getDaoSession().getWarehouseDao());
        storeService.initSelectStoreDialog(1);
        storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {
            @Override
            public void getReturnObj(Warehouse storesummary) {
                mPresenter.setChooseWarehouse(storesummary);
            }
        });
        storeService.getStoreLocalData(Constants.BillType.INVENTORY.getValue());
        storeService.getStroeAlertDialog().show();
        // Button colours are set after show(), because an AlertDialog's buttons do not exist
        // before it is shown.
        storeService.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        storeService.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.titleback));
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
    public void onStartInventorySuc() {
        startSelectGoodsActivity();
    }

    @Override
    public void startNewActivity(int requestCode, Object object) {

    }

    @Override
    public void startNewActivityForResult(Object object) {

    }

    @Override
    public void onSelectWarehouse(String name) {
        mWareHouseContentView.setText(name);
    }

    @Override
    public void showTips(String tips) {

    }

    @Override
    public void onNoticeNoWareHouse() {
        showToast(R.string.msg_salebill_error2);
    }

    @Override
    public void onStartInventoryFail(String info) {
        if (StringUtils.isEmpty(info)) {
            showToast(R.string.msg_net_iserr3);
        } else {
            showToast(info);//提示后台返回的消息
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 for request 1003, with data present, carries goods. An empty or
        // missing list in the intent means it was passed through DataValue.inventoryBillList,
        // which is cleared after reading.
        if (data != null && 1003 == requestCode && resultCode == 1004) {
            List<InventoryBillDetail> detailList = (List<InventoryBillDetail>) data.getSerializableExtra("KEY_DETAIL_LIST");
            if (null == detailList || detailList.isEmpty()) {//通过静态变量传递过来
                detailList = DataValue.inventoryBillList;
                DataValue.inventoryBillList = null;

            }
            // Both branches open the summary with the warehouse and bill, then close this screen.
            // Any other result, including backing out of goods selection, passes a null list.
            Intent billIntent = InventoryBillActivity.getInventoryBillSummaryActivityIntent(StartInventoryBillActivity.this, mPresenter.getWareHouse(), mPresenter.getStockCheckBill(), (ArrayList<InventoryBillDetail>) detailList);
            StartInventoryBillActivity.this.startActivity(billIntent);
            finish();
        } else {
            //进入盘点单汇总界面
            Intent billIntent = InventoryBillActivity.getInventoryBillSummaryActivityIntent(StartInventoryBillActivity.this, this.mPresenter.getWareHouse(),  this.mPresenter.getStockCheckBill(), null);
            StartInventoryBillActivity.this.startActivity(billIntent);
            finish();
        }
    }
}
