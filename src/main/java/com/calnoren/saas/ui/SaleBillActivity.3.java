package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import com.google.gson.reflect.TypeToken;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.mvp.bill.PushBillManager;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.print.RemotePrintActivity;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    /**
     * Stays -1 until a bill type is assigned, so no type comparison matches before then.
     */
    private int billType = -1;
    private boolean isSupportModify = true;

    private Consumer mConsumer;
    private View rl_00012;
    TextView tv_all_remark;
    TextView seCustomer;

    @BindView(R.id.navbar_left_btn)
    TextView navbar_left_btn;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_yh)
    TextView yh;

    private SaleBill saleBill;
    private TitlePopup titlePopup;

    private ConsumerDao consumerDao;
    private Map<String, Object> billStatus = new HashMap();
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;

    /**
     * Only message 6000 is handled, and it saves the bill; other messages are dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_pay = new MyHandler() {

        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 6000:
                    insertOrReplaceSaleBill();
                    break;
            }
        }
    };

    private SaleBillService.PayView payView = null;
    private boolean isDoRedMod = false;

    /**
     * Returns false when no bill is loaded. True only for payMode 1 on an ORDER bill, or payMode 1
     * on a NORMAL bill whose billFrom parses to 5 or 6. Example: payMode 1, NORMAL, billFrom "5"
     * gives true; the same bill with billFrom "3" gives false.
     */
    private boolean isOnlinePay() {
        if (saleBill == null) {
            return false;
        }
        int billFrom = Utils.parseInt(saleBill.getBillFrom());
        return (saleBill.getPayMode() == 1) && (billType == Constants.BillType.ORDER.getValue() ||
                (billType == Constants.BillType.NORMAL.getValue() && (billFrom == 5 || billFrom == 6)));
    }

    /**
     * Unlike isOnlinePay this reads saleBill without a null check, so callers must make sure a
     * bill is loaded. It is true for payMode 0, for payMode 1 with a nonzero payResult, or for
     * payMode 1 NORMAL bills from source 5 or 6.
     */
    private boolean hasOnlinePayed() {
        int billFrom = Utils.parseInt(saleBill.getBillFrom());

        return saleBill.getPayMode() == 0 ||
                (saleBill.getPayMode() == 1 && saleBill.getPayResult() != 0) ||
                (saleBill.getPayMode() == 1 && billType == Constants.BillType.NORMAL.getValue() &&
                        (billFrom == 5 || billFrom == 6));
    }

    /**
     * The annotations on these popup getters differ only in id, rightId and title. Each getter
     * returns the same popup (or the save button), so the methods stay separate even with
     * identical bodies.
     */
    @ButtonRight(id = "9;27;34", rightId = "12;13;14")
    public View getRight_save() {
        return rightBtn;
    }


    @ButtonRight(id = "12;30;37", rightId = "12;13;14", title = R.string.text_print)
    public TitlePopup getRight_print() {
        return titlePopup;
    }


    @ButtonRight(id = "12;30;37", rightId = "12;13;14", title = R.string.text_print_remote)
    public TitlePopup getRight_print_remote() {
        return titlePopup;
    }


    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_red)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_red_mod)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.lable_copy_menu)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    /**
     * Entries appear in the order they are added. In editable mode the editing actions are
     * offered, with print only when printing without approval is allowed. In browse mode red is
     * offered only for submitted bills that are neither summaries nor delivery bills. Ticket pass
     * is added in both modes.
     */
    private void initMenuData() {
        if (isSupportModify) {// 当前模式为可操作
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_history_bill), R.drawable.ic_history_bill));
            if (billType == Constants.BillType.ORDER.getValue()) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_settle), R.drawable.icon_pay_settle));
            }
            if (BillService.isModPrice(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_default_price), R.drawable.icon_default_price));
            } else {
                // When price editing is not allowed for this bill type, no default-price entry is
                // offered and the price type is forced to "pricestructure".
                updatePriceType("pricestructure");
            }

            // 支付
            if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_new), R.drawable.icon_item_card));
            }

            // 欠款
            if (RightManger.isButtonRight_debt(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
            }

            // 优惠
            if (RightManger.isButtonRight_discount(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
            }
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));

            if (isBillDeliverUnSignOrder() && !isTransformOrder()) { // 未签收的配送单，可以拒签
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_reject_bill), R.drawable.icon_item_reject));
            }

            if (CommonService.isPrintWithoutApprove()) { // 操作中显示打印
                addPrintMenu();
                addRemotePrintMenu();
            }
        } else {// 此模式浏览状态
            if (!isBillSummary() && isBillSubmit() && !isBillDeliver()) {
                addRedMenu();
            }
            addPrintMenu();
            addRemotePrintMenu();
            addRemarkMenu();
        }
        addTicketPassMenu();
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // The selected title is recorded before dispatch, even for entries that then stop
                // at the online-pay toast.
                billStatus.put(Constants.Bill.STATUS_MENU_SELECTED, item.mTitle);
                // Entries are matched by their displayed text, so no two menu actions may share a
                // title string.
                if (item.mTitle.equals(getString(R.string.text_history_bill))) {// 带出历史开单
                    toHistoryBillPage();
                    return;
                }

                // Online-pay bills block debt, discount, delete and pay changes with the same
                // toast.
                if (item.mTitle.equals(getString(R.string.text_qiank))) {// 欠款
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }

                    qk();
                    return;
                }
                if (item.mTitle.equals(getString(R.string.text_youhui))) {// 优惠
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }

                    yh();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_all_remark))) {// 全部备注
                    remark();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_add_remark))) {// 添加备注
                    addRemark();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_delete_bill))) {// 删除
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }

                    clearData();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_print))) {// 打印
                    print(false);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_print_remote))) {// 远程打印
                    RemotePrintActivity.start(mContext, saleBill, billType);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_default_price))) {// 默认价格
                    getDefaultPriceList();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_pay_settle))) {// 结清
                    showPaySettle();
                    return;
                }

                // Only ORDER bills can need a warning first. A tip id of 0 means go straight to
                // the red action; any other id asks for confirmation.
                if (item.mTitle.equals(getString(R.string.text_red))) { // 红冲
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        int resId = getRedTipStringId();
                        if (resId == 0) {
                            normalRed();
                        } else {
                            DialogHelper.showDialog(mContext, getString(resId), new DialogChooseView.ClickListener() {
                                @Override
                                public void onClick(DialogChooseView dialogChooseView) {
                                    normalRed();
                                }
                            });
                        }
                    } else {
                        normalRed();
                    }

                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_red_mod))) {// 红冲修改
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        int resId = getRedTipStringId();
                        if (resId == 0) {
                            normalRedMod();
                        } else {
                            DialogHelper.showDialog(mContext, getString(resId), new DialogChooseView.ClickListener() {
                                @Override
                                public void onClick(DialogChooseView dialogChooseView) {
                                    normalRedMod();
                                }
                            });
                        }
                    } else {
                        normalRedMod();
                    }

                    return;
                }

                if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {// 复制
                    // The copy has to be taken while the activity is still open, before finishing
                    // it.
                    copyOnRedDashed();
                    finishThis();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_reject_bill))) {// 拒签
                    rejectSignOrder();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_transform_order))) {// 订单转换
                    jumpToTransformOrder(SaleBillActivity.this, saleBill, billType);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_modify_order))) {// 修改
                    DialogUtils.showCustomerDialog(SaleBillActivity.this, null, "您确定修改单据信息吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only ORDER bills from billFrom "5" with no parent (parent id null or
                            // 0, and an empty parent number) go through the coupon lookup. Every
                            // other bill is approved directly. Both paths pass 2.
                            if (billType == Constants.BillType.ORDER.getValue() && "5".equalsIgnoreCase(saleBill.getBillFrom())
                                    && (saleBill.getParentBillId() == null || saleBill.getParentBillId() == 0) && StringUtils.isEmpty(saleBill.getParentBillNo())) {
                                getMayUseCoupon(2);
                            } else {
                                approve(2);
                            }
                        }
                    }, null);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_pay_new))) {// 支付
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        pay_advanced_new();
                    } else {
                        pay_new();
                    }
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_delete))) {// 删除
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        int resId = getDeleteTipStringId();
                        if (resId == 0) {
                            showDeleteDialog(getString(R.string.confirm_delete_order));
                        } else {
                            showDeleteDialog(getString(resId));
                        }
                    } else {
                        showDeleteDialog(getString(R.string.confirm_delete_order));
                    }

                    return;
                }

                // A missing bill and a refused upload both show the same bill error.
                if (getString(R.string.ticket_pass).equals(item.mTitle)) {//小票通
                    if (saleBill == null) {
                        showToast(R.string.bill_error);
                        return;
                    }

                    if (!BillService.getInstance().upToTicketPass(SaleBillActivity.this, String.valueOf(saleBill.getId()),
                            Constants.getType(billType))) {
                        showToast(R.string.bill_error);
                    }
                }
                if (item.mTitle.equals(getString(R.string.text_push))) {
                    if (PushBillManager.getInstance().checkDetailCanPush(saleBill.getDetails())) {
                        Intent goToDetailIntent = new Intent(SaleBillActivity.this, PushBillDetailActivity.class);
                        goToDetailIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                        goToDetailIntent.putExtra("lid", saleBill.getId());
                        goToDetailIntent.putExtra("billType", SaleBillActivity.this.billType);
                        startActivity(goToDetailIntent);
                    } else {
                        showToast(R.string.all_attach_toast);
                    }

                    return;
                }
            }
        });
    }

    /**
     * Precondition: saleBill must be non-null, because every branch reads it. The combined
     * red-envelope-and-coupon check has to come before the single-flag checks, or those would
     * catch it first. In the online-pay branch this always returns a resource id; otherwise it
     * returns 0 only when the bill has neither red envelope nor coupon.
     */
    private int getRedTipStringId() {
        if (isOnlinePay()) {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.红冲提示_在线支付_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.红冲提示_在线支付_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.红冲提示_在线支付_优惠券;
            } else {
                return R.string.红冲提示_在线支付;
            }
        } else {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.红冲提示_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.红冲提示_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.红冲提示_优惠券;
            }
        }

        return 0;
    }

    private void normalRed() {
        isDoRedMod = false;
        showRedRemark(redRemarkHandler);
    }

    /**
     * The draft check returns before isDoRedMod is set, so a refused attempt leaves the flag as
     * the previous action left it.
     */
    private void normalRedMod() {
        if (SaleBillService.getInstance().hasDraftDetailList(billType)) {
            showToast(R.string.error_copy_draft);
            return;
        }
        // Set before the remark dialog opens, so redRemarkHandler can tell a red-with-modify from
        // a plain red, which clears the flag.
        isDoRedMod = true;
        showRedRemark(redRemarkHandler);
    }

    /**
     * Same rules as getRedTipStringId, applied to delete prompts. A return of 0 means the caller
     * falls back to the generic delete confirmation.
     */
    private int getDeleteTipStringId() {
        if (isOnlinePay()) {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.删除提示_在线支付_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.删除提示_在线支付_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.删除提示_在线支付_优惠券;
            } else {
                return R.string.删除提示_在线支付;
            }
        } else {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.删除提示_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.删除提示_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.删除提示_优惠券;
            }
        }

        return 0;
    }

    /**
     * 查询客户是否已开通，并据此更新推送状态
     */
    private void doWhetherShowPush(Long consumerId) {
        // A null or zero consumer id skips the request, so the push button keeps its current
        // state. A failed request is ignored in the same way.
        if (consumerId == null || consumerId == 0L) {
            return;
        }
        Api.ACTION action = Api.ACTION.WHETERH_CONSUMEROPENED;
        // A TreeMap keeps the parameters in sorted key order.
        Map params = new TreeMap<String, Object>();
        params.put("consumerId", consumerId);

        AbstractResult result = new AbstractResult(MainApplication.getContext()) {
            public void onFailure(Call call, Exception exception) {
            }


            public void onResponse(ResultRsp rsp) {
                changePushState(rsp.isResult());
            }

            public void onBefore(Request request) {
                super.onBefore(request);
            }

            public void onAfter() {
            }
        };
        HttpUtils.postNew(action, params, result, null, false, null);
    }

    /**
     * 1、显示推送按钮
     * 2、显示开通按钮
     */
    private void changePushState(boolean isOpend) {
        String state = "0";
        if (!isOpend) {
            if (!isBillSummary() && !isBillDeliver() && billType == Constants.BillType.ORDER.getValue()) {//未开通的显示开通按钮
                navbar_left_btn.setVisibility(View.VISIBLE);
                navbar_left_btn.setText("开通");
                navbar_left_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPushOpenCode();
                    }
                });
            } else navbar_left_btn.setVisibility(View.GONE);
        } else {
            state = "1";
            if (isBillSummary() && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {//已开通的有推送按钮
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_push), R.drawable.ic_push));
            }
            if (!isBillSummary() && !isBillDeliver() && billType == Constants.BillType.ORDER.getValue()) {//已开通的显示推送按钮
                // The push button is shown only while the bill can be edited and has not yet been
                // submitted.
                if (isSupportModify && saleBill.getState() != Constants.BillState.SUBMIT.getValue()) {//待提交的订单可以通过push主动推送
                    navbar_left_btn.setText("推送");
                    navbar_left_btn.setVisibility(View.VISIBLE);
                    navbar_left_btn.setAlpha(1.0f);
                    navbar_left_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPushBillFaceToFace();
                        }
                    });
                } else {
                    navbar_left_btn.setVisibility(View.GONE);
                }
            } else navbar_left_btn.setVisibility(View.GONE);
        }
        //更新开通状态
        if (mConsumer != null && !state.equals(mConsumer.getOpenWeChat())) {
            mConsumer.setOpenWeChat(state);
            consumerDao.update(mConsumer);
            Log.d("SaleBillActivity", "update customer open state:" + state);
        }
    }

    @SuppressLint("HandlerLeak")
    private void showDeleteDialog(String tip) {
        // The server delete uses the bill id, while the local delete uses the lid. The local copy
        // is removed only after the server reports success, and the progress dialog is dismissed
        // for any reply.
        DialogHelper.showDialog(this, tip, v -> CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType), saleBill.getId(), new MyHandler() {
                    public void onHandleMessage(Message msg) {
                        // Defaults to an empty string so a failure with no info still shows a
                        // toast without a null.
                        String info = msg.getData().getString("info", "");
                        switch (msg.what) {
                            case CommonService.OPERATION_FAILED:
                                showToast(info);
                                break;
                            case CommonService.OPERATION_SUCCEED:
                                BillService.getInstance().deleteBill(saleBill.getLid(), billType, 1);
                                finishThis();
                                showToast("删除成功");
                                break;
                        }
                        dismissProgressDialog();
                    }
                })
        );
    }

    /**
     * This is the order variant. Unlike pay_new it passes no consumer view or id. Previous pay
     * accounts are preselected only when a bill is loaded. handler_pay receives the result.
     */
    private void pay_advanced_new() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
        map.put("billType", billType);
        BillService service = BillService.getInstance();
        if (saleBill != null) {
            service.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(), saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
        }
        service.showPayDialog_saleOrder_rejectOrder(this, payView, map, handler_pay);
    }

    private void pay_new() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
        map.put("billType", billType);
        map.put("consumer", seCustomer);
        map.put("consumerId", getConsumerId());
        BillService service = BillService.getInstance();
        if (saleBill != null) {
            service.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(), saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
        }
        service.showPayDialog_sale_reject(this, payView, map, handler_pay);
    }

    /**
     * An empty id list does nothing. Otherwise the JSON array is read as longs, e.g. "[3,7]"
     * becomes [3L, 7L].
     */
    private void load_payNew(String payViewIds) {
        if (StringUtils.isEmpty(payViewIds)) {
            return;
        }

        Type listType = new TypeToken<List<Long>>() {
        }.getType();
        List<Long> payList = (List<Long>) Utils.jsonToObj(payViewIds, listType);
        BillService.getInstance().loadPayDialog_sale_reject(this, payList);
    }

    @SuppressLint("HandlerLeak")
    private void rejectSignOrder() {
        // Post state is cleared before the request. Message 18 means success and closes the
        // screen. Every branch dismisses the progress dialog.
        clearValueForHttpPost();
        showProgressDialog();
        SaleBillService.getInstance().rejectSign(saleBill.getLid(), new MyHandler() {
            public void onHandleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String info = bundle.getString("info");
                switch (msg.what) {
                    case 18:
                        finishThis();
                        showToast("拒签成功");
                        dismissProgressDialog();
                        break;
                    default:
                        showToast(info);
                        dismissProgressDialog();
                        break;
                }
            }
        });

    }


    private void updateRemarkState() {
        // A null or empty remark hides the remark row; otherwise the row shows the full remark.
        if (saleBill == null || saleBill.getRemark() == null || saleBill.getRemark().length() == 0) {// 添加备注数据为空，则恢复原状态
            rl_00012.setVisibility(View.GONE);
        } else {//添加备注数据存在，显示在最下面
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText(saleBill.getRemark());
        }
    }
}
