/*
 * Fetches collection data from the server, then hands each result to the caller's Observer through
 * LiveData tied to the caller's lifecycle. That data covers payment accounts, a collection QR
 * code, a print QR link, an order token, the payment state, and a mini-program code. Most methods
 * create a fresh LiveData per call, so an observer sees only its own request's result.
 * getScanPayResult instead reuses one shared LiveData, so every observer registered on it sees
 * each later payment state. Failures usually post null or an empty string rather than data.
 */
package com.calnoren.saas.mvp.codepay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.DataWrapper;
import com.calnoren.saas.pojo.PayResult;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.service.SaleBillService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款管理
 */

public class CodePayPresenter extends BaseAppPresenter {

    /**
     * Shared across getScanPayResult calls. Observers added by each call stay attached until their
     * owner is destroyed, so one posted PayResult reaches all of them.
     */
    private MutableLiveData<PayResult> mPayResultLiveData;

    public CodePayPresenter() {
        // MediatorLiveData is used only as a MutableLiveData here; no sources are added to it.
        mPayResultLiveData = new MediatorLiveData<>();
    }

    public void getPayAccountList(LifecycleOwner lifecycleOwner, Observer<DataWrapper<CodePayAccount>> observer) {
        Log.i("CodePay", "获取随行付的支付账号");
        final MutableLiveData<DataWrapper<CodePayAccount>> liveData =
                new MediatorLiveData<>();
        // The observer is registered before the request starts; LiveData delivers the posted value
        // once the owner is at least started.
        liveData.observe(lifecycleOwner, observer);

        TaskExecutor.ioThread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.postNew(Api.ACTION.getSxfAccountsAndOrdToken, null, new MainCallBack() {
                    @Override
                    public void onResponseBack(ResultRsp rsp) {
                        if (rsp.isResult()) {
                            // The TypeToken keeps the generic argument, so Gson builds
                            // CodePayAccount elements rather than generic maps.
                            Type type = new TypeToken<DataWrapper<CodePayAccount>>() {
                            }.getType();
                            DataWrapper<CodePayAccount> payAccounts =
                                    mGson.fromJson(rsp.getRetData().toString(), type);
                            liveData.setValue(payAccounts);
                        } else {
                            // Null tells the observer the request failed; the server's info text
                            // is also shown as a toast.
                            liveData.setValue(null);
                            showToast(rsp.getInfo());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        liveData.setValue(null);
                    }
                });
            }
        });
    }


    @SuppressLint("HandlerLeak")
    public void getCollectMoneyQrCode(int billType, Long consumerId, Long workerId, String sxfSaOrdTokenStr,
                                      LifecycleOwner lifecycleOwner, Observer<String> observer) {
        final MutableLiveData<String> liveData =
                new MediatorLiveData<>();
        liveData.observe(lifecycleOwner, observer);

        // Only normal bills get a code. Any other bill type posts an empty string at once, without
        // a request.
        if (billType != Constants.BillType.NORMAL.getValue()) {
            liveData.setValue("");
            return;
        }

        SaleBillService.getInstance().getCollectionMoneyInfo(consumerId, workerId, sxfSaOrdTokenStr, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only RESPONSE_CODE_SUCCESS carries data. A missing URL and any other message
                // both give an empty string, so observers see a single "no code" value.
                if (msg.what == SaleBillService.RESPONSE_CODE_SUCCESS) {
                    // On success msg.obj is a JSONObject, and the URL is read from its qrcodeUrl
                    // key.
                    JSONObject retDataObj = (JSONObject) msg.obj;
                    String qrcodeUrl = JsonUtils.getString(retDataObj, "qrcodeUrl");
                    if (StringUtils.isEmpty(qrcodeUrl)) {
                        liveData.setValue("");
                    } else {
                        liveData.setValue(qrcodeUrl);
                    }

                } else {
                    liveData.setValue("");
                }
            }
        });
    }

    /**
     * 获取预先打印支付二维码链接地址
     */
    public void getOrderScanPayUrl(String billId, String billType, LifecycleOwner lifecycleOwner, Observer<String> observer) {
        final MutableLiveData<String> liveData =
                new MediatorLiveData<>();
        liveData.observe(lifecycleOwner, observer);
        TaskExecutor.ioThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // Both ids are sent exactly as the caller passed them, with no conversion.
                params.put("billId", billId);
                params.put("billType", billType);
                HttpUtils.postNew(Api.ACTION.getPrintQrCodeUrl, params, new MainCallBack() {
                    @Override
                    public void onResponseBack(ResultRsp rsp) {
                        if (rsp.isResult()) {
                            try {
                                // retData itself is the link and is passed on as its string form.
                                liveData.setValue(rsp.getRetData().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            liveData.setValue("");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        liveData.setValue("");
                    }
                });
            }
        });

    }

    /**
     * 获取支付订单token
     */
    public void getPayOrderToken(Consumer consumer, Salesman salesman, LifecycleOwner lifecycleOwner, Observer<String> observer) {
        // The observer receives the token when the response parses and holds ordToken. JSON
        // errors and network errors post an empty string.
        final MutableLiveData<String> liveData =
                new MediatorLiveData<>();
        liveData.observe(lifecycleOwner, observer);
        // consumer and salesman must be non-null, because getId is called on both before the
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("consumerId", "" + consumer.getId());
        params.put("workOperId", salesman.getId());
        // Unlike the account and print-link requests, this one is sent from the calling thread
        // rather than through TaskExecutor.
        HttpUtils.postNew(Api.ACTION.generateSxfOrderToken, params, new MainCallBack() {
            @Override
            public void onResponseBack(ResultRsp rsp) {
                // A false result posts nothing, so the observer is not called for it.
                if (rsp.isResult()) {
                    try {
                        JSONObject retJson = new JSONObject(rsp.getRetData().toString());
                        String ordToken = retJson.getString("ordToken");
                        liveData.setValue(ordToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        liveData.setValue("");
                    }

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                liveData.setValue("");
            }
        });
    }

    /**
     * 根据随行付的系统流水号，查询支付结果
     */
    public void getScanPayResult(String ordToken, Consumer consumer,
                                 Salesman salesman, boolean isConsumerAppFlag,
                                 LifecycleOwner lifecycleOwner, Observer<PayResult> observer) {
        // The observer is added before the null check. It therefore stays attached to the shared
        // LiveData even when no request is sent, and it receives results of later calls.
        mPayResultLiveData.observe(lifecycleOwner, observer);
        if (consumer == null || salesman == null)
            return;

        Map params = new HashMap<>();
        params.put("ordToken", ordToken);
        params.put("consumerId", "" + consumer.getId());
        params.put("workOperId", salesman.getId());
        // isConsumerAppFlag picks which endpoint reports the state; both endpoints receive the
        // same three parameters.
        HttpUtils.post(isConsumerAppFlag ? Api.ACTION.getConsumerAppCollectionState : Api.ACTION.getSxfOrderState,
                params, new MainCallBack() {
                    @Override
                    public void onResponseBack(ResultRsp rsp) {
                        // Only successful results are posted. A false result or a network error
                        // leaves the last value in place, and a new observer of the shared
                        // LiveData receives that value when it registers.
                        if (rsp.isResult()) {
                            PayResult payResult = new Gson().fromJson(rsp.getRetData().toString(), PayResult.class);
                            mPayResultLiveData.setValue(payResult);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }

    /**
     * 加载微信支付小程序二维码
     */
    public void loadPayQRcode(Consumer consumer, Salesman salesman,
                              LifecycleOwner lifecycleOwner, Observer<PayResult.PayQRCodeInfo> observer) {
        Log.i("CodePay", "获取微信支付小程序二维码");
        final MutableLiveData<PayResult.PayQRCodeInfo> liveData = new MediatorLiveData<>();
        liveData.observe(lifecycleOwner, observer);

        // A missing consumer or salesman posts null without sending a request.
        if (consumer == null || salesman == null) {
            liveData.setValue(null);
            return;
        }

        Map params = new HashMap<>();
        params.put("consumerId", "" + consumer.getId());
        params.put("workOperId", salesman.getId());
        HttpUtils.post(Api.ACTION.getWechatPayCodeInfo, params, new MainCallBack() {

            @Override
            public void onError(Call call, Exception e) {
                liveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp.isResult()) {
                    // A parse failure is only printed, and nothing is posted for that call.
                    try {
                        PayResult.PayQRCodeInfo payResult = new Gson().fromJson(rsp.getRetData().toString(), PayResult.PayQRCodeInfo.class);
                        liveData.setValue(payResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    liveData.setValue(null);
                }
            }
        });
    }
}
