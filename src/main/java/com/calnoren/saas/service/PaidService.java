/*
 * Copies bill data between a sale bill and a consumer paid bill in both directions, and totals the
 * amounts of paid-bill detail lines. The two conversion methods pair fields by meaning rather than
 * by name: the sale bill's totalAmount, discountAmount, paidAmount and leftAmount map to the paid
 * bill's orig* fields, its prepayLeftAmount maps to the paid bill's leftAmount, and deptidForPaid
 * maps to deptid. The detail helpers work on a list of ConsumerPaidBillDetail: one sums left
 * amounts, one drops lines with nothing entered, and one rolls seven amount fields up into the
 * bill header. The class has no fields, so its methods share no state. Calling removeDetails
 * before setConsumerPaidBill makes the header totals cover only the kept lines.
 */
package com.calnoren.saas.service;

import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.ConsumerPaidBill;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.ArrayList;
import java.util.List;

public class PaidService {

    /**
     * Fills the paid bill from the sale bill. saleBill must be non-null, since every value is read
     * from it.
     */
    public void converC2S(ConsumerPaidBill consumerPaidBill, SaleBill saleBill) {
        if (consumerPaidBill == null) {
            consumerPaidBill = new ConsumerPaidBill();
        }
        consumerPaidBill.setCid(saleBill.getCid());
        consumerPaidBill.setId(saleBill.getId());
        consumerPaidBill.setBillNo(saleBill.getBillNo());
        consumerPaidBill.setRedFlag(saleBill.getRedFlag());
        consumerPaidBill.setConsumerId(saleBill.getConsumerId());
        consumerPaidBill.setSettleConsumerId(saleBill.getSettleConsumerId());
        consumerPaidBill.setOrigTotalAmount(saleBill.getTotalAmount());
        consumerPaidBill.setOrigDiscountAmount(saleBill.getDiscountAmount());
        consumerPaidBill.setOrigPaidAmount(saleBill.getPaidAmount());
        consumerPaidBill.setOrigLeftAmount(saleBill.getLeftAmount());
        consumerPaidBill.setNowDiscountAmount(saleBill.getNowDiscountAmount());
        consumerPaidBill.setNowPaidAmount(saleBill.getNowPaidAmount());
        // The paid bill's leftAmount receives the prepayment balance, not the bill's remaining
        // balance, which went to origLeftAmount above. converS2C reverses the same pairing.
        consumerPaidBill.setLeftAmount(saleBill.getPrepayLeftAmount());
        consumerPaidBill.setCashAccountId(saleBill.getCashAccountId());
        consumerPaidBill.setCashAmount(saleBill.getCashAmount());
        consumerPaidBill.setBankAccountId(saleBill.getBankAccountId());
        consumerPaidBill.setBankAmount(saleBill.getBankAmount());
        consumerPaidBill.setOtherAccountId(saleBill.getOtherAccountId());
        consumerPaidBill.setOtherAmount(saleBill.getOtherAmount());
        consumerPaidBill.setOperTime(saleBill.getOperTime());
        consumerPaidBill.setOperId(saleBill.getOperId());
        consumerPaidBill.setWorkTime(saleBill.getWorkTime());
        consumerPaidBill.setWorkOperId(saleBill.getWorkOperId());
        consumerPaidBill.setApproveFlag(saleBill.getApproveFlag());
        consumerPaidBill.setApproveOperId(saleBill.getApproveOperId());
        consumerPaidBill.setApproveTime(saleBill.getApproveTime());
        consumerPaidBill.setRemark(saleBill.getRemark());
        consumerPaidBill.setSubmitTime(saleBill.getSubmitTime());
        consumerPaidBill.setConsumerName(saleBill.getConsumerName());
        consumerPaidBill.setWorkOperName(saleBill.getWorkOperName());
        consumerPaidBill.setApproveOperName(saleBill.getApproveOperName());
        consumerPaidBill.setOperName(saleBill.getOperName());
        consumerPaidBill.setBankAccountName("");
        consumerPaidBill.setAccounts(saleBill.getAccounts());
        consumerPaidBill.setRemark(saleBill.getRemark());
        consumerPaidBill.setPrepayAccountId(saleBill.getPrepayAccountId());
        consumerPaidBill.setPrepayAmount(saleBill.getPrepayAmount());
        // deptid pairs with the sale bill's deptidForPaid. converS2C writes it back the same way.
        consumerPaidBill.setDeptid(saleBill.getDeptidForPaid());
        consumerPaidBill.setWorkOperPhone(saleBill.getWorkOperPhone());
    }

    /**
     * Fills the sale bill from the paid bill, so consumerPaidBill must be non-null. Fields the
     * paid bill does not carry, such as settleConsumerId, keep the values saleBill already holds.
     */
    public void converS2C(SaleBill saleBill, ConsumerPaidBill consumerPaidBill) {
        if (saleBill == null) {
            saleBill = new SaleBill();
        }
        saleBill.setCid(consumerPaidBill.getCid());
        saleBill.setBillNo(consumerPaidBill.getBillNo());
        saleBill.setId(consumerPaidBill.getId());
        // The type is always stamped as the PAID bill type, whatever the sale bill held before.
        saleBill.setType(Constants.BillType.PAID.getValue());
        saleBill.setRedFlag(consumerPaidBill.getRedFlag());
        saleBill.setConsumerId(consumerPaidBill.getConsumerId());
        saleBill.setTotalAmount(consumerPaidBill.getOrigTotalAmount());
        saleBill.setDiscountAmount(consumerPaidBill.getOrigDiscountAmount());
        saleBill.setPaidAmount(consumerPaidBill.getOrigPaidAmount());
        saleBill.setLeftAmount(consumerPaidBill.getOrigLeftAmount());
        saleBill.setNowDiscountAmount(consumerPaidBill.getNowDiscountAmount());
        saleBill.setNowPaidAmount(consumerPaidBill.getNowPaidAmount());
        saleBill.setPrepayAccountId(consumerPaidBill.getPrepayAccountId());
        saleBill.setPrepayAmount(consumerPaidBill.getPrepayAmount());
        // The paid bill's leftAmount goes back into prepayLeftAmount, mirroring converC2S.
        saleBill.setPrepayLeftAmount(consumerPaidBill.getLeftAmount());
        saleBill.setCashAccountId(consumerPaidBill.getCashAccountId());
        saleBill.setCashAmount(consumerPaidBill.getCashAmount());
        saleBill.setBankAccountId(consumerPaidBill.getBankAccountId());
        saleBill.setBankAmount(consumerPaidBill.getBankAmount());
        saleBill.setOtherAccountId(consumerPaidBill.getOtherAccountId());
        saleBill.setOtherAmount(consumerPaidBill.getOtherAmount());
        saleBill.setOperTime(consumerPaidBill.getOperTime());
        saleBill.setOperId(consumerPaidBill.getOperId());
        saleBill.setWorkTime(consumerPaidBill.getWorkTime());
        saleBill.setWorkOperId(consumerPaidBill.getWorkOperId());
        saleBill.setApproveFlag(consumerPaidBill.getApproveFlag());
        saleBill.setApproveOperId(consumerPaidBill.getApproveOperId());
        saleBill.setApproveTime(consumerPaidBill.getApproveTime());
        saleBill.setRemark(consumerPaidBill.getRemark());
        saleBill.setSubmitTime(consumerPaidBill.getSubmitTime());
        saleBill.setConsumerName(consumerPaidBill.getConsumerName());
        saleBill.setWorkOperName(consumerPaidBill.getWorkOperName());
        saleBill.setApproveOperName(consumerPaidBill.getApproveOperName());
        saleBill.setOperName(consumerPaidBill.getOperName());
        saleBill.setAccounts(consumerPaidBill.getAccounts());
        saleBill.setDeptidForPaid(consumerPaidBill.getDeptid());
        saleBill.setWorkOperPhone(consumerPaidBill.getWorkOperPhone());
    }

    /**
     * Sums leftAmount over all details and skips null values. A null or empty list gives 0; for
     * example, left amounts 10.5, null and 4 give 14.5.
     */
    public double getLeftAmountTotal(List<ConsumerPaidBillDetail> details) {
        double totalLeft = 0;
        if (details == null) {
            return 0;
        }
        for (ConsumerPaidBillDetail consumerPaidBillDetail : details) {
            if (consumerPaidBillDetail.getLeftAmount() != null) {
                totalLeft += consumerPaidBillDetail.getLeftAmount();
            }
        }
        return totalLeft;
    }

    /**
     * Removes in place the details where nothing was entered this time. A detail goes when
     * nowPaidAmount is null or 0 and nowDiscountAmount is null or 0. For example, paid 0 with
     * discount 5 stays, and so does paid null with discount 5.
     */
    public void removeDetails(List<ConsumerPaidBillDetail> details) {
        // Matches are collected first and removed in a second pass. Removing from the list inside
        // the enhanced for loop would throw ConcurrentModificationException for the standard list
        // classes.
        List<ConsumerPaidBillDetail> removeDetails = new ArrayList<ConsumerPaidBillDetail>();
        for (ConsumerPaidBillDetail detail : details) {
            // equals(0D) compares boxed Double values. 0.0 matches, but -0.0 does not, so a detail
            // holding -0.0 stays.
            if ((detail.getNowPaidAmount() == null || detail.getNowPaidAmount().equals(0D))
                    && (detail.getNowDiscountAmount() == null
                    || detail.getNowDiscountAmount().equals(0D))) {
                removeDetails.add(detail);
            }
        }

        for (ConsumerPaidBillDetail consumerPaidBillDetail : removeDetails) {
            // List.remove(Object) drops the first element that equals the detail, as judged by
            // ConsumerPaidBillDetail's equals.
            details.remove(consumerPaidBillDetail);
        }
    }

    /**
     * Overwrites the bill's seven header amounts with the sums of the same fields over the
     * details, discarding the old header values. An empty list sets all seven to 0, and details
     * must be non-null.
     */
    public void setConsumerPaidBill(ConsumerPaidBill bill,
                                    List<ConsumerPaidBillDetail> details) {
        // 计算明细金额总计
        double leftAmount = 0;
        double nowDiscountAmount = 0;
        double nowPaidAmount = 0;
        double origDiscountAmount = 0;
        double origLeftAmount = 0;
        double origPaidAmount = 0;
        double origTotalAmount = 0;
        for (ConsumerPaidBillDetail detail : details) {
            // Each running total is converted with Utils.toBigDecimal, added as a BigDecimal, and
            // turned back into a double after every line. Plain double addition is not used.
            leftAmount = Utils.toBigDecimal(leftAmount)
                    .add(Utils.toBigDecimal(detail.getLeftAmount())).doubleValue();
            nowDiscountAmount = Utils.toBigDecimal(nowDiscountAmount)
                    .add(Utils.toBigDecimal(detail.getNowDiscountAmount()))
                    .doubleValue();
            nowPaidAmount = Utils.toBigDecimal(nowPaidAmount)
                    .add(Utils.toBigDecimal(detail.getNowPaidAmount())).doubleValue();
            origDiscountAmount = Utils.toBigDecimal(origDiscountAmount)
                    .add(Utils.toBigDecimal(detail.getOrigDiscountAmount()))
                    .doubleValue();
            origLeftAmount = Utils.toBigDecimal(origLeftAmount)
                    .add(Utils.toBigDecimal(detail.getOrigLeftAmount())).doubleValue();
            origPaidAmount = Utils.toBigDecimal(origPaidAmount)
                    .add(Utils.toBigDecimal(detail.getOrigPaidAmount())).doubleValue();
            origTotalAmount = Utils.toBigDecimal(origTotalAmount)
                    .add(Utils.toBigDecimal(detail.getOrigTotalAmount()))
                    .doubleValue();
        }
        // The header is written only after the loop finishes. If any line throws during summing,
        // the bill stays unchanged.
        bill.setLeftAmount(leftAmount);
        bill.setNowDiscountAmount(nowDiscountAmount);
        bill.setNowPaidAmount(nowPaidAmount);
        bill.setOrigDiscountAmount(origDiscountAmount);
        bill.setOrigLeftAmount(origLeftAmount);
        bill.setOrigPaidAmount(origPaidAmount);
        bill.setOrigTotalAmount(origTotalAmount);
    }

}
