/*
 * A lazily created singleton sends a reject request for a cost contract id and reports the outcome
 * to a CommonHandler as a Message. The what codes are REJECTCOSTCONTRACT_OK,
 * REJECTCOSTCONTRACT_ERROR, or Integer.MIN_VALUE when there is no network.
 */
package com.calnoren.saas.service;

import android.os.Bundle;
import android.os.Message;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class CostAgreementService {

    private static CostAgreementService mInstance;

    public final static int REJECTCOSTCONTRACT_OK = 1;//操作成功
    public final static int REJECTCOSTCONTRACT_ERROR = 2;//操作失败

    private CostAgreementService() {
    }

    /**
     * Created on the first call.
     */
    public static CostAgreementService getInstance() {
        if (mInstance == null) {
            mInstance = new CostAgreementService();
        }
        return mInstance;
    }

    public void rejectCostContract(Long id, CommonHandler handler) {
        // Without a network no request is sent; the handler gets what = Integer.MIN_VALUE.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            Message msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Map<String, String> param = new TreeMap<>();
        // A null id becomes the string "null" through String.valueOf(Object).
        param.put("id", String.valueOf(id));
        HttpUtils.post(Api.ACTION.REJECTCOSTCONTRACT, param, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = Message.obtain();
                msg.what = REJECTCOSTCONTRACT_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(ResultRsp result) {
                Message msg = Message.obtain();
                // ERROR is the default, so a null result ends as ERROR with no bundle. OK is set
                // only when the result reports success.
                msg.what = REJECTCOSTCONTRACT_ERROR;
                try {
                    if (result != null) {
                        if (result.isResult()) {
                            msg.what = REJECTCOSTCONTRACT_OK;
                        } else {
                            Bundle data = new Bundle();
                            // A server-side rejection keeps ERROR and carries the server's message
                            // under the "info" key.
                            data.putString("info", result.getInfo());
                            msg.setData(data);
                        }
                    }
                } catch (Exception e) {
                    msg.what = REJECTCOSTCONTRACT_ERROR;
                } finally {
                    // The finally block sends exactly one message per response, even when reading
                    // the result throws.
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
