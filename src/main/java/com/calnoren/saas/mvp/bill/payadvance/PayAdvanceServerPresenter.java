/*
 * Loads a pay-advance bill that already exists on the server, lets a user with approve right edit
 * and approve it, and builds the popup action menu from its approval and red state. initBill posts
 * the bill type and id, parses the returned "bill" object into the inherited mPayAdvance, and
 * hands it to the view. Most other methods read that field, so they rely on initBill having filled
 * it first. submitBill checks the approve right, lets the parent apply the form values, then
 * approveBill posts the whole bill object.
 */
package com.calnoren.saas.mvp.bill.payadvance;

import com.google.gson.Gson;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.view.ActionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

public final class PayAdvanceServerPresenter extends AbstractPayAdvancePresenter {

    private static final String TAG = "PayAdvanceServerPresenter";
    private PayAdvanceContract.View mView;
    /**
     * Server-side id given at construction; it is sent as billId when loading and returned
     * unchanged by getBillId. A null Long becomes the text "null" through String.valueOf.
     */
    private Long mServerId;
    
    public PayAdvanceServerPresenter(PayAdvanceContract.View view, Long serverId) {
        super(view);
        mView = view;
        mServerId = serverId;
    }

    @Override
    public void initBill() {

        mView.showLoading();
        final Map<String, String> requestParams = new TreeMap<>();
        requestParams.put("billType", Constants.BillSummaryType.PAY_ADVANCE.getValue());
        requestParams.put("billId", String.valueOf(mServerId));

        // Both callbacks hide the loading indicator first, so it is cleared on every outcome.
        HttpUtils.post(Api.ACTION.GETBILLINFOBYID, requestParams, new MainCallBack(MainApplication.getContext()) {

            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                mView.showGetBillFail("");
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();
                
                //获取单据出错了
                if (resultRsp == null) {
                    mView.showGetBillFail("");
                    return;
                }

                // Success needs a true result flag and non-null retData. The cast assumes retData
                // is a JSONObject.
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    mPayAdvance = parsePayAdvanceResult((JSONObject) resultRsp.getRetData());
                    // A null result means parsing failed, so an empty message is passed to the
                    // fail view.
                    if (mPayAdvance == null) {
                        mView.showGetBillFail("");
                    } else {
                        mView.getPayAdvanceBillSuc(mPayAdvance);
                    }

                } else {
                    mView.showGetBillFail(resultRsp.getInfo());
                }
            }
        });
    }

    /**
     * Reads the nested "bill" object, turns it back into a string and maps it with Gson. Any
     * exception, such as a missing "bill" key or a null mapping hitting setSerid, is logged and
     * null is returned.
     */
    private PayAdvance parsePayAdvanceResult(JSONObject jsonObject) {
        PayAdvance payAdvance = null;
        try {
            JSONObject object = jsonObject.getJSONObject("bill");
            payAdvance = new Gson().fromJson(String.valueOf(object), PayAdvance.class);
            //以单据详情返回的id作为服务器id
            payAdvance.setSerid(payAdvance.getId());
        } catch (Exception e) {
            Log.e(TAG, "parsePayAdvanceResult fail error = " + e.getMessage());
        }
        return payAdvance;
    }


    @Override
    public void submitBill(String estimateReceivable, String actualReceivable, String cashAmount, String cashAccount, String bankAmount, String bankAccount, String note) {
        // The right is checked before anything is touched, so without it the bill is neither
        // changed nor sent.
        if (!RightManger.getInstance().hasApproveRight(Constants.BillType.PAY_ADVANCE.getValue())) {
            mView.showTips(R.string.no_approve_payadvance_right);
            return;
        }
        // The parent step runs first, so approveBill posts whatever values it left in mPayAdvance.
        super.submitBill(estimateReceivable, actualReceivable, cashAmount, cashAccount, bankAmount, bankAccount, note);
        approveBill();
    }


    /**
     * Requires mPayAdvance to be loaded. The settle consumer is forced to equal the bill's
     * consumer before the bill object is posted as the request body.
     */
    private void approveBill() {
        mView.showLoading();

        mView.startLocation();

        mPayAdvance.setSettleConsumerId(mPayAdvance.getConsumerId());
        HttpUtils.post(Api.ACTION.approveConsumerPrepayBill, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                mView.hideLoading();
                Log.e(TAG, "approveBill fail");
                mView.uploadBillFail("");
            }

            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                mView.hideLoading();

                if (resultRsp == null) {
                    mView.uploadBillFail("");
                    return;
                }

                // A true result with null retData still counts as a failure and shows the server's
                // info text.
                if (resultRsp.isResult() && resultRsp.getRetData() != null) {
                    mView.showTips("单据审核成功");
                    mView.exitActivity();
                } else {
                    mView.uploadBillFail(resultRsp.getInfo());
                }
            }
        }, mPayAdvance);
    }

    /**
     * Clears amounts, consumer, account and remark fields but keeps id, bill number and flags, so
     * the edited object still refers to the same server record. The view receives that same
     * object.
     */
    @Override
    public void clearBill() {
        mPayAdvance.setDiscountAmount(null);
        mPayAdvance.setBankAmount(null);
        mPayAdvance.setOtherAmount(null);
        mPayAdvance.setCashAmount(null);
        mPayAdvance.setPaidAmount(null);
        mPayAdvance.setPrepayAmount(null);

        mPayAdvance.setConsumerId(null);
        mPayAdvance.setConsumerName(null);
        mPayAdvance.setSettleConsumerId(null);
        mPayAdvance.setSettleConsumerName(null);
        mPayAdvance.setPrepayAccountId(null);
        mPayAdvance.setPrepayAccountName(null);
        mPayAdvance.setNowLeftAmount(null);
        mPayAdvance.setRemark(null);
        mPayAdvance.setNowLeftAmount(null);
        mView.onClearbillSuc(mPayAdvance);
    }

    /**
     * 判断是否可以修改单据
     * <p>
     * 1.已审核的单子不能修改。 2.非审核权限的人员，不能修改单据。
     *
     * @return boolean：是否可以修改
     */
    @Override
    public boolean canModify() {
        // Example: approveFlag 0 with approve right gives true. approveFlag 1, or no right, gives
        // false.
        return mPayAdvance != null && mPayAdvance.getApproveFlag() == 0 && RightManger.getInstance().hasApproveRight(Constants.BillType.PAY_ADVANCE.getValue());
    }

    /**
     * 决定DiscountAmount界面是否需要有数据
     *
     * @return boolean
     */
    @Override
    public boolean isShowDisAccount() {
        // True whenever a discount value is present, even when it is zero.
        return mPayAdvance != null && mPayAdvance.getDiscountAmount() != null;
    }


    @Override
    public void updateRedFlag() {
        if (mPayAdvance == null) {
            return;
        }
        
        // Marks only the matching local copy, looked up by bill number, uuid and cid as text. If
        // none exists, nothing happens.
        PayAdvance localBill = payAdvanceDao.loadByBillNo(mPayAdvance.getBillNo(), mPayAdvance.getUuid(), String.valueOf(mPayAdvance.getCid()));

        if (localBill != null) {
            localBill.setRedFlag(1L);
            payAdvanceDao.update(localBill);
        }
    }

    @Override
    public void keepToData(String estimateReceivable, String cashAmount, String cashAccount, String bankAmount, String bankAccount, String note, String settleConsumerName) {
        //这里不做更新操作
        Log.i(TAG, "not need updateRedFlag");
    }



    /**
     * 显示在popWindows上面的item
     *
     */
    @Override
    public List<ActionItem> getShowActionList() {

        // Returns null rather than an empty list, so callers must check for it.
        if (MainApplication.getContext() == null || mPayAdvance == null) {
            return null;
        }

        // A non-empty list built earlier is reused as is and is not rebuilt when the bill's flags
        // change later.
        if (mActionItemList != null && !mActionItemList.isEmpty()) {
            return mActionItemList;
        }

        mActionItemList = new ArrayList<>();
        addPrintAction(mActionItemList);

        // Unapproved: print, clear (only with approve right) and delete. Any non-zero approveFlag
        // with redFlag 0: print, red and red-and-copy. Approved and already red: print only.
        if (mPayAdvance != null && mPayAdvance.getApproveFlag() == 0) {

            if (RightManger.getInstance().hasApproveRight(Constants.BillType.PAY_ADVANCE.getValue())) {
                addClearAction(mActionItemList);
            }

            addDeleteAction(mActionItemList);

        } else if (mPayAdvance.getRedFlag() == 0) {
            //已审核，没冲红过的
            addRedAction(mActionItemList);
            addRedAndCopyAction(mActionItemList);
        }
        return mActionItemList;
    }

    @Override
    public Long getBillId() {
        // Returns the id from the constructor, not the id parsed from the reply.
        return mServerId;
    }
}
