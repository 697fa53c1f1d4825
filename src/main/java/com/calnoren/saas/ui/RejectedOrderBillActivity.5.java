package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.CommonService;
import java.util.Date;
import java.util.List;

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener, RejectOrderBillContract.View {

    private SaleBill saleBill;

    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    TextView seCustomer;
    TextView mSettleCustomerTv;
    private AlertDialog.Builder builderSave;
    private AlertDialog dialogSave;


    private int billType = Constants.BillType.REJECTED_ORDER.getValue();
    private boolean isSupportModify = true;


    private SharedPreferences config;

    TextView tvSelectck;

    private EditText viewNum4;
    private Long defaultAccountID;
    private String defaultAccountType;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private String billNo4FirstAdd;


    private Long lid4FirstAdd;
    private Long lidForUpdate;

    @OnClick(R.id.submit)
    public void submit() {
        builderSave = new AlertDialog.Builder(RejectedOrderBillActivity.this);
        builderSave.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builderSave.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });

        // A non-empty message from the price check blocks saving before the dialog is built.
        if (StringUtils.isNotEmpty(CommonService.isValidSalePrice(saleBill))) {
            showToast(CommonService.isValidSalePrice(saleBill));
            return;
        }


        String warehouseName = "";
        // A warehouse tag of "0" means none is chosen, so the first-bill reminder is shown only
        // for a real warehouse.
        if (this.tvSelectck.getTag() != null && !"0".equals(this.tvSelectck.getTag().toString())) {
            warehouseName = tvSelectck.getText().toString();
        }

        if (isFirstSaleBill() && StringUtils.isNotEmpty(warehouseName)) {
            builderSave.setMessage(getString(R.string.msg_mess_save_firstremind, warehouseName));

        } else {
            builderSave.setMessage(R.string.msg_mess_save);

        }
        dialogSave = builderSave.create();
        dialogSave.show();
        // Dialog buttons exist only after show(), so their colour is set afterwards.
        dialogSave.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(RejectedOrderBillActivity.this, R.color.titleback));
        dialogSave.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(RejectedOrderBillActivity.this, R.color.titleback));
        return;
    }



    private void insertOrReplaceSaleBill() {
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

    /**
     * Returns -1 when there is no user or the pay fields cannot be read, the new row id when a
     * fresh bill is inserted, and 0 otherwise without writing.
     */
    private long insertOrReplaceSaleBill(int state) {
        Long userID = AppCache.getInstance().getUser() != null ? AppCache.getInstance().getUser().getCid() : null;
        if (AppCache.getInstance().getUser() == null || userID == null) {
            showToast(R.string.msg_failed3);
            return -1;
        }
        saleBill.setCid(userID);

        if (updatePayInfo() != 0) {
            return -1;
        }

        if (this.seCustomer.getTag() != null) {
            saleBill.setConsumerId(Utils.parseLong(this.seCustomer.getTag().toString()));
        }
        saleBill.setConsumerName(this.seCustomer.getText().toString());



        if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) {
            saleBill.setSettleConsumerId((Long) mSettleCustomerTv.getTag());
            saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
        }

        if (this.tvSelectck.getTag() != null) {
            String id = tvSelectck.getTag().toString();
            saleBill.setWarehouseId(Utils.parseLong(id));
            SharedPreferences.Editor editor = config.edit();
            // The chosen warehouse is remembered under this bill type's key; commit writes
            // synchronously before the save continues.
            editor.putLong("curent_wroehose_id_rejectedorder", Utils.parseLong(id));
            editor.commit();
        }
        saleBill.setWarehouseName(this.tvSelectck.getText().toString());
        saleBill.setRemark(viewNum4.getText().toString());
        updateRemarkState();
        saleBill.setState(state);

        String date = Utils.parseDate2(new Date());
        // Submit time is refreshed unless the bill is being saved as audited while modification is
        // not supported.
        if (saleBill.getState().intValue() != Constants.BillState.AUDIT.getValue() || isSupportModify) {
            saleBill.setSubmitTime(date);
        }
        // Amount after discount is total minus discount, e.g. 100 - 5 = 95.
        saleBill.setAfterDiscountAmount(Utils.parseDouble(this.heji.getText().toString()) - Utils.parseDouble(this.yh.getText().toString()));
        saleBill.setPriceType(getPriceType());
        // Only a bill without an id is written here, and never in summary mode.
        if (saleBill.getId() == null && !isBillSummary()) {
            return saleBillDao.insertOrReplace(saleBill);
        }

        return 0;
    }



    /**
     * Returns 0 on success and -1 when reading a tag fails; callers stop saving on -1.
     */
    private long updatePayInfo() {
        Double pay1Amount = null;
        Double pay2Amount = null;
        Double hhAmount = null;
        String pay1Name = "";
        String pay1Type = "";
        String pay2Name = "";
        String pay2Type = "";
        Long pay1Id = 0L;
        Long pay2Id = 0L;
        try {
            // A missing or zero account id on the first pay field falls back to the default
            // account; a tag that is not a Long fails the cast and lands in the catch below,
            // returning -1.
            if (xianjin.getTag(R.id.PAY_ACCOUNT_ID)==null||0==(long) xianjin.getTag(R.id.PAY_ACCOUNT_ID)){
                xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            }
            if (xianjin.getTag(R.id.PAY_ACCOUNT_TYPE)==null){
                xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            }

            pay1Amount = Utils.parseDouble(xianjin.getText().toString());
            pay1Name = xianjinTv.getText().toString();
            pay1Type = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
            pay1Id = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);

            if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
                pay2Amount = Utils.parseDouble(tvPay2Num.getText().toString());
                pay2Name = tvPay2Lable.getText().toString();
                pay2Type = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
                pay2Id = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);
            }

            // The pre-order fields are filled only when the hh field carries an account tag;
            // otherwise they are cleared.
            if (hh.getTag(R.id.PAY_ACCOUNT_ID)!= null) {
                Long id = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
                hhAmount = Utils.parseDouble(hh.getText().toString());
                saleBill.setPreOrderAccountId(id);
                saleBill.setPreOrderAmount(hhAmount);
            } else {
                saleBill.setPreOrderAccountId(null);
                saleBill.setPreOrderAmount(null);
            }
        } catch (Exception e) {
            Log.e("RejectedOrderActivity", "error = " + e.getMessage());
            return -1;
        }

        // Every pay slot is cleared before refilling so a field emptied since the last save does
        // not keep its old account or amount on the bill.
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        saleBill.setPay1AccountName(null);
        saleBill.setPay1Amount(null);
        saleBill.setPay1AccountType(null);
        saleBill.setPay1AccountId(null);
        saleBill.setPay2AccountName(null);
        saleBill.setPay2Amount(null);
        saleBill.setPay2AccountType(null);
        saleBill.setPay2AccountId(null);


        if (StringUtils.isNotEmpty(this.xianjin.getText().toString())) {
            saleBill.setPay1AccountName(pay1Name);
            saleBill.setPay1Amount(pay1Amount);
            saleBill.setPay1AccountType(pay1Type);
            saleBill.setPay1AccountId(pay1Id);
            // A "pg" account type also fills the prepay fields with the same id, amount and name.
            if ("pg".equals(pay1Type)) {
                saleBill.setPrepayAccountId(pay1Id);
                saleBill.setPrepayAmount(pay1Amount);
                saleBill.setPrepayAccountName(pay1Name);
            }
        }

        // A second payment counts only with a tag, non-empty text and a non-zero amount.
        if (StringUtils.isNotEmpty(this.tvPay2Num.getText().toString()) && pay2Amount != null && pay2Amount != 0) {
            saleBill.setPay2AccountName(pay2Name);
            saleBill.setPay2Amount(pay2Amount);
            saleBill.setPay2AccountType(pay2Type);
            saleBill.setPay2AccountId(pay2Id);
            // This runs after the first pay field, so when both fields use a "pg" account the
            // second one's values end up in the prepay fields.
            if ("pg".equals(pay2Type)) {
                saleBill.setPrepayAccountId(pay2Id);
                saleBill.setPrepayAmount(pay2Amount);
                saleBill.setPrepayAccountName(pay2Name);
            }
        }

        saleBill.setType(billType);
        setPayAccount();


        double paidAmount = Utils.addTwoDouble(Utils.addTwoDouble(pay1Amount, pay2Amount), hhAmount);
        saleBill.setPaidAmount(paidAmount);
        saleBill.setNowPaidAmount(paidAmount);
        saleBill.setTotalAmount(Utils.parseDouble(this.heji.getText().toString()));
        double discountAmount = Utils.parseDouble(this.yh.getText().toString());
        saleBill.setDiscountAmount(discountAmount);
        saleBill.setNowDiscountAmount(discountAmount);
        // Left amount and now-left amount both come from the first pay field's text, the same
        // value used as pay1 amount.
        saleBill.setLeftAmount(Utils.parseDouble(this.xianjin.getText().toString()));
        saleBill.setNowLeftAmount(Utils.parseDouble(this.xianjin.getText().toString()));

        return 0;
    }

    private void insertOrReplaceSaleBillDetail(SaleBillDetail newSaleBillDetail) {
        createSaleBill();
        if (newSaleBillDetail.getId() == null) {
            // Unless lidForUpdate is -1, a new detail is linked to the current bill's number and
            // local id; with -1 it takes the values kept from the first add.
            if (this.lidForUpdate != -1) {
                newSaleBillDetail.setBillNo(saleBill.getBillNo());
                newSaleBillDetail.setLbillId(saleBill.getLid());
            } else {
                newSaleBillDetail.setBillNo(this.billNo4FirstAdd);
                newSaleBillDetail.setLbillId(this.lid4FirstAdd);
            }
        }

        // In summary mode the detail gets its bill links but is not stored.
        if (isBillSummary()) {
            return;
        }

        long lid = saleBillDetailDao.insertOrReplace(newSaleBillDetail);
        // Storing the returned id means a later save of this detail skips the linking above and
        // replaces the same row.
        newSaleBillDetail.setId(lid);
    }

    private void deleteSaleBillDetail(Long id) {

        if (isBillSummary()) {
            return;
        }

        if (id == null) {
            return;
        }

        saleBillDetailDao.deleteByKey(id);
    }

    private void updateDetailHttpParams(SaleBillDetail detail) {
        if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            // Reject lines are forced negative whatever sign they were stored with; abs then
            // negate keeps repeated calls stable, e.g. 3 or -3 both become -3.
            if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                if (detail.getQuantity() != null) {
                    detail.setQuantity(Utils.getAbsDouble(detail.getQuantity()) * -1);
                }
                if (detail.getSubAmount() != null) {
                    detail.setSubAmount(Utils.getAbsDouble(detail.getSubAmount()) * -1);
                }
            }
        }
        updateTasteDetailHttpParams(detail.getGoodsTasteDetail(),detail);
        updateDetailAttachmentNum(detail);
    }

    /**
     * 当附件数量为0 时,传null给服务器
     * @param saleBillDetail
     */
    private void updateDetailAttachmentNum(SaleBillDetail saleBillDetail){
        if(saleBillDetail.getDetailAttachmentNum() !=null && saleBillDetail.getDetailAttachmentNum().equals(0)){
            saleBillDetail.setDetailAttachmentNum(null);
        }
    }

    private void updateTasteDetailHttpParams(List<GoodsTasteDetail> tasteDetails,SaleBillDetail detail) {
        // An empty taste list is sent as null, the same as no list.
        if (tasteDetails == null || tasteDetails.isEmpty()) {
            detail.setGoodsTasteDetail(null);
            return;
        }

        if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                // Taste rows of a reject line get the same forced-negative sign as the line's
                // quantity.
                for (GoodsTasteDetail tasteDetail : tasteDetails) {
                    tasteDetail.setNum(Utils.getAbsDouble(tasteDetail.getNum()) * -1);
                    tasteDetail.setOrigNum(Utils.getAbsDouble(tasteDetail.getOrigNum()) * -1);
                }
            }
        }
    }

    public void clearValueForHttpPost() {
        //Long默认保存为0，不应该传给服务器
        saleBill.setPreOrderAccountId(null);
        saleBill.setPreOrderAmount(null);
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);

        // A warehouse id of 0 means no warehouse, so both id and name are sent as null.
        if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals(0L)) {
            saleBill.setWarehouseId(null);
            saleBill.setWarehouseName(null);
        } else if (saleBill.getWarehouseId() == null) {
            saleBill.setWarehouseName(null);
        }
    }

    private void updateTime(SaleBill saleBill) {
        // Work time and submit time get the same timestamp.
        String todayDate = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
        saleBill.setWorkTime(todayDate);
        saleBill.setSubmitTime(todayDate);
    }

    /**
     * 检查单据总额是否等于剩余金额、优惠、预付和预收金额之和
     *
     * @return true=正确，false=不正确
     */
    private boolean isRejectOrderTotalAccountCorrect() {
        // No bill loaded counts as balanced.
        if (saleBill == null) {
            return true;
        }
        double total = saleBill.getTotalAmount();
        double yushou = getAmountByDouble(saleBill.getLeftAmount());
        double payandBillAmount = Utils.addTwoDouble(yushou, 0);
        double discount = getAmountByDouble(saleBill.getNowDiscountAmount());
        double discountPaySum = Utils.addTwoDouble(discount, payandBillAmount);
        double prePaySum = getAmountByDouble(saleBill.getPrepayAmount());
        double payRejectBillSum = Utils.addTwoDouble(prePaySum, discountPaySum);
        double preOrderAmount = getAmountByDouble(saleBill.getPreOrderAmount());
        double totalSum = Utils.addTwoDouble(preOrderAmount, payRejectBillSum);
        // A 1e-6 tolerance absorbs floating-point error, e.g. total 100 = left 80 + discount 5 +
        // prepay 10 + pre-order 5 passes.
        double detal = Math.abs(total - totalSum);
        if (detal > 0.000001) {
            return false;
        }
        return true;
    }

    private double getAmountByDouble(Double dSource) {
        if (dSource == null) {
            return 0;
        }
        return dSource;
    }


}
