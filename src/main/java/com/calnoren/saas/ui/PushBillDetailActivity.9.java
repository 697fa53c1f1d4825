package com.calnoren.saas.ui;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.PriceStructure;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {
    private int billType = Constants.BillType.PUSH.getValue();
    private int intentType = -1;
    private CommonHandler GetWorkOperMoreHandler;
    private boolean isSupportModify = true;
    private String mDialTime;

    TextView seCustomer;
    TextView tvSelectck;
    TextView tvSettle;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    private List<SaleBillDetail> listSaleBillDetails;
    private boolean existPresentGoods = false;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;
    private EditText viewNum2;

    List<OrderGoods> preOrderStockListForBigConsumer = null;
    private Map billStatus = new HashMap();
    private ConsumerDao consumerDao;
    private Gson gson;
    private Integer settleMethod;
    private Long lidForUpdate;
    private String typeChain;

    private SaleBill saleBill;

    /**
     * 默认领取账户ID
     */
    private Long defaultAccountID;

    /**
     * 默认领取账户类别
     */
    private String defaultAccountType;

    private long updatePayInfo() {
        Long cashAccountId = null;
        Double cashAmount = null;
        String cashAccountShortName = null;
        String cashAccountType = null;
        Double pay2Amount = null;
        String pay2AmountShortName = null;
        String pay2AccountType = null;
        Long pay2AccountId = null;

        try {
            // A missing or zero account id falls back to the default account; the tag must hold a
            // Long, or the cast throws and the method returns -1.
            if (xianjin.getTag(R.id.PAY_ACCOUNT_ID) == null
                    || 0 == (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID)) {
                xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            }
            if (xianjin.getTag(R.id.PAY_ACCOUNT_TYPE) == null) {
                xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            }
            Double virtualCashAmount = Utils.parseDouble(xianjin.getText().toString());
            String virtualCash_accountShortName = xianjinTv.getText().toString();
            String virtualCashAccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
            Long virtualCashAccountId = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);

            if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
                String pay2AmountString = tvPay2Num.getText().toString();
                pay2Amount = Utils.parseDouble(pay2AmountString);
                pay2AmountShortName = tvPay2Lable.getText().toString();
                pay2AccountType = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
                pay2AccountId = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);
            }

            if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) { // 预收款
                Long preOrderAccountID = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
                Double preOrderAccountNum = Utils.parseDouble(hh.getText().toString());
                saleBill.setPreOrderAccountId(preOrderAccountID);
                saleBill.setPreOrderAmount(preOrderAccountNum);
            } else {
                saleBill.setPreOrderAccountId(null);
                saleBill.setPreOrderAmount(null);
            }

            cashAmount = virtualCashAmount;
            cashAccountId = virtualCashAccountId;
            cashAccountShortName = virtualCash_accountShortName;
            cashAccountType = virtualCashAccountType;
        } catch (Exception ex) {
            Log.e("PushBillDetailActivity", "error = " + ex.getMessage());
            // Returning here skips the clearing below, so the pay and total fields from an earlier
            // call stay on the bill; only the pre-order fields may already have been rewritten.
            return -1;
        }

        // 现金
        saleBill.setCashAccountId(null);
        // Every channel is nulled first so that a slot left empty on screen does not keep the
        // amount from an earlier call.
        saleBill.setCashAmount(null);

        // 银行
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);


        // 其他
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);

        // 预付款
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);

        // 结算1
        saleBill.setPay1AccountName(null);
        saleBill.setPay1Amount(null);
        saleBill.setPay1AccountType(null);
        saleBill.setPay1AccountId(null);
        // 结算2
        saleBill.setPay2AccountName(null);
        saleBill.setPay2Amount(null);
        saleBill.setPay2AccountType(null);
        saleBill.setPay2AccountId(null);


        // 结算1有数据时
        if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
            saleBill.setPay1AccountName(cashAccountShortName);
            saleBill.setPay1Amount(cashAmount);
            saleBill.setPay1AccountType(cashAccountType);
            saleBill.setPay1AccountId(cashAccountId);
        }
        // 结算2有数据时
        if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())) {
            // Pay2 is only read when its account id tag is set, so text without a tag leaves
            // pay2Amount null and pay2 stays cleared; "0" is also dropped.
            if (pay2Amount != null && pay2Amount != 0) {
                saleBill.setPay2AccountName(pay2AmountShortName);
                saleBill.setPay2Amount(pay2Amount);
                saleBill.setPay2AccountType(pay2AccountType);
                saleBill.setPay2AccountId(pay2AccountId);
            }
        }

        saleBill.setType(billType);

        setPayAccount();

        Double totalAmount = Utils.parseDouble(heji.getText().toString());
        saleBill.setTotalAmount(totalAmount);

        double dishAmount = Utils.parseDouble(yh.getText().toString());
        saleBill.setDiscountAmount(dishAmount);
        saleBill.setNowDiscountAmount(dishAmount);

        // The left amount is read from the same field as pay1, so both hold the same number:
        // "120.5" gives pay1Amount 120.5 and leftAmount 120.5.
        double leftAmount = getLeftAmount();
        saleBill.setLeftAmount(leftAmount);
        saleBill.setNowLeftAmount(leftAmount);
        return 0;
    }

    /**
     * Reads the same view as the pay1 amount.
     */
    private Double getLeftAmount() {
        return Utils.parseDouble(xianjin.getText().toString());
    }

    private AlertDialog dialogAddGoods;
    private AlertDialog.Builder builderAddGoods;

    /**
     * Only new details, with no id, are linked to the bill. lidForUpdate must be non-null here,
     * and -1 means there is no stored bill to link to.
     */
    private void insertOrReplaceSaleBillDetail(SaleBillDetail detail) {
        if (detail.getId() == null) {
            if (lidForUpdate != -1) {
                detail.setBillNo(saleBill.getBillNo());
                detail.setLbillId(saleBill.getLid());
            } else {
                detail.setBillNo(null);
                detail.setLbillId(null);
            }
        }
    }

    private void updateDetailAttachmentNum(SaleBillDetail saleBillDetail) {
        // Only exactly 0 becomes null; negative counts are kept.
        if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum().equals(0)) {
            saleBillDetail.setDetailAttachmentNum(null);
        }
    }

    /**
     * 将退货的数量，金额等转换为负数
     */
    private void updateDetailHttpParams(SaleBillDetail saleBillDetail) {
        // The good state must be non-null. Taking the absolute value before negating makes this
        // repeatable: 3 and -3 both become -3.
        if (saleBillDetail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            if (saleBillDetail.getQuantity() != null) {
                saleBillDetail.setQuantity(Utils.getAbsDouble(saleBillDetail.getQuantity()) * (-1));
            }
            if (saleBillDetail.getSubAmount() != null) {
                saleBillDetail.setSubAmount(Utils.getAbsDouble(saleBillDetail.getSubAmount()) * (-1));
            }
        }

        // This runs for every detail so an empty taste list is sent as null even when the good is
        // not a return.
        updateTasteDetailHttpParams(saleBillDetail.getGoodsTasteDetail(), saleBillDetail);
        updateDetailAttachmentNum(saleBillDetail);
    }

    /**
     * 将口感列表中退货的数量，金额等转换为负数
     */
    private void updateTasteDetailHttpParams(List<GoodsTasteDetail> details, SaleBillDetail saleBillDetail) {
        // An empty list is replaced by null rather than sent as empty.
        if (details == null || details.isEmpty()) {
            saleBillDetail.setGoodsTasteDetail(null);
            return;
        }

        if (saleBillDetail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            for (GoodsTasteDetail goodsTasteDetail : details) {
                goodsTasteDetail.setNum(Utils.getAbsDouble(goodsTasteDetail.getNum()) * (-1));
                goodsTasteDetail.setOrigNum(Utils.getAbsDouble(goodsTasteDetail.getOrigNum()) * (-1));
            }
        }
    }

    /**
     * 把服务端不关心的字段的值设置null
     */
    public void clearValueForHttpPost() {
        //预收
        saleBill.setPreOrderAccountId(null);
        // Calling this after updatePayInfo discards the pre-order account and amount that method
        // set.
        saleBill.setPreOrderAmount(null);
        //现金
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        //银行
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        //其他
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        //预付款
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        saleBill.setPrepayAccountName(null);

        //0值设置为null
        if (saleBill.getDeliverId() != null && saleBill.getDeliverId().equals(0L)) {
            saleBill.setDeliverId(null);
            saleBill.setDeliverName(null);
        } else if (saleBill.getDeliverId() == null) {
            saleBill.setDeliverName(null);
        }

        //0值设置为null
        if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals(0L)) {
            saleBill.setWarehouseId(null);
            saleBill.setWarehouseName(null);
        } else if (saleBill.getWarehouseId() == null) {
            saleBill.setWarehouseName(null);
        }

        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                // Counts of zero or below are sent as null; updateDetailAttachmentNum only nulls
                // exactly 0.
                if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum() <= 0) {
                    saleBillDetail.setDetailAttachmentNum(null);
                }
            }
        }
    }

    private void updateTime(SaleBill saleBill) {
        // Work time and submit time share one timestamp.
        String now = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
        saleBill.setWorkTime(now);
        saleBill.setSubmitTime(now);
    }

    private boolean isValidDebt() {
        return SaleBillService.getInstance().isValidDebt(seCustomer, viewNum2, true);
    }

    private void handleGetWorkOperMore() {
        GetWorkOperMoreHandler = new CommonHandler();
        SaleBillService.getInstance().getWorkOperMore(GetWorkOperMoreHandler);
    }

    /**
     * goodsList must be non-empty, because the duplicate check reads its first element.
     */
    private void startAddGoodsActivit(final List<Goods> goodsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A duplicate only raises a warning; the goods are still passed on to be added.
                if (SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails))
                    showToast(R.string.msg_duplicatedGood);
            }
        });

        // Entries are keyed by id string, so a repeated id keeps the last goods.
        Map<String, Goods> goodsMap = new HashMap<>();
        for (Goods goods : goodsList) {
            goodsMap.put(goods.getId().toString(), goods);
        }
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST == null || DataValue.GOODS_LIST.isEmpty()) return;
        DataValue.GOODS_MAP = (Map<String, Goods>) Utils.deepCopy(goodsMap);
        // The customer and warehouse tags must parse as long, or a NumberFormatException is
        // thrown.
        EditionFunctionManager.startAddGoodsActivity(this, "OPEN_ADDGOODS_FROM_MULIT", getPriceType(),
                Constants.BillType.PUSH.getValue(), intentType, -1,
                Long.parseLong(seCustomer.getTag().toString()),
                Long.parseLong(tvSelectck.getTag().toString()),
                -1,
                false, Integer.MIN_VALUE);
    }

    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", searchText);
        intent.putExtra("billType", billType);
        intent.putExtra("warehouseId", (Long) tvSelectck.getTag());
        // The flag is sent only when the pre-order stock list is non-empty.
        if (preOrderStockListForBigConsumer != null && preOrderStockListForBigConsumer.size() > 0) {
            intent.putExtra("preOrderJson", true);
        }
        // The list must be Serializable for the cast to succeed.
        intent.putExtra("listSaleBillDetails", (Serializable) listSaleBillDetails);
        intent.putExtra("CURENT_ORDERBILL_ID", -1L);
        //选择商品是否带出赠品
        intent.putExtra("existPresentGoods", existPresentGoods);
        //默认不允许带出赠品
        intent.putExtra("presentGoodsEnabled", false);
        //将操作员拥有的客户ID带过去
        intent.putExtra("consumerId", seCustomer.getTag().toString());
        intent.putExtra("priceType", getPriceType());
        // Request code 1003 is matched in onActivityResult.
        startActivityForResult(intent, 1003);
    }

    // 根据条件查询，并弹出合适的界面（流程：一种条件/多种条件查询--->选择界面--->商品编辑界面）--------------
    private void processSearch(String searchText) {
        // Event 2 marks typed searches and event 1 scanned codes; only event 1 changes how an
        // empty result is handled.
        processSearch(searchText, 2);
    }

    private void processSearchOnScanedCodeEvent(String searchText) {
        processSearch(searchText, 1);
    }

    private void processSearch(final String searchText, final int event) {
        String searchTextTmp;

        if (searchText == null)
            searchTextTmp = goodsSearch.getText().toString();
        else
            searchTextTmp = searchText;

        // Blank text becomes empty, which opens the picker without searching.
        searchTextTmp = StringUtils.isBlank(searchTextTmp) ? "" : searchTextTmp;

        final String searchTextFinal = searchTextTmp;
        if (StringUtils.isEmpty(searchTextFinal)) {
            startSelectGoodsActivity(searchTextFinal, false);
            return;
        }

        SelectGoodsService selectGoodsService = new SelectGoodsService(PushBillDetailActivity.this, new SelectGoodsService.Datacomplete() {
            @Override
            public void onDatacomplete(List<Goods> goodses) {
                // The lookup can complete after the screen is closing; results are dropped then.
                if (PushBillDetailActivity.this.isFinishing())
                    return;

                // Results, or any non-scan search, take the normal path. A scan that finds nothing
                // offers to create the goods instead of showing the empty toast.
                if ((goodses != null && goodses.size() != 0) || (1 != event)) {
                    if (goodses == null || goodses.size() == 0) {
                        showToast(R.string.text_search_goods_data_empty);
                    } else if (1 == goodses.size())
                        startAddGoodsActivit(goodses);
                    else
                        startSelectGoodsActivity(searchTextFinal, true);
                } else {
                    // builderAddGoods must already be built before a scanned code finds no goods.
                    if (RightManger.hasDocProduct()) {
                        builderAddGoods.setMessage(getString(R.string.msg_to_add_googs, searchTextFinal));
                        dialogAddGoods = builderAddGoods.create();
                        dialogAddGoods.show();
                        // AlertDialog returns its buttons only after show(), so the colouring has
                        // to follow it.
                        dialogAddGoods.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(ContextCompat.getColor(PushBillDetailActivity.this, R.color.titleback));
                        dialogAddGoods.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setTextColor(ContextCompat.getColor(PushBillDetailActivity.this, R.color.titleback));
                    } else {
                        Toast.makeText(
                                PushBillDetailActivity.this, getString(R.string.msg_noright_addgoodfile, searchTextFinal),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Depending on the cache setting, goods come from the server filtered by warehouse and
        // customer, or from local data sorted by short name.
        boolean get = AppCacheManager.getInstance().getGoodsFromService(billType);
        if (get)
            selectGoodsService.getGoodsByWarehouseId(searchTextFinal, (Long) tvSelectck.getTag(), typeChain,
                    1, Long.parseLong(seCustomer.getTag().toString()), getPriceType(), -1L, 0);
        else
            selectGoodsService.getLoclData(searchTextFinal, "shortName asc");
    }

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        // Scanning is ignored while the bill cannot be modified.
        if (!isSupportModify) {
            return;
        }
        // A null, empty or "0" tag means no customer is chosen; "0" also means no warehouse.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        } else if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }

        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }

        // Request code 1010 is matched in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1010);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1010:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    // Permission denied.
                    DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The dial time is handed back even though the result is a cancel.
        intent.putExtra("DIAL_TIME", mDialTime);
        setResult(Activity.RESULT_CANCELED, intent);
        finishthis();
    }

    /**
     * 价格体系
     */
    public String priceType = "pricestructure";//价格体系

    private String getPriceType() {
        return priceType;
    }

    private void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    private void getDefaultPriceList() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            // PUSH bills, this screen's default type, log no event here.
            UMonEventValue("sale_bill_price", 87);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_price", 77);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_price", 38);
        }

        BillService.getInstance().getPriceStructureList(new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Only messages with what 6000 carry the list; any other message is ignored.
                if (msg.what == 6000) {
                    List<PriceStructure> list = (List<PriceStructure>) msg.obj;
                    showDefaultPriceList(list);
                }
            }
        });
    }

    /**
     * The settle method is 2 for monthly and 1 otherwise, and it is copied onto the bill once the
     * bill exists.
     */
    private void setSettleMethod(boolean monthly) {
        if (monthly) {
            this.settleMethod = 2;
        } else {
            this.settleMethod = 1;
        }

        if (saleBill != null) {
            saleBill.setSettleMethod(this.settleMethod);
        }
    }

    private void setSettleMethodText(boolean monthly) {
        // saleBill must be non-null. A method of -1 hides the label whatever monthly says.
        if (saleBill.getSettleMethod() != null && saleBill.getSettleMethod() == -1) {
            tvSettle.setVisibility(View.GONE);
        } else {
            if (monthly) {
                tvSettle.setText(getString(R.string.text_settle_monthly));
            } else {
                tvSettle.setText(getString(R.string.text_settle_timely));
            }
            tvSettle.setVisibility(View.VISIBLE);
        }
    }

    private void setSettleMethodOnChangeConsumer() {
        Long consumerId = getSettleConsumerId();
        // If the customer is not found, the settle method and its label are left as they were.
        Consumer consumer = consumerDao.queryById(consumerId);
        if (consumer != null) {
            setSettleMethod(consumer.isMonthlySettle());
            setSettleMethodText(consumer.isMonthlySettle());
        }
    }

    /**
     * 获取付款类型
     */
    private Integer getSettleMethod() {
        // This is computed once and then cached; only setSettleMethod changes it afterwards.
        if (settleMethod == null) {
            if (SaleBillService.getInstance().isMonthlySettlement(saleBill, getSettleConsumerId())) {
                settleMethod = 2;
            } else {
                settleMethod = 1;
            }
        }
        return settleMethod;
    }

    private void showDefaultPriceList(List<PriceStructure> priceStructureList) {
        BillService.getInstance().showPriceStructureListDialog(priceStructureList, getPriceType(),
                this, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 6000) {
                            PriceStructure priceStructure = (PriceStructure) msg.obj;
                            setPriceType(priceStructure.getId());
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every result, before any code is checked, including cancels.
        initUnApproveDetailS();
        // Result 1004 adds the picked goods, 1018 opens the order dialog, and 1015 reads present
        // goods from AppCache.
        if (data != null && 1003 == requestCode && resultCode == 1004) {
            LoadCache();
            String goodsListJson = data.getStringExtra("json");
            typeChain = data.getStringExtra("typeChain");
            List<Goods> goodsList = gson.fromJson(goodsListJson, new TypeToken<List<Goods>>() {
            }.getType());
            startAddGoodsActivit(goodsList);
        }
        if (data != null && 1003 == requestCode && resultCode == 1018) {
            LoadCache();
            String goodsListJson = data.getStringExtra("json");
            typeChain = data.getStringExtra("typeChain");
            List<Goods> goodsList = gson.fromJson(goodsListJson, new TypeToken<List<Goods>>() {
            }.getType());
            initAddGoodsDialogForOrder(goodsList);
        }

        if (data != null && 1003 == requestCode && resultCode == 1015) {
            LoadCache();
            List<Object> objs = AppCache.getInstance().tmpList;
            // The shared list is cleared after reading so the same goods are not taken twice.
            AppCache.getInstance().tmpList = null;
            initAddGoodsDialogForPresentDialog(objs);
        }
        // This is checked for any request code and acts only while the pay-new menu is selected.
        if (29999 == resultCode) {
            String selectedIdJson = data.getStringExtra("selectedIdJson");
            String menuSelected = (String) billStatus.get(Constants.Bill.STATUS_MENU_SELECTED);

            if (StringUtils.isNotEmpty(menuSelected) && getString(R.string.text_pay_new).equals(menuSelected)) {
                load_payNew(selectedIdJson);
            }
        }
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String scanCode = CameraHelper.getScanResult(data);
            if (scanCode != null) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    // This return also skips the total quantity refresh at the end.
                    return;
                }
                processSearchOnScanedCodeEvent(scanCode);
            }

        }
        // The total quantity is refreshed after every result that reaches here.
        doLoadTotalquantity();
    }

    private void alertConsumerShowRemark() {
        // The remark is shown only for draft bills.
        if (saleBill == null || saleBill.getState() == null || (saleBill != null && !saleBill.getState().equals(Constants.BillState.DRAFT.getValue())))
            return;
        long consumerId = getConsumerId();
        Consumer consumer = consumerDao.load(consumerId);
        if (consumer == null)
            return;
        String showRemark = consumer.getShowRemark();
        showToast(showRemark);
    }
}
