package com.calnoren.saas.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.AddGoodsDialogForRejectedOrder;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

/**
 * Screen for building a rejected-order sales bill. It holds the bill, its detail lines and the
 * cached default cash and pre-order accounts.
 */
public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener,
        RejectOrderBillContract.View {

    private AccountDao accountDao;
    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;
    private GoodsDao goodsDao;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    private List<SaleBillDetail> listSaleBillDetails;
    @BindView(R.id.listView)
    ListView listView;
    private PubEmptyView mEmptyView;
    private SaleBill saleBill;
    TextView tvSelectck;
    /**
     * Bill type passed to the service checks and to each line's goods state. It selects the
     * pre-order amount branch in doAddGood.
     */
    private int billType = Constants.BillType.REJECTED_ORDER.getValue();
    View footerView = null;


    /**
     * Turns the dialog's input for one goods into bill detail lines: one per unit (package, mid,
     * base) for paid quantities, then one per unit for gifts, in that order. Each line is
     * appended, persisted, and the bill totals are saved. Returns false after a toast on the first
     * failed check, and nothing is added. Returns true once everything is stored.
     */
    public boolean doAddGood(AddGoodsDialogForRejectedOrder mResults, Goods goods) {
        String maxNum = mResults.getEtMaxNum().getText().toString();
        String maxPrice = mResults.getEtMaxPrice().getText().toString();
        String minNum = mResults.getEtMinNum().getText().toString();
        String minPrice = mResults.getEtMinPrice().getText().toString();
        String givedNum = mResults.getEtGivedNum().getText().toString();
        String givedNum2 = mResults.getEtGivedNum2().getText().toString();
        String midNum = mResults.getEtMidNum().getText().toString();
        String midPrice = mResults.getEtMidPrice().getText().toString();
        String midGivedNum = mResults.getEtMidgivedNum().getText().toString();

        String midRemark = mResults.getEtMidRemark().getText().toString();
        String midGivedRemark = mResults.getEtMidgivedRemark().getText().toString();

        String pkgSubAmount = mResults.getEtPkgSubAmount().getText().toString();
        String midSubAmount = mResults.getEtMidSubAmount().getText().toString();
        String baseSubAmount = mResults.getEtBaseSubAmount().getText().toString();

        SaleBillDetail.GoodState goodState = mResults.getGoodState();
        String warehouseId = null;
        if (tvSelectck.getTag() != null) {
            warehouseId = tvSelectck.getTag().toString();
        }

        // At least one paid or gift quantity must be entered. Prices alone are not enough.
        if (StringUtils.isEmpty(maxNum) && StringUtils.isEmpty(minNum) && StringUtils.isEmpty(givedNum) && StringUtils.isEmpty(givedNum2) && StringUtils.isEmpty(midNum) && StringUtils.isEmpty(midGivedNum)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        // Each entered quantity must parse to something other than zero. A paid quantity also
        // needs a non-empty price. Only emptiness is checked here. This guarantees
        // Double.parseDouble receives a non-empty string when the detail is built.
        if (StringUtils.isNotEmpty(maxNum)) {
            if (0d == Utils.parseDouble(maxNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            if (StringUtils.isEmpty(maxPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midNum)) {
            if (0d == Utils.parseDouble(midNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            if (StringUtils.isEmpty(midPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(minNum)) {
            if (0d == Utils.parseDouble(minNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            if (StringUtils.isEmpty(minPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        // Gift quantities need no price, since their lines are saved with a real price and sub
        // amount of 0.
        if (StringUtils.isNotEmpty(givedNum)) {
            if (0d == Utils.parseDouble(givedNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midGivedNum)) {
            if (0d == Utils.parseDouble(midGivedNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            if (0d == Utils.parseDouble(givedNum2)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        // A production date is read only when the service says this bill type and the goods' date
        // state require one. The input must pass validation and is stored converted from yyyyMMdd
        // to yyyy-MM-dd. Otherwise the lines get a null date.
        String productionDate = null;
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState())) {
            String storageDate = mResults.getEtProductDate().getText().toString();
            if (!SaleBillService.getInstance().validateInputProductDate(storageDate)) {
                Toast.makeText(mContext, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            productionDate = Utils.parseDate(Utils.parseDateFormat(storageDate, "yyyyMMdd"), "yyyy-MM-dd");
        }
        // Stored copy of the goods. It only supplies the wholesale reference price of gift lines.
        // If it is missing, those lines keep no original price.
        Goods good = goodsDao.getGoodsById(String.valueOf(goods.getId()));

        // Pre-order stock check. Only lines marked as taken from pre-order stock (isBack 1) are
        // checked. All entered paid quantities are converted to base units. The base-unit quantity
        // of pre-order lines already on the bill for the same goods is added, and the total must
        // not exceed the stock's left quantity. Example: unit factor 12, mid factor 6, 2 packages,
        // 1 mid and 3 base units entered, plus an existing pre-order line of 1 package: 24 + 6 + 3
        // + 12 = 45. A left quantity of 40 rejects this. Gift quantities are not counted.
        if (mResults.getIsBack() == 1) {
            double fillQuantity = 0;
            if (StringUtils.isNotEmpty(maxNum)) {
                Double bigQuantity = Utils.parseDouble(maxNum);
                // A missing package factor is treated as 1, so the package count is added as base
                // units.
                if (goods.getUnitFactor() == null) {
                    fillQuantity += bigQuantity;
                } else {
                    fillQuantity += bigQuantity * goods.getUnitFactor();
                }
            }

            if (StringUtils.isNotEmpty(minNum)) {
                Double smallQuantity = Utils.parseDouble(minNum);
                fillQuantity += smallQuantity;
            }

            if (StringUtils.isNotEmpty(midNum)) {
                Double bigQuantity = Utils.parseDouble(midNum);
                if (goods.getMidUnitFactor() == null) {
                    fillQuantity += bigQuantity;
                } else {
                    fillQuantity += bigQuantity * goods.getMidUnitFactor();
                }
            }

            // This runs before the new lines are appended below, so the quantities just entered
            // are counted once, from the inputs, and not again from the list.
            if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
                for (SaleBillDetail detail : listSaleBillDetails) {
                    if (!detail.isPreOrder() || !goods.getId().equals(detail.getGoodsId())) {
                        continue;
                    }

                    // A line without its own unit factor counts as base units (factor 1).
                    Double currUnitFactor = detail.getCurrUnitFactor() == null ? 1 : detail.getCurrUnitFactor();
                    fillQuantity += detail.getQuantity() * currUnitFactor;
                }
            }

            if (fillQuantity > mResults.getPreOrderStock().getLeftQuantity()) {
                Toast.makeText(mContext, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (StringUtils.isNotEmpty(maxNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getPkgUnitId());
            detail.setCurrUnitName(goods.getPkgUnitName());
            // Paid lines pass the paid quantities here. Gift lines pass the gift quantities in the
            // same package, mid, base order.
            changeGoodsToSaleBillDetail(goods, detail, maxNum, midNum, minNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(maxNum));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setRealPrice(Double.parseDouble(maxPrice));
            detail.setTempRealPrice(Utils.parseDouble(minPrice));
            detail.setPkgWholesale(goods.getPkgWholesale());
            detail.setBaseWholesale(goods.getBaseWholesale());
            detail.setOrigPrice(mResults.getMaxPriceByGetPrice());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setCurrUnitFactor(goods.getUnitFactor());
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setRemark(mResults.getMaxRemark().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setIsBack(mResults.getIsBack());
            detail.setSubAmount(Utils.parseDouble(pkgSubAmount));
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getPkgList());
            // The warehouse from the selector's tag is applied only when non-empty. The tag must
            // hold a numeric id or Long.valueOf throws.
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            // Each line is added to the in-memory list before it is persisted, and the list is
            // scrolled to the end after every addition.
            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(midNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getMidUnitId());
            detail.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, detail, maxNum, midNum, minNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setProductionDate(productionDate);
            detail.setIsBack(mResults.getIsBack());
            detail.setRemark(midRemark);
            detail.setQuantity(Utils.parseDouble(midNum));
            detail.setCurrUnitFactor(goods.getMidUnitFactor());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setRealPrice(Double.parseDouble(midPrice));
            detail.setOrigPrice(mResults.getMidPriceByGetPrice());
            detail.setSubAmount(Utils.parseDouble(midSubAmount));
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getMidList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(minNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getBaseUnitId());
            detail.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, detail, maxNum, midNum, minNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(minNum));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setTempRealPrice(Utils.parseDouble(maxPrice));
            detail.setPkgWholesale(goods.getPkgWholesale());
            detail.setBaseWholesale(goods.getBaseWholesale());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setRemark(mResults.getMinRemark().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            // Base-unit lines always have a current factor of 1.
            detail.setCurrUnitFactor(1d);
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setRealPrice(Double.parseDouble(minPrice));
            detail.setOrigPrice(mResults.getMinPriceByGetPrice());
            detail.setIsBack(mResults.getIsBack());
            detail.setSubAmount(Utils.parseDouble(baseSubAmount));
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getBaseList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getPkgUnitId());
            detail.setCurrUnitName(goods.getPkgUnitName());
            // Gift lines use the gift quantities, not the paid ones.
            changeGoodsToSaleBillDetail(goods, detail, givedNum2, midGivedNum, givedNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(givedNum2));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setTempRealPrice(0d);
            detail.setPkgWholesale(0d);
            detail.setBaseWholesale(0d);
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setRemark(mResults.getGiveRemark2().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            // A price-reference setting of 1 takes the goods' own original price. Any other value
            // takes the stored goods' wholesale price for the same unit.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                detail.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (good != null) {
                    detail.setOrigPrice(good.getPkgWholesale());
                }
            }

            detail.setRealPrice(0d);
            detail.setCurrUnitFactor(goods.getUnitFactor());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setSubAmount(0d);
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getPkgGivedList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }


        if (StringUtils.isNotEmpty(midGivedNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getMidUnitId());
            detail.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, detail, givedNum2, midGivedNum, givedNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setRealPrice(0d);
            detail.setBarcode(goods.getBaseBarcode());
            detail.setQuantity(Utils.parseDouble(midGivedNum));
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                detail.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (good != null) {
                    detail.setOrigPrice(good.getMidWholesale());
                }
            }
            detail.setRemark(midGivedRemark);
            detail.setCurrUnitFactor(goods.getMidUnitFactor());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setSubAmount(0.0);
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getMidGivedList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(givedNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getBaseUnitId());
            detail.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, detail, givedNum2, midGivedNum, givedNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(givedNum));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setRealPrice(0d);
            detail.setTempRealPrice(0d);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                detail.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (good != null) {
                    detail.setOrigPrice(good.getBaseWholesale());
                }
            }
            detail.setPkgWholesale(0d);
            detail.setBaseWholesale(0d);
            detail.setBarcode(goods.getBaseBarcode());
            detail.setCurrUnitFactor(1d);
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setRemark(mResults.getGiveRemark().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setSubAmount(0.0);
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getBaseGivedList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);

            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        // The pre-order amount is recalculated only for pre-order lines on a bill of the normal
        // type.
        if (mResults.getIsBack() == 1 && billType == Constants.BillType.NORMAL.getValue()) {
            countPreOrderAmount();
        }

        // Totals are recounted before the bill is saved so the stored bill matches its lines. The
        // search box is then cleared and the footer count refreshed.
        countAmmount();

        insertOrReplaceSaleBill();

        goodsSearch.setText("");
        doLoadTotalquantity();

        return true;
    }

    private void doLoadTotalquantity() {
        String totalQuantity = SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails);
        doLoadTotalquantity(totalQuantity);
    }

    /**
     * Shows the line count and total quantity in a list footer, or the empty view when there are
     * no lines. This does nothing until both the bill and the list view exist. The footer is
     * inflated once and reused. It is added only when the list has no footer, so repeated calls do
     * not stack footers.
     */
    private void doLoadTotalquantity(String totalQuantity) {
        if (saleBill == null || listView == null) {
            return;
        }

        if (footerView == null) {
            footerView = LayoutInflater.from(mContext).inflate(R.layout.list_salebill_item_footer, null);
        }

        if (mEmptyView == null) {
            mEmptyView = (PubEmptyView) findViewById(R.id.pub_empty_view);
        }

        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }

            int size = listSaleBillDetails.size();
            // The label receives the number of detail lines and the already formatted total
            // quantity.
            StringBuffer sb = new StringBuffer().append(getString(R.string.lable_totalquantity, String.valueOf(size), totalQuantity));
            ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText(sb.toString());
            mEmptyView.setVisibility(View.GONE);
        } else {
            ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
            listView.removeFooterView(footerView);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the total sub amount of pre-order lines and the account it is charged to. The text and
     * account tags are cleared first, so a total of 0 or less leaves both labels visible but
     * empty.
     */
    private void countPreOrderAmount() {

        if (hhTv.getVisibility() == View.GONE) hhTv.setVisibility(View.VISIBLE);
        if (hh.getVisibility() == View.GONE) hh.setVisibility(View.VISIBLE);

        hh.setText(null);
        hhTv.setText(null);

        hh.setTag(R.id.PAY_ACCOUNT_ID, null);
        hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);

        double totalPreOrderAmount = 0;

        for (SaleBillDetail detail : listSaleBillDetails) {
            // Comparing against Integer 1 this way also skips lines whose isBack is null.
            if (Integer.valueOf(1).equals(detail.getIsBack())) {
                totalPreOrderAmount += detail.getSubAmount();
            }
        }

        if (totalPreOrderAmount > 0) {
            initPreOrderName();
            String preOrderAccountName = this.defaultPreOrderAccountName;
            if (StringUtils.isNotEmpty(preOrderAccountName)) {
                hhTv.setText(preOrderAccountName + ":");
                hh.setTag(R.id.PAY_ACCOUNT_ID, this.defaultPreOrderAccountID);
                hh.setTag(R.id.PAY_ACCOUNT_TYPE, this.defaultPreOrderAccountType);
            }

            // A name from the bill's saved pre-order account replaces the label text. The account
            // tags still hold the default account.
            if (this.saleBill != null) {
                Account oldPreOrderAccount = accountDao.load(this.saleBill.getPreOrderAccountId());
                if (oldPreOrderAccount != null && StringUtils.isNotEmpty(oldPreOrderAccount.getName())) {
                    preOrderAccountName = oldPreOrderAccount.getName();
                    hhTv.setText(preOrderAccountName + ":");
                }
            }
            // The amount is shown only if some account name was found.
            if (StringUtils.isNotEmpty(preOrderAccountName)) {
                hh.setText(Utils.formatMoney(totalPreOrderAmount));
            }
        }
    }

    /**
     * Loads the default pre-order account once and caches its name, id and type. The cache counts
     * only once the name is non-empty. When no default account exists, the name is set to empty,
     * so the lookup repeats on the next call. Without a DAO nothing changes.
     */
    private void initPreOrderName() {
        if (!StringUtils.isEmpty(this.defaultPreOrderAccountName)) return;
        if (this.accountDao == null) return;

        Account account = this.accountDao.getPreOrderDefaultAccount();
        if (account == null) {
            this.defaultPreOrderAccountName = "";
            this.defaultPreOrderAccountID = null;
            this.defaultPreOrderAccountType = null;
        } else {
            this.defaultPreOrderAccountName = account.getName();
            this.defaultPreOrderAccountID = account.getId();
            this.defaultPreOrderAccountType = account.getType();
        }
    }

    /**
     * Same lazy lookup for the default cash account. When none exists, only the name is reset. Any
     * earlier id and type are kept.
     */
    private void initCrashName() {
        if (!StringUtils.isEmpty(this.defaultAccountName)) return;
        if (this.accountDao == null) return;

        Account account = this.accountDao.getCashDefaultAccount();

        if (account != null) {
            this.defaultAccountName = account.getName();
            this.defaultAccountID = account.getId();
            this.defaultAccountType = account.getType();
        } else {
            this.defaultAccountName = "";
        }
    }

}
