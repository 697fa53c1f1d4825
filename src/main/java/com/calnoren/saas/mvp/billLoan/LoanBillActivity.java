/*
 * Screen for editing and approving a loan bill, built on BaseChangeBillActivity: it adds an
 * expected return date, a link to the return records of an approved bill, and goods lookup by
 * typed keyword or scan. Search text goes through searchGoods, which either opens the selection
 * screen at once or asks SelectGoodsService for matches (from the server or from the local store)
 * and sends the hits to a dialog, a toast, the add-goods screen or the selection screen. Return
 * date changes are written to saleBill and saved at once. Approval normalises the details on
 * saleBill and posts the bill to the server.
 */
package com.calnoren.saas.mvp.billLoan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.view.sheet.DialogTimeChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.ui.SelectGoodsActivity;
import com.calnoren.saas.ui.ViewGoodsFilesActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class LoanBillActivity extends BaseChangeBillActivity {

    /**
     * Event codes for searchGoods; only SCANEDCODE_EVENT (1) leads to the offer to create a goods
     * file when nothing matches.
     */
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;

    @Override
    protected int getBillType() {
        return Constants.BillType.LOAN_BILL.getValue();
    }

    @Override
    protected void onCreate() {
        setNavTitle(R.string.text_loan_bill);
        setmNameForMobclickAgent(getNavTitle());
        initKeyWordSearch();
        tvCK.setText("借货仓:");

        tv_tag3_tip.setText("预计还货日期:");
        // Opens a time picker seeded with the date now shown; does nothing while the bill is
        // read-only (isSupportModify false).
        ll_back_time.setOnClickListener(view -> {
            if (!isSupportModify) {
                return;
            }
            DialogTimeChooseView.Builder builder = new DialogTimeChooseView.Builder();
            builder.setCurrentTime(tv_tag3_name.getText().toString());
            builder.setListener((index, text) -> setChooseTime(text));
            builder.showFast(mContext);
        });

        // Clearing goes through setChooseTime too, so the bill is saved with the empty date.
        iv_clear.setOnClickListener(view -> {
            setChooseTime("");
        });
    }

    /**
     * Shows the clear icon only when a date is given, reformats the text as yyyy-MM-dd, then
     * stores it on saleBill and saves the bill right away.
     */
    private void setChooseTime(String parseDate) {
        if (TextUtils.isEmpty(parseDate)) {
            iv_clear.setVisibility(View.GONE);
        } else {
            iv_clear.setVisibility(View.VISIBLE);
        }
        parseDate = DateUtils.parseDate(DateUtils.parseDateFormat(parseDate, "yyyy-MM-dd"), "yyyy-MM-dd");
        tv_tag3_name.setText(parseDate);

        saleBill.setExpectBackTime(parseDate);
        insertOrReplaceSaleBill();
    }

    /**
     * Refreshes the loan-specific parts when a bill is shown: the return date label, the clear
     * icon (only in editable mode), and, for an approved bill (approve flag 1) in summary mode, a
     * footer with the amount returned so far.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void updateBillInfo(SaleBill bill) {
        tv_tag3_name.setText(bill.getExpectBackTime());
        if (isSupportModify) {
            if (TextUtils.isEmpty(bill.getExpectBackTime())) {
                iv_clear.setVisibility(View.GONE);
            } else {
                iv_clear.setVisibility(View.VISIBLE);
            }
        }

        if (isBillSummary() && saleBill.getApproveFlag() == 1) {
            Double backAmount = bill.getBackAmount();
            tv_bill_bottom_other_info.setVisibility(View.VISIBLE);
            tv_bill_bottom_other_info.setText("还货记录(已还金额:\u00a5" + NumberUtils.formatNumber(backAmount) + ")");
            tv_bill_bottom_other_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the return records needs view right on the return bill type; without
                    // it only a toast is shown.
                    if (RightManger.getInstance().hasViewRight(Constants.BillType.BACK_BILL.getValue())) {
                        BillSummaryActivity.openFromLoanBack(LoanBillActivity.this, saleBill.getBillNo());
                    } else {
                        ToastUtils.showShort(R.string.tip_no_right_back_bill);
                    }
                }
            });
        }
    }

    @Override
    public boolean billSubmitCheckIsOk() {
        return super.billSubmitCheckIsOk();
    }

    /**
     * Each check below stops the approval with a toast, in this order: network available, at least
     * one detail, every detail priced, total at most 9999999999.99. Details are then numbered and
     * given defaults before the post.
     */
    @Override
    protected void billApprove() {

        if (!Utils.checkNetWork(this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        saleBill.setDetails(Utils.deepCopy(listSaleBillDetails));

        if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            showToast("单据明细不能为空");
            return;
        }

        SaleBillDetail temp = BillService.isPriceNone(listSaleBillDetails);
        if (temp != null) {
            showToast(getString(R.string.bill_details_pricenone, temp.getGoodsName()));
            return;
        }

        // For example a total of 10000000000.00 is refused with msg_salebill_error6.
        if (saleBill.getTotalAmount() > 9999999999.99) {
            this.showToast(R.string.msg_salebill_error6);
            return;
        }
        // Seq numbers start at 1 and skip null rows, so three rows with a null middle row get 1
        // and 2.
        int i = 1;
        if (saleBill.getDetails() != null && !saleBill.getDetails().isEmpty()) {
            for (SaleBillDetail saleBillDetail : saleBill.getDetails()) {
                if (saleBillDetail == null) {
                    continue;
                }
                saleBillDetail.setSeq(i++);
                // A zero-amount row with no remark gets the msg_add_product text as its remark
                // instead of being refused.
                if (Utils.isZero(saleBillDetail.getSubAmount())) { // 金额 如果是0的话，备注必填
                    if (StringUtils.isEmpty(saleBillDetail.getRemark())) {
                        saleBillDetail.setRemark(getString(R.string.msg_add_product));
                    }
                }

                // Rows that need a goods date but have none get 1970-01-01, so the field is never
                // empty when posted.
                if (saleBillDetail.isNeedCheckGoodsDate() && StringUtils.isEmpty(saleBillDetail.getProductionDate())) {
                    saleBillDetail.setProductionDate("1970-01-01");
                }
            }
        }
        saleBill.setSerid(null);
        // onBefore and onAfter wrap the request in the progress dialog; a successful result closes
        // the screen, otherwise the server's info text is shown.
        HttpUtils.post(Api.ACTION.loanBillApprove, new AbstractResult(this.getBaseContext()) {

            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception io) {
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String msg = response.getInfo();
                if (!response.isResult()) {
                    showToast(msg);
                } else {
                    showToast("审核成功");
                    finishThis();
                }
            }
        }, this.saleBill);
    }

    /**
     * Does nothing until base data is loaded; an empty trimmed keyword opens the selection screen
     * without a search.
     */
    @OnClick({R.id.b_add_goods})
    public void addGoods() {
        if (baseDataIsNull()) {
            return;
        }
        searchGoods(goodsSearch.getText().toString().trim());
    }

    private void initKeyWordSearch() {
        // The keyboard search action runs the same search after hiding the keyboard; returning
        // false leaves the event to default handling.
        goodsSearch.setOnEditorActionListener((tv, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (baseDataIsNull()) {
                    return false;
                }
                hideKeyboard();

                searchGoods(goodsSearch.getText().toString().trim());
            }
            return false;
        });
    }

    /**
     * Only the first item is checked because this path is reached only when a search returned
     * exactly one item; the warning is a toast and does not stop the adding.
     */
    private void checkGoodsHasAdded(List<Goods> goodsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean hasAdded = SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails);
                if (hasAdded) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });
    }

    /**
     * Hands a single search hit to the add-goods screen through the static DataValue fields, as a
     * list and as a map keyed by id, and returns early if the list copy is empty. The customer id
     * is parsed from seCustomer's tag, so the tag must hold a number.
     */
    private void startAddGoodsActivity(List<Goods> goodsList) {
        checkGoodsHasAdded(Utils.deepCopy(goodsList));
        HashMap<String, Goods> hashGood = new HashMap<>();
        for (int i = 0; i < goodsList.size(); i++) {

            Goods goods = goodsList.get(i);
            hashGood.put(goods.getId().toString(), goods);
        }
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (null == DataValue.GOODS_LIST || DataValue.GOODS_LIST.isEmpty()) {
            return;
        }
        DataValue.GOODS_MAP = Utils.deepCopy(hashGood);

        EditionFunctionManager.startAddGoodsActivity(this, "OPEN_ADDGOODS_FROM_MULIT", getPriceType(),
                Constants.BillType.REJECTED.getValue(), intentType, saleBill.getOrderBillId(),
                Long.parseLong(seCustomer.getTag().toString()), getWarehouseId(), -1L, false, Integer.MIN_VALUE);
    }

    /**
     * Opens the selection screen with request code 1003, passing the current details, customer,
     * warehouse and price type; isLaunchSearch says whether it runs the search at once.
     */
    private void startSelectGoodsActivity(String text, boolean isLaunchSearch) {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", text);
        intent.putExtra("billType", Constants.BillType.REJECTED.getValue());
        intent.putExtra("orderBillId", saleBill.getOrderBillId());
        intent.putExtra("warehouseId", getWarehouseId());
        intent.putExtra("listSaleBillDetails", (Serializable) listSaleBillDetails);
        intent.putExtra("CURENT_ORDERBILL_ID", -1L);
        intent.putExtra("existPresentGoods", false);
        intent.putExtra("consumerId", seCustomer.getTag().toString());
        intent.putExtra("isNeedShowDateSource", false);
        intent.putExtra("isNeedShowTasteInput", false);
        intent.putExtra("priceType", getPriceType());
        startActivityForResult(intent, 1003);
    }

    private void searchGoods(String searchText) {
        searchGoods(searchText, SEARCH_EVENT);
    }

    @Override
    protected void searchGoodsByScan(String searchText) {
        searchGoods(searchText, SCANEDCODE_EVENT);
    }

    /**
     * Blank text becomes empty and opens the selection screen. Otherwise the callback routes the
     * hits: none after a scan offers the goods files screen if the user has doc product right,
     * else a no-right toast; none after a typed search shows an empty-result toast; one hit goes
     * to the add-goods screen; several open the selection screen with the search launched.
     */
    private void searchGoods(final String text, final int event) {
        final String searchText;
        if (StringUtils.isBlank(text)) {
            searchText = "";
        } else {
            searchText = text;
        }
        if (StringUtils.isEmpty(searchText)) {
            startSelectGoodsActivity(searchText, false);
            return;
        }

        SelectGoodsService service = new SelectGoodsService(LoanBillActivity.this, new SelectGoodsService.Datacomplete() {

            @Override
            public void onDatacomplete(List<Goods> goodsList) {
                // The lookup may finish after the screen is closed; the results are then dropped.
                if (isFinishing()) {
                    return;
                }
                if ((goodsList == null || goodsList.size() == 0) && 1 == event) {

                    if (RightManger.hasDocProduct()) {
                        DialogHelper.showDialog(LoanBillActivity.this.mContext,
                                LoanBillActivity.this.getString(R.string.msg_to_add_googs, searchText), v -> {
                                    Intent intent = new Intent(LoanBillActivity.this.mContext, ViewGoodsFilesActivity.class);
                                    startActivity(intent);
                                });
                    } else {
                        showToast(getString(R.string.msg_noright_addgoodfile, searchText));
                    }
                } else if (goodsList == null || goodsList.size() == 0) {
                    showToast(R.string.text_search_goods_data_empty);
                } else if (1 == goodsList.size()) {
                    startAddGoodsActivity(goodsList);
                } else {
                    startSelectGoodsActivity(searchText, true);
                }
            }
        });
        // The server is asked only when the cache setting for this bill type says so and the
        // network works; otherwise the local store is searched, ordered by shortName.
        if (AppCacheManager.getInstance().getGoodsFromService(getBillType()) && Utils.checkNetWork(mContext)) {
            service.getGoodsByWarehouseId(searchText, getWarehouseId(), "", 1, Long.parseLong(seCustomer.getTag().toString()), getPriceType(), saleBill.getOrderBillId(), 0);
        } else {
            service.getLoclData(searchText, "shortName asc");
        }
    }

    /**
     * Handles customer re-selection (request 1001, result 1002). With no clearing asked or no
     * details, the new customer applies at once; otherwise BillService shows a dialog and answers
     * by message: 6000 or 6002 apply the customer and save the details, 6001 shows a price refresh
     * error, other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityResult(int requestCode, int loginResultCode, final Intent data) {
        super.onActivityResult(requestCode, loginResultCode, data);
        // 重新选择客户
        if (data != null && 1001 == requestCode
                && 1002 == loginResultCode) {
            boolean needClear = data.getBooleanExtra("needClear", false);
            if (!needClear || listSaleBillDetails.isEmpty()) {
                handleOnChangeConsumer(data);
            } else {
                Long consumerId = Utils.parseLong(data.getStringExtra("id"));
                final String docType = BillService.getInstance().getDocTypeFromBillType(billType);
                BillService.getInstance().showDialogOnChangeConsumer(consumerId, getPriceType(), docType, listSaleBillDetails,
                        adapter, new MyHandler() {

                            @Override
                            public void onHandleMessage(Message msg) {
                                switch (msg.what) {
                                    case 6000:
                                    case 6002:
                                        handleOnChangeConsumer(data);
                                        // 更新数据库
                                        SaleBillService.getInstance().updateSaleBillDetailList(listSaleBillDetails);
                                        break;
                                    case 6001:
                                        showToast(R.string.error_changeConsumer_refreshPrice);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        }, this, null);
            }
        }
    }

}
