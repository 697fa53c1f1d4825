/*
 * Shows a warehouse picker dialog, supplies the warehouse lists it offers for each bill type, and
 * queries the server for move-bill detail lines. One of the initSelectStoreDialog overloads must
 * run first, because it creates the list view, the waiting text, the stores list and the adapter
 * that the loaders refill in place; the int overload also chooses which buttons appear and routes
 * their clicks to a DialogListner. Row taps deliver the chosen Warehouse to OnItemClickListener
 * and dismiss the dialog. getMoveByStock parses the JSON reply into MoveBillDetail objects and
 * reports to a CommonHandler with what code 16 and the list, or 17 without it.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectStoreAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仓库服务类
 *
 */
public class StoreService {

    private static final String TAG = "StoreService";

    /**
     * 只有取消按钮
     */
    public static final int NEGATIVE_DIALOG = 1;

    /**
     * 有取消按钮和确认按钮
     */
    public static final int POSITIVE_NEGATIVE_DIALOG = 2;

    /**
     * 有取消按钮和清除按钮
     */
    public static final int NEUTRAL_NEGATIVE_DIALOG = 3;

    private Context context;

    private OnItemClickListener onItemClickListener;
    private AlertDialog stroeAlertDialog;
    private AlertDialog.Builder builderStore;
    private View storeView;
    private ListView stroeListView;
    private SelectStoreAdaptor storeAdaptor;
    /**
     * Created by initSelectStoreDialog and handed to the adapter; the loaders clear and refill
     * this same list.
     */
    private List<Warehouse> stores;
    private TextView tvWaiting;
    private WarehouseDao warehouseDao;

    /**
     * Receives the tapped Warehouse; it must be set before a row can be tapped, since the click
     * handlers call it without a null check.
     */
    public interface OnItemClickListener<T> {
        void getReturnObj(T t);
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
    public StoreService(Context context, WarehouseDao warehouseDao) {
        this.context = context;
        this.warehouseDao = warehouseDao;
    }

    public List<Warehouse> getStores() {
        return stores;
    }

    /**
     * Replaces the field itself; the adapter built by initSelectStoreDialog keeps the list it was
     * created with, and the next initSelectStoreDialog call overwrites this value.
     */
    public void setStores(List<Warehouse> stores) {
        this.stores = stores;
    }

    /**
     * 初始化选择仓库对话框
     **/
    public void initSelectStoreDialog(int buttonType) {
        builderStore = new AlertDialog.Builder(context);
        storeView = LayoutInflater.from(context).inflate(R.layout.dialog_list_store, null);
        stroeListView = (ListView) storeView.findViewById(R.id.stroelistView);
        tvWaiting = (TextView) storeView.findViewById(R.id.tv_waiting);
        builderStore.setView(storeView);
        builderStore.setTitle(R.string.text_select);
        // Every option includes the negative button; a buttonType other than the three constants
        // leaves the dialog with no buttons.
        if (buttonType == NEGATIVE_DIALOG) {
            setDialogNegativeButton(builderStore, storeView);
        } else if (buttonType == POSITIVE_NEGATIVE_DIALOG) {
            setDialogNegativeButton(builderStore, storeView);
            setDialogPositiveButton(builderStore, storeView);
        } else if (buttonType == NEUTRAL_NEGATIVE_DIALOG) {
            setDialogNegativeButton(builderStore, storeView);
            setDialogNeutralButton(builderStore, storeView);
        }

        View stroeItem = LayoutInflater.from(context).inflate(R.layout.list_stroe_item, null);
        stroeItem.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        // The header row takes list position 0, so the click handler below subtracts one to index
        // stores.
        stroeListView.addHeaderView(stroeItem);
        stores = new ArrayList<Warehouse>();
        storeAdaptor = new SelectStoreAdaptor(context, stores);
        stroeListView.setAdapter(storeAdaptor);
        stroeListView.setOnItemClickListener((adapterView, view, position, arg3) -> {
            // Example: tapping the first warehouse row gives position 1, so pos is 0 and
            // stores.get(0) is returned; the header gives -1 and is ignored.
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


    // 设置对话框的NegativeListener
    private void setDialogNegativeButton(AlertDialog.Builder builder, final View dialogView) {
        // dialogListner is read when the button is clicked, not when the listener is built, so
        // setDialogListner may be called before or after initSelectStoreDialog; with none set, the
        // click only closes the dialog.
        final DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    if (null != dialogListner) {
                        dialogListner.onNegative(dialog, dialogView);
                    }
                };
        builder.setNegativeButton(R.string.text_cancel, listener);
    }

    // 设置对话框的NeutralListener
    private void setDialogNeutralButton(AlertDialog.Builder builder, final View dialogView) {
        final DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    if (null != dialogListner) {
                        dialogListner.onNeutral(dialog, dialogView);
                    }
                };
        builder.setNeutralButton(R.string.text_clear, listener);
    }

    // 设置对话框的PositiveListener
    private void setDialogPositiveButton(AlertDialog.Builder builder, final View dialogView) {
        final DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    if (null != dialogListner) {
                        dialogListner.onPositive(dialog, dialogView);
                    }
                };
        builder.setPositiveButton(R.string.text_sure, listener);
    }

    /**
     * 初始化选择仓库对话框--无清除按钮
     **/
    public void initSelectStoreDialog() {
        // Same setup as the int overload with NEGATIVE_DIALOG, except the cancel button has an
        // empty handler and never reaches DialogListner.
        builderStore = new AlertDialog.Builder(context);
        storeView = LayoutInflater.from(context).inflate(R.layout.dialog_list_store, null);
        stroeListView = (ListView) storeView.findViewById(R.id.stroelistView);
        tvWaiting = (TextView) storeView.findViewById(R.id.tv_waiting);
        builderStore.setView(storeView);
        builderStore.setTitle(R.string.text_select);
        builderStore.setNegativeButton(R.string.text_cancel, (dialog, which) -> {
        });

        View stroeItem = LayoutInflater.from(context).inflate(R.layout.list_stroe_item, null);
        stroeItem.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewHeader));
        stroeListView.addHeaderView(stroeItem);
        stores = new ArrayList<Warehouse>();
        storeAdaptor = new SelectStoreAdaptor(context, stores);
        stroeListView.setAdapter(storeAdaptor);
        stroeListView.setOnItemClickListener((adapterView, view, position, arg3) -> {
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
     * 加载仓库数据
     *
     * @param billType
     */
    public void loadWareList_Move(Integer billType, int isInto) {
        // Returns early until a dialog has been initialised, since there is no list view to
        // refill.
        if (stroeListView == null) {
            return;
        }
        if (stores == null) {
            stores = new ArrayList<>();
        }
        stores.clear();

        List<Warehouse> warelist = getWareList_Move(billType, isInto);
        if (warelist != null && !warelist.isEmpty()) {
            stores.addAll(warelist);
            // An empty result hides the list view instead of showing an empty list.
            stroeListView.setVisibility(View.VISIBLE);
        } else {
            stroeListView.setVisibility(View.GONE);
        }
        if (storeAdaptor != null) {
            storeAdaptor.notifyDataSetChanged();
        }
    }

    /**
     * billType selects the source list and isInto, compared with 1, picks the in or out variant;
     * warehouses of type 4 are then dropped. A null billType matches neither constant and falls
     * through to the move-bill warehouses. It touches tvWaiting, so it also needs an initialised
     * dialog.
     */
    public List<Warehouse> getWareList_Move(Integer billType, int isInto) {
        List<Warehouse> list = new ArrayList<Warehouse>();
        tvWaiting.setVisibility(View.GONE);

        /** 单据类型为移仓发货时 */
        if (Integer.valueOf(Constants.BillType.MOVE_SHIP.getValue()).equals(billType)) {
            // For MOVE_SHIP, isInto 1 takes getWareCarList and any other value takes
            // getNoWareCarList, both keyed by the MOVE bill type.
            if (1 == isInto) {
                list = CommonService.getInstance().getWareCarList(Constants.BillType.MOVE.getValue());
            } else {
                list = CommonService.getInstance().getNoWareCarList((Constants.BillType.MOVE.getValue()));
            }
        }
        /** 单据类型为移仓入库时-移动仓库 */
        else if (Integer.valueOf(Constants.BillType.MOVE_STOCK.getValue()).equals(billType)) {
            // For MOVE_STOCK the choice is reversed: isInto 1 takes getNoWareCarList with types 5
            // and 6 removed, otherwise getWareCarList unfiltered.
            if (1 == isInto) {
                list.addAll(CommonService.getInstance().getNoWareCarList(Constants.BillType.MOVE.getValue()));
                removeOldWarehouse(list);
            } else {
                list = CommonService.getInstance().getWareCarList(Constants.BillType.MOVE.getValue());
            }
        } else {
            // Any other billType starts from the move-bill warehouses, dropping types 5 and 6 only
            // when isInto is 1.
            list.addAll(CommonService.getInstance().getMovebillWarehouses());
            if (1 == isInto) {
                removeOldWarehouse(list);
            }
        }

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Warehouses with a null type are kept by this check.
                if (list.get(i).getType() != null && list.get(i).getType().intValue() == 4) {
                    // 人员仓不是商品仓，所以屏蔽掉人员仓不供查询和移仓
                    list.remove(i);
                    // Stepping i back re-examines the element that shifted into slot i; for types
                    // [4, 4, 1] both 4s are removed leaving [1], whereas without it the second 4
                    // would be skipped.
                    i--;
                }
            }
        }
        return list;
    }

    /**
     * 移除调拔出库仓，调拔入库仓
     *
     * @param list
     */
    private void removeOldWarehouse(List<Warehouse> list) {
        // 保存待删除的数据的列表
        List<Warehouse> removes = new ArrayList<>();

        // Matches are collected first and removed afterwards with removeAll, because removing
        // inside this for-each loop would throw ConcurrentModificationException.
        for (Warehouse warehouse : list) {
            // Calling equals on Integer.valueOf lets a null type simply fail to match instead of
            // failing on unboxing.
            if (Integer.valueOf(5).equals(warehouse.getType())) {
                removes.add(warehouse);
            } else if (Integer.valueOf(6).equals(warehouse.getType())) {
                removes.add(warehouse);
            }
        }
        list.removeAll(removes);
    }

    /**
     * 获取本地仓库数据
     */
    public void getStoreLocalData(int billType) {
        doGetStoreLocalData(billType);
    }

    /**
     * ORDER and PUSH share the order-bill warehouses; a billType matching no branch leaves
     * warehouses null, so nothing is added to the list.
     */
    private void doGetStoreLocalData(int billType) {
        tvWaiting.setVisibility(View.GONE);
        // Requires initSelectStoreDialog first, because stores, tvWaiting and storeAdaptor are all
        // created there.
        stores.clear();
        List<Warehouse> warehouses = null;
        if (billType == Constants.BillType.NORMAL.getValue()) {
            warehouses = CommonService.getInstance().getSalebillWarehouses();
        }
        if (billType == Constants.BillType.REJECTED.getValue()) {
            warehouses = CommonService.getInstance().getRejectbillWarehouses();
        }
        if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()) {
            warehouses = CommonService.getInstance().getOrderbillWarehouses();
        }
        if (billType == Constants.BillType.LOAN_BILL.getValue()) {
            warehouses = CommonService.getInstance().getLoanBillWarehouse();
        }
        if (billType == Constants.BillType.BACK_BILL.getValue()) {
            warehouses = CommonService.getInstance().getBackBillWarehouse();
        }
        if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            warehouses = CommonService.getInstance().getRejectorderbillWarehouses();
        }
        if (billType == Constants.BillType.MOVE.getValue()) {
            warehouses = CommonService.getInstance().getMovebillWarehouses();
        }
        // 采购订单仓库
        if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
            warehouses = CommonService.getInstance().getPurchaseOrderWarehouses();
        }
        // 盘点仓库
        else if (billType == Constants.BillType.INVENTORY.getValue()) {
            warehouses = CommonService.getInstance().getInventoryWarehouses();
        }

        if (warehouses != null && !warehouses.isEmpty()) {
            for (Warehouse warehouse : warehouses) {
                // Unlike getWareList_Move, warehouses with a null type are left out too, so only a
                // non-null type other than 4 is shown.
                if (warehouse.getType() != null && warehouse.getType().intValue() != 4) {
                    // 人员仓不是商品仓，所以屏蔽掉人员仓不供查询和销售
                    stores.add(warehouse);
                }
            }

            storeAdaptor.notifyDataSetChanged();
            stroeListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * cid comes from the cached user, so AppCache must hold a user; the date and type-chain
     * filters are sent only when StringUtils.isNotEmpty accepts them.
     */
    public void getMoveByStock(String warehouseId, String lessThanDate, String greaterThanDate, String inTypeChains, CommonHandler handler) {
        Message msg;
        // With no network, Integer.MIN_VALUE is sent instead of 16 or 17 and no request is made.
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            msg = Message.obtain();
            msg.what = Integer.MIN_VALUE;
            handler.sendMessage(msg);
            return;
        }
        Long cid = AppCache.getInstance().getUser().getCid();
        Map<String, String> params = new TreeMap<>();
        params.put("warehouseId", warehouseId);
        params.put("cid", cid.toString());
        if (StringUtils.isNotEmpty(lessThanDate)) {
            params.put("lessThanDate", lessThanDate);
        }
        if (StringUtils.isNotEmpty(greaterThanDate)) {
            params.put("greaterThanDate", greaterThanDate);
        }
        if (StringUtils.isNotEmpty(inTypeChains)) {
            params.put("inTypeChains", inTypeChains);
        }
        HttpUtils.post(Api.ACTION.GETMOVEBYSTOCK, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onResponse(ResultRsp resultRsp) {
                Message msg = Message.obtain();
                try {
                    // Success requires a true result and non-null data, which is cast to
                    // JSONArray; a failed cast is caught below and ends as 17.
                    if ((resultRsp.isResult()) && (resultRsp.getRetData() != null)) {
                        Gson gson = new Gson();
                        JSONArray data = (JSONArray) resultRsp.getRetData();
                        List<MoveBillDetail> moveDetail = parseMoveBillDetails(data);
                        msg.what = 16;
                        msg.obj = moveDetail;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error = " + e.getMessage());
                }
                // Reached on an unsuccessful response or any exception in the block above; this
                // message carries no obj.
                msg.what = 17;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Each array element becomes a MoveBillDetail, read with defaults of -1 for ids, 0 for numbers
     * and an empty string for text. A null or empty array yields an empty list; if an element
     * fails, such as one that is not a JSONObject, parsing stops there and the items read so far
     * are returned.
     */
    private List<MoveBillDetail> parseMoveBillDetails(JSONArray tbpgoodsArr) {
        List<MoveBillDetail> moves = new ArrayList<MoveBillDetail>();
        try {
            if ((tbpgoodsArr == null) || (tbpgoodsArr.length() <= 0)) {
                return moves;
            }

            for (int k = 0; k < tbpgoodsArr.length(); k++) {
                JSONObject detailObj = (JSONObject) tbpgoodsArr.get(k);
                MoveBillDetail moveDetail = new MoveBillDetail();
                moveDetail.setCid(JsonUtils.getLong(detailObj, "cid", -1L));
                moveDetail.setBillId(JsonUtils.getLong(detailObj, "billId", -1L));
                moveDetail.setBillNo(JsonUtils.getString(detailObj, "billNo", ""));
                // The JSON field id is stored as serId.
                moveDetail.setSerId(JsonUtils.getLong(detailObj, "id", -1L));
                moveDetail.setGoodsId(JsonUtils.getLong(detailObj, "goodsId", -1L));
                moveDetail.setInWarehouseId(JsonUtils.getLong(detailObj, "inWarehouseId", -1L));
                moveDetail.setOutWarehouseId(JsonUtils.getLong(detailObj, "outWarehouseId", -1L));
                moveDetail.setCurrUnitFactor(JsonUtils.getDouble(detailObj, "currUnitFactor", 0D));
                moveDetail.setCurrWholesale(JsonUtils.getDouble(detailObj, "currWholesale", 0D));
                moveDetail.setBaseWholesale(JsonUtils.getDouble(detailObj, "baseWholesale", 0D));
                moveDetail.setPkgWholesale(JsonUtils.getDouble(detailObj, "pkgWholesale", 0D));
                moveDetail.setQuantity(JsonUtils.getDouble(detailObj, "quantity", 0D));
                moveDetail.setProductionDateState(JsonUtils.getInt(detailObj, "productionDateState", 0));
                moveDetail.setBatchNo(JsonUtils.getString(detailObj, "batchNo", ""));
                moveDetail.setCurrUnitName(JsonUtils.getString(detailObj, "currUnitName", ""));
                moveDetail.setGoodsName(JsonUtils.getString(detailObj, "goodsName", ""));
                moveDetail.setBarcode(JsonUtils.getString(detailObj, "barcode", ""));
                moveDetail.setCurrUnitFactorName(JsonUtils.getString(detailObj, "currUnitFactorName", ""));
                moveDetail.setProductionDate(JsonUtils.getString(detailObj, "productionDate", ""));
                moveDetail.setCurrUnitId(JsonUtils.getString(detailObj, "currUnitId", ""));
                moveDetail.setBaseUnitName(JsonUtils.getString(detailObj, "baseUnitName", ""));
                moveDetail.setPkgUnitName(JsonUtils.getString(detailObj, "pkgUnitName", ""));
                // contractPrice is the only field read without a default argument.
                moveDetail.setContractPrice(JsonUtils.getDouble(detailObj, "contractPrice"));
                moves.add(moveDetail);
            }
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
        }

        return moves;
    }

    // Dialog对话框监听器,在活动页面中进行重写
    public static abstract class DialogListner {

        // 对话框形如“否”、“确认”、“取消”的负性按钮点击后处理的事件
        public void onNegative(DialogInterface dialog, View dialogView) {
        }

        // 对话框形如“是”、“确定”的正性按钮点击后处理的事件
        public void onPositive(DialogInterface dialog, View dialogView) {
        }

        // 对话框某些情况下“忽略”、“清除”、“忽略选择结果”等按钮点击后处理的事件
        public void onNeutral(DialogInterface dialog, View dialogView) {
        }
    }

    /**
     * May be called at any time, since the button listeners look up this field on each click.
     */
    public void setDialogListner(DialogListner listner) {
        dialogListner = listner;
    }

    private DialogListner dialogListner;
}
