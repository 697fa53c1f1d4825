package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.sum.library.utils.TaskExecutor;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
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
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.hh_tv)
    TextView hhTv;

    @BindView(R.id.listView)
    ListView listView;
    TextView tvSelectck;

    TextView seCustomer;

    private TextView tvTotalSale;
    private TextView tvTotalReject;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    private LinearLayout llBilltotal;

    private SaleBillContract.PresenterInterface mPresenter;

    private SaleBill saleBill;

    // 单据类型：Constants.BillType
    private int billType = -1;

    private int intentType = -1;

    private PubEmptyView mEmptyView;// 当List为空 提示语

    private Map<String, Double> goodsMap = new HashMap<>();

    private List<SaleBillDetail> listSaleBillDetails;

    private SaleBillDetail saleBillDetailTmp = null;

    private AccountDao accountDao;
    private String defaultAccountName;
    private Long defaultAccountID;
    private String defaultAccountType;
    private String defaultPreOrderAccountName;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountType;

    private ConsumerDao consumerDao;

    private GoodsPricePlanDao goodsPricePlanDao;

    @Override
    public boolean doAddGood(final SalePromotionDetail promotionDetail, Goods goods, Double quantity, String memo, String dateRemark, String currUnitId,
                             Double origPrice, Double realPrice, List<GoodsTasteDetail> goodsTasteDetails) {
        Long newDetailAttachmentNum = mPresenter.getNewDetailAttachmentNum();
        // 默认为销售状态
        SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;
        String wareHouseId = null;
        if (tvSelectck.getTag() != null) {
            wareHouseId = tvSelectck.getTag().toString();
        }

        saleBillDetailTmp = new SaleBillDetail();
        // 动态设置SaleBillDetail属性
        changeGoodsToSaleBillDetail(goods, saleBillDetailTmp);

        saleBillDetailTmp.setGuidePrice(promotionDetail.getGuidePrice()); // 指导价格

        saleBillDetailTmp.setPriceDiscountRate(promotionDetail.getGoodsDiscount()); // 折扣
        saleBillDetailTmp.setSalePromotionDetail(promotionDetail);
        saleBillDetailTmp.setpDetail(promotionDetail);
        // A warehouse must be selected before this runs, because Long.valueOf on a null or
        // non-numeric tag throws.
        saleBillDetailTmp.setWarehouseId(Long.valueOf(wareHouseId)); // 仓库
        saleBillDetailTmp.setGoodState(goodState.getValue(), billType); // 商品状态

        saleBillDetailTmp.setProductionDateState(goods.getProductionDateState());
        saleBillDetailTmp.setGoodsId(goods.getId());
        saleBillDetailTmp.setGoodsName(goods.getName());
        saleBillDetailTmp.setQuantity(quantity); // 销售数量
        saleBillDetailTmp.setPkgUnitName(goods.getPkgUnitName()); // 单位名
        saleBillDetailTmp.setBaseUnitName(goods.getBaseUnitName()); //小单位


        if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
            // 指定效期
            saleBillDetailTmp.setSpecifyDateOpt(goods.getSpecifyDateOpt()); //指定出货效期方式
            saleBillDetailTmp.setSpecifyDateValue(goods.getSpecifyDateValue()); //指定出货效期值

            saleBillDetailTmp.setAcceptAdjust(goods.getAcceptAdjust());

        } else {
            saleBillDetailTmp.setSpecifyDateOpt(null); //指定出货效期方式
            saleBillDetailTmp.setSpecifyDateValue(null); //指定出货效期值

            saleBillDetailTmp.setAcceptAdjust(null);
        }


        saleBillDetailTmp.setPkgWholesale(goods.getPkgWholesale()); //大单位批发价格
        saleBillDetailTmp.setBaseWholesale(goods.getBaseWholesale()); //小单位批发价格
        saleBillDetailTmp.setBarcode(goods.getBaseBarcode()); //条形码
        saleBillDetailTmp.setUnitFactor(goods.getUnitFactor()); //包装单位
        saleBillDetailTmp.setRemark(memo); //商品明细备注
        saleBillDetailTmp.setDateRemark(dateRemark); //效期注释

        saleBillDetailTmp.setBaseBarcode(goods.getBaseBarcode()); //条形码
        saleBillDetailTmp.setPkgBarcode(goods.getPkgBarcode()); //条形码

        saleBillDetailTmp.setOrigPrice(origPrice); //原始价格

        // The unit id prefix picks the unit: P is package, M is middle, B is base with factor 1.
        // Any other prefix leaves the current factor and name unset. currUnitId must not be null.
        if (currUnitId.startsWith("P")) { // 当前大单位
            saleBillDetailTmp.setCurrUnitFactor(goods.getUnitFactor());
            saleBillDetailTmp.setCurrUnitName(goods.getPkgUnitName());
        } else if (currUnitId.startsWith("M")) { // 当前中单位
            saleBillDetailTmp.setCurrUnitFactor(goods.getMidUnitFactor());
            saleBillDetailTmp.setCurrUnitName(goods.getMidUnitName());
        } else if (currUnitId.startsWith("B")) { // 当前小单位
            saleBillDetailTmp.setCurrUnitFactor(1d);
            saleBillDetailTmp.setCurrUnitName(goods.getBaseUnitName());
        }
        // 选中的单位
        saleBillDetailTmp.setCurrUnitId(currUnitId);
        saleBillDetailTmp.setCurrUnitFactorName(goods.getUnitFactorName()); // 换算

        saleBillDetailTmp.setRealPrice(realPrice); // 单价

        saleBillDetailTmp.setIsBack(0);

        // 金额=数量*单价
        double totalPrice = saleBillDetailTmp.getQuantity() * saleBillDetailTmp.getRealPrice();
        saleBillDetailTmp.setSubAmount(totalPrice);
        saleBillDetailTmp.setCostPrice(goods.getCostPrice()); //成本价格

        if (goodsTasteDetails != null) {
            saleBillDetailTmp.setGoodsTasteDetail(goodsTasteDetails);
        }

        saleBillDetailTmp.setDiscount(CommonService.getDiscount(saleBillDetailTmp.getOrigPrice(), saleBillDetailTmp.getRealPrice()));

        // isBack was just set to 0, so the pre-order links are always cleared for rows added here.
        if (saleBillDetailTmp.getIsBack() == null || saleBillDetailTmp.getIsBack() == 0) {
            saleBillDetailTmp.setPreOrderBillId(null);
            saleBillDetailTmp.setPreOrderBillDetailId(null);
            saleBillDetailTmp.setPreOrderBillNo(null);
        }
        saleBillDetailTmp.setDetailAttachmentNum(newDetailAttachmentNum);
        // The row goes into the in-memory list before it is saved. saleBillDetailTmp stays set so
        // the promotion and production-date callbacks can reach this same row.
        listSaleBillDetails.add(saleBillDetailTmp); // 商品明细
        insertOrReplaceSaleBillDetail(saleBillDetailTmp); // 插入到数据库
        return true;
    }

    @Override
    public boolean doAddSalePromotionDetail(SalePromotionDetail promotionDetail) {
        // This must follow doAddGood, because it reads the row that doAddGood left in
        // saleBillDetailTmp.
        promotionDetail.setDetailAttachmentNum(saleBillDetailTmp.getDetailAttachmentNum());
        promotionDetail.setBillId(saleBillDetailTmp.getId());
        promotionDetail.setBillNo(saleBillDetailTmp.getBillNo());
        insertOrReplaceSalePromotionDetail(promotionDetail);
        saleBill.getPromotionDetails().add(promotionDetail);
        return true;
    }

    @Override
    public boolean doAddGoodAfter(AlertDialog dialog) {
        // Totals are recomputed before the bill is saved, so the saved bill carries the amounts
        // that include the new row.
        scrollToBottom();
        countAmmount();
        dialog.dismiss();

        insertOrReplaceSaleBill();

        clearSearchInput();
        doLoadTotalquantity();
        return true;
    }


    @Override
    public void setProductionDateOnAddPromotion(String productionDate) {
        if (saleBillDetailTmp != null) {
            saleBillDetailTmp.setProductionDate(productionDate);
        }
    }

    @Override
    public void updateProductionDateOnAddPromotion() {

        // Summary bills are not written back. Update failures are ignored, and the in-memory row
        // keeps the date.
        if (isBillSummary()) return;
        try {

            if (saleBillDetailTmp != null) {
                saleBillDetailDao.update(saleBillDetailTmp);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 弹起添加商品框
     */
    private void initAddGoodsDialogForOrder(final List<Goods> goodIds) {
        // 判断是否还有未处理的商品
        if (goodIds == null || goodIds.size() == 0) {
            // 全部处理完毕
            doLoadMaterialGoodsPrice();
            goodsSearch.requestFocus();
            KeyBoardUtils.openKeybord(goodsSearch, this);
            return;
        }
        // 获取第一个未处理的商品信息

        final Goods goods = goodIds.remove(0);
        // A null entry or no customer stops the chain here, and the end-of-list step (price load,
        // search focus) does not run.
        if (goods == null || seCustomer.getTag() == null) {
            return;
        }

        // 如果存在未处理的商品，弹出添加商品框

        Long customerId = Long.valueOf(seCustomer.getTag().toString());
        Consumer consumer = consumerDao.queryById(customerId);
        final AddGoodsDialog addGoodsDialog = new AddGoodsDialog(this, goods, goodsMap, saleBillDetailDao, consumer, goodsPricePlanDao);
        String chuKuId = ""; // 出库
        if (tvSelectck.getTag() != null) {
            chuKuId = tvSelectck.getTag().toString();
        }
        // A warehouse tag of "0" means no stock name is shown.
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            addGoodsDialog.setStockName(tvSelectck.getText().toString());
        }
        addGoodsDialog.isNeedShowDateSource = isNeedShowDateSource();

        addGoodsDialog.setWarehouseId(chuKuId); // 设置出库
        addGoodsDialog.setGoodsId(String.valueOf(goods.getId())); // 商品ID
        addGoodsDialog.setOrderBillId(saleBill.getOrderBillId());
        addGoodsDialog.setPreOrderStock(getGoodsPreOrderStock(goods));
        AlertDialog dialog = addGoodsDialog.initAddGoodsDialog(1, goods.getPkgUnitName(), goods.getBaseUnitName(), goods.getMidUnitName(), billType, intentType, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // The next dialog opens 500 ms after this one closes, so the dialogs for the
                // queued goods appear one at a time.
                TaskExecutor.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        initAddGoodsDialogForOrder(goodIds);
                        initUnApproveDetailS();
                    }
                }, 500);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // A duplicate only raises a warning; the good can still be added.
                if (SaleBillService.getInstance().isDuplicatedGood(
                        goods.getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("SaleBillActivity", "error = " + e.getMessage());
        }

        // Goods without a package unit can only be entered in base units, so focus goes to the
        // base quantity field.
        if (StringUtils.isEmpty(goods.getPkgUnitName())) {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMinNum(), this);
            addGoodsDialog.getEtMinNum().requestFocus();
        } else {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMaxNum(), this);
            addGoodsDialog.getEtMaxNum().requestFocus();
        }
    }

    /**
     * 弹起添加费用合同或促销商品框
     */
    private void initAddGoodsDialogForPresentDialog(final List<Object> goodIds) {
        if (goodIds == null || goodIds.size() == 0) {
            return;
        }
        // 获取第一个未处理的商品信息
        final Object obj = goodIds.remove(0);
        if (obj == null) {
            return;
        }
        String chuKuId = null;
        if (tvSelectck.getTag() != null) {
            chuKuId = tvSelectck.getTag().toString();
        }

        // The class must match exactly. An item of any other class, subclasses included, gets no
        // dialog and no dismiss listener, so the rest of the list is left unprocessed.
        if (obj.getClass().equals(CostAgreementDetail.class)) {
            try {
                CostAgreementDetail costAgreementDetail = (CostAgreementDetail) obj;
                printOpLog("添加费用合同->" + costAgreementDetail.getGoodsName());
                AlertDialog dialog;
                // With no warehouse tag, Long.valueOf throws here. The catch then ends the chain,
                // because no dialog is shown.
                dialog = AddOrModForCostAgreementDetail.getInstance(this).createAddDialog(costAgreementDetail, Long.valueOf(chuKuId), billType, saleBill.getOrderBillId(), intentType);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        TaskExecutor.mainThread(() -> {
                            initAddGoodsDialogForPresentDialog(goodIds);
                            initUnApproveDetailS();
                        }, 500);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (obj.getClass().equals(PromotionGoods.class)) {
            final PromotionGoods promotionGoods = (PromotionGoods) obj;
            printOpLog("添加促销商品->" + promotionGoods.getName());
            AddGoodsDialogForPromotion addGoodsDialog = new AddGoodsDialogForPromotion(this, promotionGoods, chuKuId, billType, saleBill.getOrderBillId(), intentType);
            AlertDialog dialog = addGoodsDialog.initAddGoodsDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    TaskExecutor.mainThread(() -> {
                        initAddGoodsDialogForPresentDialog(goodIds);
                        initUnApproveDetailS();
                    }, 500);
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 计算总数量
    private void doLoadTotalquantity() {
        doLoadTotalquantity(SaleBillService.getInstance().getTotalQuantity(this.listSaleBillDetails));
    }

    View footerView = null;

    /**
     * 显示合计总数
     */
    private void doLoadTotalquantity(String totalQuantity) {
        if (saleBill == null) return;
        if (listView == null) return;
        // The footer is inflated once and reused. It is added only while the list has no footer,
        // and removed when the list is empty.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
        }
        if (mEmptyView == null) {
            this.mEmptyView = (PubEmptyView) findViewById(R.id.pub_empty_view);
        }
        // 绑定totalquantity
        if (this.listSaleBillDetails != null && this.listSaleBillDetails.size() > 0) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            int goodsNum = this.listSaleBillDetails.size();
            StringBuffer temp = new StringBuffer();
            // The label gets the row count and the summed quantity.
            temp.append(getString(R.string.lable_totalquantity, String.valueOf(goodsNum), totalQuantity));
            TextView totalquantity = (TextView) footerView.findViewById(R.id.salebilldetail_totalquantity);
            totalquantity.setText(temp.toString());

            mEmptyView.setVisibility(View.GONE);
        } else {
            listView.removeFooterView(footerView);
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    private SaleBillDetailDao saleBillDetailDao;

    /**
     * 计算预购单款金额
     */
    private void countPreOrderAmount() {
        if (hhTv.getVisibility() == View.GONE) {
            hhTv.setVisibility(View.VISIBLE);
        }
        if (hh.getVisibility() == View.GONE) {
            hh.setVisibility(View.VISIBLE);
        }

        // 预购单款金额
        hh.setText(null);
        hhTv.setText(null);

        hh.setTag(R.id.PAY_ACCOUNT_ID, null);
        hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);


        // 找中所有预购单
        double preOrderAmount = 0d;
        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (saleBillDetail.getSubAmount() != null) {
                    // Only rows with isBack exactly 1 and a non-null subAmount count as pre-order.
                    if (Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                        preOrderAmount += saleBillDetail.getSubAmount();
                    }
                }
            }
        }

        if (preOrderAmount > 0d) {
            // 查询系统的默认预购账户

            initPreOrderName();
            //预购单款 名称
            String typeName = defaultPreOrderAccountName;
            if (StringUtils.isNotEmpty(typeName)) {
                hhTv.setText(typeName + ":");
                hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
                hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
            }

            // The bill's own pre-order account, when it loads with a name, overrides the default
            // account's label and tags.
            if (saleBill != null) {
                AccountDao newPreDefaultAccountDao = this.accountDao;
                Account account = newPreDefaultAccountDao.load(saleBill.getPreOrderAccountId());

                if (account != null && StringUtils.isNotEmpty(account.getName())) {
                    hhTv.setText(account.getName() + ":");
                    hh.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPreOrderAccountId());
                    hh.setTag(R.id.PAY_ACCOUNT_TYPE, account.getType());
                    typeName = account.getName();
                }
            }
            // The amount is shown only if some account name was found, either the default or the
            // bill's own.
            if (StringUtils.isNotEmpty(typeName)) {
                hh.setText(Utils.formatMoney(preOrderAmount));
            }

        }
    }

    private void initPreOrderName() {
        // This caches on a non-empty name. When no default account exists the name is set to "",
        // so the lookup runs again on every call.
        if (!StringUtils.isEmpty(defaultPreOrderAccountName)) {
            return;
        }
        AccountDao newPreDefaultAccountDao = accountDao;
        if (newPreDefaultAccountDao == null) {
            return;
        }

        Account account = newPreDefaultAccountDao.getPreOrderDefaultAccount();
        if (account == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = account.getName();
            defaultPreOrderAccountID = account.getId();
            defaultPreOrderAccountType = account.getType();
        }
    }

    private void initCrashName() {
        // Same caching as initPreOrderName. When no cash account is found only the name is reset,
        // and any earlier ID and type stay as they were.
        if (!StringUtils.isEmpty(defaultAccountName)) {
            return;
        }
        AccountDao newDefaultAccountDao = accountDao;
        if (newDefaultAccountDao == null) {
            return;
        }

        Account account = newDefaultAccountDao.getCashDefaultAccount();
        if (account != null) {
            defaultAccountName = account.getName();
            defaultAccountID = account.getId();
            defaultAccountType = account.getType();
        } else {
            defaultAccountName = "";
        }
    }

    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";

    /**
     * Returns {net bill amount, pre-order amount}. Rows whose subAmount or quantity is null are
     * skipped. Sums are built from Double.toString so that 0.1 adds as exactly 0.1 rather than its
     * binary expansion.
     */
    private double[] countBillTotal() {
        // 销售总单
        BigDecimal amountTotalSale = new BigDecimal(Double.toString(0));
        // 退货总单
        BigDecimal amountTotalReject = new BigDecimal(Double.toString(0));
        BigDecimal amountTotalPreOrder = new BigDecimal(Double.toString(0));

        // 整单：销售-退货
        BigDecimal amountBill = new BigDecimal(Double.toString(0));
        // 计算总单金额 item的subAmount
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (saleBillDetail.getSubAmount() != null && saleBillDetail.getQuantity() != null) {
                    BigDecimal unitSumPrice = new BigDecimal(Double.toString(saleBillDetail.getSubAmount()));

                    // Pre-order rows (isBack 1) are also counted as sale or reject below, so they
                    // appear in both totals.
                    if (Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                        // 预处理商品总额

                        amountTotalPreOrder = amountTotalPreOrder.add(unitSumPrice);
                    }

                    BigDecimal qty = new BigDecimal(Double.toString(saleBillDetail.getQuantity()));

                    // Only NORMAL and ORDER bills split out returns: a REJECT row or a negative
                    // quantity adds its absolute amount to the reject total. Every row in other
                    // bill types counts as sale. For example, a sale of 100 and a row of -30 give
                    // sale 100, reject 30 and net 70.
                    if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue() || qty.doubleValue() < 0)) {
                        // 退货总单
                        amountTotalReject = amountTotalReject.add(new BigDecimal(Double.toString(Math.abs(unitSumPrice.doubleValue()))));
                    } else {
                        // 销售总单
                        amountTotalSale = amountTotalSale.add(unitSumPrice);
                    }
                }
            }
        }

        // 整单 = 销售 - 退货
        amountBill = Utils.subtractBigDecimal(amountTotalSale, amountTotalReject);

        // 设置总额
        if (amountTotalReject.doubleValue() > 0) {
            llBilltotal.setVisibility(View.VISIBLE);
            tvTotalSale.setText(getString(R.string.lable_total_sale, Utils.formatMoney(amountTotalSale.doubleValue())));
            tvTotalReject.setText(getString(R.string.lable_total_reject, "-" + Utils.formatMoney(amountTotalReject.doubleValue())));

            saleTotalNumStr = Utils.formatMoney(amountTotalSale.doubleValue());
            rejectTotalNumStr = "-" + Utils.formatMoney(amountTotalReject.doubleValue());
        } else {
            llBilltotal.setVisibility(View.GONE);
            saleTotalNumStr = Utils.formatMoney(amountTotalSale.doubleValue());
            rejectTotalNumStr = "";
        }

        return new double[]{amountBill.doubleValue(), amountTotalPreOrder.doubleValue()};
    }

}
