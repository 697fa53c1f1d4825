package com.calnoren.saas.ui;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    //单据类型
    private int billType = -1;
    private SaleBill saleBill;

    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.label_red_envelope)
    TextView labelRedEnvelope;
    @BindView(R.id.tv_red_envelope)
    TextView tvRedEnvelope;
    @BindView(R.id.label_coupon)
    TextView labelCoupon;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;//实收金额
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    TextView tvSelectDeliveryman;

    private int curModifyPosition = -1;//当前编辑的数组索引

    private SaleBillAdaptor adapter;
    private Long defaultPreOrderAccountID;


    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;

    private AccountDao accountDao;
    /**
     * 默认现金账户名称
     */
    private String defaultAccountName;
    /**
     * 默认现金账户 ID
     */
    private Long defaultAccountID;
    /**
     * 默认现金账户 type
     */
    private String defaultAccountType;
    private GoodsDao goodsDao;

    private WarehouseDao warehouseDao;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private ConsumerDao consumerDao;
    private SalePromotionDetailDao salePromotionDetailDao;

    //数据列表
    private List<SaleBillDetail> listSaleBillDetails;

    @BindView(R.id.listView)
    ListView listView;
    private SaleBillContract.PresenterInterface mPresenter;
    private Gson gson;

    SaleBillDetail saleBillDetailTemp = null;


    private void initSetDataToForm() {

        // A new bill has nothing to fill in. It loads only the default warehouse, the account
        // balance and the loan left, then stops.
        if (saleBill == null) {
            initWare(null);
            doGetAccountMoney(false);
            getConsumerLoanLeftAmount();
            return;
        }
        //微信单据 已支付时显示已支付账户,否则显示未收款
        if (isOnlinePay() && hasOnlinePayed() && isBillSummary() && !StringUtils.isEmpty(saleBill.getWechatAccountId())) {
            Account account = accountDao.getPayAccounts(Utils.parseLong(saleBill.getWechatAccountId()));// 获取账户信息
            if (account != null) {
                saleBill.setPay1AccountType(account.getType());
            }

            //只修改支付账户Id，名称，支付金额，单据统计的时候，会自动加到已收款上
            saleBill.setPay1AccountName(saleBill.getWechatAccountName());
            saleBill.setPay1AccountId(Utils.parseLong(saleBill.getWechatAccountId()));
            saleBill.setPay1Amount(saleBill.getWechatAmount());
        } else if (isOnlinePay() && !hasOnlinePayed()) {
            //微信单据 未支付 单据支付Id为空
            saleBill.setPay1AccountName(getString(R.string.lable_unpaid_account));
            saleBill.setPay1AccountType("");
            saleBill.setPay1Amount(saleBill.getLeftAmount());
            saleBill.setPay1AccountId(0L);
        }
        // 如果是微信账单，并且未支付
        if (isOnlinePay() && !hasOnlinePayed()) {
            TextView tvNavigatorBarSmall = (TextView) findViewById(R.id.navbar_title_text_small);
            tvNavigatorBarSmall.setVisibility(View.VISIBLE);
            tvNavigatorBarSmall.setText(getString(R.string.text_sale_bill_no_pay));
        }
        setBillDateAndBillNo();

        //设置结算客户
        refreshSettleConsumerInfo(saleBill.getSettleConsumerId(), saleBill.getSettleConsumerName());

        initBillWorkInfo();

        //客户信息
        initConsumer(getConsumerId());

        // 提醒客户点击备注
        alertConsumerShowRemark();

        getPresentGoodsData();
        // Unsigned or transformed orders get their warehouse through the presenter. Other bills
        // use the warehouse stored on the bill.
        if (isUnSignOrTransformOrder())
        {
            mPresenter.getWareHouseInfo(saleBill, billType);
        } else {
            initWare(saleBill.getWarehouseId());
        }
        //加载客户的余额
        doGetAccountMoney(false);
        // 获取客户的剩余欠款
        getConsumerLoanLeftAmount();

        // 送货人
        tvSelectDeliveryman.setText(saleBill.getDeliverName());

        //表格数据
        List<SaleBillDetail> listSaleBillDetails = doLoadSaleBillDetails();
        //更新界面
        if (listSaleBillDetails != null) {
            adapter.setDataList(listSaleBillDetails);
            adapter.notifyDataSetChanged();
            preCheckStock();
        }
        heji.setText(Utils.formatMoney(saleBill.getTotalAmount()));
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.REJECTED.getValue()) {
            qk.setText(Utils.formatMoney(saleBill.getNowLeftAmount()));
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            // Must run before showDiscountInfo, which reads nowDiscountAmount for orders.
            saleBill.setNowDiscountAmount(saleBill.getDiscountAmount());
        }
        showDiscountInfo();

        //订单储值账户
        if (saleBill.getPreOrderAccountId() != null && billType == Constants.BillType.NORMAL.getValue()) {
            hhTv.setVisibility(View.VISIBLE);
            hh.setVisibility(View.VISIBLE);

            hh.setText(Utils.formatMoney(saleBill.getPreOrderAmount()));
            hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
            hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);

            // The total area switches to vertical whenever an extra amount row is shown, so the
            // rows stack.
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        //订单在账单列表显示时, 原支付账户移到第二支付账户, 第一支付账户显示未收款
        if (billType == Constants.BillType.ORDER.getValue() && isBillSummary() && !isOnlinePay()) {
            saleBill.setPay2AccountName(saleBill.getPay1AccountName());
            saleBill.setPay2AccountType(saleBill.getPay1AccountType());
            saleBill.setPay2Amount(saleBill.getPay1Amount());
            saleBill.setPay2AccountId(saleBill.getPay1AccountId());

            //只修改支付账户Id，名称，支付金额，单据统计的时候，会自动加到已收款上
            saleBill.setPay1AccountName(getString(R.string.lable_unpaid_account));
            saleBill.setPay1AccountType("");
            saleBill.setPay1Amount(saleBill.getLeftAmount());
            // 这里明确告诉是普通收款账户，以免误用账户Id 查询和没有账户Id
            saleBill.setPay1AccountId(0L);

        }

        //现金
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            setPayAccountName();
            xianjin.setText(Utils.formatMoney(saleBill.getPay1Amount()));
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay1AccountId());
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay1AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {

            tvPay2Lable.setVisibility(View.VISIBLE);
            tvPay2Num.setVisibility(View.VISIBLE);

            String string = getString(R.string.lable_pay, saleBill.getPay2AccountName());
            tvPay2Lable.setText(string);

            tvPay2Num.setText(Utils.formatMoney(saleBill.getPay2Amount()));
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay2AccountId());
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay2AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        //设置结算方式
        setSettleMethodText(saleBill.isMonthlySettle());

        //计算预订款累计
        countPreOrderAmount();
        //总账展示
        countBillTotal();

        //明细条数  总数量
        doLoadTotalquantity();

        updateRemarkState();
        setPayViewVisible();

        updatePayInfo();

    }


    private void showDiscountInfo() {
        // Bills that are not orders show nowDiscountAmount as it is, and "0.00" when it is null or
        // zero.
        if (billType != Constants.BillType.ORDER.getValue()) {
            if (saleBill.getNowDiscountAmount() != null && saleBill.getNowDiscountAmount() != 0.0) {
                yh.setText(NumberUtils.formatMin2(saleBill.getNowDiscountAmount()));
            } else {
                yh.setText("0.00");
            }
            return;
        }

        double saleDisAmout = 0.0;
        if (saleBill.getNowDiscountAmount() != null) {
            saleDisAmout = saleBill.getNowDiscountAmount();
        }

        // For orders, the red envelope and coupon have their own rows, so they are taken out of
        // the plain discount. For example, 10.00 - 3.00 - 2.00 shows 5.00.
        double oldSaleDivAmount = saleDisAmout - saleBill.getUseRedEnvelopeAmount() - saleBill.getCouponAmount();
        if (oldSaleDivAmount != 0.0) {
            yh.setText(NumberUtils.formatMin2(oldSaleDivAmount));
        } else {
            yh.setText("0.00");
        }

        if (saleBill.getUseRedEnvelopeAmount() > 0) {
            labelRedEnvelope.setVisibility(View.VISIBLE);
            tvRedEnvelope.setVisibility(View.VISIBLE);
            tvRedEnvelope.setText(NumberUtils.formatMin2(saleBill.getUseRedEnvelopeAmount()));
        } else {
            labelRedEnvelope.setVisibility(View.GONE);
            tvRedEnvelope.setVisibility(View.GONE);
            tvRedEnvelope.setText("0.00");
        }

        if (saleBill.getCouponAmount() > 0) {
            labelCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText(NumberUtils.formatMin2WithSeparator(saleBill.getCouponAmount()));
        } else {
            labelCoupon.setVisibility(View.GONE);
            tvCoupon.setVisibility(View.GONE);
            tvCoupon.setText("0.00");

        }
    }


    /**
     * @description: 自动把listView滚动到底部
     */
    private void scrollToBottom() {
        // The last row is marked as selected before the list jumps to the end.
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
        preCheckStock();
    }

    private void initDao() {
        DaoSession daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getSaleBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        warehouseDao = daoSession.getWarehouseDao();
        accountDao = daoSession.getAccountDao();
        goodsDao = daoSession.getGoodsDao();
        salePromotionDetailDao = daoSession.getSalePromotionDetailDao();
        // 获取现金默认账户
        Account defaultAccount = accountDao.getCashDefaultAccount();
        // With no cash default account, the default account fields stay null.
        if (defaultAccount != null) {
            defaultAccountName = defaultAccount.getName();
            defaultAccountID = defaultAccount.getId();
            defaultAccountType = defaultAccount.getType();
        }
        // 获取预付款账户
        Account preOrderAccount = accountDao.getPreOrderDefaultAccount();
        // With no pre-order account, the name is empty so the screen shows a blank, and the id and
        // type stay null.
        if (preOrderAccount == null) {
            //为了界面显示空
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;

        } else {
            defaultPreOrderAccountName = preOrderAccount.getName();
            defaultPreOrderAccountID = preOrderAccount.getId();
            defaultPreOrderAccountType = preOrderAccount.getType();
        }

        goodsPricePlanDao = daoSession.getGoodsPricePlanDao();
        consumerDao = daoSession.getConsumerDao();
    }


    /**
     * 设置输入框是否可编辑
     *
     * @param view 输入框
     * @param type 是否只读
     */
    public void setEditTextReadOnly(TextView view, boolean type) {
        // Only an EditText is changed; other text views are left as they are.
        if (view instanceof EditText) {
            //设置只读
            if (type) {
                view.setCursorVisible(false);
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            } else {
                //设置能编辑
                view.setCursorVisible(true);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }

        }
    }

    /**
     * 判断是否使用预订款，要分单据的类型，订单或销售单据都可以使用
     *
     * @param orderGoods 订单商品
     * @return 可以使用预订款标记
     */
    private boolean isPreOrder(OrderGoods orderGoods) {
        // Pre-order money applies only to normal bills and orders, and only while the order goods
        // still have a quantity above zero left.
        return (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue())
                && orderGoods != null && orderGoods.getLeftQuantity() > 0;
    }


    public GoodsDao getGoodsDao() {
        return goodsDao;
    }


    @Override
    public SaleBillContract.PresenterInterface getmPresenter() {
        return mPresenter;
    }

    /**
     * 修改商品
     */
    public void doModGood(SaleBillDetail adaptersaleBillDetail) {
        adapter.notifyDataSetChanged();
        preCheckStock();
        insertOrReplaceSaleBillDetail(adaptersaleBillDetail);
        countAmmount();
        doLoadTotalquantity();
    }

    /**
     * 删除商品,
     */
    private void doDelGood() {
        // -1 means no row is selected.
        if (curModifyPosition == -1) {
            return;
        }
        // When the position equals the list size, the list no longer matches the screen. The page
        // closes so it can be loaded again.
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty() || listSaleBillDetails.size() == curModifyPosition) {
            printOpLog("删除商品->明细行数据异常,需要关闭界面重新加载");
            finish();
            return;
        }
        SaleBillDetail saleBillDetailRemove = listSaleBillDetails.get(curModifyPosition);
        if (saleBillDetailRemove == null) {
            return;
        }
        Long removeLid = saleBillDetailRemove.getLid();
        printOpLog("删除商品->" + saleBillDetailRemove.getGoodsName() + "," + saleBillDetailRemove.getBillNo());

        //删除数据库
        deleteSaleBillDetail(removeLid);

        //界面列表删除
        listSaleBillDetails.remove(curModifyPosition);

        // 绑定促销活动的单据
        Long detailAttachmentNum = saleBillDetailRemove.getDetailAttachmentNum();
        // Promotion rows tied to this line are removed only when the line has an attachment number
        // above zero.
        if (detailAttachmentNum != null && detailAttachmentNum > 0) {
            salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
        }

        //清空位置，设置刷新
        adapter.setSelectItem(null);
        adapter.notifyDataSetChanged();
        preCheckStock();
        countPreOrderAmount();
        countAmmount();

        insertOrReplaceSaleBill();
        doLoadTotalquantity();
    }

    // 找到需要在订单中参与本次扣款的货品信息
    private String findOrderGoods(List<OrderGoods> resps) {
        //过滤未选择预订款的订单记录
        Map<Long, Integer> map = new HashMap<Long, Integer>();
        String str = null;
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0 &&
                resps != null && resps.size() > 0) {
            //如果订单中有相同的商品，则需要合并预订款点款明细
            for (int i = 0; i < listSaleBillDetails.size(); i++) {
                if (listSaleBillDetails.get(i).isPreOrder()) {
                    Long goodsId = listSaleBillDetails.get(i).getGoodsId();
                    if (map.containsKey(goodsId))
                        continue;
                    map.put(goodsId, 1);
                }

            }
            List<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();
            Map<Long, Boolean> mapAdd = new HashMap<Long, Boolean>();
            for (Map.Entry<Long, Integer> entry : map.entrySet()) {
                Goods goods = goodsDao.load(entry.getKey());
                OrderGoods od = new OrderGoods();
                od.setLeftQuantity(0.0);
                // The left quantities of every order entry for the goods, or for its parent goods,
                // are added up. For example, 2 + 3 gives 5.
                for (OrderGoods g : resps) {
                    //商品自己的订单或拆零商品的基本单位母商品的订单
                    if (entry.getKey().equals(g.getGoodsId())
                            || (goods.getParentId() != null &&
                            goods.getParentId().equals(g.getGoodsId()))) {
                        od.setGoodsName(g.getGoodsName());
                        od.setGoodsId(g.getGoodsId());
                        od.setLeftQuantity(Utils.addTwoDouble(od.getLeftQuantity(), g.getLeftQuantity()));
                    }

                }
                String qe = Utils.parseQuantityWithUnit(od.getLeftQuantity(), goods.getUnitFactor(), goods.getMidUnitFactor(),
                        goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                od.setDisplayLeftQuantity(qe);

                // Two detail goods that share one parent resolve to the same order goods id. Only
                // the first is kept, so the parent's quantity is not listed twice.
                if (mapAdd.get(od.getGoodsId()) != null && mapAdd.get(od.getGoodsId()))
                    continue;
                mapAdd.put(od.getGoodsId(), true);
                orderGoodsList.add(od);
            }
            str = gson.toJson(orderGoodsList);
        }
        return str;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据明细行得到同促销活动生成的所有明细
     *
     * @param saleBillDetails 明细列表
     * @param adaptersaleBillDetail 明细行
     */
    private List<SaleBillDetail> getPromotionDetailsByAttachmentNum(List<SaleBillDetail> saleBillDetails, SaleBillDetail adaptersaleBillDetail) {
        List<SaleBillDetail> result = new ArrayList<>();
        if (saleBillDetails == null || saleBillDetails.isEmpty()
                || adaptersaleBillDetail == null
                || adaptersaleBillDetail.getpDetail() == null
                || adaptersaleBillDetail.getpDetail().getPromotionSeq() == null) {
            return result;
        }

        for (SaleBillDetail saleBillDetail : saleBillDetails) {
            if (saleBillDetail.getpDetail() == null || saleBillDetail.getpDetail().getPromotionSeq() == null) {
                continue;
            }
            if (saleBillDetail.getpDetail().getPromotionSeq().equals(adaptersaleBillDetail.getpDetail().getPromotionSeq())) {
                result.add(saleBillDetail);
            }
        }
        return result;
    }


    /**
     * 长按删除赠品要给出提示
     */
    private void showDelSalebillDetailDialogForLongPress() {
        DialogHelper.showDialog(SaleBillActivity.this, getString(R.string.msg_del_salebill_detail_long_press), new DialogChooseView.ClickListener() {
            @Override
            public void onClick(DialogChooseView dialogChooseView) {
                deletePromotionGoods();
            }
        });
    }

    /**
     * 删除赠品
     */
    private void deletePromotionGoods() {
        Long detailAttachmentNum = saleBillDetailTemp.getDetailAttachmentNum();

        // In the summary view, lines are removed from the list only. Nothing is written to the
        // database.
        if (isBillSummary()) {

            List<SaleBillDetail> saleBillDetailsTemp = getPromotionDetailsByAttachmentNum(listSaleBillDetails, saleBillDetailTemp);
            //移除所有促销提供的赠送的商品
            listSaleBillDetails.removeAll(saleBillDetailsTemp);
            if (listSaleBillDetails.contains(saleBillDetailTemp)) {
                listSaleBillDetails.remove(saleBillDetailTemp);
            }

            adapter.setDataList(listSaleBillDetails);
            adapter.notifyDataSetChanged();
            preCheckStock();
            countPreOrderAmount();
            countAmmount();
            doLoadTotalquantity();

        } else {
            // 删除促销明细行，返回对应赠送明细的关联号
            List<Long> longs = salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
            if (longs != null && longs.size() > 0) {
                //删除对应的明细
                saleBillDetailDao.deleteByDetailAttachmentNum(longs);
                //重新加载明细
                listSaleBillDetails = saleBillDetailDao.loadByLbillId(saleBill.getLid());
                adapter.setDataList(listSaleBillDetails);
                adapter.notifyDataSetChanged();
                preCheckStock();
                countPreOrderAmount();
                countAmmount();
                doLoadTotalquantity();

            } else if (isBillDeliverUnSignOrder()) //如果是保存为未签收送货单
            {
                //没有促销明细时不处理
                if (saleBillDetailTemp.getSalePromotionDetail() == null) return;
                Long id = saleBillDetailTemp.getSalePromotionDetail().getPromotionSeq();
                List<Long> removeSeqs = new ArrayList<Long>();
                // With a promotion sequence, every line of that promotion is collected. Without
                // one, only this line's own attachment number is used.
                if (id != null) {
                    for (SaleBillDetail adapterSaleBillDetail : listSaleBillDetails) {
                        SalePromotionDetail salePromotionDetail = adapterSaleBillDetail.getSalePromotionDetail();
                        if (salePromotionDetail != null && salePromotionDetail.getPromotionSeq() != null &&
                                salePromotionDetail.getPromotionSeq().longValue() == id.longValue()) {
                            removeSeqs.add(salePromotionDetail.getDetailAttachmentNum().longValue());

                        }
                    }
                } else {
                    if (saleBillDetailTemp.getDetailAttachmentNum() != null)
                        removeSeqs.add(saleBillDetailTemp.getDetailAttachmentNum());
                }
                // Nothing to remove, so the list and the totals stay as they are.
                if (removeSeqs.isEmpty()) return;
                Iterator<SalePromotionDetail> iterator = saleBill.getPromotionDetails().iterator();
                while (iterator.hasNext()) {
                    SalePromotionDetail each = iterator.next();
                    if (removeSeqs.contains(each.getDetailAttachmentNum().longValue())) {
                        iterator.remove();
                    }
                }

                Iterator<SaleBillDetail> saleBillDetailIterator = listSaleBillDetails.iterator();
                while (saleBillDetailIterator.hasNext()) {
                    SaleBillDetail each = saleBillDetailIterator.next();
                    if (removeSeqs.contains(each.getDetailAttachmentNum().longValue())) {
                        saleBillDetailIterator.remove();
                    }
                }

                adapter.setDataList(listSaleBillDetails);
                adapter.notifyDataSetChanged();
                preCheckStock();
                countPreOrderAmount();
                countAmmount();
                doLoadTotalquantity();
            }
        }
    }

}
