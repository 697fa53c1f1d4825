/*
 * Shows the goods lent out on one loan bill so the user can pick which ones are being returned,
 * then hands the picked goods to AddBackGoodsActivity. Bill, warehouse and customer ids from the
 * launching Intent go to ChooseLoanGoodsPresenter in initData. The search box, search button,
 * check-all box and initial barcode all ask the presenter for goods, and the presenter answers
 * through the IChooseLoanGoodsView callbacks that switch between list and empty view and refresh
 * counts. Confirm turns the selection into Goods, places it in DataValue.GOODS_LIST and waits for
 * a submit result before closing too.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sum.adapter.RecyclerAdapter;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.addgoods.backGoods.AddBackGoodsActivity;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.view.CommonVerticalSpaceDecoration;
import com.calnoren.saas.view.EditTextWithDelay;

import java.util.List;

/**
 * @ClassName: ChooseLoanGoodsActivity
 * @Description: 选择借货明细
 **/
public class ChooseLoanGoodsActivity extends IMVPBaseActivity<IChooseLoanGoodsView, ChooseLoanGoodsPresenter>
        implements IChooseLoanGoodsView {
    @BindView(R.id.search_input)
    EditTextWithDelay searchEdit;
    @BindView(R.id.clear_img)
    ImageView mClearView;
    @BindView(R.id.loan_bill_info_txt)
    TextView mLoanBillTxt;
    @BindView(R.id.goods_list_view)
    RecyclerView mGoodsView;
    @BindView(R.id.check_all_radio)
    CheckBox mCheckAllRadio;
    @BindView(R.id.action_confirm_txt)
    TextView mConfirmTxt;
    @BindView(R.id.pub_empty_view)
    PubEmptyView mEmptyView;

    RecyclerAdapter mAdapter;

    @Override
    protected ChooseLoanGoodsPresenter createPresenter() {
        return new ChooseLoanGoodsPresenter();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        setmNameForMobclickAgent("选择借货明细");
        // getLongExtra returns a primitive long that is boxed into Long, so an absent extra
        // arrives as -1, never null.
        Long warehouseId = getIntent().getLongExtra("WAREHOUSE_ID", -1);
        Long billId = getIntent().getLongExtra("billId", -1);
        Long customerId = getIntent().getLongExtra("CUSTOMER_ID", -1);
        // The presenter keeps these ids; onConfirmClick reads the warehouse and customer back
        // through its getters.
        mPresenter.initParams(warehouseId, billId, customerId);
    }

    @OnClick(R.id.navbar_back_btn)
    void onBackClick() {
        finishThis();
    }

    @OnClick(R.id.clear_img)
    void onClearClick() {
        // Only empties the text; unlike the search button it issues no request of its own.
        searchEdit.setText("");
    }

    @OnClick(R.id.action_confirm_txt)
    void onConfirmClick() {
        // A null or empty selection stops here with a toast, so AddBackGoodsActivity is never
        // opened without goods.
        List<Goods> goods = mPresenter.transformLoanBillGoods2Goods();
        if (goods == null || goods.isEmpty()) {
            showToast("请先选择商品");
            return;
        }

        Intent intent = new Intent(this.mContext, AddBackGoodsActivity.class);
        intent.putExtra("OPEN_ADDGOODS_TYPE", "OPEN_ADDGOODS_FROM_click_one");
        intent.putExtra("CURENT_CUSTOMER_ID", mPresenter.getCustomerId());
        intent.putExtra("curent_wroehose_id", mPresenter.getWarehouseId());

        //商品列表
        DataValue.GOODS_LIST = Utils.deepCopy(goods);
        // The goods travel through the static DataValue.GOODS_LIST assigned just above, not as an
        // Intent extra, so it must be set before this launch; request code 257 is the one
        // onActivityResult checks.
        this.startActivityForResult(intent, 257);
    }

    @OnClick(R.id.search_btn)
    void onSearchClick() {
        String keyword = searchEdit.getText().toString();
        mPresenter.requestGoods(keyword);
    }

    @OnClick(R.id.check_all_radio)
    void onCheckedChange() {
        boolean checked = mCheckAllRadio.isChecked();
        // By the time this click handler runs the CheckBox has already toggled, so checked is the
        // new state the presenter applies to every row.
        mPresenter.performanceCheckAll(checked);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_choose_loan_goods;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only GOODS_SUBMIT_RESULTCODE for request 257 closes this screen as well. Any other
        // result returns here so the selection can be changed.
        if (requestCode == 257 && resultCode == Constants.GOODS_SUBMIT_RESULTCODE) {
            finish();
        }
    }

    @Override
    protected void initRight() {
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
    public void showTips(String msg) {
        showToast(msg);
    }

    @Override
    public void updateList(List<RecyclerDataHolder> list) {
        // Re-enables check-all and confirm, which showEmptyView disables, so every non-empty
        // result restores them.
        mEmptyView.setVisibility(View.GONE);
        mGoodsView.setVisibility(View.VISIBLE);
        mCheckAllRadio.setEnabled(true);
        mConfirmTxt.setEnabled(true);
        mAdapter.setDataHolders(list);
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mGoodsView.setVisibility(View.GONE);
        mCheckAllRadio.setEnabled(false);
        mConfirmTxt.setEnabled(false);
    }

    @Override
    public void notifyDataChange() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAllChecked(boolean check) {
        mCheckAllRadio.setChecked(check);
    }

    @Override
    public void updateSelectedCount(int count) {
        // The confirm label carries the count, e.g. 3 selected rows give the confirm_with_count
        // text filled with 3; initViewData starts it at 0.
        mConfirmTxt.setText(getString(R.string.confirm_with_count, count));
    }

    @Override
    public void startNewActivity(int index, Object object) {

    }

    @Override
    public void startNewActivityForResult(Object object) {

    }

    @Override
    public void initView() {
        // Text changes are reported only after the 1000 ms delay; mAdapter is created here, so
        // updateList and notifyDataChange depend on initView having run first.
        searchEdit.initDelaySearch(1000, new SearchTxtChangeWatcher());
        mAdapter = new RecyclerAdapter();
        mGoodsView.setAdapter(mAdapter);
        mGoodsView.setLayoutManager(new LinearLayoutManager(this));
        mGoodsView.addItemDecoration(new CommonVerticalSpaceDecoration(0,
                getResources().getDimensionPixelSize(R.dimen.height_1_2_dp)));
    }

    @Override
    protected void initViewData() {
        String skuBarcode = getIntent().getStringExtra("EXTRA_DATA");
        String billNum = getIntent().getStringExtra("BILL_NUM");
        String repayDate = getIntent().getStringExtra("repay_date");

        // The repay date is appended only when present, so a bill without one shows just its
        // number.
        String loanBillInfo = getString(R.string.ph_loan_bill_num, billNum);
        if (StringUtils.isNotEmpty(repayDate)) {
            loanBillInfo += getString(R.string.ph_loan_repay_date, repayDate);
        }
        mLoanBillTxt.setText(loanBillInfo);

        updateSelectedCount(0);
        // A barcode passed in is shown in the search box and removeTask is called right after
        // setText; the request for it is then made explicitly below.
        if (StringUtils.isNotEmpty(skuBarcode)) {
            searchEdit.setText(skuBarcode);
            searchEdit.removeTask();
        }
        // Runs even when no barcode was passed, so the screen starts by loading goods with a null
        // or empty keyword.
        mPresenter.requestGoods(skuBarcode);
    }

    /**
     * Each delayed text change first cancels the earlier request through the presenter, then asks
     * again with the new content.
     */
    class SearchTxtChangeWatcher implements EditTextWithDelay.DelayChangeTextListener {

        @Override
        public void onDelayTextChange(String content) {
            mPresenter.cancelRequest();
            mPresenter.requestGoods(content);
        }
    }
}
