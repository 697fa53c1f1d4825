package com.calnoren.saas.ui;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering and submitting reject-order bills. It searches or scans goods into the
 * detail list and posts the bill to the server.
 */
public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener, RejectOrderBillContract.View {

    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_heji)
    TextView heji;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;
    TextView seCustomer;
    TextView tvSelectck;
    private int billType = Constants.BillType.REJECTED_ORDER.getValue();

    private int intentType;
    private RejectOrderBillContract.PresenterInterface mPresenter;
    private AlertDialog dialogAddGoods;
    private AlertDialog.Builder builderAddGoods;
    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBill saleBill;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private ConsumerDao consumerDao;


    /**
     * 提交
     */
    public void save() {

        // Validates the reject-order bill, saves it locally, then posts it. Each failed check
        // shows a toast and returns without saving.
        Log.i("RejectedOrderActivity", "save");
        UMonEventValue("return_order_bill_commit", 63);

        // 云端口味数据检查未通过时不提交
        if (!checkTastesInCloud()) {
            return;
        }

        //收货客户
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        //调入仓库
        if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }
        //商品
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        // The first detail without a price blocks submit and is named in the toast.
        SaleBillDetail priceNone = BillService.isPriceNone(listSaleBillDetails);
        if (priceNone != null) {
            showToast(getString(R.string.bill_details_pricenone, priceNone.getGoodsName()));
            return;
        }

        //优惠价
        if (!RightManger.isButtonRight_discount(Constants.BillType.REJECTED_ORDER.getValue()) && Utils.isNotZero(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_nodiscount_right);
            return;
        }
        // The total shown in heji must parse as a number. Anything above 9,999,999,999.99999 is
        // refused; for example, 10000000000 is rejected.
        if (Double.parseDouble(heji.getText().toString())> 9.99999999999E9){
            showToast(R.string.msg_salebill_error6);
            return;
        }
        if (Double.parseDouble(heji.getText().toString())< 0){
            showToast(R.string.msg_salebill_error7);
            return;
        }

        //判断单据在此处是否已经被点击提交
        if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            showToast(R.string.msg_success);
            finish();
        }

        /**
         * 金额、数量的校准
         */
        if (! isRejectOrderTotalAccountCorrect()){
            showToast(R.string.data_error_please_later);
            return;
        }


        // 客户有最大欠款天数时，不支持离线提交
        Integer maxDebtDays = consumerDao.getMaxDebtDays(getConsumerId());
        if (maxDebtDays != null && maxDebtDays > 0 && !Utils.checkNetWork(this)) {
            showToast(R.string.net_error_not_support_offine_commit_bill, true);
            return;
        }


        //先保存单据，返回的lid不一致说明单据正在提交中
        long lid =
                insertOrReplaceSaleBill(Constants.BillState.AUDIT.getValue());
        // insertOrReplaceSaleBill writes the bill before anything is posted. A lid different from
        // the in-memory one means another submit already holds this bill, so this call stops. This
        // check must stay ahead of the detail updates and the HTTP post so a repeated tap never
        // sends the bill twice.
        if (lid != saleBill.getLid()) {
            showToast("单据正在提交中，不需要重复提交");
            return;
        }
        mPresenter.keepDeliverMan(saleBill);

        // Each detail is given a 0-based seq in list order and the user's cid. It is written to
        // the local DAO before its HTTP params are updated.
        int i = 0;
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            saleBillDetail.setSeq(i++);
            saleBillDetail.setCid(AppCache.getInstance().getUser().getCid());
            // A zero sub-amount line gets the default "add product" remark, but only when it has
            // no remark of its own.
            if (Utils.isZero(saleBillDetail.getSubAmount())){
                if( StringUtils.isEmpty(saleBillDetail.getRemark())){
                    saleBillDetail.setRemark(getString(R.string.msg_add_product));
                }
            }
            // A missing production date is sent as 1970-01-01, never as null.
            if (saleBillDetail.getProductionDate() == null) {
                saleBillDetail.setProductionDate("1970-01-01");
            }
            saleBillDetailDao.update(saleBillDetail);
            updateDetailHttpParams(saleBillDetail);
        }
        saleBill.setDetails(listSaleBillDetails);
        final Api.ACTION action;
        action = Api.ACTION.ADDORDERSALEBILL;
        // These two values are read before clearValueForHttpPost. On success they are written back
        // at 262–263, so the local record keeps them after the post body has been cleared.
        Long preOrderAccountId = saleBill.getPreOrderAccountId();
        Double preOrderAmount = saleBill.getPreOrderAmount();
        clearValueForHttpPost();


        updateTime(saleBill);

        //拿gps
        requestLocation(5);

        HttpUtils.post(action, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                //记录日志
                if (Utils.checkNetWork(mContext)) {
                    EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());
                } else {
                    EventLogUtils.addOfflineEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());
                }

                Toast.makeText(mContext, getString(R.string.msg_request_iserr2), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
                // Auto-print runs only with print info and auto-print enabled for this bill type.
                // If printing is unavailable this returns early, so the keyboard is not closed and
                // the screen does not finish.
                if (AppCache.getInstance().getPrintInfo() != null && AppCache.isAutoPrint(Constants.BillType.REJECTED_ORDER.getValue())) {
                    if (!isPrintAvailable()) {
                        return;
                    }
                    doPrint();
                }

                KeyBoardUtils.closeKeybord(goodsSearch, mContext);
                finish();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String message = rsp.getInfo();
                EventTrackHelper.trackBillCommit(billType, true, message);
                if (!rsp.isResult()) {

                    EventLogUtils.addSubmitErrorEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());

                    //提交被拒绝  更改订单状态为待提交
                    saleBill.isSupportResetOrderState = true;
                    insertOrReplaceSaleBill();

                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } else {

                    EventLogUtils.addSubmitSucEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());

                    //更新本地记录
                    JSONObject retData = (JSONObject) rsp.getRetData();

                    String currTime = null;
                    Long serid = null;
                    // Any JSONException leaves serid null. currTime defaults to "" when missing.
                    try {
                        currTime = JsonUtils.getString(retData, "currTime", "");
                        serid = retData.getLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //更新本地记录
                    if (serid != null) {
                        saleBill.setSerid(serid);

                        // The three time fields are overwritten only when the server returned a
                        // non-empty currTime.
                        if (StringUtils.isNotEmpty(currTime)) {
                            saleBill.setWorkTime(currTime);
                            saleBill.setOperTime(currTime);
                            saleBill.setApproveTime(currTime);
                        }
                        saleBill.setState(Constants.BillState.SUBMIT.getValue());
                        saleBill.setPreOrderAccountId(preOrderAccountId);
                        saleBill.setPreOrderAmount(preOrderAmount);
                        saleBillDao.update(saleBill);
                    }

                    showToast(message);
                }
            }
        }, saleBill);
    }




    private void processSearch(String searchText) {
        // Event 2 marks manual entry in the search box.
        processSearch(searchText, 2);
    }

    private void processSearchOnScanedCodeEvent(String searchText) {
        // Event 1 marks a scanned code.
        processSearch(searchText, 1);
    }

    /**
     * 进入选择商品的界面，扫码也会走到这里来。
     *
     * @param searchText     搜索文字
     * @param isLaunchSearch 是否触发搜索
     */
    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("searchText", searchText);
        if (tvSelectck.getTag() != null)
            intent.putExtra("warehouseId", (Long) tvSelectck.getTag());
        intent.putExtra("billType", billType);
        // The customer tag must be non-null here, or toString throws.
        intent.putExtra("consumerId", seCustomer.getTag().toString());
        Long settleConsumerId = getSettleConsumerId();
        if (settleConsumerId != null) {
            intent.putExtra("settleConsumerId", String.valueOf(settleConsumerId));
        }
        intent.putExtra("priceType", getPriceType());
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        // The current details list is handed to SelectGoodsActivity through a static field. The
        // result comes back under request code 1003.
        DataValue.saleBillDetailsList = listSaleBillDetails;
        startActivityForResult(intent, 1003);
    }

    /**
     * goodsList must be non-empty, since get(0) is read. A duplicate of the first goods only
     * warns; the add screen still opens.
     */
    private void startAddGoodsActivit(final List<Goods> goodsList) {

        //重复商品先提示，然后跳转添加商品界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });

        HashMap<String, Goods> goodsMap = new HashMap<>();
        for (Goods goods : goodsList) {
            goodsMap.put(goods.getId().toString(), goods);
        }


        // The add screen receives deep copies in DataValue. The map is keyed by the goods id as a
        // string.
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST != null && !DataValue.GOODS_LIST.isEmpty()) {
            DataValue.GOODS_MAP = Utils.deepCopy(goodsMap);
            EditionFunctionManager.startAddGoodsActivity(this,
                    "OPEN_ADDGOODS_FROM_MULIT",
                    getPriceType(),
                    billType,
                    intentType,
                    -1L,
                    Long.parseLong(seCustomer.getTag().toString()),
                    Long.parseLong(tvSelectck.getTag().toString()),
                    -1L,
                    false,
                    Integer.MIN_VALUE);
        }

    }

    /**
     * 商品查询方法, 分两步，先查找对应的商品，再进行下一步的操作。
     *
     * @param searchText 搜索文字，为null时取搜索框内容
     * @param event      1 扫码  2搜索框手动输入
     */
    private void processSearch(String searchText, final int event) {
        // A null search text falls back to the search box. A blank text becomes "" and opens goods
        // selection without starting a search.
        if (searchText == null) {
            searchText = goodsSearch.getText().toString();
        }
        if (StringUtils.isBlank(searchText)) {
            searchText = "";
        }
        //搜索文字为空， 直接跳转选择商品界面
        if (StringUtils.isEmpty(searchText)) {
            startSelectGoodsActivity(searchText, false);
            return;
        }
        //先用本地数据查找对应的商品，再进行下一步的操作。
        final String finalSearchText = searchText;
        new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
            @Override
            public void onDatacomplete(List<Goods> goodslist) {
                //零条数据
                if (goodslist.size() == 0 && 1 == event) {
                    if (RightManger.hasDocProduct()) {
                        builderAddGoods.setMessage(getString(R.string.msg_to_add_googs, finalSearchText));
                        dialogAddGoods = builderAddGoods.create();
                        dialogAddGoods.show();
                        dialogAddGoods.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
                        dialogAddGoods.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_noright_addgoodfile, finalSearchText), Toast.LENGTH_SHORT).show();
                    }
                    //无数据
                } else if (goodslist == null || goodslist.size() == 0) {
                    showToast(R.string.text_search_goods_data_empty);
                    //只有一条数据，智能跳转
                } else if (1 == goodslist.size()) {
                    startAddGoodsActivit(goodslist);
                    //多条数据
                } else {
                    startSelectGoodsActivity(finalSearchText, true);
                }
            }
        }).getLoclData(searchText);

    }


    /**
     * 扫描条码
     */

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        // Scanning needs a chosen customer and warehouse. An empty customer tag is refused as well
        // as "0".
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        //调入仓库
        if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }
        if (goodsSearch != null) KeyBoardUtils.closeKeybord(goodsSearch, this);
        // Request code 1010 must match the case in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    1010);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 1010:
                // An empty grantResults, as when the request is cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //手机返回键返回
    @Override
    public void onBackPressed() {

        // The back key uses finishthis rather than the default finish.
        finishthis();
    }
}
