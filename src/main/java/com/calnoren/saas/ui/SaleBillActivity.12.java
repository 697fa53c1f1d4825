package com.calnoren.saas.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.utils.BuglyPostException;
import com.calnoren.common.utils.CommonUtil;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.PriceStructure;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener,SaleBillContract.View,SaleBillContract.IShareView {
    private TitlePopup titlePopup;
    private ConsumerDao consumerDao;
    private SaleBillDao saleBillDao;
    private SalePromotionDetailDao salePromotionDetailDao;
    TextView seCustomer;
    TextView tvSelectck;
    TextView tvSettle;
    private SaleBill saleBill;
    private List<SaleBillDetail> listSaleBillDetails;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;
    private String typeChain;
    private int billType = -1;

    private int intentType = -1;//传入编辑、复制、红冲、手动结单   草稿-1

    private int billTypeOther = -1;
    private boolean existPresentGoods = false;

    /**
     * 发货流程时已经在预订货生成发货单时专们选择了商品后跳到确认发货页面的商品列表
     */
    List<OrderGoods> preOrderStockListForBigConsumer = null;

    private AlertDialog.Builder mAddGoodsDialogBuilder;
    private AlertDialog mAddGoodsDialog;

    private String searchInputTime = null;

    private String addGoodsSource = null;
    private String addGoodsSourceId = null;

    /* 客户新加字段使用的 */
    private Integer settleMethod;
    public String priceType = "pricestructure";

    private AlertDialog redDialog = null;
    private InputEditText redRemark;

    /**
     * 查询收钱码信息
     */
    @SuppressLint("HandlerLeak")
    public void showCollectMoneyDialog() {
        // 仅销售单显示收钱码
        if (billType != Constants.BillType.NORMAL.getValue()) {
            // Only normal sale bills show the collect-money code. Every other bill type just
            // closes.
            finish();
            return;
        }
        // Any result other than what == 100 closes the screen. On success msg.obj must be a
        // JSONObject.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 收钱码信息查询失败
                if (msg.what != 100) {
                    finish();
                    return;
                }
                JSONObject data = (JSONObject) msg.obj;
                Log.d("查询收钱码信息 data=" + data.toString());
                Long billId = JsonUtils.getLong(data, "billId");
                String billNo = JsonUtils.getString(data, "billNo");
                // Missing consumerId and receiveAccountId default to 0. The other fields have no
                // default.
                Long consumerId = JsonUtils.getLong(data, "consumerId", 0L);
                String consumerName = JsonUtils.getString(data, "consumerName");
                Long workOperId = JsonUtils.getLong(data, "workOperId");
                String workOperName = JsonUtils.getString(data, "workOperName");
                Long receiveAccountId = JsonUtils.getLong(data, "receiveAccountId", 0L);
                String receiveAccountName = JsonUtils.getString(data, "receiveAccountName");
                String qrcodeUrl = JsonUtils.getString(data, "qrcodeUrl");
                CollectMoneyDialog dialog = new CollectMoneyDialog(SaleBillActivity.this)
                        .params(billId, billNo, consumerId, consumerName, workOperId, workOperName, receiveAccountId, receiveAccountName, qrcodeUrl)
                        .callback(new CollectMoneyDialog.DialogCallback() {
                            @Override
                            public void onDialogShow() {
                                showToast("请扫描收钱码进行付款");
                            }

                            @Override
                            public void onDialogDismiss() {
                                // Closing the collect-money dialog also closes this screen.
                                finish();
                            }
                        });
                dialog.show();
            }
        };
        SaleBillService.getInstance().getCollectionMoneyInfo(getConsumerId(), saleBill.getSerid(), saleBill.getBillNo(), handler);
    }

    /**
     * 如果已保存促销数据，关联到salebill里面保存到promotiondetails里面 方便提交等的时候使用
     */
    private void setBillPromotionDetails(SaleBill sendBill, List<SaleBillDetail> details) {
        // Null or empty details leave the bill's existing promotion details untouched.
        if (details == null || details.isEmpty()) {
            return;
        }
        List<SalePromotionDetail> promotionDetails = new ArrayList<SalePromotionDetail>();
        for (SaleBillDetail d : details) {
            if (d.getDetailAttachmentNum() != null) {
                List<SalePromotionDetail> p = salePromotionDetailDao.getByDetailAttachmentNum(d.getDetailAttachmentNum());
                promotionDetails.addAll(p);
            }
        }
        // The same list is attached to the bill before removePromotionDetailsPropertyValue runs on
        // it, so whatever that call changes in these entries also shows in the bill's promotion
        // details.
        sendBill.setPromotionDetails(promotionDetails);
        SaleBillService.getInstance().removePromotionDetailsPropertyValue(promotionDetails);
    }

    private void checkGoodsHasAdded(final List<Goods> goodsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This reads only the first goods, so goodsList must hold at least one entry or
                // get(0) throws.
                boolean isDuplicated = SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails);
                if (isDuplicated) {
                    showToast(R.string.msg_duplicatedGood);
                }

            }
        });

    }

    private void startAddGoodsActivity(final List<Goods> goodsList) {
        // The duplicate check gets its own deep copy, so later changes to goodsList do not affect
        // it. It only warns, and adding still goes ahead.
        checkGoodsHasAdded(Utils.deepCopy(goodsList));

        HashMap<String, Goods> goodsMap = new HashMap<String, Goods>();
        for (Goods goods : goodsList) {
            // The map is keyed by the goods id as text, so a repeated id keeps only the last
            // goods.
            goodsMap.put(goods.getId().toString(), goods);
        }
        // Goods are handed to the add-goods screen through static DataValue fields. Nothing is
        // launched when the copied list is empty.
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST == null || DataValue.GOODS_LIST.isEmpty()) {
            return;
        }
        DataValue.GOODS_MAP = Utils.deepCopy(goodsMap);
        // Both the customer and warehouse tags must hold numeric text, or Long.parseLong throws
        // NumberFormatException.
        EditionFunctionManager.startAddGoodsActivity(this, "OPEN_ADDGOODS_FROM_MULIT", getPriceType(), billType, intentType, saleBill.getOrderBillId(), Long.parseLong(seCustomer.getTag().toString()), Long.parseLong(tvSelectck.getTag().toString()), -1L, this.isNeedShowDateSource(), Integer.MIN_VALUE);
    }

    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", searchText);
        intent.putExtra("billType", billType);
        intent.putExtra("orderBillId", saleBill.getOrderBillId());
        // Here the warehouse tag is cast rather than parsed, so it must be a Long or null.
        intent.putExtra("warehouseId", (Long) tvSelectck.getTag());

        // This assigns the live detail list, not a copy, so changes made to
        // DataValue.saleBillDetailsList by the selection screen show up in this bill's list.
        DataValue.saleBillDetailsList = listSaleBillDetails;
        if (saleBill.getOrderBillId() != null) {
            intent.putExtra("CURENT_ORDERBILL_ID", saleBill.getOrderBillId());
        } else {
            // -1 is sent when the bill has no order bill id.
            intent.putExtra("CURENT_ORDERBILL_ID", -1L);
        }

        //如果有赠品就不允许点击 修改 添加商品
        if (preOrderStockListForBigConsumer != null && preOrderStockListForBigConsumer.size() > 0) {
            // The flag is only added when preset goods exist. Otherwise the extra is absent.
            intent.putExtra("preOrderJson", true);
        }
        intent.putExtra("existPresentGoods", existPresentGoods);
        intent.putExtra("consumerId", seCustomer.getTag().toString());

        Long settleConsumerId = getSettleConsumerId();
        if (settleConsumerId != null) {
            intent.putExtra("settleConsumerId", String.valueOf(settleConsumerId));
        }

        intent.putExtra("isNeedShowDateSource", isNeedShowDateSource());
        intent.putExtra("priceType", getPriceType());
        this.startActivityForResult(intent, 1003);
    }

    private void searchGoods(final String searchText) {
        // The typed search runs as searchType 2 and the scan as 1, and only type 1 can offer to
        // add new goods. Empty text is tracked as a goods-search entry, and any other text as a
        // bill search.
        this.searchGoods(searchText, 2);
        addGoodsSourceId = CommonUtil.getRandomUUID();
        if (StringUtils.isEmpty(searchText)) {
            addGoodsSource = Constants.AddGoodsSource.GOODS_SEARCH.getValue();
            addGoodsTracking(addGoodsSource, addGoodsSourceId, Utils.getDateTime());
        } else {
            addGoodsSource = Constants.AddGoodsSource.BILL_SEARCH.getValue();
            searchGoodsTracking(addGoodsSource, addGoodsSourceId, searchInputTime, searchText);
        }
    }

    private void searchGoodsByScan(final String searchText) {
        this.searchGoods(searchText, 1);
        addGoodsSource = Constants.AddGoodsSource.SCAN_CODE.getValue();
        addGoodsSourceId = CommonUtil.getRandomUUID();
        scanGoodsTracking(addGoodsSource, addGoodsSourceId, Utils.getDateTime(), searchText);
    }

    /**
     * 搜索商品
     */
    private void searchGoods(final String searchTextInput, final int searchType) {
        // Blank or whitespace-only input becomes "" and opens the full selection list without a
        // search.
        final String searchText = StringUtils.isBlank(searchTextInput) ? "" : searchTextInput;
        if (StringUtils.isEmpty(searchText)) {
            this.startSelectGoodsActivity(searchText, false);
        } else {
            SelectGoodsService selectGoodsService = new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
                @Override
                public void onDatacomplete(List<Goods> result) {
                    // The lookup may finish after the screen has begun closing, and then no dialog
                    // or screen is started.
                    if (isFinishing()) {
                        return;
                    }
                    // A scan (searchType 1) that finds nothing offers to create the goods, but
                    // only to users with the goods-file edit right. A typed search with no result
                    // only shows a toast.
                    if ((result == null || result.size() == 0) && 1 == searchType) {
                        if (RightManger.hasDocProduct()) {//是否有商品档案编辑权限
                            mAddGoodsDialogBuilder.setMessage(SaleBillActivity.this.getString(R.string.msg_to_add_googs, searchText));
                            mAddGoodsDialog = mAddGoodsDialogBuilder.create();
                            mAddGoodsDialog.show();
                            // getButton returns null until the dialog is shown, so the button
                            // colours can only be set after show().
                            mAddGoodsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(SaleBillActivity.this, R.color.titleback));
                            mAddGoodsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SaleBillActivity.this, R.color.titleback));
                        } else {
                            showToast(getString(R.string.msg_noright_addgoodfile, searchText));
                        }
                    } else if (result == null || result.size() == 0) {
                        showToast(R.string.text_search_goods_data_empty);
                    } else {
                        // Exactly one match goes straight to the add-goods screen. Several matches
                        // open the selection list with the search already run.
                        if (1 == result.size()) {
                            startAddGoodsActivity(result);
                        } else {
                            startSelectGoodsActivity(searchText, true);
                        }
                    }
                }
            });

            // The server is asked only when the cache setting allows it for this bill type and the
            // network is up. Otherwise local goods are searched, sorted by shortName.
            if (AppCacheManager.getInstance().getGoodsFromService(billType) && Utils.checkNetWork(mContext)) {
                selectGoodsService.getGoodsByWarehouseId(searchText, (Long) tvSelectck.getTag(), typeChain, 1, Long.parseLong(seCustomer.getTag().toString()), getPriceType(), saleBill.getOrderBillId(),0);
            } else {
                selectGoodsService.getLoclData(searchText, "shortName asc");
            }
        }
    }

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        // Online-pay bills cannot be edited, and the message depends on whether payment has
        // already been made.
        if (isOnlinePay()) {
            showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit : R.string.tips_online_pay_no_pay);
            return;
        }

        if (baseDataIsNull()) {
            return;
        }
        //扫条形码按钮
        EventTrackHelper.trackBillClick("商品_扫码搜索", billType);
        EventTrackHelper.trackAddGoods(billType, "扫码",null);
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }

        // Request code 1010 must match the case in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1010);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        // Scanning needs a chosen customer, meaning a tag that is set, non-empty and not "0".
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        CameraHelper.startScanActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1010:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    DialogUtils.showNoPermissionDialog(SaleBillActivity.this, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        this.finishCurrent();
    }

    private String getPriceType() {
        // For a saved, non-summary bill, the stored price type replaces the field whenever the
        // stored value is non-empty. Summary bills use the field alone.
        if (saleBill != null && !isBillSummary()) {
            SaleBill sp = saleBillDao.load(saleBill.getLid());
            if (sp != null && StringUtils.isNotEmpty(sp.getPriceType())) {
                priceType = sp.getPriceType();
            }
        }
          return priceType;
    }

    /**
     * The field always changes, but the new value is written to storage only for a non-summary
     * bill whose record exists.
     */
    private void updatePriceType(String priceType) {
        this.priceType = priceType;
        if (saleBill == null || isBillSummary()) {
            return;
        }
        SaleBill sp = saleBillDao.load(saleBill.getLid());
        if (sp != null) {
            String info = "update price type:" + priceType
                    + ",old:" + sp.getPriceType() + ",modPrice:" + BillService.isModPrice(billType);
            printOpLog(info);
            sp.setPriceType(priceType);
            saleBillDao.update(sp);
        }
    }

    private void getDefaultPriceList() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_price", 87);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_price", 77);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_price", 38);
        }
        BillService.getInstance().getPriceStructureList(new MyHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void onHandleMessage(android.os.Message msg) {
                // Only result 6000 is handled. Any other result is ignored.
                if (msg.what == 6000) {
                    showDefaultPriceList((List<PriceStructure>) msg.obj);
                }
            }
        });
    }

    private void showPaySettle() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_pay", 86);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_pay", 76);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_pay", 37);
        }

        SaleBillService.getInstance().showPaySettleDialog(getSettleMethod(), this, new MyHandler() {
            @Override
            public void onHandleMessage(android.os.Message msg) {
                if (msg.what == 6000) {
                    // msg.obj carries true for monthly settlement.
                    boolean isMonth = (boolean) msg.obj;
                    setSettleMethod(isMonth);
                    setSettleMethodText(isMonth);
                }
            }
        });
    }

    private void setSettleMethod(boolean isMonth) {
        if (isMonth) {
            // Settle method 2 means monthly and 1 means timely. getSettleMethod uses the same
            // mapping.
            settleMethod = 2;
        } else {
            settleMethod = 1;
        }
        printOpLog("update settleMethod->" + settleMethod);

        if (saleBill != null) {
            // The in-memory bill is updated even for summary bills, but the stored record is not.
            saleBill.setSettleMethod(settleMethod);

            if (isBillSummary()) {
                return;
            }
            SaleBill sp = saleBillDao.load(saleBill.getLid());
            if (sp != null) {
                sp.setSettleMethod(settleMethod);

                saleBillDao.update(sp);
            }
        } else {
            printOpLog("bill object is null!!!");
        }
    }

    private void setSettleMethodText(boolean isMonth) {
        // A settle method of -1 on the bill hides the label, whatever isMonth says.
        if (saleBill.getSettleMethod() != null && saleBill.getSettleMethod().intValue() == -1) {
            tvSettle.setVisibility(View.GONE);
            return;
        }

        String settleTxt;
        if (isMonth) {
            settleTxt = getString(R.string.text_settle_monthly);
        } else {
            settleTxt = getString(R.string.text_settle_timely);
        }

        tvSettle.setText(settleTxt);
        tvSettle.setVisibility(View.VISIBLE);
    }

    private void setSettleMethodOnChangeConsumer() {
        // The settle consumer is used here, not the selected customer. An unknown consumer leaves
        // the settle method as it was.
        Long currentConsumerId = getSettleConsumerId();
        Consumer consumer = consumerDao.queryById(currentConsumerId);
        if (consumer != null) {
            setSettleMethod(consumer.isMonthlySettle());
            setSettleMethodText(consumer.isMonthlySettle());
        } else {
            printOpLog("change consumer error!! " + currentConsumerId);
        }
    }

    private Integer getSettleMethod() {
        // Computed once from the settle consumer and then cached. Later calls return the cached
        // value until setSettleMethod changes it.
        if (settleMethod == null) {
            Long currentConsumerId = getSettleConsumerId();
            boolean isMonthlySettle = SaleBillService.getInstance().isMonthlySettlement(saleBill, currentConsumerId);
            printOpLog("temp settleMethod is null:" + isMonthlySettle + ",consumerId:" + currentConsumerId);
            if (isMonthlySettle) {
                settleMethod = 2;
            } else {
                settleMethod = 1;
            }
        }
        return settleMethod;
    }

    private void showDefaultPriceList(List<PriceStructure> list) {
        BillService.getInstance().showPriceStructureListDialog(list, getPriceType(), this, new MyHandler() {

            @SuppressWarnings({"unchecked"})
            @Override
            public void onHandleMessage(android.os.Message msg) {
                if (msg.what == 6000) {
                    PriceStructure priceStructure = (PriceStructure) msg.obj;
                    updatePriceType(priceStructure.getId());
                }
            }
        });
    }

    /**
     * 复制一份草稿单并打开
     */
    private void copyOnRedDashed() {
        // On success a separate draft screen is opened, and this screen stays open.
        if (SaleBillService.getInstance().copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }
    }

    private void addRedMenu() {
        if (saleBill == null) {
            return;
        }
        // A bill with red flag 1 offers only copy. Other bills offer red, and red-modify too
        // unless they are signed orders.
        if (saleBill.getRedFlag() == 1) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
        } else {

            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
            if (billTypeOther != Constants.BillType.SIGNED_ORDER.getValue()) { // 签收单不允许修改
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
            }
        }
    }

    private boolean isBillSubmit() {
        if (saleBill == null) {
            return false;
        }
        return saleBill.getState().equals(Constants.BillState.SUBMIT.getValue());
    }

    private void updateRedFlag() {
        // The flag is always set in memory. Delivery bills are never persisted. Summary bills are
        // matched by bill number, uuid and cid, and lookup failures are reported rather than
        // thrown.
        saleBill.setRedFlag(1);

        if (!isBillDeliver() && !isBillSummary()) {
            // Only a record that already exists under this bill's key is updated. No new row is
            // inserted.
            if (saleBillDao.load(saleBillDao.getKey(saleBill)) != null) {
                saleBillDao.update(saleBill);
            }
        } else if (isBillSummary()) {
            try {
                SaleBill oldBill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), String.valueOf(saleBill.getCid()));
                if (oldBill != null) {
                    oldBill.setRedFlag(1);
                    saleBillDao.update(oldBill);
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new BuglyPostException(e));
            }
        }
    }

    private void gotoDraftActivity() {
        Intent intent = new Intent(this, SaleBillActivity.class);
        // Only billType is passed, so intentType stays -1 and the new screen opens as a draft.
        intent.putExtra("billType", billType);
        startActivity(intent);
    }

    private void showRedRemark(Handler handler) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = (InputEditText) view.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark), "", view, 66, handler);
    }

    private void showConfirmRedRemarkDialog(String msg) {
        // The input dialog closes before the confirmation appears, but redRemark still holds its
        // view for doRedRemark to read.
        redDialog.dismiss();
        AlertDialog.Builder delBuilder = new AlertDialog.Builder(this).setTitle(msg);
        delBuilder.setNegativeButton(R.string.text_cancel, null);
        delBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doRedRemark();
            }
        });
        AlertDialog delDialog = delBuilder.create();
        delDialog.show();
    }

    @SuppressWarnings("unchecked")
    private void doRedRemark() {
        showLoading();
        // If validation fails, the loading indicator is hidden. Otherwise it stays up while the
        // stock check for the red entry runs.
        if (!SaleBillService.getInstance().isRedRemark(redRemark, this)) {
            hideLoading();
            return;
        }
        String remark = redRemark.getText().toString();
        BillService.getInstance().checkStockForRedByBillID(this, saleBill.getSerid(), billType,remark,redDashHandler);
        redDialog.dismiss();
    }

    private boolean isPrint() {
        // The checks run in order (details, consumer, warehouse), and only the first failure is
        // shown.
        if (listSaleBillDetails == null || listSaleBillDetails.size() == 0) {
            showToast(R.string.msg_print_billdetail);
            return false;
        }

        if (saleBill == null || StringUtils.isEmpty(saleBill.getConsumerName())) {
            showToast(R.string.msg_print_consumer);
            return false;
        }
        if (saleBill == null || StringUtils.isEmpty(saleBill.getWarehouseName())) {
            showToast(R.string.msg_print_warehouse);
            return false;
        }
        return true;
    }

    /**
     * @Description: 订单转销售订单权限控制
     */
    private void addTransformOrderMenu() {
        // The transform menu needs the right, an order or rejected-order bill, and a warehouse
        // that is not a cloud warehouse.
        if (RightManger.getInstance(this).hasTransformOrderRight()
                && (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.REJECTED_ORDER
                .getValue()) && !SaleBillService.getInstance().isCloudWarehouse(saleBill.getWarehouseId())) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_transform_order),
                    R.drawable.icon_item_tranform_order));
        }
    }
}
