package com.calnoren.saas.ui;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PreOrderStock;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {

    private SaleBillAdaptor adapter;
    private View dialogView;
    private AlertDialog alertDialog;
    private Spinner spinner;
    private TextView tvUnifactorLable;
    EditText etProductDate;
    private EditText etDiaPrice;
    private EditText etDiaNum;
    private EditText etSubAmount;
    private EditText eTremark;
    private TextView tvRemark;
    private View view4;
    private List<SaleBillDetail> listSaleBillDetails;
    /**
     * -1 means no row is being edited.
     */
    private int curModifyPosition = -1;

    /**
     * Original unit prices from the last price lookup, one for each unit. doModGood uses them when
     * the unit changes, and null means none is cached.
     */
    private Double maxPriceByGetPrice; // 最大原单价
    private Double minPriceByGetPrice; // 最小原单价
    private Double midPriceByGetPrice; // 中等原单价

    private int billType = -1;
    /**
     * Preset remarks. A remark is matched to one of these only by exact text.
     */
    String items[] = {"特价", "打折", "陈列", "其它"};
    private String selectedCurrUnitId = null;


    private void initViewForMod(final SaleBillDetail saleBillDetailTemp, Goods modifyGoods, PreOrderStock preorderSock, final ModGoodForBillHelper helper) {
        // Without the dialog view, nothing is filled in and no click listeners are attached.
        if (dialogView != null) {
            TextView tvGoodTitle = (TextView) dialogView.findViewById(R.id.tv_goodtitle);
            final TextView navbar_right_btn = (TextView) dialogView.findViewById(R.id.navbar_right_btn);
            final TextView backgoods_back_btn = (TextView) dialogView.findViewById(R.id.navbar_back_btn);
            final Button b_submit = (Button) dialogView.findViewById(R.id.b_submit);
            final TextView tvDelete = (TextView) dialogView.findViewById(R.id.tv_delete);
            TextView navbar_title_text = (TextView) dialogView.findViewById(R.id.navbar_title_text);

            String unifactorLable = SaleBillService.getInstance().getUnifactorLable(modifyGoods);
            tvUnifactorLable.setText(unifactorLable);
            tvGoodTitle.setText(modifyGoods.getName());
            navbar_title_text.setText(R.string.lable_mod_preorderbill_title);

            tvRemark.setVisibility(View.VISIBLE);
            eTremark.setVisibility(View.GONE);

            // A preset remark is shown in the text view; any other remark goes into the edit field
            boolean isRemarkInItems = false;
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(saleBillDetailTemp.getRemark())) {
                    isRemarkInItems = true;
                    tvRemark.setText(items[i]);
                    eTremark.setText(items[i]);
                    break;
                } else {
                    isRemarkInItems = false;
                }
            }
            // An empty remark shows a blank text view. Any other non-preset remark is shown in the
            // edit field.
            if (!isRemarkInItems) {
                if (StringUtils.isEmpty(saleBillDetailTemp.getRemark())) {
                    tvRemark.setText("");
                    tvRemark.setVisibility(View.VISIBLE);
                    eTremark.setVisibility(View.GONE);
                    eTremark.setText("");
                } else {
                    tvRemark.setVisibility(View.GONE);
                    eTremark.setVisibility(View.VISIBLE);
                    eTremark.setText(saleBillDetailTemp.getRemark());
                }
            }
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(saleBillDetailTemp.getRealPrice()));
            etDiaNum.setText(Utils.formatQuantity(saleBillDetailTemp.getQuantity()));
            etDiaNum.setSelectAllOnFocus(true);
            ViewUtils.setQuantityRange(etDiaNum);
            etDiaPrice.setSelectAllOnFocus(true);
            etSubAmount.setSelectAllOnFocus(true);

            // Focus goes to the price unless isBack holds, in which case it goes to the quantity.
            // It is posted 50 ms later so it runs after the current setup has finished.
            if (!isBack(preorderSock)) {
                etDiaPrice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etDiaPrice.requestFocus();
                        etDiaPrice.selectAll();
                    }
                }, 50);
            } else {
                etDiaNum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etDiaNum.requestFocus();
                        etDiaNum.selectAll();
                    }
                }, 50);
            }
            navbar_right_btn.setVisibility(View.VISIBLE);
            backgoods_back_btn.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicks do nothing until the dialog exists.
                    if (alertDialog == null) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.navbar_back_btn:
                            alertDialog.cancel();
                            break;

                        // Checks run in order: price, quantity, amount. The first failure shows a
                        // toast and keeps the dialog open.
                        case R.id.b_submit:
                            String priceStr = etDiaPrice.getText().toString();
                            if (!Utils.isValidPrice(priceStr)) {
                                showToast("商品价格不合法，请修改");
                                return;
                            }

                            String quantityStr = etDiaNum.getText().toString();
                            if (!Utils.isValidQuantiy(quantityStr)) {
                                showToast("商品数量不合法，请修改");
                                return;
                            }

                            String amountStr = etSubAmount.getText().toString();
                            if (!Utils.isValidAmount(amountStr)) {
                                showToast("金额不合法，请修改");
                                return;
                            }

                            // The dialog stays open when the date check or validateMod fails, so
                            // the user can correct the input.
                            boolean success = doModGood(saleBillDetailTemp, modifyGoods, preorderSock, helper);
                            if (success) {
                                alertDialog.cancel();
                            }

                            break;
                        // Delete closes the dialog even when no row is selected and nothing was
                        // removed.
                        case R.id.tv_delete:
                            doDelGood();
                            alertDialog.cancel();
                            break;
                        default:
                            break;
                    }

                }
            };
            backgoods_back_btn.setOnClickListener(onClickListener);

            b_submit.setOnClickListener(onClickListener);
            tvDelete.setOnClickListener(onClickListener);
        }

    }

    private boolean doModGood(SaleBillDetail saleBillDetailTemp, Goods modifyGoods, PreOrderStock preorderSock, ModGoodForBillHelper helper) {
        boolean hasProductDate = SaleBillService.getInstance().hasProductDateStatus(billType, saleBillDetailTemp.getProductionDateState());
        String producedate = null;
        if (hasProductDate) {
            String parseDateStr = etProductDate.getText().toString();
            boolean validateInputProductDate = SaleBillService.getInstance().validateInputProductDate(parseDateStr);
            if (!validateInputProductDate) {
                Toast.makeText(PreOrderBillActivity.this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            // The date is typed as yyyyMMdd and stored as yyyy-MM-dd.
            producedate = Utils.parseDate(Utils.parseDateFormat(parseDateStr, "yyyyMMdd"), "yyyy-MM-dd");
        }
        if (validateMod(saleBillDetailTemp, modifyGoods, preorderSock)) {
            if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
                Double currUnitFactor = null;
                String currUnitName = "";
                // The unit id's prefix picks the unit: P is the package unit, B the base unit
                // (factor 1.0), M the middle unit. Any other prefix leaves the factor null and the
                // name empty. The original price is only replaced when a cached price exists for
                // that unit.
                if (selectedCurrUnitId.startsWith("P")) {
                    currUnitFactor = modifyGoods.getUnitFactor();
                    currUnitName = modifyGoods.getPkgUnitName();
                    if (maxPriceByGetPrice != null) {
                        saleBillDetailTemp.setOrigPrice(maxPriceByGetPrice);
                    }
                } else if (selectedCurrUnitId.startsWith("B")) {
                    currUnitFactor = 1.0;
                    currUnitName = modifyGoods.getBaseUnitName();
                    if (minPriceByGetPrice != null) {
                        saleBillDetailTemp.setOrigPrice(minPriceByGetPrice);
                    }
                } else if (selectedCurrUnitId.startsWith("M")) {
                    currUnitFactor = modifyGoods.getMidUnitFactor();
                    currUnitName = modifyGoods.getMidUnitName();
                    if (midPriceByGetPrice != null) {
                        saleBillDetailTemp.setOrigPrice(midPriceByGetPrice);
                    }
                }
                saleBillDetailTemp.setCurrUnitId(selectedCurrUnitId);
                saleBillDetailTemp.setCurrUnitFactor(currUnitFactor);
                saleBillDetailTemp.setCurrUnitName(currUnitName);
            }

            // This runs even without a production date, so any earlier date on the line is cleared
            // to null.
            saleBillDetailTemp.setProductionDate(producedate);

            saleBillDetailTemp.setRealPrice(Utils.parseDouble(etDiaPrice.getText().toString()));
            saleBillDetailTemp.setQuantity(Utils.parseDouble(etDiaNum.getText().toString()));
            // The spinner's current text always replaces the unit name set above, so the name
            // saved is whatever the spinner shows, even after a unit switch.
            saleBillDetailTemp.setCurrUnitName(spinner.getSelectedItem().toString());
            // Must follow the unit switch, since the original price may have just been replaced by
            // the cached price for the new unit.
            saleBillDetailTemp.setDiscount(CommonService.getDiscount(saleBillDetailTemp.getOrigPrice(), saleBillDetailTemp.getRealPrice()));
            saleBillDetailTemp.setRemark(eTremark.getText().toString());
            saleBillDetailTemp.setSubAmount(Utils.parseDouble(etSubAmount.getText().toString()));

            helper.updateTasteDetails(saleBillDetailTemp);

            adapter.notifyDataSetChanged();

            insertOrReplaceSaleBillDetail(saleBillDetailTemp);

            // The pre-order amount is only recounted for lines that pass isBack. Deleting a line
            // always recounts it.
            if (isBack(preorderSock)) {
                countPreOrderAmount();
            }
            // Totals are recounted before the bill is saved so the stored bill matches the edited
            // line.
            countAmmount();
            insertOrReplaceSaleBill();
            doLoadTotalquantity();
            return true;
        }
        return false;
    }

    private void doDelGood() {
        // -1 means no row is selected, so nothing is deleted.
        if (curModifyPosition != -1) {
            SaleBillDetail saleBillDetail = listSaleBillDetails.get(curModifyPosition);
            if (saleBillDetail == null) {
                return;
            }
            // The stored detail is deleted by its id before the row is removed, while the index
            // still points at it.
            deleteSaleBillDetail(saleBillDetail.getLid());


            listSaleBillDetails.remove(curModifyPosition);

            // The selection is cleared because the selected item may be the one just removed.
            adapter.setSelectItem(null);
            adapter.notifyDataSetChanged();
            countPreOrderAmount();
            countAmmount();
            insertOrReplaceSaleBill();
            doLoadTotalquantity();
        }
    }


}
