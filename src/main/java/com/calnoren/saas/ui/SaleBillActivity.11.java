package com.calnoren.saas.ui;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.bill.salebill.ShareOrderPresenter;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing and submitting sale, return and order bills. It acts as the view for the bill
 * presenter and the share presenter.
 */
public class SaleBillActivity extends BaseActivity
        implements View.OnClickListener, SaleBillContract.View,
        SaleBillContract.IShareView {
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    TextView tvSelectck;

    TextView tvSelectDeliveryman;

    TextView seCustomer;

    @BindView(R.id.tv_heji)
    TextView heji;

    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_yh)
    TextView yh;

    private int billType = -1;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private SaleBill saleBill;
    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBillContract.PresenterInterface mPresenter;
    private ShareOrderPresenter mSharePresenter = null;

    /**
     * Set while a submit request is in flight. It is read and cleared on different callback paths,
     * hence volatile.
     */
    private volatile boolean isSavingBill = false;

    /**
     * 提交单据，checkSavedStock 表示提交时是否校验已保存库存
     */
    public void save(boolean checkSavedStock) {

        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_commit", 83);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_commit", 73);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_commit", 34);
        }

        if (!checkTastesInCloud()) {
            return;
        }

        // A null tag or "0" means no customer is chosen. The warehouse additionally needs
        // non-empty text.
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())
                || tvSelectck.getText() == null || tvSelectck.getText().length() == 0) {
            showToast(R.string.msg_salebill_error2);
            return;
        }

        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }

        //未签收或转单的单据，送货员必填
        if (isUnSignOrTransformOrder()) {
            String delivery = tvSelectDeliveryman.getText().toString();
            if (TextUtils.isEmpty(delivery)) {
                showToast("送货员不能为空");
                return;
            }
        }

        SaleBillDetail detail = SaleBillService.getInstance().checkGoodsNumIsOk(listSaleBillDetails);
        if (detail != null) {
            DialogHelper.showDialog(this, "'" + detail.getGoodsName() + "'" + " 子商品数量错误,请删除该商品并重新添加", null);
            EventLogUtils.addNormalEventValue("异常_不分口味核算库存子商品数量错误");
            return;
        }

        SaleBillDetail cusDetail = BillService.isPriceNone(listSaleBillDetails);
        if (cusDetail != null) {
            showToast(getString(R.string.bill_details_pricenone, cusDetail.getGoodsName()));
            return;
        }

        //退货单不校验最低售价
        if (billType != Constants.BillType.REJECTED.getValue()) {
            SaleBillDetail cusDetail_2 = BillService.isUnderCheapestPrice(listSaleBillDetails);
            if (cusDetail_2 != null) {
                showToast(getString(R.string.bill_details_priceUndercheapest, cusDetail_2.getGoodsName()));
                return;
            }
        }

        //无欠款权限
        if (!RightManger.isButtonRight_debt(billType)
                && Utils.moreThanZero(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_right);
            return;
        }


        //销售单校验欠款额度
        if (billType == Constants.BillType.NORMAL.getValue()) {
            if (Utils.checkNetWork(this)) {
                if (!isValidDebtSale()) {
                    return;
                }
            } else {
                // Offline, a NORMAL bill is refused only when it leaves a positive debt and the
                // customer has a debt limit. Online, isValidDebtSale decides.
                if (StringUtils.isNotEmpty(qk.getText().toString())
                        && Utils.moreThanZero(Utils.parseDouble(qk.getText().toString()))
                        && SaleBillService.getInstance().hasSetDebt(seCustomer)) {
                    String debtInfo = SaleBillService.getInstance().showDebtInfo(seCustomer.getTag().toString());
                    showToast(debtInfo + "有欠款限额，请在网络条件良好或者不欠款的情况下开单");
                    return;
                }
            }
        }

        // Only ORDER bills with settle method 2 are checked. Offline, any debt limit on the
        // customer blocks submission, whatever the debt amount.
        if (billType == Constants.BillType.ORDER.getValue() && saleBill.getSettleMethod().intValue() == 2) {
            if (Utils.checkNetWork(this)) {
                if (!isValidDebtSettle()) {
                    return;
                }
            } else {
                //离线时客户设有欠款限额，不允许开单
                if (SaleBillService.getInstance().hasSetDebt(seCustomer)) {
                    String debtInfo = SaleBillService.getInstance().showDebtInfo(seCustomer.getTag().toString());
                    showToast(debtInfo + "有欠款限额，请在网络条件良好或者不欠款的情况下开单");
                    return;
                }
            }
        }
        //无优惠权限
        if (!RightManger.isButtonRight_discount(billType)
                && Utils.isNotZero(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_nodiscount_right);
            return;
        }

        // Upper limit on the total: 9,999,999,999.99 passes and 10,000,000,000 is rejected.
        if (Double.parseDouble(heji.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_salebill_error6);
            return;
        }

        // Negative totals are allowed only for NORMAL and ORDER bills.
        if (billType != Constants.BillType.NORMAL.getValue() && billType != Constants.BillType.ORDER.getValue()
                && Double.parseDouble(heji.getText().toString()) < 0) {
            showToast(R.string.msg_salebill_error7);
            return;
        }

        if (billType == Constants.BillType.NORMAL.getValue()
                && SaleBillService.getInstance().isCloudWarehouse(saleBill.getWarehouseId())) {
            showToast("销售单不能选择云仓");
            return;
        }

        if (saleBill.getState().intValue() == Constants.BillState.SUBMIT.getValue()) {
            showToast(R.string.msg_success);
            finish();
        }

        if (!isPreOrderCorrect()) {
            showToast(R.string.pay_method_downfail);
            return;
        }

        if (!isTotalAccountCorrect()) {
            showToast(R.string.data_error_please_later);
            return;
        }

        String strPrice = CommonService.isValidSalePrice(saleBill);
        if (StringUtils.isNotEmpty(strPrice)) {
            showToast(strPrice);
            return;
        }

        //送货签收单据或有预下达金额的单据不支持离线提交
        boolean finalSupportOfflineSubmitBill = SaleBillService.isSupportOfflineSubmitBill(saleBill.getWarehouseId(), billType, getConsumerId())
                && !isBillDeliverUnSignOrder() && (saleBill.getPreOrderAmount() == null || saleBill.getPreOrderAmount() <= 0);

        //不支持离线提交且没网时不能提交
        if (!finalSupportOfflineSubmitBill && !Utils.checkNetWork(this)) {
            showToast(R.string.net_error_not_support_offine_commit_bill, true);
            return;
        }

        //检测严格效期商品生产日期必填
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            // When strict dates are off for all bills, every detail is skipped and no date is
            // required.
            if (!SaleBillService.isOpenAllBillStrictDate()) {
                continue;
            }
            if (saleBillDetail.isNeedCheckGoodsDate()
                    && saleBillDetail.getProductionDateState() != null && 1 == saleBillDetail.getProductionDateState()
                    && StringUtils.isEmpty(saleBillDetail.getProductionDate())) {
                showTips(saleBillDetail.getGoodsName() + "日期不能为空");
                return;
            }
        }

        // First write of the bill. Every earlier check returns before anything is stored. The bill
        // is saved locally in AUDIT state here, and if the returned id differs from the bill's
        // local id, the bill is treated as already being submitted and the screen closes.
        if (insertOrReplaceSaleBill(Constants.BillState.AUDIT.getValue()) != saleBill.getLid().longValue()) {
            showToast("单据正在提交中，不需要重复提交");
            finish();
            return;
        }
        printOpLog("submit bill,state:" + saleBill.getState() + ",online:" + finalSupportOfflineSubmitBill + ",goods size:" + listSaleBillDetails.size());

        mPresenter.keepDeliverMan(saleBill);


        boolean hasReject = false;
        int i = 1;
        // Numbers the details from 1 in list order, so three details get 1, 2, 3. hasReject
        // becomes true if any detail has goodState 1.
        for (SaleBillDetail detailTemp : listSaleBillDetails) {
            if (detailTemp.getGoodState().intValue() == 1) {
                hasReject = true;
            }
            detailTemp.setSeq(i++);//设置排序号在提交单据的时候
            detailTemp.setCid(AppCache.getInstance().getUser().getCid());

            if (Utils.isZero(detailTemp.getSubAmount())) {//当什么口味都没有设置时，显示添加商品

                if (StringUtils.isEmpty(detailTemp.getRemark())) {
                    detailTemp.setRemark(getString(R.string.msg_add_product));
                }
            }


            // Only details that already exist locally are updated here. Every detail still gets
            // its HTTP params set.
            SaleBillDetail billDetail = saleBillDetailDao.load(detailTemp.getLid());
            if (billDetail != null) {
                saleBillDetailDao.update(detailTemp);
            }
            updateDetailHttpParams(detailTemp);

        }

        saleBill.setHasReject(hasReject);
        saleBill.setDetails(listSaleBillDetails);
        setBillPromotionDetails(saleBill, listSaleBillDetails);

        saleBill.setType(billType);
        Api.ACTION action = Api.ACTION.ADDSALEBILL;
        if (billType == Constants.BillType.ORDER.getValue()) {
            action = Api.ACTION.ADDORDERSALEBILL;
        }

        //保存预下达定金账户id和金额，提交成功后回写
        final Long preOrderAccId = saleBill.getPreOrderAccountId();
        final Double preOrderAmount = saleBill.getPreOrderAmount();

        updateTime(saleBill);
        saleBill.setAccounts(getPayAccount());
        if (SaleBillService.getInstance().checkAccountIdIsNull(saleBill.getAccounts())) {
            showToast("当前支付账户有误，请重新修改支付账户", true);
            return;
        }

        // This guard runs after the local save and the detail updates, so a second call still
        // rewrites local data before it is dropped. The flag is set before the request and cleared
        // only in onAfter.
        if (isSavingBill) {
            EventTrackHelper.trackBillClick("并发提交单据", billType);
            return;
        }
        isSavingBill = true;

        //指定日期为最新时，清除可接受调整和指定日期值
        if (saleBill.getDetails() != null) {
            for (SaleBillDetail detailTemp : saleBill.getDetails()) {
                if (StringUtils.isNotEmpty(detailTemp.getSpecifyDateOpt())
                        && detailTemp.getSpecifyDateOpt().equals("最新")) {
                    detailTemp.setAcceptAdjust(null);
                    detailTemp.setSpecifyDateValue(null);
                }
                if (detailTemp.getGoodsTasteDetail() != null) {
                    // The same "最新" rule is applied to each taste line of the detail.
                    for (GoodsTasteDetail goodsTasteDetailTemp : detailTemp.getGoodsTasteDetail()) {
                        if (StringUtils.isNotEmpty(goodsTasteDetailTemp.getSpecifyDateOpt())
                                && goodsTasteDetailTemp.getSpecifyDateOpt().equals("最新")) {
                            goodsTasteDetailTemp.setAcceptAdjust(null);
                            goodsTasteDetailTemp.setSpecifyDateValue(null);
                        }
                    }
                }
            }
        }
        requestLocation(5);
        // TreeMap keeps the request params sorted by key.
        Map<String, Object> params = new TreeMap<>();
        //转单或关联了订单的单据，标记订单转销售
        if (isTransformOrder() || (!isBillDeliverUnSignOrder() && saleBill.getOrderBillId() != null)) {
            params.put("orderToSaleFlag", 1);
        }
        // Read with the request. The 110012 retry path calls save(false), so the resubmission goes
        // out with this check turned off.
        saleBill.needCheckSavedStock = checkSavedStock;
        HttpUtils.postNew(action, params, new AbstractResult(this) {
            @Override
            public void onBefore(Request mRequest) {
                // The progress dialog cannot be cancelled while the bill is being sent.
                SaleBillActivity.this.showProgressDialog("提交单据中,请稍后...", false);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                SaleBillActivity.this.dismissProgressDialog();
                // Connectivity at the moment of failure decides whether the failure is logged as a
                // network event or an offline event.
                if (Utils.checkNetWork(SaleBillActivity.this)) {
                    EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(saleBill.getConsumerId()),
                            saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.getModuleByBillType(saleBill.getType()));
                } else {
                    EventLogUtils.addOfflineEventValue(String.valueOf(saleBill.getConsumerId()),
                            saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.getModuleByBillType(saleBill.getType()));
                }
                SaleBillActivity.this.showToast(getString(R.string.msg_request_iserr2));

                // 提交失败，进行自动打印
                autoPrintAndFinish();
            }

            @Override
            public void onAfter() {
                KeyBoardUtils.closeKeybord(goodsSearch, SaleBillActivity.this);
                isSavingBill = false;
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String msg = rsp.getInfo();
                EventTrackHelper.trackBillCommit(billType, true, msg);

                SaleBillActivity.this.dismissProgressDialog();
                if (rsp.isResult()) {
                    JSONObject retData = (JSONObject) rsp.getRetData();
                    String currTime = null;
                    Long serId = null;
                    try {
                        // If "id" is missing, the exception is swallowed and serId stays null. The
                        // bill is then not marked SUBMIT locally, but the toast and the follow-up
                        // steps still run, and the event log receives the text "null".
                        serId = retData.getLong("id");
                        //返回服务器时间
                        currTime = JsonUtils.getString(retData, "currTime", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!isBillDeliverUnSignOrder()) {//送货签收，不统计事件

                        int voiceCount = 0;
                        for (SaleBillDetail detailTemp : saleBill.getDetails()) {
                            if (Constants.AddGoodsSource.VOICE.getValue().equals(detailTemp.getSource())) {
                                voiceCount++;
                            }
                        }
                        EventLogUtils.addSubmitSucEventValue(String.valueOf(saleBill.getConsumerId()),
                                saleBill.getBillNo(), saleBill.getSubmitTime(),
                                EventLogUtils.getModuleByBillType(saleBill.getType()),
                                saleBill.getDetails().size(), voiceCount, serId + "");
                    }

                    if (serId != null) {
                        saleBill.setSerid(serId);
                        // Server time replaces work, operation and approve times only when the
                        // server returned one.
                        if (StringUtils.isNotEmpty(currTime)) {
                            saleBill.setWorkTime(currTime);
                            saleBill.setOperTime(currTime);
                            saleBill.setApproveTime(currTime);
                        }
                        //重新编辑单据，操作人为提交人
                        if (!isBillDeliverUnSignOrder()) {//送货签收，页签工作人员 显示送货员
                            saleBill.setWorkOperName(AppCache.getInstance().getUser().getRealname());
                            saleBill.setWorkOperPhone(AppCache.getInstance().getUser().getUsername());
                            saleBill.setWorkOperId(AppCache.getInstance().getUser().getId());
                        }
                        saleBill.setState(Constants.BillState.SUBMIT.getValue());
                        saleBill.setPreOrderAccountId(preOrderAccId);
                        saleBill.setPreOrderAmount(preOrderAmount);
                        saleBillDao.update(saleBill);
                        printOpLog("提交订单结束->serId" + serId + "," + saleBill.getBillNo());
                    }
                    SaleBillActivity.this.showToast(msg);

                    // Order bills with share rights go through the share check. All others
                    // continue with doAfterSubmitOrder.
                    if (isOrderAndHasShareRight()) {
                        mSharePresenter.checkNeedShare(serId, seCustomer.getTag()
                                .toString());
                    } else {
                        doAfterSubmitOrder();
                    }

                } else {
                    if (!isBillDeliverUnSignOrder() && finalSupportOfflineSubmitBill) {
                        EventLogUtils.addSubmitErrorEventValue(String.valueOf(saleBill.getConsumerId()),
                                saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.getModuleByBillType(saleBill.getType()));
                    }

                    String errCode = rsp.getErrCode();
                    // For this code the user may resubmit with checkSavedStock false. For 110016
                    // or 110017 the link to the order bill is cleared before resubmitting.
                    if ("110012".equals(errCode)) {
                        DialogHelper.showDialog(mContext, msg, "继续提交", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                save(false);
                            }
                        });
                    } else if ("110016".equals(errCode) ||
                            "110017".equals(errCode)) {
                        msg = msg + "是否清除当前单据的关联关系并继续提交?";
                        DialogHelper.showDialog(mContext, msg, "继续提交", view -> {
                            saleBill.setOrderBillNo(null);
                            saleBill.setOrderBillId(null);
                            save();
                        });
                    } else {
                        SaleBillActivity.this.showToast(msg, true);
                    }

                    // On any failed response the bill is stored locally again with this flag set,
                    // whether or not a retry dialog was shown.
                    saleBill.isSupportResetOrderState = true;
                    insertOrReplaceSaleBill();

                    printOpLog("提交订单错误->" + saleBill.getBillNo() + "，" + msg);
                }
            }

        }, null, false, saleBill);

        // Runs as soon as the request is issued, before any response arrives.
        billSubmitTracking(saleBill.getBillNo(), saleBill.getUuid(), Utils.getDateTime(), saleBill.getDetails().size());
    }

    /**
     * Asks whether push is enabled for the customer. Any failure or unsuccessful response falls
     * back to autoPrintAndFinish, and success opens the push preview for a result.
     */
    private void doWhetherShowPushDialog(Long consumerId) {
        Api.ACTION action = Api.ACTION.WHETERH_CONSUMEROPENED;
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("consumerId", consumerId);
        HttpUtils.postNew(action, params, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request mRequest) {
                super.onBefore(mRequest);
                SaleBillActivity.this.showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                autoPrintAndFinish();
            }

            @Override
            public void onAfter() {
                SaleBillActivity.this.dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (null == rsp || !rsp.isResult()) {
                    autoPrintAndFinish();
                    return;
                }
                Intent intent = new Intent(SaleBillActivity.this, ShowPushBillActivity.class);
                // Details are refreshed before the bill is put into the intent.
                mPresenter.updateDetailsInfo4Push(saleBill);
                intent.putExtra("sale_bill", saleBill);
                SaleBillActivity.this.startActivityForResult(intent, 153);
                overridePendingTransition(R.anim.push_center_in, R.anim.push_center_out);
            }
        }, null, false, null);
    }

    /**
     * Prints when auto print is on for this bill type; otherwise shows the collect-money dialog.
     */
    private void autoPrintAndFinish() {
        // 正常单据自动打印功能
        if (AppCache.isAutoPrint(billType)) {
            // 自动打印
            print(true);
        } else {
            // 显示收款弹框
            showCollectMoneyDialog();
        }
    }
}
