/*
 * Lets the user review and edit the stock-count lines for one warehouse, then hands them back to
 * the screen that opened it. onCreate reads the goods payload (from the intent, or else from a
 * one-shot static hand-off), the warehouse id, an optional detail being edited and the stock-check
 * bill, and builds a presenter that owns the detail list shown by the adapter. Once the view is
 * built, a stock request goes out, and the presenter reports back through onUpdateGoodsStockSuc or
 * onUdateGoodsStockFail. Confirming stores the list in a static holder and returns RESULT_OK. The
 * delete, duplicate and production-date dialogs are kept in fields so only one of each is open at
 * a time, and all of them are dismissed on destroy.
 */
package com.calnoren.saas.mvp.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ModifyInventoryDetailActivity
 * @Description: 修改盘点商品详情
 */

public class ModifyInventoryDetailActivity extends BaseActivity implements ModifyInventoryDetailContract.View {
    /**
     * Intent extra keys. KEY_DETAIL_LIST and KEY_DEL_DETAIL_LIST go into the result intent, and
     * the others travel in the launching intent.
     */
    private static final String KEY_GOODS = "KEY_GOODS";
    public static final String KEY_MODIFY_DETAIL = "KEY_MODIFY_DETAIL";
    public static final String KEY_DEL_DETAIL_LIST = "KEY_DEL_DETAIL_LIST";
    public static final String KEY_ADDED_DETAIL_LIST = "KEY_ADDED_DETAIL_LIST";
    private static final String KEY_WAREHOUSE = "KEY_WAREHOUSE";
    private static final String KEY_FROM_STARTINVENTORY = "KEY_FROM_STARTINVENTORY";
    public static final String KEY_DETAIL_LIST = "KEY_DETAIL_LIST";
    public static final String KEY_STOCK_CHECK_BILL = "KEY_STOCK_CHECK_BILL";

    private TextView mOkBtn;
    private ModifyInventoryAdapter modifyInventoryAdapter;
    private ModifyInventoryDetailContract.PresenterInterface mPresenter;
    /**
     * Each dialog is kept so that a second request while it is showing is ignored, and so that
     * onDestroy can dismiss it.
     */
    private AlertDialog mDeleteDialog = null;
    private AlertDialog mDuplicateDialog = null;//编辑商品 之前已编辑过过 重复添加的列表 提示框
    private AlertDialog mProductDateDialog = null;// 选择生产日期的 列表


    /**
     * Meathod:getIntent
     * Description:编辑库存商品的 Intent，warehouseId 为 null 时返回 null
     *
     * @param context
     * @param goods
     * @param warehouseId
     * @param addedDetailList
     * @param stockCheckBill
     * @return Intent
     */
    public static Intent getIntent(Context context, String goods, Long warehouseId, ArrayList<String> addedDetailList, StockCheckBill stockCheckBill) {
        if (warehouseId == null) {
            return null;
        }
        // The goods string goes under KEY_GOODS. When it is empty, onCreate falls back to
        // DataValue.jsonString instead.
        Intent intent = new Intent(context, ModifyInventoryDetailActivity.class);
        intent.putExtra(KEY_WAREHOUSE, warehouseId);
        intent.putExtra(KEY_GOODS, goods);
        intent.putExtra(KEY_STOCK_CHECK_BILL, stockCheckBill);
        intent.putExtra(KEY_ADDED_DETAIL_LIST, addedDetailList);
        return intent;
    }


    /**
     * Launch intent for editing one existing line. No goods string is passed, so onCreate takes
     * the goods from DataValue.jsonString. The warehouse id is not checked here, but onCreate
     * finishes the screen if it is null.
     */
    public static Intent getIntent(Context context, Long warehouseId, InventoryBillDetail detail, ArrayList<String> addedDetailList, StockCheckBill stockCheckBill) {
        Intent intent = new Intent(context, ModifyInventoryDetailActivity.class);
        intent.putExtra(KEY_WAREHOUSE, warehouseId);
        intent.putExtra(KEY_ADDED_DETAIL_LIST, addedDetailList);
        intent.putExtra(KEY_MODIFY_DETAIL, detail);//这个就是编辑之前的详情
        intent.putExtra(KEY_STOCK_CHECK_BILL, stockCheckBill);
        intent.putExtra(KEY_FROM_STARTINVENTORY, false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("盘点库存");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.modify_inventory_detail_layout);

        Intent mIntent = this.getIntent();
        if (mIntent == null) {
            finish();
            return;
        }
        //判断是不是编辑盘点商品
        String goods = mIntent.getStringExtra(KEY_GOODS);
        // An empty extra means the goods came through the static DataValue.jsonString. It is
        // cleared right after reading, so a later launch cannot pick up the same payload.
        if (StringUtils.isEmpty(goods)) {//不是编辑商品
            goods = DataValue.jsonString;
            DataValue.jsonString = null;
        }

        // The screen closes without a result when either the warehouse id or the stock-check bill
        // is missing from the intent.
        Long warehouseId = (Long) mIntent.getSerializableExtra(KEY_WAREHOUSE);
        if (warehouseId == null) {
            finish();
            return;
        }
        InventoryBillDetail detail = (InventoryBillDetail) mIntent.getSerializableExtra(KEY_MODIFY_DETAIL);
        ArrayList<String> addedDetailList = (ArrayList<String>) mIntent.getSerializableExtra(KEY_ADDED_DETAIL_LIST);
        StockCheckBill stockCheckBill = (StockCheckBill) mIntent.getSerializableExtra(KEY_STOCK_CHECK_BILL);
        if (stockCheckBill == null) {
            finish();
            return;
        }
        //初始化presenter
        mPresenter = new ModifyInventorPresenter(this, goods, warehouseId, addedDetailList, stockCheckBill);

        // Only the edit-launch intent carries KEY_MODIFY_DETAIL, and it is handed to the presenter
        // before initView builds the adapter.
        if (detail != null) {//编辑某个商品
            mPresenter.setModifyInventoryDetail(detail);
        }

        initView();
    }

    private void initView() {
        TextView mTitleTxt = findViewById(R.id.navbar_title_text);
        TextView mBackBtn = findViewById(R.id.navbar_back_btn);
        mOkBtn = findViewById(R.id.okBtn);
        RecyclerView lvInventoryGoods = findViewById(R.id.lv_inventory_goods);

        mTitleTxt.setText(R.string.inventory_stock_title);
        lvInventoryGoods.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // The adapter gets the presenter's list together with the presenter itself, so row actions
        // such as delete or production-date selection can call back into it.
        modifyInventoryAdapter = new ModifyInventoryAdapter(this, mPresenter.isShowStockNum(), mPresenter.getmInventoryBillDetailList(), mPresenter);
        lvInventoryGoods.setAdapter(modifyInventoryAdapter);


        // The OK label carries the line count; for example, three lines fill the ok_with_num
        // string with "3".
        mOkBtn.setText(getResources().getString(R.string.ok_with_num, String.valueOf(mPresenter.getmInventoryBillDetailList().size())));
        mOkBtn.setOnClickListener(mOKBtnListener);
        mBackBtn.setOnClickListener(mOnBackListener);
        updateGoodsStock();
    }

    private void updateGoodsStock() {
        // OK is disabled when there is no network and again when the stock request fails; nothing
        // in this class enables it again.
        if (!Utils.checkNetWork(ModifyInventoryDetailActivity.this)) {// 检测网络
            showToast(R.string.msg_net_iserr);
            mOkBtn.setEnabled(false);
            return;
        }
        showProgressDialog();
        mPresenter.requestGoodsStock();
    }

    private View.OnClickListener mOKBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moving focus onto the button takes it away from any row input before onOkBtnClick
            // reads the list.
            v.setFocusable(true);
            v.requestFocusFromTouch();
            // A false return keeps the screen open with no result set.
            if (mPresenter.onOkBtnClick()) {
                //编辑 或者 添加完 商品保存
                DataValue.inventoryBillList = mPresenter.getmInventoryBillDetailList();
                //详情列表通过 DataValue 传递，这里只回传空列表
                Intent intent = new Intent();
                ArrayList<InventoryBillDetail> emptyList = new ArrayList<>();
                intent.putExtra(KEY_DETAIL_LIST, emptyList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };


    private View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back finishes without setting a result, so the caller sees RESULT_CANCELED and
            // nothing is stored in DataValue.
            finish();
        }
    };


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

    @Override
    public void onUpdateGoodsStockSuc() {
        // notifyDataSetChanged redraws every row with the stock figures the presenter has filled
        // in.
        dismissProgressDialog();
        if (modifyInventoryAdapter != null) {
            modifyInventoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUdateGoodsStockFail(String info) {
        dismissProgressDialog();
        // An empty message falls back to the generic network error text.
        if (StringUtils.isEmpty(info)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(info);//提示后台返回的消息
        }
        mOkBtn.setEnabled(false);
    }

    /**
     * Meathod:showDeleteItemDialog
     * Description:显示是否删除某条商品的提示框
     *
     * @param position
     */
    @Override
    public void showDeleteItemDialog(final int position) {
        // The click handler reads the row before removing it through the adapter, so the removed
        // detail can still be returned to the caller.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            return;
        }

        mDeleteDialog = DialogUtils.showDeleteGoodDialog(ModifyInventoryDetailActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0 && position <= mPresenter.getmInventoryBillDetailList().size()) {
                    InventoryBillDetail delDetail = mPresenter.getmInventoryBillDetailList().get(position);
                    modifyInventoryAdapter.removeData(position);
                    modifyInventoryAdapter.notifyDataSetChanged();
                    // Removing the last line closes the screen. In modify mode the removed detail
                    // is returned under KEY_DEL_DETAIL_LIST with RESULT_OK; otherwise the screen
                    // finishes with no result.
                    if (mPresenter.getmInventoryBillDetailList().size() <= 0) {
                        if (mPresenter.isModify()) {
                            //如果是已经 添加好了的盘点单 点击了下 编辑
                            Intent intent = new Intent();
                            intent.putExtra(KEY_DEL_DETAIL_LIST, delDetail);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        // With lines left, the count on OK is refreshed; for example, deleting one
                        // of three lines shows 2.
                        mOkBtn.setText(getResources().getString(R.string.ok_with_num, String.valueOf(mPresenter.getmInventoryBillDetailList().size())));
                    }
                    mDeleteDialog.dismiss();

                }
            }
        });

        // The dialog is shown only while the activity is not finishing.
        if (mDeleteDialog != null && !this.isFinishing()) {
            mDeleteDialog.show();
            DialogUtils.setDilogHeight(ModifyInventoryDetailActivity.this, mDeleteDialog, 0.29f);
        }
    }


    /**
     * @param duplicateList 重复添加的商品
     * @Description:展示重复添加商品的列表
     */
    @Override
    public void showDuplicateDialog(HashMap<Integer, InventoryBillDetail> duplicateList) {
        if (mDuplicateDialog != null && mDuplicateDialog.isShowing()) {
            return;
        }
        // The duplicate dialog gets no click callback, so nothing in the list changes from it.
        mDuplicateDialog = DialogUtils.getDuplicateGoodsDialog(this, duplicateList);
        if (mDuplicateDialog != null && !this.isFinishing()) {
            mDuplicateDialog.show();
            DialogUtils.setDilogHeight(this, mDuplicateDialog, 0.5f);
        }
    }


    /**
     * @param pos
     * @param stockInfoList
     * @Description: 展示生产日期 列表。
     */
    @Override
    public void showProductListDialog(final InventoryBillDetail detail, final int pos, final List<StockInfo> stockInfoList) {

        if (mProductDateDialog != null && mProductDateDialog.isShowing()) {
            return;
        }

        // Picking a stock row copies its production date and quantity into the given detail and
        // redraws only the row at pos.
        mProductDateDialog = DialogUtils.getProductDateGoodsDialog(this, stockInfoList, mPresenter.isShowStockNum(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position >= 0 && position < stockInfoList.size()) {

                    StockInfo stockInfo = stockInfoList.get(position);
                    if (stockInfo != null) {

                        // The row text is compared with the resource string, so the match follows
                        // the app's current language.
                        if (getString(R.string.lable_productdate_item).equals(stockInfo.getDisplayProductionDate())) {
                            //无生产日期
                            detail.setProductionDate("1970-01-01");
                            detail.setProductionDateInputStr(stockInfo.getDisplayProductionDate());//这里用 ‘无生产日期’
                        } else {
                            // For a dated row, the stored date and the text shown for input come
                            // from two different display fields of StockInfo.
                            detail.setProductionDate(stockInfo.getDisplayProductionDate());
                            detail.setProductionDateInputStr(stockInfo.getDisplayProductionDate2());
                        }

                        detail.setProductQuantity(stockInfo.getQuantity());
                        modifyInventoryAdapter.notifyItemChanged(pos);

                    }
                }

                // Any tap closes the dialog, even one whose position falls outside the list.
                mProductDateDialog.dismiss();
            }
        });

        if (mProductDateDialog != null && !this.isFinishing()) {
            mProductDateDialog.show();
            DialogUtils.setDilogHeight(this, mProductDateDialog, 0.5f);
        }
    }

    @Override
    public void startNewActivity(int position, Object data) {

    }

    @Override
    public void updateOkButTxt(int counts) {
        // A count of zero shows the plain confirm text with no number.
        if (counts > 0) {
            mOkBtn.setText(getResources().getString(R.string.ok_with_num, String.valueOf(counts)));
        } else {
            mOkBtn.setText(getResources().getString(R.string.text_sure));
        }
    }

    @Override
    public void startNewActivityForResult(Object data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialogs here keeps them from outliving the activity's window.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        if (mDuplicateDialog != null && mDuplicateDialog.isShowing()) {
            mDuplicateDialog.dismiss();
        }
        if (mProductDateDialog != null && mProductDateDialog.isShowing()) {
            mProductDateDialog.dismiss();
        }
    }
}
