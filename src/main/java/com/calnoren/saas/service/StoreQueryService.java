/*
 * Builds an AlertDialog that lists warehouses for the user to pick, and fills it either from
 * CommonService's query warehouses or from a server request. initSelectStoreDialog must run first:
 * it creates the views, the adapter and the single stores list that the adapter reads, and later
 * fills refill that same list in place before calling notifyDataSetChanged. A row tap hands the
 * chosen Warehouse to the registered OnItemClickListener and dismisses the dialog, while the
 * positive button calls its clear method. Server outcomes reach the caller's CommonHandler as a
 * Message whose what field carries the result code.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectStoreAdaptor;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仓库服务类
 *
 */
public class StoreQueryService {

    private static final String TAG = "StoreQueryService";

    // 下载仓库数据成功
    public static final int GET_WAREHOURSES_OK = 1;
    // 下载仓库数据失败
    public static final int GET_WAREHOURSES_FAIL = 2;

    private Context context;
    private WarehouseDao warehouseDao;

    private OnItemClickListener onItemClickListener;
    private AlertDialog stroeAlertDialog;
    private AlertDialog.Builder builderStore;
    private View storeView;
    private ListView stroeListView;
    private SelectStoreAdaptor storeAdaptor;
    private List<Warehouse> stores;
    private TextView tvWaiting;

    /**
     * getReturnObj receives the tapped Warehouse and clear is called by the positive button; it
     * must be set before the dialog is used, since both call sites invoke it without a null check.
     */
    public interface OnItemClickListener<T> {
        void getReturnObj(T t);

        void clear();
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

    // 构造器方法
    public StoreQueryService(Context context, WarehouseDao warehouseDao) {
        this.context = context;
        this.warehouseDao = warehouseDao;
    }

    /**
     * 初始化选择仓库对话框
     **/
    public void initSelectStoreDialog() {
        builderStore = new AlertDialog.Builder(context);
        storeView =
                LayoutInflater.from(context).inflate(R.layout.dialog_list_store, null);
        stroeListView = (ListView) storeView.findViewById(R.id.stroelistView);
        tvWaiting = (TextView) storeView.findViewById(R.id.tv_waiting);
        builderStore.setView(storeView);
        builderStore.setTitle(R.string.text_select);
        builderStore.setNegativeButton(R.string.text_cancel, (dialog, which) -> {
        });
        builderStore.setPositiveButton(R.string.text_clear, (dialog, which) -> onItemClickListener.clear());

        View stroeItem = LayoutInflater.from(context).inflate(R.layout.list_stroe_item, null);
        stroeItem.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        // The header row takes list position 0, which is why the click handler shifts positions
        // down by one.
        stroeListView.addHeaderView(stroeItem);
        // The adapter keeps this exact list, so later loads clear and refill it rather than
        // assigning a new list to the field.
        stores = new ArrayList<>();
        storeAdaptor = new SelectStoreAdaptor(context, stores);
        stroeListView.setAdapter(storeAdaptor);
        stroeListView.setOnItemClickListener((adapterView, view, position, arg3) -> {
            // Example: tapping the first warehouse row gives position 1, so pos is 0 and
            // stores.get(0) is returned; tapping the header gives pos -1 and is ignored.
            int pos = position - 1;
            if (-1 == pos) {
                return;
            }
            Warehouse warehouse = stores.get(pos);
            // 调用此实例的方法，方法实现在使用的类中 返回对象实例
            onItemClickListener.getReturnObj(warehouse);
            stroeAlertDialog.dismiss();
        });
        stroeAlertDialog = builderStore.create();
    }

    /**
     * 获取本地仓库数据
     */
    public void getStoreLocalData() {
        // Requires initSelectStoreDialog to have run, as tvWaiting, stores, storeAdaptor and
        // stroeListView are all created there.
        tvWaiting.setVisibility(View.GONE);
        stores.clear();
        stores.addAll(CommonService.getInstance().getQueryWarehouses());
        storeAdaptor.notifyDataSetChanged();
        stroeListView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置仓库链表数据
     *
     * @param list
     */
    public void setStores(List<Warehouse> list) {
        // Copies the argument into the adapter's list instead of keeping a reference, so later
        // changes to the argument do not reach the dialog; a null argument fails in addAll.
        tvWaiting.setVisibility(View.GONE);
        stores.clear();
        stores.addAll(list);
        storeAdaptor.notifyDataSetChanged();
        stroeListView.setVisibility(View.VISIBLE);
    }

    /**
     * 返回仓库链表
     *
     * @return
     */
    public List<Warehouse> getStores() {
        // Lazily creates an empty list when initSelectStoreDialog has not run, so callers never
        // get null; that list is not attached to any adapter.
        if (null == stores) {
            stores = new ArrayList<Warehouse>();
        }
        return stores;
    }

    public void getWarehourseFromServer(Context ctx, String pageType, CommonHandler
            handler) {
        Message msg;
        // Without a network no request is made and Integer.MIN_VALUE is sent as the what code,
        // distinct from the OK and FAIL codes.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }

        Map<String, String> params = new TreeMap<>();
        params.put("pageType", pageType);
        HttpUtils.post(Api.ACTION.GETUSERDEPARTMENTWAREHOUSELIST, params, new AbstractResult(ctx) {
            @Override
            public void onResponse(ResultRsp resultRsp) {
                Message msg = handler.obtainMessage();
                // Starts as FAIL and becomes OK only when the response reports success with
                // non-null data.
                msg.what = GET_WAREHOURSES_FAIL;
                if ((resultRsp.isResult()) && (resultRsp.getRetData() != null)) {
                    JSONObject data = (JSONObject) resultRsp.getRetData();
                    List<Warehouse> warehouses = null;
                    try {
                        Gson gson = new Gson();
                        warehouses = gson.fromJson(data.getString("warehouseList").toString(),
                                new TypeToken<List<Warehouse>>() {
                                }.getType());
                    } catch (JSONException e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                    // The dialog list is replaced only when at least one warehouse was parsed;
                    // after a JSONException or an empty list the old rows stay, while OK is still
                    // sent because the response itself succeeded.
                    if (null != warehouses && 0 != warehouses.size()) {
                        setStores(warehouses);
                    }
                    msg.what = GET_WAREHOURSES_OK;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = GET_WAREHOURSES_FAIL;
                handler.sendMessage(msg);
            }
        });
    }
}
