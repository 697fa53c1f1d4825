package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.AddGoodsDialogForPreOrder;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Screen for a sale bill drawing on pre-order stock. It takes a customer, adds goods one dialog at
 * a time, and writes the bill and each detail line through the insertOrReplace calls as they
 * change.
 */
public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {
    private AlertDialog alertDialog;
    private ConsumerDao consumerDao;
    private Map<String, Double> goodsMap;
    private GoodsPricePlanDao goodsPricePlanDao;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    private Gson gson;
    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBill saleBill;
    private SaleBillDetailDao saleBillDetailDao;
    TextView seCustomer, tvSelectck;
    /**
     * Stays -1 until a bill type is set. It is passed to every line's goods state and to the
     * production-date check.
     */
    private int billType = -1;
    private boolean needResetDetails = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Customer picker result: request 1001 with result 1002 carries the id and name extras.
        // The id is stored in the customer view's tag, which later code parses as a long.
        if (data != null && 1001 == requestCode && resultCode == 1002) {
            String customerId = data.getStringExtra("id");
            String customerName = data.getStringExtra("name");
            seCustomer.setTag(customerId);
            seCustomer.setText(customerName);
            LoadCache();
            // Details are flagged for reset when there is no bill yet or the chosen customer
            // differs from the bill's consumer. Long.valueOf throws NumberFormatException unless
            // the id extra is numeric.
            if (saleBill == null || saleBill.getConsumerId() == null || !saleBill.getConsumerId().equals(Long.valueOf(customerId))) {
                needResetDetails = true;
            }
            // 刷新帐户金额
            doGetAccountMoney(false);
            createSaleBill();
            insertOrReplaceSaleBill();
        }
        // Goods picker result: request 1003 with result 1004 carries the chosen goods as a JSON
        // list.
        if (data != null && 1003 == requestCode && resultCode == 1004) {
            LoadCache();
            String goodsList = data.getStringExtra("json");
            List<Goods> chooseProdList = gson.fromJson(goodsList, new TypeToken<List<Goods>>() {
            }.getType());

            if (chooseProdList != null && !chooseProdList.isEmpty()) {

                // 根据按照添加时间排序
                Collections.sort(chooseProdList, new Comparator<Goods>() {
                    @Override
                    public int compare(Goods arg0, Goods arg1) {
                        // Goods are ordered by ascending sort timestamp. A pair where either
                        // timestamp is null compares as equal.
                        if(arg0.getSortTimestamp() != null && arg1.getSortTimestamp() != null){
                            return (int) (arg0.getSortTimestamp() - arg1.getSortTimestamp());
                        }
                        return 0;
                    }
                });
            }
            // Called even for a null or empty list, which just returns focus to the search box.
            initAddGoodsDialog(chooseProdList);
            // 创建订单
            createSaleBill();
        }
        // 添加收款
        if (29999 == resultCode) {
            BillService.getInstance().loadSelectPayType(this, data);
        }

        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String result = CameraHelper.getScanResult(data);
            if (result != null) {
                // A scan needs a chosen customer, and an empty tag or "0" counts as none. The
                // early return also skips the total quantity refresh at the end.
                if(seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())){
                    showToast(R.string.msg_salebill_error1);
                    return;
                }
                //创建订单
                createSaleBill();
                //开始根据扫码结果加商品
                processSearchOnScanedCodeEvent(result);
            }
        }
        // 更新总数量
        doLoadTotalquantity();
    }

    /************** 弹出dialog: 选择产品 *******************/

    Handler productionDatehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj 是生产日期列表
                    if (msg.obj != null) {
                        // Keeps the last list posted with what 1. A message with a null obj leaves
                        // the previous list in place.
                        stockList = (List<StockInfo>) msg.obj;
                    }
                    break;
            }
        }
    };
    private List<StockInfo> stockList = null;

    /**
     * 添加商品弹出框
     *
     * @param goodsList
     */
    private void initAddGoodsDialog(final List<Goods> goodsList) {
        // A null or empty list ends the chain: focus goes back to the search box and the keyboard
        // closes.
        if (null == goodsList || goodsList.size() == 0) {
            goodsSearch.requestFocus();
            KeyBoardUtils.closeKeybord(goodsSearch, this);
            return;
        }

        // Removes the head of the shared list. Each dismissed dialog calls this method again with
        // the same list, so dialogs appear one goods at a time until the list is empty.
        final Goods goods = goodsList.remove(0);
        if (null == goods) {
            return;
        }

        // 查询商户信息，获取tag中的id
        Long customerId = Long.valueOf(seCustomer.getTag().toString());
        // The consumer id is parsed from the customer view's tag, so a numeric id must be set
        // there before this method runs.
        Consumer consumer = consumerDao.queryById(customerId);
        final AddGoodsDialogForPreOrder addGoodsDialog = new AddGoodsDialogForPreOrder(PreOrderBillActivity.this, goods, goodsMap,
                saleBillDetailDao, consumer, goodsPricePlanDao);
        String warehouseId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : "";
        // The warehouse label is shown only when a warehouse tag is set and isn't "0". With no
        // tag, the warehouse id passed on is the empty string.
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            addGoodsDialog.setStockName(tvSelectck.getText().toString() + ": ");
        }
        addGoodsDialog.setWarehouseId(warehouseId);
        addGoodsDialog.setGoodsId(String.valueOf(goods.getId()));
        addGoodsDialog.setSaleBillDetailList(listSaleBillDetails);

        // This local dialog shadows the field of the same name, and the listeners below refer to
        // the local one.
        final AlertDialog alertDialog = addGoodsDialog.initAddGoodsDialog(goods.getPkgUnitName(),
                goods.getBaseUnitName(), goods.getMidUnitName(), billType, productionDatehandler);

        // Any dismissal schedules the next goods dialog 500 ms later, whether it follows a
        // successful add or a cancel. So the chain always runs through every remaining goods.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

                /** 延迟后弹出下一个商品的对话框 **/
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initAddGoodsDialog(goodsList);

                    }
                }, 500);

            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A duplicate goods only triggers a warning; adding it is still allowed.
                if (SaleBillService.getInstance().isDuplicatedGood(goods.getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });

        // A failure to show is only logged, and the listener and focus below are still set.
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PreOrderBillActivity", "error = " + e.getMessage());
        }

        addGoodsDialog.getIvProductDate().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // stockList is read when the icon is clicked, so it uses the latest list the
                // handler has stored.
                doShowSelectProductDate(stockList, alertDialog, addGoodsDialog);
            }
        });

        // With no package unit, focus and keyboard go to the base quantity field; otherwise they
        // go to the package quantity field.
        if (StringUtils.isEmpty(goods.getPkgUnitName())) {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMinNum(), this);
            addGoodsDialog.getEtMinNum().requestFocus();
        } else {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMaxNum(), this);
            addGoodsDialog.getEtMaxNum().requestFocus();
        }

    }

    /**
     * 添加商品明细
     */
    public boolean doAddGood(final AddGoodsDialogForPreOrder addGoodsDialog, final Goods goods) {
        String firstNum = addGoodsDialog.getEtMaxNum().getText().toString();
        String firstPrice = addGoodsDialog.getEtMaxPrice().getText().toString();
        String secondNum = addGoodsDialog.getEtMinNum().getText().toString();
        String secondPrice = addGoodsDialog.getEtMinPrice().getText().toString();
        String givedNum1 = addGoodsDialog.getEtGivedNum().getText().toString();
        String givedNum2 = addGoodsDialog.getEtGivedNum2().getText().toString();
        String midNum = addGoodsDialog.getEtMidNum().getText().toString();
        String midPrice = addGoodsDialog.getEtMidPrice().getText().toString();
        String midgivedNum = addGoodsDialog.getEtMidgivedNum().getText().toString();

        String midRemark = addGoodsDialog.getEtMidRemark().getText().toString();
        String midGivedRemark = addGoodsDialog.getEtMidgivedRemark().getText().toString();

        String firstSubAmount = addGoodsDialog.getEtPkgSubAmount().getText().toString();
        String midSubAmount = addGoodsDialog.getEtMidSubAmount().getText().toString();
        String secondSubAmount = addGoodsDialog.getEtBaseSubAmount().getText().toString();
        SaleBillDetail.GoodState goodState = addGoodsDialog.getGoodState();

        // At least one of the six quantity fields must be filled.
        if (StringUtils.isEmpty(firstNum) && StringUtils.isEmpty(secondNum) && StringUtils.isEmpty(givedNum1)
                && StringUtils.isEmpty(givedNum2) && StringUtils.isEmpty(midNum) && StringUtils.isEmpty(midgivedNum)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        // A sold quantity must be nonzero and needs a price. Gift quantities further down are only
        // checked for zero, since gift lines carry no price.
        if (StringUtils.isNotEmpty(firstNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(firstNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            // 判断价格是否为空
            if (StringUtils.isEmpty(firstPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(midNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            // 判断价格是否为空
            if (StringUtils.isEmpty(midPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(secondNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(secondNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            // 判断价格是否为空
            if (StringUtils.isEmpty(secondPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum1)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(givedNum1)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(midgivedNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(midgivedNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(givedNum2)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String productionDate = null;

        // 判断是否需要输入生产日期
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState())) {
            String inputProductionDate = addGoodsDialog.getEtProductDate().getText().toString();
            if (!SaleBillService.getInstance().validateInputProductDate(inputProductionDate)) {
                Toast.makeText(this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            productionDate = Utils.parseDate(Utils.parseDateFormat(inputProductionDate, "yyyyMMdd"), "yyyy-MM-dd");
        }

        // 检查库存

        Double orderTotalNum = 0D;
        // When getIsBack() is 1, the new quantities plus the pre-order lines already in the bill
        // for the same goods must not exceed the remaining pre-order stock, all counted in base
        // units. Example: 2 packages at factor 12, 3 mid units at factor 6 and 5 base units give
        // 24 + 18 + 5 = 47 base units before existing lines are added.
        if(addGoodsDialog.getIsBack() == 1){
            if (StringUtils.isNotEmpty(firstNum)) {
                Double num = Utils.parseDouble(firstNum);
                // A missing package factor counts each package as one base unit. The mid factor
                // below follows the same rule.
                if(goods.getUnitFactor() == null){
                    orderTotalNum += num;
                } else {
                    orderTotalNum += num * goods.getUnitFactor();
                }
            }
            if (StringUtils.isNotEmpty(secondNum)) {
                Double num = Utils.parseDouble(secondNum);
                orderTotalNum += num;
            }
            if (StringUtils.isNotEmpty(midNum)) {
                Double num = Utils.parseDouble(midNum);
                if(goods.getMidUnitFactor() == null){
                    orderTotalNum += num;
                } else {
                    orderTotalNum += num * goods.getMidUnitFactor();
                }
            }
            // Existing lines are counted so that repeated adds of the same goods cannot together
            // go past the remaining stock. A null line factor counts as 1.
            if(listSaleBillDetails != null && listSaleBillDetails.size() > 0){
                for(SaleBillDetail detail : listSaleBillDetails){
                    if(detail.isPreOrder() && goods.getId().equals(detail.getGoodsId())){
                        Double unitFactor = detail.getCurrUnitFactor() == null ? 1 : detail.getCurrUnitFactor();
                        orderTotalNum += detail.getQuantity() * unitFactor;
                    }
                }
            }
            // Failing the stock check returns before any line is created, so the dialog stays open
            // and nothing is written.
            if (orderTotalNum > addGoodsDialog.getPreOrderStock().getLeftQuantity()) {
                Toast.makeText(this, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        // Lines are added in a fixed order: package, mid, base, package gift, mid gift, base gift.
        // Each one is appended to the list and written at once.
        if (StringUtils.isNotEmpty(firstNum)) {
            SaleBillDetail first = new SaleBillDetail();
            // 商品状态
            first.setGoodState(goodState.getValue(), billType);
            // 生产日期
            first.setProductionDate(productionDate);
            first.setProductionDateState(goods.getProductionDateState());
            first.setGoodsId(goods.getId());
            first.setGoodsName(goods.getName());
            first.setQuantity(Utils.parseDouble(firstNum));
            first.setCurrUnitName(goods.getPkgUnitName());
            // 箱单位
            first.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            first.setBaseUnitName(goods.getBaseUnitName());
            // 原价
            first.setOrigPrice(addGoodsDialog.getMaxPriceByGetPrice());
            // 售价
            first.setRealPrice(Double.parseDouble(firstPrice));
            // 临时售价
            first.setTempRealPrice(Utils.parseDouble(secondPrice));
            // 箱批发价
            first.setPkgWholesale(goods.getPkgWholesale());
            // 瓶批发价
            first.setBaseWholesale(goods.getBaseWholesale());
            // 瓶条形码
            first.setBarcode(goods.getBaseBarcode());
            // 商品当前换算量
            first.setCurrUnitFactor(goods.getUnitFactor());
            // 包装换算量
            first.setUnitFactor(goods.getUnitFactor());
            // 单行备注
            first.setRemark(addGoodsDialog.getMaxRemark().getText().toString());
            first.setBaseBarcode(goods.getBaseBarcode());
            first.setPkgBarcode(goods.getPkgBarcode());
            first.setCurrUnitFactorName(goods.getUnitFactorName());

            first.setIsBack(addGoodsDialog.getIsBack());
            first.setCurrUnitId(goods.getPkgUnitId());
            first.setSubAmount(Utils.parseDouble(firstSubAmount));
            first.setCostPrice(goods.getCostPrice());
            first.setGoodsTasteDetail(addGoodsDialog.getPkgList());

            first.setDiscount(CommonService.getDiscount(first.getOrigPrice(), first.getRealPrice()));

            // 添加商品详情
            listSaleBillDetails.add(first);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(first);
        }

        if (StringUtils.isNotEmpty(midNum)) {
            SaleBillDetail midBillDetail = new SaleBillDetail();
            midBillDetail.setGoodState(goodState.getValue(), billType);
            midBillDetail.setProductionDateState(goods.getProductionDateState());
            midBillDetail.setGoodsId(goods.getId());
            midBillDetail.setGoodsName(goods.getName());
            midBillDetail.setBarcode(goods.getBaseBarcode());
            midBillDetail.setPkgUnitName(goods.getPkgUnitName());
            midBillDetail.setBaseUnitName(goods.getBaseUnitName());
            midBillDetail.setProductionDate(productionDate);
            midBillDetail.setIsBack(addGoodsDialog.getIsBack());

            midBillDetail.setRemark(midRemark);
            midBillDetail.setQuantity(Utils.parseDouble(midNum));
            midBillDetail.setCurrUnitId(goods.getMidUnitId());
            midBillDetail.setCurrUnitName(goods.getMidUnitName());
            midBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
            midBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());

            // The price was checked to be non-empty above, but Double.parseDouble still throws
            // NumberFormatException on text that is not a number. The same holds for the package
            // and base prices.
            midBillDetail.setRealPrice(Double.parseDouble(midPrice));
            midBillDetail.setOrigPrice(addGoodsDialog.getMidPriceByGetPrice());
            midBillDetail.setSubAmount(Utils.parseDouble(midSubAmount));
            midBillDetail.setCostPrice(goods.getCostPrice());

            midBillDetail.setGoodsTasteDetail(addGoodsDialog.getMidList());
            midBillDetail.setDiscount(CommonService.getDiscount(midBillDetail.getOrigPrice(), midBillDetail.getRealPrice()));

            // 添加商品详情
            listSaleBillDetails.add(midBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(midBillDetail);
        }

        if (StringUtils.isNotEmpty(secondNum)) {
            SaleBillDetail second = new SaleBillDetail();
            // 商品状态
            second.setGoodState(goodState.getValue(), billType);
            // 生产日期
            second.setProductionDate(productionDate);
            second.setProductionDateState(goods.getProductionDateState());
            second.setGoodsId(goods.getId());
            second.setGoodsName(goods.getName());
            second.setQuantity(Utils.parseDouble(secondNum));

            // 箱单位
            second.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            second.setBaseUnitName(goods.getBaseUnitName());
            // 临时售价
            second.setTempRealPrice(Utils.parseDouble(firstPrice));
            // 箱批发价
            second.setPkgWholesale(goods.getPkgWholesale());
            // 瓶批发价
            second.setBaseWholesale(goods.getBaseWholesale());
            // 瓶条形码
            second.setBarcode(goods.getBaseBarcode());
            // 包装换算量
            second.setUnitFactor(goods.getUnitFactor());
            // 单行备注
            second.setRemark(addGoodsDialog.getMinRemark().getText().toString());
            second.setBaseBarcode(goods.getBaseBarcode());
            second.setPkgBarcode(goods.getPkgBarcode());
            // The base unit is the unit that quantities are counted in, so its factor is fixed at
            // 1.
            second.setCurrUnitFactor(1D);
            second.setCurrUnitName(goods.getBaseUnitName());

            second.setCurrUnitFactorName(goods.getUnitFactorName());
            second.setCurrUnitId(goods.getBaseUnitId());

            second.setRealPrice(Double.parseDouble(secondPrice));
            second.setOrigPrice(addGoodsDialog.getMinPriceByGetPrice());
            second.setIsBack(addGoodsDialog.getIsBack());
            second.setSubAmount(Utils.parseDouble(secondSubAmount));
            second.setCostPrice(goods.getCostPrice());

            second.setGoodsTasteDetail(addGoodsDialog.getBaseList());
            second.setDiscount(CommonService.getDiscount(second.getOrigPrice(), second.getRealPrice()));

            // 添加商品详情
            listSaleBillDetails.add(second);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(second);
        }

        // givedNum2 is the gift in the package unit.
        if (StringUtils.isNotEmpty(givedNum2)) {
            SaleBillDetail giftBillDetail = new SaleBillDetail();
            // 商品状态
            giftBillDetail.setGoodState(goodState.getValue(), billType);
            // 生产日期
            giftBillDetail.setProductionDate(productionDate);
            giftBillDetail.setProductionDateState(goods.getProductionDateState());

            giftBillDetail.setGoodsId(goods.getId());
            giftBillDetail.setGoodsName(goods.getName());
            giftBillDetail.setQuantity(Utils.parseDouble(givedNum2));
            giftBillDetail.setCurrUnitName(goods.getPkgUnitName());
            // 箱单位
            giftBillDetail.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            giftBillDetail.setBaseUnitName(goods.getBaseUnitName());
            // 临时售价
            giftBillDetail.setTempRealPrice(0D);
            // 箱批发价
            giftBillDetail.setPkgWholesale(0D);
            // 瓶批发价
            giftBillDetail.setBaseWholesale(0D);
            // 包装换算量
            giftBillDetail.setUnitFactor(goods.getUnitFactor());
            // 瓶条形码
            giftBillDetail.setBarcode(goods.getBaseBarcode());
            // 单行备注
            giftBillDetail.setRemark(addGoodsDialog.getGiveRemark2().getText().toString());
            giftBillDetail.setBaseBarcode(goods.getBaseBarcode());
            giftBillDetail.setPkgBarcode(goods.getPkgBarcode());

            // Gift lines keep the wholesale price as the original price, while the real price and
            // sub-amount are zero.
            giftBillDetail.setOrigPrice(goods.getPkgWholesale());
            giftBillDetail.setRealPrice(0D);
            giftBillDetail.setCurrUnitFactor(goods.getUnitFactor());
            giftBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giftBillDetail.setCurrUnitId(goods.getPkgUnitId());
            giftBillDetail.setSubAmount(0D);
            giftBillDetail.setCostPrice(goods.getCostPrice());

            giftBillDetail.setGoodsTasteDetail(addGoodsDialog.getPkgGivedList());
            // 添加商品详情
            listSaleBillDetails.add(giftBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(giftBillDetail);
        }

        if (StringUtils.isNotEmpty(midgivedNum)) {
            SaleBillDetail midgivedBillDetail = new SaleBillDetail();
            // 商品状态
            midgivedBillDetail.setGoodState(goodState.getValue(), billType);
            // 生产日期
            midgivedBillDetail.setProductionDate(productionDate);
            midgivedBillDetail.setProductionDateState(goods.getProductionDateState());

            midgivedBillDetail.setGoodsId(goods.getId());
            midgivedBillDetail.setGoodsName(goods.getName());
            midgivedBillDetail.setCurrUnitName(goods.getPkgUnitName());

            // 箱单位
            midgivedBillDetail.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            midgivedBillDetail.setBaseUnitName(goods.getBaseUnitName());
            // 售价
            midgivedBillDetail.setRealPrice(0D);
            // 瓶条形码
            midgivedBillDetail.setBarcode(goods.getBaseBarcode());
            midgivedBillDetail.setQuantity(Utils.parseDouble(midgivedNum));
            midgivedBillDetail.setCurrUnitName(goods.getMidUnitName());

            midgivedBillDetail.setOrigPrice(goods.getMidWholesale());

            // 单行备注
            midgivedBillDetail.setRemark(midGivedRemark);
            // 当前换算量
            midgivedBillDetail.setCurrUnitId(goods.getMidUnitId());
            midgivedBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
            midgivedBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());

            midgivedBillDetail.setSubAmount(0D);
            midgivedBillDetail.setCostPrice(goods.getCostPrice());
            midgivedBillDetail.setGoodsTasteDetail(addGoodsDialog.getMidGivedList());

            // 添加商品详情
            listSaleBillDetails.add(midgivedBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(midgivedBillDetail);
        }

        // givedNum1 is the gift in the base unit, with its factor fixed at 1.
        if (StringUtils.isNotEmpty(givedNum1)) {
            SaleBillDetail giftBillDetail = new SaleBillDetail();
            // 商品状态
            giftBillDetail.setGoodState(goodState.getValue(), billType);
            // 生产日期
            giftBillDetail.setProductionDate(productionDate);
            giftBillDetail.setProductionDateState(goods.getProductionDateState());

            giftBillDetail.setGoodsId(goods.getId());
            giftBillDetail.setGoodsName(goods.getName());
            giftBillDetail.setQuantity(Utils.parseDouble(givedNum1));
            giftBillDetail.setCurrUnitName(goods.getBaseUnitName());
            // 箱单位
            giftBillDetail.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            giftBillDetail.setBaseUnitName(goods.getBaseUnitName());
            // 售价
            giftBillDetail.setRealPrice(0D);
            // 临时售价
            giftBillDetail.setTempRealPrice(0D);

            giftBillDetail.setOrigPrice(goods.getBaseWholesale());

            // 箱批发价
            giftBillDetail.setPkgWholesale(0D);
            // 瓶批发价
            giftBillDetail.setBaseWholesale(0D);
            // 瓶条形码
            giftBillDetail.setBarcode(goods.getBaseBarcode());
            // 当前换算量
            giftBillDetail.setCurrUnitFactor(1D);
            // 包装换算量
            giftBillDetail.setUnitFactor(goods.getUnitFactor());
            // 单行备注
            giftBillDetail.setRemark(addGoodsDialog.getGiveRemark().getText().toString());
            giftBillDetail.setBaseBarcode(goods.getBaseBarcode());
            giftBillDetail.setPkgBarcode(goods.getPkgBarcode());

            giftBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giftBillDetail.setCurrUnitId(goods.getBaseUnitId());
            giftBillDetail.setSubAmount(0D);
            giftBillDetail.setCostPrice(goods.getCostPrice());
            giftBillDetail.setGoodsTasteDetail(addGoodsDialog.getBaseGivedList());
            // 添加商品详情
            listSaleBillDetails.add(giftBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(giftBillDetail);
        }

        // The pre-order amount is recounted only for lines taken from pre-order stock on a normal
        // bill. The overall amount is recounted in every case.
        if (addGoodsDialog.getIsBack() == 1 && billType == Constants.BillType.NORMAL.getValue()) {
            countPreOrderAmount();
        }

        // 统计总金额
        countAmmount();

        // Dismissing fires the dismiss listener set in initAddGoodsDialog, which opens the next
        // goods dialog.
        alertDialog.dismiss();
        // 更新订单信息
        insertOrReplaceSaleBill();

        // 搜索框置空
        goodsSearch.setText("");
        doLoadTotalquantity();
        return true;
    }

}
