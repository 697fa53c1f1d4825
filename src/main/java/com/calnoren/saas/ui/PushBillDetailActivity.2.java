package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.adaptor.SelectDeliverymanAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.mvp.push.PushBillHelper;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {
    @BindView(R.id.rl_bottom)
    View rlBottom;
    @BindView(R.id.tv_yh)
    TextView yh;

    private SaleBillAdaptor adapter;
    private SharedPreferences config;
    private ConsumerDao consumerDao;
    private Long lidForUpdate;
    private PushBill mPushBill;
    private int mPushBillState = 0;
    private List<BaseSelectGoods> presentGoods;
    private View rl_00012;
    private SaleBill saleBill;
    TextView seCustomer;
    TextView tvSelectDeliveryman;
    TextView tvSelectck;
    TextView tv_all_remark;
    private int billType = Constants.BillType.PUSH.getValue();
    private boolean isSupportModify = true;

    private TitlePopup titlePopup;
    private String mDialTime;

    public String priceType = "pricestructure";

    private AlertDialog mCancelBillDialog;

    /**
     * 拨打客户电话
     */
    private void dialConsumer() {
        Consumer consumer = null;
        if (saleBill != null && saleBill.getConsumerId() != null) {
            consumer = consumerDao.load(saleBill.getConsumerId());
        }
        // A missing consumer or an empty phone number shows a toast instead of the dial prompt.
        if (consumer == null || StringUtils.isEmpty(consumer.getContactTel())) {
            showToast("电话号码为空");
            return;
        }
        final String phoneNumber = consumer.getContactTel();
        ViewUtils.showDialog(this, getString(R.string.msg_dial_phone, phoneNumber), "",
                2, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 2) {
                            // Dial time is recorded and the bill marked with read = 2 before the
                            // dialer opens. ACTION_DIAL only fills in the number and does not
                            // place the call.
                            mDialTime = Utils.getDateTime();
                            changeBillInfo(saleBill, 2);
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 更新订单状态
     */
    private void changeBillInfo(SaleBill bill, int state) {
        // Update is sent only while the push bill state is 1; in any other state this does
        // nothing.
        if (mPushBillState != 1) {
            return;
        }
        Api.ACTION action = Api.ACTION.UPDATEORDERINFO;
        Map<String, Object> params = new HashMap<>();
        params.put("billId", bill.getId());
        params.put("read", state);
        HttpUtils.postNew(action, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgressDialog();
            }

            @Override
            public void onResponseBack(ResultRsp mResultRsp) {
                dismissProgressDialog();
            }

        }, null, false, null);

    }


    private void load_payNew(String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        // The message is a JSON array of bill ids; an empty message does nothing.
        List<Long> payBillIdsList = (List<Long>) Utils.jsonToObj(message, new TypeToken<List<Long>>() {
        }.getType());
        BillService.getInstance().loadPayDialog_sale_reject(this, payBillIdsList);
    }


    /**
     * 更新备注
     */
    private void updateRemarkState() {
        // A null or empty remark hides the remark row.
        if (saleBill == null || saleBill.getRemark() == null || saleBill.getRemark().length() == 0) {
            rl_00012.setVisibility(View.GONE);
        } else {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText("" + saleBill.getRemark());
        }
    }

    private boolean isBillSummary() {
        Intent myIntent = this.getIntent();
        // Integer.MIN_VALUE as default makes a missing extra match no intent type.
        int intentType = myIntent.getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillSummary.getValue())
            return true;
        else
            return false;
    }

    private boolean isHistoryBill() {
        Intent myIntent = this.getIntent();
        return myIntent.getBooleanExtra("isFromHistory", false);
    }

    private boolean isBillDeliver() {
        Intent myIntent = this.getIntent();
        int intentType = myIntent.getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillDeliver.getValue())
            return true;
        else
            return false;
    }

    private void initWare(Long warehouseId) {
        // A null or non-positive id falls back to the stored warehouse id, or -1 if none is
        // stored.
        if (warehouseId == null || warehouseId <= 0) {
            warehouseId = config.getLong("curent_wroehose_id_order", -1L);
        }
        Warehouse ware = CommonService.getInstance().getWarehouse(warehouseId, billType);
        if (ware != null) {
            tvSelectck.setTag(ware.getId());
            tvSelectck.setText(ware.getName());
            adapter.setWarehouseId(ware.getId());
        } else {
            adapter.setWarehouseId(null);
            tvSelectck.setTag(null);
            tvSelectck.setText("");
        }
        // Refreshes the list because the adapter's warehouse may have changed.
        adapter.notifyDataSetChanged();
    }


    private void initConsumer(Long consumerId) {
        if (consumerId == null) {
            seCustomer.setText("");
            seCustomer.setTag(null);
            return;
        }

        Consumer consumer = consumerDao.load(consumerId);
        if (consumer != null) {
            seCustomer.setText(consumer.getName());
            seCustomer.setTag(consumer.getId());
        } else {
            seCustomer.setText("");
            seCustomer.setTag(null);
        }
        // Runs even when the consumer was not found; it returns early because the tag is null.
        getConsumerPreOrder();
    }

    /**
     * 查询客户的预订单库存
     */
    private void getConsumerPreOrder() {
        if (seCustomer.getTag() == null) {
            return;
        }

        String consumerId = "";
        // The customer tag may hold a Long or a String; any other type yields an empty id.
        if (seCustomer.getTag().getClass().equals(Long.class)) {
            consumerId = ((Long) seCustomer.getTag()).toString();
        } else if (seCustomer.getTag().getClass().equals(String.class)) {
            consumerId = (String) seCustomer.getTag();
        }
        // Old pre-order stock is dropped before the request, so the previous consumer's list is
        // not kept while the new one loads.
        removeConsumerPreOrder();
        // saleBill must be non-null here, because its order bill id is read.
        SaleBillService.getInstance().getConsumerPreOrder(consumerId, getSettleConsumerId(), null, saleBill.getOrderBillId(), -1, new MyHandler() {
            @Override
            public void onHandleMessage(Message message) {
                // Only what == 7 carries the pre-order stock list; other messages leave it null.
                if (message.what == 7) {
                    preOrderStockListForBigConsumer = (List<OrderGoods>) message.obj;
                }
            }
        });
    }

    private void removeConsumerPreOrder() {
        preOrderStockListForBigConsumer = null;
    }

    private boolean existPresentGoods = false;

    List<OrderGoods> preOrderStockListForBigConsumer = null;

    private void getPresentGoodsData() {
        if (seCustomer.getTag() == null) {
            return;
        }

        String consumerId = String.valueOf(getConsumerId());
        // Present goods are cleared and the adapter refreshed before the request, so the old
        // customer's gifts are not shown.
        removePresentGoodsData();
        adapter.setPresentList(presentGoods);
        adapter.notifyDataSetChanged();
        String priceType = getPriceType();
        SaleBillService.getInstance().getPresentGoods("", consumerId, priceType, billType, new MyHandler() {
            @Override
            public void onHandleMessage(Message message) {
                if (message.what == 11) {
                    List<BaseSelectGoods> goodsList = (List<BaseSelectGoods>) message.obj;
                    // An empty or null result leaves existPresentGoods false and presentGoods
                    // null.
                    if (goodsList != null && goodsList.size() > 0) {
                        PushBillDetailActivity.this.existPresentGoods = true;
                        presentGoods = goodsList;
                        // Checks the adapter again because the response arrives asynchronously.
                        if (adapter != null) {
                            adapter.setPresentList(presentGoods);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void removePresentGoodsData() {
        existPresentGoods = false;
        presentGoods = null;
    }

    /**
     * 显示可选配送员列表
     */
    private void showDeliverymanList() {
        // The deliveryman list is not offered while the bill cannot be modified.
        if (!isSupportModify)
            return;
        SaleBillService.getInstance().getDeliveryman(new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 15:
                        List<SaleBillService.Deliveryman> list = (List<SaleBillService.Deliveryman>) msg.obj;
                        showDeliverymanDialog(list);
                        break;
                }
                // Drops queued duplicates of the same message so the list dialog opens once.
                this.removeMessages(msg.what, msg.obj);
            }
        });
    }

    @Override
    public void showDeliverymanDialog(List list) {
        // A dialog cannot attach to an activity that is finishing, so nothing is shown then.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_list_store, null);
        final ListView listView = (ListView) dialogView
                .findViewById(R.id.stroelistView);
        TextView tv_waiting = (TextView) dialogView
                .findViewById(R.id.tv_waiting);
        tv_waiting.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        builder.setView(dialogView);
        builder.setTitle(R.string.text_select);
        builder.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.setNeutralButton(R.string.text_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear removes the deliveryman from the bill and the view, then saves the bill.
                saleBill.setDeliverId(null);
                saleBill.setDeliverName(null);
                tvSelectDeliveryman.setText("");
                tvSelectDeliveryman.setTag(null);
                insertOrReplaceSaleBill();
            }
        });
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.list_deliveryman_item, null);
        headerView.setBackgroundColor(ContextCompat.getColor(this,
                R.color.listViewHeader));
        // Header added before setAdapter; older platform versions reject headers added after an
        // adapter is set. The header occupies position 0, and getItemAtPosition(0) returns null
        // for it, so tapping the header only closes the dialog.
        listView.addHeaderView(headerView);
        SelectDeliverymanAdaptor adaptor = new SelectDeliverymanAdaptor(this, list);

        final AlertDialog dialog = builder.create();

        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0, View arg1, int position, long id) {
                        // Negative positions carry no item and are ignored.
                        if (position < 0)
                            return;

                        SaleBillService.Deliveryman seleectded = (SaleBillService.Deliveryman) listView.getItemAtPosition(position);
                        if (saleBill != null && seleectded != null) {
                            saleBill.setDeliverId(seleectded.getId());
                            saleBill.setDeliverName(seleectded.getName());
                            tvSelectDeliveryman.setText(seleectded.getName());
                            tvSelectDeliveryman.setTag(seleectded.getId());
                            insertOrReplaceSaleBill();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // getButton returns the buttons only after show(), so the colors are set afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * 帮客户接单
     */
    public void helpTakeBill(final Long billId) {
        if (billId == null) {
            return;
        }
        // Taking the bill needs at least one detail line.
        if (saleBill == null
                || saleBill.getDetails() == null
                || saleBill.getDetails().isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        this.showProgressDialog();
        // Discounts are fetched first; the confirm dialog then shows the coupon message returned
        // with them.
        PushBillHelper.getBillAllDiscount(saleBill, new PushBillHelper.GetDiscountInterface() {
            @Override
            public void onGetDiscountBack(String isUesedRedEnvelopeQuotas, PushBillHelper.Coupon coupon, String couponMsg) {
                dismissProgressDialog();
                DialogUtils.showCustomerDialog(mContext, getString(R.string.sure_to_help_take_bill), couponMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProgressDialog();
                        // Total discount is the typed value plus the red envelope amount plus the
                        // coupon amount. Example: "5.00" + "3" + 2 = 10.00, shown as the formatted
                        // money string.
                        String currentDsicount = yh.getText().toString();
                        Double discount = 0.0;
                        if (StringUtils.isNotEmpty(currentDsicount)) {
                            discount = Utils.addTwoDouble(Utils.parseDouble(currentDsicount), discount);
                        }
                        if (StringUtils.isNotEmpty(isUesedRedEnvelopeQuotas)) {
                            discount = Utils.addTwoDouble(Utils.parseDouble(isUesedRedEnvelopeQuotas), discount);
                        }
                        if (coupon != null) {
                            discount = Utils.addTwoDouble(Double.valueOf(coupon.appUseCouponAmount), discount);
                        }

                        yh.setText(Utils.formatMoney(String.valueOf(discount)));
                        // Order matters: recompute totals with the new discount and save before
                        // flattening details for submission.
                        changeVal(1);
                        insertOrReplaceSaleBill();

                        updateSalebillToSubmit();

                        // mPushBill must already be set here; it links the sale bill to the push
                        // bill being taken.
                        saleBill.setWeChatBillId(mPushBill.getId());
                        saleBill.setUseRedEnvelopeAmount(Utils.parseDouble(isUesedRedEnvelopeQuotas));
                        PushBillHelper.helpTakeBillWithBillDetail(saleBill, coupon, new PushBillHelper.HelpTakePushBillInterface() {
                            @Override
                            public void onTakePushBillSuc() {
                                dismissProgressDialog();
                                Intent re_int = new Intent();
                                re_int.putExtra("PUSH_BILL_ID", lidForUpdate);
                                // Result code 32 with PUSH_BILL_ID tells the caller which push
                                // bill was taken or cancelled.
                                setResult(32, re_int);
                                finishthis();
                            }

                            @Override
                            public void onTakePushBillFail(String msg) {
                                dismissProgressDialog();
                                showTips(msg);
                                if (StringUtils.isNotEmpty(isUesedRedEnvelopeQuotas)) {
                                    // Rollback removes the red envelope amount and, if present,
                                    // the coupon amount that were added before submitting.
                                    // Example: 10.00 - 3 - 2 = 5.00, the manual discount again. It
                                    // runs only when a red envelope amount was used.
                                    double currentDiscount = Utils.subtract(Utils.parseDouble(yh.getText().toString()), Utils.parseDouble(isUesedRedEnvelopeQuotas));
                                    if (coupon != null) {
                                        currentDiscount = Utils.subtract(Double.valueOf(currentDiscount), Double.valueOf(coupon.appUseCouponAmount));
                                    }
                                    yh.setText(Utils.formatMoney(String.valueOf(currentDiscount)));
                                    changeVal(1);
                                    insertOrReplaceSaleBill();
                                }
                            }
                        });
                    }
                }, null);
            }

            @Override
            public void onGetDiscountFail(String msg) {
                dismissProgressDialog();
                showTips(msg);
            }
        });
    }

    private void updateSalebillToSubmit() {
        updateDetailsInfo4Push();
        List<SalePromotionDetail> billDetails = new ArrayList<>();
        if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            saleBill.setPromotionDetails(billDetails);
        }
        // Flattens each detail's pDetail into one SalePromotionDetail. A detail with no attachment
        // count, a zero count or no pDetail only gets its count set to null.
        for (SaleBillDetail detail : saleBill.getDetails()) {
            if (detail.getDetailAttachmentNum() == null || detail.getDetailAttachmentNum() == 0 || detail.getpDetail() == null) {
                detail.setDetailAttachmentNum(null);
            } else {
                SalePromotionDetail pdetail = new SalePromotionDetail();
                pdetail.setDetailAttachmentNum(detail.getpDetail().getDetailAttachmentNum());
                pdetail.setPromotionSeq(detail.getpDetail().getPromotionSeq());
                pdetail.setPromotionId(detail.getpDetail().getPromotionId());
                pdetail.setIsPromotion(detail.getpDetail().getIsPromotion());
                pdetail.setPromotionGoodsId(detail.getpDetail().getId());

                pdetail.setIsPresent(detail.getpDetail().getIsPresent());
                // Promotion goods id and present goods id both take the same pDetail id.
                pdetail.setPresentGoodsId(detail.getpDetail().getId());

                pdetail.setIsCostcontract(detail.getpDetail().getIsCostcontract());
                pdetail.setCostcontractId(detail.getpDetail().getCostcontractId());
                pdetail.setCostcontractDetailId(detail.getpDetail().getCostcontractDetailId());
                // After copying, the detail holds no pDetail; that data now lives only in the
                // promotion details list.
                detail.setpDetail(null);
                billDetails.add(pdetail);
            }
        }
        // Replaces the whole promotion details list, so earlier entries are dropped.
        saleBill.setPromotionDetails(billDetails);
        SaleBillService.getInstance().removePromotionDetailsPropertyValue(saleBill.getPromotionDetails());
        clearValueForHttpPost();

        updateTime(saleBill);
    }

    /**
     * 取消帮客户接单
     */
    public void onCancelBill(final Long billId) {
        if (billId == null) {
            return;
        }

        // Dialog is built once and reused, so its confirm listener keeps the billId from the first
        // call.
        if (mCancelBillDialog == null) {
            mCancelBillDialog = DialogUtils.showMakeSureThingWithDissmissDialog(this, getResources().getString(R.string.sure_to_cancel_bill), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PushBillHelper.cancelWechatPushBill(billId, new PushBillHelper.CancelPushBilInterface() {
                        @Override
                        public void onCancelPushBillSuc() {
                            Intent re_int = new Intent();
                            re_int.putExtra("PUSH_BILL_ID", lidForUpdate);
                            setResult(32, re_int);
                            finishthis();
                        }

                        @Override
                        public void onCancelPushBillFail(String msg) {
                            showTips(msg);
                        }
                    });
                }
            });
        }
        // Skips showing the dialog when it is already open or the activity is closing.
        if (!mCancelBillDialog.isShowing() && !PushBillDetailActivity.this.isFinishing()) {
            mCancelBillDialog.show();
            // Height is applied after show(), as 0.32 of the screen.
            DialogUtils.setDilogHeight(this, mCancelBillDialog, 0.32f);
        }
    }

    /**
     * 处理查看从服务器获取的订单
     */
    private void initForBillSummary(int billType) {
        // Editing is blocked while the bill loads and enabled again only after a successful load.
        isSupportModify = false;
        rightBtn.setVisibility(View.GONE);
        if (isHistoryBill()) {
            rightMore.setVisibility(View.GONE);
        } else {
            rightMore.setVisibility(View.VISIBLE);
        }
        String billTypeStr = CommonService.getBillTypeStr(billType);
        showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(lidForUpdate, billTypeStr, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5://从网络获取单据信息成功
                        saleBill = (SaleBill) msg.obj;
                        filterPushBillDetails();
                        initSetDataToForm();
                        tvSelectck.setTag(saleBill.getWarehouseId());
                        tvSelectck.setText(saleBill.getWarehouseName());
                        adapter.setWarehouseId(saleBill.getWarehouseId());
                        initUnApproveDetailS();

                        isSupportModify = true;
                        setIconInBillState();
                        titlePopup.cleanAction();
                        initData();
                        // Bill type is saved here and restored after the payment and settlement
                        // updates, undoing any change those calls make to it.
                        int savedBillType = saleBill.getType();
                        updatePayInfo();
                        setSettleMethodOnChangeConsumer();

                        doGetAccountMoney();
                        saleBill.setType(savedBillType);

                        rlBottom.setVisibility(View.VISIBLE);
                        // Always true at this point, because the success branch enabled it above.
                        if (isSupportModify) {
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(getString(R.string.text_push));
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onPush();
                                }
                            });
                        }
                        break;
                    case 6://从网络获取单据信息失败
                        // A failed load closes the screen; the error message is still shown as a
                        // toast.
                        finish();
                        showToast(msg.obj.toString());
                        break;
                }

                // Progress is dismissed for every message, success or failure.
                dismissProgressDialog();
            }
        });
    }

}
