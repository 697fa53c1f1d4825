package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {

    private List<SaleBillDetail> listSaleBillDetails;

    private View dialogView;
    private int billType = Constants.BillType.PUSH.getValue();

    private OrderGoods mPreOrderStock;

    private Double minPriceByGetPrice;//小单位系统价
    private Double minPriceByGetRejectPrice;//小单位拒退价
    private Double maxPriceByGetPrice;//大单位系统价
    private Double maxPriceByGetRejectPrice;//大单位拒退价
    private Double midPriceByGetPrice;//中单位系统价
    private Double midPriceByGetRejectPrice;//中单位拒退价
    private Spinner spinner;

    private boolean hasAllBillProductDate = false;//是否物品都有生产日期

    private int curModifyPosition = -1;

    /**
     * 是否允许修改价格
     */
    private boolean isModPrice(final SaleBillDetail detail, final Goods goods) {
        if (detail == null) {
            return false;
        }

        // Rejected and rejected-order bills always allow price changes, whatever the company
        // setting.
        if (billType == Constants.BillType.REJECTED.getValue() ||
                billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            return true;
        }

        // 如果拒退
        if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            return true;
        }

        // Otherwise the company must allow price changes, the line must not be a pre-order, and
        // the goods must allow discount.
        return AppCache.getInstance().getCompanyConfig().isSupportModifyPrice() && !isPreOrder(mPreOrderStock) && goods
                .getDiscount();
    }

    EditText etProductDate;

    private boolean doModGood(final SaleBillDetail detail, final Goods goods, OrderGoods orderGoods, ModGoodForBillHelper
            profitTaskHelper) {

        // 生产日期
        String productionDate = null;
        final boolean displayProductDate = SaleBillService.getInstance()
                .hasProductDateStatus(billType, goods.getProductionDateState());
        if (displayProductDate) {
            // 生产日期
            String tempProDate = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(etProductDate.getText()
                    .toString()));

            // 已录入生产日期或单据要求全部录入生产日期时，校验生产日期
            if ((StringUtils.isNotEmpty(tempProDate) || hasAllBillProductDate)
                    && !SaleBillService.getInstance().validateInputProductDate(tempProDate)) {
                Toast.makeText(this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                productionDate = Utils.parseDate(Utils.parseDateFormat(tempProDate, "yyyyMMdd"),
                        "yyyy-MM-dd");

            }
        }

        // Price-adjust info is copied only for goods without sub-specifications, and only while
        // the edit dialog exists.
        if (!SaleBillService.getInstance().getSpecificationGoods(detail.getGoodsId()).isHasSub() && dialogView != null) {
            // 到期调价
            TextView tvSpecifyDate = (TextView) dialogView.findViewById(R.id.tv_specify_date);
            // The specify-date value is read only when an accept-adjust tag is present; otherwise
            // it is stored as null even if a value tag exists.
            String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null ? null : (String) tvSpecifyDate
                    .getTag(R.id.TAG_specifyDateValue);
            String optSpecifyDate = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null ? null : (String)
                    tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);// 记录选了哪天调价
            detail.setAcceptAdjust(tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null ? null : (Integer)
                    tvSpecifyDate.getTag(R.id.TAG_acceptAdjust));// 是否接受调价
            detail.setSpecifyDateValue(specifyDateValue);
            detail.setSpecifyDateOpt(optSpecifyDate);
        }


        // 更新规格商品
        profitTaskHelper.updateTasteDetails(detail);

        // Everything above has already changed the detail (adjust fields, taste details), and
        // those changes stay even when validation fails and this returns false.
        if (validateMod(detail, goods)) {
            // 切换单位优先
            String unitname = "";
            Double factor = null;
            // The unit id prefix picks the unit: "P" is the package unit, "B" the base unit with
            // factor 1.0, "M" the middle unit. Any other prefix still stores the id, with a null
            // factor and an empty name.
            if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
                // 箱
                if (selectedCurrUnitId.startsWith("P")) {
                    factor = goods.getUnitFactor();
                    unitname = goods.getPkgUnitName();
                    // Any state other than SALE takes the reject price for the chosen unit.
                    if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                        setOrigPrice_onMod(detail, maxPriceByGetPrice);
                    } else {
                        setOrigPrice_onMod(detail, maxPriceByGetRejectPrice);
                    }
                }
                // 散
                else if (selectedCurrUnitId.startsWith("B")) {
                    factor = 1.0;
                    unitname = goods.getBaseUnitName();
                    if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                        setOrigPrice_onMod(detail, minPriceByGetPrice);
                    } else {
                        setOrigPrice_onMod(detail, minPriceByGetRejectPrice);
                    }
                }
                // 中包装
                else if (selectedCurrUnitId.startsWith("M")) {
                    factor = goods.getMidUnitFactor();
                    unitname = goods.getMidUnitName();
                    if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                        setOrigPrice_onMod(detail, midPriceByGetPrice);
                    } else {
                        setOrigPrice_onMod(detail, midPriceByGetRejectPrice);
                    }
                }
                detail.setCurrUnitId(selectedCurrUnitId);
                detail.setCurrUnitFactor(factor);
                detail.setCurrUnitName(unitname);
            }

            detail.setProductionDate(productionDate);
            detail.setRealPrice(Utils.parseDouble(etDiaPrice.getText().toString()));
            detail.setQuantity(Utils.parseDouble(etDiaNum.getText().toString()));
            // This overwrites the unit name set in the unit-switch block, so the spinner's text is
            // what the detail keeps.
            detail.setCurrUnitName(spinner.getSelectedItem().toString());
            // Must run after the unit switch and setRealPrice, because the discount compares the
            // updated original price with the entered price.
            detail.setDiscount(CommonService.getDiscount(detail.getOrigPrice(), detail.getRealPrice()));
            detail.setRemark(eTremark.getText().toString());
            detail.setSubAmount(Utils.parseDouble(etSubAmount.getText().toString()));

            // 通知适配器刷新
            adapter.notifyDataSetChanged();
            insertOrReplaceSaleBillDetail(detail);

            // The pre-order amount is recounted only for pre-order lines, and before the bill
            // total.
            if (isPreOrder(orderGoods)) {
                countPreOrderAmount();
            }
            countAmmount();
            insertOrReplaceSaleBill();
            doLoadTotalquantity();
            return true;
        }
        return false;
    }

    /**
     * A null price leaves the detail's previous original price unchanged rather than clearing it.
     */
    private void setOrigPrice_onMod(SaleBillDetail detail, Double adoptPrice) {
        if (adoptPrice == null || detail == null) {
            return;
        }
        detail.setOrigPrice(adoptPrice);
    }

    private SaleBillAdaptor adapter;

    private EditText eTremark;// 备注
    private EditText etDiaPrice;
    private EditText etDiaNum;
    private EditText etSubAmount;// 小计

    /**
     * Unlike the dialog path, this refreshes and saves the line but does not recount the pre-order
     * amount or save the bill.
     */
    public void doModGood(SaleBillDetail detail) {
        // 通知适配器刷新
        adapter.notifyDataSetChanged();
        insertOrReplaceSaleBillDetail(detail);
        countAmmount();
        doLoadTotalquantity();
    }

    private String selectedCurrUnitId = null;

    /**
     * 删除当前选中的明细行
     */
    private void doDelGood() {
        // A value of -1 means no row is selected, so nothing is deleted.
        if (curModifyPosition != -1) {
            SaleBillDetail detail = listSaleBillDetails.get(curModifyPosition);
            if (detail == null) {
                return;
            }
            listSaleBillDetails.remove(curModifyPosition);

            // Removing a row shifts the indices after it, so the adapter's selection is cleared.
            adapter.setSelectItem(null);

            adapter.notifyDataSetChanged();

            // 重新统计预售总额
            countPreOrderAmount();
            // 重新合计
            countAmmount();
            insertOrReplaceSaleBill();

            // 重新刷新数量
            doLoadTotalquantity();
        }
    }

}
