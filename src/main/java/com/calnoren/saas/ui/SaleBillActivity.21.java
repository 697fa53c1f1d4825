package com.calnoren.saas.ui;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.event.EventValueSelectGoods;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.bill.PushBillManager;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.selronix.voicerecognized.event.RecognizedEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import org.json.JSONObject;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener,
                                                              SaleBillContract.View,
                                                              SaleBillContract.IShareView {
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    private SaleBillAdaptor adapter;

    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;

    private List<SaleBillDetail> listSaleBillDetails;// 列表

    private SaleBill          saleBill;
    private int               billType   = -1;

    private List<Long>        materialGoodIds = new ArrayList<>();
    TextView mSettleCustomerTv;
    LinearLayout mSettleInfoLayout;

    private void approve(final int type) {
        if (!Utils.checkNetWork(SaleBillActivity.this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        // Detail edits below (remarks, production dates, promotion moves) act on saleBill's
        // details, which come from Utils.deepCopy of listSaleBillDetails.
        saleBill.setDetails(Utils.deepCopy(listSaleBillDetails));// 向saleBill中加入商品列表明细

        if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            showToast("单据明细不能为空");
            return;
        }

        // 非退货单据校验价格
        if (billType != Constants.BillType.REJECTED.getValue()) {
            SaleBillDetail detail = BillService.isUnderCheapestPrice(listSaleBillDetails);
            if (null != detail) {
                showToast(getString(R.string.bill_details_priceUndercheapest, detail.getGoodsName()));
                return;
            }
        }

        // Order bills use the order endpoints and are sent with type 0. Type 2 is a modify, so it
        // uses the add endpoints instead of approve.
        Api.ACTION action = Api.ACTION.APPROVE_SALEBILL;
        if (billType == Constants.BillType.ORDER.getValue()) {
            action = Api.ACTION.APPROVE_ORDERSALEBILL;
            saleBill.setType(0);
        }

        if (type == 2) {
            action = Api.ACTION.ADDSALEBILL;
            if (billType == Constants.BillType.ORDER.getValue()) {
                action = Api.ACTION.ADDORDERSALEBILL;
            }
        }

        if (saleBill.getDetails() != null && !saleBill.getDetails().isEmpty()) {
            for (SaleBillDetail detail : saleBill.getDetails()) {
                if (detail == null) {
                    continue;
                }
                // A zero-amount line is sent with a default remark unless it already has one.
                if (Utils.isZero(detail.getSubAmount())) { // 明细金额为0且无备注时，补充默认备注
                    if (StringUtils.isEmpty(detail.getRemark())) {
                        detail.setRemark(getString(R.string.msg_add_product));
                    }
                }
                //生产日期
                if (detail.isNeedCheckGoodsDate() && StringUtils.isEmpty(detail.getProductionDate())) {
                    //默认时间 1970-01-01
                    detail.setProductionDate("1970-01-01");
                }
                updateDetailHttpParams(detail); // 更新http参数
            }
        }

        //口味校验
        if (!checkTastesInCloud()) return;

        //修改促销赠品的存储方式
        resetPromotionDetails();
        //清理掉促销商品详情的名称
        SaleBillService.getInstance().removePromotionDetailsPropertyValue(saleBill.getPromotionDetails());
        //确认分账账户
        saleBill.setAccounts(getPayAccount());
        //老版本支付方式
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        for (Account account : saleBill.getAccounts()) {
            switch (account.getType()) {
                case "c":
                    saleBill.setCashAccountId(account.getId());
                    saleBill.setCashAmount(account.getAmount());
                    break;
                case "b":
                    saleBill.setBankAccountId(account.getId());
                    saleBill.setBankAmount(account.getAmount());
                    break;
                case "o":
                    saleBill.setOtherAccountId(account.getId());
                    saleBill.setOtherAmount(account.getAmount());
                    break;
                case "pg":
                    saleBill.setPrepayAccountId(account.getId());
                    saleBill.setPrepayAmount(account.getAmount());
                    break;
                default:
                    break;
            }
        }

        HttpUtils.post(action, new AbstractResult(SaleBillActivity.this.getBaseContext()) {

            @Override
            public void onBefore(Request request) {
                SaleBillActivity.this.showProgressDialog();
            }

            @Override
            public void onAfter() {
                SaleBillActivity.this.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call request, Exception ex) {
            }

            @Override
            public void onResponse(ResultRsp response) {

                String info = response.getInfo();
                // On a failed result the server message is shown and stock is checked again. The
                // bill page stays open.
                if (!response.isResult()) {
                    SaleBillActivity.this.showToast(info);
                    preCheckStock();
                } else {
                    // On a successful modify, autoPrintAndFinish runs and then finishThis runs as
                    // well.
                    if (type == 2) {
                        SaleBillActivity.this.showToast("修改成功");
                        // 修改成功，自动打印
                        autoPrintAndFinish();
                    } else {
                        SaleBillActivity.this.showToast("审核成功");
                    }
                    finishThis();
                }

            }

        }, saleBill);
    }

    /**
     * Only details with a non-zero attachment count and a pDetail keep a promotion. Their pDetail
     * is cloned into the bill-level list and cleared on the detail. Every other detail has its
     * attachment count set to null. If a clone fails, the error is logged and the detail's pDetail
     * is still cleared. The bill always gets a list, which is empty when there are no details.
     */
    private void resetPromotionDetails() {
        List<SalePromotionDetail> promotionDetails = new ArrayList<>();
        //赠品列表需要用特殊id作为key
        if (saleBill.getDetails() != null && !saleBill.getDetails().isEmpty()) {
            for (SaleBillDetail detail : saleBill.getDetails()) {
                SalePromotionDetail promotionDetail = detail.getpDetail();
                if (detail.getDetailAttachmentNum() == null
                    || detail.getDetailAttachmentNum() == 0
                    || promotionDetail == null) {
                    detail.setDetailAttachmentNum(null);
                    continue;
                }
                try {
                    promotionDetails.add(promotionDetail.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                detail.setpDetail(null);
            }
            saleBill.setPromotionDetails(promotionDetails);
        } else {
            saleBill.setPromotionDetails(promotionDetails);
        }
    }


    private void clearSearchInput() {
        // The text is only reset when it holds something other than blanks, so an already empty
        // field gets no extra setText call and no text-change callbacks.
        if (!TextUtils.isEmpty(goodsSearch.getText().toString().trim())) {
            goodsSearch.setText("");
        }
    }

    //******************************事件埋点**************************
    /**
     * 新增-单据创建
     */
    private void billCreateTracking(String billNo, String uuid, String startTime) {
        Map<String, String> map = getPublicParams();
        map.put("billno", billNo);
        map.put("uuid", uuid);
        map.put("start_time", startTime);
        eventTracking("单据页_创建单据", map);
    }

    /**
     * 新增-单据提交
     */
    private void billSubmitTracking(String billNo, String uuid, String endTime, int goodsNum) {
        Map<String, String> map = getPublicParams();
        map.put("billno", billNo);
        map.put("uuid", uuid);
        map.put("submit_time", endTime);
        map.put("goods_num", String.valueOf(goodsNum));
        eventTracking("单据页_单据提交", map);
    }

    /**
     * 新增-单据页_分类检索添加商品
     */
    private void addGoodsTracking(String source, String sourceId, String startTime) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("search_starttime", startTime);
        eventTracking("单据页_分类检索添加商品", map);
    }

    /**
     * 新增-单据页_关键词检索添加商品
     */
    private void searchGoodsTracking(String source, String sourceId, String startTime, String keyword) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("search_starttime", startTime);
        map.put("keywords", keyword);
        eventTracking("单据页_关键词检索添加商品", map);
        EventTrackHelper.trackBillClick("商品_关键字检索添加", billType);
    }

    /**
     * 新增-单据页_扫码添加商品
     */
    private void scanGoodsTracking(String source, String sourceId, String startTime, String code) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("scan_starttime", startTime);
        map.put("goods_barcode", code);
        eventTracking("单据页_扫码添加商品", map);
    }

    /**
     * 新增-单据页_添加商品明细
     */
    private void addDetailTracking(String source, String sourceId, String startTime, int goodsNum) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("insert_time", startTime);
        map.put("goods_num", String.valueOf(goodsNum));
        eventTracking("单据页_添加商品明细", map);
        EventTrackHelper.trackAdapter("k_rate_select_goods",
                                      new EventValueSelectGoods(billType).addGoodsNum(goodsNum));

    }

    /**
     * Each call builds a new map, so the keys of one event never leak into another.
     */
    private Map<String, String> getPublicParams() {
        Map<String, String> map = new HashMap<>();
        map.put("bill_type", Constants.getType(billType));
        return map;
    }

    private void eventTracking(String eventName, Map<String, String> map) {
        // The JSON log line needs a non-null map, but the event is sent either way.
        if (map != null) {
            Log.i(eventName + ":" + new JSONObject(map).toString());
        }
        AppCommonManager.getEventLogInterface().addNormalEvent(eventName, map);
    }

    @Override
    public SaleBill getSaleBill() {
        return saleBill;
    }

    @Override
    public List<SaleBillDetail> getSaleBillDetials() {
        return listSaleBillDetails;
    }

    @Override
    public void onStartGetShareInfo() {

    }

    /**
     * An error, a finished share and "no share needed" all lead to the same post-submit step, so
     * sharing never blocks it.
     */
    @Override
    public void onGetShareInfoError() {
        doAfterSubmitOrder();
    }

    @Override
    public void onShared() {
        doAfterSubmitOrder();
    }

    @Override
    public void noNeedShare() {
        doAfterSubmitOrder();
    }


    private boolean isOrderAndHasShareRight() {
        return (billType == Constants.BillType.ORDER.getValue() &&
                RightManger.getInstance().hasShareSaleBillRight());
    }

    /**
     * The push dialog is only offered for normal or order bills that are not deliver-unsigned
     * orders, when the user has push rights and the details can be pushed. Every other case prints
     * and finishes.
     */
    private void doAfterSubmitOrder() {
        if (!isBillDeliverUnSignOrder() && RightManger.getInstance(this).hasPushRight(true)
            && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {
            if (PushBillManager.getInstance().checkDetailCanPush(saleBill.getDetails())) {
                doWhetherShowPushDialog(saleBill.getConsumerId());
            } else {
                autoPrintAndFinish();
            }
        } else {
            autoPrintAndFinish();
        }
    }

    private Long getSettleConsumerId() {
        if (null != saleBill) {
            return saleBill.getSettleConsumerId();
        }
        return null;
    }

    private String getSettleConsumerName() {
        if (null != saleBill) {
            return saleBill.getSettleConsumerName();
        }
        return null;
    }

    /**
     * Returns 0 when the tag is missing or not a Long, so callers get a number and never null.
     */
    private Long getSettleIdFromTag() {
        if (mSettleCustomerTv.getTag() == null || !(mSettleCustomerTv.getTag() instanceof Long)) {
            return 0l;
        }
        return (Long)mSettleCustomerTv.getTag();
    }

    private void refreshSettleConsumerInfo(Long settleConsumerId, String settleConsumerName) {
        // Text and tag are always updated. The row is only shown when the company allows
        // multi-consumer settlement and there is an id above 0 and a non-empty name.
        mSettleCustomerTv.setText(settleConsumerName);
        mSettleCustomerTv.setTag(settleConsumerId);
        //有多分账, 且有结算客户信息
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle() &&
            null != settleConsumerId && settleConsumerId > 0 &&
            StringUtils.isNotEmpty(settleConsumerName)) {
            mSettleInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mSettleInfoLayout.setVisibility(View.GONE);
        }
    }

    private Consumer getConsumer(Long consumerId) {
        return consumerDao.load(consumerId);
    }

    private void registerRefreshPreOrderEvent() {
        //event bus
        LiveDataEventBus.with("event_refresh_pre_order").observeForever(object->{
            getConsumerPreOrder();
        });

    }

    private void unRegisterRefreshPreOrderEvent() {
        LiveDataEventBus.removeKey("event_refresh_pre_order");
    }


    /*
     * 根据主商品创建物料商品明细
     *
     * */
    private SaleBillDetail createMaterialSaleBillDetail(Goods goods, Double quantity, Double unitFactor, boolean fromVoice) {
        // Adds one detail per material linked to the main goods and returns the last one created.
        // Returns null when there are no materials or on any exception, including a zero
        // main-goods factor.
        try {
            // Main quantity in base units. For example, quantity 2 with unit factor 12 gives 24.
            double finalQuantity = BigDecimal.valueOf(quantity)
                    .multiply(BigDecimal.valueOf(unitFactor))
                    .doubleValue();
            List<MaterialGoodsWithFactor> materialGoods = goodsDao.queryMaterialGoodWithFactor(goods.getId());
            if (null != materialGoods && !materialGoods.isEmpty()) {
                SaleBillDetail result = null;
                for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoods) {
                    Goods materialGoods2 = materialGoodsWithFactor.getGoodInfo();
                    // Ids pile up here so doLoadMaterialGoodsPrice can price every material added.
                    materialGoodIds.add(materialGoods2.getId());
                    // Material quantity is finalQuantity * materialFactor / mainFactor, divided to
                    // 4 places half-even and then passed through NumberUtils.ceilDouble. For
                    // example, 24 * 1 / 5 gives 4.8 before that step.
                    materialGoods2.setBaseQuantity((double) NumberUtils.ceilDouble(BigDecimal.valueOf(finalQuantity)
                            .multiply(BigDecimal.valueOf(materialGoodsWithFactor.getMaterialGoodsFactor()))
                            .divide(BigDecimal.valueOf(materialGoodsWithFactor.getMainGoodsFactor()), 4,
                                    BigDecimal.ROUND_HALF_EVEN)
                            .doubleValue()));
                    materialGoods2.setBack(goods.isBack());
                    materialGoods2.isNeedShowDateSource = false;
                    result = createSaleBillDetailForMaterial(materialGoods2, fromVoice);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Material lines are always in base units (current factor 1, base prices and barcodes). Each
     * one is appended to listSaleBillDetails and persisted at once.
     */
    private SaleBillDetail createSaleBillDetailForMaterial(Goods goods, boolean fromVoice) {
        printOpLog("添加物料商品-确定->" + saleBill.getBillNo() + "," +
                goods.getName() + "," + goods.getId()
                + ", quantity: " + goods.getBaseQuantity() + ",voice:" + fromVoice);

        SaleBillDetail saleBillDetail = new SaleBillDetail();
        saleBillDetail.isNewAdd = true;
        if (fromVoice) {
            saleBillDetail.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
            saleBillDetail.setSource(Constants.AddGoodsSource.VOICE.getValue());
        }
        saleBillDetail.setCurrUnitId(goods.getBaseUnitId());
        saleBillDetail.setCurrUnitName(goods.getBaseUnitName());
        changeGoodsToSaleBillDetail(goods, saleBillDetail);

        //按是否退货设置商品状态
        saleBillDetail.setGoodState(goods.isBack() ? SaleBillDetail.GoodState.REJECT.getValue() : SaleBillDetail.GoodState.SALE.getValue(), billType);

        //订单-生产日期设置状态
        if (SaleBillService.isOpenAllBillStrictDate() && null != goods.getProductionDateState()
            && 1 == goods.getProductionDateState() && billType == Constants.BillType.ORDER.getValue()
            && SaleBillService.isReserveStock(billType)
            && SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId())
            && (goods.getParentState() == null || goods.getParentState() != 1)) {
            saleBillDetail.productionDateSource = 1;
        }
        saleBillDetail.setProductionDateState(goods.getProductionDateState());
        saleBillDetail.setGoodsId(goods.getId());
        saleBillDetail.setGoodsName(goods.getName());
        saleBillDetail.setQuantity(goods.getBaseQuantity());
        saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
        saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
        saleBillDetail.setPkgWholesale(goods.getPkgWholesale());
        saleBillDetail.setBaseWholesale(goods.getBaseWholesale());
        saleBillDetail.setBarcode(goods.getBaseBarcode());
        saleBillDetail.setUnitFactor(goods.getUnitFactor());
        saleBillDetail.setRemark(goods.getBaseRemark());
        saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
        saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
        saleBillDetail.setCurrUnitFactor(1d);
        saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
        saleBillDetail.setRealPrice(goods.getBaseRealPrice());
        saleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
        saleBillDetail.setGuidePrice(goods.getBaseGuidePrice());
        saleBillDetail.setIsBack(0);
        saleBillDetail.setMaterial(true);

        // The sub-amount stays null when the goods has no base real price.
        Double subAmount = ((goods.getBaseRealPrice() == null) ? null : Double.valueOf(Utils.multiply(goods.getBaseQuantity(), goods.getBaseRealPrice())));
        saleBillDetail.setSubAmount(subAmount);
        saleBillDetail.setCostPrice(goods.getCostPrice());
        saleBillDetail.setGoodsTasteDetail(new ArrayList<>());

        saleBillDetail.setDiscount(CommonService.getDiscount(saleBillDetail.getOrigPrice(), saleBillDetail.getRealPrice()));
        saleBillDetail.setWarehouseId(getWarehouseId());

        listSaleBillDetails.add(saleBillDetail);
        insertOrReplaceSaleBillDetail(saleBillDetail);

        return saleBillDetail;
    }

    // 获取商品生产日期，无生产日期时为 1970-01-01
    private String getGoodsProductionDate(Goods goods, boolean fromVoice) {
        // In manual entry, null means the bill type or goods has no date status, or no date is
        // shown. A date shown as yyyyMMdd is converted to yyyy-MM-dd. Voice entry takes the shown
        // text as it is, and can return null when nothing is shown.
        String productionDate = "1970-01-01";
        if (!fromVoice) {
            if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState()) && StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                if (goods.getDisPlayProductDate().equals("无生产日期")) {
                    productionDate = "1970-01-01";
                } else {
                    productionDate = Utils.parseDate(Utils.parseDateFormat(goods.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd");
                }
            } else {
                productionDate = null;
            }
        } else {
            if ("无生产日期".equals(goods.getDisPlayProductDate())) {
                productionDate = "1970-01-01";
            } else {
                productionDate = goods.getDisPlayProductDate();
            }
        }
        return productionDate;
    }

    //*******************************物料商品价格***********************************************

    private void doLoadMaterialGoodsPrice() {
        // Nothing to fetch until some material has been added.
        if (null == materialGoodIds || materialGoodIds.isEmpty()) {
            return;
        }
        BillService.getInstance().getPriceForSelectedGoodsMapOnLine(getConsumerId(), materialGoodIds, getPriceType(), BillService.getInstance().getDocTypeFromBillType(billType), new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A what of 6000 carries a map keyed by goods id as a String.
                if (msg.what == 6000) {
                    Map<String, UnitPrice> map = (Map<String, UnitPrice>) msg.obj;
                    for (SaleBillDetail detail : listSaleBillDetails) {
                        if (detail.isMaterial()) {
                            if (map.containsKey(String.valueOf(detail.getGoodsId()))) {
                                UnitPrice unitPrice = map.get(String.valueOf(detail.getGoodsId()));
                                Double price = null;
                                Double subAmount = null;
                                Double guidePrice = null;
                                if (null != unitPrice) {
                                    // The unit id prefix picks the price tier: B is base, P is
                                    // package, M is middle. Any other prefix leaves the prices
                                    // null.
                                    if (detail.getCurrUnitId().startsWith("B")) {
                                        price = unitPrice.getBaseGoodsPrice();
                                        guidePrice = unitPrice.getBaseGuidePrice();
                                    } else if (detail.getCurrUnitId().startsWith("P")) {
                                        price = unitPrice.getPkgGoodsPrice();
                                        guidePrice = unitPrice.getPkgGuidePrice();
                                    } else if (detail.getCurrUnitId().startsWith("M")) {
                                        price = unitPrice.getMidGoodsPrice();
                                        guidePrice = unitPrice.getMidGuidePrice();
                                    }
                                }
                                // A material found in the map but without a price has its prices
                                // and sub-amount cleared to null.
                                if (price != null) {
                                    subAmount = Utils.multiply(price, detail.getQuantity());
                                }
                                detail.setOrigPrice(price);
                                detail.setRealPrice(price);
                                detail.setGuidePrice(guidePrice);
                                detail.setPriceDiscountRate();
                                detail.setSubAmount(subAmount);
                                insertOrReplaceSaleBillDetail(detail);
                            }
                            adapter.notifyDataSetChanged();
                            countAmmount();
                            insertOrReplaceSaleBill();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取弹窗提示
     *
     * @param type      0 新增修改、1 审核、2 重提
     * @param hasCoupon
     * @return
     */
    private int getTipResId(int type, boolean hasCoupon, boolean hasRedPacket) {
        // Returns 0 when there is neither a coupon nor a red packet, and for any type other than 1
        // (approve) or 2 (resubmit), including 0.
        int resId = 0;
        if (!hasCoupon && !hasRedPacket) {
            return resId;
        }

        if (type == 1) {
            if (hasCoupon && hasRedPacket) {
                resId = R.string.审核_红包_优惠券;
            } else if (hasCoupon) {
                resId = R.string.审核_优惠券;
            } else {
                resId = R.string.审核_红包;
            }
        } else if (type == 2) {
            if (hasCoupon && hasRedPacket) {
                resId = R.string.重提_红包_优惠券;
            } else if (hasCoupon) {
                resId = R.string.重提_优惠券;
            } else {
                resId = R.string.重提_红包;
            }
        }

        return resId;
    }
}
