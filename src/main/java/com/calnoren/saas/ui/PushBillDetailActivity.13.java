package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.adaptor.SelectProductDateAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.service.AddGoodsDialogForPromotion;
import com.calnoren.saas.service.AddOrModForCostAgreementDetail;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {

    @BindView(R.id.hh_tv)
    TextView hhTv;

    @BindView(R.id.tv_hh)
    TextView hh;
    EditText etProductDate;

    private PushBillContract.PresenterInterface mPresenter;
    LinearLayout llProductdateStock;
    private int billType = Constants.BillType.PUSH.getValue();
    private int intentType = -1;
    private List<SaleBillDetail> listSaleBillDetails;
    private ConsumerDao consumerDao;
    private SaleBill saleBill;
    @BindView(R.id.listView)
    ListView listView;
    TextView tvSelectck;
    private GoodsPricePlanDao goodsPricePlanDao;
    TextView seCustomer;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;


    private SaleBillDetailDao saleBillDetailDao;
    private AccountDao accountDao;


    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;
    private Map<String, Double> goodsMap = new HashMap<>();
    SaleBillDetail saleBillDetailTmp = null;
    private SaleBillAdaptor adapter;
    View footerView = null;
    private AlertDialog.Builder builder;


    @Override
    public boolean doAddGood(SalePromotionDetail salePromotionDetail,
                                Goods mGoods, Double quantity, String remark, String dateRemark,
                                String currUnitId, Double currUnitPrice,Double realPrice,List<GoodsTasteDetail> goodsTasteDetails) {
        // The attachment number is fetched before the detail is built and stored on it at the end.
        // Promotion rows added afterwards copy it from this detail.
        Long dti = mPresenter.getNewDetailAttachmentNum();
        SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;
        // The selected warehouse id is kept as text in the tag of tvSelectck.
        String tvSelectck_value = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
        saleBillDetailTmp = new SaleBillDetail();
        saleBillDetailTmp.setSalePromotionDetail(salePromotionDetail);
        saleBillDetailTmp.setpDetail(salePromotionDetail);
        saleBillDetailTmp.setWarehouseId(Long.valueOf(tvSelectck_value));
        saleBillDetailTmp.setGoodState(goodState.getValue(), billType);
        saleBillDetailTmp.setProductionDateState(mGoods.getProductionDateState());
        saleBillDetailTmp.setGoodsId(mGoods.getId());
        saleBillDetailTmp.setGoodsName(mGoods.getName());
        saleBillDetailTmp.setQuantity(quantity);
        saleBillDetailTmp.setPkgUnitName(mGoods.getPkgUnitName());
        saleBillDetailTmp.setBaseUnitName(mGoods.getBaseUnitName());
        // Specify-date fields are copied only when the config for this bill type and warehouse
        // shows them. Otherwise they are nulled, so goods defaults do not carry into the detail.
        if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
            saleBillDetailTmp.setSpecifyDateOpt(mGoods.getSpecifyDateOpt());
            saleBillDetailTmp.setSpecifyDateValue(mGoods.getSpecifyDateValue());
            saleBillDetailTmp.setAcceptAdjust(mGoods.getAcceptAdjust());
        } else {
            saleBillDetailTmp.setSpecifyDateOpt(null);
            saleBillDetailTmp.setSpecifyDateValue(null);
            saleBillDetailTmp.setAcceptAdjust(null);
        }
        saleBillDetailTmp.setPkgWholesale(mGoods.getPkgWholesale());
        saleBillDetailTmp.setBaseWholesale(mGoods.getBaseWholesale());
        saleBillDetailTmp.setBarcode(mGoods.getBaseBarcode());
        saleBillDetailTmp.setUnitFactor(mGoods.getUnitFactor());
        saleBillDetailTmp.setRemark(remark);
        saleBillDetailTmp.setDateRemark(dateRemark);
        saleBillDetailTmp.setBaseBarcode(mGoods.getBaseBarcode());
        saleBillDetailTmp.setPkgBarcode(mGoods.getPkgBarcode());
        // The unit id prefix tells the unit: P = package, M = middle, B = base
        if (currUnitId.startsWith("P")) {
            saleBillDetailTmp.setCurrUnitFactor(mGoods.getUnitFactor());
            saleBillDetailTmp.setCurrUnitName(mGoods.getPkgUnitName());
            // A VariablePriceReference of 1 takes the original price of the chosen unit. Any other
            // value uses that unit's wholesale price. The M and B branches follow the same rule.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                saleBillDetailTmp.setOrigPrice(mGoods.getPkgOrigPrice());
            } else {
                saleBillDetailTmp.setOrigPrice(mGoods.getPkgWholesale());
            }
        } else if (currUnitId.startsWith("M")) {
            saleBillDetailTmp.setCurrUnitFactor(mGoods.getMidUnitFactor());
            saleBillDetailTmp.setCurrUnitName(mGoods.getMidUnitName());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                saleBillDetailTmp.setOrigPrice(mGoods.getMidOrigPrice());
            } else {
                saleBillDetailTmp.setOrigPrice(mGoods.getMidWholesale());
            }
        } else if (currUnitId.startsWith("B")) {
            // The base unit is the reference unit, so its factor is always 1.
            saleBillDetailTmp.setCurrUnitFactor(1D);
            saleBillDetailTmp.setCurrUnitName(mGoods.getBaseUnitName());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                saleBillDetailTmp.setOrigPrice(mGoods.getBaseOrigPrice());
            } else {
                saleBillDetailTmp.setOrigPrice(mGoods.getBaseWholesale());
            }
        }
        // A unit id with none of the P, M or B prefixes leaves the unit factor, unit name and
        // original price unset. The id itself is still stored.
        saleBillDetailTmp.setCurrUnitId(currUnitId);
        saleBillDetailTmp.setCurrUnitFactorName(mGoods.getUnitFactorName());
        saleBillDetailTmp.setRealPrice(realPrice);
        saleBillDetailTmp.setIsBack(0);
        // The subtotal is quantity times the real price, both in the chosen unit. For example, 3 ×
        // 12.5 = 37.5.
        double amount = saleBillDetailTmp.getQuantity() * saleBillDetailTmp.getRealPrice();
        saleBillDetailTmp.setSubAmount(amount);
        saleBillDetailTmp.setCostPrice(mGoods.getCostPrice());
        if(goodsTasteDetails!=null){
            saleBillDetailTmp.setGoodsTasteDetail(goodsTasteDetails);
        }
        // The discount is derived from the original and real prices, so it must stay after the
        // unit branches and setRealPrice.
        saleBillDetailTmp.setDiscount(CommonService.getDiscount(
                saleBillDetailTmp.getOrigPrice(), saleBillDetailTmp.getRealPrice()));
        // isBack was set to 0 just above, so every line added here has its pre-order bill links
        // cleared.
        if (saleBillDetailTmp.getIsBack() == null || saleBillDetailTmp.getIsBack() == 0) {
            saleBillDetailTmp.setPreOrderBillId(null);
            saleBillDetailTmp.setPreOrderBillDetailId(null);
            saleBillDetailTmp.setPreOrderBillNo(null);
        }
        saleBillDetailTmp.setDetailAttachmentNum(dti);
        // The line goes into the in-memory list first and is then persisted. The footer total and
        // the duplicate check both read this list.
        listSaleBillDetails.add(saleBillDetailTmp);
        insertOrReplaceSaleBillDetail(saleBillDetailTmp);

        return true;

}


    @Override
    public boolean doAddSalePromotionDetail(SalePromotionDetail spd) {
        // This must run after doAddGood, because it reads saleBillDetailTmp from there. It copies
        // that line's attachment number, id and bill number onto the promotion row, and that is
        // what ties the row to the goods line.
        spd.setDetailAttachmentNum(saleBillDetailTmp.getDetailAttachmentNum());
        spd.setBillId(saleBillDetailTmp.getId());
        spd.setBillNo(saleBillDetailTmp.getBillNo());
        saleBill.getPromotionDetails().add(spd);
        return true;
    }


    /**
     * Runs once a goods dialog has finished adding. It scrolls to the end, recounts the amount,
     * closes the dialog, saves the bill, clears the search text and refreshes the footer.
     */
    @Override
    public boolean doAddGoodAfter(AlertDialog addGoodsDialog) {
        goToButtom();
        countAmmount();
        addGoodsDialog.dismiss();
        insertOrReplaceSaleBill();
        goodsSearch.setText("");
        doLoadTotalquantity();

        return true;
    }

    @Override
    public void setProductionDateOnAddPromotion(String productionDate) {
        // If no goods has been added on this screen yet, the date is dropped.
        if (saleBillDetailTmp != null) {
            saleBillDetailTmp.setProductionDate(productionDate);
        }
    }

    @Override
    public void updateProductionDateOnAddPromotion() {
        Log.i("PushBillDetailActivity", "not need update");
    }


    /**
     * This opens one add dialog per goods, taking items off the head of goodsList, which is
     * changed in place. When the list is empty or null, focus and the keyboard go back to the
     * search box.
     */
    private void initAddGoodsDialogForOrder(final List<Goods> goodsList) {
        if (goodsList == null || goodsList.size() == 0) {
            goodsSearch.requestFocus();
            KeyBoardUtils.openKeybord(goodsSearch, this);
            return;
        }
        Goods mGoods = goodsList.remove(0);
        if (null == mGoods) {
            return;
        }

        // The tag of seCustomer must hold the consumer id as text, or this conversion throws.
        Long Consumer_value = Long.valueOf(seCustomer.getTag().toString());
        Consumer mConsumer = consumerDao.queryById(Consumer_value);
        AddGoodsDialog addGoodsDialog = new AddGoodsDialog(this, mGoods, goodsMap, saleBillDetailDao, mConsumer, goodsPricePlanDao);
        String warehouseId = (tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : "");
        // The stock name is shown only when a warehouse tag is set and is not "0".
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            addGoodsDialog.setStockName(tvSelectck.getText().toString());
        }
        addGoodsDialog.setWarehouseId(warehouseId);
        addGoodsDialog.setGoodsId(String.valueOf(mGoods.getId()));
        addGoodsDialog.setOrderBillId(saleBill.getOrderBillId());
        addGoodsDialog.setPreOrderStock(getGoodsPreOrderStock(mGoods));
        AlertDialog dialog = addGoodsDialog.initAddGoodsDialog(1, mGoods.getPkgUnitName(), mGoods.getBaseUnitName(), mGoods.getMidUnitName(), billType, intentType,null);
        // Once this dialog closes, open the next goods of the list
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // After a 500 ms delay, the next dialog opens from the rest of the list, and the
                // unapproved details are reloaded each time.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initAddGoodsDialogForOrder(goodsList);
                        initUnApproveDetailS();
                    }
                }, 500);

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // A duplicate goods only gets a toast and can still be added.
                if (SaleBillService.getInstance().isDuplicatedGood(mGoods.getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }

        });
        // A failure to show the dialog is only logged, and the focus and keyboard step below still
        // runs.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("PushBillDetailActivity", "error = " + e.getMessage());
        }
        // Goods without a package unit start input on the base quantity field. Otherwise input
        // starts on the package quantity field.
        if (StringUtils.isEmpty(mGoods.getPkgUnitName())) {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMinNum(), this);
            addGoodsDialog.getEtMinNum().requestFocus();
        } else {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMaxNum(), this);
            addGoodsDialog.getEtMaxNum().requestFocus();
        }
    }

    /**
     * 初始化添加商品对话框
     */
    private void initAddGoodsDialogForPresentDialog(final List<Object> goodsList) {
        if (goodsList == null || goodsList.size() == 0) {
            return;
        }
        Object object = goodsList.remove(0);
        if (null == object) {
            return;
        }

        Long Consumer_value = Long.valueOf(seCustomer.getTag().toString());
        String warehouseId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
        consumerDao.queryById(Consumer_value);
        // This is an exact class match, so subclasses fall through to the next branch.
        if (object.getClass().equals(CostAgreementDetail.class)) {
            try {
                CostAgreementDetail cad = (CostAgreementDetail) object;
                AddOrModForCostAgreementDetail addOrModForCostAgreementDetail = AddOrModForCostAgreementDetail.getInstance(this);
                AlertDialog dialog = addOrModForCostAgreementDetail.createAddDialog(cad, Long.valueOf(warehouseId), billType, saleBill.getOrderBillId(), intentType);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                initAddGoodsDialogForPresentDialog(goodsList);
                                initUnApproveDetailS();
                            }
                        }, 500);

                    }
                });

                dialog.show();

            } catch (Exception e) {
                Log.e("PushBillDetailActivity", "error = " + e.getMessage());
            }
        } else if (object.getClass().equals(PromotionGoods.class)) {
            PromotionGoods pg = (PromotionGoods) object;
            if (null == pg) {
                return;
            }

            AddGoodsDialogForPromotion addGoodsDialogForPromotion = new AddGoodsDialogForPromotion(this, pg, warehouseId, billType, saleBill.getOrderBillId(), intentType);
            AlertDialog dialog = addGoodsDialogForPromotion.initAddGoodsDialog();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            initAddGoodsDialogForPresentDialog(goodsList);
                            initUnApproveDetailS();
                        }
                    }, 500);

                }
            });

            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("PushBillDetailActivity", "error = " + e.getMessage());
            }


        }
    }

    private void doLoadTotalquantity() {
        doLoadTotalquantity(SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails));
    }

    /**
     * The footer shows the line count and the given total quantity. With no lines it is cleared
     * and removed.
     */
    private void doLoadTotalquantity(String totalquantity) {
        if (null == saleBill || null == listView) {
            return;
        }
        // The footer view is inflated once and then reused.
        if (null == footerView) {
            footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
        }
        if (!(null != listSaleBillDetails && listSaleBillDetails.size() > 0)) {
            ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
            listView.removeFooterView(footerView);
            return;
        }
        // This check keeps the footer from being added to the list twice.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        int count = listSaleBillDetails.size();
        StringBuffer footerSb = new StringBuffer();
        footerSb.append(getString(R.string.lable_totalquantity,
                String.valueOf(count), totalquantity));
        ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText(footerSb.toString());
    }

    /**
     * Only lines whose isBack is 1 count toward this sum, and null subtotals are skipped. Both
     * fields are reset and made visible on every call, even when the sum is 0.
     */
    private void countPreOrderAmount() {
        if (hhTv.getVisibility() == View.GONE) hhTv.setVisibility(View.VISIBLE);
        if (hh.getVisibility() == View.GONE) hh.setVisibility(View.VISIBLE);
        hh.setText(null);
        hhTv.setText(null);
        hh.setTag(R.id.PAY_ACCOUNT_ID, null);
        hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);
        double sum = 0;
        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail bd : listSaleBillDetails) {
                if (bd.getSubAmount() != null && Integer.valueOf(1).equals(bd.getIsBack())) {
                    sum += bd.getSubAmount();
                }
            }
        }
        // The amount is written only when the sum is positive and an account name is available.
        // Otherwise the visible field stays empty.
        if (sum > 0) {
            initPreOrderName();
            String accountName = defaultPreOrderAccountName;
            if (StringUtils.isNotEmpty(accountName)) {
                hhTv.setText(accountName + ":");
                hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
                hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
            }
            if (saleBill != null) {
                Account acount = accountDao.load(saleBill.getPreOrderAccountId());
                if (acount != null && StringUtils.isNotEmpty(acount.getName())) {
                    hhTv.setText(accountName + ":");
                    accountName = acount.getName();
                }
            }
            if (StringUtils.isNotEmpty(accountName)) {
                hh.setText(Utils.formatMoney(sum));
            }
        }
    }

    /**
     * Once a name is cached, this returns early. An empty name, including the "" set after a
     * failed lookup, triggers the lookup again.
     */
    private void initPreOrderName() {
        if (!StringUtils.isEmpty(defaultPreOrderAccountName)) {
            return;
        }
        if (accountDao == null) {
            return;
        }
        Account userAccount = accountDao.getPreOrderDefaultAccount();
        if (userAccount == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = userAccount.getName();
            defaultPreOrderAccountID = userAccount.getId();
            defaultPreOrderAccountType = userAccount.getType();
        }
    }

    /**
     * When no cash default account is found, only the name is reset. The id and type keep their
     * earlier values.
     */
    private void initCrashName() {
        if (!StringUtils.isEmpty(defaultAccountName)) {
            return;
        }
        if (accountDao == null) {
            return;
        }
        Account pcAccount = accountDao.getCashDefaultAccount();
        if (pcAccount != null) {
            defaultAccountName = pcAccount.getName();
            defaultAccountID = pcAccount.getId();
            defaultAccountType = pcAccount.getType();
        } else {
            defaultAccountName = "";
        }
    }



    /**
     * Lists stock by production date for picking. Nothing is shown for a null or empty list.
     */
    private void doShowSelectProductDateDialog(List<StockInfo> listDate,
                                               AlertDialog addGoodsDialog,
                                               AddGoodsDialog addGoodsDialog2,
                                               int what,
                                               SaleBillDetail billDetailTmp,
                                               Goods mGoods) {
        if (null == listDate || listDate.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lable_selectproductdate));
        LayoutInflater inflater = LayoutInflater.from(this);
        View promotionSelectDialogView = (View) inflater.inflate(R.layout.dialog_select_product_date, null);
        builder.setView(promotionSelectDialogView);
        ListView lv_select_productDate = (ListView) promotionSelectDialogView.findViewById(R.id.lv_select_product_date);
        final SelectProductDateAdapter msad = new SelectProductDateAdapter(listDate, this);
        msad.setHideStockNum(SaleBillService.getInstance().isHideStockNum(getWarehouseId()));
        lv_select_productDate.setAdapter(msad);
        final AlertDialog selectPromotionAlertDialog = builder.create();
        selectPromotionAlertDialog.show();
        lv_select_productDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_product_date = (TextView) view.findViewById(R.id.tv_product_date);
                // The picked date comes from the tag on the stock view and is formatted as
                // yyyyMMdd. That form is what is always stored in the field tag.
                String pdStr = Utils.parseDate((Date)((TextView)view.findViewById(R.id.tv_product_stock)).getTag(R.id.PRODUCTDATE_DATE_ID),"yyyyMMdd");
                // For the label item row, the label text is displayed and the date is kept only in
                // the tag. For other rows, the date is shown as the text too.
                if (getString(R.string.lable_productdate_item).equals(tv_product_date.getText().toString())) {
                    // The activity's own date field is filled only when no AddGoodsDialog was
                    // passed. Otherwise the dialog's field is used.
                    if (null == addGoodsDialog2 && null != etProductDate) {
                        etProductDate.setText(tv_product_date.getText().toString());
                        etProductDate.setTag(pdStr);
                    } else if (null != addGoodsDialog2) {
                        addGoodsDialog2.getEtProductDate().setText(tv_product_date.getText().toString());
                        addGoodsDialog2.getEtProductDate().setTag(pdStr);
                    } else {
                        Log.e("PushBillDetailActivity", "go to wrong branch");
                    }
                } else {
                    if (null == addGoodsDialog2 && null != etProductDate) {
                        etProductDate.setText(pdStr);
                        etProductDate.setTag(pdStr);
                    } else if (null != addGoodsDialog2) {
                        addGoodsDialog2.getEtProductDate().setText(pdStr);
                        addGoodsDialog2.getEtProductDate().setTag(pdStr);
                    } else {
                        Log.e("PushBillDetailActivity", "go to wrong branch");
                    }
                }
                // The stock line is refreshed only for the activity's own date field. It is made
                // visible only for normal bills selling goods.
                if (null == addGoodsDialog2 && null != etProductDate && null != llProductdateStock) {
                    updateProductdateStock(pdStr, mGoods);

                    int billTypeNormal = Constants.BillType.NORMAL.getValue();
                    if (billType == billTypeNormal && what == SaleBillDetail.GoodState.SALE.getValue()) {
                        llProductdateStock.setVisibility(View.VISIBLE);
                    }
                }
                selectPromotionAlertDialog.dismiss();
            }

        });

    }

}
