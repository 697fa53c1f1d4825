/*
 * Screen for creating a return-goods bill against a loan bill, built on BaseChangeBillActivity's
 * bill editing. The user picks a consumer and warehouse, then a loan bill through
 * ChooseLoanBillActivity; onActivityResult stores it on saleBill, saves it and rebuilds the detail
 * list from the static DataValue.detailList. Adding goods, by button or scan, goes through
 * performanceAddGoods and is blocked until a loan bill is set. billApprove validates and numbers
 * the details, posts them to the back-bill approve action, and on a rejected reply reruns
 * preCheckStock to flag lines above current stock.
 */
package com.calnoren.saas.mvp.billBack;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import butterknife.OnClick;

import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.billBack.chooseGoods.ChooseLoanGoodsActivity;
import com.calnoren.saas.mvp.billLoan.BaseChangeBillActivity;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Description：新增还货单
 */

public class BackBillActivity extends BaseChangeBillActivity {

    /**
     * Assigned from the chooser result; the rest of the screen reads the loan bill id, number and
     * expected back time from saleBill instead.
     */
    private LoanBillBean loanBillBean;

    @Override
    protected int getBillType() {
        return Constants.BillType.BACK_BILL.getValue();
    }

    @Override
    protected void onCreate() {
        setNavTitle(R.string.text_back_bill);
        setmNameForMobclickAgent(getNavTitle());
        tvCK.setText("还货仓:");
        tv_tag3_tip.setText("借货单:");

        // Opens the chooser only when the bill is editable and both consumer and warehouse are
        // chosen, because the chooser is given the consumerId along with the current loan bill id.
        tv_tag3_name.setOnClickListener(v -> {
            if(!isSupportModify){
                return;
            }
            if(getConsumerId() == 0){
                showToast(R.string.msg_salebill_error1);
                return;
            }
            if(getWarehouseId() == 0){
                showToast(R.string.msg_salebill_error2);
                return;
            }
            Intent intent = new Intent(this, ChooseLoanBillActivity.class);
            intent.putExtra("consumerId", getConsumerId());
            intent.putExtra("lastLoanBillId", saleBill.getLoanBillId());
            startActivityForResult(intent, 1001);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned loan bill replaces saleBill's loan-bill id, number and expected back time and
        // is saved at once. On any RESULT_OK for this request, even with no loan bill, the detail
        // list is cleared and refilled from DataValue.detailList.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            LoanBillBean loanBill = (LoanBillBean) data.getSerializableExtra("loanBill");
            if(loanBill != null){
            	loanBillBean = loanBill;
                tv_tag3_name.setText(loanBill.getOrderNo());
                saleBill.setLoanBillId(loanBill.getBillId());
                saleBill.setLoanBillNo(loanBill.getOrderNo());
                saleBill.setExpectBackTime(loanBill.getExpectBackDate());
                insertOrReplaceSaleBill();
            }
            doClearList();
            List<SaleBillDetail> detailList = DataValue.detailList;
            if(detailList != null && !detailList.isEmpty()){
                for (SaleBillDetail detail : detailList) {
                    doAddSaleBillDetail(detail);
                }
                refreshAfterAddGoods();
            }
            // Nulling the shared list after use keeps a later result from adding the same details
            // a second time.
            DataValue.detailList = null;
            initUnApproveDetailS();
        }
        // From here on only the consumer-change result is handled: request code 1001 with result
        // code 1002 and non-null data.
        if (data == null
                || 1001 != requestCode
                || 1002 != resultCode) {
            return;
        }

        // If the chooser asks to clear and a loan bill is already set, the change waits for
        // confirmation and then drops the details and the loan bill, since that loan bill was
        // picked for the previous consumer; with no loan bill the consumer changes at once.
        if (data.getBooleanExtra("needClear", false) && !TextUtils.isEmpty(saleBill.getLoanBillNo())) {
            DialogHelper.showDialog(mContext, "切换客户，清空单据？", new DialogChooseView.ClickListener() {
                @Override
                public void onClick(DialogChooseView mDialogChooseView) {
                    handleOnChangeConsumer(data);
                    doClearList();
                    clearLoanBillInfo();
                }
            });
        } else {
            handleOnChangeConsumer(data);
        }
    }

    /**
     * Leaves the loan bill id null and saves the bill, which is the state hasOrderBillNull reports
     * as no loan bill chosen.
     */
    private void clearLoanBillInfo() {
        tv_tag3_name.setText("");
        saleBill.setLoanBillId(null);
        saleBill.setLoanBillNo("");
        insertOrReplaceSaleBill();
    }

    @Override
    protected void updateBillInfo(SaleBill saleBill) {
        tv_tag3_name.setText(saleBill.getLoanBillNo());
    }

    @OnClick(R.id.b_add_goods)
    public void addGoods() {
    	String keyWord = goodsSearch.getText().toString();
        performanceAddGoods(keyWord);
    }

    /**
     * Shows a toast and returns true when no loan bill id is set; callers stop on true.
     */
    private boolean hasOrderBillNull(){
        if(saleBill.getLoanBillId() == null){
            showToast("请先选择借货单");
            return true;
        }
        return false;
    }

    @Override
    protected void searchGoodsByScan(String keyWord) {
        performanceAddGoods(keyWord);
    }

    /**
     * Shared by the add-goods button and scan search; the keyword goes as EXTRA_DATA, along with
     * the loan bill id, warehouse, consumer, loan bill number and expected back date taken from
     * saleBill.
     */
    private void performanceAddGoods(String keyWord) {
    	if (baseDataIsNull() || hasOrderBillNull()) {
            return;
        }
        Intent intent = new Intent(this, ChooseLoanGoodsActivity.class);

        intent.putExtra("billId", saleBill.getLoanBillId());
    	intent.putExtra("WAREHOUSE_ID", saleBill.getWarehouseId());
    	intent.putExtra("EXTRA_DATA", keyWord);
    
        intent.putExtra("CUSTOMER_ID", saleBill.getConsumerId());

        intent.putExtra("BILL_NUM", saleBill.getLoanBillNo());
        intent.putExtra("repay_date", saleBill.getExpectBackTime());
        startActivity(intent);
    }

    @Override
    protected void billApprove() {
        if (!Utils.checkNetWork(this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        saleBill.setDetails(Utils.deepCopy(listSaleBillDetails));
        if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            showToast("单据明细不能为空");
            return;
        }
        
        SaleBillDetail priceNone = BillService.isPriceNone(listSaleBillDetails);
        if (priceNone != null) {
        	showToast(getString(R.string.bill_details_pricenone, priceNone.getGoodsName()));
        	return;
        }

        // The limit 9.99999999999e9 equals 9,999,999,999.99, so a total of 10,000,000,000 is
        // refused.
        if (saleBill.getTotalAmount() > 9.99999999999e9) {
            showToast(com.calnoren.saas.R.string.msg_salebill_error6);
            return;
        }
        if (saleBill.getDetails() != null) {
            // Sequence numbers start at 1 and skip null entries, so details [A, null, B] get seq 1
            // and 2; a zero-amount line with no remark gets the add-product remark.
            int i = 1;
            for (SaleBillDetail detail : saleBill.getDetails()) {
                if (detail == null) {
                    continue;
                }
                detail.setSeq(i++);
                if (Utils.isZero(detail.getSubAmount()) && StringUtils.isEmpty(detail.getRemark())) {
                    detail.setRemark(getString(R.string.msg_add_product));
                }
            }
        }

        HttpUtils.post(Api.ACTION.backBillApprove, new AbstractResult(getBaseContext()) {
            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                String info = resultRsp.getInfo();
                // A rejected approval reruns preCheckStock so lines that now exceed stock are
                // marked; a successful one closes the screen.
                if(!resultRsp.isResult()) {
                    // 失败
                    showToast(info);
                    preCheckStock();
                } else {
                    showToast("审核成功");
                    finishThis();
                }
            }


            @Override
            public void onFailure(Call call, Exception e) {
                showToast(R.string.msg_request_iserr);
            }
        }, saleBill);
    }


        /**
         * Returns early for a missing or read-only bill or an empty list. When isNegativeStock
         * returns false for this bill type and warehouse, every over-stock flag is cleared without
         * a server call; otherwise stock is fetched for DataValue.UNAPPROVE_BILLDETAILS after
         * initUnApproveDetailS refreshes it.
         */
        @Override
    public void preCheckStock() {
        if (saleBill == null || !isSupportModify || listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            return;
        }
        boolean negativeStock = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());
        if (!negativeStock) {
            for (SaleBillDetail detail : listSaleBillDetails) {
                if (detail.isOverStock()) {
                    detail.setOverStock(false);
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // 转化后的单据明细
        initUnApproveDetailS();
        GoodsStockReq goodsStockReq = SaleBillService.getInstance().createGoodsStockReq(getWarehouseId() + "", DataValue.UNAPPROVE_BILLDETAILS, billType == Constants.BillType.ORDER.getValue());
        // A request with no goods leaves the existing flags as they are.
        if (goodsStockReq.getGoods().isEmpty()) {
            return;
        } else {
            CommonService.getInstance().getGoodsStock(new CommonHandler(billType) {

                @Override
                public void handleMessage(Message msg) {
                    // Only GETGOODSSTOCK_SUCCESS carries the stock list. Every message is removed
                    // after it is handled.
                    if (msg.what == CommonService.GETGOODSSTOCK_SUCCESS) {
                        List goodsStockList = (List) msg.obj;
                        if (goodsStockList == null || goodsStockList.isEmpty()) {
                            return;
                        }
                        Map<String, Double> goodsStockMap = SaleBillService.transStockToMap(goodsStockList);
                        Map<String, Double> detailQuanMap = SaleBillService.transSaleBillDetailToMap(listSaleBillDetails);

                        // Lines are matched to stock by goods id plus production date. Lines with
                        // no goods id or in REJECT state keep their flag, and a key absent from
                        // the stock reply clears the flag. Zero or null stock sets the flag;
                        // otherwise the line is over stock when stock is below the mapped quantity
                        // for its key, e.g. stock 3 against 5 marks it.
                        for (SaleBillDetail detail : listSaleBillDetails) {
                            if (null == detail.getGoodsId() || (null != detail.getGoodState() && detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue())) {
                                continue;
                            }
                            String key = SaleBillService.getKeyByIdAndDate(detail.getGoodsId(), detail.getProductionDate());
                            if (!goodsStockMap.containsKey(key)) {
                                detail.setOverStock(false);
                                continue;
                            }
                            Double stockNum = goodsStockMap.get(key);
                            Double detailNum = detailQuanMap.get(key);
                            if (stockNum == null || stockNum == 0) {
                                detail.setOverStock(true);
                                continue;
                            }
                            if (null == detailNum) {
                                continue;
                            }
                            boolean overStock = NumberUtils.compareDouble(stockNum, detailNum) < 0;
                            detail.setOverStock(overStock);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    removeMessages(msg.what,msg.obj);
                }
            }, goodsStockReq, saleBill.getOrderBillId(), intentType, billType);
        }
    }

    @Override
    public boolean billSubmitCheckIsOk() {
    	//no check
    	return true;
    }

}
