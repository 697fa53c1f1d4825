package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.utils.BuglyPostException;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.TitlePopup;

import java.lang.reflect.Type;
import java.util.List;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    private CustomDialogSingleton customDialog5;

    private SaleBillService.PayView payView = null;
    private LinearLayout llBilltotal;
    private TextView tvTotalSale;
    private TextView tvTotalReject;

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.qk_tv)
    TextView qkTv;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.yh_tv)
    TextView yhTv;
    @BindView(R.id.tv_red_envelope)
    TextView tvRedEnvelope;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.label_red_envelope)
    TextView labelRedEnvelope;
    @BindView(R.id.label_coupon)
    TextView labelCoupon;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;

    TextView seCustomer;
    TextView tvSelectDeliveryman;
    TextView tvSelectck;

    private TitlePopup titlePopup;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    private EditText viewNum3;
    private EditText viewNum4;
    private EditText viewNum5;

    private SaleBillAdaptor adapter;
    private ConsumerDao consumerDao;
    private SalePromotionDetailDao salePromotionDetailDao;
    private Long lid4FirstAdd;
    private Long mBillId;
    private Consumer mConsumer;
    private SaleBill saleBill;
    private List<SaleBillDetail> listSaleBillDetails;
    private Gson gson;
    private int billType = -1;
    List<OrderGoods> preOrderStockListForBigConsumer = null;
    List<OrderGoods> orderStockListForBigConsumer = null;
    BluetoothService mService = null;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";

    @Override
    public void updateDeliverMan(SaleBill bill) {
        // The bill's deliveryman fills the field only while it is empty, so a choice already made
        // is never overwritten. The bill is saved after the change.
        if (StringUtils.isEmpty(tvSelectDeliveryman.getText())) {
            tvSelectDeliveryman.setText(bill.getDeliverName());
            tvSelectDeliveryman.setTag(bill.getDeliverId());
            insertOrReplaceSaleBill();
        }
    }

    private void toHistoryBillPage() {
        // A null, empty or "0" customer tag means no customer has been chosen.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        Intent intent = new Intent(this, HistoryBillActivity.class);
        intent.putExtra("billType", billType);
        intent.putExtra("CURENT_CUSTOMER_ID", seCustomer.getTag().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void qk() {
        // Each bill type reports its own event name and value. Other bill types report nothing.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_arrear", 81);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_arrear", 71);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_arrear", 360);
        }
        customDialog2.show();
    }

    private void yh() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_discount", 85);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_discount", 75);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_discount", 36);
        }
        // The listener is set again before every show, so the discount input is reset each time
        // the dialog opens.
        customDialog3.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                resetDiscountInput(viewNum3);
            }
        });
        customDialog3.show();
    }

    /**
     * 打印
     *
     * @param isAutoFinish 是否自动结束当前界面
     */
    private void print(final boolean isAutoFinish) {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_print", 88);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_print", 78);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_print", 39);
        }

        // When printing can't run, the auto-finish flow goes on to the collect-money dialog
        // instead of closing the screen.
        if (!isPrintAvailable()) {
            if (isAutoFinish) {
                showCollectMoneyDialog();
            }
            return;
        } else if (!isPrint()) {
            if (isAutoFinish) {
                showCollectMoneyDialog();
            }
            return;
        }

        //如果是预售单, 要带出当前订货剩余数量 给打印界面,  以保证打印数量中的数据是正确的
        // 大客户模式
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue()) {

            // Any pre-order line sends the bill down the remaining-quantity path, so the printout
            // shows what is still left on the order. Rejected bills never take this path.
            if (existIsBack()) {

                // Draft and audit bills take the remaining quantities from the locally held list.
                // Other states fetch them from the server by the bill's serid.
                if (saleBill.getState() == Constants.BillState.DRAFT.getValue() ||
                        saleBill.getState() == Constants.BillState.AUDIT.getValue()) {
                    String orderGoodsJson = findOrderGoods(preOrderStockListForBigConsumer);
                    if (orderGoodsJson == null || orderGoodsJson.equals("")) {
                        doPrint(isAutoFinish);
                    } else {
                        doPrint(orderGoodsJson, isAutoFinish);
                    }

                } else {
                    Long saleBillSerId = saleBill.getSerid();

                    if (billType == Constants.BillType.NORMAL.getValue()) {
                        doPrintSaleLeftBackQuantity(saleBillSerId, isAutoFinish);

                    } else if (billType == Constants.BillType.ORDER.getValue()) {
                        doPrintSaleOrderLeftBackQuantity(saleBillSerId, isAutoFinish);
                    }
                }

            } else {
                doPrint(isAutoFinish);
            }

        } else {
            doPrint(isAutoFinish);
        }

    }

    private void doPrintSaleOrderLeftBackQuantity(Long saleBillSerId, final boolean isAutoFinish) {
        SaleBillService.getInstance().getSaleOrderLeftBackQuantity(saleBillSerId.toString(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message other than 9, and an empty result, still prints, just without the
                // remaining quantities.
                switch (msg.what) {
                    // 9: 返回了订货剩余数量
                    case 9:
                        orderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
                        if (orderStockListForBigConsumer != null && orderStockListForBigConsumer.size() > 0) {
                            String orderGoodsJson = gson.toJson(orderStockListForBigConsumer);
                            doPrint(orderGoodsJson, isAutoFinish);
                        } else {
                            doPrint(isAutoFinish);
                        }
                        break;
                    default:
                        doPrint(isAutoFinish);
                        break;
                }
            }
        });
    }

    private void doPrintSaleLeftBackQuantity(Long saleBillSerId, final boolean isAutoFinish) {

        if (saleBillSerId == null) {
            return;
        }

        SaleBillService.getInstance().getSaleLeftBackQuantity(saleBillSerId.toString(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 9: 返回了订货剩余数量
                    case 9:
                        orderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
                        if (orderStockListForBigConsumer != null && orderStockListForBigConsumer.size() > 0) {
                            String orderGoodsJson = gson.toJson(orderStockListForBigConsumer);
                            doPrint(orderGoodsJson, isAutoFinish);
                        } else {
                            doPrint(isAutoFinish);
                        }
                        break;
                    default:
                        doPrint(isAutoFinish);
                        break;
                }
            }
        });

    }

    /**
     * True if any line is a pre-order.
     */
    private boolean existIsBack() {
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            if (saleBillDetail.isPreOrder()) {
                return true;
            }
        }
        return false;
    }

    private void doPrint(boolean isAutoFinish) {
        doPrint(null, isAutoFinish);
    }


    private void doPrint(String orderGoodsJson, boolean isAutoFinish) {
        // Printing stops with a toast when there are no lines, or when any line has no price.
        if (null == listSaleBillDetails || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        SaleBillDetail saleBillDetail = BillService.isPriceNone(listSaleBillDetails);
        if (null != saleBillDetail) {
            showToast(getString(R.string.bill_details_pricenone, saleBillDetail.getGoodsName()));
            return;
        }

        //build Intent
        Intent it = new Intent(this, PrintActivity.class);
        it.putExtra("billType", billType);
        if (null != saleBill.getSerid()) {
            it.putExtra("billId", saleBill.getSerid());
        }

        // A mBillId of -1 means no stored id, so the id from the first add is sent instead.
        if (mBillId != -1) {
            lid4FirstAdd = mBillId;
        }

        it.putExtra("id", lid4FirstAdd);

        it.putExtra("saleTotalNumStr", saleTotalNumStr);
        it.putExtra("rejectTotalNumStr", rejectTotalNumStr);

        it.putExtra("isAutoPrint", isAutoFinish);

        long consumerId = getConsumerId();
        it.putExtra("consumerId", consumerId);
        it.putExtra("billNo", saleBill.getBillNo());

        // The bill is copied through a JSON round trip, so setting the print details on the copy
        // leaves saleBill's own detail list in place.
        Type type = new TypeToken<SaleBill>() {
        }.getType();
        SaleBill copy = (SaleBill) Utils.jsonToObj(Utils.objToJson(saleBill), type);
        List<SaleBillDetail> listSaleBillDetails2 = updateForDrafToPrint();
        copy.setDetails(listSaleBillDetails2);
        String json = Utils.objToJson(copy);
        it.putExtra("saleBillJson", json);

        if (null != orderGoodsJson && !orderGoodsJson.equals("")) {
            it.putExtra("orderGoodsJson", orderGoodsJson);
        }

        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // On auto-finish this screen closes right after the print screen starts.
        if (isAutoFinish) {
            finish();
        }
    }

    /**
     *  保存草稿后, 再打印，把web平台需要的字段填充
     */
    private List<SaleBillDetail> updateForDrafToPrint() {
        // Draft and server-unapproved bills get a deep copy with the web-side fields filled in,
        // leaving the live list untouched. Every other state hands back the live list itself.
        if (null != saleBill.getState() && (saleBill.getState() == Constants.BillState.DRAFT.getValue() ||
                saleBill.getState() == Constants.BillState.SERVER_UNAPPROVE.getValue())) {
            List<SaleBillDetail> tmpList = Utils.deepCopy(listSaleBillDetails);
            if (tmpList != null && !tmpList.isEmpty()) {
                for (SaleBillDetail saleBillDetail : tmpList) {
                    updateDetailHttpParams(saleBillDetail);
                }
            }
            return tmpList;

        } else {
            return listSaleBillDetails;
        }
    }

    private boolean isPrintAvailable() {
        if (mService == null) {
            // Created on first use and reused for later checks.
            mService = new BluetoothService(this, null);
        }
        return mService.isPrintAvailable();
    }

    private void addRemark() {
        // The add-remark input starts empty each time, unlike the remark dialog, which shows the
        // current remark.
        if (viewNum5 != null) {
            viewNum5.setText("");
        }
        customDialog5.show();
    }

    private void remark() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_remark", 89);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_remark", 79);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_remark", 40);
        }
        // The current remark is filled in after the dialog is shown. With no bill loaded, the
        // input keeps its last text.
        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }

    private void clearData() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_clear", 82);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_clear", 72);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_clear", 33);
        }

        // The draft's uuid is renewed only after the user confirms and the clear has run.
        DialogHelper.showDialog(this, getString(R.string.msg_clear_salebill),
                v -> {
                    doClear();
                    if (isDraftBill()) {
                        SaleBillService.getInstance().updateSaleBillUuid(saleBill);
                    }
                });

    }

    private void doClear() {

        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        printOpLog("清空单据->确认");
        // Promotion rows are removed only for non-summary bills. A database failure is reported
        // with a toast and a crash report, but clearing goes on.
        if (!isBillSummary()) {
            try {
                deleteSalePromotionDetail(listSaleBillDetails);
            } catch (SQLiteException e) {
                ToastUtils.showLong("促销数据异常,可通过卸载安装解决!");
                CrashReport.postCatchedException(new BuglyPostException("数据库异常 sqlite version:1087", e));
            } catch (Exception e) {
                CrashReport.postCatchedException(new BuglyPostException(e));
            }
        }
        // Each stored detail row is deleted before the list is emptied. Totals are then recomputed
        // and the bill saved, so the stored bill matches the empty list.
        if (null != listSaleBillDetails) {
            for (SaleBillDetail detail : listSaleBillDetails) {
                deleteSaleBillDetail(detail.getLid());
            }
            listSaleBillDetails.clear();
            adapter.notifyDataSetChanged();
        }
        countPreOrderAmount();
        yh.setText("0.00");
        labelRedEnvelope.setVisibility(View.GONE);
        tvRedEnvelope.setVisibility(View.GONE);
        labelCoupon.setVisibility(View.GONE);
        tvCoupon.setVisibility(View.GONE);

        countAmmount();
        insertOrReplaceSaleBill();
        doLoadTotalquantity();
        initUnApproveDetailS();
    }

    /**
     * 客户改变后, 重新计算金额并保存单据
     */
    private void doClearOnConsumerChange() {

        // With no customer chosen, nothing is recomputed or saved.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            return;
        }
        countPreOrderAmount();
        countAmmount();
        insertOrReplaceSaleBill();
        doLoadTotalquantity();
    }

    //清空参加的促销的数据
    private void deleteSalePromotionDetail(List<SaleBillDetail> listSaleBillDetails) {

        if (null == listSaleBillDetails || listSaleBillDetails.isEmpty()) {
            return;
        }

        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            // Each line's attachment number is the key for its promotion rows.
            Long detailAttachmentNum = saleBillDetail.getDetailAttachmentNum();
            salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
        }
    }

    private void initView() {
        if (isBillDeliver()) {
            TextView title = (TextView) findViewById(R.id.navbar_title_text_small);
            title.setVisibility(View.VISIBLE);
            title.setText("(" + getString(isBillDeliverUnSignOrder() ? R.string.text_deliver_unsign
                    : R.string.text_deliver_signed) + ")");
        }
        // Sale and return bills stack the totals vertically. Order bills keep the layout's own
        // orientation.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            setNavTitle(R.string.text_sale_bills);
            llTotal.setOrientation(LinearLayout.VERTICAL);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            setNavTitle(R.string.text_back_bills);
            llTotal.setOrientation(LinearLayout.VERTICAL);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            setNavTitle(R.string.text_sale_dbills);
        }

        setmNameForMobclickAgent(getNavTitle());

        gson = new Gson();
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setUiType(billType);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        // Order bills have no arrears, so its amount and label are hidden.
        if (billType == Constants.BillType.ORDER.getValue()) {
            qk.setVisibility(View.GONE);
            qkTv.setVisibility(View.GONE);
        }

        // Rejected bills hide the pre-order amount and its label.
        if (billType == Constants.BillType.REJECTED.getValue()) {
            hh.setVisibility(View.GONE);
            hhTv.setVisibility(View.GONE);
        }

        llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
        tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
        tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);

        if (isBillDeliverUnSignOrder()
                || billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.ORDER.getValue()) {
            showDeliverymanView();
        }
        createPayView();

    }

    private void createPayView() {
        // Binds each amount and label view to the pay view, which fills them in when totals are
        // counted.
        payView = new SaleBillService.PayView();
        payView.setDebtMoney(qk);
        payView.setDiscountMoney(yh);
        payView.setRedEnvelope(tvRedEnvelope);

        payView.setCoupon(tvCoupon);
        payView.setPayAMoney(xianjin);
        payView.setPayBMoney(tvPay2Num);

        payView.setSumMoney(heji);
        payView.setPreOrderMoney(hh);

        payView.setPayA_accountName(xianjinTv);
        payView.setPayB_accountName(tvPay2Lable);

        payView.setDebt_lable(qkTv);
        payView.setDiscount_lable(yhTv);

    }

    /**
     * The price type's first letter picks the cheapest price to check against: P for the large
     * package, B for the small one, M for the middle one. A missing cheapest price, a price of
     * zero or below, or any other letter never counts as too low. For example, with a
     * large-package cheapest of 10.0, "P" and "9.5" give true.
     */
    private boolean isLowerThanCheapestPrice(Goods goods, String priceType, String auditPriceStr) {
        Double auditPrice = Utils.parseDouble(auditPriceStr);
        if (priceType.startsWith("P")) {// 大包装
            return goods.getPkgCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getPkgCheapest();
        } else if (priceType.startsWith("B")) {// 小包装
            return goods.getBaseCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getBaseCheapest();
        } else if (priceType.startsWith("M")) {// 中包装
            return goods.getMidCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getMidCheapest();
        }

        return false;
    }


    /**
     * The customer tag wins over the bill's consumer id. The result is 0 unless that id matches a
     * locally stored consumer.
     */
    private long getConsumerId() {
        long consumerId;
        if (seCustomer.getTag() != null) {
            consumerId = Utils.parseLong(seCustomer.getTag().toString());
        } else if (saleBill != null && saleBill.getConsumerId() != null) {
            consumerId = saleBill.getConsumerId();
        } else {
            consumerId = 0;
        }

        mConsumer = consumerDao.queryById(consumerId);
        if (null != mConsumer && null != mConsumer.getId()) {
            return mConsumer.getId();
        } else {
            return 0;
        }
    }

    /**
     * 判断输入的是否低于最低售价，如果是就输出最低售价，如果否就输出输入值
     */
    private String getAndCompareCheapestPriceStr(Goods goods, String priceType, String auditPriceStr) {
        Double auditPrice = Utils.parseDouble(auditPriceStr);
        if (priceType.startsWith("P")) {// 大包装
            if (goods.getPkgCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getPkgCheapest()) {
                return String.valueOf(goods.getPkgCheapest());
            }
        } else if (priceType.startsWith("B")) {// 小包装
            if (goods.getBaseCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getBaseCheapest()) {
                return String.valueOf(goods.getBaseCheapest());
            }
        } else if (priceType.startsWith("M")) {// 中包装
            if (goods.getMidCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getMidCheapest()) {
                return String.valueOf(goods.getMidCheapest());
            }
        }

        return auditPriceStr;
    }

    private long getWarehouseId() {
        // Gives 0 when no warehouse is selected.
        long warehouseId = 0;
        if (tvSelectck != null && tvSelectck.getTag() != null) {
            warehouseId = Utils.parseLong(tvSelectck.getTag().toString());
        }
        return warehouseId;
    }

    /**
     * Stops at the first line that fails and names that goods in the toast. Any later failing
     * lines go unreported.
     */
    private boolean checkTastesInCloud() {
        String goodsName = "";
        boolean res = true;
        Long warehouseId = getWarehouseId();
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            if (!checkTasteInCloud(billType, saleBillDetail.getGoodsId(),
                    warehouseId, saleBillDetail)) {
                goodsName = saleBillDetail.getGoodsName();
                res = false;
                break;
            }
        }
        if (!res) {
            showToast(getString(R.string.msg_check_cloudtasteList, goodsName));
        }
        return res;
    }

    private boolean checkTasteInCloud(int type, Long goodsId, Long warehouseId,
                                      SaleBillDetail saleBillDetail) {

        // Goods that are not on the cloud taste list always pass. Listed goods pass only when at
        // least one taste is chosen.
        boolean res = SaleBillService.getInstance().isTasteGoodOnCloud(type,
                goodsId, warehouseId);
        if (res) {
            // 如果在云端的口味列表里面, 但是没有选中口味, 返回false
            return hasTasteDetails(saleBillDetail);
        } else {
            return true;
        }

    }

    private boolean hasTasteDetails(SaleBillDetail saleBillDetail) {
        List<GoodsTasteDetail> goodsTasteDetail = saleBillDetail.getGoodsTasteDetail();
        return null != goodsTasteDetail && !goodsTasteDetail.isEmpty();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.navbar_back_btn: {
                finishCurrent();
                break;
            }
            // 标题菜单
            case R.id.navbar_right_more: {
                titlePopup.show(v, 10);
                break;
            }
            default:
                break;
        }
    }




}
