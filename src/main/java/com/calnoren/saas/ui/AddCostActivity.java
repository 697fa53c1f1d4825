/*
 * Drives one expense-payment form: it either loads a locally stored CostPay by COSTPAYID
 * (OPENPAGE_TYPE 0) or edits a CostPay passed in as SERIAL_OBJ (any other type). Both paths fetch
 * the linked agreement detail through CostPayService, keep it as tvAgreement's tag, and show the
 * remaining amount, which is the agreement amount minus localAmout. Picking a cost type clears the
 * agreement. An agreement is chosen in SelectAgreementActivity and comes back through
 * onActivityResult. Submit validates the form and hands the CostPay back to the caller in the
 * result intent with RESULT_SUCCESS. Delete either removes the local record or returns its id with
 * COSTDELETE_RESULT_CODE.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.AgreementBean;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.KeyValue;
import com.calnoren.saas.service.CostPayService;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Description:费用上缴
 */
public class AddCostActivity extends BaseActivity implements View.OnClickListener {

    EditText etAmount,//金额
            etComment;//备注
    Button btnSubmit;//提交按钮
    /**
     * spCostType's tag holds the chosen cost type id as a Long, and tvAgreement's tag holds the
     * chosen AgreementBean. Validation, submit and agreement lookup read these tags, not the
     * visible text.
     */
    TextView spCostType, tvAgreement, tvDelete;
    RelativeLayout rlCostType, rlAgreement;
    CostPayService service = null;
    /**
     * billNo and workTime come from the intent extras. Submit in mode 0 generates both when billNo
     * is empty.
     */
    String billNo = null;
    String workTime = null;
    /**
     * -1 means there is no existing local record; clearForm resets it to -1 as well.
     */
    Long costPayId = null;
    View backUp;
    ArrayAdapter<String> costTypeAdapter;
    /**
     * 0 selects the local-record path for loading, submitting and deleting; any other value,
     * including the -1 default, selects the SERIAL_OBJ editing path.
     */
    private int pagFromType = -1;
    /**
     * Only set when pagFromType is not 0; verificationAndEdit writes the form values into this
     * same object and returns it.
     */
    private CostPay intentObj = null;
    private TextView etLeftamount;
    private LinearLayout llLeftamount;
    private ImageButton navbarRightMore;
    /**
     * Amount already counted against the chosen agreement detail, as loaded from the service. For
     * example, with an agreement of 1000 and localAmout 300, the remaining amount is 700, and
     * entering 800 gives 1100, which is rejected.
     */
    Double localAmout;

    /**
     * Matched in onActivityResult together with result code 1004 to recognise an agreement
     * selection.
     */
    private static final int AGREEMENT_REQUEST_CODE = 1003;

    private Long mCustomerId; // 客户ID
    private String mCustomerName; // 客户名称

    private Long mSettleConsumerId; // 结算客户id
    private String mSettleConsumerName; // 结算客户名称

    /**
     * Taken from the intent; verificationAndSubmit generates a new one when it is empty.
     */
    String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_pay);
        super.onCreate(savedInstanceState);
        initEnv();
        initView();
    }

    /**
     * Creates the service and its selection dialog before initView uses them; localAmout starts at
     * 0, so the remaining amount equals the full agreement amount until a load replaces it.
     */
    private void initEnv() {
        service = new CostPayService(this);
        service.initSelectStoreDialog();
        localAmout =0d;
    }

    private void initView() {
        pagFromType = getIntent().getIntExtra("OPENPAGE_TYPE", -1);
        billNo = getIntent().getStringExtra("BILLNO");
        workTime = getIntent().getStringExtra("WORKTIME");
        // A missing COSTPAYID becomes -1, which the load and delete methods treat as no record.
        costPayId = getIntent().getLongExtra("COSTPAYID", -1);
        uuid = getIntent().getStringExtra("UUID");
        llLeftamount = (LinearLayout) findViewById(R.id.ll_leftamount);
        etLeftamount = (TextView) findViewById(R.id.et_leftamount);

        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvAgreement.setOnClickListener(this);
        rlAgreement = (RelativeLayout) findViewById(R.id.rl_agreement);
        rlAgreement.setOnClickListener(this);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        spCostType = (TextView) findViewById(R.id.sp_cost_type);//费用类型
        rlCostType = (RelativeLayout) findViewById(R.id.rl_cost_type);
        etAmount = (EditText) findViewById(R.id.et_amount);
        ViewUtils.setAmountRange(etAmount);
        etComment = (EditText) findViewById(R.id.et_comment);
        // Reports costOut_bill_remark on every text change, so it fires once per keystroke and
        // also when the remark is filled in by code.
        etComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                UMonEventValue("costOut_bill_remark", 18);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnSubmit = (Button) findViewById(R.id.b_submit);
        btnSubmit.setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        navbarRightMore = ((ImageButton) findViewById(R.id.navbar_right_more));
        navbarRightMore.setVisibility(View.GONE);


        // The cost type click handler, customer data and record loading are set up only when the
        // cached user has an id; otherwise the form stays empty and the cost type row does
        // nothing.
        if (AppCache.getInstance().getUser() != null
                && AppCache.getInstance().getUser().getId() != null) {
            rlCostType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCostType(spCostType);
                }
            });


            // Missing customer ids default to -1. Loading a record below overwrites these with the
            // record's own values.
            mCustomerId = getIntent().getLongExtra("CUSTOMER_ID", -1);
            mCustomerName = getIntent().getStringExtra("CUSTOMER_NAME");

            mSettleConsumerId = getIntent().getLongExtra("SETTLE_CUSTOMER_ID", -1);
            mSettleConsumerName = getIntent().getStringExtra("SETTLE_CUSTOMER_NAME");
            if (pagFromType == 0) {
                setNavTitle(R.string.label_input_cost);
                loadCostPayForUpdate();
            } else {
                intentObj = (CostPay) getIntent().getSerializableExtra("SERIAL_OBJ");
                setNavTitle(R.string.label_edit_cost);
                loadCostPayForUpdateFromWeb();
            }
            setmNameForMobclickAgent("填写费用");
        }
    }

    /**
     * Runs only for a valid costPayId and returns silently when the service finds no record. The
     * amount is shown via BigDecimal.toPlainString, so 1.0E7 appears as 10000000 rather than in
     * exponent form.
     */
    private void loadCostPayForUpdate() {
        if (null != costPayId && costPayId != -1) {
            tvDelete.setVisibility(View.VISIBLE);
            CostPay costPay = service.loadCostPay(costPayId);
            if(costPay == null){
                return;
            }
            // Passes the record's agreement detail id together with its own id; the result feeds
            // the remaining-amount and limit checks.
            localAmout = service.loadLocalAmount(costPay.getCostcontractDetailId(),costPay.getId());
            mCustomerId = costPay.getConsumerId();
            mCustomerName = costPay.getConsumerName();
            mSettleConsumerId = costPay.getSettleConsumerId();
            mSettleConsumerName = costPay.getSettleConsumerName();
            etAmount.setText(BigDecimal.valueOf(costPay.getExpenditureAmount().doubleValue()).toPlainString());
            etComment.setText(costPay.getRemark() == null ? "" : costPay.getRemark());
            spCostType.setTag(costPay.getCostTypeId());
            spCostType.setText(costPay.getCostTypeName());
            // Only message 1 is handled: the agreement's bill number is shown and the bean is
            // stored as the tag before setLeftAmount reads it.
            service.getCostContractDetailById(costPay.getCostcontractDetailId(), new CommonHandler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            AgreementBean result = (AgreementBean) msg.obj;
                            tvAgreement.setText(result.getBillNo());
                            tvAgreement.setTag(result);
                            setLeftAmount();
                            break;
                    }
                }
            });

        }
    }


    /**
     * Does nothing without a SERIAL_OBJ. localAmout is not reloaded here, so it keeps its 0 from
     * initEnv and the remaining amount shown equals the whole agreement amount.
     */
    private void loadCostPayForUpdateFromWeb() {
        if (null == intentObj) {
            return;
        }
        tvDelete.setVisibility(View.VISIBLE);
        mCustomerId = intentObj.getConsumerId();
        mCustomerName = intentObj.getConsumerName();

        mSettleConsumerId = intentObj.getSettleConsumerId();
        mSettleConsumerName = intentObj.getSettleConsumerName();
        // String.valueOf prints the Double as is, so large values can appear in exponent form
        // here, unlike the local-record path.
        etAmount.setText(String.valueOf(intentObj.getExpenditureAmount()));
        etComment.setText(intentObj.getRemark() == null ? "" : intentObj.getRemark());
        spCostType.setTag(intentObj.getCostTypeId());
        spCostType.setText(intentObj.getCostTypeName());
        service.getCostContractDetailById(intentObj.getCostcontractDetailId(), new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        AgreementBean result = (AgreementBean) msg.obj;
                        tvAgreement.setText(result.getBillNo());
                        tvAgreement.setTag(result);
                        setLeftAmount();
                        break;
                }
            }
        });

    }

    /**
     * 加载费用类型下拉列表
     */
    public void selectCostType(final TextView view) {
        UMonEventValue("costOut_bill_type", 19);
        // The listener is registered before the data load and dialog show so the pick is caught.
        // Choosing a type clears the agreement, since agreement selection is keyed on the cost
        // type id.
        service.setOnItemClickListener(new CostPayService.OnItemClickListener<KeyValue>() {
            @Override
            public void getReturnObj(KeyValue obj) {
                view.setText(obj.getName());
                view.setTag(obj.getId());
                clearAgreeAndLeftAmount();
            }
        });
        service.getBrandServerData();

        // The negative button exists only after show(), so its colour is set afterwards.
        service.getStroeAlertDialog().show();
        service.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(
                        ContextCompat.getColor(AddCostActivity.this,
                                R.color.titleback));

    }

    /**
     * Returns 0 when no agreement is selected. Otherwise the agreement amount string is parsed and
     * localAmout is subtracted, for example 1000 − 300 = 700.
     */
    private double getLeftAmount() {
        double amount;
        if (tvAgreement.getTag() != null) {
            AgreementBean bean = (AgreementBean) tvAgreement.getTag();
            amount = Utils.subtract(Double.parseDouble(bean.getAmount()), localAmout);
        } else {
            amount = 0d;
        }
        return amount;
    }

    /**
     * Formats through NumberUtils.parseENotation and makes the remaining-amount row visible.
     */
    private void setLeftAmount() {
        etLeftamount.setText(NumberUtils.parseENotation(getLeftAmount()));
        llLeftamount.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the agreement tag, localAmout, the entered amount and the remaining amount together,
     * because the amount was tied to the old agreement.
     */
    private void clearAgreeAndLeftAmount() {
        //清空协议
        tvAgreement.setText("");
        tvAgreement.setTag(null);

        //清空剩余费用 和 本次费用
        localAmout =null;
        etAmount.setText("");
        etLeftamount.setText("");
        llLeftamount.setVisibility(View.GONE);

    }


    /**
     * 验证必填项
     */
    private void verificationAndSubmit() {
        // 费用类型
        if (spCostType == null || spCostType.getTag() == null) {
            showToast(R.string.msg_org_costtype_invald);
            return;
        }
        // 费用金额
        if (etAmount == null || etAmount.getText().toString().trim().equals("")) {
            showToast(R.string.msg_org_amount);
            etAmount.setFocusable(true);
            return;
        }

        //费用协议
        AgreementBean agreementBean = null;
        if (tvAgreement.getTag() != null) {
            agreementBean = (AgreementBean) tvAgreement.getTag();
            // The new amount plus localAmout must not exceed the agreement amount; with agreement
            // 1000 and localAmout 300, an entry of 700 passes and 701 fails.
            if (Utils.addTwoDouble(Double.parseDouble(etAmount.getText().toString()),localAmout) > Utils
                    .parseDouble(agreementBean.getAmount())) {
                showToast(R.string.msg_money_rang_costpay_error);
                return;
            }

        }

        if (Double.parseDouble(etAmount.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_money_rang_error);
            return;
        }

        CostPay costPay = new CostPay();
        // A new bill number, work time and oper time are made only when no bill number was passed
        // in; an existing bill keeps its values.
        if (billNo == null || "".equals(billNo)) {
            billNo = service.getNewBillNo();
            workTime = Utils.parseDate2(new Date()); // 业务日期,即当前时间
            costPay.setOperTime(workTime);
        }

        if(StringUtils.isEmpty(uuid)){
            uuid = Utils.getUUID();
        }
        costPay.setUuid(uuid);
        costPay.setState(0);
        costPay.setCostTypeId((Long) spCostType.getTag());
        costPay.setCostTypeName(spCostType.getText().toString());

        // Customer fields are copied only when the customer id is non-null and not 0, so the -1
        // default is still copied.
        if (null != mCustomerId && mCustomerId != 0L) {
            costPay.setConsumerId(mCustomerId);
            costPay.setConsumerName(mCustomerName);

            costPay.setSettleConsumerId(mSettleConsumerId);
            costPay.setSettleConsumerName(mSettleConsumerName);
        }

        costPay.setExpenditureAmount(Double.parseDouble(etAmount.getText()
                .toString().trim()));
        costPay.setRemark(etComment.getText().toString().trim());
        costPay.setBillNo(billNo);
        costPay.setWorkTime(workTime);
        // With no agreement, all three agreement fields are explicitly set to null so no link
        // remains on the returned record.
        if (agreementBean != null) {
            costPay.setCostcontractId(agreementBean.getBillId());
            costPay.setCostcontractDetailId(agreementBean.getId());
            costPay.setCostcontractBillNo(agreementBean.getBillNo());
        }else {
            costPay.setCostcontractId(null);
            costPay.setCostcontractDetailId(null);
            costPay.setCostcontractBillNo(null);
        }

        // For an existing record its id is copied so the caller can match it. The record is not
        // saved here; it is returned in the result intent and the screen closes.
        if (null != (costPayId) && costPayId != -1) {
            costPay.setId(costPayId);
            clearForm();
            Intent intentSuc = new Intent();
            intentSuc.putExtra("SERIAL_OBJ", costPay);
            setResult(Constants.RESULT_SUCCESS, intentSuc);
            finish();
        } else {
            clearForm();
            Intent intentSuc = new Intent();
            intentSuc.putExtra("SERIAL_OBJ", costPay);
            setResult(Constants.RESULT_SUCCESS, intentSuc);
            finish();
        }
    }

    /**
     * 验证必填项
     */
    private void verificationAndEdit() {
        // 费用类型
        if (spCostType == null || spCostType.getTag() == null) {
            showToast(R.string.msg_org_costtype_invald);
            return;
        }

        // 费用金额
        if (etAmount == null || etAmount.getText().toString().trim().equals("")) {
            showToast(R.string.msg_org_amount);
            etAmount.setFocusable(true);
            return;
        }

        //费用协议
        AgreementBean agreementBean = null;
        if (tvAgreement.getTag() != null) {
            agreementBean = (AgreementBean) tvAgreement.getTag();
            if (Utils.addTwoDouble(Double.parseDouble(etAmount.getText().toString()),localAmout) > Double
                    .parseDouble(agreementBean.getAmount())) {
                showToast(R.string.msg_money_rang_costpay_error);
                return;
            }
        }

        if (Double.parseDouble(etAmount.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_money_rang_error);
            return;
        }

        intentObj.setState(0);
        intentObj.setCostTypeId((Long) spCostType.getTag());
        intentObj.setCostTypeName(spCostType.getText().toString());

        intentObj.setConsumerId(mCustomerId);
        intentObj.setConsumerName(mCustomerName);
        intentObj.setSettleConsumerId(mSettleConsumerId);
        intentObj.setSettleConsumerName(mSettleConsumerName);

        intentObj.setExpenditureAmount(Double.parseDouble(etAmount.getText().toString().trim()));
        intentObj.setRemark(etComment.getText().toString().trim());
        intentObj.setBillNo(billNo);

        intentObj.setUuid(uuid);
        intentObj.setWorkTime(workTime);

        if (agreementBean != null) {
            intentObj.setCostcontractId(agreementBean.getBillId());
            intentObj.setCostcontractDetailId(agreementBean.getId());
            intentObj.setCostcontractBillNo(agreementBean.getBillNo());
        }else {
            intentObj.setCostcontractId(null);
            intentObj.setCostcontractDetailId(null);
            intentObj.setCostcontractBillNo(null);
        }


        Intent intentSuc = new Intent();
        intentSuc.putExtra("SERIAL_OBJ", intentObj);
        setResult(Constants.RESULT_SUCCESS, intentSuc);
        finish();
    }

    /**
     * Setting costPayId to -1 makes later deletes and id copies skip this record.
     */
    private void clearForm() {
        tvDelete.setVisibility(View.GONE);
        costPayId = -1L;
        etAmount.setText("");

        etComment.setText("");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAgreement:
            case R.id.rl_agreement:
                UMonEventValue("costOut_bill_constract", 16);
                selectAgreement(tvAgreement);
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            case R.id.b_submit:
                // The page mode chooses between creating or updating a local record and editing
                // the passed-in object.
                if (pagFromType == 0) {
                    verificationAndSubmit();
                } else {
                    verificationAndEdit();
                }
                break;
            case R.id.navbar_back_btn:

                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            default:
                break;
        }
    }


    /**
     * 删除数据
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_mess_delete)
                .setCancelable(false)
                .setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (pagFromType == 0) {
                            deleteRecord();
                            setResult(Constants.RESULT_SUCCESS);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("delete_id", costPayId);
                            setResult(Constants.COSTDELETE_RESULT_CODE, intent);
                            finish();
                        }

                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing when there is no valid record id.
     */
    private void deleteRecord() {
        if (null != costPayId && costPayId != -1) {
            service.deleteCostPays(costPayId);
            clearForm();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Opening the agreement picker needs both a cost type and a positive customer id; each missing
     * one shows its own toast.
     */
    public void selectAgreement(final TextView view) {
        final Long costTypeId = (Long) spCostType.getTag();
        if (null != costTypeId) {
            if (mCustomerId != null && mCustomerId > 0) {
                Intent intent = new Intent(this, SelectAgreementActivity.class);
                intent.putExtra("costTypeId", costTypeId);
                intent.putExtra("customerId", mCustomerId);
                intent.putExtra("SETTLE_CUSTOMER_ID", mSettleConsumerId);
                intent.putExtra("SETTLE_CUSTOMER_NAME", mSettleConsumerName);
                startActivityForResult(intent, AGREEMENT_REQUEST_CODE);
            } else {
                showToast(R.string.msg_salebill_error1);
            }
        } else {
            showToast(R.string.msg_org_costtype);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            if (AGREEMENT_REQUEST_CODE == requestCode) {
                // 1004 is the picker's success code. The bean is rebuilt from the extras,
                // localAmout is reloaded for the new detail id and the current costPayId, and the
                // amount field is prefilled with the full remaining amount. For example, an
                // agreement of 1000 with 300 used fills in 700.
                if (resultCode == 1004) {
                    Long id = data.getLongExtra("id", -1);
                    Long billId = data.getLongExtra("billId", -1);
                    String billNo = data.getStringExtra("billNo");
                    String amount = data.getStringExtra("amount");
                    String remark = data.getStringExtra("remark");
                    AgreementBean agreementBean = new AgreementBean();
                    agreementBean.setId(id);
                    agreementBean.setBillId(billId);
                    agreementBean.setAmount(amount);
                    agreementBean.setBillNo(billNo);
                    agreementBean.setRemark(remark);
                    tvAgreement.setText(billNo);
                    tvAgreement.setTag(agreementBean);
                    localAmout = service.loadLocalAmount(agreementBean.getId(),costPayId);
                    setLeftAmount();

                    String amountStr = NumberUtils.parseENotation(getLeftAmount());
                    etAmount.setText(amountStr);
                    etComment.setText(remark);
                }
            }
        }
    }
}
