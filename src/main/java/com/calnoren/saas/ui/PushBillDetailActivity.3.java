package com.calnoren.saas.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.PushBillManager;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener , PushBillContract.View{

    @BindView(R.id.rl_bottom)
    View rlBottom;
    @BindView(R.id.navbar_left_btn)
    TextView navbar_left_btn;

    private Long lidForUpdate;
    private String mDialTime;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    @BindView(R.id.id_img_state)
    ImageView imgState;

    TextView salebillid;
    TextView seCustomer;
    TextView tvSelectck;

    private SaleBillAdaptor adapter;

    private SaleBill saleBill;

    private int billType = Constants.BillType.PUSH.getValue();
    private boolean isSupportModify = true;

    // key=商品id_单位(_MIN/_MID/_MAX)，value=缓存的实际价格
    private Map<String, Double> goodsMap = new HashMap<>();

    private int pushBillType = 3;

    private SaleBillDetailDao saleBillDetailDao;

    private ConsumerDao consumerDao;

    private TitlePopup titlePopup;
    private boolean isFromPushSummary = false;
    private PushBill mPushBill;
    private int mPushBillState = 0;

    /**
     * Loads the push bill by id and rebuilds the form from it. The order of the steps sets which
     * buttons, icon and editing rights are shown.
     */
    private void getBillInfoFromServer(long pushBillId) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("id", pushBillId);

        HttpUtils.postNew(Api.ACTION.GET_PUSHBILL_DETAIL, parameter, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // A failed load closes the screen, since there is no bill to show.
                finish();
                showToast("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String info = response.getInfo();
                if (!response.isResult()) {
                    showToast(info);
                } else {
                    if (response.getRetData() != null) {
                        mPushBill = CommonService.getInstance().parsePushBill((JSONObject) response.getRetData());
                        // An unparseable bill also closes the screen.
                        if (mPushBill == null) {
                            finish();
                            return;
                        }
                        saleBill = mPushBill.toSaleBill();
                        initSetDataToForm();

                        // The warehouse id goes on the tag because the search checks that tag
                        // before it runs.
                        tvSelectck.setTag(saleBill.getWarehouseId());
                        tvSelectck.setText(saleBill.getWarehouseName());
                        adapter.setWarehouseId(saleBill.getWarehouseId());

                        initUnApproveDetailS();

                        setSettleMethodOnChangeConsumer();
                        doGetAccountMoney();

                        // && binds tighter than ||, so a not-yet-pushed bill is always editable,
                        // while a pushed bill is editable only when it is not a mould bill.
                        isSupportModify = mPushBillState == PushBill.PushState.STATE_NOTPUSH.getValue()
                                || mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()
                                        && mPushBill.getBillType() != PushBill.PushBillType.TYPE_MOULD.getValue();

                        titlePopup.cleanAction();
                        setIconInBillState();

                        initData();

                        // Whatever updatePayInfo does to the bill type is undone by writing the
                        // saved type back, so the loaded type survives.
                        int saleType = PushBillDetailActivity.this.saleBill.getType();
                        updatePayInfo();
                        PushBillDetailActivity.this.saleBill.setType(saleType);

                        // Editable and pushed shows "help take bill" with "push again". Editable
                        // and not pushed hides the left button. A pushed mould bill shows only
                        // "help take bill", and anything else hides the whole bottom bar.
                        if (isSupportModify) {
                            if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()) {
                                navbar_left_btn.setVisibility(View.VISIBLE);
                                navbar_left_btn.setText(R.string.help_take_bill);
                                navbar_left_btn.setOnClickListener(mHelpTakeBillClick);
                            } else {
                                navbar_left_btn.setVisibility(View.GONE);
                            }


                            rlBottom.setVisibility(View.VISIBLE);
                            rightBtn.setVisibility(View.VISIBLE);
                            if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()) {
                                rightBtn.setText(getString(R.string.push_repet));
                            } else {
                                rightBtn.setText(getString(R.string.text_push));
                            }
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onPush();
                                }
                            });

                        } else if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()
                                && mPushBill.getBillType() == PushBill.PushBillType.TYPE_MOULD.getValue()){
                            navbar_left_btn.setVisibility(View.VISIBLE);
                            navbar_left_btn.setText(R.string.help_take_bill);
                            rightBtn.setVisibility(View.GONE);
                            navbar_left_btn.setOnClickListener(mHelpTakeBillClick);
                        } else {
                            rlBottom.setVisibility(View.GONE);
                            rightBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        },null,false, null);
    }

    /**
     * 推送单中只包含正数明细和推广明细
     */
    private void filterPushBillDetails() {
        if (this.saleBill == null || this.saleBill.getDetails() == null) {
            return;
        }
        List<SaleBillDetail> plusDetails = new ArrayList<>();
        double totalAmount = 0d;
        for (SaleBillDetail b: this.saleBill.getDetails()) {
            if (b == null) {
                continue;
            }
            // Lines with an attachment number are kept only when they carry a promotion detail.
            // All other lines are kept only when the quantity is above 0 and they are not returns
            // (isBack null or 0). The !(q > 0) test also drops NaN.
            if (b.getDetailAttachmentNum() != null) {
                SalePromotionDetail pDetail = b.getpDetail();
                if (pDetail == null || !pDetail.isSalePromotion()) {
                    continue;
                }
                plusDetails.add(b);
                totalAmount += (b.getSubAmount() != null ? b.getSubAmount():0d);
            } else {
                if (b.getQuantity() == null || !(b.getQuantity() > 0d)) {
                    continue;
                }
                if (b.getIsBack() == null || b.getIsBack() == 0) {
                    plusDetails.add(b);
                    totalAmount += (b.getSubAmount() != null ? b.getSubAmount():0d);
                } else {
                    continue;
                }
            }
        }
        this.saleBill.setTotalAmount(totalAmount);
        countTotalAmount(totalAmount);
        this.saleBill.setDetails(plusDetails);
    }

    /**
     * The remaining amount is the total minus the discount; for example, 13 - 1 = 12. Prepay,
     * pre-order and both payment accounts are cleared so none of them carries over into the push.
     */
    private void countTotalAmount(double totalAmount) {
        double leftAmount = totalAmount - this.saleBill.getDiscountAmount();
        this.saleBill.setLeftAmount(leftAmount);
        this.saleBill.setPreOrderAccountId(null);
        this.saleBill.setPrepayAccountId(null);
        this.saleBill.setPrepayAccountName(null);
        this.saleBill.setPreOrderAmount(0d);
        this.saleBill.setPrepayAmount(0d);

        this.saleBill.setPay1AccountId(null);
        this.saleBill.setPay1AccountName(null);
        this.saleBill.setPay1AccountType(null);
        this.saleBill.setPay2AccountType(null);
        this.saleBill.setPay2AccountId(null);
        this.saleBill.setPay2AccountName(null);
    }

    /**
     * The sequence is the 1-based list position. A null entry is skipped but still uses up its
     * number, so a null at index 1 leaves seq 2 unused.
     */
    private void updateDetailsInfo4Push() {
        List<SaleBillDetail> details = saleBill.getDetails();
        for (int i = 0; details != null && i < details.size(); i++) {
            SaleBillDetail b = details.get(i);
            if (b == null) {
                continue;
            }
            b.setSeq(i+1);
            // A null original price is sent as 0.
            if (b.getOrigPrice() == null) {
                b.setOrigPrice(0d);
            }
            b.setBarcode(b.getBaseBarcode());
        }
    }

    /**
     * The network check comes first. An empty or missing detail list stops the push before any
     * detail is rewritten.
     */
    private void onPush() {
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.push_no_net_work);
            return;
        }
        //行信息
        if (saleBill == null || saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        // The details are numbered before the promotion details are attached for the push.
        updateDetailsInfo4Push();
        PushBillManager.getInstance().setPromotionDetailsForPush(this.saleBill);
        PushBill pushBill;
        // Coming from the push summary reuses the loaded push bill and its id. Otherwise a new
        // push bill is built under the current user's department, and its id is nulled so it is
        // sent as a new one.
        if (isFromPushSummary && mPushBill != null) {
            mPushBill.toPushBill(saleBill);
            pushBill = mPushBill;
            pushBill.setBillType(pushBillType);
        } else {
            saleBill.setDeptid(AppCache.getInstance().getUser().getDeptId());
            saleBill.setDeptName(AppCache.getInstance().getUser().getDeptName());
            pushBill = new PushBill(PushBill.PushState.STATE_PUSHED, pushBillType).toPushBill(saleBill);
            pushBill.setId(null);
        }
        // The state is forced to pushed on both paths.
        pushBill.setState(PushBill.PushState.STATE_PUSHED.getValue());
        HttpUtils.postNew(Api.ACTION.ADD_PUSHBILL, null, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            // Unlike the load request, a failed push keeps the screen open so the user can retry.
            @Override
            public void onFailure(Call request, Exception e) {
                showToast("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String info = response.getInfo();
                if (!response.isResult()) {
                    showToast(info);
                } else {
                    showToast("推送成功");
                    final Intent intent = new Intent();
                    intent.putExtra("DIAL_TIME", mDialTime);
                    intent.putExtra("PUSH_BILL_ID", lidForUpdate);
                    // Result code 32 hands the dial time and the push bill id back to the caller.
                    setResult(32, intent);
                    finishthis();
                    if (response.getRetData() != null) {
                        PushBillDetailActivity.getPushBillDetailIntent(
                                MainApplication.getContext(),
                                Utils.parseLong(response.getRetData().toString()),
                                billType);
                    }
                }
            }
        }, null, false, pushBill);
    }

    private void setIconInBillState() {
        // The unpushed icon appears only on an editable bill that has not been pushed yet; every
        // other case shows the pushed icon.
        if (isSupportModify && mPushBillState != PushBill.PushState.STATE_PUSHED.getValue()) {
            imgState.setImageResource(R.drawable.ic_unpushed);
            imgState.setVisibility(View.VISIBLE);
        } else {
            imgState.setImageResource(R.drawable.has_pushed);
            imgState.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mHelpTakeBillClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click is ignored until the push bill has loaded.
            if (mPushBill != null) {
                helpTakeBill(mPushBill.getId());
            }
        };
    };

    /**
     * Cached prices are keyed by goods id plus the first letter of the unit id: M gives _MID, B
     * gives _MIN and P gives _MAX. Other units are skipped. The first non-zero, non-null price per
     * key wins, in list order. With no customer tag the map is left untouched.
     */
    private void LoadCache() {
        if (this.seCustomer.getTag() != null && StringUtils.isNotEmpty(this.seCustomer.getTag().toString())) {
            List<SaleBillDetail> list = saleBillDetailDao.getLastCachedSaleBill(billType, this.seCustomer.getTag().toString());
            if (list != null && !list.isEmpty()) {
                goodsMap.clear();
                for (SaleBillDetail d : list) {
                    if (StringUtils.isEmpty(d.getCurrUnitId())) {
                        continue;
                    }
                    // Only the first letter of the unit id is tested, so the order of these checks
                    // does not matter.
                    if (d.getCurrUnitId().startsWith("M")) {
                        if (!goodsMap.containsKey(d.getGoodsId()+"_MID") && d.getRealPrice() != null && d.getRealPrice() != 0d) {
                            goodsMap.put(d.getGoodsId()+"_MID", d.getRealPrice());
                        }
                    } else if (d.getCurrUnitId().startsWith("B")) {
                        if (!goodsMap.containsKey(d.getGoodsId()+"_MIN") && d.getRealPrice() != null && d.getRealPrice() != 0d) {
                            goodsMap.put(d.getGoodsId()+"_MIN", d.getRealPrice());
                        }
                    } else if (d.getCurrUnitId().startsWith("P")) {
                        if (!goodsMap.containsKey(d.getGoodsId()+"_MAX") && d.getRealPrice() != null && d.getRealPrice() != 0d) {
                            goodsMap.put(d.getGoodsId()+"_MAX", d.getRealPrice());
                        }
                    }
                }
            } else {
                goodsMap.clear();
            }
        }
    }

    private void initKeyWordSearch() {
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 按下了搜索键
                    // A customer tag that is null, empty or "0" counts as no customer. A warehouse
                    // tag that is null or "0" counts as no warehouse.
                    if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                    } else if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
                        showToast(R.string.msg_salebill_error2);
                    } else {
                        InputMethodManager im = (InputMethodManager)goodsSearch.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(PushBillDetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        processSearch(null);
                    }
                }
                // Returning false lets the editor's default handling of the action go on.
                return false;
            }
        });
    }
    
    private void doShowAccountMoney(SaleBillService.GetConsumerMoreRetData consumerRetData) {
        if (salebillid != null) {
           String html = "";
            // Double.MIN_VALUE is the "no prepay" marker, and in that case the prepay text is left
            // out.
            if (!Utils.isTwoDoubleEquals(Double.MIN_VALUE, consumerRetData.getPrePayAmount())) {
                html = getString(R.string.lable_prepay_money, String.valueOf(consumerRetData.getPrePayAmount())) + " ";
            }
            Consumer consumerCt = this.consumerDao.queryById(getConsumerId());
            if (consumerCt != null && consumerRetData != null) {
                // A missing credit limit is stored on the local consumer as the text "null", not
                // as a null value.
                if (consumerRetData.getMaxDebtAmount() == null) {
                    consumerCt.setMaxDebtAmount("null");
                } else {
                    consumerCt.setMaxDebtAmount(String.valueOf(consumerRetData.getMaxDebtAmount()));
                }
                consumerCt.setDebtAmount(consumerRetData.getDebtAmount());
                this.consumerDao.update(consumerCt);
            }
            String str = getDebtAmountStr(consumerRetData);
            if (StringUtils.isNotEmpty(str)) {
                html = html + getString(R.string.lable_debt_money, str);
            }
            this.salebillid.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(html)) {
                this.salebillid.setText(html);
            } else {
                // If no bill is loaded, the label is cleared instead of showing a bill number.
                if (this.saleBill != null) {
                    this.salebillid.setText(this.saleBill.getBillNo());
                } else {
                    this.salebillid.setText("");
                }
            }
        }
    }

    /**
     * Never returns an empty string. Missing data, a null debt or the Double.MIN_VALUE marker all
     * show as "0.0".
     */
    private String getDebtAmountStr(SaleBillService.GetConsumerMoreRetData consumerRetData) {
        if (consumerRetData == null) {
            return "0.0";
        }
        Double debtAmount = consumerRetData.getDebtAmount();
        return debtAmount == null || Utils.isTwoDoubleEquals(Double.MIN_VALUE, debtAmount)? "0.0": String.valueOf(debtAmount); 

    }
    
    private void setBillDateAndBillNo() {
        this.salebillid.setVisibility(View.VISIBLE);
        // With no state, the bill number is not written and the work time is not touched.
        if (saleBill.getState() == null) {
            return;
        }
        // Audited, submitted and server audit states lock editing. Any other state resets the work
        // time to now. The new time is persisted only when the bill already has a local id.
        if (saleBill.getState().intValue() == Constants.BillState.AUDIT.getValue() || saleBill.getState().intValue()  == Constants.BillState.SUBMIT.getValue()
                || saleBill.getState().intValue()  == Constants.BillState.SERVER_AUDIT.getValue() 
                || saleBill.getState().intValue()  == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            isSupportModify = false;
        } else {
            String daliyDate = Utils.parseDate(Utils.getTodayDate(), ("yyyy-MM-dd HH:mm:ss"));

            saleBill.setWorkTime(daliyDate);
            if (saleBill.getLid() != null) {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(saleBill);
            }
        }
        this.salebillid.setText(saleBill.getBillNo());
    }
    
    private boolean isGetAccountMoney() {
        if(saleBill == null) {
            return true;
        }
        if (saleBill.getState() != null && Constants.BillState.DRAFT.getValue() != saleBill.getState() && isBillSummary()
                && saleBill.getApproveFlag() == 0 && RightManger.getInstance(this).hasApproveRight(billType)) {
            return true;
        } 
        return true;
    }

}
