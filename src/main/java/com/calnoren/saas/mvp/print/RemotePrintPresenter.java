/*
 * Loads the remote printer list from the server, wraps each device in a DeviceShowDataHolder that
 * reports clicks back here, and tracks which single device is checked. The last chosen device id
 * and name are kept in SharedPreferences under "remote_device_id" and "remote_device_name"; an id
 * of -1 means nothing is chosen. Clicks only change the in-memory choice, which is written to
 * storage when a print task is sent or when saveNewDevice is called. Each request creates its own
 * LiveData observed with the owner, so results reach the caller's Observer only while that owner
 * is active.
 */
package com.calnoren.saas.mvp.print;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.base.BaseAppPresenter;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.print.model.DeviceShowDataHolder;
import com.calnoren.saas.mvp.print.model.RemoteDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 远程打印配置业务类
 */
public class RemotePrintPresenter extends BaseAppPresenter implements RecyclerCallBack<RemoteDevice> {

    private static final String TAG = "Print";
    private final LifecycleOwner owner;

    /**
     * The device currently shown as checked; it is unchecked when another device is clicked, so
     * only one stays checked.
     */
    private RemoteDevice mCurrentDevice;
    private String mLastDeviceName;
    private int mLastDeviceId;

    public RemotePrintPresenter(LifecycleOwner owner) {
        this.owner = owner;
        // Restores the saved choice, with -1 when none has been stored.
        mLastDeviceId = SPStaticUtils.getInt("remote_device_id", -1);
        mLastDeviceName = SPStaticUtils.getString("remote_device_name");
    }

    /**
     * Reads only the stored name, so an unsaved click in the list does not change what it returns.
     */
    public static String getRemoteDeviceName() {
        return SPStaticUtils.getString("remote_device_name");
    }

    public void getRemoteDevices(final Observer<List<RecyclerDataHolder>> observer) {
        // A fresh LiveData per call means each caller's Observer gets exactly the result of its
        // own request.
        final MutableLiveData<List<RecyclerDataHolder>> liveData = new MediatorLiveData<>();
        liveData.observe(owner, observer);

        HttpUtils.postNew(Api.ACTION.getRemotePrintList, null, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                liveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp.isResult()) {
                    Object retData = rsp.getRetData();
                    if (retData == null) {
                        liveData.setValue(null);
                    } else {
                        // A TypeToken carries the generic List<RemoteDevice> type to Gson, which a
                        // plain class literal cannot express.
                        Type listType = new TypeToken<List<RemoteDevice>>() {
                        }.getType();
                        List<RemoteDevice> list = mGson.fromJson(retData.toString(), listType);
                        liveData.setValue(buildShowList(list));
                    }
                } else {
                    showToast(rsp.getInfo());
                    liveData.setValue(null);
                }
            }
        });
    }

    private List<RecyclerDataHolder> buildShowList(List<RemoteDevice> list) {
        if (list == null) {
            // A null server list stays null, so the page treats it as having no data.
            return null;
        }

        boolean hasResetId = false;
        List<RecyclerDataHolder> showList = new ArrayList<>();
        for (RemoteDevice remoteDevice : list) {
            // The saved device is marked checked when it comes back from the server; for example,
            // with saved id 7 and listed ids 3 and 7, device 7 is checked and becomes current.
            if (remoteDevice.id == mLastDeviceId) {
                remoteDevice.isChecked = true;
                mCurrentDevice = remoteDevice;
                hasResetId = true;
            }
            showList.add(new DeviceShowDataHolder(remoteDevice)
                    .setRecyclerCallback(this));
        }

        // 上次选中的打印机已不在列表中
        if (!hasResetId) {
            // If the saved id is missing, say listed ids 3 and 5 with saved id 7, the id becomes
            // -1 and printing asks for a new choice; the stored name is left as it was.
            mLastDeviceId = -1;
        }
        return showList;
    }

    @Override
    public void onItemClick(int position, int subPosition, RemoteDevice data) {
        // Unchecks the previous device before checking the new one, which keeps a single checked
        // device.
        if (mCurrentDevice != null) {
            mCurrentDevice.isChecked = false;
        }

        data.isChecked = true;
        mCurrentDevice = data;

        mLastDeviceId = data.id;
        mLastDeviceName = data.name;
    }

    /**
     * Persists the in-memory id and name; it is called only after the id has been checked against
     * -1.
     */
    private void saveDeviceInfo() {
        SPStaticUtils.put("remote_device_id", mLastDeviceId);
        SPStaticUtils.put("remote_device_name", mLastDeviceName);
    }

    /**
     * 获取单据打印次数
     */
    public void getPrintNum(HashMap<String, Object> mReqMap, Observer<Integer> observer) {
        final MutableLiveData<Integer> liveData = new MediatorLiveData<>();
        liveData.observe(owner, observer);

        HttpUtils.postNew(Api.ACTION.getBillPrintCount, mReqMap, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
               // Network errors are reported as a count of 0.
               liveData.setValue(0);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                if (rsp.isResult()) {
                    Object retData = rsp.getRetData();
                    if (retData != null) {
                        // A non-null reply value is cast directly to the count.
                        liveData.setValue((Integer) retData);
                    } else {
                        liveData.setValue(0);
                    }
                } else {
                    liveData.setValue(0);
                }
            }
        });
    }

    /**
     * 打印单据，添加打印任务
     */
    public void addPrintTask(HashMap<String, Object> mReqMap, Observer<Integer> observer) {
        // Without a chosen printer no request is sent and the Observer is never called.
        if (mLastDeviceId == -1) {
            ToastUtils.showShort("请先选择打印机");
            return;
        }

        // The choice is stored before the request, so it persists even if sending the task fails.
        saveDeviceInfo();
        final MutableLiveData<Integer> liveData = new MediatorLiveData<>();
        liveData.observe(owner, observer);

        // Copies the caller's map so that adding "cloudId", the chosen device id, does not alter
        // it.
        HashMap<String, Object> reqMap = new HashMap<>(mReqMap);
        reqMap.put("cloudId", mLastDeviceId);

        showLoading();
        HttpUtils.postNew(Api.ACTION.addRemotePrintTask, reqMap, new MainCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                liveData.setValue(null);
            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                hideLoading();
                if (rsp.isResult()) {
                    // Delivers 1 on success, 0 when the server refuses and null on a network
                    // error; the print page reloads the count for any non-null value.
                    liveData.setValue(1);
                    ToastUtils.showShort("任务发送成功");
                } else {
                    liveData.setValue(0);
                    ToastUtils.showShort(rsp.getInfo());
                }

            }
        });
    }

    /**
     * Returns true only when a printer is chosen and has just been stored.
     */
    public boolean saveNewDevice() {
        if (mLastDeviceId == -1) {
            ToastUtils.showShort("请先选择打印机");
            return false;
        }

        saveDeviceInfo();
        return true;
    }
}
