/*
 * Wraps the code-pay server calls for a lifecycle owner. Each method builds a fresh LiveData,
 * attaches the caller's observer under that owner, and sets the value once the asynchronous call
 * returns; null (or false) stands for missing input, a network error or a failed result. LiveData
 * only delivers while the owner is at least started, so a result that arrives after the screen
 * stops is held until it resumes, and it is dropped once the owner is destroyed. The one shared
 * state is mBizUniqueCode: getMseChargeCode clears it and then stores the code from a successful
 * response, and getScanPayResult needs it to poll, so the charge code must be fetched first.
 */
package com.calnoren.saas.mvp.codepay.newpage.data;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.PayResult;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.service.SaleBillService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class PayWQPresenter extends BaseAppPresenter {
    private final LifecycleOwner owner;
    /**
     * Identifier of the last charge code issued; it is null before any charge code has been
     * fetched and from the moment a new request starts.
     */
    private String mBizUniqueCode;

    public PayWQPresenter(LifecycleOwner owner) {
        this.owner = owner;
    }

    /**
     * 获取微企付是否开通
     */
    public void getIsOpenWQF(Observer<Boolean> observer) {
        Log.i("CodePay", "获取微企付是否开通");
        MutableLiveData<Boolean> liveData = new MediatorLiveData<>();
        liveData.observe(owner, observer);

        // Only the server's result flag is read: any success counts as enabled, while both a
        // network error and a failed result report false.
        HttpUtils.postNew(Api.ACTION.getMseConfig, null, new MainCallBack() {
            @Override
            public void onError(Call call, Exception exception) {
                liveData.setValue(false);
            }

            @Override
            public void onResponseBack(ResultRsp rspInfo) {
                if (rspInfo.isResult()) {
                    liveData.setValue(true);

                } else {
                    liveData.setValue(false);
                }
            }
        });
    }


    /**
     *
     * 加载客户预存款余额
     *
     * @param curConsumer
     */
    @SuppressLint("HandlerLeak")
    public void loadAccountPreMoney(Consumer curConsumer,Observer<SaleBillService.GetConsumerMoreRetData> observer) {
        MutableLiveData<SaleBillService.GetConsumerMoreRetData> liveData = new MediatorLiveData<>();
        liveData.observe(owner, observer);
        // A null consumer still delivers null straight away, so the observer is not left waiting.
        if(curConsumer == null){
            liveData.setValue(null);
            return;
        }

        // GET_ACCOUNT_MONEY_OK carries the balance data; GET_ACCOUNT_MONEY_ERROR and
        // Integer.MIN_VALUE report null; any other code delivers nothing.
        SaleBillService.getInstance().getAccountMoney(curConsumer.getId(), curConsumer.getSettleConsumerId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SaleBillService.GET_ACCOUNT_MONEY_OK: {
                        SaleBillService.GetConsumerMoreRetData homeData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
                        liveData.setValue(homeData);
                        break;
                    }
                    case Integer.MIN_VALUE:
                    case SaleBillService.GET_ACCOUNT_MONEY_ERROR:
                        liveData.setValue(null);
                        break;
                    default:
                        break;
                }
                // Removes any still-queued messages with the same code and payload from this
                // handler's queue after handling one.
                removeMessages(msg.what, msg.obj);
            }
        });
    }


    /**
     * 加载客户欠款单数
     *
     * @param curConsumer
     */
    public void loadDebtBillCount(Consumer curConsumer,Observer<Integer> observer) {
        MutableLiveData<Integer> liveData = new MediatorLiveData<>();
        liveData.observe(owner, observer);
        if(curConsumer == null){
            liveData.setValue(null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The consumer id is sent as a string under csId, and the count is expected back as an
        // Integer in retData.
        params.put("csId", "" + curConsumer.getId());
        HttpUtils.post(Api.ACTION.getDebtSaleBillCount, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception exc) {
                liveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rspInfo) {
                if (rspInfo.isResult()) {
                    try {
                        // A retData of any other type throws ClassCastException here, and the
                        // catch turns that into null.
                        liveData.setValue((Integer) rspInfo.getRetData());
                    } catch (Exception e) {
                        liveData.setValue(null);
                        e.printStackTrace();
                    }

                } else {
                    liveData.setValue(null);
                }
            }
        });
    }

    /**
     * 获取微企付收钱码
     *
     */
    public void getMseChargeCode(WQFPayInfo payInfo, Observer<String> observer) {
        Log.i("CodePay", "获取微企付二维码");
        // Cleared first so that a later getScanPayResult cannot poll with the code of a previous
        // charge while this request is pending or after it fails.
        mBizUniqueCode = null;

        MutableLiveData<String> mediatorLiveData = new MediatorLiveData<>();
        mediatorLiveData.observe(owner, observer);
        if (payInfo == null) {
            mediatorLiveData.setValue(null);
            return;
        }

        HttpUtils.post(Api.ACTION.getMseChargeCode, new MainCallBack() {
            @Override
            public void onError(Call call, Exception exception) {
                mediatorLiveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rspInfo) {
                if (rspInfo.isResult()) {
                    String qrcode = null;
                    try {
                        // Both fields are read from the same retData object; if the cast or either
                        // read throws, the observer gets null instead of a code.
                        qrcode = JsonUtils.getString((JSONObject) rspInfo
                                .getRetData(), "qrcode");
                        mBizUniqueCode = JsonUtils.getString((JSONObject) rspInfo
                                .getRetData(), "bizUniqueCode");
                        mediatorLiveData.setValue(qrcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediatorLiveData.setValue(null);
                    }
                } else {
                    mediatorLiveData.setValue(null);
                    // Only this path shows the server's message to the user; a network error just
                    // delivers null.
                    showToast(rspInfo.getInfo());
                }
            }
        }, payInfo);

    }

    /**
     * 获取支付扫码结果
     */
    public void getScanPayResult(final Observer<PayResult> payLiveData) {
        MutableLiveData<PayResult> mediatorLiveData = new MediatorLiveData<>();
        mediatorLiveData.observe(owner, payLiveData);

        // Without a code from getMseChargeCode there is nothing to query, so null is delivered at
        // once.
        if (mBizUniqueCode == null) {
            mediatorLiveData.setValue(null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bizUniqueCode", mBizUniqueCode);
        HttpUtils.post(Api.ACTION.getMsePayResult, params, new MainCallBack() {
            @Override
            public void onError(Call call, Exception exception) {
                mediatorLiveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rspInfo) {
                if (rspInfo.isResult()) {
                    Gson gson = new Gson();
                    // retData is turned back into JSON text and mapped onto PayResult by Gson.
                    PayResult result = gson.fromJson(rspInfo.getRetData().toString(), PayResult.class);
                    mediatorLiveData.setValue(result);
                } else {
                    mediatorLiveData.setValue(null);
                }
            }
        });
    }

}
