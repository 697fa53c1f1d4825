/*
 * Wraps local storage of expense-payment draft rows through the CostPayDao from the shared DAO
 * session. It also makes the server calls that load expense types, submit or approve an
 * expenditure bill, read a cost-contract detail and batch-reverse bills. The expense-type picker
 * needs a set call order: initSelectStoreDialog builds the dialog, list and adapter, then
 * getBrandServerData fetches types, parseRusult fills costTypesList and getRemoteData shows them.
 * A tapped row goes to the OnItemClickListener. Results reach callers either by casting the
 * context to particular activities or as Handler messages.
 */
package com.calnoren.saas.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectCostTypeAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.CostPayDao;
import com.calnoren.saas.dao.RightDao;
import com.calnoren.saas.pojo.AgreementBean;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.ExpenditureBill;
import com.calnoren.saas.pojo.server.KeyValue;
import com.calnoren.saas.ui.CostPayActivity;
import com.calnoren.saas.ui.CostPaySummaryActivity;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class CostPayService {
    private static final String TAG = "CostPayService";
    Context context = null;
    GeneralSeq generalSeq = null;
    /**
     * Shared by the picker. initSelectStoreDialog sets it to an empty list for the adapter, and
     * parseRusult replaces it with server data. onItemClick indexes this field, so it must match
     * what the adapter shows.
     */
    List<KeyValue> costTypesList = null;
    /**
     * Bill built by the latest submitServerData call; its success callback writes the server time
     * back into it.
     */
    ExpenditureBill expBill = null;
    /**
     * Many methods reassign this from the DAO session before use, but updateState reads it as it
     * stands, so an earlier call must have set it.
     */
    CostPayDao costPayDao;
    RightDao rightDao;

    private TextView tvWaiting;
    private ListView typeListView;
    private SelectCostTypeAdaptor seleCostTypeAdaptor;
    private AlertDialog stroeAlertDialog;
    private AlertDialog.Builder builderStore;
    private View view;
    private OnItemClickListener onItemClickListener;

    /**
     * Callback for the expense-type picker; the chosen KeyValue is passed to getReturnObj.
     */
    public interface OnItemClickListener<T> {
        public void getReturnObj(T t);
    }

    /**
     * The callbacks cast this context, so it must be a BaseActivity for progress dialogs and
     * toasts. A plain submit also needs a CostPayActivity, and an approval needs a
     * CostPaySummaryActivity.
     */
    public CostPayService(Context context) {
        super();
        this.context = context;
        this.generalSeq = GeneralSeq.getInstance();
        this.rightDao = DaoSessionUtil.getDaoSession().getRightDao();
    }

    /**
     * 获取本地费用支出
     *
     * @return
     */
    public List<CostPay> getCostPays() {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.getCostPays();
    }

    // 按 payid 删除
    public boolean deleteCostPays(Long payid) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.deleteCostPay(payid);
    }

    public boolean deleteByWorkId() { // 删除所有的草稿
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.deleteByWorkId();
    }

    /**
     * Uses a local DAO reference, so the costPayDao field is left unchanged.
     */
    public Double getTotleAmount() {
        CostPayDao costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.getTotleAmount();
    }

    /**
     * return New BillNo.
     */
    public String getNewBillNo() {
        // Reads the next number from GeneralSeq, keyed by the cost bill type's value.
        GeneralSeq generalSeq = GeneralSeq.getInstance();
        String billNo = generalSeq.getSeq(Constants.BillType.COST.getValue());
        return billNo;
    }

    /**
     * （本地）添加费用支出
     *
     * @param costPay
     * @return
     */
    public boolean addCostPay(CostPay costPay) {
        // With no cached user, nothing is stored and false is returned. Otherwise the row is
        // stamped with the user's cid and id, replacing any earlier values, before the insert.
        User user = AppCache.getInstance().getUser();
        if (user == null) {
            return false;
        }
        costPay.setCid(user.getCid());
        costPay.setUid(user.getId());

        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.addCostPay(costPay);
    }

    /**
     * （本地）更新费用支出
     *
     * @param costPay
     * @return
     */
    public boolean updateCostPay(CostPay costPay) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.updateCostPay(costPay);
    }

    public CostPay loadCostPay(Long id) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.getCostPay(id);
    }

    /**
     * Asks the DAO for the amount already recorded locally for this cost type and occurrence id.
     */
    public Double loadLocalAmount(Long costType, Long occurId) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.getExistRecordAmout(costType, occurId);
    }

    /**
     * （本地）更新费用支出
     *
     * @param costPays
     * @return
     */
    public boolean updateCostPays(List<CostPay> costPays) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.updateCostPays(costPays);
    }

    /**
     * （本地）更新费用支出
     *
     * @param betypeId
     * @param beType
     * @return
     */
    public boolean updateCostPaysCustomerInfo(Long betypeId, String beType) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.updateCustomerInfo(betypeId, beType);
    }

    public boolean updateCostPaysDebts(Double debts) {
        costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        return costPayDao.updateDebtAmount(debts);
    }

    /**
     * （本地）更新费用支出
     */
    public void updateState() {
        // Unlike the other DAO wrappers, this uses the costPayDao field without reassigning it.
        // The success path of a plain submit calls it.
        costPayDao.updateState();
    }

    /**
     * 获取支出类型列表
     */
    public void getBrandServerData() {
        // The expense-type request carries no parameters.
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The progress dialog is shown in onBefore and dismissed in onAfter. onFailure is empty,
        // so on failure the picker keeps showing its waiting text.
        HttpUtils.post(Api.ACTION.GETCOSTTYPE, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                ((BaseActivity) context).showProgressDialog();
            }

            @Override
            public void onAfter() {
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(ResultRsp retVal) {
                try {
                    // Any exception from parsing is logged, and getRemoteData is then not reached.
                    JSONObject dataObj = (JSONObject) retVal.getRetData();
                    parseRusult(dataObj);
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }

        });
    }

    // 解析JSON数据
    private void parseRusult(JSONObject dataJson) throws Exception {
        // Throws if costTypeList is missing. An empty array returns early, so costTypesList keeps
        // its former contents and the list stays hidden. Each element needs id and name, and id is
        // converted with Utils.parseLong.
        JSONArray jsons = dataJson.getJSONArray("costTypeList");
        if (jsons.length() <= 0)
            return;
        costTypesList = new ArrayList<KeyValue>();
        for (int i = 0; i < jsons.length(); i++) {
            KeyValue keyValue = new KeyValue();
            JSONObject json = (JSONObject) jsons.get(i);
            keyValue.setId(Utils.parseLong(json.getString("id")));
            keyValue.setName(json.getString("name"));
            costTypesList.add(keyValue);
        }
        // 跟新数据
        getRemoteData();
    }

    /**
     * 提交发送请求
     *
     * @param costPays    填报的单据数据
     * @param id          客户ID
     * @param name customerName 客户
     * @param betypeId    往来单位ID
     * @param totalAmount 总额
     * @param debts 欠款
     * @param  params 非空时承认审核，从后台传来的数据
     */
    public void submitServerData(List<CostPay> costPays, Long id, String name, Long betypeId, Double totalAmount, Double debts,
                                 Object... params) {
        // Nothing is sent for a null or empty list.
        if (costPays == null || costPays.size() <= 0)
            return;
        // The first row supplies the uuid, bill number and operTime for the whole bill, and every
        // row goes in as a detail. AppCache must hold a user here, because getUser is
        // dereferenced.
        CostPay costPayBase = costPays.get(0);
        expBill = new ExpenditureBill();
        expBill.setUuid(costPayBase.getUuid());
        expBill.setDetails(costPays);
        expBill.setBillNo(costPayBase.getBillNo());
        expBill.setCid(AppCache.getInstance().getUser().getCid());
        expBill.setOperId(AppCache.getInstance().getUser().getId());
        expBill.setOperTime(costPayBase.getOperTime());
        // The customer and settlement ids are set only when positive, and the name only when
        // non-empty, so null or zero leaves those fields unset.
        if (id != null && id > 0) {
            expBill.setCsId(id);// 客户
        }
        if (StringUtils.isNotEmpty(name)) {
            expBill.setCsName(name);// 客户
        }
        if (betypeId != null && betypeId > 0) {
            expBill.setSettleConsumerId(betypeId);// 往来单位
        }
        String workTime;
        // workTime and submitTime both get the device's current time as yyyy-MM-dd HH:mm:ss. An
        // approval may replace workTime below.
        workTime = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
        expBill.setWorkTime(workTime);
        expBill.setSubmitTime(workTime);
        // Amounts go to the bill as Double text, so 120.0 becomes "120.0". A null debts value
        // becomes "0".
        expBill.setTotalAmount(String.valueOf(totalAmount));
        if (debts != null) {
            expBill.setNowLeftAmount(String.valueOf(debts));
        } else {
            expBill.setNowLeftAmount("0");
        }
        Api.ACTION action=Api.ACTION.ADDEXPENDITUREBILL;

        // An empty varargs array means a plain submit, and the paid amount is total minus debts.
        // For example, total 120.0 with debts 20.5 gives "99.5". Total 100.0 with no debts gives
        // "100", because stripTrailingZeros drops the zeros and toPlainString avoids exponent
        // form.
        if (params==null || params.length==0) {
            expBill.setPayAmountId(costPayBase.getPayAmountId());
            expBill.setPaymentAccountName(costPayBase.getPaymentAccountName());
            BigDecimal maxAmount = BigDecimal.valueOf(totalAmount);
            // 无欠款时按 0 计算
            BigDecimal debtAmount = debts != null ? BigDecimal.valueOf(debts) : BigDecimal.ZERO;
            expBill.setPayAmount(maxAmount.subtract(debtAmount).stripTrailingZeros().toPlainString());
        } else {
            // For an approval, params must hold six entries in this order: payAmountId (Long),
            // payAmount (String), work operator id (Long), bill id (Long), deptid (Long) and work
            // time (String). A wrong type or a shorter array throws before any request is sent.
            // The current user becomes the approver, and an empty work time keeps the device time
            // set above.
            action = Api.ACTION.APPROVEADDEXPENDITUREBILL;
            expBill.setPayAmountId((Long) params[0]);
            expBill.setPayAmount((String) params[1]);
            expBill.setWorkOperId((Long) params[2]);
            expBill.setApproveOperId(AppCache.getInstance().getUser().getId());
            expBill.setId((Long) params[3]);
            expBill.setDeptid((Long) params[4]);
            workTime = (String) params[5];
            if (!TextUtils.isEmpty(workTime)) {
                expBill.setWorkTime(workTime);
            }
        }

        // expBill is posted as the request body. onAfter is empty, so only the failure path here
        // dismisses the progress dialog.
        HttpUtils.post(action, new AbstractResult(context) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                ((BaseActivity) context).showProgressDialog();
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ((BaseActivity) context).dismissProgressDialog();
                // The varargs array picks the toast: upload failure for a plain submit, approval
                // failure otherwise.
                if (params== null || params.length == 0) {
                    ((BaseActivity) context).showToast(R.string.msg_upload_faid);
                } else {
                    ((BaseActivity) context).showToast(R.string.msg_approve_faid);
                }
            }

            @Override
            public void onResponse(ResultRsp retVal) {
                try {
                    if (params==null || params.length==0) {
                        ((CostPayActivity) context).receiveResult(retVal);
                        JSONObject jsonObject = (JSONObject) retVal.getRetData();
                        String curTime = JsonUtils.getString(jsonObject, "currTime", "");
                        if (StringUtils.isNotEmpty(curTime)) {
                            expBill.setWorkTime(curTime);
                            expBill.setOperTime(curTime);
                        }
                        updateState();
                    } else {
                        ((CostPaySummaryActivity) context).updateApproveSuccess(retVal);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }



        }, expBill);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AlertDialog getStroeAlertDialog() {
        return stroeAlertDialog;
    }

    public void setStroeAlertDialog(AlertDialog stroeAlertDialog) {
        this.stroeAlertDialog = stroeAlertDialog;
    }

    /**
     * Only creates the dialog and does not show it. It must run before getRemoteData is reached
     * and before stroeAlertDialog is used.
     */
    public void initSelectStoreDialog() {
        // 自定义Dialog
        builderStore = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_list_store, null);
        typeListView = (ListView) view.findViewById(R.id.stroelistView);
        tvWaiting = (TextView) view.findViewById(R.id.tv_waiting);
        builderStore.setView(view);
        builderStore.setTitle(R.string.text_select);
        builderStore.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Listview Header
        View header = LayoutInflater.from(context).inflate(R.layout.list_costtype_head, null);
        header.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        // The header takes list position 0, so the click handler subtracts one to index
        // costTypesList.
        typeListView.addHeaderView(header);

        // The adapter starts with an empty list; getRemoteData later gives it the parsed one.
        costTypesList = new ArrayList<>();
        seleCostTypeAdaptor = new SelectCostTypeAdaptor(context, costTypesList);
        typeListView.setAdapter(seleCostTypeAdaptor);

        // 设置每个列表项的点击事件
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the first type gives position 1 and index 0. Tapping the header gives
                // -1, which is ignored. onItemClickListener must be set before a type row is
                // tapped.
                int realPosition = position - 1;
                if (-1 == realPosition) {
                    return;
                }
                KeyValue obj = costTypesList.get(realPosition);
                onItemClickListener.getReturnObj(obj);//传递费用类型
                stroeAlertDialog.dismiss();
            }
        });
        // The dialog is built but not shown; callers show it through getStroeAlertDialog.
        stroeAlertDialog = builderStore.create();
    }

    public void getRemoteData() {
        // Hides the waiting text and reveals the list once server types are in costTypesList.
        tvWaiting.setVisibility(View.GONE);
        seleCostTypeAdaptor.setDataList(costTypesList);
        seleCostTypeAdaptor.notifyDataSetChanged();
        typeListView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取费用证额度使用情况
     */
    public void getCostContractDetailById(Long costContractDetailId, CommonHandler handler) {

        Map<String, String> params = new TreeMap<>();
        params.put("costContractDetailId", String.valueOf(costContractDetailId));

        HttpUtils.post(Api.ACTION.GETCOSTCONTRACTDETAILBYID, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onResponse(ResultRsp retVal) {
                try {
                    // Only a successful result posts to the handler, with what 1 and an
                    // AgreementBean as obj. Failed requests, unsuccessful results and parse errors
                    // send nothing. Missing fields fall back to 0 or empty strings. "month" fills
                    // monthNo, and "leftAmount" fills the bean's amount.
                    if (retVal.isResult()) {
                        JSONObject retObj = (JSONObject) retVal.getRetData();
                        retObj = retObj.getJSONObject("costContractDetail");
                        AgreementBean bean = new AgreementBean();
                        bean.setId(JsonUtils.getLong(retObj, "id", 0L));
                        bean.setBillId(JsonUtils.getLong(retObj, "billId", 0L));
                        bean.setMonthNo(JsonUtils.getString(retObj, "month", ""));
                        bean.setBillNo(JsonUtils.getString(retObj, "billNo", ""));
                        bean.setAmount(JsonUtils.getString(retObj, "leftAmount", ""));
                        bean.setRemark(JsonUtils.getString(retObj, "remark", ""));

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = bean;
                        handler.sendMessage(msg);

                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }

            }

        });
    }

    //复制为红字虚单，点击录入后默认加载明细
    public boolean copyOnRedDashed(int id, List<CostPay> costPays, Long betypeId, String beType, Double debts) {
        // Returns false with no changes for a null or empty source list, or when local drafts
        // already exist. Otherwise it clears the DAO table, stores re-stamped clones of every row
        // as one new draft bill, and returns true once the loop ends.
        boolean result = false;
        if (costPays == null || costPays.isEmpty()) return result;
        if (hasDraftDetailList()) return result;
        deleteDraft();

        List<CostPay> resultList = cloneCostPayList(costPays, betypeId, beType, debts);
        retsetCostPayList(resultList);

        //保存
        if (resultList != null && !resultList.isEmpty()) {
            for (CostPay c : resultList) {
                addCostPay(c);
            }
        }
        result = true;
        return result;
    }

    private void retsetCostPayList(List<CostPay> costPays) {
        if (costPays == null || costPays.isEmpty()) return;
        // All rows share one new uuid, so they form one bill. They also share one new bill
        // number. State 0, redFlag 0 and operTime null make the copy an unsubmitted draft.
        String uuid = Utils.getUUID();
        String billNo = getNewBillNo();
        for (CostPay c : costPays) {
            c.setId(null);//服务自生成
            c.setBillNo(billNo);//服务自生成
            c.setUuid(uuid);
            c.setSerid(null);//服务自生成
            c.setRedFlag(0);
            c.setWorkTime(Utils.parseDate2(new Date()));
            c.setOperTime(null);
            c.setState(0);
        }
    }

    /**
     * Each copy gets the given settlement consumer id, name and left amount in place of the source
     * values. The input list itself is not modified here.
     */
    private List<CostPay> cloneCostPayList(List<CostPay> costPays, Long betypeId, String beType, Double debts) {
        if (costPays == null || costPays.isEmpty()) return null;

        List<CostPay> temp = new ArrayList<>();
        for (CostPay c : costPays) {
            CostPay ca = cloneCostPay(c);
            ca.setSettleConsumerId(betypeId);
            ca.setSettleConsumerName(beType);
            ca.setNowLeftAmount(debts);
            temp.add(ca);
        }
        return temp;
    }

    /**
     * Copies by serializing the row to JSON and reading it back as CostPay, with a Gson TypeToken
     * supplying the type.
     */
    private CostPay cloneCostPay(CostPay costPay) {
        Type type = new TypeToken<CostPay>() {
        }.getType();
        return (CostPay) Utils.jsonToObj(Utils.objToJson(costPay), type);
    }

    public boolean hasDraftDetailList() {//通过明细列表，是否有草稿
        // True when getCostPays returns at least one row.
        List<CostPay> drafts = getCostPays();

        return drafts !=null && !drafts.isEmpty();
    }

    public void deleteDraft() {
        // Removes every row in the CostPay DAO, not only one bill's rows.
        CostPayDao costPayDao = DaoSessionUtil.getDaoSession().getCostPayDao();
        costPayDao.deleteAll();
    }

    //获取红冲状态默认弹出
    public boolean isRedRemark(TextView textView, Activity activity) {
        boolean result = false;
        // Delegates to the SaleBillService singleton and returns its answer.
        SaleBillService saleBillService = SaleBillService.getInstance();
        result = saleBillService.isRedRemark(textView, activity);
        return result;
    }

    /*
     * 红冲
     * */
    public void redDash(Long billId, int billType, String billNo, Handler handler) {
        SaleBillService.getInstance().redDash(billId, billType, billNo, handler);
    }

    /**
     * ids and billNo are sent as the form fields ids and remark. The handler gets what 13 on
     * success, and 14 on an unsuccessful result or a failed request. Result messages also carry
     * the ResultRsp as obj, with its info and errorCode in the data bundle; failure messages carry
     * neither.
     */
    public void redDashBatch(String ids, String billNo, Handler handler) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("ids", ids);
        params.put("remark", billNo);
        HttpUtils.post(Api.ACTION.EXPENDITRUEBATCHRED, params,
                new AbstractResult(MainApplication.getContext()) {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Message msg = Message.obtain();
                        msg.what = 14;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(ResultRsp obj) {
                        Bundle data = new Bundle();
                        Message msg = Message.obtain();
                        String info = obj.getInfo();
                        if (obj.isResult()){//成功
                            msg.what=13;
                        }else {
                            msg.what=14;
                        }
                        data.putString("info", info);
                        data.putString("errorCode",obj.getErrCode());
                        msg.obj=obj;
                        msg.setData(data);
                        handler.sendMessage(msg);

                    }
                });
    }

}
