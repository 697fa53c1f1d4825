/*
 * Turns push payloads into app actions. Shown notifications are parsed as a MessageDetailItem, and
 * a single category triggers a task-plan refresh. Silent messages go to PushCommandManager on an
 * IO thread. Device registration posts to the server and stores the returned deviceId through
 * LoginHelper. Clicked notifications are routed by the billType in their extendData, which can
 * mean fetching the bill before MsgUtil shows it. Purchase bills take a longer chain: fetch the
 * bill, then the supplier account, then start PurchaseBillActivity.
 */
package com.calnoren.saas.mvp.message.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LoginHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.message.MsgDetailActivity;
import com.calnoren.saas.mvp.message.MsgUtil;
import com.calnoren.saas.mvp.message.action.PushCommandManager;
import com.calnoren.saas.mvp.purchase.PurchaseOrderModelImpl;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.MessageDetailItem;
import com.calnoren.saas.pojo.server.PhoneDeviceInfo;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.PurchaseBillActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息处理
 */
class PushMessageDeal {

    private static final String TAG = "HomeHelper.TPushReceiver";

    static void receiveMessage(XGPushShowedResult message) {
        Log.i(TAG, "推送消息:" + message.toString());
        // Notifications without custom content carry nothing to dispatch, so handling stops here.
        if(TextUtils.isEmpty(message.getCustomContent())){
            return ;
        }
        dealMessage(message.getCustomContent());
    }

    /**
     * 推送消息
     */
    private static void dealMessage(String customContent) {
        // customContent is read as a MessageDetailItem in JSON form. Its categoryId selects the
        // action, and any category other than 34 is parsed and then dropped.
        Gson gson = new Gson();
        MessageDetailItem messageDetailItem = gson.fromJson(customContent,
                MessageDetailItem.class);
        int categoryId = messageDetailItem.getCategoryId();
        switch (categoryId) {
            case 34:
                //通知任务计划
                LiveDataEventHelper.notifyTaskPlanChangeAll();
                break;
            default:
                break;
        }
    }

    static void onTextMessage(XGPushTextMessage message) {
        Log.i(TAG, "静默消息:" + message.toString());
        if(TextUtils.isEmpty(message.getCustomContent())){
            return;
        }
        // TaskExecutor moves command handling to an IO worker, so the receiver callback returns
        // without waiting for it.
        TaskExecutor.ioMThread(() -> dealTextMessage(message.getCustomContent()));
    }

    private static void dealTextMessage(String customContent) {
        PushCommandManager.dealCommandMessage(customContent);
    }

    static void registerDevice(PhoneDeviceInfo info) {
        // Posts info to the ADDPHONEDEVICEINFO action. Only onResponse does anything; the back,
        // error and failure callbacks are empty, so a failed registration is neither retried nor
        // reported here.
        HttpUtils.post(Api.ACTION.ADDPHONEDEVICEINFO, new MainCallBack() {

            @Override
            public void onResponse(ResultRsp rsp) {
                try{
                    // retData is cast to JSONObject. A failed cast or a null response is caught by
                    // the outer catch and only logged.
                    if (rsp.isResult()) {
                        JSONObject obj = (JSONObject) rsp.getRetData();
                        Long deviceId = null;
                        // Inner try: if "deviceId" is missing or unreadable, deviceId stays null
                        // and LoginHelper.addDeviceId is skipped. The success line below still
                        // logs, showing null.
                        try {
                            deviceId = obj.getLong("deviceId");
                            LoginHelper.addDeviceId(deviceId);
                        } catch (Exception e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                        Log.e(TAG, "add device success deviceId: " + deviceId);
                    }
                }catch (Exception e){
                    Log.e(TAG, "error = " + e.getMessage());
                }

            }

            @Override
            public void onResponseBack(ResultRsp rsp) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {
            }

        }, info);
    }

    /**
     * 点击消息
     *
     * @param customContent 消息体
     */
    static void onMessageClick(Context context, String customContent) {
        Log.i(TAG, "click message->" + customContent);
        Object obj = Utils.jsonToObj(customContent, new TypeToken<MessageDetailItem>() {
        }.getType());
        // A null result from the JSON conversion ends the click without opening anything.
        if (obj == null) {
            return;
        }
        MessageDetailItem item = (MessageDetailItem) obj;
        startActivity(context, item);
    }

    private static void startActivity(Context context, MessageDetailItem item) {
        try {
            // There are three routes. Without extendData, a JSON holding only createTime is passed
            // on. With extendData but no billType, the JSON goes to MsgUtil with no purchase
            // callback. With a billType, bill types are checked on the server first, and other
            // types go straight to MsgUtil with a purchase callback.
            if (!StringUtils.isEmpty(item.getExtendData())) {
                JSONObject json = new JSONObject(item.getExtendData());
                String billType = JsonUtils.getString(json, "billType", "");
                // Missing fields default to "" and -1L. A payload with a billType but no billId
                // therefore asks the server for bill -1.
                Long billId = JsonUtils.getLong(json, "billId", -1L);
                if (StringUtils.isNotEmpty(billType)) {
                    // For bill types, the bill is fetched first, so a deleted bill shows a toast
                    // instead of opening its detail.
                    if (MsgUtil.isBillType(billType)) {
                        CommonService.getInstance().getBillInfoFromServer(billId, billType, new CommonHandler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                // Only GETBILLINFO_OK opens the detail. DELETE and ERROR show a
                                // toast, and any other code is ignored.
                                switch (msg.what) {
                                    case CommonService.GETBILLINFO_OK:
                                        // The ToPurchase callback lets the detail screen ask for
                                        // the purchase bill screen. It passes the id and numeric
                                        // type it receives to startPurchaseActivity.
                                        MsgUtil.onNotificationClick(context, item.getTitle(), item.getCategoryId(), json, new MsgDetailActivity.ToPurchase() {
                                            @Override
                                            public void toPurchase(Long billId, int billType) {
                                                startPurchaseActivity(context, billId, billType);
                                            }
                                        });
                                        break;
                                    case CommonService.GETBILLINFO_DELETE:
                                        Toast.makeText(context, "单据不存在", Toast.LENGTH_SHORT).show();
                                        break;
                                    case CommonService.GETBILLINFO_ERROR:
                                        Toast.makeText(context, "获取单据数据失败，请重试", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        MsgUtil.onNotificationClick(context, item.getTitle(), item.getCategoryId(), json, new MsgDetailActivity.ToPurchase() {
                            @Override
                            public void toPurchase(Long billId, int billType) {
                                startPurchaseActivity(context, billId, billType);
                            }
                        });
                    }
                } else {
                    // A JSON without billType gets no ToPurchase callback, so that detail cannot
                    // lead on to a purchase bill.
                    MsgUtil.onNotificationClick(context, item.getTitle(), item.getCategoryId(), json, null);
                }
            } else {
                // With no extendData, MsgUtil still receives a JSONObject, holding only the
                // message's createTime.
                JSONObject json = new JSONObject();
                json.put("createTime", item.getCreateTime());
                MsgUtil.onNotificationClick(context, item.getTitle(), item.getCategoryId(), json, null);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    private static void startPurchaseActivity(Context context, Long billId, int billType) {
        // The numeric bill type from the detail screen is turned back into the string form that
        // getBillInfoFromServer takes.
        String billTypeTemp = CommonService.getBillTypeStr(billType);
        CommonService.getInstance().getBillInfoFromServer(billId, billTypeTemp, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CommonService.GETBILLINFO_OK:
                        // Here msg.obj holds the PurchaseBill; its supplier account is loaded
                        // before the screen opens.
                        PurchaseBill purchaseBill = (PurchaseBill) msg.obj;
                        Intent intent = new Intent(context, PurchaseBillActivity.class);
                        // The Intent is filled and started only inside the supplier callback, so
                        // the screen opens only after the supplier account has arrived.
                        new PurchaseOrderModelImpl().requestSupplierMoreId(new OnPresenterCallBackListener() {
                            @Override
                            public void onStateSuccess(int code, Object... t) {
                                switch (code) {
                                    // Only code 1000 opens the screen; any other success code does
                                    // nothing.
                                    case 1000:
                                        SupplierAccount supplierAccount = (SupplierAccount) t[0];
                                        // The supplier account is stored on the bill as JSON. The
                                        // money line is built from the prepay label, a space and
                                        // the debt label, each with its amount rendered through
                                        // String.valueOf.
                                        purchaseBill.setSupplierJSON(new Gson().toJson(supplierAccount));
                                        String supplierMoney = "";
                                        String supplierPrepay = context.getString(R.string.lable_prepay_money2, String.valueOf(supplierAccount.getPrepayAmount())) + " ";
                                        supplierMoney += supplierPrepay;
                                        String supplierDebt = context.getString(R.string.lable_debt_money, String.valueOf(supplierAccount.getDebtAmount()));
                                        supplierMoney += supplierDebt;
                                        if (StringUtils.isNotEmpty(supplierMoney)) {
                                            purchaseBill.setSupplierMoney(supplierMoney);
                                        }
                                        // intentType marks the bill-summary mode, lid and billType
                                        // identify the bill, and SERIAL_OBJ carries the bill with
                                        // its supplier fields filled in.
                                        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                                        intent.putExtra("lid", billId);
                                        intent.putExtra("billType", billType);
                                        intent.putExtra("SERIAL_OBJ", purchaseBill);
                                        context.startActivity(intent);
                                        break;
                                }
                            }

                            @Override
                            public void onStateFail(int code, Object... t) {
                                // Any failure code from the supplier request ends with this toast,
                                // and the purchase screen is not opened.
                                Toast.makeText(context, "获取供应商数据失败", Toast.LENGTH_SHORT).show();
                            }
                        }, purchaseBill.getSupplierId());
                        break;
                    // The purchase bill could not be fetched; other codes are ignored.
                    case CommonService.GETBILLINFO_ERROR:
                        Toast.makeText(context, "未获取到采购单", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
