package com.calnoren.saas.ui;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PreOrderStock;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;           //商品搜索填写框

    TextView salebilldate;              //单据时间
    TextView salebillid;                //订单编号
    TextView seCustomer;                //选择客户
    @BindView(R.id.id_img_state)
    ImageView imgState;                 //单据状态

    @BindView(R.id.tv_hh)
    TextView hh;                //货款
    @BindView(R.id.tv_xianjin)
    TextView xianjin;            //现金
    @BindView(R.id.tv_yh)
    TextView yh;                //优惠
    @BindView(R.id.tv_heji)
    TextView heji;              //合计
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_qk)
    TextView qk;                //欠款
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.hh_tv)
    TextView hhTv;          //货款paying.label
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;            //现金paying.label
    private LinearLayout view6;
    TextView tvSelectck;                 //仓库
    private TextView tvPreOrderStockNumText;              //当前商品预售库数量
    private EditText etDiaNum;
    private EditText etDiaPrice;

    private int billType = -1;
    private boolean isSupportModify = true;//订单执行后,不允许再编辑

    private WarehouseDao warehouseDao;
    private AccountDao accountDao;
    private GoodsDao goodsDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private ConsumerDao consumerDao;
    private DaoSession daoSession;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;

    // 当前账期货款默认账户的id，name,类型
    private String defaultPreOrderAccountName;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountType;

    // 当前默认账户的id name 类型
    private String defaultAccountName;
    private Long defaultAccountID;
    private String defaultAccountType;

    private SaleBill saleBill;
    private GeneralSeq generalSeq;
    private List<SaleBillDetail> listSaleBillDetails;
    // 第一次添加商品时记录单据号
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;

    private SaleBillAdaptor adapter;
    private Map<String, Double> goodsMap;

    @BindView(R.id.listView)
    ListView listView;

    /**
     * The abort flag takes priority over the red flag, and both take priority over the bill state;
     * any state not listed hides the icon.
     */
    private void setIconInBillState() {
        if (saleBill == null) {
            return;
        }

        imgState.setVisibility(View.VISIBLE);
        if (saleBill.getAbortFlag() == 1) {
            imgState.setImageResource(R.drawable.all_invalid);
        } else if (saleBill.getRedFlag() == 1) {
            imgState.setImageResource(R.drawable.icon_red_dashed);
        } else if (saleBill.getState() == Constants.BillState.AUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_unsubmit);
        } else if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_submit);
        } else if (saleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_aduding);
        } else if (saleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_unaudit);
        } else {
            imgState.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
        // Checked on every resume, so returning to a draft that was advanced elsewhere closes the
        // page instead of letting stale data be edited.
        if (isBillStateError()) {
            finish();
        }
    }

    /**
     * 进入订单详情页面前后如果同时更新该订单的状态，则提示错误
     */
    private boolean isBillStateError() {
        // A draft counts as stale when the stored state for the same lid is now higher than the
        // state held in memory, meaning the bill moved past draft while this page was open. Bills
        // without a lid or state never count.
        return saleBill != null && saleBill.getLid() != null && saleBill.getState() != null
                && saleBill.getState() == Constants.BillState.DRAFT.getValue()
                && saleBillDao.getSateByLid(saleBill.getLid()) > saleBill.getState();
    }

    private void LoadCache() {
        if (seCustomer.getTag() == null) {
            return;
        }

        String tempConsumerId = seCustomer.getTag().toString();
        if (StringUtils.isEmpty(tempConsumerId)) {
            return;
        }

        List<SaleBillDetail> list = saleBillDetailDao.getLastCachedSaleBill(billType, tempConsumerId);
        if (list != null && !list.isEmpty()) {

            // The map is rebuilt from scratch for the selected customer. For each goods and unit
            // only the first non-zero cached price is kept, so the order of the cached list
            // decides which price wins. Unit ids starting with M, B or P map to the _MID, _MIN and
            // _MAX keys; any other prefix is ignored.
            goodsMap.clear();
            for (SaleBillDetail item : list) {
                String goodsUnitName = item.getCurrUnitId();

                if (StringUtils.isEmpty(goodsUnitName)) {
                    continue;
                }

                if (goodsUnitName.startsWith("M")) {
                    if (!goodsMap.containsKey(item.getGoodsId() + "_MID")
                            && item.getRealPrice() != 0)
                        goodsMap.put(item.getGoodsId() + "_MID", item.getRealPrice());
                } else if (goodsUnitName.startsWith("B")) {
                    if (!goodsMap.containsKey(item.getGoodsId() + "_MIN")
                            && item.getRealPrice() != 0)
                        goodsMap.put(item.getGoodsId() + "_MIN", item.getRealPrice());
                } else if (goodsUnitName.startsWith("P")) {
                    if (!goodsMap.containsKey(item.getGoodsId() + "_MAX")
                            && item.getRealPrice() != 0)
                        goodsMap.put(item.getGoodsId() + "_MAX", item.getRealPrice());
                }
            }
        } else {
            // Clearing on an empty cache keeps another customer's prices from carrying over.
            goodsMap.clear();
        }
    }

    private void createSaleBill() {

        if (saleBill == null) {
            saleBill = new SaleBill();
            saleBill.setOperTime(Utils.parseDate2(new Date()));
            saleBill.setState(Constants.BillState.DRAFT.getValue());
            saleBill.setType(billType);

            // The sequence number is drawn only when the bill object is first built; later calls
            // reuse the same bill and number.
            billNo4FirstAdd = generalSeq.getSeq(billType);
            saleBill.setBillNo(billNo4FirstAdd);

            saleBill.setUuid(Utils.getUUID());
            Log.i("PreOrderBillActivity", "create preOrderBill:" + saleBill.getBillNo()
                    + "," + saleBill.getUuid());
        }
        // The bill row is written only once it has no id and at least one detail, so an empty new
        // bill is never persisted. lid4FirstAdd keeps the row id that insertOrReplace returns.
        if (saleBill.getId() == null && listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);
        }

    }

    private void initKeyWordSearch() {
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A customer tag of "0" is treated the same as no customer.
                    if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                        return false;
                    }
                    InputMethodManager imm = (InputMethodManager) goodsSearch.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    processSearch(null);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
    }

    private void resetSaleBillDetailList() {
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            // Removal goes through the iterator so the list can shrink while it is walked. Each
            // pre-order row is deleted from storage before it leaves the list, and the totals are
            // recounted afterwards. Other rows stay.
            Iterator<SaleBillDetail> itr = listSaleBillDetails.iterator();
            while (itr.hasNext()) {
                SaleBillDetail detail = itr.next();

                if (detail.isPreOrder()) {
                    deleteSaleBillDetail(detail.getLid());
                    itr.remove();
                }
            }

            countPreOrderAmount();
            adapter.notifyDataSetChanged();//同步
        }
    }

    private boolean isGetAccountMoney(){
        // A null bill or a null state is handled as a draft, so the balance is fetched.
        if (saleBill ==null ) { //草稿单据，继续执行
            return true;
        }

        if (saleBill.getState() == null //草稿单据，继续执行
                || Constants.BillState.DRAFT.getValue() == saleBill.getState()) {
            return true;
        }


        //审核单据，待提交单据等不需要更新账期货款余额
        return false;
    }
    private boolean isFromSubmit;

    private void doGetAccountMoney(boolean submit) {
        try {
            if (!isGetAccountMoney()) {
                return;
            }
            // Set only after the draft check, so for non-draft bills the flag keeps its earlier
            // value.
            isFromSubmit = submit;

            if (seCustomer.getTag() == null) {
                return;
            }

            if ("0".equals(seCustomer.getTag().toString())) {
                return;
            }
            // A tag that is not a number throws here; the catch below only logs it. The customer
            // id is passed for both arguments.
            Long customerId = Long.valueOf(seCustomer.getTag().toString());

            // 获取账期货款余额
            SaleBillService.getInstance().getAccountMoney(customerId, customerId, saleBillHandler);
        } catch (Exception e) {
            Log.e("PreOrderBillActivity", "error = " + e.getMessage());
        }
    }

    private List<SaleBillDetail> doLoadSaleBillDetails() {
        if (listSaleBillDetails == null) {
            listSaleBillDetails = new ArrayList<>();
        }
        // Summary entries take the bill's own detail list, replacing the empty list made above.
        // Other entries append stored rows to whatever the list already holds.
        if (getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue()) {
            listSaleBillDetails = saleBill.getDetails();
        } else {
            List<SaleBillDetail> list =
            saleBillDetailDao.loadByLbillId(saleBill.getLid());
            if (list != null) {
                listSaleBillDetails.addAll(list);
            }
        }

        return listSaleBillDetails;
    }

    private void initSetDataToForm() {
        if (saleBill == null) {
            doGetAccountMoney(false);//获取账期货款余额
            return;
        }

        setBillDateAndBillNo();

        seCustomer.setTag(saleBill.getConsumerId());
        seCustomer.setText(saleBill.getConsumerName());
        doGetAccountMoney(false);

        tvSelectck.setTag(saleBill.getWarehouseId());
        tvSelectck.setText(saleBill.getWarehouseName());

        List<SaleBillDetail> list = doLoadSaleBillDetails();

        if (list != null) {
            adapter.setDataList(list);
            adapter.notifyDataSetChanged();
        }

        heji.setText(Utils.formatMoney(saleBill.getTotalAmount()));
        yh.setText(Utils.formatMoney(saleBill.getNowDiscountAmount()));
        qk.setText(Utils.formatMoney(saleBill.getNowLeftAmount()));

        // The pre-order amount shows only on NORMAL bills that carry a pre-order account. The tags
        // come from the default pre-order account, not the account stored on the bill.
        if(saleBill.getPreOrderAccountId() != null && billType == Constants.BillType.NORMAL.getValue()) {

            hhTv.setVisibility(View.VISIBLE);
            hh.setVisibility(View.VISIBLE);
            hh.setText(Utils.formatMoney(saleBill.getPreOrderAmount()));
            hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
            hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);

            // The totals area switches to vertical whenever an extra payment line is shown.
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }
        // 现金
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            xianjinTv.setText(getString(R.string.lable_pay, saleBill.getPay1AccountName()));
            xianjin.setText(Utils.formatMoney(saleBill.getPay1Amount()));
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay1AccountId());
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay1AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);

        }
        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
            tvPay2Lable.setVisibility(View.VISIBLE);
            tvPay2Num.setVisibility(View.VISIBLE);

            tvPay2Lable.setText(getString(R.string.lable_pay, saleBill.getPay2AccountName()));
            tvPay2Num.setText(Utils.formatMoney(saleBill.getPay2Amount()));
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay2AccountId());
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay2AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        countPreOrderAmount();
        countBillTotal();      //统计订单总额
        doLoadTotalquantity();
        updateRemarkState();
        setPayViewVisible();
    }

    private void setBillDateAndBillNo() {
        salebilldate.setVisibility(View.VISIBLE);
        salebillid.setVisibility(View.VISIBLE);

        // Audited, submitted and server-side states keep their stored work time and lock editing.
        // Any other state gets today's date, and the new work time is written back when the bill
        // has a lid. As a result, each opening of a draft moves its work time to now.
        if (saleBill.getState() == Constants.BillState.AUDIT.getValue()
                || saleBill.getState() == Constants.BillState.SUBMIT.getValue()
                || saleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()
                || saleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue() ) {

            salebilldate.setText(saleBill.getWorkTime());
            isSupportModify = false;
        } else {
            Date now = Utils.getTodayDate();
            String dateStr1 = Utils.parseDate(now, "yyyy-MM-dd");
            salebilldate.setText(dateStr1);

            dateStr1 = Utils.parseDate(now, "yyyy-MM-dd HH:mm:ss");
            saleBill.setWorkTime(dateStr1);

            if (saleBill.getLid() != null) {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(saleBill);
            }
        }
        salebillid.setText(saleBill.getBillNo());
    }

    /**
     * ListView定位到末尾
     */
    private void goToButtom() {
        // Marks the last row as selected, then scrolls the list to its end.
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
    }

    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getSaleBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        warehouseDao = daoSession.getWarehouseDao();
        accountDao = daoSession.getAccountDao();
        goodsDao = daoSession.getGoodsDao();

        Account defaultAccount = accountDao.getCashDefaultAccount();
        if (defaultAccount != null) {
            defaultAccountName = defaultAccount.getName();
            defaultAccountID = defaultAccount.getId();
            defaultAccountType = defaultAccount.getType();
        }

        Account defaultPreOrderAccount = accountDao.getPreOrderDefaultAccount();

        // With no default pre-order account, the name is empty and the id and type are null, so
        // those null values later end up in the pre-order amount tags.
        if (defaultPreOrderAccount == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = defaultPreOrderAccount.getName();
            defaultPreOrderAccountID = defaultPreOrderAccount.getId();
            defaultPreOrderAccountType = defaultPreOrderAccount.getType();
        }
        goodsPricePlanDao = daoSession.getGoodsPricePlanDao();
        consumerDao = daoSession.getConsumerDao();
    }

    /*
     * 禁止编辑EditText
     */
    public void setEditTextReadOnly(TextView editText, boolean flag) {
        // Views that are not EditText are left unchanged.
        if (editText instanceof EditText) {
            if (flag) {//禁止编辑EditText
                editText.setCursorVisible(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            } else {//允许编辑
                editText.setCursorVisible(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        }
    }

    private boolean isBack(PreOrderStock preOrderStock){
        // Stock-limited selling applies only to NORMAL bills whose pre-order stock still has a
        // positive left quantity.
        return billType == Constants.BillType.NORMAL.getValue() && preOrderStock != null && preOrderStock.getLeftQuantity() > 0;
    }

    private void initModifyGoodsPreOrderStock(PreOrderStock preOrderStock, Goods goods, SaleBillDetail saleBillDetail) {
        initModifyGoodsPreOrderStock(preOrderStock, goods, saleBillDetail, saleBillDetail.getCurrUnitId());
    }

    private void initModifyGoodsPreOrderStock(PreOrderStock preOrderStock, Goods goods, SaleBillDetail saleBillDetail, String currUnitId) {
        // Price lock and the stock line apply only when the detail itself is a pre-order row and
        // stock remains; in every other case the price stays editable.
        if (isBack(preOrderStock) && saleBillDetail.isPreOrder()) {

            if (currUnitId == null) {
                view6.setVisibility(View.GONE);
                setEditTextReadOnly(etDiaPrice, false);
                return;
            }

            view6.setVisibility(View.VISIBLE);

            Double price = 0d;
            // B units use the stock's base price directly.
            if (currUnitId.startsWith("B")) { //最小单位
                price = preOrderStock.getPrice();
            } else if (currUnitId.startsWith("P")) {//最大单位
                price = 0d;
                // A package price equal to Double.MIN_VALUE is treated as unset, and the price is
                // then derived from the base price. For example, a base price of 2.5 with a unit
                // factor of 12 gives 30. A null factor gives 0.
                if(!Utils.isTwoDoubleEquals(Double.MIN_VALUE, preOrderStock.getPkgPrice())){
                    price =  preOrderStock.getPkgPrice();
                }else{
                    if(goods.getUnitFactor()==null){
                        price = 0d;
                    }else{
                        price = preOrderStock.getPrice() * goods.getUnitFactor();
                    }
                }
            } else if (currUnitId.startsWith("M")) {//中间单位
               price = 0d;
                // The middle unit follows the same rule as the package unit but uses midPrice and
                // the middle unit factor.
                if(!Utils.isTwoDoubleEquals(Double.MIN_VALUE, preOrderStock.getMidPrice())){
                    price =  preOrderStock.getMidPrice();
                }else{
                    if(goods.getMidUnitFactor()==null){
                        price = 0d;
                    }else{
                        price = preOrderStock.getPrice() * goods.getMidUnitFactor();
                    }
                }
            }

            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price));
            setEditTextReadOnly(etDiaPrice, true);
            // Quantity input accepts unsigned decimals only.
            etDiaNum.setKeyListener(new DigitsKeyListener(false, true));

            //剩余库存 计算 ，小单位为基准

            Double preOrderLeftQuantity = preOrderStock.getLeftQuantity();
            // The remaining stock is counted in base units. Other pre-order rows of the same goods
            // are subtracted as quantity × unit factor, with the factor defaulting to 1. For
            // example, 100 left minus a row of 2 at factor 12 leaves 76. The row being edited is
            // skipped, so its own quantity can use the whole remainder.
            if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
                for (SaleBillDetail detail : listSaleBillDetails) {
                    if (!goods.getId().equals(detail.getGoodsId())) {
                        continue;
                    }

                    //去累加其他的
                    if (!detail.getLid().equals(saleBillDetail.getLid())
                            && detail.isPreOrder()) {
                        Double goodsUnit_BaseUnitRelation = 1D;
                        if (detail.getCurrUnitFactor() != null) {
                            goodsUnit_BaseUnitRelation = detail.getCurrUnitFactor();
                        }
                        Double baseUnitQuantity = detail.getQuantity() * (goodsUnit_BaseUnitRelation);
                        preOrderLeftQuantity = preOrderLeftQuantity - baseUnitQuantity;
                    }
                }
            }

            // The value is shown as computed; if other rows already use more than the stock, the
            // result can be negative.
            String stockStr = Utils.parseQuantityWithUnit(preOrderLeftQuantity,
                    goods.getUnitFactor(),
                    goods.getBaseUnitName(),
                    goods.getPkgUnitName());

            tvPreOrderStockNumText.setText(stockStr);
        } else {
            view6.setVisibility(View.GONE);
            setEditTextReadOnly(etDiaPrice, false);
        }
    }
}
