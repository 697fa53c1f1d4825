package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.bill.InterfaceSaleBillPresenter;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONObject;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener,
        PushBillContract.View {


    private SaleBill saleBill;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    private CustomDialogSingleton customDialog5;

    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    EditText etProductDate;
    private EditText viewNum5;
    TextView tv_all_remark;


    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    TextView seCustomer;

    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;

    @BindView(R.id.tv_yh)
    TextView yh;

    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.qk_tv)
    TextView qkTv;

    private TextView tvTotalReject;
    private TextView tvTotalSale;

    private LinearLayout llBilltotal;
    // 可用欠款
    private TextView tvAvailableDebt;

    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBillAdaptor adapter;

    private PushBillContract.PresenterInterface mPresenter;

    private Gson gson;

    private AlertDialog.Builder builderAddGoods;
    private AlertDialog dialogAddGoods;

    private View rl_00012;

    @BindView(R.id.navbar_back_btn)
    View backUp;


    private TitlePopup titlePopup;

    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;

    private int billType = Constants.BillType.PUSH.getValue();
    private int intentType = -1;
    private boolean hasAllBillProductDate;


    private ScrollView svContent;

    private void addListenerOnMod() {
        // Formats the production date field when it gains or loses focus.
        BillService.addOnFocusListener_FormatPD(etProductDate);

    }

    /**
     * 对滚动事件进行监听，确保手指触碰滚动界面时关闭软键盘
     */
    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the ScrollView still handle the touch and scroll. The
                // keyboard is closed on every touch event.
                KeyBoardUtils.closeKeybord(svContent, PushBillDetailActivity.this);
                return false;
            }
        });
    }

    /**
     * Collects every detail that shares the given detail's promotion sequence, the detail itself
     * included when it is in the list. Returns an empty list, never null, when the list is null or
     * empty or the detail has no promotion sequence.
     */
    private List<SaleBillDetail> getPromotionDetailsByAttachmentNum(List<SaleBillDetail> includedDetails, SaleBillDetail detail) {

        List<SaleBillDetail> details = new ArrayList<>();
        if (includedDetails == null || includedDetails.isEmpty() || detail == null
                || detail.getpDetail() == null || detail.getpDetail().getPromotionSeq() == null)
            return details;
        for (SaleBillDetail sbdetail : includedDetails) {

            if (sbdetail.getpDetail() != null && sbdetail.getpDetail().getPromotionSeq() != null
                    && sbdetail.getpDetail().getPromotionSeq().equals(detail.getpDetail().getPromotionSeq()))
                details.add(sbdetail);

        }
        return details;
    }

    /**
     * 商品列表项长按的时候，提示是否删除提示框的显示
     */
    private void showDelSalebillDetailDialogForLongPress(final SaleBillDetail detail,
                                                         final Long sbdSeq) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the whole promotion group first, so gift or attached lines do not
                // outlive the line they belong to.
                List<SaleBillDetail> list = getPromotionDetailsByAttachmentNum(listSaleBillDetails, detail);
                listSaleBillDetails.removeAll(list);


                // Handles a detail with no promotion sequence, for which the group lookup returns
                // nothing.
                if (listSaleBillDetails.contains(detail)) {
                    listSaleBillDetails.remove(detail);
                }
                // Totals and pay info are recomputed only after the list has changed, so they
                // match the remaining lines.
                adapter.setDataList(listSaleBillDetails);
                adapter.notifyDataSetChanged();
                countPreOrderAmount();
                countAmmount();
                doLoadTotalquantity();
                updatePayInfo();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setMessage(getString(R.string.msg_del_salebill_detail_long_press));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));

    }

    /**
     * 删除商品时，提示是否删除提示框的显示
     */
    private void showDelSalebillDetailDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelGood();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setMessage(getString(R.string.msg_del_salebill_detail));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));

    }

    /**
     * 提取单位名称
     */
    private String getCurrUnitName(String unitId, final Goods goods) {
        if (StringUtils.isEmpty(unitId))
            return "";

        String unitName = "";
        //单位Id
        if (unitId.startsWith("B")) {//基本单位Id
            unitName = goods.getBaseUnitName();
        } else if (unitId.startsWith("M")) {//中间单位Id
            unitName = goods.getMidUnitName();
        } else if (unitId.startsWith("P")) {
            unitName = goods.getPkgUnitName();
        }
        return unitName;
    }

    /*
       选规格
     */
    private void initSpecifForModDialog(final SaleBillDetail detail, EditText etproductDate, View layout, final ModGoodForBillHelper helper) {
        // 选规格
        final TextView tvspecif = (TextView) layout.findViewById(R.id.tv_select_specif);
        helper.setTvSelectSpecif(tvspecif);
        SaleBillService.SpecificationGoods specificationGoods = SaleBillService.getInstance().getSpecificationGoods(detail.getGoodsId());
        // Goods with sub-specifications choose their production date inside the spec dialog, so
        // the separate date row is hidden.
        if (specificationGoods.isHasSub()) {//存在为该商品的子规格
            tvspecif.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.layout_specify_productdate).setVisibility(View.GONE);
            // The spec dialog is built once here and reused on every click.
            final AlertDialog dialog = helper.createSpecifDialogOnSubGood(specificationGoods.getGoods(), detail, etproductDate, saleBill.getOrderBillId(), intentType);
            tvspecif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unit quantity views are reloaded before each show so they reflect the
                    // detail's current values.
                    helper.loadUnitNumViews();
                    dialog.show();
                }
            });
        } else {
            tvspecif.setVisibility(View.GONE);
        }
    }


    /**
     * 表明该单是否有生产日期
     */
    private void doInitProductDate(SaleBillDetail detail) {
        // The flag is overwritten on each call, so it reflects only the last detail passed in.
        // Status 2 means the detail has a production date.
        if (getProductDateStatus(detail.getProductionDateState()) == 2) {//有生产日期
            hasAllBillProductDate = true;
        } else {
            hasAllBillProductDate = false;
        }

    }


    /**
     * 获取商品生产日期状态
     */
    private int getProductDateStatus(Integer state) {
        return SaleBillService.getInstance().getProductDateStatus(billType, state);
    }

    /**
     * 清除账户信息
     */
    private void removeAccountInfo() {
        // Both the cash and the second pay view lose their account id and type together, so no
        // view keeps a stale pairing.
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);

        tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
    }


    /**
     * All input dialogs are built up front, so their EditText fields exist before any show or
     * click handler uses them.
     */
    private void initDialog() {
        initDebtDialog();
        initDiscountDialog();
        initRemarkDialog();
        initAddRemarkDialog();
        initSelectGoodDialog();
    }

    private void setPayAccountName() {
        SaleBillService.getInstance().setPayNameOnOrderBill(xianjinTv);
    }


    /**
     * 欠款dialog
     */
    private void initDebtDialog() {
        View layout2 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum2 = (EditText) layout2.findViewById(R.id.et_num);
        setDebtInputType(viewNum2);
        ViewUtils.setAmountRange(viewNum2);
        tvAvailableDebt = (TextView) layout2.findViewById(R.id.tv_available_debt);
        customDialog2 = new CustomDialogSingleton(this, R.string.text_input_balance_amount, layout2,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        // A customer tag that is null, empty or "0" counts as no customer chosen.
                        // The same check guards discount, remark and history.
                        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                            showToast(R.string.msg_salebill_error1);
                            return;
                        }
                        if (TextUtils.isEmpty(viewNum2.getText())) {
                            showToast(R.string.text_input_amount);
                            return;
                        }
                        // The debt limit is checked only for normal sale bills. The message
                        // differs when the device is offline.
                        if (billType == Constants.BillType.NORMAL.getValue()) {
                            if (!isValidDebt()) {
                                if (!Utils.checkNetWork(MainApplication.getContext())) {
                                    showToast(R.string.msg_consumer_debt_validate_offline);
                                } else {
                                    showToast(R.string.msg_consumer_debt_validate);
                                }
                                return;
                            }
                        }
                        // The debt view is set before changeVal(2) and before the bill is saved,
                        // so the saved bill carries the new amount.
                        Double debt = Utils.parseDouble(viewNum2.getText().toString());

                        qk.setText(Utils.formatMoney(debt));
                        changeVal(2);
                        dialog.dismiss();
                        insertOrReplaceSaleBill();
                    }
                });
        AlertDialog alertDialog = customDialog2.initCustomDialog();

        // The available-debt hint exists only for normal sale bills. It is read on every show, so
        // it follows the customer chosen at that moment. A null result clears the hint.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (seCustomer.getTag() == null) {
                        return;
                    }
                    final String customerId = seCustomer.getTag().toString();
                    Double availableDebt = SaleBillService.getInstance().getAvailableDebt(customerId);
                    if (availableDebt != null) {
                        tvAvailableDebt.setText(getString(R.string.text_consumer_debt_validate, String.valueOf(availableDebt)));
                    } else {
                        tvAvailableDebt.setText("");
                    }

                }
            });
        }


    }

    /**
     * 优惠dialog
     */
    private void initDiscountDialog() {
        View layout3 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum3 = (EditText) layout3.findViewById(R.id.et_num);
        setDiscountInputType(viewNum3);
        ViewUtils.setAmountRange(viewNum3);
        customDialog3 = new CustomDialogSingleton(this, R.string.text_input_youhui_amount, layout3,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                            showToast(R.string.msg_salebill_error1);
                            return;
                        }
                        String yuanJiaStr = viewNum3.getText().toString();

                        if (TextUtils.isEmpty(yuanJiaStr)) {
                            showToast(R.string.text_input_amount);
                            return;
                        }
                        // 判断是否是数字
                        String patternNumber = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";
                        if (!yuanJiaStr.matches(patternNumber)) {
                            showToast(R.string.text_check_amount);
                            return;
                        }

                        yh.setText(Utils.formatMoney(viewNum3.getText()
                                .toString()));
                        changeVal(1);
                        dialog.dismiss();
                        insertOrReplaceSaleBill();
                    }
                });
        customDialog3.initCustomDialog();
    }

    private void initAddRemarkDialog() {
        View layout5 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum5 = (InputEditText) layout5.findViewById(R.id.et_num);
        // Appended remarks are limited to 32 characters, while the full remark edit allows 50.
        viewNum5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        customDialog5 = new CustomDialogSingleton(this, R.string.text_input_remark, layout5,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (TextUtils.isEmpty(viewNum5.getText())) {
                            showToast(R.string.text_input_remark);
                            return;
                        }
                        // The dialog closes right after the request is sent. The result is shown
                        // later in the response callback.
                        addRemarkToServer(viewNum5.getText().toString());
                        dialog.dismiss();
                    }
                });
        customDialog5.initCustomDialog();
    }

    private void addRemarkToServer(final String newRemark) {

        // Appending needs the network, unlike the local remark edit, which only saves the bill.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr2);
            return;
        }

        // Only normal and returned bills map to a server type code.
        String billTypeHttp = "";
        if (this.billType == Constants.BillType.NORMAL.getValue())
            billTypeHttp = "XS";
        else if (this.billType == Constants.BillType.REJECTED.getValue())
            billTypeHttp = "TH";

        // Summary and delivery bills are addressed by id, all others by serid.
        String billId = String.valueOf(saleBill.getSerid());

        if (isBillSummary() || isBillDeliver())
            billId = String.valueOf(saleBill.getId());

        // TreeMap sends the params in key order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("billId", billId);//单据Id
        params.put("billType", billTypeHttp);
        params.put("remark", newRemark);

        HttpUtils.post(Api.ACTION.APPEND_REMARK, params, new AbstractResult(PushBillDetailActivity.this) {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // On success the server's returned remark replaces the local one, because the
                // server appends the new text to the existing remark.
                if (rsp.isResult()) {
                    JSONObject bean = (JSONObject) rsp.getRetData();
                    String newRemark = JsonUtils.getString(bean, "remark", "");
                    saleBill.setRemark(newRemark);
                    rl_00012.setVisibility(View.VISIBLE);
                    tv_all_remark.setText(newRemark);
                    showToast("追加备注成功");
                } else {
                    showToast(rsp.getInfo());
                }
            }
        });


    }

    /**
     * 备注dialog
     */
    private void initRemarkDialog() {
        View layout4 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum4 = (InputEditText) layout4.findViewById(R.id.et_num);
        viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark, layout4,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                            showToast(R.string.msg_salebill_error1);
                            return;
                        }
                        // This overwrites the whole remark and saves the bill locally. Appending
                        // goes through addRemarkToServer instead.
                        saleBill.setRemark(viewNum4.getText().toString());
                        insertOrReplaceSaleBill();
                        dialog.dismiss();
                    }
                });
        customDialog4.initCustomDialog();
    }

    /**
     * 选商品dialog
     */
    private void initSelectGoodDialog() {
        builderAddGoods = new AlertDialog.Builder(this);
        builderAddGoods.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialogAddGoods field, which must have been created from this
                // builder before the button can be pressed.
                dialogAddGoods.dismiss();
            }
        });
        builderAddGoods.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PushBillDetailActivity.this, ViewGoodsFilesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The discount field is prefilled with the discount as currently displayed.
     */
    private void resetDiscountInput(EditText editText) {
        editText.setText(yh.getText());
    }

    private void setDebtInputType(EditText editText) {
        // Accepts a sign and a decimal point, so negative amounts can be typed.
        // NegativePriceWatcher sees every change.
        editText.addTextChangedListener(new NegativePriceWatcher(editText));
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        editText.setInputType(inputType);
    }

    private void setDiscountInputType(EditText editText) {
        editText.addTextChangedListener(new NegativePriceWatcher(editText));
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        editText.setInputType(inputType);
    }

    @Override
    public InterfaceSaleBillPresenter getmPresenter() {
        return mPresenter;
    }

    @Override
    public void showTips(String errorMsg) {
        // An empty error message falls back to the generic network error text.
        if (!StringUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        } else {
            showToast(R.string.msg_net_iserr);
        }

    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }


    private void toHistoryBillPage() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        Intent intent = new Intent(this, HistoryBillActivity.class);
        intent.putExtra("billType", billType);
        intent.putExtra("CURENT_CUSTOMER_ID", seCustomer.getTag().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 显示优惠界面的dialog
     */
    private void yh() {
        /** 友盟统计 */
        if (billType == Constants.BillType.NORMAL.getValue())
            UMonEventValue("sale_bill_discount", 85);
        else if (billType == Constants.BillType.REJECTED.getValue())
            UMonEventValue("return_sale_bill_discount", 75);
        else if (billType == Constants.BillType.ORDER.getValue())
            UMonEventValue("order_bill_discount", 36);

        // The listener is replaced on every call. Prefilling from the shown discount discards
        // input from a cancelled earlier edit.
        customDialog3.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                resetDiscountInput(viewNum3);
            }
        });
        customDialog3.show();
    }

    /**
     * 草稿或未审核的单据，返回更新过请求参数的明细副本用于打印
     */
    private List<SaleBillDetail> updateForDrafToPrint() {
        // Draft and server-unapproved bills print from a deep copy, so rewriting request params
        // for printing leaves the shown list untouched. Any other state, or a null state, returns
        // the live list itself, so callers must not change it.
        if (saleBill.getState() != null && ((saleBill.getState() == Constants.BillState.DRAFT
                .getValue()) || saleBill.getState() == Constants.BillState.SERVER_UNAPPROVE.getValue())) {
            List<SaleBillDetail> printLists = Utils.deepCopy(listSaleBillDetails);
            if (printLists != null && !printLists.isEmpty()) {
                for (SaleBillDetail sbd : printLists) {
                    updateDetailHttpParams(sbd);
                }
            }
            return printLists;
        } else {
            return listSaleBillDetails;
        }
    }

    /**
     * 加入备注点击事件
     */
    private void remark() {
        if (billType == Constants.BillType.NORMAL.getValue())
            UMonEventValue("sale_bill_remark", 89);
        else if (billType == Constants.BillType.REJECTED.getValue())
            UMonEventValue("return_sale_bill_remark", 79);
        else if (billType == Constants.BillType.ORDER.getValue())
            UMonEventValue("order_bill_remark", 40);

        // The current remark is filled in each time the dialog opens, so text typed and then
        // cancelled is not kept.
        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }


    /**
     * 初始化控件
     */
    private void initView() {
        setNavTitle(R.string.text_sale_dbills);
        setmNameForMobclickAgent(getNavTitle());
        gson = new Gson();

        titlePopup = new TitlePopup(this, -2, -2);

        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        // The debt amount and its label start hidden.
        qk.setVisibility(View.GONE);
        qkTv.setVisibility(View.GONE);


        llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
        tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
        tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);

        createPayView();
    }

}
