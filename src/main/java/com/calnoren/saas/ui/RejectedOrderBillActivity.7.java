package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.CompanyConfig;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.List;

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener, RejectOrderBillContract.View {

    private int billType = Constants.BillType.REJECTED_ORDER.getValue();
    private boolean isSupportModify = true;

    private Gson gson;
    private SaleBillDao saleBillDao;
    private ConsumerDao consumerDao;
    /**
     * The first call to alertConsumerShowRemark only clears this flag, so the consumer remark
     * toast never appears for the first consumer set on this screen.
     */
    private boolean isFirstTip = true;

    private LinearLayout llSelectDeliveryman;
    private RelativeLayout rlDeliveryman;

    /**
     * This records which red item opened the remark dialog: false for a plain red bill, true for a
     * red modification.
     */
    private boolean isDoRedMod = false;
    private InputEditText redRemark;

    @BindView(R.id.tv_qk)
    TextView qk;

    @BindView(R.id.tv_yh)
    TextView yh;

    private AlertDialog deleteDialog;
    private AlertDialog.Builder deleteDialogBuilder;

    private AlertDialog redDialog = null;
    TextView seCustomer;
    private TitlePopup titlePopup;

    TextView tvNoBackAmount;
    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBill saleBill;

    private SaleBillAdaptor adapter;

    private void initData() {
        // The popup is cleared first so that calling initData again rebuilds the menu instead of
        // appending duplicate items.
        titlePopup.cleanAction();

        if (isSupportModify) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_settle),
                    R.drawable.icon_pay_settle));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_history_bill),
                    R.drawable.ic_history_bill));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_default_price),
                    R.drawable.icon_default_price));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_new),
                    R.drawable.icon_item_card));
            if (RightManger.isButtonRight_discount(Constants.BillType.REJECTED_ORDER.getValue())) {

                titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui),
                        R.drawable.icon_item_hui));
            }
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark),
                    R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill),
                    R.drawable.icon_item_delete));
            if (CommonService.isPrintWithoutApprove()) {
                addPrintMenu();
                addRemotePrintMenu();
            }

            // Items are matched by their title string, so each title compared here must be the
            // same resource string used when the item was added. text_delete_bill only clears the
            // local bill, while text_delete asks for a server-side delete.
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_transform_order)))
                        jumpToTransformOrder();
                    else if (item.mTitle.equals(getString(R.string.text_modify_order))) {
                        DialogUtils.showCustomerDialog(mContext, null, "您确定修改单据信息吗?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                approve(2);
                            }
                        }, null);
                    } else if (item.mTitle.equals(getString(R.string.text_history_bill)))
                        toHistoryBillPage();
                    else if (item.mTitle.equals(getString(R.string.text_qiank)))
                        qk();
                    else if (item.mTitle.equals(getString(R.string.text_youhui)))
                        yh();
                    else if (item.mTitle.equals((getString(R.string.text_all_remark)))) {
                        remark();
                    }
                    else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                        clearData();
                    } else if (item.mTitle.equals(getString(R.string.text_print)))
                        print();
                    else if (item.mTitle.equals(getString(R.string.text_print_remote)))
                        printRemote();
                    else if (item.mTitle.equals(getString(R.string.text_default_price)))
                        getDefaultPriceList();
                    else if (item.mTitle.equals(getString(R.string.text_pay_settle)))
                        showPaySettle();
                    else if (item.mTitle.equals(getString(R.string.text_pay_new))) {
                        pay_advanced_new();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        // The delete dialog is built lazily once and then reused.
                        if (deleteDialogBuilder == null || deleteDialog == null)
                            initDeleteDialog();
                        showDeleteDialog();
                    } else if (getString(R.string.ticket_pass).equals(item.mTitle)) {
                        // The ticket action needs a loaded bill, and its id is sent as a string.
                        if (saleBill == null) {
                            showToast(R.string.bill_error);
                            return;
                        }
                        if (!BillService.getInstance().upToTicketPass(mContext, saleBill.getId() + "", Constants.getType(billType))) {
                            showToast(R.string.bill_error);
                        }
                    }
                }
            });
        } else {
            // In read-only mode the red and copy items appear only for submitted bills that are
            // not summaries.
            if (!isBillSummary() && isBillSubmit()) {
                addRedMenu();
            }
            addPrintMenu();
            addRemotePrintMenu();
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_print)))
                        print();
                    else if (item.mTitle.equals(getString(R.string.text_print_remote)))
                        printRemote();
                    // 负单
                    else if (item.mTitle.equals(getString(R.string.text_red))) {
                        // isDoRedMod must be set before the dialog opens, because the dialog
                        // reports back through redRemarkHandler.
                        isDoRedMod = false;
                        showRedRemark(redRemarkHandler);
                    } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {   // 负单修改
                        // A red modification is refused while a draft detail list already exists
                        // for this bill type.
                        if (SaleBillService.getInstance().hasDraftDetailList(billType)) {
                            showToast(R.string.error_copy_draft);
                            return;
                        }
                        isDoRedMod = true;
                        showRedRemark(redRemarkHandler);

                    } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {    // 复制
                        // copyOnRedDashed opens a new draft screen only on success. This screen is
                        // finished in both cases, even after the failure toast.
                        copyOnRedDashed();
                        finishThis();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        if (deleteDialogBuilder == null || deleteDialog == null) {
                            initDeleteDialog();
                        }
                        showDeleteDialog();
                    } else if (getString(R.string.ticket_pass).equals(item.mTitle)) {
                        if (saleBill == null) {
                            showToast(R.string.bill_error);
                            return;
                        }
                        if (!BillService.getInstance().upToTicketPass(mContext, saleBill.getId() + "", Constants.getType(billType))) {
                            showToast(R.string.bill_error);
                        }
                    } else if (item.mTitle.equals(getString(R.string.text_transform_order))) {
                        jumpToTransformOrder();
                    }
                }
            });
        }

        // The ticket item is added after both menu branches, so it always comes after the print
        // items.
        addTicketPass();
    }

    /**
     * 根据配置和情况  添加小票授权菜单
     */
    private void addTicketPass() {
        CompanyConfig companyConfig = AppCache.getInstance().getCompanyConfig();
        if (companyConfig != null && companyConfig.isOpenTicketon()) {
            // It is shown only for summary bills, and only when the company config enables it.
            if (isBillSummary() && titlePopup != null) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.ticket_pass), R.drawable.ticket_pass));
            }
        }
    }

    private void showDeliverymanView() {
        // Unlike addTicketPass, this reads the company config without a null check.
        if (AppCache.getInstance().getCompanyConfig().getUseDelivery() == 1) {
            rlDeliveryman.setVisibility(View.VISIBLE);
            llSelectDeliveryman.setOnClickListener(this);
        }
    }

    private void showDeleteDialog() {
        // show() must come first. AlertDialog creates its buttons only when shown, so getButton
        // returns null before that.
        deleteDialog.show();
        deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
        deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
    }

    private void initDeleteDialog() {
        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("确定删除该单据吗？");
        deleteDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        deleteDialogBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonHandler deleteSaleBillHandler = new CommonHandler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        switch (msg.what) {
                            // 35 closes the screen after deletion. 36 shows the message string
                            // carried in obj. 37 shows the network error text.
                            case 35:
                                finishthis();
                                break;
                            case 36:
                                showToast((String) msg.obj);
                                break;
                            case 37:
                                showToast(R.string.msg_net_iserr2);
                                break;

                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
                // The delete goes to the server using the summary type for this bill type and the
                // current bill's id, so saleBill must be non-null here.
                CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType), saleBill.getId(), deleteSaleBillHandler);
            }
        });
        deleteDialog = deleteDialogBuilder.create();
    }

    private void copyOnRedDashed() {
        if (SaleBillService.getInstance().copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }

    }

    /**
     * 添加转订单的菜单，只有有转订单权限的账号才有此操作，且非云仓订单才能转订单
     */
    private void addTransformOrderMenu() {
        // The account needs the transform right, the bill must be an order or a rejected order,
        // and its warehouse must not be a cloud warehouse. saleBill must be non-null.
        if (RightManger.getInstance(this).hasTransformOrderRight() && (billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue())) {
            if (!SaleBillService.getInstance().isCloudWarehouse(saleBill.getWarehouseId())) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_transform_order),
                        R.drawable.icon_item_tranform_order));
            }
        }
    }

    private void jumpToTransformOrder() {
        SaleBillActivity.jumpToTransformOrder(this, saleBill, billType);

    }

    /**
     * 根据单据状态，显示负单/复制，修改相关菜单
     */
    private void addRedMenu() {
        if (saleBill == null) {
            return;
        }
        // A red flag of 1 means the bill has already been reversed, so only copying is offered.
        // Otherwise both red and red-modify are offered.
        if (saleBill.getRedFlag() == 1) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu),
                    R.drawable.icon_redcopy));
        } else {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod),
                    R.drawable.icon_redmod));

        }
        // 只有未审核的单据才能删除
        if (isBillSummary() && saleBill.getApproveFlag() == 0 && CommonService.isBillDeleteAble(billType)) {
            titlePopup.addAction(new ActionItem(mContext, R.string.text_delete,
                    R.drawable.icon_item_delete));
        }
    }

    private boolean isBillSubmit() {
        if (saleBill == null)
            return false;
        // getState must not return null here, or equals throws.
        return saleBill.getState().equals(Constants.BillState.SUBMIT.getValue());
    }


    private void updateRedFlag() {
        // The in-memory bill is marked first. A non-summary bill is written back only if its row
        // already exists locally. A summary bill instead marks the local copy found by bill
        // number, uuid and cid, if there is one.
        saleBill.setRedFlag(1);

        if (!isBillSummary() && saleBillDao.load(saleBillDao.getKey(saleBill)) != null) {
            saleBillDao.update(saleBill);
        }

        if (isBillSummary()) {
            SaleBill tempBill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), saleBill.getCid() + "");
            if (tempBill != null) {
                tempBill.setRedFlag(1);
                saleBillDao.update(tempBill);
            }

        }

    }

    private void gotoDraftActivity() {
        // Only billType is passed, so the new screen starts from the draft for this type rather
        // than from this bill.
        Intent intent = new Intent(mContext, RejectedOrderBillActivity.class);
        intent.putExtra("billType", billType);
        startActivity(intent);
    }

    private void showRedRemark(Handler handler) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        // The dialog's input field is kept in redRemark so the remark can be read after the dialog
        // returns through the handler.
        redRemark = ((InputEditText) view.findViewById(R.id.et_num));
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark),
                "", view, 66, handler);
    }

    /**
     * 最后一项不是打印菜单时，添加打印菜单
     */
    private void addPrintMenu() {
        // A print item is skipped only when it is already the last item. For example, if a copy
        // item was added last, print is still appended.
        int itemCount = titlePopup.getItemCount();
        if (itemCount > 0) {
            if (!getString(R.string.text_print)
                    .equals(titlePopup.getAction(itemCount - 1).mTitle)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_print),
                        R.drawable.icon_item_print));
            }
        } else {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print),
                    R.drawable.icon_item_print));
        }

    }

    /**
     * 添加远程打印菜单
     */
    private void addRemotePrintMenu() {
        // Remote print is offered only for bills already on the server, and only when remote
        // printing is enabled.
        if (!isDraftBill() && CommonService.isOpenRemotePrint()) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print_remote),
                    R.drawable.icon_item_print_remote));
        }
    }

    private boolean isDraftBill() {
        // A bill with no server id (serid null or 0) counts as a draft. A null bill is not a
        // draft.
        return saleBill != null && (saleBill.getSerid() == null || saleBill.getSerid() == 0);
    }

    private boolean isPrint() {

        // Checks run in order: detail lines, then consumer name, then warehouse name. Only the
        // first failure is reported.
        if (listSaleBillDetails == null || listSaleBillDetails.size() == 0) {
            showToast(R.string.msg_print_billdetail);
            return false;
        }
        if (saleBill == null || StringUtils.isEmpty(saleBill.getConsumerName())) {
            showToast(R.string.msg_print_consumer);
            return false;
        }
        if (saleBill != null && StringUtils.isEmpty(saleBill.getWarehouseName())) {
            showToast(R.string.msg_print_warehouse);
            return false;
        }

        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1002 for request 1001 carries the newly picked consumer. When "needClear" is set
        // and lines already exist, the user is asked first. 6000 and 6002 apply the change and
        // persist the details, while 6001 keeps the old consumer and only shows a toast.
        if (data != null && 1001 == requestCode && 1002 == resultCode) {
            // This final copy of data is what the anonymous handler below captures.
            final Intent intent = data;
            // listSaleBillDetails must be non-null here, because isEmpty is called on it once
            // "needClear" is true.
            if (data.getBooleanExtra("needClear", false) && !listSaleBillDetails.isEmpty()) {
                String docType = BillService.getInstance().getDocTypeFromBillType(billType);
                Long consumerId = Utils.parseLong(data.getStringExtra("id"));
                String priceType = getPriceType();
                BillService.getInstance().
                        showDialogOnChangeConsumer(consumerId, priceType, docType,
                                listSaleBillDetails, adapter, new
                                        MyHandler() {
                                            @Override
                                            public void onHandleMessage(Message msg) {
                                                switch (msg.what) {
                                                    case 6000:
                                                    case 6002:
                                                        handleOnChangeConsumer(intent);
                                                        SaleBillService.getInstance().updateSaleBillDetailList(listSaleBillDetails);
                                                        doClearOnConsumerChange();
                                                        break;
                                                    case 6001:
                                                        showToast(R.string.error_changeConsumer_refreshPrice);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }, this, null);
            } else {
                handleOnChangeConsumer(data);
            }
        }
        // Result 1004 for request 1003 carries the chosen goods as a JSON list. The cache is
        // loaded before they are added.
        if (null != data && 1003 == requestCode
                && 1004 == resultCode) {
            LoadCache();
            String json = data.getStringExtra("json");
            List<Goods> submitGoods = gson.fromJson(json, new TypeToken<List<Goods>>() {
            }.getType());
            startAddGoodsActivit(submitGoods);
            createSaleBill();
        }
        // A scan result is used only once a consumer is chosen. A null, empty or "0" tag on
        // seCustomer rejects the code, and the early return also skips doLoadTotalquantity at the
        // end of this method.
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            //支持扫码搜索
            String code = CameraHelper.getScanResult(data);
            if (code != null) {
                if (seCustomer.getTag() == null
                        || StringUtils.isEmpty(seCustomer.getTag().toString())
                        || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }
                createSaleBill();
                processSearchOnScanedCodeEvent(code);
            }
        } else if (requestCode == 10001) {
            doGetAccountMoney();
        }
        doLoadTotalquantity();
    }

    private void handleOnChangeConsumer(Intent data) {
        String id = data.getStringExtra("id");
        String name = data.getStringExtra("name");
        // The tag holds the consumer id string that the scan check reads.
        seCustomer.setTag(id);
        seCustomer.setText(name);
        final String settleId = data.getStringExtra("settleId");
        final String settleName = data.getStringExtra("settleName");
        printOpLog("用户选择的客户对应的settleId:" + settleId + " settleName:" + settleName);
        refreshSettleCustomerInfo(Utils.parseLong(settleId), settleName);

        alertConsumerShowRemark();

        // 加载缓存购物车
        LoadCache();
        doGetAccountMoney();
        getConsumerLoanLeftAmount();

        createSaleBill();
        insertOrReplaceSaleBill();
        setSettleMethodOnChangeConsumer();

    }

    private void alertConsumerShowRemark() {
        // With no consumer chosen the id may be 0, and then nothing is shown because load finds no
        // row.
        long consumerId = getConsumerId();
        Consumer consumer = consumerDao.load(consumerId);
        if (consumer != null && !isFirstTip) {
            showToast(consumer.getShowRemark());
        }
        isFirstTip = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
        // A bill in an error state closes the screen before any handed-off goods are applied.
        if (isBillStateError()) {
            finish();
            return;
        }
        // DataValue.submitGoods is a static handoff list. It is consumed once here and then nulled
        // at 525, so returning to this screen does not add the same goods twice.
        if (DataValue.submitGoods != null) {
            for (Goods item : DataValue.submitGoods) {
                doAddGoodNew(item);
            }
            createSaleBill();

            doLoadMaterialGoodsPrice();

        }
        DataValue.submitGoods = null;
    }


    /**
     * This silences the lint warning for the anonymous Handler below, which holds this activity
     * until the reply arrives.
     */
    @SuppressLint("HandlerLeak")
    private void getConsumerLoanLeftAmount() {
        long consumerId = getConsumerId();
        // A missing consumer (id 0 or below) hides the amount without asking the server.
        if (consumerId <= 0) {
            tvNoBackAmount.setVisibility(View.GONE);
            return;
        }
        BillService.getInstance().getConsumerLoanLeftAmount(consumerId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 6000:
                        // obj must be a boxed Double. An amount of exactly 0 hides the label.
                        double amount = (double) msg.obj;
                        if (amount == 0) {
                            tvNoBackAmount.setVisibility(View.GONE);
                        } else {
                            updateLoanLeftAmount(amount);
                        }
                        break;
                    // On failure the label is hidden. Other codes leave it unchanged.
                    case 6001:
                        tvNoBackAmount.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }
}
